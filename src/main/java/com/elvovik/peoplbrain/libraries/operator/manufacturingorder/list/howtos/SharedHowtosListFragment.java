package com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.howtos;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;

import com.elvovik.peoplbrain.libraries.operator.howto.OperatorHowtosListFragment;
import com.elvovik.peoplbrain.libraries.operator.player.OperatorPlayerActivity;
import com.elvovik.peoplbrain.model.HowTo;

/**
 * Last tab of the operator home: the guides the operator can see outside any manufacturing
 * order. The home's search field filters it through setSearchQuery, and a tapped guide is only
 * played (no cycle).
 */
public class SharedHowtosListFragment extends OperatorHowtosListFragment {

    /**
     * Current search word, or null for every guide.
     */
    private String searchQuery = null;

    public String getSearchQuery() {
        return searchQuery;
    }

    /**
     * Takes effect on the next refreshList.
     */
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    @Override
    protected String getQuery() {
        if (searchQuery != null && !searchQuery.trim().isEmpty()) {
            return searchQuery;
        }
        return super.getQuery();
    }

    /**
     * Adds no items to the options menu: the orders screen's own menu holds the search and the
     * settings, and its lists reload when pulled down.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    }

    @Override
    public void onClick(HowTo howTo) {
        // Without a manufacturing order the player runs in player-only mode.
        Intent intent = new Intent(getActivity(), OperatorPlayerActivity.class);
        intent.putExtra(OperatorPlayerActivity.EXTRA_OPERATOR_HOWTO_OBJECT, howTo);
        intent.putExtra(OperatorPlayerActivity.EXTRA_OPERATOR_PLAYER_SERVER, parentActivity.getServer());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 3693);
    }
}
