/*
 * Applies the result of a form field edit to the howto and the current page held by the editor
 * activity, then refreshes the affected views. updateFormField is the entry point: it accepts only
 * successful results and passes the field id, read from the intent extras, to handleFieldResult.
 * handleFieldResult switches on that id, writes the value into the model, then calls
 * updateStepList, updateStepEditor, updateInformations, refresh or updateData depending on what
 * the field changes. The model is always updated before any view is redrawn, so the redraws show
 * the new value.
 */
package com.elvovik.peoplbrain.editor.libraries.form.field;

import android.app.Activity;
import android.content.Intent;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.steps.picker.PickerBottomSheetDialogFragment;
import com.elvovik.peoplbrain.model.Category;
import com.elvovik.peoplbrain.model.Completion;
import com.elvovik.peoplbrain.model.Difficulty;
import com.elvovik.peoplbrain.model.DocumentType;
import com.elvovik.peoplbrain.model.Group;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  The FormFieldUpdater class applies the result of a form field edition to the edited howto or page.
 */
public final class FormFieldUpdater {

    /******************************************************************************
     *** CONSTANTS
     *****************************************************************************/
    public static final int FORM_FIELD_ID_UNKNOWN                                   = 0;
    /**
     * Field identifiers read from the FIELD_ID extra and matched in handleFieldResult; each must
     * stay distinct for the switch to compile and route correctly. FormField.getUpdatedFieldId
     * returns 0 by default, which matches FORM_FIELD_ID_UNKNOWN and is dropped by the default
     * case, while MetadataFormField returns FORM_FIELD_ID_HOWTO_METADATA.
     */
    public static final int FORM_FIELD_ID_PAGE_STEP                                 = 1;
    public static final int FORM_FIELD_ID_PAGE_NAME                                 = 2;
    public static final int FORM_FIELD_ID_PAGE_LAYOUT                               = 3;
    public static final int FORM_FIELD_ID_PAGE_END                                  = 4;
    public static final int FORM_FIELD_ID_PAGE_UPDATE_MEDIA                         = 5;
    public static final int FORM_FIELD_ID_PAGE_TRANSITION                           = 6;
    public static final int FORM_FIELD_ID_PAGE_TRANSITION_DURATION                  = 7;
    public static final int FORM_FIELD_ID_PAGE_DURATION                             = 8;
    public static final int FORM_FIELD_ID_PAGE_APPLY_TRANS_TO_ALL                   = 9;
    public static final int FORM_FIELD_ID_HOWTO_NAME                                = 10;
    public static final int FORM_FIELD_ID_HOWTO_DESCRIPTION                         = 11;
    public static final int FORM_FIELD_ID_HOWTO_CATEGORY                            = 12;
    public static final int FORM_FIELD_ID_HOWTO_DOCUMENT_TYPE                       = 13;
    public static final int FORM_FIELD_ID_HOWTO_DIFFICULTY                          = 14;
    public static final int FORM_FIELD_ID_HOWTO_COMPLETION                          = 15;
    public static final int FORM_FIELD_ID_HOWTO_VISIBILITY                          = 16;
    public static final int FORM_FIELD_ID_HOWTO_GROUP                               = 17;
    public static final int FORM_FIELD_ID_HOWTO_ACTIVE_COMMENTS                     = 18;
    public static final int FORM_FIELD_ID_HOWTO_ACTIVE_GIF                          = 19;
    public static final int FORM_FIELD_ID_HOWTO_ACTIVE_PDF                          = 20;
    public static final int FORM_FIELD_ID_HOWTO_NAVIGATION_MODE                     = 21;
    public static final int FORM_FIELD_ID_HOWTO_TAGS                                = 22;
    public static final int FORM_FIELD_ID_HOWTO_PREVIEW                             = 23;
    public static final int FORM_FIELD_ID_PAGE_LIMIT_ANSWERS                        = 24;
    public static final int FORM_FIELD_ID_HOWTO_SHOW_RESULTS                        = 25;
    public static final int FORM_FIELD_ID_HOWTO_MIN_SCORE                           = 26;
    public static final int FORM_FIELD_ID_HOWTO_METADATA                            = 27;


    /**
     * FIELD_ID holds the int identifier. FIELD_DATA holds the new value, and its type depends on
     * the identifier: a HashMap for names and descriptions, an int for layout and lookups, a long
     * for durations and scores, a boolean for flags, a String for transitions, a List for tags, or
     * a PageElement for the preview.
     */
    public static final int FORM_FIELD_UPDATED                                      = 2812;
    public static final String FORM_FIELD_FIELD_ID                                  = "FIELD_ID";
    public static final String FORM_FIELD_FIELD_DATA                                = "FIELD_DATA";


