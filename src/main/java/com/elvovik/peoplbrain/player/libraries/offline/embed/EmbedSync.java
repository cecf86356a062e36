/*
 * Links a stored Embed to the HowTo it refers to when a download task runs. The Embed is read from
 * the offline store by the task's object id. The HowTo service is then asked for entries matching
 * the Embed's slug, and the first match is taken. The Embed is saved back with that HowTo's id and
 * no pending action. The HowTo itself is queued for download unless the store already holds that
 * revision.
 */
package com.elvovik.peoplbrain.player.libraries.offline.embed;

import android.content.Intent;
import android.util.Log;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.model.Embed;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.offline.service.models.HowToSync;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.offline.sql.model.PeoplbrainTask;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.HowToService;

/**
 * Service asynchrone d'un objet Embed
 *
 */
public class EmbedSync extends HowToSync {

    @Override
    public void download(PeoplbrainTask task, Intent intent, long userId) {
        HowToService embedService = new HowToService(PeoplbrainClientSession.getInstance().getClient(getContext()));
        // When the store returns null for this id and user, the method does nothing.
        Embed embed = (Embed) SyncOffline.getInstance().get(getContext(), task.getObjectId(), Embed.class.getSimpleName(), userId);
        HowTo howTo = null;
        if(embed != null) {
            // While offline the task returns at once, and the Embed keeps whatever HowTo id it
            // already had.
            if(UtilsOffline.isOnline(getContext())) {
                PeoplbrainUserSession peoplbrainUserSession = PeoplbrainUserSession.getInstance();
                try {
                    PeoplbrainCollection<HowTo> response = embedService
                            .get()
                            .setSlug(embed.getSlug())
                            .setUserSession(peoplbrainUserSession.getUser(getContext()))
                            .setCallbackParameterContext(getContext())
                            .execute();
                    // Only the first result is used, even if the slug matches several HowTos.
                    if(response.getResult().size() > 0) {
                        howTo = response.getResult().get(0);
                        if(howTo != null) {
                            embed.setHowtoId(howTo.getId());
                            Log.e("EmbedSync ", "Embed ID = " + embed.getId() + " / Embed Slug =  " + embed.getSlug() + " Howto Id = " + embed.getHowtoId());
                            SyncOffline.getInstance().set(getContext(), embed, userId, OfflineDatabase.ActionType.NONE.getValue());
                            // The key is the type name, a slash and the id, for example HowTo/42.
                            // It is checked against the HowTo's revision so that a copy already
                            // stored is not queued again.
                            if (!SyncOffline.getInstance().has(getContext(), HowTo.class.getSimpleName() + "/" + howTo.getId(), userId, howTo.getRevisionId())) {
                                SyncOffline.getInstance().set(getContext(), howTo, userId, OfflineDatabase.ActionType.DOWNLOAD.getValue(), 0L, true);
                            }
                        }
                    }

                } catch(Exception e){
                    // Any failure in the request or in the store writes is printed and not
                    // rethrown, so download still returns normally.
                    e.printStackTrace();
                }
            }
        }
    }
}
