/*
 * Serializable holder for one translation task: its id, a howto id, a done flag, a numeric status,
 * a Param and an array of TranslationData. The status is stored as a plain int, and the nested
 * CurrentStatus enum only supplies the matching numbers (0 to 4) through getValue, so callers
 * convert between the two themselves.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;

public class PeoplbrainTranslationModel implements Serializable {

    /**
     * Each constant carries the int that is stored in currentStatus; the values rise in the order
     * listed, from CREATED = 0 to DONE = 4.
     */
    public enum CurrentStatus {

        TRANSLATE_TASK_CREATED(0),
        TRANSLATE_TASK_AVAILABLE(1),
        TRANSLATE_TASK_STARTED(2),
        TRANSLATE_TASK_WAITING(3),
        TRANSLATE_TASK_DONE(4);

        private final int value;

        CurrentStatus(int value) {
            this.value = value;
        }

        public int getValue(){
            return value;
        };

    }

    protected Long id;
    private Long howto;
    private Boolean done;
    /**
     * A new instance holds 0 here, which is the value of TRANSLATE_TASK_CREATED.
     */
    private int currentStatus;
    private Param param;
    private TranslationData[] data;

    public int getCurrentStatus() {
        return currentStatus;
    }

    /**
     * Returns the stored array itself, so writing to its elements changes this model.
     */
    public TranslationData [] getData() {
        return data;
    }

    public Boolean getDone() {
        return done;
    }

    public Long getHowto() {
        return howto;
    }

    public Long getId() {
        return id;
    }

    public Param getParam() {
        return param;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public void setData(TranslationData [] data) {
        this.data = data;
    }

    public void setDone(Boolean done) {
        this.done = done;
    }

    public void setHowto(Long howto) {
        this.howto = howto;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setParam(Param param) {
        this.param = param;
    }
}
