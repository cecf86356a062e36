/*
 * Fragment listing the resources attached to the host's current how-to. onAttach keeps the
 * activity as host when it is a HowtoViewFragmentDetail, and onCreateView finds the list.
 * onActivityCreated then builds a map of resource key to per-type values for pdf, pptx, scorm and
 * gif. It gives that map and per-type presence flags to RessourcesViewRecyclerAdapter and installs
 * the adapter once. A type appears only when its shared-preference flag is on, and pdf, pptx and
 * gif also need the how-to's own active flag.
 */
package com.elvovik.peoplbrain.libraries.howto.view.ressources;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.view.HowtoViewFragmentDetail;
import com.elvovik.peoplbrain.libraries.infinitescroll.PeoplbrainItemDecorator;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RessourcesFragment extends Fragment {

    HowtoViewFragmentDetail host = null;

    private RecyclerView recyclerView = null;


    /**
     * Returns null until onAttach has stored a HowtoViewFragmentDetail host.
     */
    private HowTo getCurrentHowTo() {
        if (host != null) {
            return host.getHowTo();
        }
        return null;
    }

    /**
     * Returns null without a how-to. Otherwise it returns a LinkedHashMap in first-insertion
     * order, mapping each entry key to a map from type key to value. Types sharing a key merge:
     * pdf {"a":"x.pdf"} and pptx {"a":"y.pptx"} give {"a": {PDF_KEY:"x.pdf", PPTX_KEY:"y.pptx"}}.
     * A key whose every value is skipped never appears.
     */
    protected LinkedHashMap<String, HashMap<String, String>> buildResourceMap() {

        HowTo item = getCurrentHowTo();
        if (item == null) {
            return null;
        }

        LinkedHashMap<String, HashMap<String, String>> tempMap = new LinkedHashMap<>();


        // The boxed active flag is checked for null before it is unboxed; pdf runs first, so its
        // keys lead the order and later types only append new keys.
        if (PeoplbrainSharedPreferences.getBoolean(getContext(), "pdf") && getCurrentHowTo().getActivePdf() != null && getCurrentHowTo().getActivePdf() && getCurrentHowTo().getPdf() != null && getCurrentHowTo().getPdf().size() > 0) {
            for (Map.Entry<String, String> entry : getCurrentHowTo().getPdf().entrySet()) {
                if (entry != null) {
                    HashMap<String, String> hashtemp = tempMap.get(entry.getKey());
                    if (hashtemp == null) {
                        hashtemp = new HashMap<>();
                    }

                    // Both a null value and the literal string "null" count as missing and are not
                    // stored.
                    if (entry.getValue() != null && !entry.getValue().equals("null")) {
                        hashtemp.put(RessourcesItemHolder.PDF_KEY, entry.getValue());
                        tempMap.put(entry.getKey(), hashtemp);
                    }
                }
            }
        }

        if (PeoplbrainSharedPreferences.getBoolean(getContext(), "pptx") && getCurrentHowTo().getActivePptx() != null && getCurrentHowTo().getActivePptx() && getCurrentHowTo().getPptx() != null && getCurrentHowTo().getPptx().size() > 0) {
            for (Map.Entry<String, String> entry : getCurrentHowTo().getPptx().entrySet()) {
                if (entry != null) {
                    HashMap<String, String> hashtemp = tempMap.get(entry.getKey());
                    if (hashtemp == null) {
                        hashtemp = new HashMap<>();
                    }

                    if (entry.getValue() != null && !entry.getValue().equals("null")) {
                        hashtemp.put(RessourcesItemHolder.PPTX_KEY, entry.getValue());
                        tempMap.put(entry.getKey(), hashtemp);
                    }
                }
            }
        }

        // Unlike the other types, scorm has no per-how-to active flag; only the preference and a
        // non-empty map are checked.
        if (PeoplbrainSharedPreferences.getBoolean(getContext(), "scorm") && getCurrentHowTo().getScorm() != null && getCurrentHowTo().getScorm().size() > 0) {
            for (Map.Entry<String, String> entry : getCurrentHowTo().getScorm().entrySet()) {
                if (entry != null) {
                    HashMap<String, String> hashtemp = tempMap.get(entry.getKey());
                    if (hashtemp == null) {
                        hashtemp = new HashMap<>();
                    }

                    if (entry.getValue() != null && !entry.getValue().equals("null")) {
                        hashtemp.put(RessourcesItemHolder.SCORM_KEY, entry.getValue());
                        tempMap.put(entry.getKey(), hashtemp);
                    }
                }
            }
        }

        // Gif data is nested: only the first entry of the outer map is used, chosen by that map's
        // iteration order, and its inner key-to-value map is merged like the other types.
        if (PeoplbrainSharedPreferences.getBoolean(getContext(), "gif") && getCurrentHowTo().getActiveGif() != null && getCurrentHowTo().getActiveGif()) {

            Map<String, String> gifMap = null;

            if (getCurrentHowTo().getGif() != null && getCurrentHowTo().getGif().size() > 0) {

                Map.Entry<String, Map<String, String>> entry = getCurrentHowTo().getGif().entrySet().iterator().next();
                if (entry != null && entry.getValue() != null && entry.getValue().size() > 0) {
                    gifMap = entry.getValue();
                }
            }

            if (gifMap != null && gifMap.size() > 0) {

                for (Map.Entry<String, String> entry : gifMap.entrySet()) {

                    if (entry != null) {
                        HashMap<String, String> hashtemp = tempMap.get(entry.getKey());

                        if (hashtemp == null) {
                            hashtemp = new HashMap<>();
                        }

                        if (entry.getValue() != null && !entry.getValue().equals("null")) {
                            hashtemp.put(RessourcesItemHolder.GIF_KEY, entry.getValue());
                            tempMap.put(entry.getKey(), hashtemp);
                        }
                    }


                }
            }
        }

        return tempMap;
    }

    /**
     * The presence flags come from the raw maps and ignore both preferences and active flags, so a
     * flag can be true while buildResourceMap left that type out.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof HowtoViewFragmentDetail) {
            HowtoViewFragmentDetail actitivy = (HowtoViewFragmentDetail) getActivity();
            RessourcesViewRecyclerAdapter tempAdapter = new RessourcesViewRecyclerAdapter(buildResourceMap());
            tempAdapter.setActivity(actitivy);
            tempAdapter.containsPdf(getCurrentHowTo().getPdf() != null && getCurrentHowTo().getPdf().size() > 0);
            tempAdapter.containsScorm(getCurrentHowTo().getScorm() != null && getCurrentHowTo().getScorm().size() > 0);
            tempAdapter.containsGif(getCurrentHowTo().getGif() != null && getCurrentHowTo().getGif().size() > 0);
            tempAdapter.containsPptx(getCurrentHowTo().getPptx() != null && getCurrentHowTo().getPptx().size() > 0);

            // The adapter and item decoration are installed only on a list with no adapter yet, so
            // an existing adapter is never replaced and the decoration is not added twice.
            if (recyclerView != null && recyclerView.getAdapter() == null) {
                LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
                recyclerView.setLayoutManager(recyclerLayoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(tempAdapter);
                recyclerView.addItemDecoration(new PeoplbrainItemDecorator(getResources().getDimensionPixelSize(R.dimen.item_spaces)));

            }
        }
    }

    /**
     * After super.onAttach, getActivity returns the activity, so the host is kept only when it is
     * a HowtoViewFragmentDetail.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof HowtoViewFragmentDetail) {
            host = (HowtoViewFragmentDetail) getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // If the layout lacks the list id, recyclerView stays null and onActivityCreated skips the
        // list setup.
        View view = inflater.inflate(R.layout.howto_view_fragment_detail_ressources_layout, container, false);
        if (view != null) {
            recyclerView = view.findViewById(R.id.recyclerview_ressources);
        }

        return view;
    }
}
