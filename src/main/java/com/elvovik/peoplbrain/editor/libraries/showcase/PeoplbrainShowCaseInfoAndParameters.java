/*
 * Drives a guided tour of the editor's information and parameters screen as a chain of
 * ShowcaseView overlays. It is started by buildFirstStep once setRootView has supplied the
 * screen's root view. Each step switches the view pager page and scrolls a form list to the
 * relevant field. 200 ms later it builds a PeoplbrainShowCaseElement, appends it to elements and
 * shows an overlay tagged with its step number, 1 to 5. Hiding an overlay, by its button or a
 * touch outside, calls onShowcaseViewHide, which reads that tag and starts the following step.
 * stepIndex and elements together give getCurrentElement, which the overlay painter reads to size
 * the highlighted area.
 */
package com.elvovik.peoplbrain.editor.libraries.showcase;

import android.app.Activity;
import android.os.Handler;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.RecyclerFormFieldAdapter;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormField;
import com.elvovik.peoplbrain.editor.libraries.infos.editor.advanced.GuideCommentFormField;
import com.elvovik.peoplbrain.editor.libraries.infos.editor.advanced.NavigationModeFormField;
import com.elvovik.peoplbrain.editor.libraries.infos.editor.informations.GuideNameFormField;
import com.elvovik.peoplbrain.editor.libraries.infos.editor.informations.GuideVisibilityFormField;
import com.elvovik.peoplbrain.editor.libraries.showcase.elements.PeoplbrainShowCaseElement;
import com.elvovik.peoplbrain.editor.libraries.showcase.elements.PeoplbrainShowCaseElementListItemByTag;
import com.elvovik.peoplbrain.editor.libraries.showcase.elements.PeoplbrainShowCaseElementViewsByTag;
import com.elvovik.peoplbrain.model.Visibility;
import com.elvovik.peoplbrain.player.libraries.utils.PeoplbrainSharedPreferences;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;

import java.util.ArrayList;
import java.util.List;

public class PeoplbrainShowCaseInfoAndParameters extends ShowCaseElementSource implements View.OnClickListener, OnShowcaseEventListener {

    public static final String SHARED_SHOW_CASE_INFOS_AND_PARAMETERS = "peoplbrain.share.preferences.show.case.info.and.parameters";
    private final Activity activity;
    private Menu menu;
    /**
     * Position in elements of the step on screen. buildFirstStep leaves it at 0 and every later
     * step adds 1 before appending, so it matches the index of the element just added.
     */
    private int stepIndex = 0;
    /**
     * Elements shown so far, in step order; only appended to, and emptied by clearSteps.
     */
    private final List<PeoplbrainShowCaseElement> elements = new ArrayList<>();
    /**
     * Guards onClick so one overlay is hidden only once; cleared on click and on hide, and set
     * again when the next overlay shows.
     */
    private boolean canAdvance = true;
    private ShowcaseView showCaseView;
    private View rootView;
    /**
     * Event listener and element source handed to each ShowcaseView and its painter. It starts as
     * this, but setInstance can point it at another object, while the click listener stays this.
     */
    private PeoplbrainShowCaseInfoAndParameters instance = this;

    public PeoplbrainShowCaseInfoAndParameters(Activity activity) {
        this.activity = activity;
        setMenu(menu);
    }

    @Override
    public PeoplbrainShowCaseElement getCurrentElement() {
        // Returns null when stepIndex is past the end of elements, for example after clearSteps,
        // or when that slot holds null; the painter then draws a zero-size area.
        return (elements.size() > 0 && elements.size() > stepIndex && elements.get(stepIndex) != null) ? elements.get(stepIndex) : null;
    }

    private List<PeoplbrainShowCaseElement> addElement(PeoplbrainShowCaseElement element) {
        this.elements.add(element);
        return elements;
    }

