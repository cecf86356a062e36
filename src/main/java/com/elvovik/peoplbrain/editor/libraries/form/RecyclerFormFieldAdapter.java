/*
 * Renders a list of FormField objects in a RecyclerView, with a view holder chosen for each field
 * subtype, and lets swipes remove fields. getItemViewType maps each visible field to an integer
 * code by instanceof checks, onCreateViewHolder inflates the layout for that code, and
 * onBindViewHolder hands the field to its holder. The enable, disable, show and hide helpers
 * change flags on every field of a given class, and update pushes new data into every field. The
 * constructor keeps the caller's list itself, so removals by onItemDismiss change that list.
 */
package com.elvovik.peoplbrain.editor.libraries.form;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.form.field.ButtonFormField;
import com.elvovik.peoplbrain.editor.libraries.form.field.DecimalFormField;
import com.elvovik.peoplbrain.editor.libraries.form.field.FormField;
import com.elvovik.peoplbrain.editor.libraries.form.field.GridSelectPageElementFormField;
import com.elvovik.peoplbrain.editor.libraries.form.field.LongFormField;
import com.elvovik.peoplbrain.editor.libraries.form.field.LongInputFormField;
import com.elvovik.peoplbrain.editor.libraries.form.field.MetadataFormField;
import com.elvovik.peoplbrain.editor.libraries.form.field.MultiLangInputFormField;
import com.elvovik.peoplbrain.editor.libraries.form.field.SelectIntFormField;
import com.elvovik.peoplbrain.editor.libraries.form.field.SelectStringFormField;
import com.elvovik.peoplbrain.editor.libraries.form.field.StringFormField;
import com.elvovik.peoplbrain.editor.libraries.form.field.SwitchFormField;
import com.elvovik.peoplbrain.editor.libraries.form.field.viewholder.ButtonFormFieldViewHolder;
import com.elvovik.peoplbrain.editor.libraries.form.field.viewholder.DecimalFormFieldViewHolder;
import com.elvovik.peoplbrain.editor.libraries.form.field.viewholder.FormFieldViewHolder;
import com.elvovik.peoplbrain.editor.libraries.form.field.viewholder.GridPageElementFormFieldViewHolder;
import com.elvovik.peoplbrain.editor.libraries.form.field.viewholder.LongFormFieldViewHolder;
import com.elvovik.peoplbrain.editor.libraries.form.field.viewholder.LongInputFormFieldViewHolder;
import com.elvovik.peoplbrain.editor.libraries.form.field.viewholder.MetadataFormFieldViewHolder;
import com.elvovik.peoplbrain.editor.libraries.form.field.viewholder.MultiLangFormFieldViewHolder;
import com.elvovik.peoplbrain.editor.libraries.form.field.viewholder.SelectIntFormFieldViewHolder;
import com.elvovik.peoplbrain.editor.libraries.form.field.viewholder.SelectStringFormFieldViewHolder;
import com.elvovik.peoplbrain.editor.libraries.form.field.viewholder.StringFormFieldViewHolder;
import com.elvovik.peoplbrain.editor.libraries.form.field.viewholder.SwitchFormFieldViewHolder;
import com.elvovik.peoplbrain.editor.libraries.form.field.viewholder.UnknownFormFieldViewHolder;

import java.io.Serializable;
import java.util.List;

public class RecyclerFormFieldAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	implements ItemTouchHelperAdapter {

	/**
	 * View type codes. getItemViewType and onCreateViewHolder must agree on them, and 0 is also
	 * the code given to hidden fields.
	 */
	private final int viewTypeUnknown = 0;
	private final int viewTypeMultiLang = 1;
	private final int viewTypeSelectInt = 2;
	private final int viewTypeSwitch = 3;
	private final int viewTypeButton = 4;
	private final int viewTypeSelectString = 5;
	private final int viewTypeLong = 6;
	private final int viewTypeString = 7;
	private final int viewTypeGridPageElement = 8;
	private final int viewTypeMetadata = 9;
	private final int viewTypeDecimal = 10;
	private final int viewTypeLongInput = 11;

	/**
	 * Held by reference; getItems returns this same list.
	 */
	private final List<FormField> formFields;

	public RecyclerFormFieldAdapter(List<FormField> formFields) {
		this.formFields = formFields;
	}

	/**
	 * Only matching fields that are still enabled change. No rows are notified, so the change
	 * shows when those rows are next bound.
	 */
	public void disable(Class cls) {
		if (formFields != null) {
			for (FormField formField : formFields) {
				if (cls.isInstance(formField) && formField.isEnable()) {
					formField.setEnable(false);
				}
			}
		}
	}

	public void enable(Class cls) {
		if (formFields != null) {
			for (FormField formField : formFields) {
				if (cls.isInstance(formField) && !formField.isEnable()) {
					formField.setEnable(true);
				}
			}
		}
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the RecyclerView shows no rows.
		return formFields != null ? formFields.size() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		// A hidden field gets the unknown code, so it is drawn with the unknown-field layout
		// instead of its editor. The checks run in order and the first match wins, so a subtype
		// that also extends another checked class must be tested before it. A visible field of an
		// unlisted class also gets the unknown code.
		if (formFields.get(position).isVisible()) {
			if (formFields.get(position) instanceof MultiLangInputFormField) {
				return viewTypeMultiLang;
			}

			if (formFields.get(position) instanceof GridSelectPageElementFormField) {
				return viewTypeGridPageElement;
			}

			if (formFields.get(position) instanceof SelectIntFormField) {
				return viewTypeSelectInt;
			}

			if (formFields.get(position) instanceof SwitchFormField) {
				return viewTypeSwitch;
			}

			if (formFields.get(position) instanceof ButtonFormField) {
				return viewTypeButton;
			}

			if (formFields.get(position) instanceof SelectStringFormField) {
				return viewTypeSelectString;
			}

			if (formFields.get(position) instanceof LongFormField) {
				return viewTypeLong;
			}

			if (formFields.get(position) instanceof StringFormField) {
				return viewTypeString;
			}

			if (formFields.get(position) instanceof MetadataFormField) {
				return viewTypeMetadata;
			}

			if (formFields.get(position) instanceof DecimalFormField) {
				return viewTypeDecimal;
			}

			if (formFields.get(position) instanceof LongInputFormField) {
				return viewTypeLongInput;
			}
		}

		return viewTypeUnknown;
	}

