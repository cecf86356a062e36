/*
 * Fetches the avatar and banner of a group already in the offline store into the local file cache
 * so the group can be shown offline. download loads the group by the task's object id and the
 * user, then checks each image on its own. upload returns null, and the progress, before and after
 * hooks are empty.
 */
package com.elvovik.peoplbrain.offline.service.models;

import android.content.Intent;

import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;

import java.io.File;
import java.util.Map;

public class GroupSync extends ObjectSync {

    public GroupSync() {
    }

    @Override
    public void publishProgress(long size) {

    }


    @Override
    public void before(Map<String, Object> data) {

    }

    @Override
    public void after(Map<String, Object> data, Map<String, Object> objectIds, Map<String, Object> fileIds, Object parse) {
    }

    @Override
    public void download(PeoplbrainTask task, Intent intent, long userId) {
        // Loads the group stored for this task's object under the given user id, keyed by the
        // object id as a string.
        Group group = (Group) SyncOffline.getInstance().get(getContext(), task.getObjectId() + "", Group.class.getSimpleName(), userId);

        // Each image is fetched only when its own cached file is absent, so an avatar already on
        // disk does not stop a missing banner from being downloaded.
        File avatar = SyncOffline.getInstance().getCachedFile(getContext(), group.getAvatar());
        if (!avatar.exists()) {
            downloadMedia(avatar, group.getAvatar());
        }

        File banner = SyncOffline.getInstance().getCachedFile(getContext(), group.getBanner());
        if (!banner.exists()) {
            downloadMedia(banner, group.getBanner());
        }
    }

    @Override
    public Object upload(PeoplbrainTask task, Intent intent, long userId, long parentId) {
        return null;
    }

}
