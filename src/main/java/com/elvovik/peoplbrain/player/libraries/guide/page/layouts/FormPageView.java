/*
 * Shows a form page of a guide and tracks which data-capture element is being edited, where the
 * form is scrolled, and whether the page may be left. Next and previous requests come from the
 * scroller buttons registered in initPage. They walk the DatacaptureAdapter positions, move
 * currentEditedPageElement to the neighbouring bound view holder, refresh the holders and scroll
 * the nested scroll view to that holder. reloadPage runs from onPageShown, rebinds the list and
 * scrolls to the first form element flagged with an error, or to the bottom when the validate
 * button is flagged. canLeavePage and checkAllFieldForPage set or clear the hasError flags on each
 * PreviewForm, and reloadPage reads those flags to pick its scroll target.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.glasses.component.FormScrollerComponent;
import com.elvovik.peoplbrain.glasses.component.FormScrollerListener;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.PreviewFormItem;
import com.elvovik.peoplbrain.model.form.DateForm;
import com.elvovik.peoplbrain.model.form.UnitForm;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.DatacaptureAdapter;
import com.elvovik.peoplbrain.player.libraries.guide.page.PageFragment;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.DatacaptureViewholder;

/**
 * Acts as the FormScrollerListener, so the scroller buttons drive onNextForm and onPrevForm. It
 * relies on getFormRecyclerView() and pageFragment being set.
 */
public class FormPageView extends PageView implements FormScrollerListener {
    /**
     * Scroller button component found in initPage. It is null when the layout lacks that view, and
     * then no next or previous events reach this view.
     */
    FormScrollerComponent scrollComponentButtons;

    /**
     * Nested scroll view around the form list, cached in initPage and used by
     * scrollToElementPosition. Item view offsets are compared against its scrollY.
     */
    NestedScrollView datacaptureScrollView;

    /**
     * Element that next/previous navigation points at. Null means nothing is selected, so the next
     * call picks the first position (next) or the last position (previous). It is matched by
     * reference against the elements held by view holders.
     */
    public PageElement currentEditedPageElement;

    public FormPageView(final Context context) {
        super(context);
    }

    public FormPageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FormPageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Moves the selection to the adapter position after the current element, refreshes the holders
     * and scrolls the item into view. When the current element sits at the last position, nothing
     * changes.
     */
    @Override
    public void onNextForm() {

        if(getFormRecyclerView()!=null
                && getFormRecyclerView().getAdapter()!=null
                && getFormRecyclerView().getAdapter() instanceof DatacaptureAdapter) {
            DatacaptureAdapter dataCaptureAdapter = (DatacaptureAdapter) getFormRecyclerView().getAdapter();

            boolean prevSelected = false;

            // Example: with holders bound at positions 0 to 4 and the current element at position
            // 2, iterations 0 to 2 only compare. The match at 2 sets prevSelected, and iteration 3
            // selects position 3 and scrolls to it.
            for (int i = 0; i < dataCaptureAdapter.getItemCount(); i++) {

                if(prevSelected)
                {
                    // If position i has no bound DatacaptureViewholder, the selection becomes null
                    // and the next call starts again from the first position.
                    selectEditedElement(i);
                    updateAllViews();
                    scrollToElementPosition(i);
                    return;
                }

                // This branch runs only on the first iteration, when nothing is selected, so
                // position 0 is chosen without scrolling.
                if(getCurrentEditedPageElement()==null) {
                    selectEditedElement(i);
                    updateAllViews();
                    return;
                }

                prevSelected = reselectEditedElement(i);
            }
        }
    }

