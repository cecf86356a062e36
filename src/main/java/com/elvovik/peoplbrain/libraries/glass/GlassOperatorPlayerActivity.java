/*
 * Adapts the operator player to smart-glasses screens by binding a second set of glass-only
 * navigation, media and form ImageViews, wiring each to the player fragment, and tagging each with
 * a voice-command content description. The base class drives the work through hooks: applyLayout
 * fans out to sizing helpers that turn integer resources into pixel text sizes through computeSize
 * and scale numeric margins through scaleMargin. updateViewVisibility decides which progress and
 * timing views show and attaches the click handlers. Each navigation update first rebuilds a
 * VoiceCommandHelpState from the current pager page and passes it to GlassesHelper. A
 * training-version request starts LoadTrainingHowto when online, and a successful result
 * relaunches this activity with the returned HowTo before finishing the current one.
 */
package com.elvovik.peoplbrain.libraries.glass;

import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.elvovik.peoplbrain.editor.libraries.comment.glass.comments.GlassCommentActivity;
import com.elvovik.peoplbrain.glasses.GlassesHelper;
import com.elvovik.peoplbrain.glasses.VoiceCommandHelpState;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.view.LoadTrainingHowto;
import com.elvovik.peoplbrain.libraries.operator.glass.GlassOperatorCommentActivity;
import com.elvovik.peoplbrain.libraries.operator.glass.manufacturingorder.cycle.NewGlassCycleActivity;
import com.elvovik.peoplbrain.libraries.operator.player.OperatorPlayerActivity;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

/**
 * Overrides hooks of OperatorPlayerActivity, so the base player flow runs unchanged while layout,
 * sizes, comment and cycle screens and navigation extras come from glass-specific resources and
 * activities.
 */
public class GlassOperatorPlayerActivity extends OperatorPlayerActivity {

    /**
     * Information panel whose visibility alone decides operatorInformationsAreDisplayed;
     * animateProgress is the only code here that changes it.
     */
    private ConstraintLayout layoutInformations;
    /**
     * Hides the information panel through animateProgress and is sized by applyCloseButtonSize
     * with the same resources as the comment and language buttons.
     */
    private Button closeButton;

    /**
     * Show and hide controls for the information panel; both route to animateProgress, with
     * VISIBLE and GONE respectively.
     */
    private ImageView showInformationsButton;
    private ImageView hideInformationsButton;

    /**
     * Glass-layout counterparts of the base navigation buttons; updateNavigationButtons copies the
     * base flags onto previous, pause, stop, next and finish.
     */
    private ImageView pictogramButton2;
    private ImageView previousButton2;
    private ImageView playButton2;
    private ImageView pauseButton2;
    private ImageView stopButton2;
    private ImageView nextButton2;
    private ImageView finishButton2;
    private ImageView languageButton2;

    /**
     * Act on the player page view and only do anything while the fragment's current state is
     * STATE_PLAYER_PAGE.
     */
    private ImageView validateFormButton;
    private ImageView startVideoButton;
    private ImageView stopVideoButton;

    @Override
    public int getLayoutRes() {
        // Every view id bound below comes from this layout; a missing id leaves its field null,
        // and the code below checks each bound field before using it.
        return R.layout.picomto_glass_player_activity;
    }

    @Override
    protected void bindViews() {
        // super binds the base class views that applyLayout and updateViewVisibility read, so it
        // must run first; this override only adds the glass-only views.
        super.bindViews();

        // Panel views
        layoutInformations = findViewById(R.id.layout_informations);
        closeButton = findViewById(R.id.button_close);

        pictogramButton2 = findViewById(R.id.action_glass_pictogram);

        showInformationsButton = findViewById(R.id.action_glass_show_informations_menu);
        hideInformationsButton = findViewById(R.id.action_glass_hide_informations_menu);

        previousButton2 = findViewById(R.id.action_glass_previous);
        playButton2 = findViewById(R.id.action_glass_play);
        pauseButton2 = findViewById(R.id.action_glass_pause);
        stopButton2 = findViewById(R.id.action_glass_stop);
        nextButton2 = findViewById(R.id.action_glass_next);
        finishButton2 = findViewById(R.id.action_glass_finish);

        languageButton2 = findViewById(R.id.action_glass_language);

        validateFormButton = findViewById(R.id.action_glass_validate_form);
        stopVideoButton = findViewById(R.id.action_glass_stop_video);
        startVideoButton = findViewById(R.id.action_glass_start_video);
    }

