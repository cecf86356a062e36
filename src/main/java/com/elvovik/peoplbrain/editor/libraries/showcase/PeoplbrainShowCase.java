/*
 * Builds and runs a step-by-step guided tour over the editor screen with the ShowcaseView library.
 * The caller sets the root view and calls one or more showcase methods, which append a step for
 * each tagged view that is visible at that moment. It then calls build, which opens the overlay on
 * the first step. Each press of the overlay button goes through onClick, which advances
 * currentIndex and either shows the next step or hides the overlay after the last one. The element
 * list, the index and the overlay are shared across these calls, so steps must be added before
 * build.
 */
package com.elvovik.peoplbrain.editor.libraries.showcase;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Menu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.showcase.elements.PeoplbrainShowCaseElement;
import com.elvovik.peoplbrain.editor.libraries.showcase.elements.PeoplbrainShowCaseElementListItem;
import com.elvovik.peoplbrain.editor.libraries.showcase.elements.PeoplbrainShowCaseElementMenuItem;
import com.elvovik.peoplbrain.editor.libraries.showcase.elements.PeoplbrainShowCaseElementTab;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class PeoplbrainShowCase extends ShowCaseElementSource implements View.OnClickListener {
    /**
     * Preference key strings: one for the home tour, one for the publish tour, and one for each of
     * the publish review, verification and validation stages.
     */
    public static final String SHARED_SHOW_CASE_HOME = "peoplbrain.share.preferences.show.case.home";
    public static final String SHARED_SHOW_CASE_PUBLISH = "peoplbrain.share.preferences.show.case.publish";
    public static final String SHARED_SHOW_CASE_PUBLISH_REVIEW = "peoplbrain.share.preferences.show.case.publish.review";
    public static final String SHARED_SHOW_CASE_PUBLISH_VERIFICATION = "peoplbrain.share.preferences.show.case.publish.verification";
    public static final String SHARED_SHOW_CASE_PUBLISH_VALIDATION = "peoplbrain.share.preferences.show.case.publish.validation";
    private final Activity activity;
    /**
     * Steps in display order; build opens on index 0, and currentIndex walks forward from there.
     */
    private final List<PeoplbrainShowCaseElement> elements = new ArrayList<>();
    /**
     * Position of the step on screen; only onClick moves it, always by one.
     */
    private int currentIndex = 0;
    /**
     * Starts as this object; the add-step methods append through it, so setInstance changes where
     * new steps go.
     */
    private PeoplbrainShowCase instance = this;
    /**
     * Null until build runs with at least one step; showCurrentElement uses it without a check, so
     * build must come first.
     */
    private ShowcaseView showCase;
    /**
     * Must be set before any add-step method or isViewVisible runs, because they read it directly.
     */
    private View rootView;
    private Menu menu;

    public PeoplbrainShowCase(Activity activity) {
        this.activity = activity;
        setMenu(menu);
    }

    private View getRootView() {
        return rootView;
    }

    /**
     * Returns the same live list after appending, not a copy; duplicates and nulls are accepted as
     * they are.
     */
    private List<PeoplbrainShowCaseElement> addElement(final PeoplbrainShowCaseElement element) {
        elements.add(element);
        return elements;
    }

    private void setMenu(Menu menu) {
        this.menu = menu;
    }

    /**
     * A null or non-VISIBLE view fails at once. Otherwise getLocalVisibleRect replaces the rect
     * filled from the root's hit rect with the view's own visible part, and returns true when any
     * of the view is on screen. The answer therefore depends on the view's clipping, not on the
     * root rect.
     */
    private boolean isViewVisible(View view) {
        if (view != null && view.getVisibility() == View.VISIBLE) {
            Rect rect = new Rect();
            rootView.getHitRect(rect);
            return view.getLocalVisibleRect(rect);
        } else {
            return false;
        }
    }

    /**
     * Redraws the overlay for the step at currentIndex. The bounds check turns an index past the
     * end into a no-op. If the step's view is off screen or its target has no point, nothing is
     * redrawn and the overlay keeps showing the previous step.
     */
    private void showCurrentElement() {
        if (
                elements.size() > 0 &&
                        elements.size() > currentIndex &&
                        elements.get(currentIndex) != null
        ) {
            final PeoplbrainShowCaseElement element = elements.get(currentIndex);
            final Rect rect = new Rect();
            getRootView().getHitRect(rect);
            if (
                    element != null &&
                            element.getView() != null &&
                            element.getView().getLocalVisibleRect(rect) &&
                            element.getTarget() != null &&
                            element.getTarget().getPoint() != null
            ) {
                // The last step gets the end label and earlier steps get the next label; with
                // three steps, index 2 shows end.
                if (currentIndex == elements.size() - 1) {
                    showCase.setButtonText(activity.getString(R.string.peoplbrain_showcase_end));
                } else {
                    showCase.setButtonText(activity.getString(R.string.peoplbrain_showcase_next));
                }
                showCase.invalidate();
                showCase.setContentText(element.getText());
                showCase.setShowcase(element.getTarget(), true);
                showCase.forceTextPosition(element.getTextPosition());
            }
        }
    }

    /**
     * Each add-step method below looks up its view by tag, or by id for the menu item. It appends
     * a step only if that view is visible, passing the text, the view, a text position constant
     * and, for tabs and list items, an extra index to the element type. A missing or hidden view
     * is skipped without notice, so the length of the tour depends on what is on screen at that
     * time.
     */
    private void addHomeTabsStep() {
        if (isViewVisible(rootView.findViewWithTag(activity.getString(R.string.tag_activity_tabs)))) {
            getInstance().addElement(
                    new PeoplbrainShowCaseElementTab(
                            activity.getString(R.string.peoplbrain_showcase_steps),
                            (TabLayout) rootView.findViewWithTag(activity.getString(R.string.tag_activity_tabs)),
                            ShowcaseView.BELOW_SHOWCASE,
                            0
                    )
            );
        }
    }

    private void addStepListStep() {
        if (isViewVisible(rootView.findViewWithTag(activity.getString(R.string.tag_list_steps)))) {
            getInstance().addElement(
                    new PeoplbrainShowCaseElement(
                            activity.getString(R.string.peoplbrain_showcase_list_steps),
                            rootView.findViewWithTag(activity.getString(R.string.tag_list_steps)),
                            ShowcaseView.ABOVE_SHOWCASE
                    )
            );
        }
    }

    private void addAddStepButtonStep() {
        if (isViewVisible(rootView.findViewWithTag(activity.getString(R.string.tag_add_step)))) {
            getInstance().addElement(
                    new PeoplbrainShowCaseElement(
                            activity.getString(R.string.peoplbrain_showcase_add_step),
                            rootView.findViewWithTag(activity.getString(R.string.tag_add_step)),
                            ShowcaseView.UNDEFINED
                    )
            );
        }
    }

    private void addAnnotationStep() {
        if (isViewVisible(rootView.findViewWithTag(activity.getString(R.string.tag_step_tab_step_list)))) {
            getInstance().addElement(
                    new PeoplbrainShowCaseElementListItem(
                            activity.getString(R.string.peoplbrain_showcase_annotation),
                            (RecyclerView) rootView.findViewWithTag(activity.getString(R.string.tag_step_tab_step_list)),
                            ShowcaseView.UNDEFINED,
                            1
                    )
            );
        }
    }

    private void addStepTabsStep() {
        if (isViewVisible(rootView.findViewWithTag(activity.getString(R.string.tag_step_tabs)))) {
            getInstance().addElement(
                    new PeoplbrainShowCaseElementTab(
                            activity.getString(R.string.peoplbrain_showcase_step_1),
                            (TabLayout) rootView.findViewWithTag(activity.getString(R.string.tag_step_tabs)),
                            ShowcaseView.BELOW_SHOWCASE,
                            0
                    )
            );
        }
    }

    /**
     * Uses the same tab bar as the first home step, with a different index and text, so the tour
     * points at that bar a second time.
     */
    private void addInfosTabStep() {
        if (isViewVisible(rootView.findViewWithTag(activity.getString(R.string.tag_activity_tabs)))) {
            getInstance().addElement(
                    new PeoplbrainShowCaseElementTab(
                            activity.getString(R.string.peoplbrain_showcase_infos_and_parameters),
                            (TabLayout) rootView.findViewWithTag(activity.getString(R.string.tag_activity_tabs)),
                            ShowcaseView.BELOW_SHOWCASE,
                            1
                    )
            );
        }
    }

    private void addTranslateMenuStep() {
        if (isViewVisible(rootView.findViewById(R.id.peoplbrain_editor_action_translate))) {
            getInstance().addElement(
                    new PeoplbrainShowCaseElementMenuItem(
                            activity.getString(R.string.peoplbrain_showcase_outils),
                            rootView.findViewById(R.id.peoplbrain_editor_action_translate),
                            ShowcaseView.BELOW_SHOWCASE,
                            ((PeoplbrainEditorActivity) activity).getMenu(),
                            R.id.peoplbrain_editor_action_translate
                    )
            );
        }
    }

    private void addPublishTabStep() {
        if (isViewVisible(rootView.findViewWithTag(activity.getString(R.string.tag_activity_tabs)))) {
            getInstance().addElement(
                    new PeoplbrainShowCaseElementTab(
                            activity.getString(R.string.peoplbrain_showcase_publish),
                            (TabLayout) rootView.findViewWithTag(activity.getString(R.string.tag_activity_tabs)),
                            ShowcaseView.BELOW_SHOWCASE,
                            2
                    )
            );
        }
    }

    private void addShareStep() {
        if (isViewVisible(rootView.findViewWithTag(activity.getString(R.string.tag_publish_share)))) {
            getInstance().addElement(
                    new PeoplbrainShowCaseElement(
                            activity.getString(R.string.peoplbrain_showcase_share),
                            rootView.findViewWithTag(activity.getString(R.string.tag_publish_share)),
                            ShowcaseView.UNDEFINED
                    )
            );
        }
    }

    private void addReviewCommentStep() {
        if (isViewVisible(rootView.findViewWithTag(activity.getString(R.string.tag_publish_review_add_comment)))) {
            getInstance().addElement(
                    new PeoplbrainShowCaseElement(
                            activity.getString(R.string.peoplbrain_showcase_review_add_comment),
                            rootView.findViewWithTag(activity.getString(R.string.tag_publish_review_add_comment)),
                            ShowcaseView.UNDEFINED
                    )
            );
        }
    }

    private void addReviewPositiveStep() {
        if (isViewVisible(rootView.findViewWithTag(activity.getString(R.string.tag_publish_review_positive)))) {
            getInstance().addElement(
                    new PeoplbrainShowCaseElement(
                            activity.getString(R.string.peoplbrain_showcase_review_positive),
                            rootView.findViewWithTag(activity.getString(R.string.tag_publish_review_positive)),
                            ShowcaseView.UNDEFINED
                    )
            );
        }
    }

    private void addVerificationCommentStep() {
        if (isViewVisible(rootView.findViewWithTag(activity.getString(R.string.tag_publish_verification_add_comment)))) {
            getInstance().addElement(
                    new PeoplbrainShowCaseElement(
                            activity.getString(R.string.peoplbrain_showcase_verification_add_comment),
                            rootView.findViewWithTag(activity.getString(R.string.tag_publish_verification_add_comment)),
                            ShowcaseView.UNDEFINED
                    )
            );
        }
    }

    private void addVerificationPositiveStep() {
        if (isViewVisible(rootView.findViewWithTag(activity.getString(R.string.tag_publish_verification_positive)))) {
            getInstance().addElement(
                    new PeoplbrainShowCaseElement(
                            activity.getString(R.string.peoplbrain_showcase_verification_positive),
                            rootView.findViewWithTag(activity.getString(R.string.tag_publish_verification_positive)),
                            ShowcaseView.UNDEFINED
                    )
            );
        }
    }

    private void addVerificationNegativeStep() {
        if (isViewVisible(rootView.findViewWithTag(activity.getString(R.string.tag_publish_verification_negative)))) {
            getInstance().addElement(
                    new PeoplbrainShowCaseElement(
                            activity.getString(R.string.peoplbrain_showcase_verification_negative),
                            rootView.findViewWithTag(activity.getString(R.string.tag_publish_verification_negative)),
                            ShowcaseView.UNDEFINED
                    )
            );
        }
    }

    private void addValidationCommentStep() {
        if (isViewVisible(rootView.findViewWithTag(activity.getString(R.string.tag_publish_validation_add_comment)))) {
            getInstance().addElement(
                    new PeoplbrainShowCaseElement(
                            activity.getString(R.string.peoplbrain_showcase_validation_add_comment),
                            rootView.findViewWithTag(activity.getString(R.string.tag_publish_validation_add_comment)),
                            ShowcaseView.UNDEFINED
                    )
            );
        }
    }

    private void addValidationPositiveStep() {
        if (isViewVisible(rootView.findViewWithTag(activity.getString(R.string.tag_publish_validation_positive)))) {
            getInstance().addElement(
                    new PeoplbrainShowCaseElement(
                            activity.getString(R.string.peoplbrain_showcase_validation_positive),
                            rootView.findViewWithTag(activity.getString(R.string.tag_publish_validation_positive)),
                            ShowcaseView.UNDEFINED
                    )
            );
        }
    }

    private void addValidationNegativeStep() {
        if (isViewVisible(rootView.findViewWithTag(activity.getString(R.string.tag_publish_validation_negative)))) {
            getInstance().addElement(
                    new PeoplbrainShowCaseElement(
                            activity.getString(R.string.peoplbrain_showcase_validation_negative),
                            rootView.findViewWithTag(activity.getString(R.string.tag_publish_validation_negative)),
                            ShowcaseView.UNDEFINED
                    )
            );
        }
    }

    /**
     * Does nothing when no step was added, which leaves showCase null. Otherwise it opens the
     * overlay on step 0 without the visibility recheck that showCurrentElement performs. It
     * registers this object for button clicks and passes itself to the overlay painter as the
     * element source. hideOnTouchOutside lets a tap outside the overlay close it.
     */
    public void build() {
        if (elements.size() > 0) {
            final PeoplbrainShowCaseElement element = elements.get(0);
            showCase = new ShowcaseView.Builder(activity)
                    .withMaterialShowcase()
                    .setStyle(R.style.PeoplbrainEditorShowCaseTheme)
                    .setOnClickListener(this)
                    .setTarget(element.getTarget())
                    .setShowcaseDrawer(new ShowCaseOverlayPainter(this))
                    .setContentText(element.getText())
                    .hideOnTouchOutside()
                    .build();
            // The first step always gets the next label here, even when it is the only step; in
            // that case a click goes straight to hide.
            showCase.setButtonText(activity.getString(R.string.peoplbrain_showcase_next));
        }
    }

    /**
     * Empties the step list only; currentIndex and any open overlay are left as they are.
     */
    public void clearSteps() {
        elements.clear();
    }

    /**
     * Returns null when the list is empty or currentIndex is past its end, so callers must handle
     * null.
     */
    @Override
    public PeoplbrainShowCaseElement getCurrentElement() {
        if (
                elements.size() > 0 &&
                        elements.size() > currentIndex &&
                        elements.get(currentIndex) != null
        ) {
            return elements.get(currentIndex);
        }
        return null;
    }

    public PeoplbrainShowCase getInstance() {
        return instance;
    }

    /**
     * Does nothing when build never created the overlay.
     */
    public void hide() {
        if (showCase != null) {
            showCase.hide();
        }
    }

    /**
     * Increments first, then checks the new index: with three steps, a click at index 2 gives 3,
     * which fails the bounds check and hides the overlay.
     */
    @Override
    public void onClick(final View v) {
        currentIndex++;
        if (
                elements.size() > 0 &&
                        elements.size() > currentIndex &&
                        elements.get(currentIndex) != null
        ) {
            showCurrentElement();
        } else {
            hide();
        }
    }

    /**
     * Changes the target of later add-step calls; steps already added stay in this object's list.
     */
    public void setInstance(PeoplbrainShowCase instance) {
        this.instance = instance;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Appends the home steps in this fixed order; each one is skipped if its view is not visible,
     * so later steps move up.
     */
    public void showcaseHome() {
        addHomeTabsStep();
        addStepListStep();
        addAddStepButtonStep();
        addAnnotationStep();
        addStepTabsStep();
        addInfosTabStep();
        addTranslateMenuStep();
        addPublishTabStep();
    }

    /**
     * Appends review, then verification, then validation steps after whatever is already in the
     * list.
     */
    public void showcasePublish() {
        showcasePublishReview();
        showcasePublishVerification();
        showcasePublishValidation();
    }

    public void showcasePublishReview() {
        addShareStep();
        addReviewCommentStep();
        addReviewPositiveStep();
    }

    public void showcasePublishValidation() {
        addValidationCommentStep();
        addValidationPositiveStep();
        addValidationNegativeStep();
    }

    public void showcasePublishVerification() {
        addVerificationCommentStep();
        addVerificationPositiveStep();
        addVerificationNegativeStep();
    }
}
