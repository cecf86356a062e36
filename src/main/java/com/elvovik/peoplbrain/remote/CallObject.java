/*
 * Carries the settings of one remote call between screens: owner and user names, an optional room
 * link, anonymity, whether the link is custom, whether to connect at once, and a type string.
 * CallActivity fills one with setters and passes it to the waiting room as an intent extra. The
 * own-room screen later sets roomUrl once a public room is known.
 */
package com.elvovik.peoplbrain.remote;

import com.elvovik.peoplbrain.model.PeoplbrainObject;

public class CallObject extends PeoplbrainObject {
    private String ownername;
    private String username;
    /**
     * Stays null until a room link is known; the own-room screen treats null or empty as having no
     * room.
     */
    private String roomUrl = null;

    private boolean anonymous = false;
    private boolean customUrl = false;
    private boolean forceConnect = false;
    /**
     * A room kind string; the shown callers use "private" for accepted calls and "public" for own
     * rooms.
     */
    private String type = null;

    public CallObject() { }

    /**
     * Arguments run roomUrl, ownername, username, then the three flags, then type; the three
     * leading strings share a type, so swapping them still compiles.
     */
    public CallObject(String roomUrl, String ownername, String username, boolean anonymous, boolean customUrl, boolean forceConnect, String type) {
        this.roomUrl = roomUrl;
        this.ownername = ownername;
        this.username = username;
        this.anonymous = anonymous;
        this.customUrl = customUrl;
        this.forceConnect = forceConnect;
        this.type = type;
    }

    public String getOwnername() {
        return ownername;
    }

    public String getRoomUrl() {
        return roomUrl;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isCustomUrl() {
        return customUrl;
    }

    public boolean isForceConnect() {
        return forceConnect;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setCustomUrl(boolean customUrl) {
        this.customUrl = customUrl;
    }

    public void setForceConnect(boolean forceConnect) {
        this.forceConnect = forceConnect;
    }

    public void setOwnername(String ownername) {
        this.ownername = ownername;
    }

    public void setRoomUrl(String roomUrl) {
        this.roomUrl = roomUrl;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
