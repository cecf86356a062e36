/*
 * Shows a form answer as a single-line text field that is not edited in place. Tapping the field
 * or its row opens InputActivity for result, carrying the element, ratio, language and current
 * page index. bindView calls updateTextField, which fills the field from the current answer and
 * removes focusability. setItemEnabledState restores focusability only when
 * GlassesHelper.isRealwear returns true, and may then focus the field and force the soft keyboard
 * open.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity.InputActivity;
import com.google.android.material.textfield.TextInputEditText;

public class InputViewholder extends EditableViewholder implements View.OnClickListener{

    public InputViewholder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * Text size follows the same formula as the upload button: ratio × (input font-size resource /
     * 100) × 11.94 px.
     */
    protected void updateTextField() {

        TextInputEditText tv = itemView.findViewById(R.id.textView);
        if (tv != null) {
            tv.setMaxLines(1);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getRatio() * (itemView.getResources().getInteger(R.integer.peoplbrain_fontsize_input) / (float) 100) * 11.94f);


            // Only a non-empty answer string is shown; a null or empty answer clears the field.
            if (getPreviewForm() != null && getPreviewForm().getCurrentAnswer() != null && getPreviewForm().getCurrentAnswer().toString().length() > 0) {
                updateViewEditextText(tv, getPreviewForm().getCurrentAnswer());
            } else
                tv.setText("");

            // A field that still holds focus from an earlier state has its keyboard hidden before
            // focusability is removed.
            if (tv.isFocused())
                hideKeyboard();
            // With focus disabled, a tap cannot open the keyboard in place and instead reaches
            // onClick, the same handler set on the whole row.
            tv.setFocusable(false);
            tv.setFocusableInTouchMode(false);
            tv.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }


    }


    @Override
    protected void setItemEnabledState(boolean enabled) {
        super.setItemEnabledState(enabled);

        TextInputEditText tv = itemView.findViewById(R.id.textView);

        if (tv != null) {
            tv.setEnabled(enabled);
            // On other devices only the enabled flag changes, and the field stays unfocusable as
            // updateTextField left it.
            if (GlassesHelper.isRealwear(itemView.getContext())) {
                if (enabled) {
                    tv.setFocusableInTouchMode(true);
                    tv.setFocusable(true);

                    // When enableForGlassConditions returns true, enabling also focuses the field
                    // and shows the keyboard.
                    if(enableForGlassConditions()) {
                        displayOrHideKeyboard(tv, true);
                    }
                } else {
                    tv.setFocusable(false);
                    tv.setFocusableInTouchMode(false);
                }
            }
        }

    }

    @Override
    public void bindView(PageElement pageElement, PeoplbrainPlayerView peoplbrainPlayerView, float ratio, String formIdentifier, Page page) {
        super.bindView(pageElement, peoplbrainPlayerView, ratio, formIdentifier, page);

        updateTextField();
    }

    /**
     * Showing returns early if the field is null or refuses focus, then forces the keyboard open.
     * Hiding sets the window to keep the keyboard hidden and closes it from the focused view's
     * window. Any exception, including a context that is not an Activity, is printed and ignored.
     */
    public  void displayOrHideKeyboard(TextInputEditText editText, boolean show) {
        try {
            if (show) {
                if (editText == null || !editText.requestFocus())
                    return;
                if (itemView.getContext() != null) {
                    InputMethodManager imm = (InputMethodManager) itemView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            } else {

                Context context = itemView.getContext();

                if (context == null)
                    return;
                ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                if (((Activity) context).getCurrentFocus() == null || ((Activity) context).getCurrentFocus().getWindowToken() == null)
                    return;
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Class getClassActivity() {
        return InputActivity.class;
    }
    /**
     * The activity is started for result with getRequestCode, so the player view's context must be
     * an Activity.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(itemView.getContext(), getClassActivity());
        intent.putExtra("peoplbrain.player.datacapture.activity.extra.page.element", getPageElement());
        intent.putExtra("peoplbrain.player.datacapture.activity.extra.ratio", getRatio());
        intent.putExtra("peoplbrain.player.datacapture.activity.extra.lang", getPeoplbrainPlayerView().getCurrentLanguage());
        intent.putExtra("peoplbrain.player.datacapture.activity.extra.page.position", getPeoplbrainPlayerView().getPeoplbrainViewPager().getCurrentPageIndex());
        ((Activity) getPeoplbrainPlayerView().getContext()).startActivityForResult(intent, getRequestCode());

    }

    /**
     * currentAnswer must be a String because of the cast below. The caret is placed after the last
     * character, so "abc" gives selection 3.
     */
    public void updateViewEditextText(TextInputEditText tv, Object currentAnswer) {

        tv.setText(currentAnswer.toString());
        // Set the position on the end of the text
        tv.setSelection(((String)currentAnswer).length());

    }

    /**
     * Repeats the hiding steps of displayOrHideKeyboard with show false, without the null-context
     * check; failures are printed and ignored.
     */
    protected void hideKeyboard() {
        try {
            Context context = itemView.getContext();

            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (((Activity) context).getCurrentFocus() == null || ((Activity) context).getCurrentFocus().getWindowToken() == null)
                return;
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
