/*
 * Records a Parcelable row that links a reference element and a URL to a guide id and a reference
 * string, with a creation time. The type has no logic beyond its accessors and the parcel round
 * trip, whose field order must match between writeToParcel and the private constructor.
 */
package com.elvovik.peoplbrain.offline.sql.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalElement implements Parcelable {

    private int id;
    private String referenceElement;
    private String url;
    private long idGuide;
    private String reference;
    private String createdAt;

    public LocalElement() {

    }

    /**
     * Values are stored as given, with no null or format checks, and createdAt stays a plain
     * string.
     */
    public LocalElement(int id, String referenceElement, String url, long idGuide, String reference, String createdAt) {
        this.id = id;
        this.referenceElement = referenceElement;
        this.url = url;
        this.idGuide = idGuide;
        this.reference = reference;
        this.createdAt = createdAt;
    }

    /**
     * Reads in writeToParcel's order: int, string, string, long, string, string. The three strings
     * next to each other mean a swap would not fail but would silently exchange values.
     */
    private LocalElement(Parcel in) {

        id = in.readInt();
        referenceElement = in.readString();
        url = in.readString();
        idGuide = in.readLong();
        reference = in.readString();
        createdAt = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {

        dest.writeInt(id);
        dest.writeString(referenceElement);
        dest.writeString(url);
        dest.writeLong(idGuide);
        dest.writeString(reference);
        dest.writeString(createdAt);
    }

    /**
     * Parcelable needs this public static creator to rebuild instances and typed arrays.
     */
    public static final Parcelable.Creator<LocalElement> CREATOR = new Parcelable.Creator<LocalElement>() {

        @Override
        public LocalElement createFromParcel(Parcel parcel) {
            return new LocalElement(parcel);
        }

        @Override
        public LocalElement[] newArray(int i) {
            return new LocalElement[i];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReferenceElement() {
        return referenceElement;
    }

    public void setReferenceElement(String referenceElement) {
        this.referenceElement = referenceElement;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getIdGuide() {
        return idGuide;
    }

    public void setIdGuide(long idGuide) {
        this.idGuide = idGuide;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
