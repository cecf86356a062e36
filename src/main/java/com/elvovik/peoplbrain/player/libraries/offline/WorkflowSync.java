/*
 * Uploads one queued workflow, first uploading any local image files referenced by its collected
 * form fields. download, before and after do nothing. upload loads the cached Workflow and, when
 * online, registers itself as execution listener on the shared client. It walks every collect,
 * navigation and form entry, uploads each existing file through MediaService and replaces that
 * field's value with the returned URL. The listener is removed in finally whether or not an upload
 * throws. The workflow is then sent through WorkflowService, its cache entry is unset, and the
 * resulting WorkflowCycle is returned; when offline a PeoplbrainException is thrown.
 */
package com.elvovik.peoplbrain.player.libraries.offline;

import android.content.Intent;

import com.elvovik.peoplbrain.exception.PeoplbrainException;
import com.elvovik.peoplbrain.model.Collect;
import com.elvovik.peoplbrain.model.CollectNavigation;
import com.elvovik.peoplbrain.model.CollectNavigationForm;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.Workflow;
import com.elvovik.peoplbrain.model.WorkflowCycle;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.offline.service.models.ObjectSync;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.MediaService;
import com.elvovik.peoplbrain.service.WorkflowService;

import java.io.File;
import java.util.Map;

public class WorkflowSync extends ObjectSync {

    @Override
    public void before(Map<String, Object> fields) {

    }

    @Override
    public void download (PeoplbrainTask task, Intent intent, long userId) {

        // NOTHING TO PUT IN CACHE
    }

    @Override
    public Object upload (PeoplbrainTask task, Intent intent, long userId, long parentId) throws PeoplbrainException {

        // EXECUTE SYNC
        Workflow workflow = (Workflow) SyncOffline.getInstance().get(this.getContext(), task.getObjectId(), Workflow.class.getSimpleName(), userId);

        if (UtilsOffline.isOnline(this.getContext())) {

            // The listener is attached only around the image uploads; the finally block detaches
            // it even when an upload throws.
            PeoplbrainClientSession.getInstance().getClient(this.getContext()).setExecutionListener(this);
            try {

            // UPLOAD ALL IMAGES
            for (Collect collect : workflow.getData().getCollect()) {

                for (CollectNavigation collectNavigation : collect.getNavigation()) {

                    for (CollectNavigationForm collectNavigationForm: collectNavigation.getForm()) {

                        File image = collectNavigationForm.getFile();
                        // Null entries and files no longer on disk are skipped and keep their
                        // current value.
                        if (image != null && image.exists()) {

                            MediaService mediaService = new MediaService(PeoplbrainClientSession.getInstance().getClient(this.getContext()));
                            PageElement pageElement = mediaService.upload(image, PeoplbrainUserSession.getInstance().getUser(this.getContext())).setCallbackParameterContext(this.getContext()).execute();
                            // A null result leaves the field's value unchanged, so the workflow is
                            // sent with its previous value.
                            if (pageElement != null) {

                                // SET THE URL WITH THE REMOTE SERVER PAGE ELEMENT
                                collectNavigationForm.setValue(pageElement.getUrl().getSimpleValue());
                            }
                        }
                    }
                }
            }

            } finally {
                PeoplbrainClientSession.getInstance().getClient(this.getContext()).removeExecutionListener(this);
            }

            // Uploading workflow
            WorkflowService workflowService = new WorkflowService(PeoplbrainClientSession.getInstance().getClient(this.getContext()));
            // Sent only after the image loop, so the workflow carries the remote URLs set above
            // instead of local file values.
            WorkflowCycle workflowCycle = workflowService.set(workflow).setUserSession(PeoplbrainUserSession.getInstance().getUser(this.getContext())).setCallbackParameterContext(this.getContext()).execute();

            // DELETE TASK
            SyncPlayerOffline.getInstance().unset(this.getContext(), Workflow.class.getSimpleName() + "/" + task.getObjectId(), userId);

            return workflowCycle;
        }

        // Offline: nothing is uploaded, and the cached workflow stays in place.
        throw new PeoplbrainException("No internet connection error");
    }

    @Override
    public void after (Map<String, Object> fields, Map<String, Object> files, Map<String, Object> userSessionFields, Object result) {

    }
}
