/*
 * Offers two tappable rows for choosing one source language and several target languages for a
 * TranslateActivity, each through an AlertDialog. The activity holds every choice, and this
 * fragment only mirrors those choices on the two button labels. onViewCreated finds the views and
 * tints the drop-down arrows. onActivityCreated, which runs after it, sets the first labels and
 * attaches the dialogs. Each choice made in a dialog writes to the activity and then refreshes the
 * affected labels.
 */
package com.elvovik.peoplbrain.editor.libraries.translate.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.elvovik.peoplbrain.editor.R;
import com.elvovik.peoplbrain.editor.libraries.translate.TranslateActivity;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.PicomtoAppCompatButton;

/**
 * A simple {@link Fragment} subclass.
 */
public class LanguagesSelectorFragment extends Fragment {

    /**
     * Set in onAttach; every label update and dialog reads and writes language state through it,
     * so it must be set before onActivityCreated.
     */
    private TranslateActivity activity;

    private LinearLayout sourceLayout = null;
    private LinearLayout destinationLayout = null;
    private PicomtoAppCompatButton sourceButton = null;
    private Button destinationButton = null;

    public LanguagesSelectorFragment() {
        // Required empty public constructor
    }

    /**
     * Both labels are refreshed because changing the source can remove that language from the
     * targets.
     */
    private void refreshLabels(){
        updateSourceLabel();
        updateDestinationLabel();
    }

    /**
     * When no source is set, the button keeps whatever text it already shows.
     */
    private void updateSourceLabel(){
        if(activity.getSource() != null){
            sourceButton.setText(activity.getLanguageName(activity.getSource()));
        }
    }

    /**
     * Shows the joined target names when at least one target is chosen; a null list and an empty
     * list both fall back to the placeholder string.
     */
    private void updateDestinationLabel(){
        if(activity.getTarget() != null && activity.getTarget().size() > 0){
            destinationButton.setText(activity.toStringTargetsName());
        }
        else {
            destinationButton.setText(getString(R.string.peoplbrain_translate_destination));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only the button is null-checked, so the clickable row is expected to exist whenever the
        // button does.
        if(sourceButton != null && getContext() != null){
            updateSourceLabel();
            sourceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    // The title keeps the first character in upper case and the rest in lower
                    // case, so "SOURCE Language" becomes "Source language".
                    builder.setTitle(getString(R.string.peoplbrain_translate_source).substring(0, 1).toUpperCase() + getString(R.string.peoplbrain_translate_source).substring(1).toLowerCase());

                    ArrayAdapter<String> sourceLanguages = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, activity.getSourceLanguagesName());
                    // The row to preselect is the current source's name, or the current editing
                    // language when no source is set. indexOf gives -1 when the name is absent,
                    // and the dialog then opens with no row checked.
                    int index = (activity.getSource() != null) ? activity.getSourceLanguagesName().indexOf(activity.getLanguageName(activity.getSource())) : activity.getSourceLanguagesName().indexOf(activity.getLanguageName(activity.getCurrentLang()));
                    builder.setSingleChoiceItems(sourceLanguages, index, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A single tap both confirms and closes the dialog.
                            dialog.dismiss();
                            // The ISO code is read at the same index as the tapped name, so the
                            // name list and the ISO list must stay parallel.
                            activity.setSource(activity.getSourceLanguagesIso().get(which));

                            if(activity.getTarget() != null && activity.getTarget().size() > 0){
                                // Targets are looked up by display name, and the new source is
                                // removed from them so a language is never both source and target.
                                if(activity.getTarget().contains(activity.getSourceLanguagesName().get(which))){
                                    activity.getTarget().remove(activity.getSourceLanguagesName().get(which));
                                }

                                // Both labels are refreshed because the target list may have just
                                // become shorter.
                                refreshLabels();
                            }
                            else{
                                updateSourceLabel();
                            }
                        }
                    });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
        }

        // As with the source, only the button is null-checked before its row gets a listener.
        if(destinationButton != null && getContext() != null){
            updateDestinationLabel();
            destinationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.peoplbrain_translate_destination).substring(0, 1).toUpperCase() + getString(R.string.peoplbrain_translate_destination).substring(1).toLowerCase());

                    // The validate button only closes the dialog, because each toggle has already
                    // been applied to the activity.
                    builder.setNegativeButton(R.string.peoplbrain_translate_validate, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    // Checked states come from the activity's boolean array, which lines up with
                    // the names array. Each toggle is reported at once, and the label behind the
                    // dialog updates live.
                    builder.setMultiChoiceItems(activity.getDestinationLanguagesName(), activity.getSelectedLanguages(),
                            new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    activity.notifySelectedLanguagesChanged(which, isChecked);
                                    updateDestinationLabel();
                                }
                            });

                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });
        }
    }

    /**
     * Called when the fragment is first attached to its context.
     * {@link #onCreate(Bundle)} will be called after this.
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Same cast as in the other translate fragment; any host other than TranslateActivity
        // throws here.
        activity = (TranslateActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.peoplbrain_editor_translate_languages_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The views found here are used later in onActivityCreated.
        sourceButton = view.findViewById(R.id.button_source);
        sourceLayout = view.findViewById(R.id.button_source_layout);
        destinationButton = view.findViewById(R.id.button_destination);
        destinationLayout = view.findViewById(R.id.button_destination_layout);

        // One drawable instance is shared by both buttons, so the accent tint set on it shows on
        // both drop-down arrows.
        Drawable dropDownBg = getResources().getDrawable( R.drawable.ic_arrow_drop_down_white_24dp);
        if(getContext() != null){
            dropDownBg.setColorFilter(ContextCompat.getColor(getContext(), R.color
                    .colorAccent), PorterDuff.Mode.SRC_IN);
        }

        if(destinationButton != null){
            destinationButton.setCompoundDrawablesWithIntrinsicBounds(null, null, dropDownBg, null);
        }

        if(sourceButton != null){
            sourceButton.setCompoundDrawablesWithIntrinsicBounds(null,null, dropDownBg,null);
        }

        ImageView arrow = view.findViewById(R.id.arrow);
        if(arrow != null){
            // The separate arrow image gets the same accent tint as the drop-down icons.
            arrow.setColorFilter(ContextCompat.getColor(getContext(), R.color
                    .colorAccent), PorterDuff.Mode.SRC_IN);
        }
    }
}
