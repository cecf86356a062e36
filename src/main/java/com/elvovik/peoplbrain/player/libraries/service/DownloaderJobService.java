/*
 * Picks the sync class for a queued offline download task by matching the task's object type name,
 * and logs request errors raised while downloading. getPackage builds a fully qualified class name
 * from the package of a known sync class, the model's simple name and the suffix "Sync", then
 * loads that class by reflection. A null or unmatched object type, or a class that cannot be
 * loaded, yields null.
 */
package com.elvovik.peoplbrain.player.libraries.service;

import android.util.Log;

import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.Embed;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.RevisionsLog;
import com.elvovik.peoplbrain.offline.service.DownloaderDefaultJobService;
import com.elvovik.peoplbrain.offline.service.models.ObjectSync;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.elvovik.peoplbrain.player.libraries.offline.RevisionsLogSync;
import com.elvovik.peoplbrain.player.libraries.offline.embed.EmbedSync;

public class DownloaderJobService extends DownloaderDefaultJobService {
    @Override
    public Class<?> getPackage(PeoplbrainTask task) {
        // A null object type skips the lookup and returns null without any reflection.
        if (task.getObjectType() != null) {
            try {
                if (task.getObjectType().equals(HowTo.class.getSimpleName())) {
                    // For a "HowTo" task this loads the class "HowToSync" from the package that
                    // holds ObjectSync.
                    return Class.forName(ObjectSync.class.getPackage().getName() + "." + HowTo.class.getSimpleName() + "Sync");
                } else if (task.getObjectType().equals(Embed.class.getSimpleName())) {
                    // The class name built here is EmbedSync's own package plus "EmbedSync", so
                    // the match resolves to that same class.
                    return Class.forName(EmbedSync.class.getPackage().getName() + "." + Embed.class.getSimpleName() + "Sync");
                } else if (task.getObjectType().equals(RevisionsLog.class.getSimpleName())) {
                    return Class.forName(RevisionsLogSync.class.getPackage().getName() + "." + RevisionsLog.class.getSimpleName() + "Sync");
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Only logs the exception message at info level; nothing is retried or rethrown.
     */
    @Override
    public void onPicomtoRequestException(PeoplbrainException e) {
        Log.i("onPicRequestException", e.getMessage());
    }
}
