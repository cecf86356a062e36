/*
 * Shows one page element as a selectable thumbnail in a RecyclerView and lets the user pick it as
 * the value of a form field. bind stores the element, the field and the owning adapter, hides the
 * guide-name and page-type views, marks the row as selected when the field's data equals the
 * element key, and loads a "mini" preview with Glide. onClick acts only when the editor activity
 * is editable: it writes the element key into the field, asks the adapter to redraw every row so
 * the selection mark moves, and sends the whole element back through the activity's sendResult.
 * bind must run before any click, because onClick reads the state it sets.
 */
package com.elvovik.peoplbrain.editor.libraries.form.field.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.PeoplbrainEditorActivity;
import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormField;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.player.libraries.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormFieldUpdater;

import java.util.HashMap;

class PageElementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

  /**
   * These three fields are set by bind and read by onClick; they stay null until the first bind
   * with a non-null element.
   */
  private PageElement element;
  private FormField formField;
  private RecyclerView.Adapter adapter;

  PageElementViewHolder(View itemView) {
    super(itemView);
    itemView.setOnClickListener(this);
  }

  public void bind(final PageElement element, FormField formField, RecyclerView.Adapter parent) {
    // A null element returns early and leaves the previous bind's state and views as they were.
    if(element == null){
      return;
    }
    this.adapter = parent;
    this.element = element;
    this.formField = formField;

    // The null checks let this holder work with layouts that lack these views.
    View itemGuideName = itemView.findViewById(R.id.peoplbrain_editor_item_guide_name);
    if(itemGuideName != null) { itemGuideName.setVisibility(View.GONE); }
    View itemPageType = itemView.findViewById(R.id.peoplbrain_editor_item_page_type);
    if(itemPageType != null) { itemPageType.setVisibility(View.GONE); }

    ImageView previewView = itemView.findViewById(R.id.peoplbrain_editor_item_image_view);

    // This is reset first because a recycled row keeps the selected state of the element it showed
    // before.
    itemView.setSelected(false);
    // With no field or no stored data the row stays unselected; otherwise the stored data must
    // equal the element key.
    if(formField != null && formField.getData() != null && formField.getData().equals(element.getKey())) {
      itemView.setSelected(true);
    }

    final String key = "mini";
    HashMap<String, String> preview = (HashMap<String, String>) element.getPreview();
    Object elementUrl = null;
    // The element's own URL set is tried first, and the preview map is used only when it yields no
    // "mini" URL.
    if (element.getUrl() != null) {
      elementUrl = ScreenUtils.getAvailableElementUrl(previewView.getContext(), key, element.getUrl().getValues());
    }
    if (elementUrl == null && element.getPreview() != null) {
      elementUrl = ScreenUtils.getAvailableElementUrl(previewView.getContext(), key, preview);
    }
    if (elementUrl != null) {
      try {
        Glide
            .with(previewView.getContext())
            .load(elementUrl)
            .apply(new RequestOptions().centerCrop())
            .listener(new PreviewLoadListener(element, key))
            .into(previewView);
        previewView.setVisibility(View.VISIBLE);
      } catch (Exception e) {
        e.printStackTrace();
        System.err.println("Cannot print Glide : " + e.getMessage());
      }
    } else {
      // With nothing to load, clearing cancels any pending Glide request for this recycled view so
      // an older element's thumbnail cannot land here, and then the old drawable is removed.
      Glide.with(previewView.getContext()).clear(previewView);
      previewView.setImageDrawable(null);
    }
  }

  @Override
  public void onClick(View view) {
    PeoplbrainEditorActivity mainActivity = (PeoplbrainEditorActivity) view.getContext();
    // Taps are ignored while the editor activity reports that it is not editable.
    if(mainActivity != null && mainActivity.isEditable()) {

      // Sets the value on the formField
      formField.setData(element.getKey());
      // Refreshes the guide page element list view
      adapter.notifyDataSetChanged();

      Intent intent = new Intent();
      // The result carries the whole PageElement, while the field itself only stores the element
      // key.
      intent.putExtra("FIELD_DATA", element);
      intent.putExtra("FIELD_ID", formField.getUpdatedFieldId());
      mainActivity.sendResult(FormFieldUpdater.FORM_FIELD_UPDATED, Activity.RESULT_OK, intent);
    }
  }

  private class PreviewLoadListener implements RequestListener<Drawable> {
    final PageElement element;
    final String key;

    PreviewLoadListener(PageElement element, String sizeKey) {
      this.element = element;
      this.key = sizeKey;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
      // Returning false lets Glide handle the failure itself, such as showing any error
      // placeholder on the target.
      return false;
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
      // Returning false lets Glide set the loaded drawable on the target as usual.
      return false;
    }
  }
}
