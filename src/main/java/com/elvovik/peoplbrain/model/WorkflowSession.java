/*
 * Holds one workflow session record as plain bean state, mostly for Jackson to fill. The four Date
 * fields are read and written as text in the year-month-day hour:minute:second pattern in UTC, and
 * user is built by UserDeserializer. Each value is a nullable wrapper with its own getter and
 * setter, and nothing checks one field against another. equals and hashCode both cover all 23
 * fields declared here, each read through its getter with null treated as a value of its own, so
 * two sessions match only when every field matches.
 */
package com.elvovik.peoplbrain.model;

import com.elvovik.peoplbrain.deserializer.UserDeserializer;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Date;

/**
 * Workflow session
 */
public class WorkflowSession extends PeoplbrainObject {
    private Long howto;
    private Long revisionId;
    private String revision;
    /**
     * Jackson parses and writes this field as text in the shown pattern in UTC, so a parsed value
     * carries whole seconds only. A Date passed to the setter keeps its milliseconds, and those
     * still count in equals.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date startedAt;
    /**
     * Nothing here derives this value from startedAt or the reverse, so the two can disagree; the
     * same holds for each Date and timestamp pair, and both halves take part in equals and
     * hashCode.
     */
    private Long startedAtTimestamp;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date completedAt;
    private Long completedAtTimestamp;
    /**
     * Float values are compared with Float.equals, which compares bit patterns: NaN equals NaN,
     * while 0.0f and -0.0f differ.
     */
    private Float duration;
    private Float pauseDuration;
    /**
     * Compared with String.equals, so case and whitespace matter; for lang the same applies, so
     * "en" and "EN" are different values.
     */
    private String sessionStatus;
    private String lang;
    /**
     * No relation between score and maxScore is enforced; either may be null or any long value.
     */
    private Long score;
    private Long maxScore;
    /**
     * The four Boolean flags are tri-state, with null, true and false all distinct in equals; in
     * hashCode null adds 0, true 1231 and false 1237.
     */
    private Boolean success;
    private Boolean form;
    private Boolean canceled;
    private Boolean discarded;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date createdAt;
    private Long createdAtTimestamp;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date updatedAt;
    /**
     * Filled by UserDeserializer when Jackson reads a session, so its runtime type is whatever
     * that deserializer returns; equals and hashCode delegate to that object's own methods.
     */
    @JsonDeserialize(using = UserDeserializer.class)
    private Object user;
    private Long updatedAtTimestamp;
    private Long nbComment;

    /**
     * Compares field by field and returns false at the first mismatch. Because it uses getClass
     * rather than instanceof, a subclass instance never equals a WorkflowSession. State inherited
     * from PeoplbrainObject is not compared, since super.equals is never called.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WorkflowSession that = (WorkflowSession) o;

        // Each check follows one null-safe pattern: if this value is non-null its equals decides,
        // otherwise the other value must also be null. For example, a null user matches only a
        // null user.
        if (getUser() != null ? !getUser().equals(that.getUser()) : that.getUser() != null) return false;
        if (getHowto() != null ? !getHowto().equals(that.getHowto()) : that.getHowto() != null) return false;
        if (getRevisionId() != null ? !getRevisionId().equals(that.getRevisionId()) : that.getRevisionId() != null)
            return false;
        if (getRevision() != null ? !getRevision().equals(that.getRevision()) : that.getRevision() != null)
            return false;
        // Date equality compares the millisecond instant, so two dates in the same second but with
        // different milliseconds are unequal.
        if (getStartedAt() != null ? !getStartedAt().equals(that.getStartedAt()) : that.getStartedAt() != null)
            return false;
        if (getStartedAtTimestamp() != null ? !getStartedAtTimestamp().equals(that.getStartedAtTimestamp()) : that.getStartedAtTimestamp() != null)
            return false;
        if (getCompletedAt() != null ? !getCompletedAt().equals(that.getCompletedAt()) : that.getCompletedAt() != null)
            return false;
        if (getCompletedAtTimestamp() != null ? !getCompletedAtTimestamp().equals(that.getCompletedAtTimestamp()) : that.getCompletedAtTimestamp() != null)
            return false;
        if (getDuration() != null ? !getDuration().equals(that.getDuration()) : that.getDuration() != null)
            return false;
        if (getPauseDuration() != null ? !getPauseDuration().equals(that.getPauseDuration()) : that.getPauseDuration() != null)
            return false;
        if (getSessionStatus() != null ? !getSessionStatus().equals(that.getSessionStatus()) : that.getSessionStatus() != null)
            return false;
        if (getLang() != null ? !getLang().equals(that.getLang()) : that.getLang() != null) return false;
        if (getScore() != null ? !getScore().equals(that.getScore()) : that.getScore() != null) return false;
        if (getMaxScore() != null ? !getMaxScore().equals(that.getMaxScore()) : that.getMaxScore() != null)
            return false;
        if (isSuccess() != null ? !isSuccess().equals(that.isSuccess()) : that.isSuccess() != null) return false;
        if (isForm() != null ? !isForm().equals(that.isForm()) : that.isForm() != null) return false;
        if (isCanceled() != null ? !isCanceled().equals(that.isCanceled()) : that.isCanceled() != null) return false;
        if (isDiscarded() != null ? !isDiscarded().equals(that.isDiscarded()) : that.isDiscarded() != null)
            return false;
        if (getCreatedAt() != null ? !getCreatedAt().equals(that.getCreatedAt()) : that.getCreatedAt() != null)
            return false;
        if (getUpdatedAt() != null ? !getUpdatedAt().equals(that.getUpdatedAt()) : that.getUpdatedAt() != null)
            return false;
        if (getCreatedAtTimestamp() != null ? !getCreatedAtTimestamp().equals(that.getCreatedAtTimestamp()) : that.getCreatedAtTimestamp() != null)
            return false;
        if (getNbComment() != null ? !getNbComment().equals(that.getNbComment()) : that.getNbComment() != null)
            return false;
        // The last field returns its comparison directly instead of adding another if, so reaching
        // true here means all 23 fields matched.
        return getUpdatedAtTimestamp() != null ? getUpdatedAtTimestamp().equals(that.getUpdatedAtTimestamp()) : that.getUpdatedAtTimestamp() == null;

    }

    /**
     * Returns the stored Date instance itself, not a copy. Mutating it changes this session and
     * its hashCode, which would strand the session in any hash-based collection that already holds
     * it.
     */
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

