/*
 * Shows one card per MediaObject in a grid and turns a tap on a card into an action.
 * getItemViewType maps each card class to a number from 1 to 8. onCreateViewHolder maps that
 * number back to the matching holder subclass and gives it this adapter. launchPicker, called from
 * the holder's click, branches on the holder class to start a picker activity, ask for storage
 * permission, or rewrite the current page as a text page. After the tap the owning bottom-sheet
 * fragment is told to close, and binding does nothing because no card field is read.
 */
package com.elvovik.peoplbrain.editor.libraries.steps.picker;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;
import com.elvovik.peoplbrain.editor.libraries.form.popup.PopupEditWYSIWYGActivity;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.brightcove.BrightCoveCard;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.brightcove.BrightCoveObjectViewHolder;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.demo.DemoActivity;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.demo.DemoCard;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.demo.DemoObjectViewHolder;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.google.GoogleDriveCard;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.google.GoogleObjectViewHolder;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.opencamera.BurstModeCard;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.opencamera.BurstModeViewHolder;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.photo.PhotoCard;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.photo.PhotoObjectViewHolder;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.text.TextPageCard;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.text.TextPageObjectViewHolder;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.video.VideoCard;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.video.VideoObjectViewHolder;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.weblink.WebLinkActivity;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.weblink.WebLinkCard;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.weblink.WebLinkObjectViewHolder;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.picker.PickerActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.List;

import net.sourceforge.opencamera.CameraActivity;

/** Adapter used for displaying the media types available in the editor */
public class PickerAdapter extends RecyclerView.Adapter<MediaObjectViewHolder> {

    /**
     * The two codes keep the photo card's permission request (16) apart from the video card's
     * (17), so a permission result can be matched to the card that asked.
     */
    public static final int REQUEST_READ_STORAGE = 16;
    public static final int REQUEST_READ_STORAGE_VIDEO = 17;

    /**
     * Cards in display order, held by reference as passed in; grid position i shows
     * mediaObjects.get(i).
     */
    private final List<MediaObject> mediaObjects;
    /**
     * Used to build intents and check permissions; the permission branches cast it to Activity and
     * the text branch casts it to the editor activity.
     */
    private final Context context;
    /**
     * Owning bottom sheet: its activity starts the pickers for results, and onTypeSelected closes
     * it after a tap.
     */
    private final PickerBottomSheetDialogFragment fragment;

