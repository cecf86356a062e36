/*
 * Abstract contract for rendering one form item: bindView takes an inflater, parent, the item, its
 * form, a ratio, a RadioEvent callback and a form identifier and returns the item's View, while
 * manageRequireState updates a given view's required state.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.model.PreviewFormItem;

public abstract class ItemViewHolder {
    abstract public View bindView(LayoutInflater inflater, ViewGroup parent, PreviewFormItem previewFormItem, PreviewForm previewForm, float ratio, RadioEvent radioEvent, String formIdentifier);

    abstract public void manageRequireState(View itemView, Boolean manageRequiredState);

}
