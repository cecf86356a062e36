/*
 * Serializable record of one report whose scalar fields, including id, durations, score and
 * success, are all held as strings, plus a howto map. Nothing is parsed or derived here, so each
 * value stays in whatever form the source sent.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;
import java.util.HashMap;

public class Report implements Serializable {

    /**
     * Even id and startedAt are strings, so sorting or comparing reports by them is lexical unless
     * the caller parses them first.
     */
    private String id;
    private String revision;
    private String howtoId;
    private String user;
    private String startedAt;
    /**
     * printableDuration, duration and originalDuration are three independent strings; this class
     * never computes one from another.
     */
    private String printableDuration;
    private String duration;
    private String status;
    private String score;
    private String originalDuration;
    private String success;
    private String pdfFile;
    /**
     * This howto map and howtoId are set separately, and no method keeps them consistent.
     */
    private HashMap<String, String> howto;

    public String getDuration() {
        return duration;
    }

    public HashMap<String, String> getHowto() {
        return howto;
    }

    public String getHowtoId() {
        return howtoId;
    }

    public String getId() {
        return id;
    }

    public String getOriginalDuration() {
        return originalDuration;
    }

    public String getPdfFile() {
        return pdfFile;
    }

    public String getPrintableDuration() {
        return printableDuration;
    }

    public String getRevision() {
        return revision;
    }

    public String getScore() {
        return score;
    }

    public String getStartedAt() {
        return startedAt;
    }

    public String getStatus() {
        return status;
    }

    public String getSuccess() {
        return success;
    }

    public String getUser() {
        return user;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setHowto(HashMap<String, String> howto) {
        this.howto = howto;
    }

    public void setHowtoId(String howtoId) {
        this.howtoId = howtoId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOriginalDuration(String originalDuration) {
        this.originalDuration = originalDuration;
    }

    public void setPdfFile(String pdfFile) {
        this.pdfFile = pdfFile;
    }

    public void setPrintableDuration(String printableDuration) {
        this.printableDuration = printableDuration;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setStartedAt(String startedAt) {
        this.startedAt = startedAt;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
