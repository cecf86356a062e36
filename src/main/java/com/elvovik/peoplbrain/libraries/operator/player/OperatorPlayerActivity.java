package com.elvovik.peoplbrain.libraries.operator.player;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.operator.OperatorMainActivity;
import com.elvovik.peoplbrain.libraries.operator.OperatorParentActivity;
import com.elvovik.peoplbrain.libraries.operator.comments.OperatorCommentActivity;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.cycle.NewCycleActivity;
import com.elvovik.peoplbrain.model.CollectNavigationAction;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.ManufacturingOrder;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.model.WorkflowCycle;
import com.elvovik.peoplbrain.model.remote.RoomExpertFormObject;
import com.elvovik.peoplbrain.player.PicomtoPlayerFragment;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Operator player. It plays one guide in the player fragment, either as a cycle of a
 * manufacturing order (started by NewCycleActivity) or alone (from the shared guides list, then
 * in player-only mode). Around the player it shows the operator panel: guide name, progress,
 * timers, navigation, comment and language buttons.
 */
public class OperatorPlayerActivity extends OperatorParentActivity implements PeoplbrainPlayerEventListener {

    // EXTRAS: written by NewCycleActivity and the shared guides lists
    public static final String EXTRA_OPERATOR_HOWTO_OBJECT = "EXTRA_OPERATOR_HOWTO_OBJECT";
    public static final String EXTRA_OPERATOR_PLAYER_SERVER = "EXTRA_OPERATOR_SERVER";
    public static final String EXTRA_OPERATOR_WORKFLOW_CYCLE_OBJECT = "EXTRA_OPERATOR_WORKFLOW_CYCLE_OBJECT";
    public static final String EXTRA_OPERATOR_MANUFACTURING_ORDER_OBJECT = "EXTRA_OPERATOR_MANUFACTURING_ORDER_OBJECT";

    private HowTo howTo = null;
    private WorkflowCycle workflowCycle = null;
    private ManufacturingOrder manufacturingOrder = null;
    private String language = null;

    protected PicomtoPlayerFragment playerFragment = null;
    private ScreenBroadcastReceiver screenReceiver;

    // Panel views; any of them may be missing from a layout and stays null then
    protected TextView guideNameView;
    protected TextView guideRevisionView;
    protected TextView pageTitle;
    protected ProgressBar progressBar;
    protected TextView progressValueText;

    protected ImageView previousButton;
    protected ImageView playButton;
    protected ImageView pauseButton;
    protected ImageView stopButton;
    protected ImageView nextButton;
    protected ImageView finishButton;
    protected ImageView pictogramButton;

    protected Button addCommentButton;
    protected Button languageButton;

    protected View timersLayout;
    protected LinearLayout cyclesLayout;
    protected LinearLayout stepsLayout;
    protected LinearLayout expectedTimeLayout;
    protected LinearLayout spentTimeLayout;
    protected LinearLayout discrepanciesLayout;
    protected LinearLayout globalDifferencesLayout;
    protected LinearLayout pauseTimeLayout;

    protected TextView cycleTitle;
    protected TextView cycleValue;
    protected TextView stepsTitle;
    protected TextView stepsValue;
    protected TextView expectedTimeTitle;
    protected TextView expectedTimeValue;
    protected TextView spentTimeTitle;
    protected TextView spentTimeValue;
    protected TextView discrepanciesTitle;
    protected TextView discrepanciesValue;
    protected TextView globalDifferencesTitle;
    protected TextView globalDifferencesValue;
    protected TextView pauseTimeTitle;
    protected TextView pauseTimeValue;

    //region HOOKS
    public int getLayoutRes() {
        return R.layout.picomto_operator_player_activity;
    }

    /**
     * The new-cycle screen opened by onStartNewCycle.
     */
    protected Class getCycleActivityClass() {
        return NewCycleActivity.class;
    }

