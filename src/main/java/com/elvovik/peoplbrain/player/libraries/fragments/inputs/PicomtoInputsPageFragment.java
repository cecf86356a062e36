/*
 * Runs the inputs step of the player: it groups a how-to's required inputs by type, shows one type
 * at a time as a checklist, and moves type by type until every type is validated, then tells the
 * player fragment the inputs page is finished. onCreateView builds the list through setupInputs,
 * either fresh or from saved state, and wires the next and quit buttons, while goToNextInput swaps
 * in a new InputsListAdapter for each following type. inputsByType and validatedTypes are shared
 * by setup, navigation and state saving, and validatedTypes is restored before setup so saved true
 * flags survive. Layout ratio changes arrive through onMeasureChanged and resize the text, padding
 * and buttons.
 */
package com.elvovik.peoplbrain.player.libraries.fragments.inputs;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.elvovik.peoplbrain.glasses.component.ListScrollerComponent;
import com.elvovik.peoplbrain.glasses.component.ListScrollerListener;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.InputHowto;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.fragments.PicomtoChildFragment;
import com.elvovik.peoplbrain.player.libraries.guide.page.layouts.AdapterLinearLayout;
import com.elvovik.peoplbrain.player.libraries.interfaces.LayoutChangeInterface;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PicomtoInputsPageFragment extends PicomtoChildFragment implements ListScrollerListener, LayoutChangeInterface {
    /**
     * Only types that have at least one input get an entry, which lets navigation skip types
     * without inputs.
     */
    private HashMap<Integer, ArrayList<InputHowto>> inputsByType = new HashMap<>();
    /**
     * Type to "all rows checked" flag; each key of inputsByType gets one, starting at false.
     */
    private HashMap<Integer, Boolean> validatedTypes = new HashMap<>();

    private InputsListAdapter inputsAdapter;
    private AdapterLinearLayout inputsList;
    private NestedScrollView nestedScrollView;
    private ListScrollerComponent scrollerComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tells the player it is on the input page as soon as this fragment is created.
        this.getPicomtoPlayerFragment().updateCurrentState(PicomtoPlayerFragment.STATE_INPUT_PAGE);
    }

    @Override
    public int getItemDecorationHeight() {
        return 0;
    }

    /**
     * Resizes the list, title and buttons from the layout ratio; it runs once after the views are
     * built and again on each measure change. Text uses resource value / 100 * ratio * 11.94 px,
     * e.g. 120 at ratio 1 gives 14.328 px.
     */
    private void applyLayoutScale(float textSize, float newRatio) {
        if(getView() != null) {
            //Inputs items text size & padding
            AdapterLinearLayout inputsList = getView().findViewById(R.id.inputs_list);
            if(inputsList != null) {
                int padding = (int) (8 * newRatio);
                // Top padding is always 0 (0 * ratio); sides and bottom get 8 * ratio, e.g. 12 px
                // at ratio 1.5.
                inputsList.setPadding(padding, (int) (0 * newRatio), padding, padding);
                for (int i = 0; i < inputsList.getChildCount(); i++) {
                    View inputItem = inputsList.getChildAt(i);
                    // Only rows whose root is a ConstraintLayout are resized; their children are
                    // walked by index.
                    if(inputItem instanceof ConstraintLayout) {
                        for (int j = 0; j < ((ConstraintLayout) inputItem).getChildCount(); j++) {
                            View inputItemView = ((ConstraintLayout) inputItem).getChildAt(j);
                            if(inputItemView instanceof TextView) {
                                //Text size
                                int activityTextSize = inputItemView.getResources().getInteger(R.integer.picomto_size_input_checkbox_text_size);
                                ((TextView) inputItemView).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((activityTextSize / 100f) * newRatio * 11.94f));

                                //Padding
                                if(j % 2 != 0) { //Input name
                                    // Odd child indexes are treated as the name label and get a
                                    // left padding equal to the checkbox size times the ratio,
                                    // replacing the 4 * ratio left padding that
                                    // InputItemViewBuilder set.
                                    int activityPadding = getResources().getInteger(R.integer.picomto_size_input_checkbox_size);
                                    inputItemView.setPadding((int) (activityPadding * newRatio), 0, padding, 0);
                                }
                            }
                            if(inputItemView instanceof ImageView) {  //Image check
                                ViewGroup.LayoutParams layoutParams = inputItemView.getLayoutParams();
                                // Same square checkbox size formula as InputItemViewBuilder uses,
                                // so new rows and resized rows agree.
                                layoutParams.height = (int) (getResources().getInteger(R.integer.picomto_size_input_checkbox_size) * newRatio);
                                layoutParams.width = (int) (getResources().getInteger(R.integer.picomto_size_input_checkbox_size) * newRatio);
                            }
                        }
                    }
                }
            }

            //Title Input Page - Text Size
            TextView titleInputText = (TextView) getView().findViewById(R.id.title_input);
            if(titleInputText != null) {
                int activityTextSize = getResources().getInteger(R.integer.peoplbrain_fontsize_input_title);
                titleInputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((activityTextSize / 100f) * newRatio * 11.94f));
                //Padding
                int padding = (int) (8 * newRatio);
                // The title's bottom padding is half its other sides: 4 versus 8 times the ratio.
                titleInputText.setPadding(padding, padding, padding, (int) (4 * newRatio));

            }

            //Next - Text Size
            Button btnNext = (Button) getView().findViewById(R.id.button);
            if(btnNext != null) {
                int activityTextSize = getResources().getInteger(R.integer.peoplbrain_fontsize_button);
                btnNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((activityTextSize / 100f) * newRatio * 11.94f));
                // Horizontal padding is 12 * ratio and vertical is 6 * ratio, e.g. ratio 2 gives
                // 24 and 12 px.
                int heightAndWidth = (int) (12 * newRatio);
                int heightAndWidth2 = (int) (6 * newRatio);
                btnNext.setPadding(heightAndWidth, heightAndWidth2, heightAndWidth, heightAndWidth2);
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) btnNext.getLayoutParams();
                // The button's params are read as RelativeLayout params, and its height is set
                // from the button height resource times the ratio.
                relativeParams.height = (int) (getResources().getInteger(R.integer.picomto_size_button_height) * newRatio);
            }

            //Quit - Text Size
            Button btnQuit = (Button) getView().findViewById(R.id.button_quit);
            if(btnQuit != null) {
                int activityTextSize = getResources().getInteger(R.integer.peoplbrain_fontsize_button);
                btnQuit.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((activityTextSize / 100f) * newRatio * 11.94f));
                int heightAndWidth = (int) (12 * newRatio);
                int heightAndWidth2 = (int) (6 * newRatio);
                btnQuit.setPadding(heightAndWidth, heightAndWidth2, heightAndWidth, heightAndWidth2);
                RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) btnQuit.getLayoutParams();
                // Same sizing as the next button: padding 12 and 6 times the ratio and the shared
                // button height.
                relativeParams.height = (int) (getResources().getInteger(R.integer.picomto_size_button_height) * newRatio);
            }
        }
    }

    private void setInputTypeTitle(View view, int input_type) {
        if(view != null && getActivity() != null) {
            //Title
            TextView titleInputText = (TextView) view.findViewById(R.id.title_input);
            if(titleInputText != null) {
                try {
                    // The title string is looked up by the name "input_type_" plus the type
                    // number, e.g. type 3 reads input_type_3.
                    int titleId = getResources().getIdentifier("input_type_" + input_type, "string", getActivity().getPackageName());
                    titleInputText.setText(titleId);
                } catch (Exception e) {
                    e.printStackTrace();
                    // getIdentifier returns 0 for a name it cannot find and setText(0) throws, so
                    // an unknown type falls back to the type 1 title.
                    titleInputText.setText(getString(R.string.input_type_1));
                }
            }
        }
    }

    private void loadPreviewImage(View view, HowTo howTo) {
        ImageView imageView = view.findViewById(R.id.imageView);
        if(imageView != null) {
            try {
                // Picks an image URL for the current layout resolution from the preview map; any
                // failure, including a preview that is not a HashMap, is only logged and leaves
                // the image empty.
                Object imageUri = ScreenUtils.getAvailableElementUrl(getContext(), getPlayerLayout().getResolution(), (HashMap<String, String>) howTo.getPreview());
                if(imageUri != null) {
                    Glide.with(this).load(imageUri).into(imageView);
                }
            } catch(Exception e) {
                System.err.println("PicomtoAuthorPageFragment - GlideError : " + e.getMessage());
            }
        }
    }

    private void initInputs(HowTo howTo, View view) {
        // A fresh start: the lowest type and no earlier row checks.
        setupInputs(howTo, view, null, null);
    }

    private void setupInputs(HowTo howTo, View view, Integer currentInputType, HashMap<Integer, Boolean> currentValidInputs) {
        if(howTo != null) {
            //All input types
            if(howTo.getInputTypes() != null && howTo.getInputTypes().size() > 0) {
                // Types are sorted in place on the how-to, so get(0) below and the index walk in
                // goToNextInput both see ascending order, e.g. [4, 1, 3] becomes [1, 3, 4].
                Collections.sort(howTo.getInputTypes());
                for(Integer input_type : howTo.getInputTypes()) {
                    ArrayList<InputHowto> inputList = howTo.getInput().findByType(input_type);
                    if(inputList != null && inputList.size() > 0) {
                        //Inputs list for each type
                        inputsByType.put(input_type, inputList);
                        // Keeps flags already restored into validatedTypes instead of resetting
                        // them to false.
                        if(!validatedTypes.containsKey(input_type)) {
                            validatedTypes.put(input_type, false);
                        }
                    }
                }
            }

            Integer currentType = currentInputType;
            if(currentType == null) {
                // With no requested type, the lowest sorted type is shown first.
                currentType = howTo.getInputTypes().get(0);
            }

            setInputTypeTitle(view, currentType);

            //List adapter init
            inputsAdapter = new InputsListAdapter(inputsByType.get(currentType), this, currentType, currentValidInputs);
            inputsList = (AdapterLinearLayout) view.findViewById(R.id.inputs_list);
            inputsList.setAdapter(inputsAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout params on the XML root are not applied.
        View view = inflater.inflate(R.layout.picomto_player_page_layout_inputs, null);
        HowTo howTo = getHowto();

        if(getHowto() != null) {
            //LayoutChangeInterface Listener
            getPlayerLayout().setLayoutChangeInterface(this);

            loadPreviewImage(view, howTo);
        }

        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey("SAVE_INSTANCE_STATE_INPUT_VALIDATED")) {
                // Restored before setupInputs so its containsKey check keeps the saved true flags.
                validatedTypes = (HashMap<Integer, Boolean>) savedInstanceState.getSerializable("SAVE_INSTANCE_STATE_INPUT_VALIDATED");
            }

            setupInputs(howTo, view,
                    savedInstanceState.containsKey("SAVE_INSTANCE_STATE_CURRENT_INPUT") ? savedInstanceState.getInt("SAVE_INSTANCE_STATE_CURRENT_INPUT") : 0,
                    savedInstanceState.containsKey("SAVE_INSTANCE_STATE_CURRENT_INPUT_LIST") ? (HashMap<Integer, Boolean>)savedInstanceState.getSerializable("SAVE_INSTANCE_STATE_CURRENT_INPUT_LIST") : null);
        } else {
            initInputs(howTo, view);
        }

        //Button next
        Button btnNext = view.findViewById(R.id.button);
        if(btnNext != null) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToNextInput();
                }
            });
        }

        //Button quit
        Button btnQuit = view.findViewById(R.id.button_quit);
        if(btnQuit != null) {
            btnQuit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getPicomtoPlayerFragment() != null) {
                        getPicomtoPlayerFragment().onClosePlayer();
                    }
                }
            });
        }

        if(getPlayerLayout() != null) {
            // Applies the current ratio to the freshly built views; later changes come in through
            // onMeasureChanged.
            applyLayoutScale(getPlayerLayout().getTextSize(), getPlayerLayout().getRatio());
        }

        nestedScrollView = view.findViewById(R.id.inputs_nested_scroll_view);
        scrollerComponent = view.findViewById(R.id.scroll_component_list_inputs);
        if(scrollerComponent != null) {
            // Lets the scroller component drive this page with its down, up, top and bottom
            // commands.
            scrollerComponent.setScrollerComponentInterface(this);
        }

        return view;
    }

    @Override
    public void onMeasureChanged(float xDec, float yDec, float newH, float newW, float ratio, float textSize, float navbarSize, String resolution) {
        // Resizes the page each time the player layout is measured again, using the new ratio.
        applyLayoutScale(textSize, ratio);
    }

    @Override
    public void onDetach() {
        try {
            if (getPicomtoPlayerFragment() != null && getPicomtoPlayerFragment().getPicomtoPlayerLayout() != null) {
                // Stops layout change callbacks reaching a detached fragment; any error is only
                // logged, so super.onDetach still runs.
                getPicomtoPlayerFragment().getPicomtoPlayerLayout().removeLayoutChangeInterface(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the per-type flags, the type on screen and that type's row checks; onCreateView
        // reads the same keys back.
        outState.putSerializable("SAVE_INSTANCE_STATE_INPUT_VALIDATED", validatedTypes);
        if(inputsAdapter != null) {
            if(inputsAdapter.getCurrentInputType() != null) {
                outState.putInt("SAVE_INSTANCE_STATE_CURRENT_INPUT", inputsAdapter.getCurrentInputType());
            }

            if(inputsAdapter.getValidatedInputs() != null) {
                outState.putSerializable("SAVE_INSTANCE_STATE_CURRENT_INPUT_LIST", inputsAdapter.getValidatedInputs());
            }
        }
    }


    private void goToNextInput() {
        //Update validation
        if((inputsAdapter != null && inputsAdapter.allValidated()) || getPicomtoPlayerFragment().isOptionSimulation()) {
            validatedTypes.put(inputsAdapter.getCurrentInputType(), true);

            //Changed List view
            if(!allInputsValidated()) {
                // Takes the next type with inputs after the current one in the sorted list, e.g.
                // types [1, 3, 4] at type 3 gives 4.
                int nextIndex = getHowto().getInputTypes().indexOf(inputsAdapter.getCurrentInputType()) + 1;
                // Steps past types with no inputs, which have no entry in inputsByType.
                while(!inputsByType.containsKey(getHowto().getInputTypes().get(nextIndex))) {
                    nextIndex++;
                }
                int nextInputType = getHowto().getInputTypes().get(nextIndex);

                setInputTypeTitle(getView(), nextInputType);

                //List adapter init
                inputsAdapter = new InputsListAdapter(inputsByType.get(nextInputType), this, nextInputType, null);
                inputsList.setAdapter(inputsAdapter);

                if(getView() != null) {
                    if(nestedScrollView == null) {
                        nestedScrollView = getView().findViewById(R.id.inputs_nested_scroll_view);
                    }

                    if(nestedScrollView != null) {
                        // Returns the scroll view to the top so the new type's list starts at its
                        // first row.
                        nestedScrollView.smoothScrollTo(0, 0);
                        nestedScrollView.scrollTo(0, 0);
                    }
                }
            } else { //Goto Howto
                // Every type is validated, so the player leaves the inputs page.
                getPicomtoPlayerFragment().onFinishInputsPage();
            }
        } else {
            if(getView() != null) {
                // When the check fails, a short error snackbar is shown and the page stays on the
                // same type.
                GlobalUtils.displayErrorSnackBar(getView(), getContext(), getString(R.string.picomto_input_validation_error), Snackbar.LENGTH_SHORT);
            }
        }
    }

    private boolean allInputsValidated() {
        boolean allValidated = true;
        // Only types that had inputs have keys; an empty map yields true.
        for(Integer inputType : validatedTypes.keySet()) {
            if(!validatedTypes.get(inputType)) {
                allValidated = false;
            }
        }

        return allValidated;
    }

    @Override
    public void onScrollDown() {
        if(scrollerComponent != null && nestedScrollView != null) {
            // Scrolls down by one viewport height; onScrollUp uses the negative of that height.
            nestedScrollView.smoothScrollBy(0, nestedScrollView.getHeight());
        }
    }

    @Override
    public void onScrollUp() {
        if(scrollerComponent != null && nestedScrollView != null) {
            nestedScrollView.smoothScrollBy(0, - nestedScrollView.getHeight());
        }
    }

    @Override
    public void onScrollTop() {
        if(scrollerComponent != null && nestedScrollView != null) {
            nestedScrollView.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void onScrollBottom() {
        if(nestedScrollView != null) {
            // The bottom is the height of the scroll view's first child, which is its whole
            // content.
            nestedScrollView.smoothScrollTo(0, nestedScrollView.getChildAt(0).getHeight());
        }
    }

    public void refreshInputsPage() {
        if(inputsAdapter != null) {
            // Re-sorts with the current content and device languages, then redraws the rows.
            inputsAdapter.sortInputs();
            inputsAdapter.notifyDataSetChanged();
        }
    }
}
