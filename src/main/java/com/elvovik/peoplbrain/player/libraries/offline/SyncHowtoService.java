/*
 * Background sync service that works through queued offline tasks of type View, Workflow, Embed
 * and RevisionsLog, using the error handling of its parent service. It supplies the type filter,
 * maps each task's object type to a "<Type>Sync" class by reflection, and decides whether a task
 * may run given the tasks that already failed. When the starting intent carries a how-to id extra,
 * both task lists are narrowed to that how-to; otherwise the parent's lists are used.
 * SyncPlayerOffline starts this service and copies its caller's extras into the starting intent.
 */
package com.elvovik.peoplbrain.player.libraries.offline;

import android.content.Intent;

import com.elvovik.peoplbrain.model.Embed;
import com.elvovik.peoplbrain.model.RevisionsLog;
import com.elvovik.peoplbrain.model.Workflow;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.elvovik.peoplbrain.player.libraries.offline.embed.EmbedSync;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.SyncErrorHandlerService;

import java.util.ArrayList;
import java.util.List;

public class SyncHowtoService extends SyncErrorHandlerService {

    /**
     * Intent extra key whose long value is a how-to id; its presence switches both task-list
     * methods to the narrowed queries.
     */
    public static final String EXTRA_HOWTO_ID_SERVICE = "EXTRA_HOWTO_ID_SERVICE";

    public SyncHowtoService() {
        super ("SyncHowtoService");
    }

    @Override
    public String getPeoplbrainObjectType () {

        // Simple class names, so the filter matches "View", "Workflow", "Embed" and "RevisionsLog"
        // as stored object types.
        List<String> objectTypes = new ArrayList<String>();
        objectTypes.add(View.class.getSimpleName());
        objectTypes.add(Workflow.class.getSimpleName());
        objectTypes.add(Embed.class.getSimpleName());
        objectTypes.add(RevisionsLog.class.getSimpleName());

        return OfflineDatabase.getFilter(objectTypes);
    }

    @Override
    public Class<?> getPackage (PeoplbrainTask PeoplbrainTask) {

        Class<?> classPackage = null;

        try {
            // Example: object type "Workflow" resolves to WorkflowSync in this package, "Embed" to
            // EmbedSync in its own package. A type with no matching class yields null.
            String packageName = Embed.class.getSimpleName().equals(PeoplbrainTask.getObjectType()) ? EmbedSync.class.getPackage().getName() : ViewSync.class.getPackage().getName();
            classPackage = Class.forName(packageName + "." + PeoplbrainTask.getObjectType() + "Sync");
        } catch (ClassNotFoundException e) {
            // The failure is only printed, and the caller receives null for that task.
            e.printStackTrace();
        }

        return classPackage;
    }

    @Override
    public boolean canContinue (ArrayList<PeoplbrainTask> PeoplbrainErrors, PeoplbrainTask PeoplbrainTask) {

        // Null entries, entries with no type and entries of a different type than the current task
        // are skipped.
        for (PeoplbrainTask PeoplbrainTaskError : PeoplbrainErrors) {

            if (PeoplbrainTaskError == null || PeoplbrainTaskError.getObjectType() == null || !PeoplbrainTaskError.getObjectType().equals(PeoplbrainTask.getObjectType())) {

                continue;
            }

            // FOR WORKFLOW'AND EMBED WE CANT T CONTINUE IF WORKFLOW ERROR
            if (PeoplbrainTaskError.getObjectType().equals(Workflow.class.getSimpleName())){

                // Example: an earlier failed Workflow task and a current Workflow task give false;
                // an earlier failed Embed task and a current Embed task let the loop finish and
                // give true.
                return false;
            }
        }

        // Also reached with an empty error list.
        return true;
    }

    @Override
    public List<PeoplbrainTask> getPeoplbrainTasksHaveToWork (Intent intent) {

        // offlineDatabase is inherited and may be null; then the parent's list is used even when
        // the extra is present.
        if (offlineDatabase != null && intent != null && intent.hasExtra(SyncHowtoService.EXTRA_HOWTO_ID_SERVICE)) {

            return offlineDatabase.getListTaskToWork(intent.getLongExtra(SyncHowtoService.EXTRA_HOWTO_ID_SERVICE, 0));
        }

        // Without the extra, falls back to the parent's tasks-to-work list.
        return super.getPeoplbrainTasksHaveToWork(intent);
    }

    @Override
    public List<PeoplbrainTask> getPeoplbrainTasks (Intent intent) {

        if (offlineDatabase != null && intent != null && intent.hasExtra(SyncHowtoService.EXTRA_HOWTO_ID_SERVICE)) {

            // Returns the tasks whose parent id equals the how-to id, rather than the
            // tasks-to-work query used above.
            return offlineDatabase.peoplbrainRawQueryByParentId(intent.getLongExtra(SyncHowtoService.EXTRA_HOWTO_ID_SERVICE, 0));
        }

        return super.getPeoplbrainTasks(intent);
    }

}
