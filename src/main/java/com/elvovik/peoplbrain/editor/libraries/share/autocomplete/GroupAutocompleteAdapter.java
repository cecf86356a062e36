/*
 * Supplies group suggestions to the shared autocomplete adapter by running a group search for the
 * typed text from the filter's performFiltering. The request carries the current client and user
 * session and caps results at 20. It adds a neighbour search only when the "group_neighbour"
 * preference is set.
 */
package com.elvovik.peoplbrain.editor.libraries.share.autocomplete;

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

public class GroupAutocompleteAdapter extends ObjectAutocompleteAdapter {

    public GroupAutocompleteAdapter(Context context, String scope) {
        super(context);
    }

    @Override
    public List<PeoplbrainObject> findObjects(Context context, String request) {
        PeoplbrainSearchRequest<Group, GroupSearch> req = new GroupService(PeoplbrainClientSession.getInstance().getClient(context)).find().setUserSession(PeoplbrainUserSession.getInstance().getUser(context)).setLimit(20).setQuery(request);
        // The search object is attached only when the preference is true, so setNeighbour always
        // receives true here; otherwise the request has no search filter.
        if (PeoplbrainSharedPreferences.getBoolean(context, "group_neighbour")) {
            GroupSearch search = new GroupSearch();
            search.setNeighbour(PeoplbrainSharedPreferences.getBoolean(context, "group_neighbour"));
            req.setSearch(search);
        }
        try {
            // The double cast reuses the typed group list as a list of base objects without
            // copying it. Any exception becomes an empty list, so the filter reports zero results.
            return (List<PeoplbrainObject>) (List) req.setCallbackParameterContext(context).execute().getResult();
        } catch (Exception e) {
            // Any failure yields an empty list rather than an exception.
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

}
