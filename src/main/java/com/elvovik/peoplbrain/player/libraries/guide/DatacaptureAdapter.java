/*
 * Feeds a page's form elements to a RecyclerView. The constructor appends a synthetic
 * validate-button element to any non-empty list. getItemViewType maps each element to an integer
 * type, using the form preview's type string or else the element's own type. onCreateViewHolder
 * turns that integer into a view holder, choosing a glass or standard variant from the player
 * fragment's option. onBindViewHolder hands the element, the player view, the current ratio and
 * resolution, and the page to the holder's bindView.
 */
package com.elvovik.peoplbrain.player.libraries.guide;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.BannerViewHolder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.ButtonViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.CalendarViewHolder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.CheckboxViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.DatacaptureViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.FileViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.InputViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.RadioViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.SelectViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.SignatureViewHolder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.TextareaViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.UnitViewHolder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.UnknownViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.ValidateButtonViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.WysiwygViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass.BannerGlassViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass.ButtonGlassViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass.CalendarGlassViewHolder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass.CheckboxGlassViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass.FileGlassViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass.InputGlassViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass.RadioGlassViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass.SelectGlassViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass.SignatureGlassViewHolder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass.TextareaGlassViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass.UnitGlassViewHolder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass.ValidateButtonGlassViewholder;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.glass.WysiwygGlassViewholder;

import java.util.List;

