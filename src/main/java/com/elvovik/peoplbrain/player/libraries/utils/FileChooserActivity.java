/*
 * Acts as a go-between for a system content picker. It reads MIME types, a PageElement, an intent
 * category, a chooser title and a request code from its launching intent, opens an
 * ACTION_GET_CONTENT chooser, and on return hands the picker's result back to its own caller with
 * the PageElement attached. onSaveInstanceState writes the same keys into the bundle. When the
 * activity is recreated, onCreate uses those saved keys to decide which extras to read again from
 * the launching intent, and it does not start a second chooser.
 */
package com.elvovik.peoplbrain.player.libraries.utils;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elvovik.peoplbrain.model.PageElement;

public class FileChooserActivity extends AppCompatActivity {

    /**
     * EXTRA_TYPE may carry either one MIME type String or a String array, and onCreate accepts
     * both forms.
     */
    public static final String EXTRA_TYPE = "file.chooser.activity.extra.type";
    public static final String EXTRA_PAGE_ELEMENT = "file.chooser.activity.extra.page.element";
    public static final String EXTRA_CATEGORY = "file.chooser.activity.extra.category";
    public static final String EXTRA_TEXT_CHOOSER = "file.chooser.activity.extra.text.chooser";
    public static final String EXTRA_REQUEST_INT = "file.chooser.activity.extra.request.int";

    /**
     * Keys of the result intent: the picker's own result Intent and the PageElement that was
     * passed in.
     */
    public static final String RESULT_DATA = "file.chooser.data";
    public static final String RESULT_PAGE_ELEMENT = "file.chooser.page.element";

    private String mimeType;
    private String[] mimeTypes;
    private PageElement pageElement;
    private String category;
    private String chooserTitle;
    /**
     * Boxed so that null means the extra was never given, in which case it is left out of the
     * saved state.
     */
    private Integer requestCode;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1641 is the code the chooser is started with below; results for other codes are ignored
        // and the activity stays open.
        switch (requestCode) {
            case 1641:

                if (resultCode == RESULT_OK) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra(RESULT_DATA, data);
                    resultIntent.putExtra(RESULT_PAGE_ELEMENT, pageElement);
                    setResult(RESULT_OK, resultIntent);
                } else {
                    setResult(RESULT_CANCELED);
                }

                // Finishes on success and on cancel alike, so this screen never outlives the
                // picker.
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(EXTRA_TYPE)) {
                // getStringArrayExtra gives null when the extra holds a single String, so that
                // case falls back to getStringExtra.
                mimeTypes = getIntent().getStringArrayExtra(EXTRA_TYPE);
                if (mimeTypes == null) {
                    mimeType = getIntent().getStringExtra(EXTRA_TYPE);
                }
            }
            if (savedInstanceState.containsKey(EXTRA_PAGE_ELEMENT)) {
                pageElement = (PageElement) getIntent().getSerializableExtra(EXTRA_PAGE_ELEMENT);
            }
            if (savedInstanceState.containsKey(EXTRA_CATEGORY)) {
                category = getIntent().getStringExtra(EXTRA_CATEGORY);
            }
            if (savedInstanceState.containsKey(EXTRA_TEXT_CHOOSER)) {
                chooserTitle = getIntent().getStringExtra(EXTRA_TEXT_CHOOSER);
            }
            if (savedInstanceState.containsKey(EXTRA_REQUEST_INT)) {
                requestCode = getIntent().getIntExtra(EXTRA_REQUEST_INT, 0);
            }
        } else if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().hasExtra(EXTRA_TYPE)) {
                if (getIntent().getStringArrayExtra(EXTRA_TYPE) != null) {
                    mimeTypes = getIntent().getStringArrayExtra(EXTRA_TYPE);
                } else if (getIntent().getStringExtra(EXTRA_TYPE) != null) {
                    mimeType = getIntent().getStringExtra(EXTRA_TYPE);
                }
            }

            if (getIntent().hasExtra(EXTRA_PAGE_ELEMENT)) {
                pageElement = (PageElement) getIntent().getSerializableExtra(EXTRA_PAGE_ELEMENT);
            }
            if (getIntent().hasExtra(EXTRA_CATEGORY)) {
                category = getIntent().getStringExtra(EXTRA_CATEGORY);
            }
            if (getIntent().hasExtra(EXTRA_TEXT_CHOOSER)) {
                chooserTitle = getIntent().getStringExtra(EXTRA_TEXT_CHOOSER);
            }
            if (getIntent().hasExtra(EXTRA_REQUEST_INT)) {
                requestCode = getIntent().getIntExtra(EXTRA_REQUEST_INT, 0);
            }

        }

        Intent target = new Intent(Intent.ACTION_GET_CONTENT);
        if (mimeType != null) {
            target.setType(mimeType);
        } else if (mimeTypes != null) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                String mimetypeseparatedbyvertical = "";

                for (String mimeTypeTemp : mimeTypes) {
                    mimetypeseparatedbyvertical = mimetypeseparatedbyvertical + mimeTypeTemp + "|";
                }

                mimetypeseparatedbyvertical = mimetypeseparatedbyvertical.substring(0, mimetypeseparatedbyvertical.lastIndexOf("|"));
                target.setType(mimetypeseparatedbyvertical);
            } else {
                target.setType(mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
                if (mimeTypes.length > 0) {
                    target.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                }
            }

        }
        target.addCategory(category);

        // Starting the chooser only on first creation keeps a recreated activity from opening a
        // second one; the result still arrives through onActivityResult.
        if (savedInstanceState == null) {
            Intent intent = Intent.createChooser(target, chooserTitle);
            startActivityForResult(intent, 1641);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both type forms share EXTRA_TYPE, the key onCreate checks for, and onCreate sets at most
        // one of them.
        if (mimeType != null) {
            outState.putString(EXTRA_TYPE, mimeType);
        }
        if (mimeTypes != null) {
            outState.putStringArray(EXTRA_TYPE, mimeTypes);
        }
        if (pageElement != null) {
            outState.putSerializable(EXTRA_PAGE_ELEMENT, pageElement);
        }
        if (category != null) {
            outState.putString(EXTRA_CATEGORY, category);
        }
        if (chooserTitle != null) {
            outState.putString(EXTRA_TEXT_CHOOSER, chooserTitle);
        }
        if (requestCode != null) {
            outState.putInt(EXTRA_REQUEST_INT, requestCode);
        }
    }
}
