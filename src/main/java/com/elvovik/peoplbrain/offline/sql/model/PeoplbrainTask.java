/*
 * A mutable record for one task that can be passed between Android components through a Parcel. It
 * holds ids, a type code, string timestamps, a numeric calledAt, a done flag and free-text fields.
 * The private Parcel constructor reads the fields back in exactly the order writeToParcel writes
 * them, and CREATOR connects that constructor to the framework.
 */
package com.elvovik.peoplbrain.offline.sql.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PeoplbrainTask implements Parcelable {

    private String completedAt;

    private String createdAt;

    private String fdaReason;

    private String fdaSecondaryPassword;

    private String message;

    private String objectType;

    private String startedAt;

    private boolean done;

    private int id;

    private int objectId;

    private int type;

    private long parentId;

    private long userId;

    /**
     * calledAt is the only time value kept as a long; startedAt, createdAt and completedAt are
     * strings.
     */
    private long calledAt;

    /**
     * Leaves every string null, every number zero and done false; writeString and readString carry
     * null strings through a Parcel.
     */
    public PeoplbrainTask() {
    }

    /**
     * The parameter order matches the Parcel order used by writeToParcel and the Parcel
     * constructor, not the order the fields are declared in.
     */
    public PeoplbrainTask(int id, int type, String objectType, int objectId, String startedAt, String createdAt, String completedAt, long calledAt, boolean done, String message, long parentId, long userId, String fdaReason, String fdaSecondaryPassword) {
        this.id = id;
        this.type = type;
        this.objectType = objectType;
        this.objectId = objectId;
        this.startedAt = startedAt;
        this.createdAt = createdAt;
        this.completedAt = completedAt;
        this.calledAt = calledAt;
        this.done = done;
        this.message = message;
        this.parentId = parentId;
        this.userId = userId;
        this.fdaReason = fdaReason;
        this.fdaSecondaryPassword = fdaSecondaryPassword;
    }

    /**
     * A Parcel stores values without names, so this sequence must mirror writeToParcel one to one.
     * Reordering or adding a field on only one side shifts every later value, for example swapping
     * the type and objectId reads would compile but exchange the two ints.
     */
    private PeoplbrainTask(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        objectType = in.readString();
        objectId = in.readInt();
        startedAt = in.readString();
        createdAt = in.readString();
        completedAt = in.readString();
        calledAt = in.readLong();
        // Any nonzero byte reads back as true, though writeToParcel only ever writes 1 or 0.
        done = in.readByte() != 0;
        message = in.readString();
        parentId = in.readLong();
        userId = in.readLong();
        fdaReason = in.readString();
        fdaSecondaryPassword = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(objectType);
        dest.writeInt(objectId);
        dest.writeString(startedAt);
        dest.writeString(createdAt);
        dest.writeString(completedAt);
        dest.writeLong(calledAt);
        // The flag is stored as one byte, 1 for true and 0 for false, which the Parcel constructor
        // compares against zero.
        dest.writeByte((byte) (done ? 1 : 0));
        dest.writeString(message);
        dest.writeLong(parentId);
        dest.writeLong(userId);
        dest.writeString(fdaReason);
        dest.writeString(fdaSecondaryPassword);
    }

    @Override
    public int describeContents() {
        // Every field is a primitive or a String, so there is no file descriptor to flag and 0 is
        // returned.
        return 0;
    }

    /**
     * Parcelable requires this static field, which the framework uses to rebuild instances from a
     * Parcel and to allocate typed arrays.
     */
    public static final Creator<PeoplbrainTask> CREATOR = new Creator<PeoplbrainTask>() {

        @Override
        public PeoplbrainTask createFromParcel(Parcel in) {
            return new PeoplbrainTask(in);
        }

        @Override
        public PeoplbrainTask[] newArray(int size) {
            // Allocates the array only; every element starts as null.
            return new PeoplbrainTask[size];
        }
    };

    public long getCalledAt() {
        return calledAt;
    }

    public void setCalledAt(long calledAt) {
        this.calledAt = calledAt;
    }

    public String getCompletedAt() {
        return completedAt;
    }

    public void setCompletedAt(String completedAt) {
        this.completedAt = completedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getFdaReason() {
        return fdaReason;
    }

    public void setFdaReason(String fdaReason) {
        this.fdaReason = fdaReason;
    }

    public String getFdaSecondaryPassword() {
        return fdaSecondaryPassword;
    }

    public void setFdaSecondaryPassword(String fdaSecondaryPassword) {
        this.fdaSecondaryPassword = fdaSecondaryPassword;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public String getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(String startedAt) {
        this.startedAt = startedAt;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
