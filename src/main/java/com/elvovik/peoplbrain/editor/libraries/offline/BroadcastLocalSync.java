/*
 * A sync handler whose upload returns the page element stored offline under
 * "PageElement/<objectId>" for the task's user. This is the same key form that
 * PageElementSync.uploadMedia stores the server result under. download and the before and after
 * hooks do nothing.
 */
package com.elvovik.peoplbrain.editor.libraries.offline;

import android.content.Intent;

import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.service.models.ObjectSync;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;

import java.util.Map;

public class BroadcastLocalSync extends ObjectSync {

    @Override
    public void before(Map<String, Object> params) {
    }

    @Override
    public void after(Map<String, Object> params, Map<String, Object> before, Map<String, Object> after, Object upload) {
    }

    @Override
    public void download(PeoplbrainTask task, Intent data, long userId) {
        // There are nothing to send, we have nothing to do
    }

    @Override
    public Object upload(PeoplbrainTask task, Intent data, long userId, long howtoId) {
        return SyncOffline.getInstance().get(getContext(),
                PageElement.class.getSimpleName() + "/" + task.getObjectId(), userId);
    }
}
