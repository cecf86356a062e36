/*
 * Stand-in for the Jitsi Meet SDK (org.jitsi.meet.sdk), which no registry serves here: the
 * options of a conference (server, room, token, feature flags, user), handed to the conference
 * screen in an intent.
 */
package org.jitsi.meet.sdk;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.net.MalformedURLException;
import java.net.URL;

public class JitsiMeetConferenceOptions implements Parcelable {

    private URL serverURL;
    private String room;
    private String token;
    private Bundle featureFlags = new Bundle();
    private JitsiMeetUserInfo userInfo;

    public URL getServerURL() {
        return serverURL;
    }

    public String getRoom() {
        return room;
    }

    public String getToken() {
        return token;
    }

    public Bundle getFeatureFlags() {
        return featureFlags;
    }

    public JitsiMeetUserInfo getUserInfo() {
        return userInfo;
    }

    public static class Builder {

        private final JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions();

        public Builder setServerURL(URL serverURL) {
            options.serverURL = serverURL;
            return this;
        }

        public Builder setRoom(String room) {
            options.room = room;
            return this;
        }

        public Builder setToken(String token) {
            options.token = token;
            return this;
        }

        public Builder setFeatureFlag(String flag, boolean value) {
            options.featureFlags.putBoolean(flag, value);
            return this;
        }

        public Builder setUserInfo(JitsiMeetUserInfo userInfo) {
            options.userInfo = userInfo;
            return this;
        }

        /**
         * This builder fills one options object and build() returns that same instance, so a
         * setter called after build() changes options already built; the SDK's Builder keeps its
         * own fields, and its build() makes a new options object from them.
         */
        public JitsiMeetConferenceOptions build() {
            return options;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serverURL == null ? null : serverURL.toString());
        dest.writeString(room);
        dest.writeString(token);
        dest.writeBundle(featureFlags);
        dest.writeSerializable(userInfo);
    }

    public static final Creator<JitsiMeetConferenceOptions> CREATOR = new Creator<JitsiMeetConferenceOptions>() {
        @Override
        public JitsiMeetConferenceOptions createFromParcel(Parcel in) {
            JitsiMeetConferenceOptions options = new JitsiMeetConferenceOptions();
            String url = in.readString();
            try {
                options.serverURL = url == null ? null : new URL(url);
            } catch (MalformedURLException e) {
                options.serverURL = null;
            }
            options.room = in.readString();
            options.token = in.readString();
            options.featureFlags = in.readBundle(JitsiMeetConferenceOptions.class.getClassLoader());
            options.userInfo = (JitsiMeetUserInfo) in.readSerializable();
            return options;
        }

        @Override
        public JitsiMeetConferenceOptions[] newArray(int size) {
            return new JitsiMeetConferenceOptions[size];
        }
    };
}
