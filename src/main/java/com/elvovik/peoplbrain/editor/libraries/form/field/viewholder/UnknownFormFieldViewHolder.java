/*
 * Fallback holder for field types that have no dedicated view: it draws nothing and ignores
 * clicks.
 */
package com.elvovik.peoplbrain.editor.libraries.form.field.viewholder;

import android.view.View;

public class UnknownFormFieldViewHolder extends FormFieldViewHolder {
  public UnknownFormFieldViewHolder(View itemView) {
    super(itemView);
  }

  @Override
  public void onClick(View view) {

  }

  @Override
  protected void updateView() {
  }
}