    public PickerAdapter(
            List<MediaObject> mediaObjects,
            Context context,
            PickerBottomSheetDialogFragment fragment) {

        this.mediaObjects = mediaObjects;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public MediaObjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every card type shares one layout; inflating with a null parent means the root's XML
        // layout params are not applied.
        View card = LayoutInflater.from(parent.getContext()).inflate(R.layout.peoplbrain_editor_media_item, null);

        MediaObjectViewHolder viewHolder = null;
        // Numbers must match getItemViewType: a VideoCard gets 7 there, so 7 here builds a
        // VideoObjectViewHolder. Type 0, given to an unknown card, matches no branch and leaves
        // the holder null.
        if (viewType == 1) {
            viewHolder = new PhotoObjectViewHolder(card);
        } else if (viewType == 2) {
            viewHolder = new TextPageObjectViewHolder(card);
        } else if (viewType == 3) {
            viewHolder = new WebLinkObjectViewHolder(card);
        } else if (viewType == 4) {
            viewHolder = new BrightCoveObjectViewHolder(card);
        } else if (viewType == 5) {
            viewHolder = new GoogleObjectViewHolder(card);
        } else if (viewType == 6) {
            viewHolder = new DemoObjectViewHolder(card);
        } else if (viewType == 7) {
            viewHolder = new VideoObjectViewHolder(card);
        } else if (viewType == 8) {
            viewHolder = new BurstModeViewHolder(card);
        }

        // Linking the holder back to this adapter is what lets its click reach launchPicker.
        if (viewHolder != null) {
            viewHolder.setAdapter(this);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MediaObjectViewHolder holder, int position) {}

    @Override
    public int getItemCount() {
        return mediaObjects.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Tests the card class in a fixed order and returns its number. A MediaObject that is none
        // of the eight classes gets 0, for which onCreateViewHolder makes no holder.
        if (mediaObjects.get(position) instanceof PhotoCard) {
            return 1;
        } else if (mediaObjects.get(position) instanceof TextPageCard) {
            return 2;
        } else if (mediaObjects.get(position) instanceof WebLinkCard) {
            return 3;
        } else if (mediaObjects.get(position) instanceof BrightCoveCard) {
            return 4;
        } else if (mediaObjects.get(position) instanceof GoogleDriveCard) {
            return 5;
        } else if (mediaObjects.get(position) instanceof DemoCard) {
            return 6;
        } else if (mediaObjects.get(position) instanceof VideoCard) {
            return 7;
        } else if (mediaObjects.get(position) instanceof BurstModeCard) {
            return 8;
        } else {
            return 0;
        }
    }

    /**
     * Called from a holder's onClick, with the branch chosen by the holder's class. onTypeSelected
     * runs at the end after every branch, including types that launch nothing, a missing
     * permission or a detached fragment. The only exception is the text branch, which returns
     * early when context is null.
     */
    void launchPicker(MediaObjectViewHolder mediaObjectViewHolder) {
        if (mediaObjectViewHolder instanceof PhotoObjectViewHolder) {

            // With read permission, the shared media picker opens for images, capped at 12 items,
            // and its result returns to the fragment's activity under REQUEST_CODE_MEDIA_PICKER.
            // Without it, this call only requests the permission and opens no picker.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Intent pickerIntent = new Intent(context, PickerActivity.class);
                pickerIntent.putExtra("media.type", PickerActivity.MEDIA_TYPE_IMAGE);
                pickerIntent.putExtra("limit.media.count", 12);
                // If the fragment is detached, getFragmentActivity returns null and the tap starts
                // nothing.
                if (getFragmentActivity() != null) {
                    getFragmentActivity().startActivityForResult(pickerIntent, PeoplbrainEditorActivity.REQUEST_CODE_MEDIA_PICKER);
                }
            } else {
                System.out.println("checkSelfPermission");
                // requestPermissions needs an Activity, so context must be one here or the cast
                // throws.
                ActivityCompat.requestPermissions((Activity) context,
                        new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_STORAGE);
            }

        } else if (mediaObjectViewHolder instanceof VideoObjectViewHolder) {

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                // The video picker opens only when the host is the editor activity. The maximum
                // video duration is derived from that activity's server through GlobalUtils and
                // sent as video.duration.
                if (getFragmentActivity() instanceof PeoplbrainEditorActivity) {
                    Intent pickerIntent = new Intent(context, PickerActivity.class);
                    pickerIntent.putExtra("media.type", PickerActivity.MEDIA_TYPE_VIDEO);
                    pickerIntent.putExtra("limit.media.count", 12);
                    pickerIntent.putExtra(
                            "video.duration",
                            GlobalUtils.getVideoDuration(
                                    ((PeoplbrainEditorActivity) getFragmentActivity()).getServer(), context));
                    getFragmentActivity()
                            .startActivityForResult(pickerIntent, PeoplbrainEditorActivity.REQUEST_CODE_MEDIA_PICKER);
                }
            } else {
                System.out.println("checkSelfPermission");
                ActivityCompat.requestPermissions((Activity) context,
                        new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_READ_STORAGE_VIDEO);
            }

        } else if (mediaObjectViewHolder instanceof TextPageObjectViewHolder) {

            // The text card picks nothing: it empties the current page in place and turns it into
            // a text page. The cast throws if context is another type, so the null check only
            // catches a null context.
            PeoplbrainEditorActivity activity = (PeoplbrainEditorActivity) context;
            if (activity == null) {
                return;
            }
            Page page = activity.getCurrentPage();
            if (page != null) {
                // Remove All Elements
                for (int i = page.getElements().size() - 1; i >= 0; i--) {
                    page.getElements().remove(i);
                }
                // After clearing, the page gets the default layout and type text, and updateData
                // is called on the activity before the success snackbar is shown.
                page.setLayout(Page.LayoutType.DEFAULT.getValue());
                page.setType("text");
                activity.updateData();
                View contentView = activity.findViewById(R.id.peoplbrain_editor_content);
                GlobalUtils.displayNeutralSnackBar(
                        contentView,
                        context,
                        context.getResources()
                                .getString(R.string.peoplbrain_editor_add_page_success),
                        Snackbar.LENGTH_LONG);
                // Pops the activity's fragment back stack, then opens the WYSIWYG editor for the
                // page name; onTypeSelected still runs afterwards and dismisses this sheet.
                activity.getSupportFragmentManager().popBackStack();
                openWysiwygEditor();
            }

        } else if (mediaObjectViewHolder instanceof WebLinkObjectViewHolder) {

            if (getFragmentActivity() instanceof PeoplbrainEditorActivity) {
                // The web link picker receives the editor session id and returns under
                // REQUEST_CODE_WEB_PICKER.
                Intent intent = new Intent(context, WebLinkActivity.class);
                intent.putExtra(
                        "peoplbrain.weblink.extra.SESSION_ID",
                        ((PeoplbrainEditorActivity) getFragmentActivity()).getSession());
                getFragmentActivity().startActivityForResult(intent, PeoplbrainEditorActivity.REQUEST_CODE_WEB_PICKER);
            }

        } else if (mediaObjectViewHolder instanceof BrightCoveObjectViewHolder) {

            // Nothing is launched for this type

        } else if (mediaObjectViewHolder instanceof GoogleObjectViewHolder) {

            // Nothing is launched for this type

        } else if (mediaObjectViewHolder instanceof DemoObjectViewHolder) {

            if (getFragmentActivity() instanceof PeoplbrainEditorActivity) {
                // The demo picker reuses REQUEST_CODE_WEB_PICKER, so its result arrives under the
                // same code as the web link picker.
                Intent intent = new Intent(context, DemoActivity.class);
                intent.putExtra(
                        "server", ((PeoplbrainEditorActivity) getFragmentActivity()).getServer());
                getFragmentActivity().startActivityForResult(intent, PeoplbrainEditorActivity.REQUEST_CODE_WEB_PICKER);
            }

        } else if (mediaObjectViewHolder instanceof BurstModeViewHolder) {
            if (getFragmentActivity() instanceof PeoplbrainEditorActivity) {
                // Opens the bundled camera in burst mode for photos only; its result shares
                // REQUEST_CODE_MEDIA_PICKER with the media picker.
                Intent intent = new Intent(context, CameraActivity.class);
                intent.putExtra("burst_mode", true);
                intent.putExtra("photo", true);
                intent.putExtra("video", false);
                getFragmentActivity().startActivityForResult(intent, PeoplbrainEditorActivity.REQUEST_CODE_MEDIA_PICKER);
            }
        }
        fragment.onTypeSelected();
    }

    /**
     * Opens the WYSIWYG popup for the page-name field. The intent carries the current language,
     * the localized field title, an empty data map, and the activity's howto, server and session,
     * and the result returns to the activity under FORM_FIELD_UPDATED.
     */
    private void openWysiwygEditor() {
        PeoplbrainEditorActivity fragmentActivity = (PeoplbrainEditorActivity) fragment.getContext();
        if (fragmentActivity != null) {
            Intent intent = new Intent(fragment.getContext(), PopupEditWYSIWYGActivity.class);
            intent.putExtra("FIELD_ID", FormFieldUpdater.FORM_FIELD_ID_PAGE_NAME);
            intent.putExtra("lang", fragmentActivity.getCurrentLang());
            intent.putExtra("field_name", fragmentActivity.getString(R.string.peoplbrain_editor_step_page_name));
            intent.putExtra("data", new HashMap());
            intent.putExtra("howto", fragmentActivity.getHowto());
            intent.putExtra("server", fragmentActivity.getServer());
            intent.putExtra("session", fragmentActivity.getSession());
            fragmentActivity.startActivityForResult(
                    intent, FormFieldUpdater.FORM_FIELD_UPDATED);
        }
    }

    /**
     * Null when the fragment is missing or not attached; every caller checks for this before
     * starting an activity.
     */
    public Activity getFragmentActivity() {
        if (fragment != null && fragment.getActivity() != null) {
            return fragment.getActivity();
        }
        return null;
    }
}
