/*
 * Carries the state of one run of a workflow cycle as read by Jackson: links to a user and
 * revision, timing, score, status flags, manufacturing-order ids, navigation and sessions. Four
 * dates are parsed and written as yyyy-MM-dd HH:mm:ss in UTC, each beside a separate Long
 * timestamp that no code here keeps in step with it. equals and hashCode cover the same 30 fields,
 * leaving out the inherited id and the form list, so two cycles with different ids can be equal.
 * Nothing validates values; setters store what they get.
 */
package com.elvovik.peoplbrain.model;

import com.elvovik.peoplbrain.deserializer.UserDeserializer;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorkflowCycle extends PeoplbrainObject {

    /**
     * Lists the session states a cycle can report; each constant's value is its own name, e.g.
     * PAUSED.getValue() gives "PAUSED". The sessionStatus field below is a plain String, so
     * nothing here ties it to these constants.
     */
    public enum WorkflowCycleSessionStatus {
        CREATED("CREATED"),
        STARTED("STARTED"),
        PAUSED("PAUSED"),
        STOPPED("STOPPED"),
        COMPLETED("COMPLETED");


        private final String value;

        WorkflowCycleSessionStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Filled by UserDeserializer and typed as Object, so it can hold whatever that deserializer
     * yields; getUser and getUserObject read it by casting.
     */
    @JsonDeserialize(using = UserDeserializer.class)
    private Object user;

    private Long howto;

    private Long revisionId;

    private String revision;

    private Integer cycle;

    /**
     * duration and pauseDuration are kept as separate values; no code here derives one from the
     * other or from the dates.
     */
    private Double duration;

    private Double pauseDuration;

    /**
     * Free-form string; any text is accepted, not only the enum values above.
     */
    private String sessionStatus;

    private Long score;

    private Long maxScore;

    private Boolean success;

    /**
     * This Response list is outside equals and hashCode, so cycles with different form answers can
     * compare equal; the Boolean formFlag is what those methods check.
     */
    private List<Response> form;

    /**
     * Read and written through the two isForm methods rather than get/set names.
     */
    private Boolean formFlag;

    private String cycleToken;

    private Boolean canceled;

    private Boolean discarded;

    /**
     * The three manufacturing-order ids are stored independently; none is checked against the
     * others.
     */
    private Long manufacturingOrderId;

    private Long manufacturingOrderRevisionId;

    private Long manufacturingOrderCycleGroupId;

    /**
     * A single WorkflowNavigation, compared through its own equals over id, page reference and
     * duration.
     */
    private WorkflowNavigation navigation;

    private Long nbComment;

    /**
     * session and sessions are independent: setting one does not update the other, and both take
     * part in equality.
     */
    private WorkflowSession session;

    private ArrayList<WorkflowSession> sessions;

    /**
     * Jackson reads and writes this Date with the given pattern in UTC regardless of the JVM zone;
     * seconds are the finest unit, so sub-second parts are dropped when written and absent after
     * reading.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date startedAt;

    /**
     * Separate Long held beside startedAt; setting one leaves the other unchanged, and equals
     * checks both.
     */
    private Long startedAtTimestamp;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date completedAt;

    private Long completedAtTimestamp;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date createdAt;

    private Long createdAtTimestamp;

    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date updatedAt;

    private Long updatedAtTimestamp;

    /**
     * Compares field by field and returns false at the first mismatch; each check treats two nulls
     * as equal and a null against a non-null as unequal. The user check runs the stored Object's
     * own equals, so a Long stored in one cycle never matches a User stored in another, as
     * Long.equals only accepts another Long.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final WorkflowCycle cycle = (WorkflowCycle) o;

        if (user != null ? !user.equals(cycle.user) : cycle.user != null) {
            return false;
        }
        if (getHowto() != null ? !getHowto().equals(cycle.getHowto()) : cycle.getHowto() != null) {
            return false;
        }
        if (getRevisionId() != null ? !getRevisionId().equals(cycle.getRevisionId()) : cycle.getRevisionId() != null) {
            return false;
        }
        if (getRevision() != null ? !getRevision().equals(cycle.getRevision()) : cycle.getRevision() != null) {
            return false;
        }
        if (getCycle() != null ? !getCycle().equals(cycle.getCycle()) : cycle.getCycle() != null) {
            return false;
        }
        if (getStartedAt() != null ? !getStartedAt().equals(cycle.getStartedAt()) : cycle.getStartedAt() != null) {
            return false;
        }
        if (getStartedAtTimestamp() != null ? !getStartedAtTimestamp().equals(cycle.getStartedAtTimestamp()) : cycle.getStartedAtTimestamp() != null) {
            return false;
        }
        if (getCompletedAt() != null ? !getCompletedAt().equals(cycle.getCompletedAt()) : cycle.getCompletedAt() != null) {
            return false;
        }
        if (getCompletedAtTimestamp() != null ? !getCompletedAtTimestamp().equals(cycle.getCompletedAtTimestamp()) : cycle.getCompletedAtTimestamp() != null) {
            return false;
        }
        if (getSessionStatus() != null ? !getSessionStatus().equals(cycle.getSessionStatus()) : cycle.getSessionStatus() != null) {
            return false;
        }
        if (getCreatedAt() != null ? !getCreatedAt().equals(cycle.getCreatedAt()) : cycle.getCreatedAt() != null) {
            return false;
        }
        if (getUpdatedAt() != null ? !getUpdatedAt().equals(cycle.getUpdatedAt()) : cycle.getUpdatedAt() != null) {
            return false;
        }
        if (getCreatedAtTimestamp() != null ? !getCreatedAtTimestamp().equals(cycle.getCreatedAtTimestamp()) : cycle.getCreatedAtTimestamp() != null) {
            return false;
        }
        if (getUpdatedAtTimestamp() != null ? !getUpdatedAtTimestamp().equals(cycle.getUpdatedAtTimestamp()) : cycle.getUpdatedAtTimestamp() != null) {
            return false;
        }
        // Double.equals compares bit patterns: durations of 0.0 and -0.0 differ, while two NaN
        // values match.
        if (getDuration() != null ? !getDuration().equals(cycle.getDuration()) : cycle.getDuration() != null) {
            return false;
        }
        if (getPauseDuration() != null ? !getPauseDuration().equals(cycle.getPauseDuration()) : cycle.getPauseDuration() != null) {
            return false;
        }
        if (getScore() != null ? !getScore().equals(cycle.getScore()) : cycle.getScore() != null) {
            return false;
        }
        if (getMaxScore() != null ? !getMaxScore().equals(cycle.getMaxScore()) : cycle.getMaxScore() != null) {
            return false;
        }
        if (isSuccess() != null ? !isSuccess().equals(cycle.isSuccess()) : cycle.isSuccess() != null) {
            return false;
        }
        if (isForm() != null ? !isForm().equals(cycle.isForm()) : cycle.isForm() != null) {
            return false;
        }
        if (getCycleToken() != null ? !getCycleToken().equals(cycle.getCycleToken()) : cycle.getCycleToken() != null) {
            return false;
        }
        if (isCanceled() != null ? !isCanceled().equals(cycle.isCanceled()) : cycle.isCanceled() != null) {
            return false;
        }
        if (isDiscarded() != null ? !isDiscarded().equals(cycle.isDiscarded()) : cycle.isDiscarded() != null) {
            return false;
        }
        if (getManufacturingOrderId() != null ? !getManufacturingOrderId().equals(cycle.getManufacturingOrderId()) : cycle.getManufacturingOrderId() != null) {
            return false;
        }
        if (getManufacturingOrderRevisionId() != null ? !getManufacturingOrderRevisionId().equals(cycle.getManufacturingOrderRevisionId()) : cycle.getManufacturingOrderRevisionId() != null) {
            return false;
        }
        if (getManufacturingOrderCycleGroupId() != null ? !getManufacturingOrderCycleGroupId().equals(cycle.getManufacturingOrderCycleGroupId()) : cycle.getManufacturingOrderCycleGroupId() != null) {
            return false;
        }
        if (getNbComment() != null ? !getNbComment().equals(cycle.getNbComment()) : cycle.getNbComment() != null) {
            return false;
        }
        // session is compared with its own equals; sessions by List equality, which requires equal
        // elements in the same order, so a reordered list is unequal.
        if (getSession() != null ? !getSession().equals(cycle.getSession()) : cycle.getSession() != null) {
            return false;
        }
        if (getSessions() != null ? !getSessions().equals(cycle.getSessions()) : cycle.getSessions() != null) {
            return false;
        }
        if (getNavigation() != null ? !getNavigation().equals(cycle.getNavigation()) : cycle.getNavigation() != null) {
            return false;
        }

        return true;
    }

    /**
     * Returns the stored Date instance itself; mutating it changes this cycle's equality and hash,
     * for example while it sits in a HashSet.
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

    public Integer getCycle() {
        return cycle;
    }

    public String getCycleToken() {
        return cycleToken;
    }

    public Double getDuration() {
        return duration;
    }

    public List<Response> getForm() {
        return form;
    }

    public Long getHowto() {
        return howto;
    }

    public Long getManufacturingOrderCycleGroupId() {
        return manufacturingOrderCycleGroupId;
    }

    public Long getManufacturingOrderId() {
        return manufacturingOrderId;
    }

    public Long getManufacturingOrderRevisionId() {
        return manufacturingOrderRevisionId;
    }

    public Long getMaxScore() {
        return maxScore;
    }

    public WorkflowNavigation getNavigation() {
        return navigation;
    }

    public Long getNbComment() {
        return nbComment;
    }

    public Double getPauseDuration() {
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

    public WorkflowSession getSession() {
        return session;
    }

    public String getSessionStatus() {
        return sessionStatus;
    }

    /**
     * Returns the live list; edits through it change this cycle's state and hash.
     */
    public ArrayList<WorkflowSession> getSessions() {
        return sessions;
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
     * Casts the stored user to Long; throws ClassCastException when it holds a User or any other
     * non-Long, and returns null when user is null.
     */
    public Long getUser() {
        return (Long) user;
    }

    /**
     * Casts the stored user to User; the counterpart of getUser, so callers must know which form
     * the deserializer produced. Throws ClassCastException for a Long.
     */
    public User getUserObject() {
        return (User) user;
    }

    /**
     * Folds the same 30 fields as equals, in a different order, as result = 31 * result +
     * fieldHash with 0 for null; the order affects only the value, not consistency with equals.
     * Example: user null and howto 2 give 0 then 0*31+2 = 2, and revisionId null then gives 2*31+0
     * = 62.
     */
    @Override
    public int hashCode() {
        int result = (user != null ? user.hashCode() : 0);
        result = 31 * result + (getHowto() != null ? getHowto().hashCode() : 0);
        result = 31 * result + (getRevisionId() != null ? getRevisionId().hashCode() : 0);
        result = 31 * result + (getRevision() != null ? getRevision().hashCode() : 0);
        result = 31 * result + (getCycle() != null ? getCycle().hashCode() : 0);
        result = 31 * result + (getDuration() != null ? getDuration().hashCode() : 0);
        result = 31 * result + (getPauseDuration() != null ? getPauseDuration().hashCode() : 0);
        result = 31 * result + (getSessionStatus() != null ? getSessionStatus().hashCode() : 0);
        result = 31 * result + (getScore() != null ? getScore().hashCode() : 0);
        result = 31 * result + (getMaxScore() != null ? getMaxScore().hashCode() : 0);
        result = 31 * result + (isSuccess() != null ? isSuccess().hashCode() : 0);
        result = 31 * result + (isForm() != null ? isForm().hashCode() : 0);
        result = 31 * result + (getCycleToken() != null ? getCycleToken().hashCode() : 0);
        result = 31 * result + (isCanceled() != null ? isCanceled().hashCode() : 0);
        result = 31 * result + (isDiscarded() != null ? isDiscarded().hashCode() : 0);
        result = 31 * result + (getManufacturingOrderId() != null ? getManufacturingOrderId().hashCode() : 0);
        result = 31 * result + (getManufacturingOrderRevisionId() != null ? getManufacturingOrderRevisionId().hashCode() : 0);
        result = 31 * result + (getManufacturingOrderCycleGroupId() != null ? getManufacturingOrderCycleGroupId().hashCode() : 0);
        result = 31 * result + (getNavigation() != null ? getNavigation().hashCode() : 0);
        result = 31 * result + (getCreatedAt() != null ? getCreatedAt().hashCode() : 0);
        result = 31 * result + (getCompletedAt() != null ? getCompletedAt().hashCode() : 0);
        result = 31 * result + (getStartedAt() != null ? getStartedAt().hashCode() : 0);
        result = 31 * result + (getUpdatedAt() != null ? getUpdatedAt().hashCode() : 0);
        result = 31 * result + (getCreatedAtTimestamp() != null ? getCreatedAtTimestamp().hashCode() : 0);
        result = 31 * result + (getUpdatedAtTimestamp() != null ? getUpdatedAtTimestamp().hashCode() : 0);
        result = 31 * result + (getCompletedAtTimestamp() != null ? getCompletedAtTimestamp().hashCode() : 0);
        result = 31 * result + (getStartedAtTimestamp() != null ? getStartedAtTimestamp().hashCode() : 0);
        result = 31 * result + (getNbComment() != null ? getNbComment().hashCode() : 0);
        result = 31 * result + (getSession() != null ? getSession().hashCode() : 0);
        // Overflow wraps silently in int arithmetic; only equal results for equal objects matter
        // to hashing.
        result = 31 * result + (getSessions() != null ? getSessions().hashCode() : 0);

        return result;
    }

    public Boolean isCanceled() {
        return canceled;
    }

    public Boolean isDiscarded() {
        return discarded;
    }

    /**
     * Returns formFlag, not whether form is non-empty; a null flag is returned as null.
     */
    public Boolean isForm() {
        return formFlag;
    }

    /**
     * Setter for formFlag despite the isForm name; it overloads the getter and differs only by
     * taking a Boolean.
     */
    public void isForm(Boolean formFlag) {
        this.formFlag = formFlag;
    }

    public Boolean isSuccess() {
        return success;
    }

    public void setCanceled(Boolean canceled) {
        this.canceled = canceled;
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

    public void setCycle(Integer cycle) {
        this.cycle = cycle;
    }

    public void setCycleToken(String cycleToken) {
        this.cycleToken = cycleToken;
    }

    public void setDiscarded(Boolean discarded) {
        this.discarded = discarded;
    }

    public void setDuration(Double duration) {
        this.duration = duration;
    }

    /**
     * Stores the caller's list itself; since form is outside equals and hashCode, changing it
     * never alters equality.
     */
    public void setForm(List<Response> form) {
        this.form = form;
    }

    public void setHowto(Long howto) {
        this.howto = howto;
    }

    public void setManufacturingOrderCycleGroupId(Long manufacturingOrderCycleGroupId) {
        this.manufacturingOrderCycleGroupId = manufacturingOrderCycleGroupId;
    }

    public void setManufacturingOrderId(Long manufacturingOrderId) {
        this.manufacturingOrderId = manufacturingOrderId;
    }

    public void setManufacturingOrderRevisionId(Long manufacturingOrderRevisionId) {
        this.manufacturingOrderRevisionId = manufacturingOrderRevisionId;
    }

    public void setMaxScore(Long maxScore) {
        this.maxScore = maxScore;
    }

    public void setNavigation(WorkflowNavigation navigation) {
        this.navigation = navigation;
    }

    public void setNbComment(Long nbComment) {
        this.nbComment = nbComment;
    }

    public void setPauseDuration(Double pauseDuration) {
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

    public void setSession(WorkflowSession session) {
        this.session = session;
    }

    public void setSessionStatus(String sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    /**
     * Requires an ArrayList specifically; the stored list is the caller's, so later edits to it
     * change this cycle's equality.
     */
    public void setSessions(ArrayList<WorkflowSession> sessions) {
        this.sessions = sessions;
    }

    public void setStartedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    /**
     * Sets only the Long; startedAt keeps its old value, so callers updating one must set the
     * other themselves if they want them to agree.
     */
    public void setStartedAtTimestamp(Long startedAtTimestamp) {
        this.startedAtTimestamp =startedAtTimestamp;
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

    /**
     * Accepts any Object; what is stored decides which of getUser or getUserObject can read it
     * without a ClassCastException.
     */
    public void setUser(Object user) {
        this.user = user;
    }
}
