/*
 * Records a Parcelable name/value pair of strings that points to its owning metadata row through
 * metadata_id, with creation and update time strings. writeToParcel and the private constructor
 * must keep one field order, and all fields are plain data without checks.
 */
package com.elvovik.peoplbrain.offline.sql.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MetadataValues implements Parcelable{

	private int id;
	private String name;
	private String value;
	/**
	 * Stored as an int, the same type as Metadata's id.
	 */
	private int metadata_id;
	private String created_at;
	private String updated_at;
	
	public MetadataValues() {
		
	}

	public MetadataValues(int id, String name, String value, int metadata_id, String created_at, String updated_at) {
		this.id = id;
		this.name = name;
		this.value = value;
		this.metadata_id = metadata_id;
		this.created_at = created_at;
		this.updated_at = updated_at;
	}

	/**
	 * Order: int, string, string, int, string, string. Because name and value are both strings, a
	 * swapped read would exchange them without any error.
	 */
	private MetadataValues(Parcel in) {
		
		id = in.readInt();
		name = in.readString();
		value = in.readString();
	    metadata_id = in.readInt();
	    created_at = in.readString();
	    updated_at = in.readString();
	}

	@Override
	public int describeContents() {
		
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		
		out.writeInt(id);
		out.writeString(name);
		out.writeString(value);
		out.writeInt(metadata_id);
		out.writeString(created_at);
		out.writeString(updated_at);
	}

	/**
	 * Parcelable needs this public static creator to rebuild instances and typed arrays.
	 */
	public static final Parcelable.Creator<MetadataValues> CREATOR = new Parcelable.Creator<MetadataValues>()
	{

		@Override
		public MetadataValues createFromParcel(Parcel parcel) {
			return new MetadataValues(parcel);
		}

		@Override
		public MetadataValues[] newArray(int i) {
			return new MetadataValues[i];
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

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getMetadata_id() {
		return metadata_id;
	}

	public void setMetadata_id(int metadata_id) {
		this.metadata_id = metadata_id;
	}

	public String getCreated_at() {
		return created_at;
	}

	public void setCreated_at(String created_at) {
		this.created_at = created_at;
	}

	public String getUpdated_at() {
		return updated_at;
	}

	public void setUpdated_at(String updated_at) {
		this.updated_at = updated_at;
	}
}
