/*
 * Holds one cycle group of a manufacturing order: a group number, a count of completed items, a
 * total time, a comment count, and creation and update times as both UTC-formatted Dates and Long
 * timestamps. It refers back to its order and that order's revision only by Long ids, so an order
 * can hold this object and compare it without the comparison returning to the order. equals and
 * hashCode both use the superclass id and every field declared here, and the setters store values
 * with no checks.
 */
package com.elvovik.peoplbrain.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class ManufacturingOrderCycleGroup extends PeoplbrainObject {
    private Long group;
    private Long nbDone;
    /**
     * Jackson writes this as a UTC string without milliseconds, so a Date carried through JSON and
     * back loses them and no longer equals its source.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date createdAt;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date updatedAt;
    private Long createdAtTimestamp;
    private Long updatedAtTimestamp;
    /**
     * A plain id rather than a ManufacturingOrder reference, so ManufacturingOrder.equals calling
     * this class's equals cannot recurse back into the order.
     */
    private Long manufacturingOrderId;
    private Long manufacturingOrderRevisionId;
    private Double totalTime;
    private Long nbComment;

    /**
     * Equal only when the classes match exactly and the id and all ten fields here match, with
     * null matching only null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        ManufacturingOrderCycleGroup that = (ManufacturingOrderCycleGroup) o;

        if ((getId() != null) ? (!getId().equals(that.getId())) : (that.getId() != null)) {
            return false;
        }

        if ((getGroup() != null) ? (!getGroup().equals(that.getGroup()))
                : (that.getGroup() != null)) {
            return false;
        }

        if ((getNbDone() != null) ? (!getNbDone().equals(that.getNbDone()))
                : (that.getNbDone() != null)) {
            return false;
        }

        if ((getCreatedAt() != null) ? (!getCreatedAt().equals(that.getCreatedAt()))
                : (that.getCreatedAt() != null)) {
            return false;
        }

        if ((getUpdatedAt() != null) ? (!getUpdatedAt().equals(that.getUpdatedAt()))
                : (that.getUpdatedAt() != null)) {
            return false;
        }

        if ((getCreatedAtTimestamp() != null)
                ? (!getCreatedAtTimestamp().equals(that.getCreatedAtTimestamp()))
                : (that.getCreatedAtTimestamp() != null)) {
            return false;
        }

        if ((getUpdatedAtTimestamp() != null)
                ? (!getUpdatedAtTimestamp().equals(that.getUpdatedAtTimestamp()))
                : (that.getUpdatedAtTimestamp() != null)) {
            return false;
        }

        if ((getManufacturingOrderId() != null)
                ? (!getManufacturingOrderId().equals(that.getManufacturingOrderId()))
                : (that.getManufacturingOrderId() != null)) {
            return false;
        }

        if ((getNbComment() != null) ? (!getNbComment().equals(that.getNbComment()))
                : (that.getNbComment() != null)) {
            return false;
        }

        // Double.equals compares bit patterns, so 0.0 and -0.0 count as different totals while two
        // NaN totals count as equal.
        if ((getTotalTime() != null) ? (!getTotalTime().equals(that.getTotalTime()))
                : (that.getTotalTime() != null)) {
            return false;
        }

        // The last field is compared in the return itself, so reaching it means every earlier
        // field matched.
        return (getManufacturingOrderRevisionId() != null)
                ? (getManufacturingOrderRevisionId().equals(that.getManufacturingOrderRevisionId())) : (that
                        .getManufacturingOrderRevisionId() == null);
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Long getCreatedAtTimestamp() {
        return createdAtTimestamp;
    }

    public Long getGroup() {
        return group;
    }

    public Long getManufacturingOrderId() {
        return manufacturingOrderId;
    }

    public Long getManufacturingOrderRevisionId() {
        return manufacturingOrderRevisionId;
    }

    public Long getNbComment() {
        return nbComment;
    }

    public Long getNbDone() {
        return nbDone;
    }

    public Double getTotalTime() {
        return totalTime;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Long getUpdatedAtTimestamp() {
        return updatedAtTimestamp;
    }

    /**
     * Folds the same eleven values equals checks, each multiplied into a running int by 31 with
     * null adding 0, so equal groups hash alike; with an id hash of 2 and group hash of 3, the
     * second step gives 31 * 2 + 3 = 65.
     */
    @Override
    public int hashCode() {
        int result = (getId() != null) ? getId().hashCode() : 0;
        result = (31 * result) + ((getGroup() != null) ? getGroup().hashCode() : 0);
        result = (31 * result) + ((getNbDone() != null) ? getNbDone().hashCode() : 0);
        result = (31 * result) + ((getCreatedAt() != null) ? getCreatedAt().hashCode() : 0);
        result = (31 * result) + ((getUpdatedAt() != null) ? getUpdatedAt().hashCode() : 0);
        result = (31 * result) + ((getCreatedAtTimestamp() != null) ? getCreatedAtTimestamp().hashCode()
                : 0);
        result = (31 * result) + ((getUpdatedAtTimestamp() != null) ? getUpdatedAtTimestamp().hashCode()
                : 0);
        result = (31 * result)
                + ((getManufacturingOrderId() != null) ? getManufacturingOrderId().hashCode() : 0);
        result = (31 * result)
                + ((getManufacturingOrderRevisionId() != null) ? getManufacturingOrderRevisionId().hashCode()
                        : 0);
        result = (31 * result) + ((getTotalTime() != null) ? getTotalTime().hashCode() : 0);
        result = (31 * result) + ((getNbComment() != null) ? getNbComment().hashCode() : 0);

        return result;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedAtTimestamp(Long createdAtTimestamp) {
        this.createdAtTimestamp = createdAtTimestamp;
    }

    public void setGroup(Long group) {
        this.group = group;
    }

    public void setManufacturingOrderId(Long manufacturingOrderId) {
        this.manufacturingOrderId = manufacturingOrderId;
    }

    public void setManufacturingOrderRevisionId(Long manufacturingOrderRevisionId) {
        this.manufacturingOrderRevisionId = manufacturingOrderRevisionId;
    }

    public void setNbComment(Long nbComment) {
        this.nbComment = nbComment;
    }

    public void setNbDone(Long nbDone) {
        this.nbDone = nbDone;
    }

    public void setTotalTime(Double totalTime) {
        this.totalTime = totalTime;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedAtTimestamp(Long updatedAtTimestamp) {
        this.updatedAtTimestamp = updatedAtTimestamp;
    }
}
