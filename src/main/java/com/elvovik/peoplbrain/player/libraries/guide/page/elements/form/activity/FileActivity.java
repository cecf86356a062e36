/*
 * Lets the user attach one file to a form element, either by taking it with the camera or by
 * choosing it in a media picker or the system file chooser. Tapping the upload button or the
 * preview first checks storage read permission. Once it is granted, immediately or later through
 * onRequestPermissionsResult, a dialog offers camera or picker. Camera and picker results come
 * back through onActivityResult, which stores the chosen file on previewForm and finishes with the
 * page element and its position. The form's mimetypes value sets the dialog options, camera modes,
 * picker filter and button label.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.fragments.player.PicomtoPlayerPageFragment;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.PicomtoAppCompatButton;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.picker.GlassPickerActivity;
import com.elvovik.picker.PickerActivity;
import com.elvovik.picker.model.MediaItem;
import com.bumptech.glide.Glide;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;

import net.sourceforge.opencamera.GlassCameraActivity;

public class FileActivity extends DatacaptureActivity {

    /**
     * Request code exposed to callers; this class launches its own camera and picker with 8748 and
     * 8758 instead.
     */
    public static final int REQUEST_CODE_FILE_ACTIVITY = 352;

    /**
     * Fills the preview from the file already stored on previewForm, which must be non-null here.
     * Image and video files are drawn into the ImageView. Any other type hides the ImageView and
     * turns the button into a file chip with the attach icon and the file name, but only when a
     * button is given.
     */
    private void showPreview(ImageView preview, PicomtoAppCompatButton button) {
        // The type is guessed from the file name only: photo.jpg gives image/jpeg and takes the
        // image branch, while an unknown extension gives null and falls to the file chip.
        String typeTmp = URLConnection.guessContentTypeFromName(previewForm.getFile().getPath());
        if (typeTmp!=null && (typeTmp.startsWith("video") || typeTmp.startsWith("image"))) {
            // Errors thrown while starting the load are only printed, and the preview is still
            // made visible.
            try {
                Glide.with(this)
                        .load(previewForm.getFile())
                        .into(preview);
            } catch (Exception e) {
                e.printStackTrace();
            }
            preview.setVisibility(View.VISIBLE);
        } else if (button!=null) {
            preview.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            // Picks the drawable loader by API level: Resources.getDrawable from Lollipop on,
            // AppCompatResources below it.
            button.setCompoundDrawablesWithIntrinsicBounds(
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                            getResources().getDrawable(
                            R.drawable.ic_attach_file_24dp
                    ) :
                    AppCompatResources.getDrawable(this, R.drawable.ic_attach_file_24dp), null, null, null);
            button.setText(previewForm.getFile().getName());
        }
        // Tapping the preview reruns the same permission check and source dialog as the upload
        // button, so the user can replace the file.
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkStoragePermission();
            }
        });
    }

    /**
     * Looks up both views by id again and refreshes the preview; it does nothing if either view is
     * missing from the layout.
     */
    private void initPreview() {
        PicomtoAppCompatButton button = findViewById(R.id.upload_file);
        ImageView preview = findViewById(R.id.image_uploaded);
        if (preview != null && button != null) {
            showPreview(preview, button);
        }
    }

    /**
     * Entry point of every upload tap; the source dialog is shown directly only when read storage
     * permission is already granted.
     */
    private void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            System.out.println("checkSelfPermission");

            // When permission is missing, this call only requests it; the source dialog opens once
            // the grant arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PicomtoPlayerPageFragment.REQUEST_READ_STORAGE
            );
        } else {
            showFileSourceDialog();
        }
    }

    /**
     * Builds the choice list from the form's mimetypes. Video or image limit it to the matching
     * camera and picker pair, and anything else, null included, uses the combined list.
     */
    private void showFileSourceDialog() {
        AlertDialog.Builder choiceBuilder = new AlertDialog.Builder(this);

        int options = R.array.action_picker_video_picture_glass;

        // A null mimetypes is mapped to an empty string, so the switch cannot throw and lands in
        // default.
        switch (getPreviewForm().getMimetypes() != null ? getPreviewForm().getMimetypes() : "") {
            case "video":
                options = R.array.action_picker_video_glass;
                break;
            case "image":
                options = R.array.action_picker_picture_glass;
                break;
            default:
                options = R.array.action_picker_video_picture_glass;
                break;
        }

        // First option opens the camera, any other opens the picker
        choiceBuilder
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int index) {
                        if (index == 0) {
                            openCamera();
                        } else {
                            openFilePicker();
                        }
                    }
                });

        AlertDialog alertChoiceDialog = choiceBuilder.create();
        alertChoiceDialog.show();
    }

    /**
     * Launches the camera with request code 8748, which onActivityResult handles. The photo and
     * video extras follow mimetypes: all, file and media enable both, while null or an
     * unrecognised value sets neither extra.
     */
    private void openCamera() {
        Intent intent = new Intent(this, GlassCameraActivity.class);
        switch (previewForm.getMimetypes() != null ? previewForm.getMimetypes() : "") {
            case "video":
                intent.putExtra("photo", false);
                intent.putExtra("video", true);
                break;
            case "image":
                intent.putExtra("photo", true);
                intent.putExtra("video", false);
                break;
            case "all":
            case "file":
            case "media":
                intent.putExtra("photo", true);
                intent.putExtra("video", true);
            default:
                break;
        }
        // The server's maximum video duration is passed here as a string, unlike the picker
        // extras, which pass getVideoDuration's value as it is.
        intent.putExtra("video.duration",
                String.valueOf(
                        GlobalUtils.getVideoDuration(
                                getServer(),
                                this)
                )
        );
        startActivityForResult(intent, 8748);
    }

    /**
     * Does nothing when previewForm is null. With a mimetypes value it opens the in-app picker,
     * limited to one item, with request code 8758; without one it falls back to the system chooser
     * for any openable file.
     */
    private void openFilePicker(){
        if (getPreviewForm() != null) {
            if (getPreviewForm().getMimetypes()!=null) {
                Intent pickImageIntent;
                Bundle b = new Bundle();
                // The page element travels to the picker inside the extra bundle.
                b.putSerializable("page.element", getPageElement());

                switch (getPreviewForm().getMimetypes()) {
                    case "video":
                        pickImageIntent = new Intent(this, GlassPickerActivity.class);
                        // Video picking filters to videos and carries the duration limit; image
                        // picking filters to images and has no duration.
                        pickImageIntent.putExtra("media.type", PickerActivity.MEDIA_TYPE_VIDEO);
                        pickImageIntent.putExtra("video.duration",
                                GlobalUtils.getVideoDuration(getServer(),
                                        this));
                        pickImageIntent.putExtra("limit.media.count", 1);
                        pickImageIntent.putExtra("extra.bundle", b);
                        break;
                    case "image":
                        pickImageIntent = new Intent(this, GlassPickerActivity.class);
                        pickImageIntent.putExtra("media.type", PickerActivity.MEDIA_TYPE_IMAGE);
                        pickImageIntent.putExtra("limit.media.count", 1);
                        pickImageIntent.putExtra("extra.bundle", b);
                        break;
                    case "file":
                    case "media":
                    case "all":
                    // File, media, all and any other value leave media.type unset and keep the
                    // duration limit.
                    default:
                        pickImageIntent = new Intent(this, GlassPickerActivity.class);
                        pickImageIntent.putExtra("extra.bundle", b);
                        pickImageIntent.putExtra("limit.media.count", 1);
                        pickImageIntent.putExtra("video.duration", GlobalUtils.getVideoDuration(getServer(), this));
                        break;
                }
                startActivityForResult(pickImageIntent, 8758);
            } else {
                // Results from this chooser arrive under REQUEST_SELECT_UPLOAD_FILE, a code that
                // onActivityResult below does not test.
                Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
                fileIntent.setType("*/*");
                fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
                // If no app can handle the chooser, the exception is swallowed and the tap has no
                // effect.
                try {
                    startActivityForResult(
                            Intent.createChooser(
                                    fileIntent,
                                    getResources().getString(R.string.peoplbrain_player_select_file)
                            ),
                            PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_FILE);
                } catch (ActivityNotFoundException e) {
                }
            }
        }
    }

    /**
     * Scales the upload button with ratio, labels it by mimetypes and wires it to the permission
     * check, then shows the preview if a file is already attached.
     */
    protected void setupViews() {
        PicomtoAppCompatButton button = findViewById(R.id.upload_file);
        ImageView preview = findViewById(R.id.image_uploaded);
        if (button != null) {
            // Text size in pixels is ratio times the font size percentage times 11.94; for
            // example, ratio 2 and a setting of 100 give 2 × 1.0 × 11.94 = 23.88 px.
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ratio *
                    ((float) getResources().getInteger(R.integer.peoplbrain_fontsize_select) / 100f)
                    * 11.94f);
            button.setPadding(
                    (int) (ratio * 12f),
                    (int) (ratio * 8f),
                    (int) (ratio * 12f),
                    (int) (ratio * 8f)
            );
            // The cast assumes the button sits in a ConstraintLayout. Its height is the configured
            // button height times ratio, truncated to int.
            ConstraintLayout.LayoutParams parms = (ConstraintLayout.LayoutParams) button.getLayoutParams();
            parms.height = (int) ((float) getResources().getInteger(R.integer.picomto_size_button_height) * ratio);
            button.updateSizeIcon((int) ratio,PicomtoAppCompatButton.LEFT_DRAWABLE);
        }

        if (button != null) {
            // An unrecognised mimetypes value keeps the label from the layout.
            if (previewForm!=null && previewForm.getMimetypes()!=null) {
                switch (previewForm.getMimetypes()) {
                    case "video":
                        button.setText(getResources().getString(R.string.peoplbrain_player_upload_text_video));
                        break;
                    case "image":
                        button.setText(getResources().getString(R.string.peoplbrain_player_upload_text_image));
                        break;
                    case "file":
                        button.setText(getResources().getString(R.string.peoplbrain_player_upload_text_file));
                        break;
                    case "media":
                        button.setText(getResources().getString(R.string.peoplbrain_player_upload_text_media));
                        break;
                    case "all":
                        button.setText(getResources().getString(R.string.peoplbrain_player_upload_text_all));
                        break;
                }
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkStoragePermission();
                }
            });
        }

        // The preview is drawn only when a file is already attached, for instance when the
        // activity opens on an element that is already filled.
        if (preview != null && previewForm != null && previewForm.getFile() != null) {
            showPreview(preview, button);
        }
    }

    @Override
    protected void attachFile(PageElement element, ArrayList<String> paths, int requestCode) {
        super.attachFile(element, paths, requestCode);
        initPreview();
    }

    @Override
    protected void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("peoplbrain.player.datacapture.activity.extra.page.element", pageElement);
        data.putExtra("peoplbrain.player.datacapture.activity.extra.page.position", pagePosition);

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public int getViewStubLayout() {
        return R.layout.peoplbrain_player_datacapture_form_file;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8748) {

            if (resultCode != RESULT_OK || data == null || !data.hasExtra("picomto.activity.extra.item.media")) {
                return;
            } else {
                // The camera returns a single MediaItem.
                MediaItem item = (MediaItem) data.getSerializableExtra("picomto.activity.extra.item.media");

                if (item == null) {
                    return;
                }

                File f = new File(item.getPath());
                if (!f.exists() || !f.isFile()) {
                    return;
                } else {
                    getPreviewForm().setFile(f);
                    finishWithResult();
                }
            }

        } else if (requestCode == 8758) {

            if (resultCode != RESULT_OK || data == null || !data.hasExtra("com.elvovik.peoplbrain.editor.media.list.selected")) {
                return;
            } else {
                // The picker returns a list; with limit.media.count set to 1, only its first entry
                // is used.
                ArrayList<MediaItem> selected = (ArrayList<MediaItem>) data.getSerializableExtra("com.elvovik.peoplbrain.editor.media.list.selected");

                if (selected == null || selected.size() <= 0) {
                    return;
                }

                MediaItem item = null;
                item = selected.iterator().next();
                File f = new File(item.getPath());
                if (!f.exists() || !f.isFile()) {
                    return;
                } else {
                    getPreviewForm().setFile(f);
                    finishWithResult();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PicomtoPlayerPageFragment.REQUEST_READ_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showFileSourceDialog();
        }
    }

    @Override
    public void onClick(View v) {
        finishWithResult();
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();
    }
}