    /**
     * Multiplier applied in computeSize only, so changing it rescales every text size set here but
     * no margin or height.
     */
    private float baseSizeFactor = 9.94f;

    @Override
    protected float computeSize(int res, float factor) {
        // Reads the integer resource as a percentage of baseSizeFactor and scales it by factor;
        // the 100.0F divisor keeps the math in float, where integer division would truncate.
        // Example: resource 50 and factor 2 give 2 × 0.5 × 9.94 = 9.94 px.
        return factor * (getResources().getInteger(res) / 100.0F) * baseSizeFactor;
    }

    @Override
    protected int scaleInt(int res, float factor) {
        // The cast truncates toward zero, so resource 40 with factor 1.5 gives 60, but with factor
        // 0.33 gives 13 instead of 13.2.
        return (int) (factor * getResources().getInteger(res));
    }

    /** Margins are given as numbers, not resources: only the factor scales them. */
    private int scaleMargin(int margin, float factor) {
        // Truncation also applies here: margin 5 with factor 0.5 becomes 2, not 3, and any margin
        // of 0 stays 0 whatever the factor.
        return (int) (factor * margin);
    }

    /**
     * Text size is set in raw pixels; margins and height change only when the button sits in a
     * ConstraintLayout, otherwise only the text size is applied.
     */
    protected void applyCloseButtonSize(float factor, int textRes, int heightRes, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (closeButton != null) {
            closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, computeSize(textRes, factor));
            if (closeButton.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
                layoutParams.setMargins(scaleMargin(marginLeft, factor), scaleMargin(marginTop, factor), scaleMargin(marginRight, factor), scaleMargin(marginBottom, factor));
                layoutParams.height = scaleInt(heightRes, factor);
            }
        }
    }

    @Override
    protected void returnToMain() {
        // Returning to main only closes this activity and leaves whatever started it on the back
        // stack.
        finish();
    }

    @Override
    protected Class getCycleActivityClass() {
        // Returned to the base class so the cycle flow opens the glass cycle screen.
        return NewGlassCycleActivity.class;
    }

    @Override
    protected Class getCommentActivityClass() {
        // Returned to the base class so the comment flow it starts opens the glass operator
        // comment screen.
        return GlassOperatorCommentActivity.class;
    }

    @Override
    protected void applyLayout(float factor, float factor2) {
        // All sizes in this override are scaled by factor2; fixed numbers passed to the helpers
        // are margins in unscaled units.
        applyGuideNameLayout(factor2, R.integer.picomto_size_guide_name, 0, 0, 0, 0);
        applyRevisionSize(factor2, R.integer.picomto_size_guide_revision, 8, 0, 0, 0);

        layoutProgressBar(factor2);

        // Collecting only non-null views lets the shared helpers loop without checks; all base
        // navigation buttons share one size resource and 5 units of margin on each side.
        ArrayList<ImageView> buttons = new ArrayList<>();
        if (previousButton != null) buttons.add(previousButton);
        if (playButton != null) buttons.add(playButton);
        if (pauseButton != null) buttons.add(pauseButton);
        if (stopButton != null) buttons.add(stopButton);
        if (nextButton != null) buttons.add(nextButton);
        if (finishButton != null) buttons.add(finishButton);
        applyButtonSizes(buttons, factor2, R.integer.picomto_glass_size_navigation_button, 5, 0, 5, 0);
        applyPictogramLayout(factor2, R.integer.picomto_glass_size_navigation_button, 8, 0, 8, 0);
        applyTimersPadding(factor2, 8, 0, 8, 8);

        // Each section title gets the same text size and a bottom margin of 2 units to separate it
        // from its value.
        ArrayList<TextView> text = new ArrayList<>();
        if (cycleTitle != null) text.add(cycleTitle);
        if (stepsTitle != null) text.add(stepsTitle);
        if (expectedTimeTitle != null) text.add(expectedTimeTitle);
        if (spentTimeTitle != null) text.add(spentTimeTitle);
        if (discrepanciesTitle != null) text.add(discrepanciesTitle);
        if (globalDifferencesTitle != null) text.add(globalDifferencesTitle);
        if (pauseTimeTitle != null) text.add(pauseTimeTitle);
        applyTextSizes(text, factor2, R.integer.picomto_glass_size_title, 0, 0, 0, 2);

        // Layouts are grouped by margin pattern: layout1 gets only top 4, layout2 top 4 and right
        // 2, layout3 left 2 and top 4. With factor2 1.5, layout2 gets margins (0, 6, 3, 0).
        ArrayList<LinearLayout> layout1 = new ArrayList<>();
        ArrayList<LinearLayout> layout2 = new ArrayList<>();
        ArrayList<LinearLayout> layout3 = new ArrayList<>();

        if (cyclesLayout != null) layout2.add(cyclesLayout);
        if (stepsLayout != null) layout3.add(stepsLayout);

        if (expectedTimeLayout != null) layout1.add(expectedTimeLayout);
        if (spentTimeLayout != null) layout2.add(spentTimeLayout);

        if (discrepanciesLayout != null) layout3.add(discrepanciesLayout);
        if (globalDifferencesLayout != null) layout2.add(globalDifferencesLayout);

        if (pauseTimeLayout != null) layout3.add(pauseTimeLayout);

        applyLayoutMargins(layout1, factor2, 0, 4, 0, 0);
        applyLayoutMargins(layout2, factor2, 0, 4, 2, 0);
        applyLayoutMargins(layout3, factor2, 2, 4, 0, 0);

        // Values share one text size, separate from the titles, and no margins.
        ArrayList<TextView> values = new ArrayList<>();
        if (cycleValue != null) values.add(cycleValue);
        if (stepsValue != null) values.add(stepsValue);
        if (expectedTimeValue != null) values.add(expectedTimeValue);
        if (spentTimeValue != null) values.add(spentTimeValue);
        if (discrepanciesValue != null) values.add(discrepanciesValue);
        if (globalDifferencesValue != null) values.add(globalDifferencesValue);
        if (pauseTimeValue != null) values.add(pauseTimeValue);
        applyTextSizes(values, factor2, R.integer.picomto_glass_size_value, 0, 0, 0, 0);

        // The comment, language and close buttons share the same text and height resources and a
        // top margin of 4 so they line up in one row.
        layoutAddCommentButton(factor2, R.integer.picomto_glass_size_button_text, R.integer.picomto_glass_size_button_height, 12, 0, 4, 0, 0);

        layoutLanguageButton(factor2, R.integer.picomto_glass_size_button_text, R.integer.picomto_glass_size_button_height, 0, 4, 0, 0);

        applyCloseButtonSize(factor2, R.integer.picomto_glass_size_button_text, R.integer.picomto_glass_size_button_height, 0, 4, 0, 0);
    }

    /**
     * Unlike applyCloseButtonSize, the layout params are cast without a check, so this relies on
     * guideRevisionView sitting inside a ConstraintLayout.
     */
    protected void applyRevisionSize(float factor, int textRes, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (guideRevisionView != null) {
            guideRevisionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, computeSize(textRes, factor));
            ((ConstraintLayout.LayoutParams) guideRevisionView.getLayoutParams()).setMargins(scaleMargin(marginLeft, factor), scaleMargin(marginTop, factor),
                    scaleMargin(marginRight, factor), scaleMargin(marginBottom, factor));
        }
    }

    /**
     * Same pattern as applyRevisionSize for the page title: pixel text size from computeSize,
     * margins through scaleMargin, and a parent that must be a ConstraintLayout.
     */
    protected void applyPageTitleSize(float factor, int textRes, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (pageTitle != null) {
            pageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, computeSize(textRes, factor));
            ((ConstraintLayout.LayoutParams) pageTitle.getLayoutParams()).setMargins(scaleMargin(marginLeft, factor), scaleMargin(marginTop, factor),
                    scaleMargin(marginRight, factor), scaleMargin(marginBottom, factor));
        }
    }

    /**
     * Only the progress bar is resized here: its height comes from scaleInt and its margins from
     * scaleMargin.
     */
    protected void applyInformationsLayout(float factor, int heightRes, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (progressBar != null) {
            ConstraintLayout.LayoutParams layouts = (ConstraintLayout.LayoutParams) progressBar.getLayoutParams();
            layouts.height = scaleInt(heightRes, factor);
            layouts.setMargins(scaleMargin(marginLeft, factor), scaleMargin(marginTop, factor),
                    scaleMargin(marginRight, factor), scaleMargin(marginBottom, factor));
        }
    }

    @Override
    protected void layoutProgressBar(float factor) {
        // Sizes the three progress parts in turn: title text, value text four units to its left
        // margin, then the bar itself.
        applyPageTitleSize(factor, R.integer.picomto_size_guide_progress_bar_text, 0, 0, 0, 0);
        applyValueSize(factor, R.integer.picomto_size_guide_progress_bar_value, 4, 0, 0, 0);
        applyInformationsLayout(factor, R.integer.picomto_size_guide_progress_bar_height, 4, 4, 0, 0);
    }

    protected void applyValueSize(float factor, int textRes, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (progressValueText != null) {
            progressValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, computeSize(textRes, factor));
            ((ConstraintLayout.LayoutParams) progressValueText.getLayoutParams()).setMargins(scaleMargin(marginLeft, factor), scaleMargin(marginTop, factor),
                    scaleMargin(marginRight, factor), scaleMargin(marginBottom, factor));
        }
    }

    @Override
    protected void applyLayoutMargins(ArrayList<LinearLayout> layouts, float factor, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        // An empty list does nothing; each listed layout must have ConstraintLayout params or the
        // cast fails.
        if (layouts.size() > 0) {
            for (LinearLayout layout : layouts) {
                ((ConstraintLayout.LayoutParams) layout.getLayoutParams()).setMargins(scaleMargin(marginLeft, factor), scaleMargin(marginTop, factor), scaleMargin(marginRight, factor), scaleMargin(marginBottom, factor));
            }
        }
    }

    @Override
    public boolean operatorInformationsAreDisplayed() {
        // True only when the panel exists and is VISIBLE; a null panel, INVISIBLE or GONE all
        // count as hidden.
        return layoutInformations != null && layoutInformations.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows or hides the information panel and its companions in one step; the timers are
     * refreshed first so the numbers are current when the panel appears.
     */
    private void animateProgress(int visibility) {
        if (getPlayerFragment() != null) {
            getPlayerFragment().refreshTimers();
        }
        // The Boolean is checked for null before unboxing; progress views are touched only when
        // the howto enables progress and the player is not player-only, so otherwise they keep
        // what updateViewVisibility set.
        if (getHowTo().getOpViewShowProgress() != null && getHowTo().getOpViewShowProgress() && !isPlayerOnly()) {
            if (findViewById(R.id.text_progress_bar_of) != null)
                findViewById(R.id.text_progress_bar_of).setVisibility(visibility);
            if (findViewById(R.id.progress_bar_of) != null)
                findViewById(R.id.progress_bar_of).setVisibility(visibility);
            if (findViewById(R.id.progress_bar_of_value) != null)
                findViewById(R.id.progress_bar_of_value).setVisibility(visibility);
        }
        if (guideNameView != null) guideNameView.setVisibility(visibility);
        if (layoutInformations != null) layoutInformations.setVisibility(visibility);
        if (guideRevisionView != null) guideRevisionView.setVisibility(visibility);
        // The fragment is told to hide its own information numbers when the panel becomes visible
        // and to show them again when it is hidden.
        if (getPlayerFragment() != null) getPlayerFragment().hideRealwearInformationsNumbers(visibility == View.VISIBLE);
    }

    @Override
    protected void updateViewVisibility() {
        // super runs first so the glass rules below override the base visibility decisions.
        super.updateViewVisibility();
        // Progress views are VISIBLE only when the howto's progress flag is true and the player is
        // not player-only; a null flag hides them.
        if (getHowTo().getOpViewShowProgress() != null && getHowTo().getOpViewShowProgress() && !isPlayerOnly()) {
            if (findViewById(R.id.text_progress_bar_of) != null)
                findViewById(R.id.text_progress_bar_of).setVisibility(View.VISIBLE);
            if (findViewById(R.id.progress_bar_of) != null)
                findViewById(R.id.progress_bar_of).setVisibility(View.VISIBLE);
            if (findViewById(R.id.progress_bar_of_value) != null)
                findViewById(R.id.progress_bar_of_value).setVisibility(View.VISIBLE);
        } else {
            if (findViewById(R.id.text_progress_bar_of) != null)
                findViewById(R.id.text_progress_bar_of).setVisibility(View.GONE);
            if (findViewById(R.id.progress_bar_of) != null)
                findViewById(R.id.progress_bar_of).setVisibility(View.GONE);
            if (findViewById(R.id.progress_bar_of_value) != null)
                findViewById(R.id.progress_bar_of_value).setVisibility(View.GONE);
        }
        // Because && binds tighter than ||, the timing layouts hide when both timing and progress
        // are explicitly false, or whenever the player is player-only. Timing false with progress
        // null keeps them as they were.
        if (getHowTo().getOpViewShowTiming() != null && !getHowTo().getOpViewShowTiming() && getHowTo().getOpViewShowProgress() != null && !getHowTo().getOpViewShowProgress() || isPlayerOnly()) {
            if (cyclesLayout != null) cyclesLayout.setVisibility(View.GONE);
            if (stepsLayout != null) stepsLayout.setVisibility(View.GONE);
            if (expectedTimeLayout != null) expectedTimeLayout.setVisibility(View.GONE);
            if (spentTimeLayout != null) spentTimeLayout.setVisibility(View.GONE);
            if (discrepanciesLayout != null) discrepanciesLayout.setVisibility(View.GONE);
            if (globalDifferencesLayout != null) globalDifferencesLayout.setVisibility(View.GONE);
        }
        if (addCommentButton != null) {
            // restoreTimers is false for non-operator users, so they get the glass comment label
            // and a visible button.
            if (!restoreTimers()) {
                addCommentButton.setText(getString(R.string.picomto_glass_comment));
                // They comment on the guide itself, so the button the base class hides without a cycle shows.
                addCommentButton.setVisibility(View.VISIBLE);
            }
            addCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The comment action needs a connected fragment: operators go to
                    // openCommentActivity with null, other users to startCommentActivity. When
                    // offline, the fragment is notified of lost connectivity instead.
                    if (getPlayerFragment() != null && getPlayerFragment().isConnected()) {
                        if (restoreTimers()) {
                            openCommentActivity(null);
                        } else {
                            startCommentActivity();
                        }
                    } else if (getPlayerFragment() != null) {
                        getPlayerFragment().listenerNotifyConnectivityChanged(false);
                    }
                }
            });
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateProgress(View.GONE);
                }
            });
        }
        if (showInformationsButton != null) {
            // Content descriptions carry voice-command options and the command phrase joined by
            // "|"; the same pattern is used for every glass control below.
            showInformationsButton.setContentDescription(getString(R.string.picomto_voice_command_option_no_overlay) + "|" + getString(R.string.picomto_voice_command_show_informations_menu));
            showInformationsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateProgress(View.VISIBLE);
                }
            });
        }
        if (hideInformationsButton != null) {
            hideInformationsButton.setContentDescription(getString(R.string.picomto_voice_command_option_no_overlay) + "|" + getString(R.string.picomto_voice_command_hide_informations_menu));
            hideInformationsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animateProgress(View.GONE);
                }
            });
        }
        if (previousButton2 != null) {
            // For previous and next, the multi-command option is placed right before the phrase
            // with no "|" between them.
            previousButton2.setContentDescription(getString(R.string.picomto_voice_command_option_no_overlay) + "|" + getString(R.string.picomto_voice_command_option_multi_command) + getString(R.string.picomto_voice_command_previous_page));
            previousButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Glass navigation buttons forward directly to the fragment's operator
                    // actions, the same entry points the base navigation uses.
                    getPlayerFragment().onOperatorPrevious();
                }
            });
        }
        if (pauseButton2 != null) {
            pauseButton2.setContentDescription(getString(R.string.picomto_voice_command_option_no_overlay) + "|" + getString(R.string.picomto_voice_command_pause));
            pauseButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPlayerFragment().onOperatorPause();
                }
            });
        }
        if (stopButton2 != null) {
            stopButton2.setContentDescription(getString(R.string.picomto_voice_command_option_no_overlay) + "|" + getString(R.string.picomto_voice_command_stop));
            stopButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPlayerFragment().onOperatorStop();
                }
            });
        }
        if (nextButton2 != null) {
            nextButton2.setContentDescription(getString(R.string.picomto_voice_command_option_no_overlay) + "|" + getString(R.string.picomto_voice_command_option_multi_command) + getString(R.string.picomto_voice_command_next_page));
            nextButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPlayerFragment().onOperatorNext();
                }
            });
        }
        if (finishButton2 != null) {
            finishButton2.setContentDescription(getString(R.string.picomto_voice_command_option_no_overlay) + "|" + getString(R.string.picomto_voice_command_finish));
            finishButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPlayerFragment().onOperatorFinish();
                }
            });
        }
        if (languageButton2 != null) {
            languageButton2.setContentDescription(getString(R.string.picomto_voice_command_option_no_overlay) + "|" + getString(R.string.picomto_voice_command_select_lang));
            languageButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getPlayerFragment().onOperatorLanguage();
                }
            });
        }
        if (validateFormButton != null) {
            validateFormButton.setContentDescription(getString(R.string.picomto_voice_command_option_no_overlay) + "|" + getString(R.string.picomto_voice_command_validate_form));
            validateFormButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Form validation only runs when the fragment, its page view and a current
                    // state exist and that state is STATE_PLAYER_PAGE.
                    if (getPlayerFragment() != null && getPlayerFragment().getPeoplbrainView() != null && getPlayerFragment().getCurrentState() != null && getPlayerFragment().getCurrentState().equals(PicomtoPlayerFragment.STATE_PLAYER_PAGE)) {
                        getPlayerFragment().getPeoplbrainView().onPageFormValidated();
                    }
                }
            });
        }
        if (startVideoButton != null) {
            startVideoButton.setContentDescription(getString(R.string.picomto_voice_command_option_no_overlay) + "|" + getString(R.string.picomto_voice_command_play_video));
            startVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same guard as form validation; true starts the page's video player.
                    if (getPlayerFragment() != null && getPlayerFragment().getPeoplbrainView() != null && getPlayerFragment().getCurrentState() != null && getPlayerFragment().getCurrentState().equals(PicomtoPlayerFragment.STATE_PLAYER_PAGE)) {
                        getPlayerFragment().getPeoplbrainView().handleVideoPlayer(true);
                    }
                }
            });
        }
        if (stopVideoButton != null) {
            stopVideoButton.setContentDescription(getString(R.string.picomto_voice_command_option_no_overlay) + "|" + getString(R.string.picomto_voice_command_stop_video));
            stopVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same guard again; false stops the page's video player.
                    if (getPlayerFragment() != null && getPlayerFragment().getPeoplbrainView() != null && getPlayerFragment().getCurrentState() != null && getPlayerFragment().getCurrentState().equals(PicomtoPlayerFragment.STATE_PLAYER_PAGE)) {
                        getPlayerFragment().getPeoplbrainView().handleVideoPlayer(false);
                    }
                }
            });
        }
    }

    @Override
    protected void layoutAddCommentButton(float factor, int textRes, int heightRes, int imagePadding, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (addCommentButton != null) {
            addCommentButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, computeSize(textRes, factor));
            if (addCommentButton.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) addCommentButton.getLayoutParams();
                layoutParams.setMargins(scaleMargin(marginLeft, factor), scaleMargin(marginTop, factor), scaleMargin(marginRight, factor), scaleMargin(marginBottom, factor));
                layoutParams.height = scaleInt(heightRes, factor);
            }
        }
    }

    @Override
    protected void layoutLanguageButton(float factor, int textRes, int heightRes, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (languageButton != null) {
            languageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, computeSize(textRes, factor));
            if (languageButton.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) languageButton.getLayoutParams();
                layoutParams.setMargins(scaleMargin(marginLeft, factor), scaleMargin(marginTop, factor), scaleMargin(marginRight, factor), scaleMargin(marginBottom, factor));
                layoutParams.height = scaleInt(heightRes, factor);
            }
        }
    }

    /**
     * Notifies the fragment, pauses the current page if the player page is showing, and then opens
     * GlassCommentActivity only when a session user exists, the device is online and a howto is
     * loaded; otherwise no screen opens.
     */
    public void startCommentActivity() {
        getPlayerFragment().onOperatorComment();
        if (getPlayerFragment().getCurrentState() != null && getPlayerFragment().getCurrentState() == PicomtoPlayerFragment.STATE_PLAYER_PAGE && getPlayerFragment() != null && getPlayerFragment().getPicomtoPlayerPageFragment() != null && getPlayerFragment().getPicomtoPlayerPageFragment().getCurrentPage() != null) {
            getPlayerFragment().onPausePlayer(getPlayerFragment().getPicomtoPlayerPageFragment().getCurrentPage());
        }
        PeoplbrainUserSession peoplbrainUserSession = PeoplbrainUserSession.getInstance();
        if (peoplbrainUserSession != null && peoplbrainUserSession.getUser(this) != null && UtilsOffline.isOnline(this) && getHowTo() != null) {
            // The extras identify the howto, mark the call as not from the editor, and pass the
            // session user with its language and session id.
            Intent intent = new Intent(this, GlassCommentActivity.class);
            intent.putExtra("peoplbrain.comment.extra.HOWTO", getHowTo().getId());
            intent.putExtra("peoplbrain.comment.extra.FROM.EDITOR", false);
            intent.putExtra("peoplbrain.comment.extra.USER", peoplbrainUserSession.getUser(this));
            intent.putExtra("peoplbrain.comment.extra.LANG", peoplbrainUserSession.getUser(this).getLang());
            intent.putExtra("peoplbrain.comment.extra.SESSION_ID", peoplbrainUserSession.getUser(this).getSessionId());
            // CLEAR_TOP reuses an existing comment screen in the task; animation is disabled on
            // the intent and replaced by the fade transition below.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // onActivityResult here handles only the training request code; other codes, including
            // this one, go to the base class.
            startActivityForResult(intent, 7);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    @Override
    protected void updateLanguageButton() {
        if (languageButton != null) {
            // The current language is upper-cased into the glass format string.
            languageButton.setText(getString(R.string.picomto_glass_choose_language, getLanguage().toUpperCase()));
        }
    }

    @Override
    protected void updateNavigationState() {
        // The voice-command help is rebuilt and shown before super so it reflects the fragment's
        // current page; without a fragment only the base update runs.
        if (playerFragment != null) {
            VoiceCommandHelpState state = registerPlayerReceiver();
            GlassesHelper.showStateCommands(this, state);
        }
        super.updateNavigationState();
    }

    @Override
    protected void updateNavigationButtons(boolean showPrevious, boolean showPlay, boolean showPause, boolean showStop, boolean showNext, boolean showFinish) {
        // super updates the base buttons first; the glass counterparts then mirror the same flags,
        // with GONE for hidden.
        super.updateNavigationButtons(showPrevious, showPlay, showPause, showStop, showNext, showFinish);
        if (previousButton2 != null) {
            previousButton2.setVisibility(showPrevious ? View.VISIBLE : View.GONE);
        }
        if (pauseButton2 != null) {
            pauseButton2.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
        if (stopButton2 != null) {
            stopButton2.setVisibility(showStop ? View.VISIBLE : View.GONE);
        }
        if (nextButton2 != null) {
            nextButton2.setVisibility(showNext ? View.VISIBLE : View.GONE);
        }
        if (finishButton2 != null) {
            finishButton2.setVisibility(showFinish ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public PicomtoPlayerFragment addExtraFunction(PicomtoPlayerFragment playerFragment) {
        // The same fragment instance comes back with the glass option set.
        playerFragment.setOptionWorkOnGlass(true);
        return playerFragment;
    }

    // Builds the voice command state matching the current page of the player
    private VoiceCommandHelpState registerPlayerReceiver() {
        VoiceCommandHelpState state = new VoiceCommandHelpState();
        // The mode is set when the fragment has a current state. When the pager is missing, the
        // state keeps only that mode and its defaults.
        if (playerFragment.getCurrentState() != null) {
            state.setMode(playerFragment.getCurrentState());
        }
        if (playerFragment.getPeoplbrainView() != null && playerFragment.getPeoplbrainView().getPeoplbrainViewPager() != null) {
            playerFragment.getPeoplbrainView().getPeoplbrainViewPager().getCurrentPage();
            Page page = playerFragment.getPeoplbrainView().getPeoplbrainViewPager().getCurrentPage();
            // An end page disables next and enables end; a null page keeps next on and end off.
            boolean end = false;
            boolean next = true;
            if (page != null && playerFragment.getPeoplbrainView().isEndPage(playerFragment.getPeoplbrainView().getPeoplbrainViewPager().getCurrentPage())) {
                end = true;
                next = false;
            }
            boolean previous = true;
            // Index 0 disables previous.
            if (playerFragment.getPeoplbrainView().getPeoplbrainViewPager().getCurrentPageIndex() == 0) {
                previous = false;
            }
            // A completely hidden navigation bar disables both previous and next but keeps the end
            // flag.
            if (playerFragment.getPeoplbrainView().getHowto() != null && playerFragment.getPeoplbrainView().getHowto().getNavigationBar() != null &&
                    playerFragment.getPeoplbrainView().getHowto().getNavigationBar().equals(HowTo.NavigationBarType.COMPLETELY_HIDDEN.getValue())) {
                previous = false;
                next = false;
            }
            // Play and stop are always offered and pause never is. Example: middle page with
            // normal navigation gives (true, true, false, true, true, false); end page at index 0
            // gives (false, true, false, true, false, true).
            state.setAll(previous, true, false, true, next, end);
            if (page != null) {
                // Content type is only set when a page exists; otherwise the state keeps its
                // default.
                state.setContentType(page.getType());
            }
        }
        return state;
    }

    /**
     * Despite its name, this starts the training reload: online, it asks LoadTrainingHowto for the
     * howto; offline, it shows a snackbar if the content view exists.
     */
    private void unregisterPlayerReceiver() {
        if (UtilsOffline.isConnectionOnline(this)) {
            Intent resultIntent = new Intent(this, LoadTrainingHowto.class);
            resultIntent.putExtra("howto", getHowTo());
            // "full_object" asks for the whole HowTo back, which handleHowtoResult reads from the
            // "result_howto" extra.
            resultIntent.putExtra("result_format", "full_object");
            startActivityForResult(resultIntent, LoadTrainingHowto.REQUEST_CODE_TRAINING);
        } else if (findViewById(R.id.activity_content) != null) {
            GlobalUtils.displayErrorSnackBar(findViewById(R.id.activity_content),
                    this,
                    getResources().getString(R.string.publication_training_unavailable_offline),
                    Snackbar.LENGTH_LONG);
        }
    }

    protected boolean restoreTimers() {
        // True only when the session has a user whose operator flag is non-null and true; a null
        // user or null flag gives false.
        return PeoplbrainUserSession.getInstance().getUser(this) != null &&
                PeoplbrainUserSession.getInstance().getUser(this).getOperator() != null &&
                PeoplbrainUserSession.getInstance().getUser(this).getOperator();
    }

    @Override
    public void notifyConnectivityChanged(boolean isOnLine) {
        // Only loss of connectivity is reported; coming back online shows nothing.
        if (!isOnLine) {
            if (findViewById(R.id.activity_content) != null) {
                GlobalUtils.displayErrorSnackBar(
                        findViewById(R.id.activity_content),
                        this,
                        getString(R.string.picomto_no_connection_available),
                        Snackbar.LENGTH_LONG);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // super runs for every result so the base class still handles its own request codes.
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == LoadTrainingHowto.REQUEST_CODE_TRAINING) {
            handleHowtoResult(resultCode, intent);
        }
    }

    private void handleHowtoResult(int resultCode, Intent intent) {
        // RESULT_OK without a "result_howto" extra, or with a null howto, does nothing; any other
        // result code shows a loading error.
        if (resultCode == RESULT_OK) {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("result_howto")) {
                HowTo h = (HowTo) intent.getExtras().getSerializable("result_howto");
                if (h != null) {
                    // The new player gets the returned howto and the current server; this activity
                    // finishes so only the relaunched player remains.
                    Intent returnIntent = new Intent(this, GlassOperatorPlayerActivity.class);
                    returnIntent.putExtra("EXTRA_OPERATOR_HOWTO_OBJECT", h);
                    returnIntent.putExtra("EXTRA_OPERATOR_SERVER", getServer());
                    returnIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(returnIntent, 3693);
                    finish();
                }
            }
        } else {
            if (findViewById(R.id.activity_content) != null) {
                GlobalUtils.displayErrorSnackBar(findViewById(R.id.activity_content),
                        this,
                        getResources().getString(R.string.publication_training_error_loading),
                        Snackbar.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onNetworkChanged(boolean isconnected) {
        // Layouts without the offline banner ignore network changes here.
        ImageView offlineBanner = findViewById(R.id.offline_banner_glass);
        if (offlineBanner != null) {
            offlineBanner.setVisibility(isconnected ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onTrainingVersionRequested() {
        // A training version request goes straight to the reload flow, which depends on the device
        // being online.
        unregisterPlayerReceiver();
    }
}
