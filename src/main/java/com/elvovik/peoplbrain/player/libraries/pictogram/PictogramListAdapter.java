package com.elvovik.peoplbrain.player.libraries.pictogram;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;

import java.util.ArrayList;

/**
 * Feeds a page's pictogram elements to the pictogram grid, one item view per element.
 */
public class PictogramListAdapter extends BaseAdapter {

    private Page page;
    private PicomtoPlayerFragment fragment;
    private Server server;
    private String language;
    private ArrayList<PageElement> elements;

    public PictogramListAdapter(Page page, PicomtoPlayerFragment fragment, Server server,
                                String language, ArrayList<PageElement> elements) {
        this.page = page;
        this.fragment = fragment;
        this.server = server;
        this.language = language;
        this.elements = elements;
    }

    @Override
    public int getCount() {
        return elements != null ? elements.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return elements != null ? elements.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new PictogramItemViewBuilder().createItemView(inflater, parent, page,
                (PageElement) getItem(position), fragment, server, language, position);
    }
}
