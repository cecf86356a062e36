/*
 * Static helpers that keep an in-memory HowTo document in step with sync results. They replace a
 * local element with its confirmed version while clearing its offline lock and queued tasks, drop
 * a local element after a failed add, and insert or replace pages. addPage always finishes with
 * refreshPagePosition, so stored positions match list order.
 */
package com.elvovik.peoplbrain.editor.libraries.utils;

import android.content.Context;

import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;

import java.util.HashMap;
import java.util.Map;

public class EditorUtils {

    /**
     * Unlocks the element under the key "SimpleClassName/id" for the user and deletes the finished
     * task. Then every element, in every page, whose reference equals the new element's is
     * replaced in place by the new element.
     */
    public static void addElement(Context context, HowTo howTo, PageElement peopleubrainElement, com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask task, User user) {
        // unlock element
        SyncOffline.getInstance().unset(context, peopleubrainElement.getClass().getSimpleName() + "/" + peopleubrainElement.getId().intValue(), user.getId());
        //remove task for this element
        SyncOffline.getInstance().getDatabase().deleteTask(task.getId());

        for (Page page : howTo.getPages()) {
            if (page.getElements() != null) {
                for (int i = 0; i < page.getElements().size(); i++) {
                    if (page.getElements().get(i).getReference() != null && page.getElements().get(i).getReference().equals(peopleubrainElement.getReference())) {
                        // update document preview

                        if (howTo.getPreview() != null && howTo.getPreview().containsKey("key")
                                && howTo.getPreview().get("key") != null && howTo.getPreview().get("key").equals(page.getElements().get(i).getKey())
                                && page.getElements().get(i).getPreview() != null && page.getElements().get(i).getPreview() instanceof HashMap){
                            // The document preview follows the new element only when the preview's
                            // "key" entry equals the old element's key and the old element's
                            // preview is a HashMap.
                            howTo.setPreview((Map) peopleubrainElement.getPreview());
                        }
                        if (task.getObjectType().equals(PageElement.class.getSimpleName())) {
                            // For PageElement tasks, pending "BroadcastLocal" upload tasks for the
                            // old element's id are also deleted.
                            SyncOffline.getInstance().getDatabase().deleteTask("" + page.getElements().get(i).getId(), "" + OfflineDatabase.ActionType.UPLOAD.getValue(), "BroadcastLocal", null, null);
                        }
                        // Removing and then adding at index i keeps the element's position and the
                        // order of its neighbours.
                        page.getElements().remove(i);
                        page.getElements().add(i, peopleubrainElement);
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the exception is null. Otherwise it removes, from every page, local
     * elements whose id matches the task's object id.
     */
    public static void addElementError(PeoplbrainRequestException exception, HowTo document, com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask peopleubrainTask) {
        // check exception when add element
        if (exception != null) {
            // pages with elements
            for (Page page : document.getPages()) {
                // local elements
                for (int i = 0; page.getElements() != null && i < page.getElements().size(); i++) {
                    if (page.getElements().get(i).getId() == peopleubrainTask.getObjectId()) {
                        // remove local element
                        page.getElements().remove(i);
                    }
                }
            }
        }
    }


    public static void addPage(HowTo document, Page page) {
        // look for a page with the same reference
        int pageIndex = -1;
        // The loop does not break, so when several pages share the reference, the last match is
        // replaced.
        for (int i = 0; i < document.getPages().size(); i++) {
            if (document.getPages().get(i).getReference().equals(page.getReference())) {
                pageIndex = i;
            }
        }

        if (pageIndex >= 0) {
            // replace page
            document.getPages().set(pageIndex, page);
        } else if (document.getPages().size() > page.getPosition()) {
            document.getPages().add(page.getPosition(), page);
        } else {
            // append page
            document.getPages().add(page);
        }

        // set page position to make sure every page have good position
        EditorUtils.refreshPagePosition(document, page);
    }

    /**
     * Renumbers pages 0 to n-1 in list order. updatedPage may be a separate object with the same
     * reference, so it gets the same number; null is allowed.
     */
    public static void refreshPagePosition(HowTo howTo, Page updatedPage) {
        // set page position
        int i = 0;
        for (Page page : howTo.getPages()) {
            // set page position
            page.setPosition(i);
            if (updatedPage != null && page.getReference().equals(updatedPage.getReference())) {
                // set updated page position too if is updatedPage
                updatedPage.setPosition(i);
            }
            i++;
        }
    }
}
