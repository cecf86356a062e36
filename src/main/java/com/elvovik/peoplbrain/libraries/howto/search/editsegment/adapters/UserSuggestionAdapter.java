/*
 * Supplies user suggestions to the shared suggestion list by running a server user search for the
 * typed text. findObjects builds a find request from the client and user sessions held for the
 * context and caps it at 20 results. It attaches a neighbour filter only when the stored user
 * preference is on. The base adapter's filter calls it with each constraint, and any error yields
 * an empty list.
 */
package com.elvovik.peoplbrain.libraries.howto.search.editsegment.adapters;

import android.content.Context;

import com.elvovik.peoplbrain.bean.UserSearch;
import com.elvovik.peoplbrain.common.PeoplbrainSearchRequest;
import com.elvovik.peoplbrain.model.PeoplbrainObject;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;
import com.elvovik.peoplbrain.service.UserService;

import java.util.ArrayList;
import java.util.List;

public class UserSuggestionAdapter extends RecyclerSuggestionAdapter {

    /**
     * Only read and written through the getter and setter; findObjects never uses it.
     */
    private String sessionId;

    public UserSuggestionAdapter(Context context) {
        super(context);
    }

    @Override
    public List<PeoplbrainObject> findObjects(Context context, String text) {
        // The request is held as a raw type, so setting the search and returning the result are
        // unchecked.
        PeoplbrainSearchRequest req =  (new UserService(PeoplbrainClientSession.getInstance().getClient(context)))
                .find()
                .setUserSession(PeoplbrainUserSession.getInstance().getUser(context))
                .setLimit(20)
                .setQuery(text);
        // The search object is attached only when the preference is true, so setNeighbour always
        // receives true here.
        if (PeoplbrainSharedPreferences.getBoolean(context, "user_neighbour")) {
            UserSearch us = new UserSearch();
            us.setNeighbour(PeoplbrainSharedPreferences.getBoolean(context, "user_neighbour"));
            req.setSearch(us);
        }
        try {
            // Any exception gives an empty list.
            return req.setCallbackParameterContext(context).execute().getResult();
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