    /******************************************************************************
     *** METHOD TO UPDATE THE FORM FIELD
     *****************************************************************************/

    /**
     *  updateFormField
     *
     * @param context The context.
     */
    public static void updateFormField(final PeoplbrainEditorActivity context, final int resultCode, final Intent data) {
        // Cancelled or failed results are ignored, so the model keeps its previous values.
        if(resultCode == Activity.RESULT_OK) {
            System.out.println("UPDATING FIELD " + resultCode + " - " + data);

            // A missing FIELD_ID extra gives 0, which no case handles, so the result then has no
            // effect.
            FormFieldUpdater.handleFieldResult(context, data.getIntExtra(FormFieldUpdater.FORM_FIELD_FIELD_ID, 0), data);
        }
    }

    /**
     *  Updates the page shown by the step editor fragment, if present.
     *
     * @param context The context.
     */
    private static void updateStepEditor(final PeoplbrainEditorActivity context) {
        // Each fragment in the chain may not exist yet, so the chain is checked link by link
        // before the current page is pushed to the step editor.
        if(context.getEditorFragment() != null && context.getEditorFragment().getStepsTabFragment() != null && context.getEditorFragment().getStepsTabFragment().getStepEditorFragment() != null) {
            context.getEditorFragment().getStepsTabFragment().getStepEditorFragment().updatePage(context.getCurrentPage());
        }
    }

