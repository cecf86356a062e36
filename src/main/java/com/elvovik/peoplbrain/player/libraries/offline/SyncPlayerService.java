/*
 * Background sync service for queued View and Workflow tasks, using the error handling of its
 * parent service. It has no how-to id narrowing, so the task lists always come from the parent.
 * Each task's object type is mapped by reflection to a "<Type>Sync" class in this package.
 * canContinue blocks a task only when an earlier failed task and the current task are both
 * Workflow.
 */
package com.elvovik.peoplbrain.player.libraries.offline;

import com.elvovik.peoplbrain.model.Workflow;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.SyncErrorHandlerService;

import java.util.ArrayList;
import java.util.List;

public class SyncPlayerService extends SyncErrorHandlerService {

    public SyncPlayerService () {
        super ("SyncPlayerService");
    }

    @Override
    public String getPeoplbrainObjectType () {

        List<String> objectTypes = new ArrayList<String>();
        objectTypes.add(View.class.getSimpleName());
        objectTypes.add(Workflow.class.getSimpleName());

        return OfflineDatabase.getFilter(objectTypes);
    }

    @Override
    public Class<?> getPackage (PeoplbrainTask PeoplbrainTask) {

        Class<?> classPackage = null;

        try {
            // Example: type "View" resolves to ViewSync and "Workflow" to WorkflowSync; an unknown
            // type prints the exception and returns null.
            classPackage = Class.forName(ViewSync.class.getPackage().getName() + "." + PeoplbrainTask.getObjectType() + "Sync");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return classPackage;
    }

    @Override
    public boolean canContinue (ArrayList<PeoplbrainTask> PeoplbrainErrors, PeoplbrainTask PeoplbrainTask) {

        for (PeoplbrainTask PeoplbrainTaskError : PeoplbrainErrors) {

            // Only earlier errors of the same object type as the current task are considered; null
            // entries and entries with no type are skipped.
            if (PeoplbrainTaskError == null || PeoplbrainTaskError.getObjectType() == null || !PeoplbrainTaskError.getObjectType().equals(PeoplbrainTask.getObjectType())) {

                continue;
            }

            // FOR WORKFLOW'AND EMBED WE CANT T CONTINUE IF WORKFLOW ERROR
            if (PeoplbrainTaskError.getObjectType().equals(Workflow.class.getSimpleName())){

                return false;
            }
        }

        // True when no earlier Workflow error matches a Workflow task, including when the list is
        // empty.
        return true;
    }
}
