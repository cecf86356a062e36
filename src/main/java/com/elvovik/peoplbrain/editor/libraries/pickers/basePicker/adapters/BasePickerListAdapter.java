package com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.RecyclerViewClickListener;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.activities.BasePicker;
import com.elvovik.peoplbrain.editor.libraries.pickers.basePicker.views.BaseItemViewHolder;
import com.elvovik.peoplbrain.model.PeoplbrainObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter class of all the pickers.
 * 
 */
public class BasePickerListAdapter extends RecyclerView.Adapter<BaseItemViewHolder> implements RecyclerViewClickListener
{
    /**
     * Only stored here; read back through getLang().
     */
    private String lang;

    /**
     * ArrayList containing all the items of the list.
     */
    private final ArrayList<PeoplbrainObject> originals = new ArrayList<PeoplbrainObject>();

    /**
     * The pickers activity.
     */
    private final BasePicker activity;

    /**
     * Listener waiting for cell clicks
     */
    private RecyclerViewClickListener listener;
    /**
     * The displayed subset. It is a separate list from originals, so clearing it for a new filter
     * keeps the full set intact.
     */
    private ArrayList<PeoplbrainObject> items = new ArrayList<PeoplbrainObject>();

    /**
     * Builds a new picker adapter
     * 
     * @param activity the pickers activity
     */
    public BasePickerListAdapter(BasePicker activity, RecyclerViewClickListener listener)
    {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Returns the live list, not a copy; changes made by callers affect later filtering.
     */
    ArrayList<PeoplbrainObject> getOriginals()
    {
        return originals;
    }

    /**
     * Replaces the items to be displayed in the list
     * 
     * @param newItems an array to be added
     */
    @SuppressWarnings("unchecked")
    public void addItems(ArrayList newItems)
    {
        // Replaces rather than appends. A null argument leaves the list empty.
        items.clear();
        if(newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the items to be displayed in the list
     * 
     * @param newItems an array to be added
     */
    public void addItems(List newItems)
    {
        items.clear();
        if(newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the list of all items contained in the list and displays them
     * 
     * @param newItems an array to be added
     */
    public void addOriginals(List newItems)
    {
        // newItems must not be null, since ArrayList.addAll throws NullPointerException on null.
        // Afterwards both lists hold the same elements.
        originals.clear();
        originals.addAll(newItems);
        addItems(newItems);
    }

    /**
     * Returns the pickers activity
     * 
     * @return {@link BasePicker}
     */
    public BasePicker getActivity()
    {
        return activity;
    }

    public PeoplbrainObject getItemAtPosition(int pos)
    {
        // Out-of-range positions, including -1, return null instead of throwing.
        return items == null || pos < 0 || items.size() <= pos ? null : items.get(pos);
    }

    /*
     * (non-Javadoc)
     * 
     * @see androidx.recyclerview.widget.RecyclerView.Adapter#getItemCount()
     */
    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see androidx.recyclerview.widget.RecyclerView.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position)
    {
        // A single view type, so every cell uses the holder class returned by the activity.
        return 1;
    }

    /**
     * @return the lang
     */
    public String getLang()
    {
        return lang;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * androidx.recyclerview.widget.RecyclerView.Adapter#onBindViewHolder
     * (androidx.recyclerview.widget.RecyclerView.ViewHolder,
     * int)
     */
    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position)
    {
        if ( holder != null )
        {
            holder.updateView(items.get(position));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see androidx.recyclerview.widget.RecyclerView.Adapter#onCreateViewHolder(android.view.ViewGroup, int)
     */
    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        BaseItemViewHolder row = null;

        // The holder class must have a public static getLayoutRes() and a public (View,
        // BasePickerListAdapter) constructor. getMethod also finds the inherited
        // BaseItemViewHolder.getLayoutRes(), which returns 0.
        Class holderClass = activity.getItemViewHolder();
        Integer layoutRes = 0;
        try
        {
            Method getLayoutRes = holderClass.getMethod("getLayoutRes");
            // invoke(null) works only because getLayoutRes() is static.
            layoutRes = (Integer) getLayoutRes.invoke(null);
        }
        catch (Exception e)
        {
            // Falls back to the layout 0
        }
        try
        {
            // If inflation or construction throws, the exception is printed and null is returned.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);

            // getConstructor matches these parameter types exactly; a constructor taking subtypes
            // is not found.
            row = (BaseItemViewHolder) holderClass.getConstructor(
                    new Class[] { View.class, BasePickerListAdapter.class }).newInstance(itemView, this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return row;
    }

    /*
     * (non-Javadoc)
     * 
     * @see RecyclerViewClickListener#recyclerViewItemClicked(android
     * .view.View,
     * int, boolean)
     */
    @Override
    public void recyclerViewItemClicked(View view, int position, boolean isLongClick)
    {
        // Clicks are forwarded to the listener; with no listener they are dropped.
        if ( listener != null )
        {
            listener.recyclerViewItemClicked(view, position, isLongClick);
        }
    }

    /**
     * @param lang the lang to set
     */
    public void setLang(String lang)
    {
        this.lang = lang;
    }

    public void setListener(RecyclerViewClickListener listener)
    {
        this.listener = listener;
    }
}