	public List<FormField> getItems() {
		return formFields;
	}

	/**
	 * Hide notifies each changed row by index, so getItemViewType runs again and the row switches
	 * to the unknown layout. The index i counts every field, matched or not, so it stays equal to
	 * the adapter position.
	 */
	public void hide(Class cls) {
		if (formFields != null) {
			int i = 0;
			for (FormField formField : formFields) {
				if (cls.isInstance(formField) && formField.isVisible()) {
					formField.setVisible(false);
					notifyItemChanged(i);
				}
				i++;
			}
		}
	}

	/**
	 * The cast requires every holder created in onCreateViewHolder to extend FormFieldViewHolder.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		((FormFieldViewHolder) holder).setFormField(formFields.get(position));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		// The branches are separate checks and at most one can match a code. A code outside 0 to
		// 11 leaves viewHolder null.
		if (viewType == viewTypeUnknown) {
			View v = inflater.inflate(
				R.layout.peoplbrain_editor_form_unknown,
				parent,
				false);

			viewHolder = new UnknownFormFieldViewHolder(v);
		}

		// Most text-based types share one text layout and differ only in their holder class;
		// switch, button and grid page element fields use their own layouts.
		if (viewType == viewTypeMultiLang) {
			View v = inflater.inflate(
				R.layout.peoplbrain_editor_form_text_viewholder,
				parent,
				false);

			viewHolder = new MultiLangFormFieldViewHolder(v);
		}

		if (viewType == viewTypeSelectInt) {
			View v = inflater.inflate(
				R.layout.peoplbrain_editor_form_text_viewholder,
				parent,
				false);

			viewHolder = new SelectIntFormFieldViewHolder(v);
		}

		if (viewType == viewTypeSwitch) {
			View v = inflater.inflate(
				R.layout.peoplbrain_editor_form_checkbox_viewholder,
				parent,
				false);

			viewHolder = new SwitchFormFieldViewHolder(v);
		}

		if (viewType == viewTypeButton) {
			View v = inflater.inflate(
				R.layout.peoplbrain_editor_form_button_viewholder,
				parent,
				false);

			viewHolder = new ButtonFormFieldViewHolder(v);
		}

		if (viewType == viewTypeSelectString) {
			View v = inflater.inflate(
				R.layout.peoplbrain_editor_form_text_viewholder,
				parent,
				false);

			viewHolder = new SelectStringFormFieldViewHolder(v);
		}

		if (viewType == viewTypeLongInput) {
			View v = inflater.inflate(
				R.layout.peoplbrain_editor_form_text_viewholder,
				parent,
				false);

			viewHolder = new LongInputFormFieldViewHolder(v);
		}

		if (viewType == viewTypeLong) {
			View v = inflater.inflate(
				R.layout.peoplbrain_editor_form_text_viewholder,
				parent,
				false);

			viewHolder = new LongFormFieldViewHolder(v);
		}

		if (viewType == viewTypeString) {
			View v = inflater.inflate(
				R.layout.peoplbrain_editor_form_text_viewholder,
				parent,
				false);

			viewHolder = new StringFormFieldViewHolder(v);
		}

		if (viewType == viewTypeGridPageElement) {
			View v = inflater.inflate(
				R.layout.peoplbrain_editor_form_recycler_viewholder,
				parent,
				false);

			viewHolder = new GridPageElementFormFieldViewHolder(v);
		}

		if (viewType == viewTypeMetadata) {
			View v = inflater.inflate(
				R.layout.peoplbrain_editor_form_text_viewholder,
				parent,
				false);

			viewHolder = new MetadataFormFieldViewHolder(v);
		}

		if (viewType == viewTypeDecimal) {
			View v = inflater.inflate(
				R.layout.peoplbrain_editor_form_text_viewholder,
				parent,
				false);

			viewHolder = new DecimalFormFieldViewHolder(v);
		}

		return viewHolder;
	}

	@Override
	public void onItemDismiss(int position) {
		// Called from the swipe callback with the swiped row's position. The removal changes the
		// caller's list, since the list is shared.
		if (formFields != null && !formFields.isEmpty()) {
			formFields.remove(position);
		}
		notifyItemRemoved(position);
	}

	/**
	 * Only the flag is set and no rows are notified here, so rows hidden earlier reappear only
	 * after the adapter is refreshed.
	 */
	public void show(Class cls) {
		if (formFields != null) {
			for (FormField formField : formFields) {
				if (cls.isInstance(formField) && !formField.isVisible()) {
					formField.setVisible(true);
				}
			}
		}
	}

	/**
	 * Every field gets the same data object and decides what to take from it, then every row is
	 * notified. The list must not be null here.
	 */
	public void update(Serializable data) {
		int i = 0;
		for (FormField formField : formFields) {
			formField.update(data);
			notifyItemChanged(i);
			i++;
		}
	}
}