    /**
     * Builds one overlay for element with the material style, this class's painter and hide on
     * touch outside. index is stored as the view tag so onShowcaseViewHide knows which step ended,
     * and end switches the button label from next to end.
     */
    private void showStep(int index, PeoplbrainShowCaseElement element, boolean end) {
        showCaseView = new ShowcaseView.Builder(activity)
                .withMaterialShowcase()
                .setStyle(R.style.PeoplbrainEditorShowCaseTheme)
                .setShowcaseEventListener(instance)
                .setTarget(element.getTarget())
                .setOnClickListener(this)
                .setShowcaseDrawer(new ShowCaseOverlayPainter(instance))
                .setContentText(element.getText())
                .hideOnTouchOutside()
                .build();
        showCaseView.setTag(index);
        showCaseView.setButtonText(end ? activity.getString(R.string.peoplbrain_showcase_end) : activity.getString(R.string.peoplbrain_showcase_next));
    }

    private void setMenu(Menu menu) {
        this.menu = menu;
    }

    /**
     * Scrolls the informations list, found by its tag, so the first item whose class is exactly
     * clazz comes into view. Nothing happens if the list is missing, empty or not backed by a
     * RecyclerFormFieldAdapter.
     */
    private void scrollInfosToField(Class clazz) {
        if (rootView.findViewWithTag(activity.getString(R.string.tag_info_and_parameters_informations_list)) != null) {
            RecyclerView recyclerView = rootView.findViewWithTag(activity.getString(R.string.tag_info_and_parameters_informations_list));
            if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0 &&
                    recyclerView.getAdapter() instanceof RecyclerFormFieldAdapter) {
                int index = 0;
                // Counts the items before the first exact class match. With items Name,
                // Visibility, Comment and clazz Visibility, the index is 1; with no match it ends
                // equal to the item count.
                for (FormField formField : ((RecyclerFormFieldAdapter) recyclerView.getAdapter()).getItems()) {
                    if (!formField.getClass().equals(clazz)) {
                        index++;
                    } else {
                        break;
                    }
                }
                recyclerView.scrollToPosition(index);
            }
        }
    }

    /**
     * Same search as scrollInfosToField, run on the advanced list found by its own tag.
     */
    private void scrollAdvancedToField(Class clazz) {
        if (rootView.findViewWithTag(activity.getString(R.string.tag_info_and_parameters_advanced_list)) != null) {
            RecyclerView recyclerView = rootView.findViewWithTag(activity.getString(R.string.tag_info_and_parameters_advanced_list));
            if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0 &&
                    recyclerView.getAdapter() instanceof RecyclerFormFieldAdapter) {
                int index = 0;
                for (FormField formField : ((RecyclerFormFieldAdapter) recyclerView.getAdapter()).getItems()) {
                    if (!formField.getClass().equals(clazz)) {
                        index++;
                    } else {
                        break;
                    }
                }
                recyclerView.scrollToPosition(index);
            }
        }
    }

    /**
     * Switches the pager only if it is not already on index; index is unboxed for the comparison,
     * so it must not be null.
     */
    private void selectViewPage(Integer index) {
        ViewPager viewPager = rootView.findViewById(R.id.peoplbrain_editor_info_viewpager);
        if (viewPager != null &&
                viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index);
            // Sets the same page again with smooth scrolling turned off.
            viewPager.setCurrentItem(index, false);
        }
    }

    /**
     * Points at the list item tagged for the guide name inside the informations list, passing
     * ShowcaseView.ABOVE_SHOWCASE as position.
     */
    private PeoplbrainShowCaseElement createNameElement() {
        return new PeoplbrainShowCaseElementListItemByTag(activity.getString(R.string.peoplbrain_showcase_info_and_parameters_name),
                rootView.findViewWithTag(activity.getString(R.string.tag_info_and_parameters_informations_list)),
                ShowcaseView.ABOVE_SHOWCASE, activity.getString(R.string.tag_info_and_parameters_name_guide));
    }

    private PeoplbrainShowCaseElement createVisibilityElement() {
        String text = activity.getString(R.string.peoplbrain_showcase_info_and_parameters_visibility);
        // Needs the activity to be a PeoplbrainEditorActivity whose server returns a non-null
        // visibility list; otherwise the cast or the loop throws.
        List<Visibility> visibilities = ((PeoplbrainEditorActivity) activity).getServer().getVisibilities().getResult();
        // Appends one line per known id, each after a space, newline and space. For example, ids 1
        // and 4 give the base text, then the public line, then the security line.
        for (Visibility visibility : visibilities) {
            // Visibility "3" adds no line to the text
            switch (visibility.getId().toString()) {
                case "1": {
                    text += " \n " + activity.getString(R.string.peoplbrain_showcase_info_and_parameters_visibility_public);
                    break;
                }
                case "2": {
                    text += " \n " + activity.getString(R.string.peoplbrain_showcase_info_and_parameters_visibility_private);
                    break;
                }
                case "4": {
                    text += " \n " + activity.getString(R.string.peoplbrain_showcase_info_and_parameters_visibility_security);
                    break;
                }
            }
        }
        return new PeoplbrainShowCaseElementListItemByTag(text,
                rootView.findViewWithTag(activity.getString(R.string.tag_info_and_parameters_informations_list)),
                ShowcaseView.ABOVE_SHOWCASE, activity.getString(R.string.tag_info_and_parameters_visibility));
    }

    private PeoplbrainShowCaseElement createRightsElement() {
        String text = activity.getString(R.string.peoplbrain_showcase_info_and_parameters_rights);
        // Each enabled preference among comments, pdf and gif adds a line here and, further down,
        // the tag of its field. A disabled one adds no line and passes null in its tag slot.
        if (PeoplbrainSharedPreferences.getBoolean(activity, "comments")) {
            text += " \n " + activity.getString(R.string.peoplbrain_showcase_info_and_parameters_comments);
        }
        if (PeoplbrainSharedPreferences.getBoolean(activity, "pdf")) {
            text += " \n " + activity.getString(R.string.peoplbrain_showcase_info_and_parameters_pdf);
        }
        if (PeoplbrainSharedPreferences.getBoolean(activity, "gif")) {
            text += " \n " + activity.getString(R.string.peoplbrain_showcase_info_and_parameters_gif);
        }
        return new PeoplbrainShowCaseElementViewsByTag(text,
                rootView.findViewWithTag(activity.getString(R.string.tag_info_and_parameters_advanced_list)),
                0, ShowcaseView.ABOVE_SHOWCASE,
                PeoplbrainSharedPreferences.getBoolean(activity, "comments") ? activity.getString(R.string.tag_info_and_parameters_advanced_field_comments) : null,
                PeoplbrainSharedPreferences.getBoolean(activity, "pdf") ? activity.getString(R.string.tag_info_and_parameters_advanced_field_pdf) : null,
                PeoplbrainSharedPreferences.getBoolean(activity, "gif") ? activity.getString(R.string.tag_info_and_parameters_advanced_field_gif) : null);
    }

    private PeoplbrainShowCaseElement createNavigationElement() {
        String text = activity.getString(R.string.peoplbrain_showcase_info_and_parameters_navigation);
        String[] navigationBarsItems = activity.getResources().getStringArray(R.array.peoplbrain_editor_infos_navigation_bar);
        String[] navigations = activity.getResources().getStringArray(R.array.peoplbrain_editor_info_and_parameters_navigations);
        // Loops over the navigation bar array's length but reads navigations, so navigations needs
        // at least that many entries or an ArrayIndexOutOfBoundsException is thrown.
        for (int index = 0; index < navigationBarsItems.length; index++) {
            text += " \n " + navigations[index];
        }
        return new PeoplbrainShowCaseElementListItemByTag(text,
                rootView.findViewWithTag(activity.getString(R.string.tag_info_and_parameters_advanced_list)),
                ShowcaseView.ABOVE_SHOWCASE, activity.getString(R.string.tag_info_and_parameters_advanced_field_navigation));
    }

    /**
     * Targets the player view by its tag on whichever pager page is showing, with
     * ShowcaseView.UNDEFINED as position.
     */
    private PeoplbrainShowCaseElement createPreviewElement() {
        return new PeoplbrainShowCaseElement(activity.getString(R.string.peoplbrain_showcase_info_and_parameters_preview_player),
                rootView.findViewWithTag(activity.getString(R.string.tag_info_and_parameters_player)), ShowcaseView.UNDEFINED);
    }

    /**
     * Step 2: shows the informations page and scrolls to the visibility field. The overlay is
     * built 200 ms later, so its view lookups run after the page change and scroll requested here.
     */
    private void showVisibilityStep() {
        selectViewPage(0);
        scrollInfosToField(GuideVisibilityFormField.class);
        // new Handler() binds to the calling thread's looper, so these step methods must run on a
        // looper thread such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stepIndex++;
                PeoplbrainShowCaseElement element = createVisibilityElement();
                getInstance().addElement(element);
                showStep(2, element, false);
            }
        }, 200L);
    }

    /**
     * Step 3: advanced page, scrolled to the comment field that the rights overlay points at.
     */
    private void showRightsStep() {
        selectViewPage(1);
        scrollAdvancedToField(GuideCommentFormField.class);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stepIndex++;
                PeoplbrainShowCaseElement element = createRightsElement();
                getInstance().addElement(element);
                showStep(3, element, false);
            }
        }, 200L);
    }

    /**
     * Step 4: advanced page, scrolled to the navigation mode field.
     */
    private void showNavigationStep() {
        selectViewPage(1);
        scrollAdvancedToField(NavigationModeFormField.class);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stepIndex++;
                PeoplbrainShowCaseElement element = createNavigationElement();
                getInstance().addElement(element);
                showStep(4, element, false);
            }
        }, 200L);
    }

    /**
     * Step 5 and last: no page switch or scroll, and showStep gets end true so the button reads
     * end.
     */
    private void showPreviewStep() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stepIndex++;
                PeoplbrainShowCaseElement element = createPreviewElement();
                getInstance().addElement(element);
                showStep(5, element, true);
            }
        }, 200L);
    }

    /**
     * Starts the tour at step 1, and setRootView must be called first because every lookup goes
     * through rootView. Unlike later steps it leaves stepIndex unchanged, so the name element is
     * current only while elements starts empty and stepIndex is 0.
     */
    public void buildFirstStep() {
        selectViewPage(0);
        scrollInfosToField(GuideNameFormField.class);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PeoplbrainShowCaseElement element = createNameElement();
                getInstance().addElement(element);
                showStep(1, element, false);
            }
        }, 200L);
    }

    /**
     * Empties elements only; stepIndex keeps its value.
     */
    public void clearSteps() {
        elements.clear();
    }

    public PeoplbrainShowCaseInfoAndParameters getInstance() {
        return instance;
    }

    public void setInstance(PeoplbrainShowCaseInfoAndParameters instance) {
        this.instance = instance;
    }

    @Override
    public void onClick(View v) {
        // Hides the current overlay at most once per shown overlay; onShowcaseViewHide then starts
        // the next step.
        if (canAdvance) {
            canAdvance = false;
            showCaseView.hide();
        }
    }

    @Override
    public void onShowcaseViewHide(ShowcaseView showcaseView) {
        // Dispatches on the hidden overlay's tag. Tag 1 leads to step 2 only when the visibilities
        // preference is true, 2 leads to 3, 3 to 4, 4 to the preview, and 5 starts nothing. A null
        // or untagged view is ignored.
        if (showcaseView != null && showcaseView.getTag() != null) {
            canAdvance = false;
            int index = ((int) showcaseView.getTag());
            // The tag holds the step just hidden; start the following one
            if (index < 5) {
                if (index >= 4) {
                    showPreviewStep();
                } else if (index >= 3) {
                    showNavigationStep();
                } else if (index >= 2) {
                    showRightsStep();
                } else if (index >= 1 && PeoplbrainSharedPreferences.getBoolean(activity, "visibilities")) {
                    showVisibilityStep();
                }
            }
        }
    }

    @Override
    public void onShowcaseViewDidHide(ShowcaseView showcaseView) {

    }

    @Override
    public void onShowcaseViewShow(ShowcaseView showcaseView) {
        // Re-enables onClick once the new overlay is on screen.
        canAdvance = true;
    }

    @Override
    public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

    }

    /**
     * Root used for every tag and id lookup in this class; set it before buildFirstStep.
     */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }
}
