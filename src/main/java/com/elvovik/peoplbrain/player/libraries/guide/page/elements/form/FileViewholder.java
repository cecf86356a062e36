/*
 * Shows a form element that asks the user to upload a file, image or video, and launches the
 * matching picker when tapped. bindView calls updateUploadViews, which sizes the upload button
 * from the ratio and labels it from the form's mimetypes. When there is no user with a positive
 * id, it shows a login button; otherwise it wires the upload button and preview to
 * checkPermissionAndPick. That method either requests storage read permission or goes through
 * launchChooser, which picks an in-app picker, a file chooser, the system content chooser or the
 * camera from the mimetypes value and a server setting. Every launch and the permission request
 * cast the player view's context to Activity, so that context must be an Activity.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;
import com.elvovik.peoplbrain.player.libraries.fragments.player.PicomtoPlayerPageFragment;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.PicomtoAppCompatButton;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity.FileActivity;
import com.elvovik.peoplbrain.player.libraries.utils.FileChooserActivity;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.picker.PickerActivity;
import com.bumptech.glide.Glide;

import java.io.File;
import java.net.URLConnection;

import net.sourceforge.opencamera.PicomtoCameraActivity;

public class FileViewholder extends EditableViewholder {


    public FileViewholder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Rebuilds the upload UI from the current form state each time the element is bound. The three
     * views are looked up by id, and any of them may be absent from the layout, so each use is
     * null-checked.
     */
    protected void updateUploadViews() {

        Button linkConnexion = itemView.findViewById(R.id.upload_connection_button);
        PicomtoAppCompatButton upload = itemView.findViewById(R.id.upload_file);
        ImageView preview = itemView.findViewById(R.id.image_uploaded);

        if (upload != null) {
            // Text size in pixels is ratio × (font-size resource / 100) × 11.94. For example,
            // ratio 2 and a resource value of 150 give 2 × 1.5 × 11.94 = 35.82 px.
            upload.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRatio() * (itemView.getResources().getInteger(R.integer.peoplbrain_fontsize_select) / (float) 100) * 11.94f);
            // Padding scales with the ratio: at ratio 1.5 this gives 18 px left and right and 12
            // px top and bottom.
            upload.setPadding((int) (12 * getRatio()), (int) (8 * getRatio()), (int) (12 * getRatio()), (int) (8 * getRatio()));
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)
                    upload.getLayoutParams();
            layoutParams.height = (int) (itemView.getResources().getInteger(R.integer.picomto_size_button_height) * getRatio());
            // The ratio is truncated to an int for the icon size, so a ratio of 1.9 passes 1.
            upload.updateSizeIcon((int) getRatio(), PicomtoAppCompatButton.LEFT_DRAWABLE);
            upload.setVisibility(View.VISIBLE);

            // The stored error flag drives the required-state display only when the form has one;
            // a null flag leaves that state unchanged here.
            if (getPreviewForm() != null && getPreviewForm().getHasError() != null)
               manageRequireState(getPreviewForm().getHasError());

        }

        if (upload != null && getPreviewForm() != null && getPreviewForm().getMimetypes() != null) {

            // Picks the button label from the mimetypes value; any value outside the five listed
            // keeps whatever text the button already has.
            switch (getPreviewForm().getMimetypes()) {
                case "image":
                    upload.setText(itemView.getResources().getString(R.string.peoplbrain_player_upload_text_image));
                    break;
                case "video":
                    upload.setText(itemView.getResources().getString(R.string.peoplbrain_player_upload_text_video));
                    break;
                case "media":
                    upload.setText(itemView.getResources().getString(R.string.peoplbrain_player_upload_text_media));
                    break;
                case "file":
                    upload.setText(itemView.getResources().getString(R.string.peoplbrain_player_upload_text_file));
                    break;
                case "all":
                    upload.setText(itemView.getResources().getString(R.string.peoplbrain_player_upload_text_all));
                    break;
                default:
                    break;
            }

        }

        // If no user
        if (getPeoplbrainPlayerView().getUserSession() == null || getPeoplbrainPlayerView().getUserSession().getUser(itemView.getContext()) == null || getPeoplbrainPlayerView().getUserSession().getUser(itemView.getContext()).getId() == null || getPeoplbrainPlayerView().getUserSession().getUser(itemView.getContext()).getId() <= 0) {

            // Reset the required state and display the connection button
            manageRequireState(false);

            // In simulation mode the login button is neither shown nor given a click listener.
            if (linkConnexion != null && !getPeoplbrainPlayerView().isOptionSimulation()) {
                linkConnexion.setVisibility(View.VISIBLE);
                linkConnexion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getPeoplbrainPlayerView().getEventListener() != null) {
                            // Every registered listener receives onLoginEvent; a null listener
                            // collection only logs to standard error.
                            for (PeoplbrainPlayerEventListener listener : getPeoplbrainPlayerView().getEventListener()) {
                                listener.onLoginEvent();
                            }
                        } else
                            System.err.println("FileViewHolder - Click, but listener undefined");
                    }

                });
            }

        } else {

            // One listener is shared by the upload button and the preview image, so tapping either
            // starts the same permission check and picker flow.
            View.OnClickListener buttonUpload = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPermissionAndPick();
                }
            };

            // In simulation mode the upload button gets no click listener here and so starts
            // nothing.
            if (upload != null && !getPeoplbrainPlayerView().isOptionSimulation()) {
                upload.setOnClickListener(buttonUpload);
            }

            if (preview != null && getPreviewForm() != null) {
                // The form's current file takes priority over the path of a previous answer. The
                // previous answer also supplies its value as the label for non-media previews.
                if (getPreviewForm().getFile() != null)
                    showPreview(preview, upload, buttonUpload, getPreviewForm().getFile(), null);
                else if (getPreviewForm().getPreviousAnswer() != null && getPreviewForm().getPreviousAnswer().getPath() != null) {
                    showPreview(preview, upload, buttonUpload, getPreviewForm().getPreviousAnswer().getPath(), getPreviewForm().getPreviousAnswer().getValue().toString());
                } else {
                    // With neither a file nor a previous path, the preview is cleared and removed
                    // from layout.
                    preview.setImageDrawable(null);
                    preview.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Chooses between an image preview and an attachment-style button from the MIME type guessed
     * from the name, then clears the required state and makes the preview reopen the picker.
     */
    protected void showPreview(ImageView preview, Button upload, View.OnClickListener buttonUpload, Object pathToPreview, String valuePreview) {
        // The guess uses only the name's extension: a File named photo.png gives image/png and
        // takes the preview branch, while a name with no recognised extension gives null and takes
        // the attachment branch.
        String mimeType = URLConnection.guessContentTypeFromName((pathToPreview instanceof File) ? ((File) pathToPreview).getName() : pathToPreview.toString());
        // If it is video or image
        if (mimeType != null && (mimeType.startsWith("video") || mimeType.startsWith("image"))) {

            // A load failure is printed and swallowed, so the preview is still made visible below.
            try {
                loadImage(preview, pathToPreview);
            } catch (Exception e) {
                e.printStackTrace();
            }
            preview.setVisibility(View.VISIBLE);
            // The upload button is hidden behind the preview, except when GlassesHelper.isRealwear
            // returns true, where both remain visible.
            if (!GlassesHelper.isRealwear(itemView.getContext()))
                if (upload != null)
                    upload.setVisibility(View.GONE);
        } else {
            // Non-media results are shown on the upload button itself, so the preview is hidden
            // only when that button exists to take its place.
            if (upload != null) {
                preview.setVisibility(View.GONE);
                upload.setVisibility(View.VISIBLE);
                upload.setCompoundDrawablesWithIntrinsicBounds(((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? itemView.getResources().getDrawable(R.drawable.ic_attach_file_24dp) : AppCompatResources.getDrawable(itemView.getContext(), R.drawable.ic_attach_file_24dp)), null, null, null);
                // A File shows its own name; any other path object shows valuePreview, which is
                // the previous answer's value or null when called for the form's current file.
                if (pathToPreview instanceof File) {
                    upload.setText(((File) pathToPreview).getName());
                } else {
                    upload.setText(valuePreview);
                }
            }
        }

        // A preview of either kind clears the required state.
        manageRequireState(false);

        // Tapping the preview reopens the picker through the shared listener, except in simulation
        // mode, where its click listener is removed.
        preview.setOnClickListener(getPeoplbrainPlayerView().isOptionSimulation() ? null : buttonUpload);
    }

    /**
     * Delegates to Glide with the File or path object as given; subclasses can override this to
     * change how previews load.
     */
    protected void loadImage(ImageView preview, Object pathToPreview) {
        Glide.with(itemView.getContext()).load(pathToPreview).into(preview);
    }


    /**
     * Extends the base enabling to the upload button and preview, so a disabled element takes no
     * taps on either.
     */
    @Override
    protected void setItemEnabledState(boolean enabled) {

        super.setItemEnabledState(enabled);

        PicomtoAppCompatButton upload = itemView.findViewById(R.id.upload_file);
        ImageView preview = itemView.findViewById(R.id.image_uploaded);

        if (upload != null) {
            upload.setEnabled(enabled);
        }

        if (preview != null) {
            preview.setEnabled(enabled);
        }
    }

    /**
     * The base bind runs first; updateUploadViews then reads the form, ratio and player view
     * through the inherited getters.
     */
    @Override
    public void bindView(PageElement pageElement, PeoplbrainPlayerView peoplbrainPlayerView, float ratio, String formIdentifier, Page page) {

        super.bindView(pageElement, peoplbrainPlayerView, ratio, formIdentifier, page);

        updateUploadViews();
    }


    /**
     * Returns FileActivity as this element's activity class; getRequestCode below pairs it with
     * that activity's request code.
     */
    @Override
    public Class getClassActivity() {
        return FileActivity.class;
    }

    @Override
    public Integer getRequestCode() {
        return FileActivity.REQUEST_CODE_FILE_ACTIVITY;
    }


    /**
     * Checks the storage read permission, then opens the chooser matching the form's mimetypes
     */
    protected void checkPermissionAndPick() {

        // Without READ_EXTERNAL_STORAGE the method only requests it under REQUEST_READ_STORAGE and
        // returns. No chooser opens until this method is called again with the permission granted.
        int permissionCheckoutResult = ContextCompat.checkSelfPermission(getPeoplbrainPlayerView().getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheckoutResult != PackageManager.PERMISSION_GRANTED) {
            System.out.println("checkSelfPermission");
            ActivityCompat.requestPermissions(
                    (Activity) getPeoplbrainPlayerView().getContext(),
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                    PicomtoPlayerPageFragment.REQUEST_READ_STORAGE);
        } else {
            launchChooser(getPageElement(), getPeoplbrainPlayerView());
        }
    }

    /**
     * Reads the form from the element's preview; when the element is null or its preview is not a
     * PreviewForm, nothing is launched.
     */
    private void launchChooser(PageElement pe, PeoplbrainPlayerView pv) {

        PreviewForm previewForm = null;

        if (pe != null && pe.getPreview() instanceof PreviewForm)
            previewForm = (PreviewForm) pe.getPreview();


        if (previewForm != null) {

            if (previewForm.getMimetypes() != null) {

                // The element is serialised into a bundle under "page.element". Only the image,
                // video and media pickers receive it, while the file choosers get the element as a
                // separate extra.
                Bundle bundle = new Bundle();
                bundle.putSerializable("page.element", pe);

                switch (previewForm.getMimetypes()) {
                    case "image":
                        launchImagePicker(pv, bundle);
                        break;
                    case "video":
                        launchVideoPicker(pv, bundle);
                        break;
                    case "media":
                        launchMediaPicker(pv, bundle);
                        break;
                    case "file":
                        launchFileChooser(pe, pv);
                        break;
                    // "all" and any unrecognised mimetypes value both open the all-file chooser.
                    default:
                        launchAllFileChooser(pe, pv);
                        break;
                }

            }
            else {
                // A form with no mimetypes falls back to the system content chooser for any
                // openable file.
                launchContentChooser(pv);
            }


        }

    }

    /**
     * When the server enables sending all files, opens the in-app picker for both images and
     * videos, limited to one item and to the server's video duration; otherwise the camera opens
     * instead.
     */
    private void launchMediaPicker(PeoplbrainPlayerView pv, Bundle bundle) {
        // Media picker
        if (isSendAllFileEnabled(pv)) {
            Intent intent = new Intent(pv.getContext(), PickerActivity.class);
            intent.putExtra("extra.bundle", bundle);
            intent.putExtra("limit.media.count", 1);
            intent.putExtra("video.duration", GlobalUtils.getVideoDuration(pv.getServer(), itemView.getContext()));
            ((Activity) pv.getContext()).startActivityForResult(intent, PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_VIDEO_OR_PICTURE);
        } else {
            launchCameraActivity();
        }
    }

    private void launchAllFileChooser(PageElement pe, PeoplbrainPlayerView pv) {
        // Chooser for all file types
        Intent intent = new Intent(pv.getContext(), FileChooserActivity.class);
        if (GlobalUtils.getMimeTypeArray(pv.getServer(), "all") != null) {
            intent.putExtra("file.chooser.activity.extra.type", GlobalUtils.getMimeTypeArray(pv.getServer(), "all"));
        } else {
            intent.putExtra("file.chooser.activity.extra.type", "*/*");
        }
        intent.putExtra("file.chooser.activity.extra.page.element", pe);
        intent.putExtra("file.chooser.activity.extra.category", Intent.CATEGORY_OPENABLE);
        intent.putExtra("file.chooser.activity.extra.request.int", PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_FILE);
        intent.putExtra("file.chooser.activity.extra.text.chooser", itemView.getResources().getString(R.string.peoplbrain_player_select_file));
        // If no activity matches, the exception is printed and nothing opens.
        try {
            ((Activity) pv.getContext()).startActivityForResult(intent, PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_FILE);
        } catch (android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the platform's ACTION_GET_CONTENT wrapped in a chooser, restricted to openable content
     * of any type; a missing handler is ignored with no output.
     */
    private void launchContentChooser(PeoplbrainPlayerView pv) {
        // default File content picker
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            ((Activity) pv.getContext()).startActivityForResult(Intent.createChooser(intent, itemView.getResources().getString(R.string.peoplbrain_player_select_file)), PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_FILE);
        } catch (android.content.ActivityNotFoundException ex) {
        }
    }

    /**
     * Works like the media picker but restricted to video, with its own request code so the result
     * can be told apart from pictures.
     */
    private void launchVideoPicker(PeoplbrainPlayerView pv, Bundle bundle) {
        // Video picker
        if (isSendAllFileEnabled(pv)) {
            Intent intent = new Intent(pv.getContext(), PickerActivity.class);
            intent.putExtra("media.type", PickerActivity.MEDIA_TYPE_VIDEO);
            intent.putExtra("video.duration", GlobalUtils.getVideoDuration(pv.getServer(), itemView.getContext()));
            intent.putExtra("limit.media.count", 1);
            intent.putExtra("extra.bundle", bundle);
            ((Activity) pv.getContext()).startActivityForResult(intent, PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_VIDEO);
        } else {
            launchCameraActivity();
        }
    }

    /**
     * Works like the all-file chooser but with the server's "file" MIME list, the document chooser
     * title and REQUEST_SELECT_UPLOAD_FILE_DOCUMENT.
     */
    private void launchFileChooser(PageElement pe, PeoplbrainPlayerView pv) {
        // Document file chooser
        Intent intent = new Intent(pv.getContext(), FileChooserActivity.class);
        if (GlobalUtils.getMimeTypeArray(pv.getServer(), "file") != null) {
            intent.putExtra("file.chooser.activity.extra.type", GlobalUtils.getMimeTypeArray(pv.getServer(), "file"));
        } else {
            intent.putExtra("file.chooser.activity.extra.type", "*/*");
        }
        intent.putExtra("file.chooser.activity.extra.page.element", pe);
        intent.putExtra("file.chooser.activity.extra.category", Intent.CATEGORY_OPENABLE);
        intent.putExtra("file.chooser.activity.extra.request.int", PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_FILE_DOCUMENT);
        intent.putExtra("file.chooser.activity.extra.text.chooser", itemView.getResources().getString(R.string.peoplbrain_player_select_document_file));
        try {
            ((Activity) pv.getContext()).startActivityForResult(intent, PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_FILE_DOCUMENT);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Image-only picker limited to one item, with no video duration passed; the camera is the
     * fallback when sending all files is disabled.
     */
    private void launchImagePicker(PeoplbrainPlayerView pv, Bundle bundle) {
        // Image picker
        if (isSendAllFileEnabled(pv)) {
            Intent intent = new Intent(pv.getContext(), PickerActivity.class);
            intent.putExtra("media.type", PickerActivity.MEDIA_TYPE_IMAGE);
            intent.putExtra("limit.media.count", 1);
            intent.putExtra("extra.bundle", bundle);
            ((Activity) pv.getContext()).startActivityForResult(intent, PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_PICTURE);
        } else {
            launchCameraActivity();
        }
    }

    /**
     * Opens the activity from getCameraActivityClass, with the element in a bundle and photo and
     * video flags set from the form's mimetypes.
     */
    protected void launchCameraActivity() {
        // Use opencamera
        Intent intent = new Intent(getPeoplbrainPlayerView().getContext(), getCameraActivityClass());
        Bundle bundle = new Bundle();
        bundle.putSerializable("page.element", getPageElement());
        // "image" allows only photos, "video" only videos, and "all", "file" or "media" allow
        // both; any other value sets neither flag.
        switch (getPreviewForm().getMimetypes()) {
            case "image":
                intent.putExtra("photo", true);
                intent.putExtra("video", false);
                break;
            case "video":
                intent.putExtra("photo", false);
                intent.putExtra("video", true);
                break;
            case "all":
            case "file":
            case "media":
                intent.putExtra("photo", true);
                intent.putExtra("video", true);
                break;
        }
        intent.putExtra("extra.bundle", bundle);
        // Unlike the pickers, the camera receives the video duration as a String.
        intent.putExtra("video.duration", String.valueOf(GlobalUtils.getVideoDuration(getPeoplbrainPlayerView().getServer(), getPeoplbrainPlayerView().getContext())));
        try {
            ((Activity) getPeoplbrainPlayerView().getContext()).startActivityForResult(intent, 8748);
        } catch (android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hook for subclasses to substitute a different camera activity.
     */
    protected Class getCameraActivityClass() {
        return PicomtoCameraActivity.class;
    }


    /**
     * Reads the server setting that chooses between the in-app pickers (true) and the camera
     * (false) for image, video and media forms.
     */
    protected boolean isSendAllFileEnabled(PeoplbrainPlayerView pv) {
        return GlobalUtils.getSendAllFileValue(pv.getServer());
    }

}