    /**
     *  handleFieldResult
     *
     * @param context The context.
     * @param fieldId The identifier of the updated field.
     * @param data    The intent holding the new value of the field.
     */
    private static void handleFieldResult(final PeoplbrainEditorActivity context, final int fieldId, final Intent data) {
        // Every case below needs the activity, its howto and its current page, even the cases that
        // only touch the howto; if any of them is null the result is dropped silently.
        if(context != null && context.getHowto() != null && context.getCurrentPage() != null) {
            final String id;

            // These start as null so that a lookup skipped for an id of 0 or less stores null,
            // clearing that reference on the howto.
            Category category = null;
            DocumentType documenttype = null;
            Difficulty difficulty = null;
            Completion completion = null;
            Group group = null;

            // Cases that end with break fall through to invalidateOptionsMenu after the switch;
            // cases that return skip it.
            switch(fieldId) {
                case FORM_FIELD_ID_PAGE_STEP:
                    // The cast is unchecked; if the extra is absent, the step is set to null.
                    context.getCurrentPage().setStep((HashMap<String, String>) data.getSerializableExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA));
                    // The list item is refreshed first, at the current page's position, then the
                    // open step editor is updated from the same page.
                    FormFieldUpdater.updateStepList(context);

                    FormFieldUpdater.updateStepEditor(context);
                    break;
                case FORM_FIELD_ID_PAGE_NAME:
                    context.getCurrentPage().setName((HashMap<String, String>) data.getSerializableExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA));
                    FormFieldUpdater.updateStepList(context);

                    FormFieldUpdater.updateStepEditor(context);
                    break;
                case FORM_FIELD_ID_PAGE_LAYOUT:
                    // A missing extra falls back to the default layout, and updateData is called
                    // instead of refresh.
                    context.getCurrentPage().setLayout(data.getIntExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA, Page.LayoutType.DEFAULT.getValue()));
                    context.updateData();
                    return;
                case FORM_FIELD_ID_PAGE_END:
                    context.getCurrentPage().setEnd(data.getBooleanExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA, false));
                    context.refresh();
                    return;
                case FORM_FIELD_ID_PAGE_UPDATE_MEDIA:
                    // The intent data is not read here; this case only opens the media picker
                    // sheet and changes nothing in the model.
                    PickerBottomSheetDialogFragment fragment = new PickerBottomSheetDialogFragment();
                    fragment.show(context.getSupportFragmentManager(), fragment.getTag());
                    return;
                case FORM_FIELD_ID_PAGE_TRANSITION:
                    context.getCurrentPage().setTransition(data.getStringExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA));
                    context.refresh();
                    return;
                case FORM_FIELD_ID_PAGE_TRANSITION_DURATION:
                    // A missing extra gives a duration of 0.
                    context.getCurrentPage().setTransitionDuration(data.getLongExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA, 0));
                    context.refresh();
                    return;
                case FORM_FIELD_ID_PAGE_DURATION:
                    context.getCurrentPage().setDuration(data.getLongExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA, 0));
                    context.refresh();
                    return;
                case FORM_FIELD_ID_PAGE_APPLY_TRANS_TO_ALL:
                    // The current page's settings are copied to every page of the howto, including
                    // the current page itself. A null transition becomes FADE and null durations
                    // become 0. For example, a transition of null and a duration of 3000 give
                    // every page FADE, a transition duration of 0 and a duration of 3000.
                    String transition = (context.getCurrentPage().getTransition() != null) ? context.getCurrentPage().getTransition() : Page.Transition.FADE.getValue();
                    long transition_duration = (context.getCurrentPage().getTransitionDuration() != null) ? context.getCurrentPage().getTransitionDuration() : 0;
                    long stepDuration = (context.getCurrentPage().getDuration() != null) ? context.getCurrentPage().getDuration() : 0;
                    for(final Page page : context.getHowto().getPages()) {
                        page.setTransition(transition);
                        page.setTransitionDuration(transition_duration);
                        page.setDuration(stepDuration);
                    }

                    // Confirms the bulk change on the editor content view before the refresh.
                    GlobalUtils.displayNeutralSnackBar(context.findViewById(R.id.peoplbrain_editor_content), context, context.getResources().getString(R.string.peoplbrain_editor_step_apply_to_all_confirm), Snackbar.LENGTH_LONG);

                    context.refresh();
                    return;


                case FORM_FIELD_ID_HOWTO_NAME:
                    context.getHowto().setName((HashMap<String, String>) data.getSerializableExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA));
                    FormFieldUpdater.updateInformations(context);
                    break;
                case FORM_FIELD_ID_HOWTO_DESCRIPTION:
                    context.getHowto().setDescription((HashMap<String, String>) data.getSerializableExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA));
                    FormFieldUpdater.updateInformations(context);
                    break;
                case FORM_FIELD_ID_HOWTO_CATEGORY:
                    // The int extra is turned into a string and parsed back. For example, an extra
                    // of 5 gives "5", then 5 > 0, so category 5 is looked up. An extra of 0, a
                    // missing extra or a negative one leaves the category null, which clears it on
                    // the howto.
                    id = "" + data.getIntExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA, 0);
                    if(Integer.parseInt(id) > 0) category = (Category) context.getServer().getCategories().getById(Long.parseLong(id));

                    context.getHowto().setCategory(category);
                    context.refresh();
                    return;
                case FORM_FIELD_ID_HOWTO_DOCUMENT_TYPE:
                    id = "" + data.getIntExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA, 0);
                    if(Integer.parseInt(id) > 0) documenttype = (DocumentType) context.getServer().getDocumenttypes().getById(Long.parseLong(id));

                    context.getHowto().setDocumenttype(documenttype);
                    context.refresh();
                    return;
                case FORM_FIELD_ID_HOWTO_DIFFICULTY:
                    id = "" + data.getIntExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA, 0);
                    if(Integer.parseInt(id) > 0) difficulty = (Difficulty) context.getServer().getDifficulties().getById(Long.parseLong(id));

                    context.getHowto().setDifficulty(difficulty);
                    context.refresh();
                    return;
                case FORM_FIELD_ID_HOWTO_COMPLETION:
                    id = "" + data.getIntExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA, 0);
                    if(Integer.parseInt(id) > 0) completion = (Completion) context.getServer().getCompletions().getById(Long.parseLong(id));

                    context.getHowto().setCompletion(completion);
                    context.refresh();
                    return;
                case FORM_FIELD_ID_HOWTO_VISIBILITY:
                    // The int extra is widened to long through a string, so a missing extra stores
                    // visibility 0.
                    context.getHowto().setVisibility(Long.parseLong("" + data.getIntExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA, 0)));
                    context.refresh();
                    return;
                case FORM_FIELD_ID_HOWTO_GROUP:
                    id = "" + data.getIntExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA, 0);
                    // Groups are looked up on the activity itself, not on the server lists used by
                    // the cases above.
                    if(Integer.parseInt(id) > 0) group = (Group) context.getGroups().getById(Long.parseLong(id));

                    context.getHowto().setGroup(group);
                    context.refresh();
                    return;
                case FORM_FIELD_ID_HOWTO_ACTIVE_COMMENTS:
                    // Unlike the other flags, these three default to true, so a missing extra
                    // turns the option on.
                    context.getHowto().setActiveComments(data.getBooleanExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA, true));
                    context.refresh();
                    return;
                case FORM_FIELD_ID_HOWTO_ACTIVE_GIF:
                    context.getHowto().setActiveGif(data.getBooleanExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA, true));
                    context.refresh();
                    return;
                case FORM_FIELD_ID_HOWTO_ACTIVE_PDF:
                    context.getHowto().setActivePdf(data.getBooleanExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA, true));
                    context.refresh();
                    return;
                case FORM_FIELD_ID_HOWTO_NAVIGATION_MODE:
                    // When the extra is missing, the navigation mode falls back to the int stored
                    // under "default_navigation" in the shared preferences.
                    context.getHowto().setNavigationBar(data.getIntExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA, PeoplbrainSharedPreferences.getInt(context.getApplicationContext(), "default_navigation")));
                    FormFieldUpdater.updateInformations(context);
                    context.refresh();
                    return;
                case FORM_FIELD_ID_HOWTO_TAGS:
                    // The raw List cast means the element type is not checked here.
                    context.getHowto().setTags((List) data.getSerializableExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA));
                    FormFieldUpdater.updateInformations(context);
                    break;

                case FORM_FIELD_ID_HOWTO_PREVIEW:
                    // Looks for the first element in any page whose key equals the selected
                    // element's key, and uses that element's preview for the howto.
                    if(context.getHowto() != null && context.getHowto().getPages() != null) {
                        final PageElement pageElement = (PageElement) data.getSerializableExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA);

                        for(final Page page : context.getHowto().getPages()) {
                            if(page != null && page.getElements() != null) {
                                for(final PageElement currentElement : page.getElements()) {
                                    // equals is called on the stored element's key, so elements
                                    // with a null key are skipped by the check before it.
                                    if(currentElement != null && currentElement.getKey() != null && currentElement.getKey().equals(pageElement.getKey())) {
                                        final HashMap<String, Object> preview = new HashMap<>();
                                        // The preview is copied into a new map so that adding
                                        // "key" does not change the map held by the page element;
                                        // the values themselves are shared.
                                        if(currentElement.getPreview() != null) preview.putAll((HashMap<String, Object>) currentElement.getPreview());
                                        preview.put("key", currentElement.getKey());
                                        context.getHowto().setPreview((Map) preview);
                                        context.refresh();
                                        // Returning here means later pages holding an element with
                                        // the same key are never looked at.
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    // Reached when no element matches, and then the howto and the views are left
                    // unchanged.
                    return;
                case FormFieldUpdater.FORM_FIELD_ID_PAGE_LIMIT_ANSWERS:
                    context.getCurrentPage().setLimitedAnswers(data.getBooleanExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA, false));
                    context.refresh();
                    return;
                case FormFieldUpdater.FORM_FIELD_ID_HOWTO_SHOW_RESULTS:
                    context.getHowto().setShowResults(data.getBooleanExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA, false));
                    context.refresh();
                    return;
                case FormFieldUpdater.FORM_FIELD_ID_HOWTO_MIN_SCORE:
                    context.getHowto().setMinScore(data.getLongExtra(FormFieldUpdater.FORM_FIELD_FIELD_DATA, 0));
                    context.refresh();
                    return;
                // The intent data is not read for metadata; this case only refreshes the activity.
                case FormFieldUpdater.FORM_FIELD_ID_HOWTO_METADATA:
                    context.refresh();
                    return;
                // Unknown identifiers, including 0, are ignored without any refresh.
                default:
                    return;
            }

            // Reached only by the cases that break: the page step and name, and the howto name,
            // description and tags.
            context.invalidateOptionsMenu();
        }

    }

    /**
     *  updateStepList
     *
     * @param context The context.
     */
    private static void updateStepList(final PeoplbrainEditorActivity context) {
        // Only the list item at the current page's position is redrawn, not the whole step list.
        if(context.getEditorFragment() != null && context.getEditorFragment().getStepsTabFragment() != null && context.getEditorFragment().getStepsTabFragment().getStepListFragment() != null) {
            context.getEditorFragment().getStepsTabFragment().getStepListFragment().updateSpecifItem(context.getCurrentPage().getPosition());
        }
    }

    /**
     *  updateInformations
     *
     * @param context The context.
     */
    private static void updateInformations(final PeoplbrainEditorActivity context) {
        // The same link-by-link null check as updateStepEditor, here before telling the
        // informations tab to redraw itself.
        if(context.getEditorFragment() != null && context.getEditorFragment().getInfosTabFragment() != null && context.getEditorFragment().getInfosTabFragment().getInformationsTabFragment() != null) {
            context.getEditorFragment().getInfosTabFragment().getInformationsTabFragment().updatePage();
        }
    }

}
