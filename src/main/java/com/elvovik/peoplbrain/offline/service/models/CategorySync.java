/*
 * Fetches the image of a category already in the offline store so it can be shown offline.
 * download looks the category up by the task's object id and the user, then downloads the image
 * only when its cached file is missing. upload returns null, and the progress, before and after
 * hooks are empty.
 */
package com.elvovik.peoplbrain.offline.service.models;

import android.content.Intent;

import com.elvovik.peoplbrain.model.Category;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;

import java.io.File;
import java.util.Map;

public class CategorySync extends ObjectSync {
    public CategorySync() {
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
        // Loads the category stored for this task's object under the given user id, keyed by the
        // object id as a string.
        Category category = (Category) SyncOffline.getInstance().get(getContext(), task.getObjectId() + "", Category.class.getSimpleName(), userId);
        // The cache maps the image URL to a local file, and an existing file counts as already
        // downloaded, so this method fetches it again only after the file is gone.
        File image = SyncOffline.getInstance().getCachedFile(getContext(), category.getImage());
        if (!image.exists()) {
            downloadMedia(image, category.getImage());
        }
    }

    @Override
    public Object upload(PeoplbrainTask task, Intent intent, long userId, long parentId) {
        return null;
    }

}
