/*
 * Serializable record of one stored answer: id, success flag, score, file path and type, an Object
 * value, the action time and a page element reference. PreviewForm keeps one of these as its
 * previousAnswer.
 */
package com.elvovik.peoplbrain.model;

import com.elvovik.peoplbrain.deserializer.ResponseValueDeserializer;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.Date;

public class Response implements Serializable {

    private Long id;
    private Boolean success;
    private Long score;
    private String path;

    /**
     * Jackson reads and writes this time as yyyy-MM-dd HH:mm:ss text in UTC.
     */
    @JsonFormat(pattern="yyyy-MM-dd HH:mm:ss", timezone="UTC")
    private Date actionAt;

    private String fileType;

    /**
     * Declared as Object, and ResponseValueDeserializer decides its runtime type, so callers must
     * check the type before casting.
     */
    @JsonDeserialize(using=ResponseValueDeserializer.class)
    private Object value;

    private String diapoPageElementReference;

    public Date getActionAt() {
        return actionAt;
    }

    public String getDiapoPageElementReference() {
        return diapoPageElementReference;
    }

    public String getFileType() {
        return fileType;
    }

    public Long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public Long getScore() {
        return score;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Object getValue() {
        return value;
    }

    public void setActionAt(Date actionAt) {
        this.actionAt = actionAt;
    }

    public void setDiapoPageElementReference(String diapoPageElementReference) {
        this.diapoPageElementReference = diapoPageElementReference;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setScore(Long score) {
        this.score = score;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