    /**
     * Mirror of onNextForm that walks from the end. With no selection it picks the last adapter
     * position; otherwise it picks the position before the current element. When the current
     * element is at position 0, nothing changes.
     */
    @Override
    public void onPrevForm() {

        if(getFormRecyclerView()!=null
                && getFormRecyclerView().getAdapter()!=null
                && getFormRecyclerView().getAdapter() instanceof DatacaptureAdapter) {
            DatacaptureAdapter dataCaptureAdapter = (DatacaptureAdapter) getFormRecyclerView().getAdapter();

            boolean prevSelected = false;

            // Walks from getItemCount() - 1 down to 0; after a match at i, the next pass selects i -
            // 1.
            for (int i = dataCaptureAdapter.getItemCount() - 1; i >= 0; i--) {

                if(prevSelected)
                {
                    selectEditedElement(i);
                    updateAllViews();
                    scrollToElementPosition(i);
                    return;
                }

                if(getCurrentEditedPageElement()==null) {
                    selectEditedElement(i);
                    updateAllViews();
                    return;
                }

                prevSelected = reselectEditedElement(i);
            }
        }
    }

    /**
     * Reads the element from the holder bound at the adapter position.
     * findViewHolderForAdapterPosition returns null for positions without a laid-out holder, so
     * the instanceof test fails and the selection is set to null.
     */
    private void selectEditedElement(final int position)
    {
        setCurrentEditedPageElement((getFormRecyclerView().findViewHolderForAdapterPosition(position) instanceof DatacaptureViewholder ? ((DatacaptureViewholder)getFormRecyclerView().findViewHolderForAdapterPosition(position)).getPageElement() : null));
    }

    /**
     * Returns true when the holder at the position holds the very same PageElement instance as the
     * current selection. The setter then stores that same instance again, so the selection does
     * not change.
     */
    private boolean reselectEditedElement(final int position)
    {
        if((getFormRecyclerView().findViewHolderForAdapterPosition(position) instanceof DatacaptureViewholder) && getCurrentEditedPageElement()==((DatacaptureViewholder)getFormRecyclerView().findViewHolderForAdapterPosition(position)).getPageElement())
        {
            setCurrentEditedPageElement(((DatacaptureViewholder)getFormRecyclerView().findViewHolderForAdapterPosition(position)).getPageElement());
            return true;
        }
        return false;
    }

    /**
     * Returns at once unless GlassesHelper.isRealwear reports true for this context. Otherwise it
     * calls enableView on each DatacaptureViewholder currently bound and skips positions whose
     * holder is not laid out. onNextForm and onPrevForm call it after each selection change.
     */
    public void updateAllViews()
    {

        if(!GlassesHelper.isRealwear(getContext()))
            return;

        if(getFormRecyclerView()!=null
                && getFormRecyclerView().getAdapter()!=null
                && getFormRecyclerView().getAdapter() instanceof DatacaptureAdapter) {
            DatacaptureAdapter dataCaptureAdapter = (DatacaptureAdapter) getFormRecyclerView().getAdapter();

            for (int i = 0; i < dataCaptureAdapter.getItemCount(); i++) {
                if((getFormRecyclerView().findViewHolderForAdapterPosition(i) instanceof DatacaptureViewholder))
                {
                    ((DatacaptureViewholder)getFormRecyclerView().findViewHolderForAdapterPosition(i)).enableView();
                }
            }
        }
    }

    /**
     * super.initPage runs first. Then the scroller buttons get this view as their listener and the
     * nested scroll view is cached; scrollToElementPosition does nothing until that cache is set.
     */
    @Override
    public void initPage(final PageFragment pageFragment) {
        super.initPage(pageFragment);

        scrollComponentButtons = findViewById(R.id.form_scroll_component_buttons);

        if(scrollComponentButtons!=null)
            scrollComponentButtons.setScrollerComponentInterface(this);

        datacaptureScrollView = findViewById(R.id.nested_scroll_view_datacapture);

    }

