/*
 * Records a Parcelable metadata row: a type string, a local id and creation and update time
 * strings. The private Parcel constructor must read fields in the same order writeToParcel writes
 * them.
 */
package com.elvovik.peoplbrain.offline.sql.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Metadata implements Parcelable{

	private int id;
	private String type;
	private long localId;
	private String createdAt;
	private String updatedAt;
	
	public Metadata() {
		
	}

	/**
	 * Timestamps are kept as the raw strings given.
	 */
	public Metadata(int id, String type, long localId, String created_at, String updated_at) {
		this.id = id;
		this.type = type;
		this.localId = localId;
		this.createdAt = created_at;
		this.updatedAt = updated_at;
	}

	/**
	 * Order: int, string, long, string, string, matching writeToParcel.
	 */
	private Metadata(Parcel in) {
		
		id = in.readInt();
		type = in.readString();
		localId = in.readLong();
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
		out.writeString(type);
		out.writeLong(localId);
		out.writeString(createdAt);
		out.writeString(updatedAt);
	}

	public static final Parcelable.Creator<Metadata> CREATOR = new Parcelable.Creator<Metadata>()
	{

		@Override
		public Metadata createFromParcel(Parcel parcel) {
			return new Metadata(parcel);
		}

		@Override
		public Metadata[] newArray(int i) {
			return new Metadata[i];
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getLocalId() {
		return localId;
	}

	public void setLocalId(long localId) {
		this.localId = localId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * The getter and setter for updatedAt use different name styles, so code looking them up by
	 * name must use these exact spellings.
	 */
	public String getUpdated_At() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
}
