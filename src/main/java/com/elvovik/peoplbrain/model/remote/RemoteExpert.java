package com.elvovik.peoplbrain.model.remote;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A remote expert room: id is the room identifier used in room links, room and token open the
 * video meeting, and qrcode holds the room's QR code images.
 */
public class RemoteExpert implements Serializable {
    private String id;
    private String room;
    private String token;
    private HashMap<String, String> qrcode;

    public String getId() {
        return id;
    }

    public HashMap<String, String> getQrcode() {
        return qrcode;
    }

    public String getRoom() {
        return room;
    }

    public String getToken() {
        return token;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setQrcode(HashMap<String, String> qrcode) {
        this.qrcode = qrcode;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