    /**
     * Needs pageFragment, its player view and the view pager's current page; if any is missing, it
     * returns without doing anything. Only pages of type "form" are handled.
     */
    @Override
    public void reloadPage() {

        if(pageFragment==null)
            return;

        final PeoplbrainPlayerView playerView = pageFragment.getPeoplbrainPlayerView();
        if(playerView==null)
            return;

        final Page page = playerView.getPeoplbrainViewPager().getCurrentPage();
        if(page==null)
            return;

        if(page.getType().equals("form"))
        {
            // The recycler view is looked up from the root view whenever it is still missing.
            if(getFormRecyclerView()==null && getRootView()!=null)
                setFormRecyclerView((RecyclerView) getRootView().findViewById(R.id.data_capture_elements));

            if(getFormRecyclerView()!=null && getFormRecyclerView().getAdapter()!=null) {

                // Rebinds every item from the adapter data before the scroll target is chosen.
                getFormRecyclerView().getAdapter().notifyDataSetChanged();

                // i is both the index into page.getElements() and the child index in the recycler
                // view. heightTotal sums the heights of children 0 to i, so it is the bottom
                // offset of child i; an element with no child at i adds nothing.
                int i = -1;
                int heightTotal = 0;
                boolean elementWithErrorFound = false;

                for (final PageElement pageElement : page.getElements()) {

                    i++;
                    if(getFormRecyclerView().getChildAt(i)!=null)
                        heightTotal += getFormRecyclerView().getChildAt(i).getHeight();

                    if (pageElement.getType() == null) {
                        continue;
                    }

                    if (pageElement.getType().equals("form")) {

                        final PreviewForm inputFormPreview = (PreviewForm) pageElement.getPreview();

                        if (inputFormPreview == null) {
                            continue;
                        }

                        // Stops at the first form element whose preview has hasError true and
                        // scrolls so the top of child i reaches the top, at heightTotal minus its
                        // own height. Example: child heights 100, 200 and 150 with the error at
                        // index 2 give 450 - 150 = 300. With no child at i, it scrolls to the
                        // accumulated total instead.
                        if (inputFormPreview.getHasError() != null && inputFormPreview.getHasError()) {
                            final NestedScrollView nestedScrollView = findViewById(R.id.nested_scroll_view_datacapture);

                            if(getFormRecyclerView().getChildAt(i)!=null)
                                nestedScrollView.scrollTo(0, heightTotal - getFormRecyclerView().getChildAt(i).getHeight());
                            else
                                nestedScrollView.scrollTo(0, heightTotal);

                            elementWithErrorFound = true;
                            break;
                        }
                    }
                }

                // When no field error was found, it checks the last adapter item. Only a validate
                // button whose preview has hasError true, as set by setLastElementError(false) in
                // canLeavePage, makes the scroll view jump to its bottom.
                if(!elementWithErrorFound && getFormRecyclerView().getAdapter() instanceof DatacaptureAdapter)
                {
                    if(getFormRecyclerView().getAdapter().getItemViewType(getFormRecyclerView().getAdapter().getItemCount() - 1) == DatacaptureAdapter.TYPE_VALIDATE_BUTTON && ((DatacaptureAdapter)getFormRecyclerView().getAdapter()).getItem(getFormRecyclerView().getAdapter().getItemCount() - 1) != null) {

                        final PageElement pageElement = ((DatacaptureAdapter)getFormRecyclerView().getAdapter()).getItem(getFormRecyclerView().getAdapter().getItemCount() - 1);

                        if(pageElement.getType()!=null) {

                            if(pageElement.getType().equals("button_validate")) {

                                final PreviewForm inputFormPreview = (PreviewForm) pageElement.getPreview();

                                // A missing preview, a null flag or a false flag returns without
                                // scrolling.
                                if (inputFormPreview == null || inputFormPreview.getHasError()==null || !inputFormPreview.getHasError()) {
                                    return;
                                }

                                final NestedScrollView nestedScrollView = findViewById(R.id.nested_scroll_view_datacapture);
                                if (nestedScrollView != null)
                                    nestedScrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 8 scaled by the adapter's ratio and truncated: ratio 1.5 gives 12, and ratio 1.33
     * gives 10. The cast is unchecked, so the adapter must be a DatacaptureAdapter.
     */
    @Override
    public int getItemDecorationHeight() {
        return (int) (8 * ((DatacaptureAdapter)getFormRecyclerView().getAdapter()).getRatio());
    }

    /**
     * Scrolls the nested scroll view just enough to show the item at the adapter position. Nothing
     * happens when the recycler view, its LinearLayoutManager, the item's view or the cached
     * scroll view is missing.
     */
    public void scrollToElementPosition(final int position)
    {
        if(getFormRecyclerView()!=null)
        {
            final LinearLayoutManager linearLayoutManager = ((LinearLayoutManager) getFormRecyclerView().getLayoutManager());

            if (linearLayoutManager != null) {

                View viewPosition = linearLayoutManager.findViewByPosition(position);

                if (viewPosition != null) {

                    if(datacaptureScrollView!=null) {

                        // diffScroll >= 0 means the item's top is at or above the visible top.
                        // diffScrollBottom is how far the item's bottom lies below the visible
                        // top.
                        int diffScroll = datacaptureScrollView.getScrollY() - viewPosition.getTop();
                        int diffScrollBottom = viewPosition.getBottom() - datacaptureScrollView.getScrollY();

                        //if the element top is above the visible area or the element is higher than the view, we scroll to its top
                        if (diffScroll >= 0 || viewPosition.getHeight() > datacaptureScrollView.getHeight()) {
                            // Scrolling by -diffScroll brings the item's top to the visible top.
                            // Example: scrollY 500 and top 300 give diffScroll 200, so the view
                            // scrolls up by 200 to 300.
                            datacaptureScrollView.smoothScrollBy(0, -diffScroll);


                            //if the element bottom is off screen we scroll it into view
                        } else {
                            // Example: scrollY 0, top 400, bottom 900 and a viewport 600 high give
                            // diffScrollBottom 900. The view scrolls down by 300 plus the
                            // decoration height, leaving a gap below the item. An item already
                            // fully visible scrolls by zero.
                            if(diffScrollBottom>datacaptureScrollView.getHeight())
                                datacaptureScrollView.smoothScrollBy(0, (diffScrollBottom - datacaptureScrollView.getHeight()) + getItemDecorationHeight());
                            else
                                datacaptureScrollView.smoothScrollBy(0, 0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads the form after the base handling each time the page is shown, so hasError flags set
     * during validation decide where it scrolls.
     */
    @Override
    public void onPageShown() {
        super.onPageShown();
        reloadPage();
    }

    /**
     * Once the page has a local answer, leaving it makes the page non-editable. A page without a
     * local answer stays editable.
     */
    @Override
    public void onPageLeft() {
        super.onPageLeft();

        if(pageFragment==null || pageFragment.getPage()==null)
            return;

        if(pageFragment.getPage().getLocalAnswered()!=null && pageFragment.getPage().getLocalAnswered())
            pageFragment.getPage().setEditable(false);
    }

    /**
     * Returns false as soon as the base check fails, so from then on goodPage is true. Simulation
     * mode, or an already answered page with limited answers, allows leaving before any field is
     * flagged.
     */
    @Override
    public boolean canLeavePage(boolean showErrorMessage)
    {
        boolean goodPage = super.canLeavePage(showErrorMessage);

        if(!goodPage)
            return false;

        //We check if questions has been correctly answered before leaving
        if(pageFragment!=null)
        {
            //in simulation mode the page can always be left
            if(pageFragment.getPeoplbrainPlayerView()!=null && pageFragment.getPeoplbrainPlayerView().isOptionSimulation()) {
                return true;
            }

            final Page page = pageFragment.getPage();
            if(page!=null) {
                //if form has been already answered, we let it go
                if (page.getLimitedAnswers() != null && page.getLimitedAnswers() && page.getAnswered() != null && page.getAnswered())
                    return true;

                //flag the missing mandatory fields
                checkAllFieldForPage(showErrorMessage, page, goodPage);

                //an unanswered form of a published or training guide cannot be left
                if ((page.getLocalAnswered() == null || !page.getLocalAnswered()) && page.containsRealFormElements() && isPublishedOrTraining() && !pageFragment.getPeoplbrainPlayerView().formPageMustBeDisable(page)) {
                    // When the page is blocked and messages are shown, the last item's preview
                    // gets hasError true, which reloadPage uses to scroll to the bottom.
                    if (showErrorMessage)
                        setLastElementError(false);
                    return false;
                }
                else {
                    // goodPage is true here, so this clears the last item's flag. The field check
                    // above does not change the returned value. Only the local answer, real form
                    // elements, the publication status and formPageMustBeDisable decide the block.
                    if (showErrorMessage)
                        setLastElementError(goodPage);
                }
            }
        }

        return goodPage;
    }

    // marks the error state of the last element of the form
    private void setLastElementError(final boolean valid)
    {
        // Sets the flag on the last adapter item. If that item has no preview, or a preview of
        // another type, a new PreviewForm replaces it first. valid false sets hasError true.
        if(getFormRecyclerView()!=null
                && getFormRecyclerView().getAdapter()!=null
                && getFormRecyclerView().getAdapter() instanceof DatacaptureAdapter) {
            DatacaptureAdapter dataCaptureAdapter = (DatacaptureAdapter) getFormRecyclerView().getAdapter();

            if (dataCaptureAdapter.getItemCount() > 0 && dataCaptureAdapter.getItem(dataCaptureAdapter.getItemCount() - 1) != null) {

                final PageElement lastElement = dataCaptureAdapter.getItem(dataCaptureAdapter.getItemCount() - 1);

                if (lastElement != null) {
                    PreviewForm previewForm;

                    if (lastElement.getPreview() != null && lastElement.getPreview() instanceof PreviewForm) {
                        previewForm = (PreviewForm) lastElement.getPreview();
                    } else {
                        previewForm = new PreviewForm();
                        lastElement.setPreview(previewForm);
                    }

                    previewForm.setHasError(!valid);
                }
            }
        }
    }

    // true when the guide is published or in training
    private boolean isPublishedOrTraining()
    {
        // False when the fragment, its HowTo or the status string is null. Otherwise the status
        // must equal the PUBLISHED or TRAINING value.
        return pageFragment != null && pageFragment.getHowTo() != null && pageFragment.getHowTo().getPublicationStatus() != null
                && (pageFragment.getHowTo().getPublicationStatus().equals(HowTo.PublicationType.PUBLISHED.getValue())
                || pageFragment.getHowTo().getPublicationStatus().equals(HowTo.PublicationType.TRAINING.getValue()));
    }

    /**
     * Checks each mandatory form element and returns goodPage, which is forced to false when any
     * check fails; a true input stays true only if all pass. In simulation mode it returns true
     * and touches no flag. A failure sets hasError only when showErrorMessage is true, but a pass
     * clears the flag either way.
     */
    public boolean checkAllFieldForPage(boolean showErrorMessage, Page page, boolean goodPage) {

        if (pageFragment != null && pageFragment.getPeoplbrainPlayerView() != null && pageFragment.getPeoplbrainPlayerView().isOptionSimulation()) {
            return true;
        }

        for(final PageElement pageElement : page.getElements())
        {
            // Only elements of type "form" are checked, with their preview cast to PreviewForm.
            // Non-mandatory fields keep whatever flag they had.
            if(pageElement.getType()!=null && pageElement.getType().equals("form")) {

                PreviewForm previewForm = (PreviewForm) pageElement.getPreview();

                if(previewForm.getMandatory()!=null && previewForm.getMandatory()) {

                    // Arrow cases do not fall through. Each failure sets goodPage false and
                    // continues to the next element, which skips the shared clearing after the
                    // switch. Example: a mandatory input with an empty answer and a mandatory
                    // checkbox with one ticked item leave the input flagged, clear the checkbox
                    // and return false.
                    switch (previewForm.getType()) {
                        // Passes when at least one item's current answer is true. A null list
                        // counts as nothing selected.
                        case "checkbox" -> {
                            boolean selected = false;

                            if (previewForm.getList() != null) {
                                for (PreviewFormItem previewFormItem : previewForm.getList()) {
                                    if (previewFormItem.getCurrentAnswer() != null && previewFormItem.getCurrentAnswer())
                                        selected = true;
                                }
                            }

                            if (!selected) {
                                if (showErrorMessage)
                                    previewForm.setHasError(true);
                                goodPage = false;
                                continue;
                            }
                        }
                        // A missing or empty answer fails. A UnitForm answer needs both a
                        // non-empty value and a non-empty unit. An answer of any other type
                        // continues without failing and without clearing its flag.
                        case "unit" -> {

                            if (previewForm.getCurrentAnswer() != null && previewForm.getCurrentAnswer().toString() != null && previewForm.getCurrentAnswer().toString().length() > 0) {

                                if (previewForm.getCurrentAnswer() instanceof UnitForm) {

                                    UnitForm unitForm = (UnitForm) previewForm.getCurrentAnswer();
                                    if (unitForm == null || unitForm.getValue() == null || unitForm.getValue().length() <= 0 || unitForm.getUnit() == null || unitForm.getUnit().length() <= 0) {
                                        if (showErrorMessage)
                                            previewForm.setHasError(true);
                                        goodPage = false;
                                        continue;
                                    }
                                } else {
                                    continue;
                                }

                            } else {
                                if (showErrorMessage)
                                    previewForm.setHasError(true);
                                goodPage = false;
                                continue;
                            }
                        }
                        // Any answer whose string form is non-empty passes.
                        case "input", "select", "textarea", "radio" -> {
                            if (previewForm.getCurrentAnswer() == null || previewForm.getCurrentAnswer().toString().length() == 0) {
                                if (showErrorMessage)
                                    previewForm.setHasError(true);
                                goodPage = false;
                                continue;
                            }
                        }
                        case "date" -> {

                            // The date part is checked unless getDate() is true. A failure here
                            // continues, so the shared clearing below cannot reset the flag.
                            if (previewForm.getDate() == null || (previewForm.getDate() != null && !previewForm.getDate())) {

                                if (previewForm.getCurrentAnswer() == null || !(previewForm.getCurrentAnswer() instanceof DateForm)) {
                                    if (showErrorMessage)
                                        previewForm.setHasError(true);

                                    goodPage = false;
                                    continue;
                                } else {
                                    DateForm dateForm = (DateForm) previewForm.getCurrentAnswer();

                                    if (dateForm == null || dateForm.getDate() == null || dateForm.getDate().length() <= 0) {
                                        if (showErrorMessage)
                                            previewForm.setHasError(true);

                                        goodPage = false;
                                        continue;
                                    } else {
                                        previewForm.setHasError(false);
                                    }
                                }
                            }

                            // The hour part is checked unless getHour() is true. When it is true,
                            // the case continues, so the shared clearing is skipped and only the
                            // clearing done by the date part applies.
                            if (previewForm.getHour() == null || (previewForm.getHour() != null && !previewForm.getHour())) {

                                if (previewForm.getCurrentAnswer() == null || !(previewForm.getCurrentAnswer() instanceof DateForm)) {

                                    if (showErrorMessage)
                                        previewForm.setHasError(true);

                                    goodPage = false;
                                    continue;
                                } else {
                                    DateForm dateForm = (DateForm) previewForm.getCurrentAnswer();

                                    if (dateForm == null || dateForm.getHour() == null || dateForm.getHour().length() <= 0) {
                                        if (showErrorMessage) previewForm.setHasError(true);

                                        goodPage = false;
                                        continue;
                                    }
                                }
                            } else {
                                continue;
                            }
                        }
                        // Passes when getFile() returns any non-null value.
                        case "file", "draw" -> {
                            if (previewForm.getFile() == null) {
                                if (showErrorMessage) previewForm.setHasError(true);

                                goodPage = false;
                                continue;
                            }
                        }
                        // Other types are neither checked nor cleared.
                        default -> {
                            continue;
                        }
                    }
                    // Reached only by the checks that pass without continuing. It clears the flag
                    // even when showErrorMessage is false.
                    previewForm.setHasError(false);
                }
            }
        }
        return goodPage;
    }

    public PageElement getCurrentEditedPageElement() {
        return currentEditedPageElement;
    }

    public void setCurrentEditedPageElement(PageElement currentEditedPageElement) {
        this.currentEditedPageElement = currentEditedPageElement;
    }
}
