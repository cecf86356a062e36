/*
 * Feeds a RecyclerView with one row per language, each listing that language's resource links by
 * format. The constructor splits the language-ordered map into parallel key and value lists, so
 * position i binds the i-th language code with its format map. The four format flags, set through
 * the contains* methods, are shared by every row and passed unchanged to
 * RessourcesItemHolder.updateView on each bind.
 */
package com.elvovik.peoplbrain.libraries.howto.view.ressources;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class RessourcesViewRecyclerAdapter extends RecyclerView.Adapter<RessourcesItemHolder> {

    private Activity activity;
    private List<HashMap <String, String>> resourceList;
    private List<String> resourceKeys;
    private HashMap<String, HashMap<String, String>> resourcesByLang;

    private Boolean pdfFlag;
    private Boolean scormFlag;
    private Boolean gifFlag;
    private Boolean pptxFlag;

    /**
     * LinkedHashMap keeps insertion order, so rows follow the order the languages were put in; for
     * example, entries fr then en give position 0 to fr. A null map leaves all three collections
     * null, and getItemCount then dereferences it, so callers must pass a map.
     */
    public RessourcesViewRecyclerAdapter(LinkedHashMap<String, HashMap<String, String>> resourcesByLang) {
        if(resourcesByLang!= null) {
            this.resourcesByLang = resourcesByLang;

            resourceList = new ArrayList<>(this.resourcesByLang.values());
            resourceKeys = new ArrayList<>(this.resourcesByLang.keySet());
        }
    }

    private Boolean getPdfFlag(){
        return this.pdfFlag;
    }

    private HashMap<String,String> getResourceAt(int position){
        return resourceList.get(position);
    }

    private Boolean getScormFlag(){
        return this.scormFlag;
    }

    private String getKeyAt(int position){
        return resourceKeys.get(position);
    }


    private Boolean getGifFlag(){
        return this.gifFlag;
    }

    private Boolean getPptxFlag(){
        return this.pptxFlag;
    }


    /**
     * Each contains* setter must be called before binding any row whose map holds that format,
     * because the holder unboxes the flag.
     */
    public void containsGif(boolean containsGif){
        this.gifFlag = containsGif;
    }

    public void containsPdf(boolean containsPdf){
        this.pdfFlag = containsPdf;
    }

    public void containsPptx(boolean containsPptx){
        this.pptxFlag = containsPptx;
    }

    public void containsScorm(boolean containsScorm){
        this.scormFlag = containsScorm;
    }



    public Activity getActivity() {
        return activity;
    }

    @Override
    public int getItemCount() {
        // Equals the size of both lists, since they were copied from this map's values and keys.
        return resourcesByLang.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RessourcesItemHolder holder, int position) {
        if (holder != null ) {
            // Every row receives the same four flags; only the language code and its map change
            // with the position.
            holder.updateView(getKeyAt(position),getResourceAt(position),getPdfFlag(),getScormFlag(),getGifFlag(),getPptxFlag());
        }
    }

    @NonNull
    @Override
    public RessourcesItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.peoplbrain_howto_view_fragment_detail_ressources_item, parent, false);
        return new RessourcesItemHolder(this,view);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

}
