/*
 * Shows the share permissions of one object as a swipeable list of users, groups and IP entries.
 * The list data is whatever the attached ShareObjectFragment's getItems returns. Each bind fills
 * in a name, a comma-joined rights label and an optional circular avatar, and wires a tap that
 * opens AddShareActivity for that entry. The tap casts the view's context to ShareActivity, so
 * this adapter must live inside that activity. onItemDismiss removes the swiped entry from the
 * same list, except when it is the object's author.
 */
package com.elvovik.peoplbrain.editor.libraries.share;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.ItemTouchHelperAdapter;
import com.elvovik.peoplbrain.editor.libraries.share.fragments.ShareObjectFragment;
import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.model.Permission;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * Adapter listing the permissions (users, groups, IPs) of a shared object
 */
public class ShareRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Fragment holding the permissions
     */
    private ShareObjectFragment fragment = null;

    /**
     * Leaves fragment null, so getPermissions yields an empty list and the adapter shows no rows.
     */
    public ShareRecyclerAdapter() {
        super();
    }

    /**
     * @param fragment fragment holding the permissions
     */
    public ShareRecyclerAdapter(ShareObjectFragment fragment) {
        super();
        this.fragment = fragment;
    }

    /**
     * Without a fragment the fallback list is empty, so this returns 0 whether or not a fragment
     * is attached.
     */
    public int getItemCount() {
        if (getPermissions() != null)
            return getPermissions().size();
        else
            return 0;
    }

    /**
     * Handle item type
     *
     * @param position int item position
     * @return int item type
     */
    public int getItemViewType(int position) {
        // Every row uses one view type, which matches onCreateViewHolder inflating a single layout
        // regardless of viewType.
        int result = 1;
        return result;
    }

    /**
     * handle layout, text, data, etc.
     *
     * @param holder   RecyclerView.ViewHolder
     * @param position int item position
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Get element from your data set at this position
        // Replace the contents of the view with that element
        final Permission permission = getPermissions().get(position);
        // The cast is valid because onCreateViewHolder only creates ShareViewHolder instances.
        final ShareViewHolder shareViewHolder = (ShareViewHolder) holder;
        // The listener captures the permission of this bind, so a recycled holder gets a new
        // listener on every bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras carry the type, object id, full permission, author id and session id,
                // so the add-share screen can edit this entry. Request code 1654 is what
                // ShareActivity sees in its result callback.
                Intent intent = new Intent(v.getContext(), AddShareActivity.class);
                intent.putExtra("peoplbrain.add.share.extra_TYPE", permission.getType());
                intent.putExtra("peoplbrain.add.share.extra.ID_GUIDE", permission.getDiapoId());
                intent.putExtra("peoplbrain.add.share.extra_PERMISSION", permission);
                intent.putExtra("peoplbrain.add.share.extra_AUTHOR_ID", ((ShareActivity) v.getContext()).getAuthorId());
                intent.putExtra("peoplbrain.add.share.extra.SESSION_ID", ((ShareActivity) v.getContext()).getSessionId());
                ((ShareActivity) v.getContext()).startActivityForResult(intent, 1654);
            }
        });
        if (permission != null) {
            // IP entries store a plain String as their value and have no rights label or avatar,
            // so both extra views are hidden.
            if (permission.getType().equals(Permission.PermissionType.IP.getValue())) {
                shareViewHolder.nameView.setText((String) permission.getValue());
                shareViewHolder.textView.setVisibility(View.GONE);
                shareViewHolder.iconView.setVisibility(View.GONE);
            } else {
                if (permission.getType().equals(Permission.PermissionType.USER.getValue()))
                    shareViewHolder.nameView.setText(((User) permission.getValue()).getUsername());
                if (permission.getType().equals(Permission.PermissionType.GROUP.getValue()))
                    shareViewHolder.nameView.setText(((Group) permission.getValue()).getName());

                // nameView is passed only to reach Resources for the string lookups.
                shareViewHolder.textView.setText(buildRightsText(permission, shareViewHolder.nameView));
                shareViewHolder.textView.setVisibility(View.VISIBLE);
                // An avatar is loaded only when the icon view exists and the user or group has a
                // non-null avatar. Otherwise the icon view is cleared and hidden.
                if (shareViewHolder.iconView != null && ((permission.getType().equals(Permission.PermissionType.USER.getValue()) && ((User) permission.getValue()).getAvatar() != null) ||
                        (permission.getType().equals(Permission.PermissionType.GROUP.getValue()) && ((Group) permission.getValue()).getAvatar() != null))) {
                    // Only user and group types reach here. The second assignment overrides the
                    // first for groups, so a user gets its own avatar and a group its group
                    // avatar.
                    String pictureUrl = "";
                    pictureUrl = permission.getType().equals(Permission.PermissionType.USER.getValue()) ? ((User) permission.getValue()).getAvatar() : "";
                    pictureUrl = permission.getType().equals(Permission.PermissionType.GROUP.getValue()) ? ((Group) permission.getValue()).getAvatar() : pictureUrl;
                    shareViewHolder.iconView.setVisibility(View.VISIBLE);
                    Glide.with(shareViewHolder.iconView.getContext())
                            .load(pictureUrl)
                            .apply(new RequestOptions().centerCrop().circleCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                            .into(shareViewHolder.iconView);
                } else if (shareViewHolder.iconView != null) {
                    // Clearing cancels any pending Glide load, so a recycled holder does not show
                    // another entry's avatar.
                    Glide.with(shareViewHolder.iconView.getContext()).clear(shareViewHolder.iconView);
                    shareViewHolder.iconView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * "read" is always listed first. With restricted group permissions, a user shows only the
     * update flag, and a group shows the verifier and approver flags of the Group object instead
     * of the permission's own flags. Otherwise both types show update, verifier and validator from
     * the permission. Any other type gets only "read".
     */
    private String buildRightsText(Permission permission, TextView fieldRights) {
        String rightsText = "";
        ArrayList<String> rightsArray = new ArrayList<String>();

        if (permission != null) {
            rightsArray.add("read");
            if (permission.getType().equals(Permission.PermissionType.USER.getValue())) {
                if (GlobalUtils.isGroupPermissionsRestricted(fragment.getContext())) {
                    if (permission.getUpdate() != null && permission.getUpdate())
                        rightsArray.add(Permission.PermissionMode.UPDATE.getValue());
                } else {
                    if (permission.getUpdate() != null && permission.getUpdate())
                        rightsArray.add(Permission.PermissionMode.UPDATE.getValue());
                    if (permission.getVerifier() != null && permission.getVerifier())
                        rightsArray.add(Permission.PermissionMode.VERIFIER.getValue());
                    if (permission.getValidator() != null && permission.getValidator())
                        rightsArray.add(Permission.PermissionMode.VALIDATOR.getValue());
                }
            } else if (permission.getType().equals(Permission.PermissionType.GROUP.getValue())) {
                if (GlobalUtils.isGroupPermissionsRestricted(fragment.getContext())) {
                    if (permission.getValue() instanceof Group) {
                        Group group = (Group) permission.getValue();
                        if (group.isVerifier() != null && group.isVerifier())
                            rightsArray.add(Permission.PermissionMode.VERIFIER.getValue());
                        if (group.isApprover() != null && group.isApprover())
                            rightsArray.add(Permission.PermissionMode.VALIDATOR.getValue());
                    }
                } else {
                    if (permission.getUpdate() != null && permission.getUpdate())
                        rightsArray.add(Permission.PermissionMode.UPDATE.getValue());
                    if (permission.getVerifier() != null && permission.getVerifier())
                        rightsArray.add(Permission.PermissionMode.VERIFIER.getValue());
                    if (permission.getValidator() != null && permission.getValidator())
                        rightsArray.add(Permission.PermissionMode.VALIDATOR.getValue());
                }
            }
        }
        // Each right maps by reflection to the string resource named "right_" plus its value. With
        // three rights the separator is added after positions 0 and 1 only, because size - 1 is 2,
        // giving "A, B, C".
        int position = 0;
        for (String method : rightsArray) {
            try {
                int stringResId = R.string.class.getField("right_" + method).getInt(null);
                rightsText += fieldRights.getResources().getString(stringResId);
                if (position < rightsArray.size() - 1)
                    rightsText += ", ";
            } catch (Exception e) {
                System.err.println("Cannot find field " + e.getMessage());
            }
            position++;
        }
        return rightsText;
    }


    /**
     * Creates the item view holder
     *
     * @param parent   ViewGroup
     * @param viewType int item type
     * @return RecyclerView.ViewHolder
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.peoplbrain_editor_form_text_viewholder, parent, false);
        // The holder looks up its child views once, so binds do not repeat findViewById.
        ShareViewHolder shareViewHolder = new ShareViewHolder(view);

        return shareViewHolder;
    }

    /**
     * Called after a swipe. A null or empty list just triggers a full refresh.
     */
    @Override
    public void onItemDismiss(int position) {
        if (getPermissions() != null && !getPermissions().isEmpty()) {
            Permission permission = getPermissions().get(position);
            if (permission.getType().equals(Permission.PermissionType.USER.getValue()) && permission.getValue() instanceof User && ((User) permission.getValue()).getId() != null) {
                // The author's own user entry may not be removed. notifyDataSetChanged rebinds the
                // swiped row so it reappears, and a snackbar explains why.
                if (fragment != null && fragment.getActivity() != null && ((User) permission.getValue()).getId().equals(((ShareActivity) fragment.getActivity()).getAuthorId())) {
                    notifyDataSetChanged();
                    if (fragment != null && fragment.getView() != null && fragment.getContext() != null) {
                        try {
                            GlobalUtils.displayNeutralSnackBar(fragment.getView(), fragment.getContext(), fragment.getContext().getResources().getString(R.string.peoplbrain_share_error_delete_creator), Snackbar.LENGTH_SHORT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
            }
            // Removal mutates the list returned by the fragment, and notifyItemRemoved animates
            // just that row.
            getPermissions().remove(position);
            notifyItemRemoved(position);
        } else
            notifyDataSetChanged();
    }

    /**
     * Items container reference for notifyItemChanged and remove
     *
     * @return ArrayList
     */
    private ArrayList<Permission> getPermissions() {
        // The fallback is a new empty list, so callers never receive null while the fragment is
        // unset.
        ArrayList<Permission> result = new ArrayList<Permission>();
        if (this.fragment != null) {
            result = this.fragment.getItems();
        }
        return result;
    }

    /**
     * Item container reference caching
     */
    private class ShareViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView textView;
        private final ImageView iconView;

        private ShareViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.peoplbrain_editor_form_field_viewholder_name);
            textView = (TextView) view.findViewById(R.id.peoplbrain_editor_form_field_viewholder_text);
            // The layout may lack R.id.icon, which is why every avatar branch checks iconView for
            // null.
            iconView = (ImageView) view.findViewById(R.id.icon);
        }
    }
}
