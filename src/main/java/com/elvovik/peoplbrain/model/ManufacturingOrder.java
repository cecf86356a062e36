/*
 * Holds one manufacturing order as a mutable data object: localized name and description maps,
 * creation and update times kept both as Dates and as Long timestamps, revision and publication
 * fields, five PublishLog workflow records, a quantity, a total time, an owning User and a list of
 * HowTo guides. Jackson reads and writes the two Date fields as UTC strings. The getters and
 * setters store and return references with no checks, so most fields stay null until set. equals
 * and hashCode compare the same field set, and the nested enums pair constants with an Integer
 * code and a String value, matching the types of the type and manufacturingOrderStatus fields.
 */
package com.elvovik.peoplbrain.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ManufacturingOrder extends PeoplbrainObject {
    /**
     * Starts as an empty HashMap, so getName returns a usable map until setName is given null;
     * description below follows the same rule.
     */
    private Map<String, String> name = new HashMap<>();
    /**
     * No initializer, so getGuides returns null until setGuides runs; equals and hashCode treat a
     * null list as equal only to another null list.
     */
    private ArrayList<HowTo> guides;
    private Map<String, String> description = new HashMap<>();
    private Integer type;
    private Long nbGuides;
    private String publicationStatus;
    private Long nbComment;
    private Long revisionNbComment;
    private Boolean active;
    /**
     * Jackson formats this as a zoneless string such as "2020-01-31 14:05:09" read as UTC; the
     * pattern has no milliseconds, so a Date that goes out and back through JSON loses them and no
     * longer equals the original.
     */
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date createdAt;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
    private Date updatedAt;
    /**
     * Kept apart from createdAt: nothing in this class derives one from the other, and equals
     * compares both, so two orders with the same Date but different timestamps are not equal.
     */
    private Long createdAtTimestamp;
    private Long updatedAtTimestamp;
    private String slug;
    /**
     * Holds the cycle group object itself, while the group points back only through a Long id, so
     * comparing or hashing an order does not loop back into it.
     */
    private ManufacturingOrderCycleGroup manufacturingOrderCycleGroup;
    private Long lastRevision;
    private String lastRevisionPublicationStatus;
    private String manufacturingOrderStatus;
    private User user;
    private Long revisionId;
    private String revision;
    private String revisionType;
    /**
     * Raw list with no element type; it is not used by equals or hashCode.
     */
    private ArrayList langs;
    private PublishLog reviewed;
    private PublishLog verified;
    private PublishLog validated;
    /**
     * Of the five PublishLog fields, only this one is left out of equals and hashCode, so two
     * orders that differ only in canceled compare equal.
     */
    private PublishLog canceled;
    private PublishLog archived;
    private Long quantity;
    private Double totalTime;

    /**
     * Two orders are equal when the id from the superclass and every compared field match, with
     * null matching only null; canceled and langs are not checked.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // getClass rather than instanceof, so an instance of a subclass never equals a plain
        // ManufacturingOrder, which keeps the relation symmetric.
        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        ManufacturingOrder that = (ManufacturingOrder) o;

        // Each check follows one pattern: if this side is non-null use its equals, otherwise the
        // other side must be null too; for example ids 7 and 7 pass, 7 and null fail, null and
        // null pass.
        if ((getId() != null) ? (!getId().equals(that.getId())) : (that.getId() != null)) {
            return false;
        }

        if ((isActive() != null) ? (!isActive().equals(that.isActive())) : (that.isActive() != null)) {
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

        if ((getSlug() != null) ? (!getSlug().equals(that.getSlug()))
                : (that.getSlug() != null)) {
            return false;
        }

        // Delegates to ManufacturingOrderCycleGroup.equals, which compares all of that group's own
        // fields, not just its id.
        if ((getManufacturingOrderCycleGroup() != null)
                ? (!getManufacturingOrderCycleGroup().equals(that.getManufacturingOrderCycleGroup()))
                : (that.getManufacturingOrderCycleGroup() != null)) {
            return false;
        }

        if ((getLastRevision() != null) ? (!getLastRevision().equals(that.getLastRevision()))
                : (that.getLastRevision() != null)) {
            return false;
        }

        if ((getLastRevisionPublicationStatus() != null)
                ? (!getLastRevisionPublicationStatus().equals(that.getLastRevisionPublicationStatus()))
                : (that.getLastRevisionPublicationStatus() != null)) {
            return false;
        }

        if ((getManufacturingOrderStatus() != null)
                ? (!getManufacturingOrderStatus().equals(that.getManufacturingOrderStatus()))
                : (that.getManufacturingOrderStatus() != null)) {
            return false;
        }

        if ((getName() != null) ? (!getName().equals(that.getName()))
                : (that.getName() != null)) {
            return false;
        }

        if ((getNbGuides() != null) ? (!getNbGuides().equals(that.getNbGuides()))
                : (that.getNbGuides() != null)) {
            return false;
        }

        if ((getPublicationStatus() != null) ? (!getPublicationStatus().equals(that.getPublicationStatus()))
                : (that.getPublicationStatus() != null)) {
            return false;
        }

        if ((getQuantity() != null) ? (!getQuantity().equals(that.getQuantity()))
                : (that.getQuantity() != null)) {
            return false;
        }

        if ((getReviewed() != null) ? (!getReviewed().equals(that.getReviewed()))
                : (that.getReviewed() != null)) {
            return false;
        }

        if ((getRevision() != null) ? (!getRevision().equals(that.getRevision()))
                : (that.getRevision() != null)) {
            return false;
        }

        if ((getRevisionId() != null) ? (!getRevisionId().equals(that.getRevisionId()))
                : (that.getRevisionId() != null)) {
            return false;
        }

        if ((getRevisionType() != null) ? (!getRevisionType().equals(that.getRevisionType()))
                : (that.getRevisionType() != null)) {
            return false;
        }

        if ((getSlug() != null) ? (!getSlug().equals(that.getSlug()))
                : (that.getSlug() != null)) {
            return false;
        }

        if ((getType() != null) ? (!getType().equals(that.getType()))
                : (that.getType() != null)) {
            return false;
        }

        if ((getUser() != null) ? (!getUser().equals(that.getUser()))
                : (that.getUser() != null)) {
            return false;
        }

        if ((getValidated() != null) ? (!getValidated().equals(that.getValidated()))
                : (that.getValidated() != null)) {
            return false;
        }

        if ((getArchived() != null) ? (!getArchived().equals(that.getArchived()))
                : (that.getArchived() != null)) {
            return false;
        }

        if ((getDescription() != null) ? (!getDescription().equals(that.getDescription()))
                : (that.getDescription()) != null) {
            return false;
        }

        if ((getTotalTime() != null) ? (!getTotalTime().equals(that.getTotalTime()))
                : (that.getTotalTime()) != null) {
            return false;
        }

        if ((getNbComment() != null) ? (!getNbComment().equals(that.getNbComment()))
                : (that.getNbComment()) != null) {
            return false;
        }

        if ((getRevisionNbComment() != null) ? (!getRevisionNbComment().equals(that.getRevisionNbComment()))
                : (that.getRevisionNbComment()) != null) {
            return false;
        }

        // ArrayList.equals needs the same size and equal HowTo elements in the same order, so two
        // orders with the same guides in a different order are not equal.
        if ((getGuides() != null) ? (!getGuides().equals(that.getGuides()))
                : (that.getGuides()) != null) {
            return false;
        }

        // The last field is compared in the return itself, so reaching here means all earlier
        // checks passed.
        return (getVerified() != null) ? (getVerified().equals(that.getVerified())) : (that.getVerified() == null);
    }

    public PublishLog getArchived() {
        return archived;
    }

    public PublishLog getCanceled() {
        return canceled;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Long getCreatedAtTimestamp() {
        return createdAtTimestamp;
    }

    public Map<String, String> getDescription() {
        return description;
    }

    /**
     * Returns the stored list itself, so adding to it changes this order and its hashCode.
     */
    public ArrayList<HowTo> getGuides() {
        return this.guides;
    }

    public ArrayList getLangs() {
        return langs;
    }

    public Long getLastRevision() {
        return lastRevision;
    }

    public String getLastRevisionPublicationStatus() {
        return lastRevisionPublicationStatus;
    }

    public ManufacturingOrderCycleGroup getManufacturingOrderCycleGroup() {
        return manufacturingOrderCycleGroup;
    }

    public String getManufacturingOrderStatus() {
        return manufacturingOrderStatus;
    }

    public Map<String, String> getName() {
        return name;
    }

    public Long getNbComment() {
        return nbComment;
    }

    public Long getNbGuides() {
        return nbGuides;
    }

    public String getPublicationStatus() {
        return publicationStatus;
    }

    public Long getQuantity() {
        return quantity;
    }

    public PublishLog getReviewed() {
        return reviewed;
    }

    public String getRevision() {
        return revision;
    }

    public Long getRevisionId() {
        return revisionId;
    }

    public Long getRevisionNbComment() {
        return revisionNbComment;
    }

    public String getRevisionType() {
        return revisionType;
    }

    public String getSlug() {
        return slug;
    }

    public Double getTotalTime() {
        return totalTime;
    }

    public Integer getType() {
        return type;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Long getUpdatedAtTimestamp() {
        return updatedAtTimestamp;
    }

    public User getUser() {
        return user;
    }

    public PublishLog getValidated() {
        return validated;
    }

    public PublishLog getVerified() {
        return verified;
    }

    /**
     * Folds the same fields that equals compares, so equal orders give equal hashes; since every
     * one has a setter, changing a field while the order sits in a HashSet or HashMap key leaves
     * it under its old hash and lookups miss it.
     */
    @Override
    public int hashCode() {
        // A null field adds 0 and each step multiplies by 31 first; with an id hash of 5 and
        // active null, the next line gives 31 * 5 + 0 = 155, and int overflow just wraps.
        int result = (getId() != null) ? getId().hashCode() : 0;
        result = (31 * result) + ((isActive() != null) ? isActive().hashCode() : 0);
        result = (31 * result) + ((getCreatedAt() != null) ? getCreatedAt().hashCode() : 0);
        result = (31 * result) + ((getUpdatedAt() != null) ? getUpdatedAt().hashCode() : 0);
        result = (31 * result) + ((getCreatedAtTimestamp() != null) ? getCreatedAtTimestamp().hashCode()
                : 0);
        result = (31 * result) + ((getUpdatedAtTimestamp() != null) ? getUpdatedAtTimestamp().hashCode()
                : 0);
        result = (31 * result) + ((getSlug() != null) ? getSlug().hashCode() : 0);
        result = (31 * result)
                + ((getManufacturingOrderCycleGroup() != null) ? getManufacturingOrderCycleGroup().hashCode() : 0);
        result = (31 * result) + ((getLastRevision() != null) ? getLastRevision().hashCode() : 0);
        result = (31 * result)
                + ((getLastRevisionPublicationStatus() != null) ? getLastRevisionPublicationStatus().hashCode() : 0);
        result = (31 * result)
                + ((getManufacturingOrderStatus() != null) ? getManufacturingOrderStatus().hashCode() : 0);
        result = (31 * result) + ((getName() != null) ? getName().hashCode() : 0);
        result = (31 * result) + ((getNbGuides() != null) ? getNbGuides().hashCode() : 0);
        result = (31 * result) + ((getPublicationStatus() != null) ? getPublicationStatus().hashCode() : 0);
        result = (31 * result) + ((getQuantity() != null) ? getQuantity().hashCode() : 0);
        result = (31 * result) + ((getReviewed() != null) ? getReviewed().hashCode() : 0);
        result = (31 * result) + ((getRevision() != null) ? getRevision().hashCode() : 0);
        result = (31 * result) + ((getRevisionId() != null) ? getRevisionId().hashCode() : 0);
        result = (31 * result) + ((getRevisionType() != null) ? getRevisionType().hashCode() : 0);
        result = (31 * result) + ((getSlug() != null) ? getSlug().hashCode() : 0);
        result = (31 * result) + ((getType() != null) ? getType().hashCode() : 0);
        result = (31 * result) + ((getUser() != null) ? getUser().hashCode() : 0);
        result = (31 * result) + ((getValidated() != null) ? getValidated().hashCode() : 0);
        result = (31 * result) + ((getVerified() != null) ? getVerified().hashCode() : 0);
        result = (31 * result) + ((getArchived() != null) ? getArchived().hashCode() : 0);
        result = (31 * result) + ((getDescription() != null) ? getDescription().hashCode() : 0);
        result = (31 * result) + ((getTotalTime() != null) ? getTotalTime().hashCode() : 0);
        result = (31 * result) + ((getNbComment() != null) ? getNbComment().hashCode() : 0);
        result = (31 * result) + ((getRevisionNbComment() != null) ? getRevisionNbComment().hashCode() : 0);
        result = (31 * result) + ((getGuides() != null) ? getGuides().hashCode() : 0);

        return result;
    }

    /**
     * Returns the Boolean wrapper, which is null until setActive runs; unboxing it straight into
     * an if condition then throws a NullPointerException.
     */
    public Boolean isActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setArchived(PublishLog archived) {
        this.archived = archived;
    }

    public void setCanceled(PublishLog canceled) {
        this.canceled = canceled;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreatedAtTimestamp(Long createdAtTimestamp) {
        this.createdAtTimestamp = createdAtTimestamp;
    }

    public void setDescription(Map<String, String> description) {
        this.description = description;
    }

    /**
     * Stores the caller's list without copying, so later changes the caller makes to that list
     * show up in this order.
     */
    public void setGuides(ArrayList<HowTo> list) {
        this.guides = list;
    }

    public void setLangs(ArrayList langs) {
        this.langs = langs;
    }

    public void setLastRevision(Long lastRevision) {
        this.lastRevision = lastRevision;
    }

    public void setLastRevisionPublicationStatus(String lastRevisionPublicationStatus) {
        this.lastRevisionPublicationStatus = lastRevisionPublicationStatus;
    }

    public void setManufacturingOrderCycleGroup(ManufacturingOrderCycleGroup manufacturingOrderCycleGroup) {
        this.manufacturingOrderCycleGroup = manufacturingOrderCycleGroup;
    }

    public void setManufacturingOrderStatus(String status) {
        this.manufacturingOrderStatus = status;
    }

    public void setName(Map<String, String> name) {
        this.name = name;
    }

    public void setNbComment(Long nbComment) {
        this.nbComment = nbComment;
    }

    public void setNbGuides(Long nbGuides) {
        this.nbGuides = nbGuides;
    }

    public void setPublicationStatus(String publicationStatus) {
        this.publicationStatus = publicationStatus;
    }

    public void setQuantity(Long quantity) {
        this.quantity = quantity;
    }

    public void setReviewed(PublishLog reviewed) {
        this.reviewed = reviewed;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setRevisionId(Long revisionId) {
        this.revisionId = revisionId;
    }

    public void setRevisionNbComment(Long revisionNbComment) {
        this.revisionNbComment = revisionNbComment;
    }

    public void setRevisionType(String revisionType) {
        this.revisionType = revisionType;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setTotalTime(Double totalTime) {
        this.totalTime = totalTime;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUpdatedAtTimestamp(Long updatedAtTimestamp) {
        this.updatedAtTimestamp = updatedAtTimestamp;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setValidated(PublishLog validated) {
        this.validated = validated;
    }

    public void setVerified(PublishLog verified) {
        this.verified = verified;
    }

    /**
     * Each constant carries the Integer code held by the type field; FABRICATION_ORDER is 1 and
     * MISSION_ORDER is 2.
     */
    public enum ManufacturingOrderType {
        FABRICATION_ORDER(1), MISSION_ORDER(2);

        private final Integer value;

        ManufacturingOrderType(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    /**
     * Each constant's value equals its own name, so getValue() and name() return the same String,
     * for example "PAUSED".
     */
    public enum ManufacturingOrderStatus {
        CREATED("CREATED"), STARTED("STARTED"), PAUSED("PAUSED"), STOPPED("STOPPED"),
        COMPLETED("COMPLETED");

        private final String value;

        ManufacturingOrderStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
