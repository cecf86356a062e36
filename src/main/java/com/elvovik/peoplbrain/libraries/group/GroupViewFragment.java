/*
 * Shows the detail header of a single Group, with its avatar, banner, name and description, inside
 * the inherited infinite-scroll screen. The group comes from setGroup before the view is built, or
 * is restored from saved state under the key GROUP. onViewCreated reads the group to request an
 * offline download through SyncOffline and to fill the header views. The group id is also offered
 * as an NFC message. executeTask returns null, and showResult, dismissItem, onLoadStart and
 * onClick have empty bodies.
 */
package com.elvovik.peoplbrain.libraries.group;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcEvent;
import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.infinitescroll.InfiniteScrollFragment;
import com.elvovik.peoplbrain.libraries.infinitescroll.view.GroupItemViewHolder;
import com.elvovik.peoplbrain.libraries.utils.CustomTransformation;
import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.offline.sql.OfflineDatabase;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.Serializable;

public class GroupViewFragment extends InfiniteScrollFragment {

    /**
     * Type key for the NFC record carrying a group id; getNfcKey returns it as well.
     */
    public static final String NFC_KEY = "application/com.elvovik.peoplbrain.libraries.group";

    public static final int VIEW_TYPE_GROUP_HEADER = 5;

    private Group group;

    public GroupViewFragment()
    {
        // Set in the constructor so the inherited flag is already false before any lifecycle
        // callback runs.
        hasDrawerLayout = false;
    }

    private Group getGroup(){
        return group;
    }

    @Override
    protected void showResult(PeoplbrainCollection peoplbrainCollection) {

    }

    @Override
    protected void dismissItem(Object o) {

    }

    @Override
    public NdefMessage createNdefMessage(NfcEvent event) {

        // The payload is the id as decimal text, for example id 42 gives the bytes of "42", handed
        // with NFC_KEY to createNfcRecord as the message's only record.
        String text = "" + group.getId();
        System.out.println("NFC : CREATE : " + text);
        NdefMessage msg = new NdefMessage(new NdefRecord[] { createNfcRecord(NFC_KEY, text.getBytes()) });
        return msg;
    }

    @Override
    public PeoplbrainCollection<Object> executeTask() {
        return null;
    }

    @Override
    protected void onLoadStart() {

    }

    @Override
    protected Class getDefaultObjectType() {
        return Group.class;
    }

    @Override
    public int getHeaderFlags() {
        return 3;
    }

    @Override
    public int getItemColumnCount(Class object_type) {

        // Group items use the list_columns integer resource, which can differ per configuration;
        // any other type, or null, gets one column.
        if(object_type != null && object_type.equals(getDefaultObjectType()))
        {
            return getResources().getInteger(R.integer.list_columns);
        }

        return 1;
    }

    @Override
    public Class getItemViewHolder(int view_type) {

        // Both VIEW_TYPE_GROUP_HEADER rows and Group items use GroupItemViewHolder; every other
        // type falls back to the base class mapping.
        if(view_type == VIEW_TYPE_GROUP_HEADER)
        {
            return GroupItemViewHolder.class;
        }

        return super.getItemViewHolder(view_type);
    }

    @Override
    public Class getItemViewHolder(Class object) {

        if(object.equals(Group.class))
        {
            return GroupItemViewHolder.class;
        }

        return super.getItemViewHolder(object);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.peoplbrain_libraries_group_view;
    }

    @Override
    public int getListRes() {
        return R.id.listView;
    }

    @Override
    public String getNfcKey() {
        return NFC_KEY;
    }

    @Override
    public void onClick(View view, int position, boolean isLongClick) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shared element transitions exist only from Lollipop on, so older devices skip the image
        // transition.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            setSharedElementEnterTransition(TransitionInflater.from(getContext()).inflateTransition(R.transition.change_image_trans));
        }

        // On recreation the saved group replaces the field; a stored value that is not a Group is
        // caught and printed, and the field keeps its previous value.
        if(savedInstanceState != null)
        {
            Serializable serializable = savedInstanceState.getSerializable("GROUP");

            if(serializable != null)
            {
                try {
                    group = (Group) serializable;
                }
                catch (Exception e)
                {
                    System.out.println("CANNOT PARSE 2 : " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        //On ajoute une valeur au status bar avec le nom de [theme]
        if(getActivity() instanceof AppCompatActivity)
        {
            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

            if(actionBar != null)
            {
                actionBar.setDisplayHomeAsUpEnabled(true);

                // The up arrow is enabled whenever there is an action bar, but the title is only
                // set when a group is present.
                if(getGroup() != null)
                {
                    actionBar.setTitle(getGroup().getName());
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try
        {
            // Stored as a Serializable under GROUP so onCreate can restore it after the fragment
            // is recreated.
            outState.putSerializable("GROUP", group);
        }
        catch (Exception e)
        {
            System.out.println("CANNOT PARSE : " + e.getMessage());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //On demande solliciter la sync offline pour le detail [theme]
        Intent intent = new Intent();
        // The intent carries the session cookie; SyncOffline.set receives it with the group, the
        // session user's id and the DOWNLOAD action value.
        PeoplbrainClientSession.getInstance().insertCookieInIntent(intent);
        SyncOffline.getInstance().set(getContext(), group, PeoplbrainUserSession.getInstance().getUser(getContext()).getId(), OfflineDatabase.ActionType.DOWNLOAD.getValue(), 0L, true, intent);

        //Image [Theme]
        ImageView ivThumb = (ImageView) getActivity().findViewById(R.id.avatar_group);
        // Header views are looked up through the activity rather than this fragment's view, and
        // each block is skipped when its view is absent.
        if(ivThumb != null)
        {
            try
            {
                File file = SyncOffline.getInstance().getCachedFile(getContext(), group.getAvatar());
                Object o = file;

                // A locally cached avatar file is preferred, otherwise Glide gets the group's
                // avatar value directly; the image skips Glide's memory cache, and any exception
                // during setup is printed rather than propagated.
                if(!file.exists())
                {
                    o = group.getAvatar();
                }

                Glide.with(view.getContext())
                        .load(o)
                        .apply(new RequestOptions().transform(new CustomTransformation()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                        .into(ivThumb);
            }
            catch (Exception e)
            {
                System.err.println("Cannot print Glide : " + e.getMessage());
            }
        }

        //Description [Theme]
        TextView descriptionContent = (TextView) getActivity().findViewById(R.id.description_content);
        if(descriptionContent != null)
        {
            descriptionContent.setText(group.getDescription());
        }

        TextView group_name = (TextView) getActivity().findViewById(R.id.group_name);
        if(group_name != null)
        {
            group_name.setText(group.getName());
        }

        ImageView group_banner = (ImageView) getActivity().findViewById(R.id.header_image);
        if(group_banner != null)
        {
            // The banner is always loaded from the group's banner value, with no cached-file check
            // like the avatar's.
            Glide.with(view.getContext())
                    .load(group.getBanner())
                    .apply(new RequestOptions().transform(new CustomTransformation()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                    .into(group_banner);
        }

        // logTodo acts only while this fragment's view exists.
        logTodo();
    }

    private void logTodo() {
        if(getView() != null)
        {
            System.out.println("TODO group view");
        }
    }

    public void setGroup(Group group)
    {
        this.group = group;
    }
}
