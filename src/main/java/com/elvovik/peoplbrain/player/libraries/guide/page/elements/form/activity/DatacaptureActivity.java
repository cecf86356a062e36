/*
 * Serves as the base screen for editing one form element of a player page, and is launched for a
 * result with extras that carry the element, language, page position, scale ratio and server.
 * onCreate reads those extras, inflates the subclass layout from getViewStubLayout into a
 * ViewStub, takes the element's preview as a PreviewForm, and builds the shared question,
 * validator, description and action-button views. Subclasses add their own views after
 * super.onCreate and usually finish through finishWithResult, which sends the element and its
 * position back. onActivityResult collects a file path from the signature, media-picker or
 * file-chooser screens and attaches it to the element's PreviewForm through attachFile. The Up
 * button ends the screen without setting a result.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.model.form.DateForm;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.fragments.player.PicomtoPlayerPageFragment;
import com.elvovik.peoplbrain.player.libraries.utils.FileUploaderUtils;
import com.elvovik.picker.model.MediaItem;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Activity parente des Activity de saisie de données Player
 */
public abstract class DatacaptureActivity extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * CONST D'ENVOI DE PARAMETRES
     */
    public final static int REQUEST_CODE_DATACAPTURE_ACTIVITY = 351;
    /**
     * Intent extra keys shared with the launching code: onCreate reads all of them, and
     * finishWithResult sends back EXTRA_PAGE_ELEMENT and EXTRA_PAGE_POSITION.
     */
    public final static String EXTRA_PAGE_ELEMENT = "peoplbrain.player.datacapture.activity.extra.page.element";
    public final static String EXTRA_LANG = "peoplbrain.player.datacapture.activity.extra.lang";
    public final static String EXTRA_PAGE_POSITION = "peoplbrain.player.datacapture.activity.extra.page.position";
    public final static String EXTRA_SERVER = "peoplbrain.player.datacapture.activity.extra.server";
    public final static String EXTRA_RATIO = "peoplbrain.player.datacapture.activity.extra.ratio";

    /**
     * Element de la page (pour les éléments de types form uniquement)
     */
    protected PageElement pageElement;
    /**
     * PageElement.preview en tant que PreviewForm
     */
    protected PreviewForm previewForm;
    /**
     * Langue de Player
     */
    protected String currentLang;
    /**
     * Position de la page
     */
    protected int pagePosition;
    /**
     * Ratio de conversion des dimensions
     */
    protected float ratio;
    /**
     * Server
     */
    protected Server server;

    /**
     * Récupère le fichier choisi par l'utilisateur et l'attache à la preview de l'élément sur lequel il a cliqué
     *
     * @param pageElement PageElement
     * @param paths       ArrayList<String></String>
     * @param requestCode int
     */
    protected void attachFile(PageElement pageElement, ArrayList<String> paths, int requestCode) {
        // Only the first path is used, so when several media items come back, only the first one
        // is attached. An empty list or a null first entry leaves the preview unchanged.
        if (paths != null && paths.size() > 0 && paths.get(0) != null) {
            File selectedFile = new File(paths.get(0));
            if (pageElement != null && pageElement.getPreview() != null) {

                // The preview is cast without a type check, so this expects the element's preview
                // to be a PreviewForm.
                PreviewForm previewForm = (PreviewForm) pageElement.getPreview();
                previewForm.setFile(selectedFile);
            }
        }
    }

    /**
     * Cache le clavier
     */
    protected void hideKeyboard() {
        // Sets the window's soft-input state to hidden and also closes the open keyboard through
        // the focused view's token; any exception is logged and ignored so that finishing can go
        // on.
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Layout de l'activity parente
     *
     * @return Layout
     */
    protected int getContentLayout() {
        // The parent layout holds the views onCreate looks up: the ViewStub with id include, the
        // scroll container, the question block, the validator, the description and the action
        // button.
        return R.layout.peoplbrain_player_datacapture_activity;
    }

    /**
     * Finaliser l'activity en transmetetant les informations relatives à l'élément principal d'un objet
     */
    protected void finishWithResult() {
        // PageElement is read back with getSerializableExtra in onCreate, so the element travels
        // as a Serializable and the caller gets a copy that holds the edits. The result is
        // RESULT_OK with the element and its page position.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(DatacaptureActivity.EXTRA_PAGE_ELEMENT, pageElement);
        returnIntent.putExtra(DatacaptureActivity.EXTRA_PAGE_POSITION, pagePosition);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Langue de Player
     *
     * @return String
     */
    public String getCurrentLang() {
        return currentLang;
    }

    /**
     * Element de la page
     *
     * @return PageElement
     */
    public PageElement getPageElement() {
        return pageElement;
    }

    /**
     * Position de la page
     *
     * @return int
     */
    public int getPagePosition() {
        return pagePosition;
    }

    /**
     * Objet PreviewForm de l'élément
     *
     * @return PreviewForm
     */
    public PreviewForm getPreviewForm() {
        return previewForm;
    }

    /**
     * Ratio de conversion
     *
     * @return float
     */
    public float getRatio() {
        return ratio;
    }

    /**
     * Objet Server
     *
     * @return Server
     */
    public Server getServer() {
        return server;
    }

    /**
     * Layout du stub
     *
     * @return Layout
     */
    public abstract int getViewStubLayout();

    /**
     * Récupère le fichier renvoyé par la signature, la sélection de médias ou le sélecteur de fichier
     * et l'attache à l'élément de la page.
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    @TargetApi(value = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three request families are handled, and each ends by returning early or by filling
        // paths. Code 121 is the signature screen, the picture and video codes come from the media
        // picker, and the two file codes come from the file chooser. Any other code, a result
        // other than OK, or missing data returns without changes.
        super.onActivityResult(requestCode, resultCode, data);

        ArrayList<String> paths = null;

        // The signature screen returns a MediaItem; its path is used only when it is non-null and
        // an element is loaded.
        if (requestCode == 121) { // Récupère le résultat de l'activité de signature
            if (resultCode == RESULT_OK && data != null) {

                MediaItem mediaItem = (MediaItem) data.getSerializableExtra("peoplbrain.signature.file");
                if (mediaItem != null && mediaItem.getPath() != null && this.pageElement != null) {
                    paths = new ArrayList<>();
                    paths.add(mediaItem.getPath());
                } else {
                    return;
                }
            } else {
                return;
            }

        } else if (requestCode != PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_PICTURE && requestCode != PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_VIDEO && requestCode != PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_VIDEO_OR_PICTURE) {
            // This branch covers only the two file-chooser codes; any other code reaching it
            // returns at once.
            if (requestCode == PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_FILE_DOCUMENT || requestCode == PicomtoPlayerPageFragment.REQUEST_SELECT_UPLOAD_FILE) {

                if (RESULT_OK == resultCode && data != null) {

                    // Get the Uri of the selected file
                    Intent chooserResult = null;
                    // The chooser wraps its own result Intent in the "file.chooser.data" extra,
                    // and the selected file's Uri is read from that inner Intent.
                    if (data.getExtras() != null && data.hasExtra("file.chooser.data")) {
                        chooserResult = data.getParcelableExtra("file.chooser.data");
                    } else {
                        return;
                    }

                    if (chooserResult != null && this.pageElement != null) {
                        paths = new ArrayList<>();
                        try {

                            // A URISyntaxException is only logged and leaves paths empty, which
                            // the size check below then turns into a message for the user.
                            paths.add(FileUploaderUtils.getPath(this, chooserResult.getData()));
                        } catch (URISyntaxException use) {
                            use.printStackTrace();
                        }
                    } else {
                        return;
                    }
                    // An empty list or a null path means no usable file, so the user is asked to
                    // choose another file and nothing is attached.
                    if (paths.size() <= 0 || paths.get(0) == null) {
                        Toast.makeText(this, getResources().getString(R.string.peoplbrain_player_select_other_file), Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    return;
                }

            } else {
                return;
            }

        } else { // Récupère la liste des médias sélectionnés
            if (resultCode == RESULT_OK && data != null && this.pageElement != null) {
                // The media picker returns a list of MediaItem. A missing or empty list leaves
                // paths empty, and attachFile then ignores it.
                ArrayList<MediaItem> results = (ArrayList<MediaItem>) data.getSerializableExtra("com.elvovik.peoplbrain.editor.media.list.selected");
                paths = new ArrayList<>();
                if (results != null && results.size() > 0) {
                    for (MediaItem m : results) {
                        // A null path is still added; attachFile skips the list when the first
                        // entry is null.
                        paths.add(m.getPath());
                    }
                }
            } else {
                return;
            }
        }
        // pageElement is non-null here in every branch, because each one returns early without it.
        attachFile(pageElement, paths, requestCode);
    }

    /**
     * Initialisation de l'activity parente
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before the findViewById calls for the stub and the shared
        // views below.
        setContentView(getContentLayout());

        if (getIntent() != null) {
            // Each field is set only when its extra is present; otherwise it keeps its Java
            // default (null, 0 or 0f).
            if (getIntent().hasExtra(DatacaptureActivity.EXTRA_PAGE_ELEMENT)) {
                pageElement = (PageElement) getIntent().getSerializableExtra(DatacaptureActivity.EXTRA_PAGE_ELEMENT);
            }
            if (getIntent().hasExtra(DatacaptureActivity.EXTRA_RATIO)) {
                // Without EXTRA_RATIO the field stays 0f, and every size and padding below that is
                // multiplied by ratio becomes 0.
                ratio = getIntent().getFloatExtra(DatacaptureActivity.EXTRA_RATIO, 1);
            }
            if (getIntent().hasExtra(DatacaptureActivity.EXTRA_LANG)) {
                currentLang = getIntent().getStringExtra(DatacaptureActivity.EXTRA_LANG);
            }
            if (getIntent().hasExtra(DatacaptureActivity.EXTRA_PAGE_POSITION)) {
                pagePosition = getIntent().getIntExtra(DatacaptureActivity.EXTRA_PAGE_POSITION, 0);
            }
            if (getIntent().hasExtra(DatacaptureActivity.EXTRA_SERVER)) {
                server = (Server) getIntent().getSerializableExtra(DatacaptureActivity.EXTRA_SERVER);
            }
        }

        ViewStub stub = this.findViewById(R.id.include);
        // The subclass layout replaces the stub here, so the subclass views exist before a
        // subclass calls initViews after super.onCreate.
        stub.setLayoutResource(this.getViewStubLayout());
        stub.inflate();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        if (pageElement != null) {
            // previewForm is set only when an element was passed; the blocks below that use it
            // assume it is set once their view exists.
            previewForm = (PreviewForm) pageElement.getPreview();
        }

        ScrollView scrollView = findViewById(R.id.container);
        View questionBlock = findViewById(R.id.question_block);
        TextView questionView = findViewById(R.id.question);
        TextView descriptionView = findViewById(R.id.description_editable);
        TextView requiredView = findViewById(R.id.textview_form_required);
        Button actionButton = findViewById(R.id.button);
        TextView validatorView = findViewById(R.id.validator);

        if (questionBlock != null) {
            // The question block is shown only when the question flag is Boolean true. The text is
            // taken from a map keyed by the current language.
            if (previewForm.getQuestion() != null && previewForm.getQuestion()) {
                questionBlock.setVisibility(View.VISIBLE);

                if (questionView != null) {
                    if (previewForm.getQuestionText() != null) {

                        questionView.setText(previewForm.getQuestionText().get(currentLang));
                        questionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.ratio * (getResources().getInteger(R.integer.peoplbrain_fontsize_question) / 100.0f) * 11.94f);
                        questionView.setPadding((int) (4 * this.ratio), 0, 0, 0);
                    } else
                    // Si le champ question n'est pas rempli, on le cache
                    {
                        questionView.setVisibility(View.GONE);
                    }
                    // A mandatory field gets " *" appended to its question text, even when that
                    // text view was just hidden.
                    if (previewForm.getMandatory() != null && previewForm.getMandatory()) {
                        questionView.setText(questionView.getText() + " *");
                    }
                }
            } else {
                questionBlock.setVisibility(View.GONE);
            }
        }

        // The range message is shown only when the validator rule equals "b"; any other non-null
        // rule hides the view. With no validator, the view keeps its layout visibility.
        if (validatorView != null && previewForm.getValidator() != null) {
            if (previewForm.getValidator().getRule() != null && previewForm.getValidator().getRule().equals("b")) {
                validatorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.ratio * (getResources().getInteger(R.integer.peoplbrain_fontsize_description) / 100.0f) * 11.94f);
                validatorView.setVisibility(View.VISIBLE);
                validatorView.setPadding((int) (4 * this.ratio),
                        (int) (4 * this.ratio), 0, 0);

                String value1 = "", value2 = "";

                // How the two bounds are written depends on the form type. For "unit" each value
                // is followed by a space and its unit name, and for "date" each DateForm becomes
                // its date, a space and its hour. For "input" and "textarea" the raw values are
                // used as they are. Any other type leaves both strings empty.
                if (previewForm.getType().equals("unit") && previewForm.getValidator().getUnit1() != null && previewForm.getValidator().getUnit2() != null) {
                    value1 = previewForm.getValidator().getValue1().toString().concat(" ").concat(previewForm.getValidator().getUnit1().getName());
                    value2 = previewForm.getValidator().getValue2().toString().concat(" ").concat(previewForm.getValidator().getUnit2().getName());

                } else if (previewForm.getType().equals("date") && previewForm.getValidator().getValue1() instanceof DateForm && previewForm.getValidator().getValue2() instanceof DateForm) {
                    value1 = ((DateForm) previewForm.getValidator().getValue1()).getDate() + " " + ((DateForm) previewForm.getValidator().getValue1()).getHour();
                    value2 = ((DateForm) previewForm.getValidator().getValue2()).getDate() + " " + ((DateForm) previewForm.getValidator().getValue2()).getHour();

                } else if (previewForm.getType().equals("input") || previewForm.getType().equals("textarea")
                ) {
                    value1 = previewForm.getValidator().getValue1().toString();
                    value2 = previewForm.getValidator().getValue2().toString();
                }

                // The two bound strings fill the placeholders of the validator message resource,
                // in order.
                validatorView.setText(this.getString(R.string.peoplbrain_player_datacapture_validator_completed, value1, value2));

            } else {
                validatorView.setVisibility(View.GONE);
            }
        }

        if (actionButton != null) {
            // Button text uses the same size formula as the other texts, ratio × (resource / 100)
            // × 11.94, and its height is the integer resource times ratio. This activity is
            // registered as its click listener, and subclasses handle the click in onClick.
            actionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.ratio * (getResources().getInteger(R.integer.peoplbrain_fontsize_button) / 100.0f) * 11.94f);
            actionButton.setPadding((int) (12 * this.ratio), (int) (8 * this.ratio), (int) (12 * this.ratio), (int) (8 * this.ratio));
            ConstraintLayout.LayoutParams layoutHeader = (ConstraintLayout.LayoutParams) actionButton.getLayoutParams();
            layoutHeader.height = (int) (getResources().getInteger(R.integer.picomto_size_button_height) * this.ratio);
            actionButton.setOnClickListener(this);
        }

        if (descriptionView != null) {
            // The description is shown only when its flag is Boolean true and the text map exists;
            // the text for the current language is used.
            if (previewForm.getDescription() != null && previewForm.getDescription() && previewForm.getDescriptionText() != null) {
                descriptionView.setText(previewForm.getDescriptionText().get(currentLang));
                descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.ratio * (getResources().getInteger(R.integer.peoplbrain_fontsize_description) / 100.0f) * 11.94f);
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setPadding((int) (4 * this.ratio), (int) (4 * this.ratio), 0, 0);
            } else {
                descriptionView.setVisibility(View.GONE);
            }
        }

        if (requiredView != null) {
            // The required label is always hidden; mandatory fields are marked by the " *" added
            // to the question instead.
            requiredView.setVisibility(View.GONE);

        }
        // The container's padding is 8 × ratio on each side.
        scrollView.setPadding((int) (8 * this.ratio), (int) (8 * this.ratio), (int) (8 * this.ratio), (int) (8 * this.ratio));
    }

    /**
     * Création du menu de l'activity
     *
     * @param menu Menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        // Returning true makes the inflated menu show in the action bar.
        inflater.inflate(R.menu.peoplbrain_player_input_activity, menu);
        return true;
    }

    /**
     * Gère le clic historique du retour dans le header de la page
     *
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The keyboard is hidden before finish. No result is set here, so the caller
                // receives RESULT_CANCELED and the element is not sent back.
                hideKeyboard();
                finish();
                break;
        }
        // True is returned for every item, including ones not handled by the switch.
        return true;
    }

    /**
     * Langue de Player
     *
     * @param currentLang String
     */
    public void setCurrentLang(String currentLang) {
        // Setters replace only the field; views built in onCreate are not updated from the new
        // value.
        this.currentLang = currentLang;
    }

    /**
     * Element de la page
     *
     * @param pageElement PageElement
     */
    public void setPageElement(PageElement pageElement) {
        // Setting a new element does not update previewForm, which onCreate took from the element
        // passed in the Intent.
        this.pageElement = pageElement;
    }

    /**
     * Position de la page
     *
     * @param pagePosition int
     */
    public void setPagePosition(int pagePosition) {
        this.pagePosition = pagePosition;
    }

    /**
     * Objet PreviewForm de l'élément
     *
     * @param previewForm PreviewForm
     */
    public void setPreviewForm(PreviewForm previewForm) {
        this.previewForm = previewForm;
    }

    /**
     * Ratio de conversion
     *
     * @param ratio float
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * Objet Server
     *
     * @param server Server
     */
    public void setServer(Server server) {
        this.server = server;
    }
}
