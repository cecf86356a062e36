/*
 * Plain serializable holder of the identifiers for a play session's collected data, with an empty
 * constructor and a copy constructor that carries every field over; the getters and setters only
 * read and write the fields.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;

/**
 * Identifies the play session collected data belongs to: the device token, the cycle token shared
 * by every batch of one run, the how-to and revision (diapo) played, the language, and the
 * manufacturing order when the run is part of one. completed marks the last batch of a finished
 * run.
 */
public class CollectSession implements Serializable {
    private String token;
    private String cycleToken;
    private String key;
    private Long howtoId;
    private Long diapoId;
    private String lang;
    private Long manufacturingOrderId;
    /**
     * Held as text, unlike manufacturingOrderId, which is a number.
     */
    private String manufacturingOrderRevisionId;
    /**
     * Boolean rather than boolean, so it stays null until it is set, and a copy keeps that null.
     */
    private Boolean completed;

    public CollectSession() {
    }

    /**
     * Copies all nine fields through the setters; each is a String, Long or Boolean, which are
     * immutable, so changing the copy never changes the source. A null argument throws
     * NullPointerException on the first getter.
     */
    public CollectSession(CollectSession session) {
        this();
        setToken(session.getToken());
        setCycleToken(session.getCycleToken());
        setKey(session.getKey());
        setHowtoId(session.getHowtoId());
        setDiapoId(session.getDiapoId());
        setLang(session.getLang());
        setManufacturingOrderId(session.getManufacturingOrderId());
        setManufacturingOrderRevisionId(session.getManufacturingOrderRevisionId());
        setCompleted(session.getCompleted());
    }

    /**
     * Returns null when completed was never set, so a caller unboxing it to boolean must check for
     * null first.
     */
    public Boolean getCompleted() {
        return completed;
    }

    public String getCycleToken() {
        return cycleToken;
    }

    public Long getDiapoId() {
        return diapoId;
    }

    public Long getHowtoId() {
        return howtoId;
    }

    public String getKey() {
        return key;
    }

    public String getLang() {
        return lang;
    }

    public Long getManufacturingOrderId() {
        return manufacturingOrderId;
    }

    public String getManufacturingOrderRevisionId() {
        return manufacturingOrderRevisionId;
    }

    public String getToken() {
        return token;
    }

    public void setCompleted(Boolean completed) {
        this.completed = completed;
    }

    public void setCycleToken(String cycleToken) {
        this.cycleToken = cycleToken;
    }

    public void setDiapoId(Long diapoId) {
        this.diapoId = diapoId;
    }

    public void setHowtoId(Long howtoId) {
        this.howtoId = howtoId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setManufacturingOrderId(Long manufacturingOrderId) {
        this.manufacturingOrderId = manufacturingOrderId;
    }

    public void setManufacturingOrderRevisionId(String manufacturingOrderRevisionId) {
        this.manufacturingOrderRevisionId = manufacturingOrderRevisionId;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
