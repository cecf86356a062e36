package com.elvovik.peoplbrain.model.remote;

import java.io.Serializable;

/**
 * A call-an-expert choice in a page: the room type ("private" when absent) and the user and group
 * ids to invite, each as text.
 */
public class RoomExpertFormObject implements Serializable {
    private String usersIds;
    private String groupsIds;
    private String type;

    public String getGroupsIds() {
        return groupsIds;
    }

    public String getType() {
        return type;
    }

    public String getUsersIds() {
        return usersIds;
    }

    public void setGroupsIds(String groupsIds) {
        this.groupsIds = groupsIds;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsersIds(String usersIds) {
        this.usersIds = usersIds;
    }
}
