/*
 * Binds a file-upload form item on glass and sends the user to capture, a media picker or the
 * system file chooser. The entry point is checkPermissionAndPick. Without read-storage permission
 * it only requests it. With permission it shows a choice dialog when sending any file is enabled,
 * or else launches the camera activity. The dialog sends its first entries to launchCapture and
 * the rest to launchPicker, and both choose their intent from the form's mimetype string. Results
 * go back to the host activity under request codes 8749 or 8758, or under the fragment's upload
 * code.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.fragments.player.PicomtoPlayerPageFragment;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.FileViewholder;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.picker.GlassPickerActivity;
import com.elvovik.picker.PickerActivity;

import net.sourceforge.opencamera.GlassCameraActivity;

public class FileGlassViewholder extends FileViewholder {

    public FileGlassViewholder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindView(PageElement pageElement, PeoplbrainPlayerView peoplbrainPlayerView, float ratio,
                         String currentLanguage, Page pageShowed) {
        super.bindView(pageElement, peoplbrainPlayerView, ratio, currentLanguage, pageShowed);
        // Bottom padding grows from 8 to 12 units once a file is attached; with ratio 2 that is 16
        // px against 24 px. This line expects getPreviewForm() to be non-null.
        itemView.setPadding((int) (12 * ratio), (int) (8 * ratio), (int) (12 * ratio), getPreviewForm()
                .getFile() != null ? (int) (12 * ratio) : (int) (8 * ratio));
    }


    /**
     * Any mediaType other than "video", including null, falls back to image capture.
     */
    protected void launchCapture(String mediaType) {
        Intent i;
        if ("video".equals(mediaType)) {
            i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        } else {
            i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        // The player view's context must be an Activity, because the result comes back to it with
        // request code 8749. If no app handles the capture intent, the exception is only printed
        // and nothing opens.
        try {
            ((Activity) getPeoplbrainPlayerView().getContext()).startActivityForResult(i, 8749);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only an attached file counts as an answer here; the current answer value is not checked.
     */
    @Override
    public boolean isAnswered() {
        return getPreviewForm() != null && getPreviewForm().getFile() != null;
    }

    @Override
    public boolean isEnableForGlass() {
        return enableForGlassConditions();
    }

    @Override
    protected void checkPermissionAndPick() {
        // When permission is missing, this call only requests it, under REQUEST_READ_STORAGE, and
        // opens nothing.
        if (ContextCompat.checkSelfPermission(getPeoplbrainPlayerView().getContext(), Manifest.permission
                .READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            System.out.println("checkSelfPermission");
            ActivityCompat.requestPermissions((Activity) getPeoplbrainPlayerView().getContext(), new String[]{Manifest
                            .permission.READ_EXTERNAL_STORAGE},
                    PicomtoPlayerPageFragment.REQUEST_READ_STORAGE);
        } else {
            // With sending any file disabled, the choice dialog is skipped and the camera activity
            // opens directly.
            if (isSendAllFileEnabled(getPeoplbrainPlayerView())) {
                showPickerDialog();
            } else {
                launchCameraActivity();
            }
        }
    }

    /**
     * Item indices must follow the order of the chosen string array, because the click handler
     * maps index 0 (and 1 for the mixed list) to capture. A null mimetype string takes the
     * mixed list.
     */
    private void showPickerDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getPeoplbrainPlayerView().getContext());
        int actionArray;
        // A null mimetype is turned into "" so the switch on strings does not throw. Any value
        // other than "image" or "video" then takes the mixed list.
        switch (getPreviewForm().getMimetypes() != null ? getPreviewForm().getMimetypes() : "") {
            case "image":
                actionArray = (R.array.action_picker_picture_glass);
                break;
            case "video":
                actionArray = (R.array.action_picker_video_glass);
                break;
            default:
                actionArray = (R.array.action_picker_video_picture_glass);
                break;


        }
        alertDialogBuilder.setItems(actionArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The mimetype is read again at click time, so the index mapping matches the array
                // chosen above only while the form's mimetype is unchanged. With "video", item 0
                // captures video and item 1 goes to launchPicker. In the mixed list, items 0 and 1
                // capture an image and a video, and item 2 onward picks.
                switch (getPreviewForm().getMimetypes() != null ? getPreviewForm().getMimetypes() : "") {
                    case "image":
                        if (which == 0) {
                            launchCapture("image");
                            return;
                        }
                        break;
                    case "video":
                        if (which == 0) {
                            launchCapture("video");
                            return;
                        }
                        break;
                    default:
                        if (which == 0) {
                            launchCapture("image");
                            return;
                        } else if (which == 1) {
                            launchCapture("video");
                            return;
                        }
                        break;
                }
                // Every index that no case above maps to capture ends here.
                launchPicker();

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (alertDialog != null) {
            // The voice-command description is set on the list before show, so it is already there
            // when the dialog appears.
            alertDialog.getListView().setContentDescription(itemView.getResources().getString(R.string
                    .picomto_voice_command_option_alert_dialog));
            alertDialog.show();
        }
    }

    /**
     * Replaces the base camera activity with the glass camera activity from the bundled camera
     * library.
     */
    @Override
    protected Class getCameraActivityClass() {
        return GlassCameraActivity.class;
    }

    /**
     * Does nothing without a preview form. With a mimetype set, it opens the glass picker limited
     * to one item, passes the page element in a bundle, and uses request code 8758. With no
     * mimetype, it falls back to the system file chooser.
     */
    private void launchPicker() {
        if (getPreviewForm() != null) {
            if (getPreviewForm().getMimetypes() != null) {
                Bundle bundle = new Bundle();
                // The page element is serialized into the bundle that goes with every picker
                // intent as "extra.bundle".
                bundle.putSerializable("page.element", getPageElement());
                switch (getPreviewForm().getMimetypes()) {
                    case "image":
                        try {
                            Intent intent = new Intent(getPeoplbrainPlayerView().getContext(), GlassPickerActivity.class);
                            intent.putExtra("media.type", PickerActivity.MEDIA_TYPE_IMAGE);
                            intent.putExtra("limit.media.count", 1);
                            intent.putExtra("extra.bundle", bundle);
                            ((Activity) getPeoplbrainPlayerView().getContext()).startActivityForResult(intent,
                                    8758);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "video":
                        try {
                            Intent intent = new Intent(getPeoplbrainPlayerView().getContext(), GlassPickerActivity.class);
                            intent.putExtra("media.type", PickerActivity.MEDIA_TYPE_VIDEO);
                            // Only the video branch and the mixed branch pass a duration.
                            // GlobalUtils works it out from the player view's server and context.
                            intent.putExtra("video.duration", GlobalUtils.getVideoDuration(getPeoplbrainPlayerView()
                                    .getServer(), getPeoplbrainPlayerView().getContext()));
                            intent.putExtra("limit.media.count", 1);
                            intent.putExtra("extra.bundle", bundle);
                            ((Activity) getPeoplbrainPlayerView().getContext()).startActivityForResult(intent,
                                    8758);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Any other mimetype sends no media.type extra, but it still passes the
                    // one-item limit and the duration.
                    default:
                        try {
                            Intent intent = new Intent(getPeoplbrainPlayerView().getContext(), GlassPickerActivity.class);
                            intent.putExtra("extra.bundle", bundle);
                            intent.putExtra("limit.media.count", 1);
                            intent.putExtra("video.duration", GlobalUtils.getVideoDuration(getPeoplbrainPlayerView()
                                    .getServer(), getPeoplbrainPlayerView().getContext()));

                            ((Activity) getPeoplbrainPlayerView().getContext()).startActivityForResult(intent,
                                    8758);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        break;
                }

            } else {
                // With no mimetype, any file type is allowed through a generic content chooser
                // that answers with REQUEST_SELECT_UPLOAD_FILE. If no handler exists, the
                // exception is swallowed and nothing opens.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                try {
                    ((Activity) getPeoplbrainPlayerView().getContext()).startActivityForResult(Intent.createChooser
                            (intent, itemView.getResources()
                                    .getString(R.string.peoplbrain_player_select_file)), PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_FILE);
                } catch (android.content.ActivityNotFoundException ex) {
                }
            }

        }
    }
}
