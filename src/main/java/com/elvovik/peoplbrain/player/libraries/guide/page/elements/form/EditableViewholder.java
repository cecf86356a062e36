/*
 * Binds a form element that is answered in a separate input screen. It stores the bind arguments
 * in the base fields, then fills a numbered question label, an optional validator range line, an
 * optional description and a required marker, each sized by the ratio factor. When glass editing
 * is allowed, the label and the whole row get voice-command content descriptions and click
 * handlers that toggle edit mode; otherwise their click handlers are removed. An answer counts
 * once the form's current answer has non-empty text. getClassActivity and getRequestCode are
 * public hooks naming InputActivity and the datacapture request code.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.form.DateForm;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity.DatacaptureActivity;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity.InputActivity;

public class EditableViewholder extends DatacaptureViewholder {

    EditableViewholder(View view) {
        super(view);
    }

    @Override
    public boolean isAnswered() {
        // An answer of any type counts when its toString is non-empty; e.g. an empty string is
        // unanswered, while the number 0 is answered.
        return getPreviewForm() != null && getPreviewForm().getCurrentAnswer() != null && getPreviewForm().getCurrentAnswer().toString().length() > 0;
    }

    public Class getClassActivity() {
        return InputActivity.class;
    }

    public Integer getRequestCode() {
        return DatacaptureActivity.REQUEST_CODE_DATACAPTURE_ACTIVITY;
    }

    @Override
    public void bindView(PageElement pageElement, PeoplbrainPlayerView peoplbrainPlayerView, float ratio, String resolution, Page page) {
        // Fields are set first because later helpers such as isEditableOnGlass, toggleEditMode and
        // enableView read them.
        setPageElement(pageElement);
        setPeoplbrainPlayerView(peoplbrainPlayerView);
        setRatio(ratio);
        setResolution(resolution);
        setPage(page);
        // Null when the element's preview is not a form.
        setPreviewForm(extractPreviewForm(pageElement));

        View questionBlock = itemView.findViewById(R.id.question_block);

        TextView labelTextview = itemView.findViewById(R.id.question);
        TextView descriptionTextview = itemView.findViewById(R.id.description_editable);
        TextView required = itemView.findViewById(R.id.textview_form_required);
        TextView validatorTv = itemView.findViewById(R.id.validator);
        // Question numbers count from 1 off the adapter position; e.g. position 2 shows "3. ".
        int numberQuestion = getAdapterPosition() + 1;

        if (questionBlock != null) {
            // A null or false question flag hides the whole question block.
            if (getPreviewForm().getQuestion() != null && getPreviewForm().getQuestion()) {
                questionBlock.setVisibility(View.VISIBLE);

                if (labelTextview != null) {
                    // Show the question text when there is one
                    if(getPreviewForm().getQuestionText() != null) {
                        labelTextview.setVisibility(View.VISIBLE);
                        // Question text is a per-language map read with the player's current
                        // language.
                        labelTextview.setText(numberQuestion + ". " + getPreviewForm().getQuestionText().get(peoplbrainPlayerView.getCurrentLanguage()));
                        // The content description joins the question text and the no-overlay
                        // option string with a "|" separator, and tapping the label toggles edit
                        // mode.
                        if (isEditableOnGlass(peoplbrainPlayerView, page)) {
                            labelTextview.setContentDescription(getPreviewForm().getQuestionText().get(peoplbrainPlayerView.getCurrentLanguage()) + "|" + itemView.getResources().getString(R.string.picomto_voice_command_option_no_overlay));
                            labelTextview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    toggleEditMode();
                                }
                            });
                        } else {
                            labelTextview.setContentDescription(itemView.getResources().getString(R.string.picomto_voice_command_option_no_overlay));
                            // The listener is cleared so a recycled row does not keep the toggle
                            // from an earlier bind.
                            labelTextview.setOnClickListener(null);
                        }
                        // Pixel size is the question font resource as a percent, times ratio,
                        // times 11.94; e.g. 150 and ratio 2 give 35.82 px.
                        labelTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((float) itemView.getResources().getInteger(R.integer.peoplbrain_fontsize_question) / 100) * ratio) * 11.94f);
                        labelTextview.setPadding(0, 0, 0, 0);
                    } else {
                        // Keep question number
                        if(peoplbrainPlayerView.getPicomtoPlayerFragment().isOptionWorkOnGlass()) {
                            // Without question text, glass mode still shows the bare number, e.g.
                            // "3."; on other devices the label is hidden.
                            labelTextview.setText(numberQuestion + ".");
                        } else {
                            labelTextview.setVisibility(View.GONE);
                        }
                    }
                    // Mandatory questions get a trailing " *", whose last character
                    // manageRequireState later colours.
                    if (getPreviewForm().getMandatory() != null && getPreviewForm().getMandatory()) {
                        labelTextview.setText(labelTextview.getText() + " *");
                    }
                }
            } else questionBlock.setVisibility(View.GONE);
        }

        if (validatorTv != null && getPreviewForm().getValidator() != null) {
            // The validator line shows only for rule "b"; any other rule or a null rule hides it.
            if (getPreviewForm().getValidator().getRule() != null && getPreviewForm().getValidator().getRule().equals("b")) {
                validatorTv.setVisibility(View.VISIBLE);
                validatorTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((float) itemView.getResources().getInteger(R.integer.peoplbrain_fontsize_description) / 100) * ratio) * 11.94f);
                validatorTv.setVisibility(View.VISIBLE);

                validatorTv.setPadding(0, 0, 0, 0);

                // The bounds stay empty when no type branch below matches, so the formatted line
                // shows blanks.
                String min = "";
                String max = "";
                // Unit bounds are the value plus the unit name; e.g. values 5 and 10 with unit cm
                // give "5 cm" and "10 cm".
                if (getPreviewForm().getType().equals("unit") && getPreviewForm().getValidator().getUnit1() != null && getPreviewForm().getValidator().getUnit2() != null) {
                    min = getPreviewForm().getValidator().getValue1().toString().concat(" ").concat(getPreviewForm().getValidator().getUnit1().getName());
                    max = getPreviewForm().getValidator().getValue2().toString().concat(" ").concat(getPreviewForm().getValidator().getUnit2().getName());
                } else if (getPreviewForm().getType().equals("date") && getPreviewForm().getValidator().getValue1() instanceof DateForm && getPreviewForm().getValidator().getValue2() instanceof DateForm) {
                    // The date part is dropped when the form's date flag is true and the hour part
                    // when its hour flag is true; with both false a bound reads "date hour".
                    min = (getPreviewForm().getDate() ? "" : ((DateForm) getPreviewForm().getValidator().getValue1()).getDate() + " ") + (getPreviewForm().getHour() ? "" : ((DateForm) getPreviewForm().getValidator().getValue1()).getHour());
                    max = (getPreviewForm().getDate() ? "" : ((DateForm) getPreviewForm().getValidator().getValue2()).getDate() + " ") + (getPreviewForm().getHour() ? "" : ((DateForm) getPreviewForm().getValidator().getValue2()).getHour());
                } else if (getPreviewForm().getType().equals("input") || getPreviewForm().getType().equals("textarea")) {
                    min = getPreviewForm().getValidator().getValue1().toString();
                    max = getPreviewForm().getValidator().getValue2().toString();
                }
                // Both bounds are formatted into the validator string resource.
                validatorTv.setText(itemView.getContext().getString(R.string.peoplbrain_player_datacapture_validator_completed, min, max));
            } else {
                validatorTv.setVisibility(View.GONE);
            }
        }

        if (descriptionTextview != null) {
            // The description shows only when its flag is true and text exists; a null flag hides
            // it.
            if (getPreviewForm().getDescription() != null && getPreviewForm().getDescription() && getPreviewForm().getDescriptionText() != null) {

                descriptionTextview.setText(getPreviewForm().getDescriptionText().get(peoplbrainPlayerView.getCurrentLanguage()));
                descriptionTextview.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((float) itemView.getResources().getInteger(R.integer.peoplbrain_fontsize_description) / 100) * ratio) * 11.94f);
                descriptionTextview.setVisibility(View.VISIBLE);
                descriptionTextview.setPadding(0, (int) (4 * ratio), 0, 0);
            } else descriptionTextview.setVisibility(View.GONE);
        }

        if (required != null) {
            required.setTextSize(TypedValue.COMPLEX_UNIT_PX, (((float) itemView.getResources().getInteger(R.integer.peoplbrain_fontsize_required) / 100) * ratio) * 11.94f);
        }

        // Padding is 12 by 8 units scaled; e.g. ratio 1.5 gives 18 px on the sides, 12 px top and
        // bottom, and a 12 px bottom margin.
        int padding12 = (int) (12 * ratio);
        int padding8 = (int) (8 * ratio);
        itemView.setPadding(padding12, padding8, padding12, padding8);

        // The bottom margin matches the vertical padding and is skipped when the row has no layout
        // params yet.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.setMargins(0, 0, 0, padding8);
        }

        // Runs after " *" is appended, so the required-colour span can target that character.
        if (getPreviewForm().getHasError() != null) {
            manageRequireState(getPreviewForm().getHasError());
        }

        if (isEditableOnGlass(peoplbrainPlayerView, page)) {
            itemView.setContentDescription(itemView.getResources().getString(R.string.picomto_voice_command_question, numberQuestion) + "|" + itemView.getResources().getString(R.string.picomto_voice_command_option_button));
        } else {
            itemView.setContentDescription(itemView.getResources().getString(R.string.picomto_voice_command_option_no_overlay));
        }
        // The same editability check chooses the listener; a non-editable row gets null, so a
        // recycled row drops an old handler.
        itemView.setOnClickListener(!isEditableOnGlass(peoplbrainPlayerView, page) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleEditMode();
            }
        });

        // Enabled state is applied last, once the page and player view fields are set.
        enableView();
    }


    /**
     * An error switches the question and description to the required colour and shows the required
     * text view; otherwise they take their normal colours and it is hidden.
     */
    @Override
    public void manageRequireState(Boolean hasError) {
        TextView labelTextview = itemView.findViewById(R.id.question);
        TextView descriptionTextview = itemView.findViewById(R.id.description_editable);
        TextView required = itemView.findViewById(R.id.textview_form_required);
        if (labelTextview != null) {
            labelTextview.setTextColor(itemView.getResources().getColor(hasError ? R.color.peoplbrain_player_datacapture_required : R.color.peoplbrain_player_datacapture_question));

            // For mandatory forms the label's last character, the " *" from bindView, is
            // recoloured in the required colour whether or not there is an error.
            if (getPreviewForm() != null && getPreviewForm().getMandatory() != null && getPreviewForm().getMandatory()) {
                int requiredColor = itemView.getResources().getColor(R.color.peoplbrain_player_datacapture_required);
                ForegroundColorSpan requiredColorSpan = new ForegroundColorSpan(requiredColor);
                SpannableStringBuilder requiredText = new SpannableStringBuilder(labelTextview.getText()); //originFullText

                // Keeps the span start from going negative on an empty label.
                if (requiredText.length() >= 1) {
                    requiredText.setSpan(requiredColorSpan, requiredText.length() - 1, requiredText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                labelTextview.setText(requiredText);
            }
        }

        if (descriptionTextview != null) {
            descriptionTextview.setTextColor(itemView.getResources().getColor(hasError ? R.color.peoplbrain_player_datacapture_required : R.color.peoplbrain_player_datacapture_description));
        }

        if (required != null) {
            required.setVisibility(hasError ? View.VISIBLE : View.GONE);
        }

    }
}