    public String getLang() {
        return lang;
    }

    public Long getMaxScore() {
        return maxScore;
    }

    public Long getNbComment() {
        return nbComment;
    }

    public Float getPauseDuration() {
        return pauseDuration;
    }

    public String getRevision() {
        return revision;
    }

    public Long getRevisionId() {
        return revisionId;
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

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Long getUpdatedAtTimestamp() {
        return updatedAtTimestamp;
    }

    /**
     * Typed Object because its content comes from UserDeserializer, so callers must check or cast
     * the runtime type themselves.
     */
    public Object getUser() {
        return user;
    }

    /**
     * Folds the same 23 fields as equals into one int with the usual multiply-by-31 step, so equal
     * sessions always hash alike. The order differs from equals, which does not affect that
     * contract but does change the value, and int overflow wraps silently.
     */
    @Override
    public int hashCode() {
        int result = getUser() != null ? getUser().hashCode() : 0;
        // Worked example: with user null and howto 5, the result is 31*0 + 5 = 5, since
        // Long.hashCode(5) is 5. Each later field then multiplies the running value by 31 again
        // before adding its own hash.
        result = 31 * result + (getHowto() != null ? getHowto().hashCode() : 0);
        result = 31 * result + (getRevisionId() != null ? getRevisionId().hashCode() : 0);
        result = 31 * result + (getRevision() != null ? getRevision().hashCode() : 0);
        result = 31 * result + (getDuration() != null ? getDuration().hashCode() : 0);
        result = 31 * result + (getPauseDuration() != null ? getPauseDuration().hashCode() : 0);
        result = 31 * result + (getSessionStatus() != null ? getSessionStatus().hashCode() : 0);
        result = 31 * result + (getLang() != null ? getLang().hashCode() : 0);
        result = 31 * result + (getScore() != null ? getScore().hashCode() : 0);
        result = 31 * result + (getMaxScore() != null ? getMaxScore().hashCode() : 0);
        result = 31 * result + (isSuccess() != null ? isSuccess().hashCode() : 0);
        result = 31 * result + (isForm() != null ? isForm().hashCode() : 0);
        result = 31 * result + (isCanceled() != null ? isCanceled().hashCode() : 0);
        result = 31 * result + (isDiscarded() != null ? isDiscarded().hashCode() : 0);
        result = 31 * result + (getCreatedAt() != null ? getCreatedAt().hashCode() : 0);
        result = 31 * result + (getCompletedAt() != null ? getCompletedAt().hashCode() : 0);
        result = 31 * result + (getStartedAt() != null ? getStartedAt().hashCode() : 0);
        result = 31 * result + (getUpdatedAt() != null ? getUpdatedAt().hashCode() : 0);
        result = 31 * result + (getCreatedAtTimestamp() != null ? getCreatedAtTimestamp().hashCode() : 0);
        result = 31 * result + (getUpdatedAtTimestamp() != null ? getUpdatedAtTimestamp().hashCode() : 0);
        result = 31 * result + (getCompletedAtTimestamp() != null ? getCompletedAtTimestamp().hashCode() : 0);
        result = 31 * result + (getStartedAtTimestamp() != null ? getStartedAtTimestamp().hashCode() : 0);
        result = 31 * result + (getNbComment() != null ? getNbComment().hashCode() : 0);

        return result;
    }

    /**
     * Returns the Boolean wrapper, which may be null. Unboxing it in a condition such as if
     * (s.isCanceled()) throws NullPointerException when the value was never set.
     */
    public Boolean isCanceled() {
        return canceled;
    }

    public Boolean isDiscarded() {
        return discarded;
    }

    public Boolean isForm() {
        return form;
    }

    public Boolean isSuccess() {
        return success;
    }

    public void setCanceled(Boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * Stores the caller's Date reference, so later changes to that Date show through this session.
     */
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

    public void setDiscarded(Boolean discarded) {
        this.discarded = discarded;
    }

    public void setDuration(Float duration) {
        this.duration = duration;
    }

    public void setForm(Boolean form) {
        this.form = form;
    }

    public void setHowto(Long howto) {
        this.howto = howto;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setMaxScore(Long maxScore) {
        this.maxScore = maxScore;
    }

    public void setNbComment(Long nbComment) {
        this.nbComment = nbComment;
    }

    public void setPauseDuration(Float pauseDuration) {
        this.pauseDuration = pauseDuration;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setRevisionId(Long revisionId) {
        this.revisionId = revisionId;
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

    public void setUser(Object user) {
        this.user = user;
    }
}
