/*
 * Holds one cached entry as a Parcelable: a name, a byte array of Java-serialized data, and the
 * revision, user and creation time. getObject turns the bytes back into an object. writeToParcel
 * and the private Parcel constructor must keep the same field order.
 */
package com.elvovik.peoplbrain.offline.sql.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;

public class CacheObject implements Parcelable {

    private int id;
    private String name;
    /**
     * Java-serialized bytes. null survives parceling, because writeByteArray marks it and
     * createByteArray returns null.
     */
    private byte[] value;
    private long idRevision;
    private long idUser;
    private String createdAt;


    public CacheObject() {

    }

    public CacheObject(int id, String name, byte[] value, long idRevision, long idUser, String createdAt) {
        this.id = id;
        this.name = name;
        this.value = value;
        this.idRevision = idRevision;
        this.idUser = idUser;
        this.createdAt = createdAt;
    }

    /**
     * Reads the fields in writeToParcel's order: int, string, byte array, long, long, string.
     * Reordering either side corrupts every field after the change.
     */
    private CacheObject(Parcel in) {

        id = in.readInt();
        name = in.readString();
        value = in.createByteArray();
        idRevision = in.readLong();
        idUser = in.readLong();
        createdAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(id);
        dest.writeString(name);
        dest.writeByteArray(value);
        dest.writeLong(idRevision);
        dest.writeLong(idUser);
        dest.writeString(createdAt);
    }

    /**
     * Parcelable needs this public static creator to rebuild instances and typed arrays.
     */
    public static final Creator<CacheObject> CREATOR = new Creator<CacheObject>() {

        @Override
        public CacheObject createFromParcel(Parcel parcel) {
            return new CacheObject(parcel);
        }

        @Override
        public CacheObject[] newArray(int i) {
            return new CacheObject[i];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    public long getIdRevision() {
        return idRevision;
    }

    public void setIdRevision(long idRevision) {
        this.idRevision = idRevision;
    }

    public long getIdUser() {
        return idUser;
    }

    public void setIdUser(long idUser) {
        this.idUser = idUser;
    }

    /**
     * Each call deserializes a new object, so changing the result leaves value unchanged. Returns
     * null if value is null, the bytes are not a valid stream, or the class cannot be found, since
     * every exception is caught and printed.
     */
    public Object getObject() {
        Object o = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(value);
            ObjectInput in = null;
            in = new ObjectInputStream(bis);
            o = in.readObject();

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e.getMessage());
        }
        return o;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
