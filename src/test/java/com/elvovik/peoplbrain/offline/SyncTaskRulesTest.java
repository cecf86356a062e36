/*
 * Checks sync service rules directly, without the UI: three player-side services share the rule
 * that a recorded Workflow error stops later Workflow tasks but not others, and services map a
 * task's object type to the class that syncs it.
 */
package com.elvovik.peoplbrain.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvovik.peoplbrain.offline.service.models.CategorySync;
import com.elvovik.peoplbrain.offline.service.SyncService;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.elvovik.peoplbrain.player.libraries.offline.SyncHowtoService;
import com.elvovik.peoplbrain.player.libraries.offline.SyncPlayerService;
import com.elvovik.peoplbrain.player.libraries.offline.embed.EmbedSync;
import com.elvovik.peoplbrain.player.libraries.offline.errorHandler.SyncErrorHandlerService;
import com.elvovik.peoplbrain.player.libraries.offline.synchronization.SyncOfflineService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** How the sync services pick a task's handler and when an earlier error stops a task. */
@RunWith(RobolectricTestRunner.class)
public class SyncTaskRulesTest {

    /**
     * Builds a task with only its object type set.
     */
    private static PeoplbrainTask task(String objectType) {
        PeoplbrainTask task = new PeoplbrainTask();
        task.setObjectType(objectType);
        return task;
    }

    @Test
    public void aWorkflowErrorStopsLaterWorkflowTasksOnlyInEveryPlayerSyncService() {
        // The error list holds a null entry beside the Workflow error, so canContinue has to
        // handle nulls in it.
        ArrayList<PeoplbrainTask> errors = new ArrayList<>(Arrays.asList(null, task("Workflow")));
        // The same two checks run on each service, and the service's simple class name labels a
        // failure.
        for (SyncErrorHandlerService service : new SyncErrorHandlerService[]{new SyncHowtoService(), new SyncPlayerService(), new SyncOfflineService()}) {
            assertFalse(service.getClass().getSimpleName(), service.canContinue(errors, task("Workflow")));
            assertTrue(service.getClass().getSimpleName(), service.canContinue(errors, task("View")));
        }
    }

    @Test
    public void tasksResolveToTheirSyncClasses() {
        assertEquals(EmbedSync.class, new SyncHowtoService().getPackage(task("Embed")));
        assertEquals(CategorySync.class, new SyncService().getPackage(task("Category")));
        // An unknown object type resolves to null rather than throwing.
        assertEquals(null, new SyncHowtoService().getPackage(task("Unknown")));
    }
}
