/*
 * Sends one queued how-to view to the server and then removes it from the offline cache. download
 * and the before and after hooks do nothing. upload loads the cached View for the task and, when
 * online, builds a view request by how-to id, adds a page URL and an embed flag when the record
 * has them, and executes it with the user session. On success the record is unset and the returned
 * HowTo is the result. Every other path ends by throwing a plain Exception, including offline, any
 * request error, and WRONG_TUTORIAL_ID, where the record is removed first.
 */
package com.elvovik.peoplbrain.player.libraries.offline;

import android.content.Intent;

import com.elvovik.peoplbrain.exception.PeoplbrainError;
import com.elvovik.peoplbrain.exception.PeoplbrainRequestException;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.offline.service.models.ObjectSync;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.HowToService;

import java.util.Map;

public class ViewSync extends ObjectSync {

    @Override
    public void before (Map<String, Object> fields) {}

    @Override
    public void download (PeoplbrainTask task, Intent intent, long userId) {

        // NOTHING TO PUT IN CACHE
    }

    @Override
    public Object upload (PeoplbrainTask task, Intent intent, long userId, long parentId) throws Exception {

        // EXECUTE SYNC
        View view = (View) SyncOffline.getInstance().get(this.getContext(), task.getObjectId(), View.class.getSimpleName(), userId);

        if (UtilsOffline.isOnline(this.getContext())) {

            try {
                HowToService.View viewRequest = new HowToService(PeoplbrainClientSession.getInstance().getClient(this.getContext())).view(view.getHowtoId());

                // Example: language "fr" with an "fr" entry gives that URL plus "?device=ANDROID",
                // followed by "&url=home" when the context name is "home".
                if (view.getHowto() != null && view.getLanguage() != null && view.getHowto().getUrl() != null && view.getHowto().getUrl().size() > 0 && view.getHowto().getUrl().containsKey(view.getLanguage())) {

                    String urlParameters = "";
                    if (view.getContextName() != null) {

                        urlParameters = "&url=" + view.getContextName();
                    }

                    viewRequest.setUrl(view.getHowto().getUrl().get(view.getLanguage()) + "?device=ANDROID" + urlParameters);
                }

                if (view.getEmbed() != null) {

                    viewRequest.setEmbed(view.getEmbed());
                }

                // The user session and context are attached before execution; the returned HowTo
                // becomes the upload result.
                HowTo howto = viewRequest.setUserSession(PeoplbrainUserSession.getInstance().getUser(this.getContext())).setCallbackParameterContext(this.getContext()).execute();

                // DELETE TASK
                SyncPlayerOffline.getInstance().unset(this.getContext(), View.class.getSimpleName() + "/" + view.getId(), userId);

                return howto;
            } catch (PeoplbrainRequestException peoplbrainRequestException) {

                // Only this error code removes the record; with other codes the record stays
                // cached.
                if (peoplbrainRequestException.getPeoplbrainError().getCode() == PeoplbrainError.WRONG_TUTORIAL_ID.getCode()) {

                    System.out.println("VIEWSYNC : HOWTO DOESN'T EXISTS ANYMORE, REMOVING...");
                    // DELETE TASK
                    SyncPlayerOffline.getInstance().unset(this.getContext(), View.class.getSimpleName() + "/" + view.getId(), userId);
                }
            }

            // Reached after any caught request error, even when the record was removed, so the
            // caller always sees a failure here.
            throw new Exception();
        }

        // Offline: the record is left in the cache, and only the exception is thrown.
        throw new Exception();

    }

    @Override
    public void after (Map<String, Object> fields, Map<String, Object> files, Map<String, Object> userSessionFields, Object result) {}
}
