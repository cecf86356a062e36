/*
 * Supplies group suggestions to the shared suggestion list by running a server group search for
 * the typed text. findObjects builds a find request from the client and user sessions held for the
 * given context and caps it at 20 results. It adds a neighbour filter only when the stored
 * preference is on. The base adapter's filter calls it on its worker thread with each typed
 * constraint, and any failure becomes an empty list.
 */
package com.elvovik.peoplbrain.libraries.howto.search.editsegment.adapters;

import android.content.Context;

import com.elvovik.peoplbrain.bean.GroupSearch;
import com.elvovik.peoplbrain.common.PeoplbrainSearchRequest;
import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.model.PeoplbrainObject;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;
import com.elvovik.peoplbrain.service.GroupService;

import java.util.ArrayList;
import java.util.List;

public class GroupSuggestionAdapter extends RecyclerSuggestionAdapter {

    /**
     * Only read and written through the getter and setter; findObjects never uses it.
     */
    private String sessionId;

    public GroupSuggestionAdapter(Context context) {
        super(context);
    }

    @Override
    public List<PeoplbrainObject> findObjects(Context context, String text) {
        // The limit of 20 bounds how many suggestions one query can put in the list.
        PeoplbrainSearchRequest<Group, GroupSearch> req =  (new GroupService(PeoplbrainClientSession.getInstance().getClient(context)))
                .find()
                .setUserSession(PeoplbrainUserSession.getInstance().getUser(context))
                .setLimit(20)
                .setQuery(text);
        // The search object is attached only when the preference reads true, so setNeighbour here
        // always receives true; when the preference is off, no neighbour filter is sent at all.
        if (PeoplbrainSharedPreferences.getBoolean(context, "group_neighbour")) {
            GroupSearch gs = new GroupSearch();
            gs.setNeighbour(PeoplbrainSharedPreferences.getBoolean(context, "group_neighbour"));
            req.setSearch(gs);
        }
        try {
            // The raw cast widens the group result to PeoplbrainObject. Any exception gives an empty
            // list.
            return (List) req.setCallbackParameterContext(context).execute().getResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<PeoplbrainObject>();
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
