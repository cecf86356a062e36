/*
 * Base for form-element rows in a RecyclerView. A subclass bindView stores the element, player
 * view, ratio, resolution and page in fields that the other methods read, so those methods mean
 * something only after a bind. Enabled state combines the page's editable flag with the player's
 * form-disable rule, and on Realwear devices it also swaps the row background. Glass editing works
 * through the FormPageView found for the page. Toggling makes this element the one being edited,
 * or clears it, then refreshes every row and scrolls to this one.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.page.PageFragment;
import com.elvovik.peoplbrain.player.libraries.guide.page.layouts.FormPageView;

public abstract class DatacaptureViewholder extends RecyclerView.ViewHolder {
    /**
     * Bind-time state, null or zero until a subclass bind sets it.
     */
    private PageElement pageElement;
    private PeoplbrainPlayerView peoplbrainPlayerView;
    private float ratio;
    private String resolution;
    private Page page;
    private PreviewForm previewForm;

    abstract public boolean isAnswered();

    abstract public void manageRequireState(Boolean hasError);

    /**
     * Re-applies the enabled state from the current fields; isEnable reads the page and the player
     * view, so call this after binding.
     */
    public void enableView() {
        setItemEnabledState(isEnable());
    }


    DatacaptureViewholder(View view) {
        super(view);
    }

    abstract public void bindView(PageElement pageElement, PeoplbrainPlayerView peoplbrainPlayerView, float ratio, String resolution, Page page);

    /**
     * Returns null when the element's preview is not a PreviewForm, including when there is no
     * preview.
     */
    protected PreviewForm extractPreviewForm(PageElement pageElement) {
        PreviewForm previewForm = null;
        if (pageElement.getPreview() instanceof PreviewForm) {
            previewForm = (PreviewForm) pageElement.getPreview();
        }

        return previewForm;
    }

    protected void setItemEnabledState(boolean enabled) {
        itemView.setEnabled(enabled);

        // The background swap happens only on Realwear glasses; other devices get just the enabled
        // flag.
        if (GlassesHelper.isRealwear(itemView.getContext())) {
            if (enabled) {
                // setBackground replaces this colour, so the selected-item drawable is what shows.
                itemView.setBackgroundColor(itemView.getResources().getColor(R.color.white));
                itemView.setBackground(itemView.getResources().getDrawable(R.drawable.background_item_selected));
            } else {
                itemView.setBackground(null);
                itemView.setBackgroundColor(itemView.getResources().getColor(R.color.peoplbrain_player_datacapture_background));
            }
        }
    }

    /**
     * A null page or a null flag both count as not answered.
     */
    boolean isPageAnswered(Page page) {
        return page != null && page.getLocalAnswered() != null && page.getLocalAnswered();
    }

    /**
     * Editable if option_work_on_glass is enabled, the page is not marked as not editable and the form page must not be disabled
     *
     * @param peoplbrainPlayerView Player view
     * @param page                 page
     * @return true if page can be edit
     */
    protected boolean isEditableOnGlass(PeoplbrainPlayerView peoplbrainPlayerView, Page page) {
        return peoplbrainPlayerView.getPicomtoPlayerFragment().isOptionWorkOnGlass() && !isPageNotEditable(page) && ! getPeoplbrainPlayerView().formPageMustBeDisable(page);
    }

    /**
     * Toggle edit mode for this element, then refresh all views of the page and scroll to this element
     */
    protected void toggleEditMode() {
        if (getFormPageView() != null) {
            // Compared by reference: clicking the element already in edit mode clears it, and any
            // other element takes edit mode over.
            getFormPageView().setCurrentEditedPageElement(getFormPageView().getCurrentEditedPageElement() != getPageElement() ? getPageElement() : null);
            getFormPageView().updateAllViews();
            // Without a FormPageView for the page, nothing is toggled or scrolled.
            getFormPageView().scrollToElementPosition(getAdapterPosition());
        }
    }

    /**
     * A click on the element from the glass: toggles its edit mode.
     */
    protected void performClick() {
        toggleEditMode();
    }

    /**
     * True only for the element that is in edit mode on its FormPageView.
     */
    public boolean enableForGlassConditions() {
        return getFormPageView() != null && getFormPageView().getCurrentEditedPageElement() == getPageElement();
    }

    /**
     * Always true here; a subclass override can feed a glass-specific rule into isEnable.
     */
    public boolean isEnableForGlass() {
        return true;
    }

    public boolean isEnableForDefaultDevice() {
        // A missing page disables; a null editable flag counts as editable, and only an explicit
        // false disables.
        return getPage() != null && !Boolean.FALSE.equals(getPage().isEditable());
    }

    public boolean isEnable() {
        // Reads the page field directly and needs the player view set by a bind.
        return isEnableForDefaultDevice() && isEnableForGlass() && !getPeoplbrainPlayerView().formPageMustBeDisable(page);
    }

    boolean isPageNotEditable(Page page) {
        // Unlike isEnableForDefaultDevice, a null page or null flag counts as editable here; only
        // an explicit false returns true.
        return page != null && page.isEditable() != null && !page.isEditable();
    }

    public Page getPage() {
        return page;
    }

    public PageElement getPageElement() {
        return pageElement;
    }

    public PeoplbrainPlayerView getPeoplbrainPlayerView() {
        return peoplbrainPlayerView;
    }

    public PreviewForm getPreviewForm() {
        return previewForm;
    }

    public void setPreviewForm(PreviewForm previewForm) {
        this.previewForm = previewForm;
    }

    public float getRatio() {
        return ratio;
    }

    public String getResolution() {
        return resolution;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public void setPageElement(PageElement pageElement) {
        this.pageElement = pageElement;
    }

    public void setPeoplbrainPlayerView(PeoplbrainPlayerView peoplbrainPlayerView) {
        this.peoplbrainPlayerView = peoplbrainPlayerView;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    /**
     * Finds the page's fragment through the player view; returns null when there is no player view
     * or no fragment, or when the fragment's root view is not a FormPageView.
     */
    protected FormPageView getFormPageView() {
        if (getPeoplbrainPlayerView() != null) {
            PageFragment pageFragment = getPeoplbrainPlayerView().getPageFragmentByPage(getPage());

            if (pageFragment != null && pageFragment.getView() instanceof FormPageView) {
                return (FormPageView) pageFragment.getView();
            }
        }
        return null;
    }
}