public class DatacaptureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public, and set apart from the private 0–12 range, so the appended validate row never
     * collides with a form element type.
     */
    public static final int TYPE_VALIDATE_BUTTON = 20;

    private PeoplbrainPlayerView playerView;

    /**
     * This is the caller's list, kept by reference; the constructor's append and updateItem both
     * change that same list.
     */
    private final List<PageElement> elements;
    private Page page;

    /**
     * Private view-type codes returned by getItemViewType and matched in onCreateViewHolder; the
     * two methods must stay in step, or a type will produce a null holder.
     */
    private final int typeUnknown = 0;
    private final int typeWysiwyg = 1;
    private final int typeRadio = 2;
    private final int typeInput = 3;
    private final int typeCheckbox = 4;
    private final int typeSelect = 5;
    private final int typeButton = 6;
    private final int typeTextarea = 7;
    private final int typeFile = 8;
    private final int typeImage = 9;
    private final int typeDraw = 10;
    private final int typeDate = 11;
    private final int typeUnit = 12;

    public DatacaptureAdapter(List<PageElement> elements, PeoplbrainPlayerView playerView, Page page) {
        this.page = page;
        this.elements = elements;
        // A list with three form elements ends with four entries, the last of type
        // "button_validate". An empty list gets no button, so getItemCount stays 0.
        if (this.elements != null && this.elements.size() > 0) {
            PageElement validateButton = new PageElement();
            PreviewForm previewForm = new PreviewForm();
            previewForm.setHasError(false);
            // The appended element has no preview, so getItemViewType takes its else branch and
            // matches "button_validate" to TYPE_VALIDATE_BUTTON.
            validateButton.setType("button_validate");
            this.elements.add(validateButton);
        }
        this.playerView = playerView;
    }

    /**
     * The fallback reuses the wysiwyg layout, has no glass variant, and does not touch playerView,
     * unlike the other factories.
     */
    private RecyclerView.ViewHolder createUnknownViewHolder(LayoutInflater inflater, ViewGroup parent) {
        RecyclerView.ViewHolder viewHolder;
        View view = inflater.inflate(R.layout.peoplbrain_player_form_wysiwyg, parent, false);
        viewHolder = new UnknownViewholder(view);
        return viewHolder;
    }

    /**
     * Returns "hd" unless playerView, its player fragment and that fragment's layout are all
     * non-null, in which case the layout's own resolution is used.
     */
    private String currentResolution()
    {
        String resolution = "hd";

        if (playerView != null && playerView.getPicomtoPlayerFragment() != null && playerView.getPicomtoPlayerFragment().getPicomtoPlayerLayout() != null)
        {
            resolution = playerView.getPicomtoPlayerFragment().getPicomtoPlayerLayout().getResolution();
        }
        return resolution;
    }

    /**
     * Like every factory below except the unknown one, this calls the player fragment without a
     * null check. So playerView and its fragment must be non-null when holders are created, even
     * though currentResolution and getRatio tolerate nulls.
     */
    private RecyclerView.ViewHolder createWysiwygViewHolder(LayoutInflater inflater, ViewGroup parent) {
        RecyclerView.ViewHolder viewHolder;
        if (playerView.getPicomtoPlayerFragment().isOptionWorkOnGlass())
        {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_wysiwyg, parent, false);
            viewHolder = new WysiwygGlassViewholder(view);
        }
        else {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_wysiwyg, parent, false);
            viewHolder = new WysiwygViewholder(view);
        }
        return viewHolder;
    }

    /**
     * Serves typeImage elements; the banner holder is what renders images.
     */
    private RecyclerView.ViewHolder createBannerViewHolder(LayoutInflater inflater, ViewGroup parent) {
        RecyclerView.ViewHolder viewHolder;
        if (playerView.getPicomtoPlayerFragment().isOptionWorkOnGlass())
        {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_banner, parent, false);
            viewHolder = new BannerGlassViewholder(view);
        }
        else {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_banner, parent, false);
            viewHolder = new BannerViewHolder(view);
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder createValidateButtonViewHolder(LayoutInflater inflater, ViewGroup parent) {
        RecyclerView.ViewHolder viewHolder;
        if (playerView.getPicomtoPlayerFragment().isOptionWorkOnGlass())
        {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_validate_button, parent, false);
            viewHolder = new ValidateButtonGlassViewholder(view);
        }
        else {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_validate_button, parent, false);
            viewHolder = new ValidateButtonViewholder(view);
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder createButtonViewHolder(LayoutInflater inflater, ViewGroup parent) {
        RecyclerView.ViewHolder viewHolder;
        if (playerView.getPicomtoPlayerFragment().isOptionWorkOnGlass())
        {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_button, parent, false);
            viewHolder = new ButtonGlassViewholder(view);
        }
        else {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_button, parent, false);
            viewHolder = new ButtonViewholder(view);
        }
        return viewHolder;
    }

    /**
     * Serves the "draw" type, which is rendered by a signature holder.
     */
    private RecyclerView.ViewHolder createSignatureViewHolder(LayoutInflater inflater, ViewGroup parent) {
        RecyclerView.ViewHolder viewHolder;
        if (playerView.getPicomtoPlayerFragment().isOptionWorkOnGlass())
        {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_signature, parent, false);
            viewHolder = new SignatureGlassViewHolder(view);
        }
        else
        {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_signature, parent, false);
            viewHolder = new SignatureViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Serves the "date" type, which is rendered by a calendar holder.
     */
    private RecyclerView.ViewHolder createCalendarViewHolder(LayoutInflater inflater, ViewGroup parent) {
        RecyclerView.ViewHolder viewHolder;
        if (playerView.getPicomtoPlayerFragment().isOptionWorkOnGlass())
        {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_calendar, parent, false);
            viewHolder = new CalendarGlassViewHolder(view);
        }
        else
        {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_calendar, parent, false);
            viewHolder = new CalendarViewHolder(view);
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder createUnitViewHolder(LayoutInflater inflater, ViewGroup parent) {
        RecyclerView.ViewHolder viewHolder;
        if (playerView.getPicomtoPlayerFragment().isOptionWorkOnGlass())
        {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_unit, parent, false);
            viewHolder = new UnitGlassViewHolder(view);
        }
        else
        {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_unit, parent, false);
            viewHolder = new UnitViewHolder(view);
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder createSelectViewHolder(LayoutInflater inflater, ViewGroup parent) {
        RecyclerView.ViewHolder selectViewholder;
        if (playerView.getPicomtoPlayerFragment().isOptionWorkOnGlass())
        {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_select, parent, false);
            selectViewholder = new SelectGlassViewholder(view);
        }
        else {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_select, parent, false);
            selectViewholder = new SelectViewholder(view);
        }
        return selectViewholder;
    }

    private RecyclerView.ViewHolder createFileViewHolder(LayoutInflater inflater, ViewGroup parent) {
        RecyclerView.ViewHolder viewHolder;
        if (playerView.getPicomtoPlayerFragment().isOptionWorkOnGlass())
        {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_file, parent, false);
            viewHolder = new FileGlassViewholder(view);
        }
        else {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_file, parent, false);
            viewHolder = new FileViewholder(view);
        }
        return viewHolder;
    }

    /**
     * The radio and checkbox holders inflate the same list layout and differ only in the holder
     * class.
     */
    private RecyclerView.ViewHolder createRadioViewHolder(LayoutInflater inflater, ViewGroup parent) {
        RecyclerView.ViewHolder viewHolder;
        if (playerView.getPicomtoPlayerFragment().isOptionWorkOnGlass())
        {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_list, parent, false);
            viewHolder = new RadioGlassViewholder(view);
        }
        else {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_list, parent, false);
            viewHolder = new RadioViewholder(view);
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder createCheckboxViewHolder(LayoutInflater inflater, ViewGroup parent) {
        RecyclerView.ViewHolder viewHolder;
        if (playerView.getPicomtoPlayerFragment().isOptionWorkOnGlass())
        {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_list, parent, false);
            viewHolder = new CheckboxGlassViewholder(view);
        }
        else {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_list, parent, false);
            viewHolder = new CheckboxViewholder(view);
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder createInputViewHolder(LayoutInflater inflater, ViewGroup parent) {
        RecyclerView.ViewHolder viewHolder;
        if (playerView.getPicomtoPlayerFragment().isOptionWorkOnGlass())
        {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_input, parent, false);
            viewHolder = new InputGlassViewholder(view);
        }
        else {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_input, parent, false);
            viewHolder = new InputViewholder(view);
        }
        return viewHolder;
    }

    /**
     * Textarea reuses the input layout; only the holder class differs from createInputViewHolder.
     */
    private RecyclerView.ViewHolder createTextareaViewHolder(LayoutInflater inflater, ViewGroup parent) {
        RecyclerView.ViewHolder viewHolder;
        if (playerView.getPicomtoPlayerFragment().isOptionWorkOnGlass())
        {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_input, parent, false);
            viewHolder = new TextareaGlassViewholder(view);
        }
        else {
            View view = inflater.inflate(R.layout.peoplbrain_player_form_input, parent, false);
            viewHolder = new TextareaViewholder(view);
        }
        return viewHolder;
    }


    /**
     * Returns null instead of throwing when the list is null or the position is past its end,
     * including the appended validate row's index + 1.
     */
    public PageElement getItem(int position) {
        if (elements == null || elements.size() <= position)
        {
            return null;
        }
        return elements.get(position);
    }

    @Override
    public int getItemCount() {
        if (elements != null)
        {
            return elements.size();
        }
        return 0;
    }


    @Override
    public int getItemViewType(int position) {
        // Only a PreviewForm with a non-null type string takes this branch; matching is exact and
        // case-sensitive. An unlisted string such as "image" inside a preview falls through to
        // typeUnknown.
        if (elements.get(position).getPreview() != null && elements.get(position).getPreview() instanceof PreviewForm
                && ((PreviewForm)elements.get(position).getPreview()).getType() != null)
        {
            PreviewForm preview = (PreviewForm) elements.get(position).getPreview();
            if (preview.getType().equals("wysiwyg"))
            {
                return typeWysiwyg;
            }
            else if (preview.getType().equals("radio"))
            {
                return typeRadio;
            }
            else if (preview.getType().equals("input"))
            {
                return typeInput;
            }
            else if (preview.getType().equals("checkbox"))
            {
                return typeCheckbox;
            }
            else if (preview.getType().equals("select"))
            {
                return typeSelect;
            }
            else if (preview.getType().equals("button"))
            {
                return typeButton;
            }
            else if (preview.getType().equals("textarea"))
            {
                return typeTextarea;
            }
            else if (preview.getType().equals("file"))
            {
                return typeFile;
            }
            else if (preview.getType().equals("draw"))
            {
                return typeDraw;
            }
            else if (preview.getType().equals("date"))
            {
                return typeDate;
            }
            else if (preview.getType().equals("unit"))
            {
                return typeUnit;
            }
        }
        else
        {
            // Elements without a form preview are classified by their own type: "image" gives 9,
            // "button_validate" gives 20, and anything else gives typeUnknown.
            if (elements.get(position).getType().equals("image"))
            {
                return typeImage;
            }
            else if (elements.get(position).getType().equals("button_validate"))
            {
                return TYPE_VALIDATE_BUTTON;
            }
        }
        return typeUnknown;
    }

    /**
     * Defaults to 1 when any link in the player view chain is null; otherwise it uses the layout's
     * ratio.
     */
    public Float getRatio() {

        Float ratio = 1f;
        if (playerView != null && playerView.getPicomtoPlayerFragment() != null && playerView.getPicomtoPlayerFragment().getPicomtoPlayerLayout() != null)
        {
            ratio = playerView.getPicomtoPlayerFragment().getPicomtoPlayerLayout().getRatio();
        }
        return ratio;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast requires every holder built in onCreateViewHolder to be a
        // DatacaptureViewholder.
        DatacaptureViewholder builder = (DatacaptureViewholder) holder;
        // Ratio and resolution are re-read on every bind, so a layout change is picked up the next
        // time a row is bound.
        builder.bindView(elements.get(position), playerView, getRatio(), currentResolution(), page);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every code that getItemViewType returns has a branch below, so this null is returned
        // only for a view type that method never produces.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == typeUnknown)
        {
            viewHolder = createUnknownViewHolder(inflater, parent);
        }
        else if (viewType == typeWysiwyg)
        {
            viewHolder = createWysiwygViewHolder(inflater, parent);
        }
        else if (viewType == typeImage)
        {
            viewHolder = createBannerViewHolder(inflater, parent);
        }
        else if (viewType == typeRadio)
        {
            viewHolder = createRadioViewHolder(inflater, parent);
        }
        else if (viewType == typeCheckbox)
        {
            viewHolder = createCheckboxViewHolder(inflater, parent);
        }
        else if (viewType == typeSelect)
        {
            viewHolder = createSelectViewHolder(inflater, parent);
        }
        else if (viewType == typeInput)
        {
            viewHolder = createInputViewHolder(inflater, parent);
        }
        else if (viewType == typeTextarea)
        {
            viewHolder = createTextareaViewHolder(inflater, parent);
        }
        else if (viewType == typeButton)
        {
            viewHolder = createButtonViewHolder(inflater, parent);
        }
        else if (viewType == typeFile)
        {
            viewHolder = createFileViewHolder(inflater, parent);
        }
        else if (viewType == typeDraw)
        {
            viewHolder = createSignatureViewHolder(inflater, parent);
        }
        else if (viewType == typeDate)
        {
            viewHolder = createCalendarViewHolder(inflater, parent);
        }
        else if (viewType == typeUnit)
        {
            viewHolder = createUnitViewHolder(inflater, parent);
        }
        else if (viewType == TYPE_VALIDATE_BUTTON)
        {
            viewHolder = createValidateButtonViewHolder(inflater, parent);
        }
        return viewHolder;
    }

    /**
     * Replaces the element in the shared list and refreshes only that row; the position must be
     * inside the list.
     */
    public void updateItem(int position, PageElement pageElement)
    {
        elements.set(position, pageElement);
        notifyItemChanged(position);
    }

}
