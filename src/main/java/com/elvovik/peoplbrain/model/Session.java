/*
 * Models one session of a user on a howto revision. It records who, which howto and which
 * revision, and keeps each of four times twice, as a Date and as a Long timestamp: start,
 * creation, completion and update. It also holds a status string and the outcome as duration,
 * score, maxScore and success. The copy constructor and copy() duplicate every field except
 * localId. equals and hashCode cover exactly the seventeen copied fields, so a copy compares equal
 * to its source.
 */
package com.elvovik.peoplbrain.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class Session extends PeoplbrainObject {
    /**
     * Candidate values for sessionStatus. The field is a plain String, and nothing here restricts
     * it to these three constants.
     */
    public static final String STATUS_COMPLETED = "COMPLETED";
    public static final String STATUS_STARTED = "STARTED";
    public static final String STATUS_STOPPED = "STOPPED";

    /**
     * Ids, scores and flags use boxed types, so an absent value stays null instead of 0. equals
     * and hashCode handle the null case for every one of them.
     */
    private Long userId;

    private Long howto;
    private String revision;

    /**
     * Jackson reads and writes this Date as text in the pattern yyyy-MM-dd HH:mm:ss, taken as UTC.
     * The same format applies to createdAt, completedAt and updatedAt. The matching Timestamp
     * field is separate and not derived from the Date, so the two can hold different instants.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date startedAt;
    private Long startedAtTimestamp;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date createdAt;
    private Long createdAtTimestamp;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date completedAt;
    private Long completedAtTimestamp;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date updatedAt;
    private Long updatedAtTimestamp;

    private String sessionStatus;

    /**
     * equals relies on Float.equals, which compares bit patterns, so NaN equals NaN while 0.0f and
     * -0.0f differ.
     */
    private Float duration;
    private Long score;
    private Long maxScore;
    private Boolean success;

    private String key;

    /**
     * Each new instance adds a random 0 to 100000 to the current epoch milliseconds. For example,
     * 1000 ms and Math.random() 0.5 give round(50000.0) = 50000 and a localId of 51000. The copy
     * constructor does not copy this field, so a copy gets its own value.
     */
    private Long localId = new Date().getTime() + Long.parseLong("" + Math.round(Math.random() * 100000));

    public Session() {

    }

    /**
     * Calling this() first runs the field initializers, which gives the copy its own localId.
     * Fields are copied by reference, so the Date objects are shared with the source, and calling
     * setTime on one changes both. A null argument throws NullPointerException at the first
     * getter.
     */
    public Session(Session session) {
        this();
        setUserId(session.getUserId());
        setHowto(session.getHowto());
        setRevision(session.getRevision());
        setStartedAt(session.getStartedAt());
        setStartedAtTimestamp(session.getStartedAtTimestamp());
        setCreatedAt(session.getCreatedAt());
        setCreatedAtTimestamp(session.getCreatedAtTimestamp());
        setCompletedAt(session.getCompletedAt());
        setCompletedAtTimestamp(session.getCompletedAtTimestamp());
        setUpdatedAt(session.getUpdatedAt());
        setUpdatedAtTimestamp(session.getUpdatedAtTimestamp());
        setSessionStatus(session.getSessionStatus());
        setDuration(session.getDuration());
        setScore(session.getScore());
        setMaxScore(session.getMaxScore());
        setSuccess(session.getSuccess());
        setKey(session.getKey());
    }

    /**
     * Builds the copy from the argument, not from the receiver; this instance's state plays no
     * part, so s.copy(other) gives the same result as new Session(other).
     */
    public Session copy(Session session) {
        return new Session(session);
    }

    /**
     * Compares the seventeen data fields one by one and treats two nulls as equal. localId and
     * anything held in PeoplbrainObject are ignored, since super.equals is not called. Because it
     * uses getClass() rather than instanceof, a subclass instance never equals a plain Session.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Session session = (Session) o;
        if (userId != null ? !userId.equals(session.userId) : session.userId != null) return false;
        if (howto != null ? !howto.equals(session.howto) : session.howto != null) return false;
        if (revision != null ? !revision.equals(session.revision) : session.revision != null) return false;
        if (startedAt != null ? !startedAt.equals(session.startedAt) : session.startedAt != null) return false;
        if (startedAtTimestamp != null ? !startedAtTimestamp.equals(session.startedAtTimestamp) : session.startedAtTimestamp != null)
            return false;
        if (createdAt != null ? !createdAt.equals(session.createdAt) : session.createdAt != null) return false;
        if (createdAtTimestamp != null ? !createdAtTimestamp.equals(session.createdAtTimestamp) : session.createdAtTimestamp != null)
            return false;
        if (completedAt != null ? !completedAt.equals(session.completedAt) : session.completedAt != null) return false;
        if (completedAtTimestamp != null ? !completedAtTimestamp.equals(session.completedAtTimestamp) : session.completedAtTimestamp != null)
            return false;
        if (updatedAt != null ? !updatedAt.equals(session.updatedAt) : session.updatedAt != null) return false;
        if (updatedAtTimestamp != null ? !updatedAtTimestamp.equals(session.updatedAtTimestamp) : session.updatedAtTimestamp != null)
            return false;
        if (sessionStatus != null ? !sessionStatus.equals(session.sessionStatus) : session.sessionStatus != null)
            return false;
        if (duration != null ? !duration.equals(session.duration) : session.duration != null) return false;
        if (score != null ? !score.equals(session.score) : session.score != null) return false;
        if (key != null ? !key.equals(session.key) : session.key != null) return false;
        if (maxScore != null ? !maxScore.equals(session.maxScore) : session.maxScore != null) return false;
        return success != null ? success.equals(session.success) : session.success == null;
    }

    public Date getCompletedAt() {
        return completedAt;
    }

    public Long getCompletedAtTimestamp() {
        return completedAtTimestamp;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Long getCreatedAtTimestamp() {
        return createdAtTimestamp;
    }

    public Float getDuration() {
        return duration;
    }

    public Long getHowto() {
        return howto;
    }

    public String getKey() {
        return key;
    }

    public Long getMaxScore() {
        return maxScore;
    }

    public String getRevision() {
        return revision;
    }

    public Long getScore() {
        return score;
    }

    public String getSessionStatus() {
        return sessionStatus;
    }

    public Date getStartedAt() {
        return startedAt;
    }

    public Long getStartedAtTimestamp() {
        return startedAtTimestamp;
    }

    public Boolean getSuccess() {
        return success;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Long getUpdatedAtTimestamp() {
        return updatedAtTimestamp;
    }

    public Long getUserId() {
        return userId;
    }

    /**
     * Mixes the same seventeen fields as equals with the usual multiplier of 31, counting a null
     * field as 0. With only userId 1 and howto 2 set, the first two steps give 1 and then 31*1+2 =
     * 33. Int overflow wraps silently. Keep the field lists of equals and hashCode in step when
     * adding a field.
     */
    @Override
    public int hashCode() {
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (howto != null ? howto.hashCode() : 0);
        result = 31 * result + (revision != null ? revision.hashCode() : 0);
        result = 31 * result + (startedAt != null ? startedAt.hashCode() : 0);
        result = 31 * result + (startedAtTimestamp != null ? startedAtTimestamp.hashCode() : 0);
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        result = 31 * result + (createdAtTimestamp != null ? createdAtTimestamp.hashCode() : 0);
        result = 31 * result + (completedAt != null ? completedAt.hashCode() : 0);
        result = 31 * result + (completedAtTimestamp != null ? completedAtTimestamp.hashCode() : 0);
        result = 31 * result + (updatedAt != null ? updatedAt.hashCode() : 0);
        result = 31 * result + (updatedAtTimestamp != null ? updatedAtTimestamp.hashCode() : 0);
        result = 31 * result + (sessionStatus != null ? sessionStatus.hashCode() : 0);
        result = 31 * result + (duration != null ? duration.hashCode() : 0);
        result = 31 * result + (score != null ? score.hashCode() : 0);
        result = 31 * result + (maxScore != null ? maxScore.hashCode() : 0);
        result = 31 * result + (success != null ? success.hashCode() : 0);
        result = 31 * result + (key != null ? key.hashCode() : 0);
        return result;
    }

    public void setCompletedAt(Date completedAt) {
        this.completedAt = completedAt;
    }

    public void setCompletedAtTimestamp(Long completedAtTimestamp) {
        this.completedAtTimestamp = completedAtTimestamp;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedAtTimestamp(Long createdAtTimestamp) {
        this.createdAtTimestamp = createdAtTimestamp;
    }

    public void setDuration(Float duration) {
        this.duration = duration;
    }

    public void setHowto(Long howto) {
        this.howto = howto;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMaxScore(Long maxScore) {
        this.maxScore = maxScore;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setScore(Long score) {
        this.score = score;
    }

    public void setSessionStatus(String sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    public void setStartedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    public void setStartedAtTimestamp(Long startedAtTimestamp) {
        this.startedAtTimestamp = startedAtTimestamp;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedAtTimestamp(Long updatedAtTimestamp) {
        this.updatedAtTimestamp = updatedAtTimestamp;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
