/*
 * Records a Parcelable row for an offline object: a guide id, name, user and revision ids,
 * creation and update time strings, and a downloaded flag. The flag crosses the parcel as one
 * byte. The private constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.elvovik.peoplbrain.offline.sql.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OfflineObject implements Parcelable{

	private int id;
    private long idGuide;
    private String name;
	private long idUser;
	private long idRevision;
    private String createdAt;
	private String updatedAt;
	private boolean downloaded;
    
    public OfflineObject() {
    	
    }

    /**
     * idGuide arrives as an int and is widened to the long field, so this constructor cannot set
     * guide ids above Integer.MAX_VALUE, although setIdGuide can.
     */
    public OfflineObject(int id, int idGuide, String name, long idUser, long idRevision, boolean downloaded, String created_at, String updated_at) {
    	this.id = id;
    	this.idGuide = idGuide;
    	this.name = name;
    	this.idUser = idUser;
    	this.idRevision = idRevision;
    	this.downloaded = downloaded;
    	this.createdAt = created_at;
    	this.updatedAt = updated_at;
    }

	/**
	 * Order: int, long, string, long, long, byte, string, string, matching writeToParcel.
	 */
	private OfflineObject(Parcel in) {

		id = in.readInt();
		idGuide = in.readLong();
		name = in.readString();
		idUser = in.readLong();
	    idRevision = in.readLong();
        // Any nonzero byte reads back as true, and writeToParcel only ever writes 1 or 0.
        downloaded = in.readByte() != 0;
        createdAt = in.readString();
        updatedAt = in.readString();
	}

	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		
		out.writeInt(id);
		out.writeLong(idGuide);
		out.writeString(name);
		out.writeLong(idUser);
		out.writeLong(idRevision);
		// Written as a byte of 1 for true and 0 for false, and read back by comparing with zero.
		out.writeByte((byte)(downloaded?1:0));
		out.writeString(createdAt);
		out.writeString(updatedAt);
	}

	/**
	 * Parcelable needs this public static creator to rebuild instances and typed arrays.
	 */
	public static final Parcelable.Creator<OfflineObject> CREATOR = new Parcelable.Creator<OfflineObject>()
	{

		@Override
		public OfflineObject createFromParcel(Parcel parcel) {
			return new OfflineObject(parcel);
		}

		@Override
		public OfflineObject[] newArray(int i) {
			return new OfflineObject[i];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getIdGuide() {
		return idGuide;
	}

	public void setIdGuide(long idGuide) {
		this.idGuide = idGuide;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getIdUser() {
		return idUser;
	}

	public void setIdUser(long idUser) {
		this.idUser = idUser;
	}

	public long getIdRevision() {
		return idRevision;
	}

	public void setIdRevision(long idRevision) {
		this.idRevision = idRevision;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

	public String getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
}
