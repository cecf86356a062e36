package com.elvovik.peoplbrain.editor.libraries.save;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One error found before a how-to is saved or published: its message, the language it concerns
 * (null for all), the index of the step it concerns (-1 for none) and the field it concerns.
 */
public class SaveErrorParcelable implements Parcelable, Serializable {

    private final String message;
    private final String lang;
    private final int index;
    private final String field;

    public SaveErrorParcelable(String message, String lang, int index, String field) {
        this.message = message;
        this.lang = lang;
        this.index = index;
        this.field = field;
    }

    protected SaveErrorParcelable(Parcel in) {
        this(in.readString(), in.readString(), in.readInt(), in.readString());
    }

    public static final Creator<SaveErrorParcelable> CREATOR = new Creator<SaveErrorParcelable>() {
        @Override
        public SaveErrorParcelable createFromParcel(Parcel in) {
            return new SaveErrorParcelable(in);
        }

        @Override
        public SaveErrorParcelable[] newArray(int size) {
            return new SaveErrorParcelable[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(lang);
        dest.writeInt(index);
        dest.writeString(field);
    }
}
