/*
 * Supplies user suggestions to the shared autocomplete adapter with a user search for the typed
 * text, capped at 20 results and bound to the current client and user session. A neighbour search
 * is added only when the "user_neighbour" preference is set.
 */
package com.elvovik.peoplbrain.editor.libraries.share.autocomplete;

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

public class UserAutocompleteAdapter extends ObjectAutocompleteAdapter {

    private final String userScope;

    public UserAutocompleteAdapter(Context context, String scope) {
        super(context);
        userScope = scope;
    }

    @Override
    public List<PeoplbrainObject> findObjects(Context context, String request) {
        // The request is declared raw, so the value of getResult goes back as the base-object list
        // through an unchecked conversion rather than an explicit cast.
        PeoplbrainSearchRequest req = new UserService(PeoplbrainClientSession.getInstance().getClient(context)).find()
                .setUserSession(PeoplbrainUserSession.getInstance().getUser(context))
                .setLimit(20).setQuery(request);
        // This branch is entered only when the preference is true, so setNeighbour always receives
        // true.
        if (PeoplbrainSharedPreferences.getBoolean(context, "user_neighbour")) {
            UserSearch search = new UserSearch();
            search.setNeighbour(PeoplbrainSharedPreferences.getBoolean(context, "user_neighbour"));
            req.setSearch(search);
        }
        try {
            // On any exception the stack trace is printed and an empty list returned, so the
            // filter shows no suggestions instead of failing.
            return req.setCallbackParameterContext(context).execute().getResult();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

}
