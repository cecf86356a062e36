/*
 * Holds one tutorial page's title, text, drawable resource id and background color, built through
 * Builder and passed between components as a Parcelable. writeToParcel and the private Parcel
 * constructor must keep the same field order (title, content, drawable, background color), or
 * values land in the wrong fields.
 */
package com.elvovik.peoplbrain.libraries.tutorial;

import android.os.Parcel;
import android.os.Parcelable;

public class Step implements Parcelable {
    /**
     * Delegates to parseStep and newSteps; createFromParcel rebuilds a Step from a parcel written
     * by writeToParcel.
     */
    public static final Parcelable.Creator<Step> CREATOR = new Parcelable.Creator<Step>() {
        public Step parseStep(Parcel in) {
            return new Step(in);
        }

        public Step[] newSteps(int size) {
            return new Step[size];
        }

        @Override
        public Step createFromParcel(Parcel in) {
            return parseStep(in);
        }

        @Override
        public Step[] newArray(int size) {
            return newSteps(size);
        }
    };

    private String title;
    private String content;
    private int drawable; //resource
    private int backgroundColor;


    /**
     * Only Builder uses it; fields not set stay null for the strings and 0 for the ints.
     */
    private Step() {
    }

    private Step(Parcel in) {
        title = in.readString();
        content = in.readString();
        drawable = in.readInt();
        backgroundColor = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getContent() {
        return content;
    }

    public int getDrawable() {
        return drawable;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeInt(drawable);
        dest.writeInt(backgroundColor);
    }

    /**
     * Sets fields on one Step created up front; build returns that same instance, so setter calls
     * made after build still change it.
     */
    public static class Builder {
        private Step step;

        public Builder() {
            step = new Step();
        }

        public Step build() {
            return step;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            step.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setContent(String content) {
            step.content = content;
            return this;
        }

        public Builder setDrawable(int drawable) {
            step.drawable = drawable;
            return this;
        }

        public Builder setTitle(String title) {
            step.title = title;
            return this;
        }
    }
}