    /**
     * The comment screen opened by openCommentActivity.
     */
    protected Class getCommentActivityClass() {
        return OperatorCommentActivity.class;
    }

    /**
     * Lets a subclass add its own options to the fragment before it is initialized.
     */
    public PicomtoPlayerFragment addExtraFunction(PicomtoPlayerFragment playerFragment) {
        return playerFragment;
    }

    /**
     * Leaves the player for the operator home, which reloads its lists.
     */
    protected void returnToMain() {
        Intent intent = new Intent(this, OperatorMainActivity.class);
        intent.putExtra(OperatorMainActivity.EXTRA_FORCE_REFRESH, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected int getMenuResId() {
        // The player has its own buttons and no menu.
        return 0;
    }
    //endregion

    //region GETTERS
    public PicomtoPlayerFragment getPlayerFragment() {
        return playerFragment;
    }

    public HowTo getHowTo() {
        return howTo;
    }

    public ManufacturingOrder getManufacturingOrder() {
        return manufacturingOrder;
    }

    public WorkflowCycle getWorkflowCycle() {
        return workflowCycle;
    }

    /**
     * A guide opened without a manufacturing order (shared guides, the glass home's guides) is only
     * played: no cycle of an order and no timers. Its run is still recorded (workflow), as every
     * player records it: that marks its form pages answered, so a validated or signed form moves on.
     */
    public boolean isPlayerOnly() {
        return manufacturingOrder == null;
    }

    /**
     * The language shown by the player, else the one the screen started with.
     */
    public String getLanguage() {
        if (playerFragment != null && playerFragment.getCurrentLanguage() != null) {
            return playerFragment.getCurrentLanguage();
        }
        return language != null ? language : Locale.getDefault().getLanguage();
    }
    //endregion

    //region LIFE CYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle source = savedInstanceState != null ? savedInstanceState
                : (getIntent() != null ? getIntent().getExtras() : null);
        if (source != null) {
            howTo = (HowTo) source.getSerializable(EXTRA_OPERATOR_HOWTO_OBJECT);
            workflowCycle = (WorkflowCycle) source.getSerializable(EXTRA_OPERATOR_WORKFLOW_CYCLE_OBJECT);
            manufacturingOrder = (ManufacturingOrder) source.getSerializable(EXTRA_OPERATOR_MANUFACTURING_ORDER_OBJECT);
            if (source.getSerializable(EXTRA_OPERATOR_PLAYER_SERVER) != null) {
                server = (Server) source.getSerializable(EXTRA_OPERATOR_PLAYER_SERVER);
            }
        }
        if (client == null) {
            client = PeoplbrainClientSession.getInstance().getClient(getApplicationContext());
        }
        if (howTo == null) {
            // Nothing to play
            finish();
            return;
        }
        language = PeoplbrainUserSession.getInstance().getUser(this) != null
                ? PeoplbrainUserSession.getInstance().getUser(this).getLang() : null;
        if (language == null || howTo.getLangs() == null || !howTo.getLangs().contains(language)) {
            language = howTo.getLangs() != null && !howTo.getLangs().isEmpty() ? howTo.getLangs().get(0) : language;
        }

        setContentView(getLayoutRes());
        bindViews();
        applyLayout(getResources().getDisplayMetrics().density, getResources().getDisplayMetrics().scaledDensity);
        setupPlayer();
        fillHeader();
        updateViewVisibility();
        updateNavigationState();

        screenReceiver = new ScreenBroadcastReceiver(this);
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, screenFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (screenReceiver != null) {
            try {
                unregisterReceiver(screenReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(EXTRA_OPERATOR_HOWTO_OBJECT, howTo);
        outState.putSerializable(EXTRA_OPERATOR_WORKFLOW_CYCLE_OBJECT, workflowCycle);
        outState.putSerializable(EXTRA_OPERATOR_MANUFACTURING_ORDER_OBJECT, manufacturingOrder);
        outState.putSerializable(EXTRA_OPERATOR_PLAYER_SERVER, server);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (PicomtoPlayerFragment.getRequestCodes().contains(requestCode)) {
            if (playerFragment != null) {
                playerFragment.onActivityResultDefault(requestCode, resultCode, data);
            }
        } else if (requestCode == OperatorCommentActivity.REQUEST_OPERATOR_COMMENT) {
            // After the comment on a discarded or canceled cycle, the cycle is over.
            if (resultCode == RESULT_OK && data != null
                    && data.getBooleanExtra(OperatorCommentActivity.EXTRA_ANOMALY, false)) {
                returnToMain();
            }
        } else if (requestCode == NewCycleActivity.REQUEST_CODE_NEW_CYCLE_ACTIVITY) {
            // The new cycle plays in its own player, which replaces this one.
            if (resultCode == RESULT_OK) {
                finish();
            } else if (data != null && data.getStringExtra(NewCycleActivity.EXTRA_RESULT_ERROR_CAUSE) != null
                    && findViewById(R.id.activity_content) != null) {
                GlobalUtils.displayErrorSnackBar(findViewById(R.id.activity_content), this,
                        data.getStringExtra(NewCycleActivity.EXTRA_RESULT_ERROR_CAUSE), Snackbar.LENGTH_LONG);
            }
        }
    }

    /**
     * Called by ScreenBroadcastReceiver. A running cycle is paused when the screen goes off.
     */
    public void onScreenChanged(boolean screenOn) {
        if (!screenOn && !isPlayerOnly() && playerFragment != null && playerFragment.getCurrentState() != null
                && playerFragment.getCurrentState() == PicomtoPlayerFragment.STATE_PLAYER_PAGE) {
            playerFragment.onOperatorPause();
        }
    }
    //endregion

    //region PLAYER
    private void setupPlayer() {
        playerFragment = (PicomtoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.player_fragment);

        if (playerFragment != null) {
            PeoplbrainUserSession userSession = PeoplbrainUserSession.getInstance();
            playerFragment.clearEventListeners();
            playerFragment.setOptionOperatorView(true);
            playerFragment.setOptionPlayerOnly(isPlayerOnly());
            playerFragment.setOptionOperatorPlayerOnly(isPlayerOnly());
            // A cycle starts on the author page, where the operator presses play.
            playerFragment.setOptionAuthorPage(!isPlayerOnly());
            playerFragment.setOptionAutoStart(false);
            playerFragment.setOptionDisplayTimer(!isPlayerOnly());
            playerFragment.setOptionIsEmbed(false);
            playerFragment.setOptionIsShareable(false);
            // The operator panel holds the navigation buttons.
            playerFragment.setOptionDisplayNavbar(false);
            playerFragment.setOptionOffline(true);
            playerFragment.setOptionUsePaths(true);
            playerFragment.setPath(GlobalUtils.getPath(getApplicationContext(), userSession, howTo, true));
            playerFragment.setOptionWorkflow(true, userSession);
            playerFragment.setOptionAnnotationEvents(7);
            playerFragment.setServer(server);
            playerFragment.setManufacturingOrder(manufacturingOrder);
            if (workflowCycle != null) {
                // The cycle made by NewCycleActivity: its token ties the statistics to it, and its
                // durations continue from where a resumed cycle stopped.
                playerFragment.setResultPage(workflowCycle);
                playerFragment.setResumedCycle(workflowCycle);
            }
            playerFragment.setCurrentLanguage(language);
            playerFragment.setEventListener(this);
            playerFragment.setYoutubeKey(getResources().getString(R.string.youtube_key));
            addExtraFunction(playerFragment);
            playerFragment.initialize(howTo, getApplicationContext());
        }
    }

    private void fillHeader() {
        if (guideNameView != null && howTo.getName() != null) {
            String name = howTo.getName().get(getLanguage());
            guideNameView.setText(name != null ? name : "");
        }
        if (guideRevisionView != null && howTo.getRevision() != null) {
            guideRevisionView.setText(howTo.getRevision());
        }
        if (cycleValue != null && workflowCycle != null && workflowCycle.getCycle() != null) {
            cycleValue.setText(manufacturingOrder != null && manufacturingOrder.getQuantity() != null
                    ? workflowCycle.getCycle() + "/" + manufacturingOrder.getQuantity()
                    : String.valueOf(workflowCycle.getCycle()));
        }
        if (expectedTimeValue != null && howTo.getTotalTime() != null) {
            expectedTimeValue.setText(formatDuration(howTo.getTotalTime().longValue()));
        }
    }

    /**
     * Updates the progress bar and the step count from the page the player shows.
     */
    private void updateProgress() {
        if (playerFragment == null || playerFragment.getPeoplbrainView() == null
                || playerFragment.getPeoplbrainView().getPeoplbrainViewPager() == null
                || playerFragment.getPages() == null || playerFragment.getPages().isEmpty()) {
            return;
        }
        int total = playerFragment.getPages().size();
        int current = playerFragment.getPeoplbrainView().getPeoplbrainViewPager().getCurrentPageIndex() + 1;
        if (progressBar != null) {
            progressBar.setMax(total);
            progressBar.setProgress(current);
        }
        if (progressValueText != null) {
            progressValueText.setText((current * 100 / total) + "%");
        }
        if (stepsValue != null) {
            stepsValue.setText(current + "/" + total);
        }
    }

    /**
     * Shows the comment screen for this guide and cycle. A status (DISCARDED or CANCELED) makes it
     * the mandatory comment of an anomaly.
     */
    protected void openCommentActivity(String status) {
        Intent intent = new Intent(this, getCommentActivityClass());
        intent.putExtra(OperatorCommentActivity.EXTRA_HOWTO_ID, howTo.getId());
        Page page = playerFragment != null && playerFragment.getPeoplbrainView() != null
                && playerFragment.getPeoplbrainView().getPeoplbrainViewPager() != null
                ? playerFragment.getPeoplbrainView().getPeoplbrainViewPager().getCurrentPage() : null;
        if (page != null) {
            if (page.getId() != null) {
                intent.putExtra(OperatorCommentActivity.EXTRA_DIAPO_ID, page.getId());
            }
            intent.putExtra(OperatorCommentActivity.EXTRA_PAGE_REF, page.getReference());
        }
        if (manufacturingOrder != null) {
            intent.putExtra(OperatorCommentActivity.EXTRA_MANUFACTURING_ORDER_ID_KEY, manufacturingOrder.getId());
            if (manufacturingOrder.getRevisionId() != null) {
                intent.putExtra(OperatorCommentActivity.EXTRA_MANUFACTURING_ORDER_REVISION_ID_KEY, manufacturingOrder.getRevisionId());
            }
        }
        WorkflowCycle cycle = playerFragment != null && playerFragment.getResultPage() != null
                ? playerFragment.getResultPage() : workflowCycle;
        if (cycle != null) {
            if (cycle.getId() != null) {
                intent.putExtra(OperatorCommentActivity.EXTRA_WORKFLOW_SESSION_CYCLE_ID_KEY, cycle.getId());
            }
            if (cycle.getSession() != null && cycle.getSession().getId() != null) {
                intent.putExtra(OperatorCommentActivity.EXTRA_WORKFLOW_SESSION_ID_KEY, cycle.getSession().getId());
            }
            if (cycle.getManufacturingOrderCycleGroupId() != null) {
                intent.putExtra(OperatorCommentActivity.EXTRA_MANUFACTURING_ORDER_CYCLE_GROUP_ID_KEY, cycle.getManufacturingOrderCycleGroupId());
            }
        }
        if (status != null) {
            intent.putExtra(OperatorCommentActivity.EXTRA_STATUS, status);
        }
        startActivityForResult(intent, OperatorCommentActivity.REQUEST_OPERATOR_COMMENT);
    }
    //endregion

    //region VIEWS
    protected void bindViews() {
        guideNameView = findViewById(R.id.guide_name);
        guideRevisionView = findViewById(R.id.guide_revision);
        pageTitle = findViewById(R.id.text_progress_bar_of);
        progressBar = findViewById(R.id.progress_bar_of);
        progressValueText = findViewById(R.id.progress_bar_of_value);

        previousButton = findViewById(R.id.action_previous);
        playButton = findViewById(R.id.action_play);
        pauseButton = findViewById(R.id.action_pause);
        stopButton = findViewById(R.id.action_stop);
        nextButton = findViewById(R.id.action_next);
        finishButton = findViewById(R.id.action_finish);
        pictogramButton = findViewById(R.id.action_pictogram);

        addCommentButton = findViewById(R.id.button_add_comment);
        languageButton = findViewById(R.id.button_language);

        timersLayout = findViewById(R.id.layout_timers);
        cyclesLayout = findViewById(R.id.layout_cycles);
        stepsLayout = findViewById(R.id.layout_steps);
        expectedTimeLayout = findViewById(R.id.layout_expected_time);
        spentTimeLayout = findViewById(R.id.layout_spent_time);
        discrepanciesLayout = findViewById(R.id.layout_discrepancies);
        globalDifferencesLayout = findViewById(R.id.layout_global_differences);
        pauseTimeLayout = findViewById(R.id.layout_pause_time);

        cycleTitle = findViewById(R.id.cycle_title);
        cycleValue = findViewById(R.id.cycle_value);
        stepsTitle = findViewById(R.id.steps_title);
        stepsValue = findViewById(R.id.steps_value);
        expectedTimeTitle = findViewById(R.id.expected_time_title);
        expectedTimeValue = findViewById(R.id.expected_time_value);
        spentTimeTitle = findViewById(R.id.spent_time_title);
        spentTimeValue = findViewById(R.id.spent_time_value);
        discrepanciesTitle = findViewById(R.id.discrepancies_title);
        discrepanciesValue = findViewById(R.id.discrepancies_value);
        globalDifferencesTitle = findViewById(R.id.global_differences_title);
        globalDifferencesValue = findViewById(R.id.global_differences_value);
        pauseTimeTitle = findViewById(R.id.pause_time_title);
        pauseTimeValue = findViewById(R.id.pause_time_value);
    }

    /**
     * Shows the panel parts the guide asks for and wires the buttons to the player.
     */
    protected void updateViewVisibility() {
        boolean showProgress = howTo.getOpViewShowProgress() != null && howTo.getOpViewShowProgress() && !isPlayerOnly();
        boolean showTiming = howTo.getOpViewShowTiming() != null && howTo.getOpViewShowTiming() && !isPlayerOnly();
        if (pageTitle != null) pageTitle.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        if (progressBar != null) progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        if (progressValueText != null) progressValueText.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        if (timersLayout != null) timersLayout.setVisibility(showTiming ? View.VISIBLE : View.GONE);

        if (previousButton != null) previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerFragment.onOperatorPrevious();
            }
        });
        if (playButton != null) playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerFragment.onOperatorPlay();
            }
        });
        if (pauseButton != null) pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerFragment.onOperatorPause();
            }
        });
        if (stopButton != null) stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerFragment.onOperatorStop();
            }
        });
        if (nextButton != null) nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerFragment.onOperatorNext();
            }
        });
        if (finishButton != null) finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerFragment.onOperatorFinish();
            }
        });
        if (pictogramButton != null) pictogramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerFragment.onPictogramClick();
            }
        });
        if (languageButton != null) languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playerFragment.onOperatorLanguage();
            }
        });
        if (addCommentButton != null) {
            // Comments belong to a cycle, so player-only guides have none.
            addCommentButton.setVisibility(isPlayerOnly() ? View.GONE : View.VISIBLE);
            addCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (playerFragment != null && playerFragment.isConnected()) {
                        openCommentActivity(null);
                    } else if (playerFragment != null) {
                        playerFragment.listenerNotifyConnectivityChanged(false);
                    }
                }
            });
        }
    }

    /**
     * Derives the buttons to show from the player's state and page.
     */
    protected void updateNavigationState() {
        boolean previous = false, play = false, pause = false, stop = false, next = false, finish = false;
        if (playerFragment != null && playerFragment.getCurrentState() != null) {
            int state = playerFragment.getCurrentState();
            if (state == PicomtoPlayerFragment.STATE_PLAYER_PAGE) {
                boolean end = false;
                if (playerFragment.getPeoplbrainView() != null && playerFragment.getPeoplbrainView().getPeoplbrainViewPager() != null) {
                    Page page = playerFragment.getPeoplbrainView().getPeoplbrainViewPager().getCurrentPage();
                    end = page != null && playerFragment.getPeoplbrainView().isEndPage(page);
                    previous = playerFragment.getPeoplbrainView().getPeoplbrainViewPager().getCurrentPageIndex() > 0;
                }
                next = !end;
                finish = end;
                pause = !isPlayerOnly();
                stop = !isPlayerOnly();
            } else if (state == PicomtoPlayerFragment.STATE_PAUSE_PAGE || state == PicomtoPlayerFragment.STATE_STOP_PAGE) {
                play = true;
            }
        }
        updateNavigationButtons(previous, play, pause, stop, next, finish);
        updateLanguageButton();
        updateProgress();
    }

    protected void updateNavigationButtons(boolean showPrevious, boolean showPlay, boolean showPause, boolean showStop, boolean showNext, boolean showFinish) {
        if (previousButton != null) previousButton.setVisibility(showPrevious ? View.VISIBLE : View.GONE);
        if (playButton != null) playButton.setVisibility(showPlay ? View.VISIBLE : View.GONE);
        if (pauseButton != null) pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        if (stopButton != null) stopButton.setVisibility(showStop ? View.VISIBLE : View.GONE);
        if (nextButton != null) nextButton.setVisibility(showNext ? View.VISIBLE : View.GONE);
        if (finishButton != null) finishButton.setVisibility(showFinish ? View.VISIBLE : View.GONE);
    }

    protected void updateLanguageButton() {
        if (languageButton != null) {
            languageButton.setText(getLanguage().toUpperCase());
            // Only guides in more than one language can switch.
            languageButton.setVisibility(howTo.getLangs() != null && howTo.getLangs().size() > 1 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hook for screens that size their panel from integer resources; the default layout keeps its
     * own sizes.
     */
    protected void applyLayout(float factor, float factor2) {
    }

    protected void layoutProgressBar(float factor) {
    }

    /**
     * Size of the integer resource res, scaled by factor, as a float pixel size.
     */
    protected float computeSize(int res, float factor) {
        return factor * getResources().getInteger(res);
    }

    protected int scaleInt(int res, float factor) {
        return (int) (factor * getResources().getInteger(res));
    }

    /**
     * Sets the margins of a view whose parent allows margins; a margin argument is an integer
     * resource when it is non-zero.
     */
    private void applyMargins(View view, float factor, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(scaleMargin(marginLeft, factor),
                    scaleMargin(marginTop, factor), scaleMargin(marginRight, factor), scaleMargin(marginBottom, factor));
        }
    }

    private int scaleMargin(int margin, float factor) {
        return (int) (factor * margin);
    }

    protected void applyGuideNameLayout(float factor, int textRes, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (guideNameView != null) {
            guideNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, computeSize(textRes, factor));
            applyMargins(guideNameView, factor, marginLeft, marginTop, marginRight, marginBottom);
        }
    }

    protected void applyButtonSizes(ArrayList<ImageView> buttons, float factor, int sizeRes, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        for (ImageView button : buttons) {
            if (button.getLayoutParams() != null) {
                button.getLayoutParams().width = scaleInt(sizeRes, factor);
                button.getLayoutParams().height = scaleInt(sizeRes, factor);
            }
            applyMargins(button, factor, marginLeft, marginTop, marginRight, marginBottom);
        }
    }

    protected void applyPictogramLayout(float factor, int sizeRes, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (pictogramButton != null) {
            ArrayList<ImageView> buttons = new ArrayList<>();
            buttons.add(pictogramButton);
            applyButtonSizes(buttons, factor, sizeRes, marginLeft, marginTop, marginRight, marginBottom);
        }
    }

    protected void applyTimersPadding(float factor, int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        if (timersLayout != null) {
            timersLayout.setPadding(scaleMargin(paddingLeft, factor), scaleMargin(paddingTop, factor),
                    scaleMargin(paddingRight, factor), scaleMargin(paddingBottom, factor));
        }
    }

    protected void applyTextSizes(ArrayList<TextView> texts, float factor, int textRes, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        for (TextView text : texts) {
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, computeSize(textRes, factor));
            applyMargins(text, factor, marginLeft, marginTop, marginRight, marginBottom);
        }
    }

    protected void applyLayoutMargins(ArrayList<LinearLayout> layouts, float factor, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        for (LinearLayout layout : layouts) {
            applyMargins(layout, factor, marginLeft, marginTop, marginRight, marginBottom);
        }
    }

    protected void layoutAddCommentButton(float factor, int textRes, int heightRes, int imagePadding, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (addCommentButton != null) {
            addCommentButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, computeSize(textRes, factor));
            addCommentButton.setCompoundDrawablePadding(scaleMargin(imagePadding, factor));
            if (addCommentButton.getLayoutParams() != null) {
                addCommentButton.getLayoutParams().height = scaleInt(heightRes, factor);
            }
            applyMargins(addCommentButton, factor, marginLeft, marginTop, marginRight, marginBottom);
        }
    }

    protected void layoutLanguageButton(float factor, int textRes, int heightRes, int marginLeft, int marginTop, int marginRight, int marginBottom) {
        if (languageButton != null) {
            languageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, computeSize(textRes, factor));
            if (languageButton.getLayoutParams() != null) {
                languageButton.getLayoutParams().height = scaleInt(heightRes, factor);
            }
            applyMargins(languageButton, factor, marginLeft, marginTop, marginRight, marginBottom);
        }
    }

    /**
     * Formats milliseconds as [-]H:MM:SS.
     */
    private String formatDuration(long time) {
        long seconds = Math.abs(time) / 1000;
        return String.format(Locale.getDefault(), "%s%d:%02d:%02d", time < 0 ? "-" : "",
                seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
    //endregion

    //region PLAYER EVENTS
    @Override
    public void onBeforePageChanged(Page page) {
    }

    @Override
    public void onAfterPageChanged(Page page) {
        updateNavigationState();
    }

    @Override
    public long onFileUpload(PageElement pe, File file) {
        return 0;
    }

    @Override
    public void onPlayerStop(Page page) {
        updateNavigationState();
    }

    @Override
    public void onPlayerPlay(Page page) {
        updateNavigationState();
    }

    @Override
    public void onPlayerStart() {
        updateNavigationState();
    }

    @Override
    public void onClickEvent(int type, String action, PageElement element, Page page) {
        if (playerFragment != null) {
            playerFragment.onClickEventDefault(type, action, element, page);
        }
    }

    @Override
    public void onPageGotoSlide(Page page) {
        updateNavigationState();
    }

    @Override
    public void onForm(Page page) {
    }

    @Override
    public void onLoginEvent() {
    }

    @Override
    public void onClickRoomEvent(RoomExpertFormObject form) {
    }

    @Override
    public void onLangChange(String currentLang) {
        language = currentLang;
        fillHeader();
        updateLanguageButton();
    }

    @Override
    public void onPageNextPage(Page page) {
        updateNavigationState();
    }

    @Override
    public void onPagePrevPage(Page page) {
        updateNavigationState();
    }

    @Override
    public void onDisplayNavigationLayout(boolean state) {
    }

    @Override
    public void onUpdatePauseTime(long time) {
        if (pauseTimeValue != null) pauseTimeValue.setText(formatDuration(time));
    }

    @Override
    public void onUpdateSpentTime(long time) {
        if (spentTimeValue != null) spentTimeValue.setText(formatDuration(time));
    }

    @Override
    public void onUpdateDiscrepanciesTime(long time) {
        if (discrepanciesValue != null) discrepanciesValue.setText(formatDuration(time));
    }

    @Override
    public void onUpdateGlobalDifferenceTime(long time) {
        if (globalDifferencesValue != null) globalDifferencesValue.setText(formatDuration(time));
    }

    @Override
    public boolean operatorInformationsAreDisplayed() {
        return timersLayout != null && timersLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * The next cycle of the same guide and order goes through the new-cycle screen.
     */
    @Override
    public void onStartNewCycle() {
        Intent intent = new Intent(this, getCycleActivityClass());
        intent.putExtra(NewCycleActivity.EXTRA_CYCLE_HOWTO_ID, howTo.getId());
        intent.putExtra(NewCycleActivity.EXTRA_CYCLE_LANG, getLanguage());
        intent.putExtra(NewCycleActivity.EXTRA_CYCLE_MANUFACTURING_ORDER, manufacturingOrder);
        intent.putExtra(NewCycleActivity.EXTRA_CYCLE_SERVER, server);
        startActivityForResult(intent, NewCycleActivity.REQUEST_CODE_NEW_CYCLE_ACTIVITY);
    }

    @Override
    public void onNavigationUpdate() {
        updateNavigationState();
    }

    @Override
    public void onPlayerAutoplay(Page page) {
    }

    @Override
    public void onPlayerFinished() {
        updateNavigationState();
    }

    @Override
    public void onPlayerClosed() {
        returnToMain();
    }

    @Override
    public void onPlayerPause(Page page, Long time) {
        updateNavigationState();
    }

    @Override
    public void onPlayerResume(Page page) {
        updateNavigationState();
    }

    @Override
    public void onCloseDialog() {
        updateNavigationState();
    }

    @Override
    public void onPlayerCompleted(Page page) {
        updateNavigationState();
    }

    @Override
    public void onPlayerDiscarded(Page page) {
        openCommentActivity(CollectNavigationAction.ValueType.DISCARDED.getValue());
    }

    @Override
    public void onPlayerCanceled(Page page) {
        openCommentActivity(CollectNavigationAction.ValueType.CANCELED.getValue());
    }

    @Override
    public void openingGuideInPlayer(String html) {
    }

    @Override
    public void onTrainingVersionRequested() {
    }

    @Override
    public void onPlayerHideNavBar() {
    }

    @Override
    public void onPlayerShowNavBar() {
    }

    @Override
    public void pictogramEvents(boolean have_to_be_displayed, boolean have_to_be_demanded) {
        if (pictogramButton != null) {
            pictogramButton.setVisibility(have_to_be_displayed ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public boolean onTextPageClick(Page page) {
        return false;
    }

    @Override
    public void notifyConnectivityChanged(boolean state) {
        if (!state && findViewById(R.id.activity_content) != null) {
            GlobalUtils.displayErrorSnackBar(findViewById(R.id.activity_content), this,
                    getString(R.string.picomto_no_connection_available), Snackbar.LENGTH_LONG);
        }
    }

    @Override
    public void onFragmentLoaded() {
    }

    @Override
    public void onInputValidated() {
        updateNavigationState();
    }

    @Override
    public void onFinishCurrentCycle() {
        returnToMain();
    }

    @Override
    public void onPlayerInited() {
        updateNavigationState();
    }

    @Override
    public void onPlayerExpanded() {
    }

    @Override
    public void onPlayerResized() {
    }
    //endregion
}
