/*
 * Shows one report: the Report arrives as an intent extra, then two intent services are asked for
 * the workflow-cycle result page and the HowTo, and their answers come back as local broadcasts to
 * an inner receiver. The fields report, howTo, resultPage and errorLoading are shared by the
 * lifecycle callbacks, the receiver and the display code. They are kept across recreation through
 * the saved instance state. Nothing is drawn until both the result page and the HowTo are present;
 * then the detail rows are filled and the results list is bound. The receiver is registered in
 * onCreate and onRestart and unregistered in onStop. The menu offers a PDF download through
 * DownloadManager that carries the session cookie.
 */
package com.elvovik.peoplbrain.libraries.subscriptions.reports.detail;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.client.PeoplbrainCollection;
import com.elvovik.peoplbrain.editor.libraries.howto.HowtoIntentService;
import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.view.DoubleTextView;
import com.elvovik.peoplbrain.model.DataComponent;
import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.Report;
import com.elvovik.peoplbrain.model.ResultPage;
import com.elvovik.peoplbrain.model.TableComponent;
import com.elvovik.peoplbrain.offline.UtilsOffline;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.fragments.result.WorkflowCycleIntentService;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ReportDetailActivity extends AppCompatActivity {

    /**
     * Key under which callers pass the Report; it is read only on a fresh start, because a
     * restored activity takes the report from the saved state instead.
     */
    public static final String EXTRA_DETAIL_ACTIVITY_REPORT = "EXTRA_DETAIL_ACTIVITY_REPORT";
    private static final String SAVE_INSTANCE_REPORT = "SAVE_INSTANCE_REPORT";
    private static final String SAVE_INSTANCE_HOWTO = "SAVE_INSTANCE_HOWTO";
    private static final String SAVE_INSTANCE_RESULT_PAGE = "SAVE_INSTANCE_RESULT_PAGE";
    private static final String SAVE_INSTANCE_ERROR_LOADING = "SAVE_INSTANCE_ERROR_LOADING";
    private RecyclerView resultsRecyclerView;
    private Report report;
    private HowTo howTo;
    private ResultPage resultPage;
    /**
     * Created once in onCreate; the register and unregister helpers do nothing while it is null.
     */
    private PicomtoReportBroadcastReceiver receiver;
    /**
     * Set by showLoadError and saved with the instance state, so a recreated or restarted activity
     * shows the error again instead of re-requesting the data.
     */
    private Boolean errorLoading = false;

    /**
     * Does nothing unless both report and howTo are set. Each row gets ":" appended to its label,
     * and is either shown with its value or hidden with GONE when the value is null.
     */
    private void populateReportDetails() {
        if (report != null && howTo != null) {


            DoubleTextView username = findViewById(R.id.double_textview_username);
            if (username != null) {
                username.getTextLabel().append(":");
                if (report.getUser() != null) {
                    username.setVisibility(View.VISIBLE);
                    username.setTextValue(report.getUser());
                } else {
                    username.setVisibility(View.GONE);
                }
            }

            DoubleTextView reference = findViewById(R.id.double_textview_reference);
            if (reference != null) {
                reference.getTextLabel().append(":");
                if (howTo.getSlug() != null) {
                    reference.setVisibility(View.VISIBLE);
                    reference.setTextValue(howTo.getSlug());
                } else {
                    reference.setVisibility(View.GONE);
                }
            }

            DoubleTextView startedAt = findViewById(R.id.double_textview_started_at);
            if (startedAt != null) {
                startedAt.getTextLabel().append(":");
                if (report.getStartedAt() != null) {
                    startedAt.setVisibility(View.VISIBLE);
                    try {
                        // The start time is parsed as UTC with the resource pattern, then printed
                        // by getFormatedDate in the device's default zone. If parsing fails, the
                        // raw string stays as the value.
                        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.picomto_time_formated_2));
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        startedAt.setTextValue(report.getStartedAt());
                        startedAt.setTextValue(getFormatedDate(format.parse(report.getStartedAt())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                        startedAt.setTextValue(report.getStartedAt());
                    }
                } else {
                    startedAt.setVisibility(View.GONE);
                }
            }

            DoubleTextView duration = findViewById(R.id.double_textview_duration);
            if (duration != null) {
                duration.getTextLabel().append(":");
                if (report.getDuration() != null) {
                    duration.setVisibility(View.VISIBLE);
                    // The duration is read as milliseconds and shown in seconds with two decimals.
                    // For example, "1534" gives 1534 / 1000 = 1.534, shown as "1.53s". The decimal
                    // separator follows the default locale.
                    duration.setTextValue(String.format("%.2f", (Float.valueOf(report.getDuration()) / 1000)).concat("s"));
                } else {
                    duration.setVisibility(View.GONE);
                }
            }

            DoubleTextView status = findViewById(R.id.double_textview_status);
            if (status != null) {
                status.getTextLabel().append(":");
                if (report.getStatus() != null) {
                    status.setVisibility(View.VISIBLE);
                    status.setTextValue(report.getStatus());
                } else {
                    status.setVisibility(View.GONE);
                }
            }

            DoubleTextView score = findViewById(R.id.double_textview_score);
            if (score != null) {
                score.getTextLabel().append(":");
                if (report.getScore() != null) {
                    score.setVisibility(View.VISIBLE);
                    score.setTextValue(report.getScore());
                } else {
                    score.setVisibility(View.GONE);
                }
            }

            DoubleTextView result = findViewById(R.id.double_textview_result);
            if (result != null) {
                result.getTextLabel().append(":");
                if (report.getSuccess() != null) {
                    result.setVisibility(View.VISIBLE);
                    result.setTextValue(report.getSuccess());
                } else {
                    result.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Only the first element of the returned collection is used as the HowTo. A missing extra or
     * an empty result leaves howTo unchanged, so the results stay hidden.
     */
    private void handleHowToIntent(Intent intent) {
        if (intent.getExtras() != null && intent.getExtras().containsKey("HowtoIntentService.Extra.object")) {
            PeoplbrainCollection response = (PeoplbrainCollection) intent.getExtras().getSerializable("HowtoIntentService.Extra.object");
            if (response != null && response.getResult() != null && response.getResult().size() > 0) {
                howTo = (HowTo) response.getResult().get(0);
                showResultsIfLoaded();
            }
        }
    }

    /**
     * The parameters shadow the fields of the same names; populateReportDetails reads the fields,
     * and the rest of the method reads the parameters.
     */
    private void showResults(ResultPage resultPage, HowTo howTo) {
        populateReportDetails();
        // The loader view comes from the player module's resources and is hidden before the list
        // is built.
        if (findViewById(com.elvovik.peoplbrain.player.R.id.layout_loader) != null) {
            findViewById(com.elvovik.peoplbrain.player.R.id.layout_loader).setVisibility(View.GONE);
        }

        if (resultPage != null) {
            List<PageElement> pageElements = new ArrayList<>();

            if (resultPage.getPage() != null &&
                    resultPage.getPage().getComponents() != null &&
                    resultPage.getPage().getComponents().size() > 0) {

                // Only the first component is read, and it must be a TableComponent, otherwise the
                // cast throws ClassCastException.
                TableComponent component = (TableComponent) resultPage.getPage().getComponents().get(0);
                if (component != null &&
                        component.getData() != null &&
                        component.getData() instanceof DataComponent &&
                        component.getDataComponent().getColumns() != null) {

                    // Builds the page elements in column order by looking up each column's
                    // "reference" in the HowTo. Columns that are not maps, or that lack
                    // "reference", are skipped, so the list can be shorter than the column list.
                    for (Object object : component.getDataComponent().getColumns()) {
                        if (object instanceof HashMap) {
                            HashMap map = (HashMap) object;
                            if (map.containsKey("reference")) {
                                PageElement pageElement = howTo.findPageElement((String) map.get("reference"));
                                pageElements.add(pageElement);
                            }
                        }
                    }

                    // The adapter pairs these elements with the table's responses and renders them
                    // in the language chosen by getReportLanguage.
                    ReportResultsAdapter reportResultsAdapter =
                            new ReportResultsAdapter(pageElements, component.getDataComponent().getResponses(), getReportLanguage());
                    LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                    resultsRecyclerView.setLayoutManager(llm);
                    resultsRecyclerView.setAdapter(reportResultsAdapter);
                }
            }
        }
    }

    /**
     * When offline, only a "no connection" snackbar is shown. When online, the request carries the
     * client session's cookies as a "cookie" header, so the download uses the current login. The
     * notification stays visible after the download completes. The "downloading" snackbar is shown
     * even when no DownloadManager is available.
     */
    private void downloadPdf(String urlPdf) {
        if (UtilsOffline.isOnline(this)) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(urlPdf));
            PeoplbrainClientSession clientSession = PeoplbrainClientSession.getInstance();
            if (clientSession != null && clientSession.getClient(this) != null && clientSession.getClient(this).getCookies() != null) {
                request.addRequestHeader("cookie", clientSession.getClient(this).getCookies());
            }
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            if (manager != null) {
                manager.enqueue(request);
            }
            GlobalUtils.displayNeutralSnackBar(findViewById(android.R.id.content), this, this.getString(R.string.peoplbrain_file_downloading), Toast.LENGTH_SHORT);
        } else {
            GlobalUtils.displayNeutralSnackBar(findViewById(android.R.id.content), this, this.getString(R.string.no_connection_available), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Needs a non-null report, because it reads the HowTo id from it. The answer is handled by the
     * receiver under "ACTION.HOWTO.GET".
     */
    private void requestHowTo() {
        Intent intent = new Intent(this, HowtoIntentService.class);
        intent.putExtra("extra.howto.action", "action.get");
        intent.putExtra("extra.howto.id", Long.valueOf(report.getHowtoId()));
        startService(intent);
    }

    /**
     * Replaces resultPage with the broadcast object, then redraws only if the HowTo has already
     * arrived.
     */
    private void handleWorkflowCycle(Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.hasExtra("workflow.service.extra.object")) {
            resultPage = (ResultPage) intent.getSerializableExtra("workflow.service.extra.object");
            showResultsIfLoaded();
        }
    }

    /**
     * Needs a non-null report. It asks for the cycle of this report by passing both the HowTo id
     * and the report id. The answer is handled under "ACTION.WORKFLOW.CYCLE.FIND", and a failure
     * under "ACTION.WORKFLOW.ERROR".
     */
    private void requestWorkflowCycle() {
        Intent intent = new Intent(this, WorkflowCycleIntentService.class);
        intent.putExtra("extra.workflow.action", "action.find");
        intent.putExtra("extra.workflow.front", "report");
        intent.putExtra("extra.workflow.manufacturing.order.id", "form");
        intent.putExtra("extra.workflow.howto.id", Long.valueOf(report.getHowtoId()));
        intent.putExtra("extra.workflow.id", Long.valueOf(report.getId()));
        startService(intent);
    }

    private void unregisterBroadcastReceiver() {
        if (receiver != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    /**
     * The three actions must match the branches in PicomtoReportBroadcastReceiver.onReceive; an
     * action missing here is never delivered.
     */
    private void registerBroadcastReceiver() {
        if (receiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION.WORKFLOW.CYCLE.FIND");
            intentFilter.addAction("ACTION.WORKFLOW.ERROR");
            intentFilter.addAction("ACTION.HOWTO.GET");
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * The two answers can arrive in either order, so each handler calls this gate. The results are
     * drawn only after the second one arrives.
     */
    private void showResultsIfLoaded() {
        if (resultPage != null && howTo != null) {
            showResults(resultPage, howTo);
        }
    }

    /**
     * Replaces the spinner with an error text and records the error in errorLoading, which
     * onRestart and onCreate read later.
     */
    private void showLoadError() {
        errorLoading = true;
        ProgressBar progressBar = findViewById(R.id.loader_loading_results);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        TextView textView = (TextView) findViewById(R.id.loader_loading_text);
        if (textView != null) {
            textView.setText(getResources().getString(R.string.error_loading_data));
        }
    }

    /**
     * Get the report language
     *
     * @return the current language if the report has it, else the report's first language
     */
    private String getReportLanguage() {
        // Example: with the device set to "fr" and HowTo languages {"en", "de"}, the result is
        // whichever key the map's keySet yields first. With no HowTo map, or an empty one, the
        // device language is returned as is.
        String currentLanguage = Locale.getDefault().getLanguage();

        if (report.getHowto() != null && report.getHowto().size() > 0 && report.getHowto().containsKey(currentLanguage)) {
            return currentLanguage;
        } else if (report.getHowto() != null && report.getHowto().size() > 0) {
            // Which language counts as "first" depends on the iteration order of the map that
            // getHowto returns.
            return report.getHowto().keySet().iterator().next();
        }
        return currentLanguage;
    }

    public String getFormatedDate(Date date) {
        // No time zone is set here, so the date is formatted in the device's default zone, not in
        // UTC.
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.picomto_time_formated_2));
        return sdf.format(date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.picomto_report_detail_activity);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.picomto_report_title_fragment));
        }

        // A fresh start takes only the report from the intent. A restore takes each value that was
        // saved, and leaves the others at their defaults.
        if (savedInstanceState == null) {
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().hasExtra(EXTRA_DETAIL_ACTIVITY_REPORT)) {
                report = (Report) getIntent().getSerializableExtra(EXTRA_DETAIL_ACTIVITY_REPORT);
            }
        } else {
            if (savedInstanceState.containsKey(SAVE_INSTANCE_HOWTO)) {
                howTo = (HowTo) savedInstanceState.getSerializable(SAVE_INSTANCE_HOWTO);
            }

            if (savedInstanceState.containsKey(SAVE_INSTANCE_REPORT)) {
                report = (Report) savedInstanceState.getSerializable(SAVE_INSTANCE_REPORT);
            }

            if (savedInstanceState.containsKey(SAVE_INSTANCE_RESULT_PAGE)) {
                resultPage = (ResultPage) savedInstanceState.getSerializable(SAVE_INSTANCE_RESULT_PAGE);
            }

            if (savedInstanceState.containsKey(SAVE_INSTANCE_ERROR_LOADING)) {
                errorLoading = savedInstanceState.getBoolean(SAVE_INSTANCE_ERROR_LOADING);
            }
        }

        resultsRecyclerView = findViewById(com.elvovik.peoplbrain.player.R.id.results_recyclerview);
        // The receiver is registered before any request is sent, so an early answer is not lost.
        receiver = new PicomtoReportBroadcastReceiver();
        registerBroadcastReceiver();

        // A fresh start asks both services. A restored one redraws from the saved objects or the
        // saved error, and otherwise asks again for whatever is still missing.
        if (savedInstanceState == null) {
            requestWorkflowCycle();
            requestHowTo();
        } else {
            if (resultPage != null && howTo != null) {
                showResultsIfLoaded();
            } else if (errorLoading) {
                showLoadError();
            } else {
                requestMissing();
            }
        }
    }

    /**
     * Asks again only for what is still null, so data already received is not fetched twice.
     */
    private void requestMissing() {
        if (resultPage == null) {
            requestWorkflowCycle();
        }
        if (howTo == null) {
            requestHowTo();
        }
    }

    /**
     * onStop unregistered the receiver, and LocalBroadcastManager drops broadcasts that have no
     * receiver. Any answer sent while stopped is therefore lost, and is asked for again here,
     * unless an error was already shown.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        registerBroadcastReceiver();
        if ((resultPage == null || howTo == null) && !errorLoading) {
            requestMissing();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_report, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home (up) button closes this screen.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_download_pdf) {
            // The PDF is downloaded only when the report has a non-empty file URL; otherwise a
            // "not available" snackbar is shown.
            if (report != null && report.getPdfFile() != null && !report.getPdfFile().isEmpty()) {
                downloadPdf(report.getPdfFile());
            } else{
                GlobalUtils.displayNeutralSnackBar(findViewById(android.R.id.content), this, this.getString(R.string.picomto_report_pdf_no_available), Toast.LENGTH_SHORT);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // howTo and resultPage are put into the state only when they are set, so the containsKey
        // checks in onCreate show what had been loaded. The report is always put, even when it is
        // null.
        super.onSaveInstanceState(outState);
        if (howTo != null) {
            outState.putSerializable(SAVE_INSTANCE_HOWTO, howTo);
        }
        if (resultPage != null) {
            outState.putSerializable(SAVE_INSTANCE_RESULT_PAGE, resultPage);
        }
        outState.putSerializable(SAVE_INSTANCE_ERROR_LOADING, errorLoading);
        outState.putSerializable(SAVE_INSTANCE_REPORT, report);
    }

    @Override
    protected void onStop() {
        // Unregisters so that no broadcast reaches a stopped activity; onRestart registers again.
        super.onStop();
        if (receiver != null) {
            unregisterBroadcastReceiver();
        }
    }

    /**
     * As a non-static inner class it calls the activity's handlers and fields directly.
     * LocalBroadcastManager delivers its broadcasts on the main thread, so the views can be
     * touched here.
     */
    public class PicomtoReportBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("ACTION.WORKFLOW.CYCLE.FIND")) {
                    handleWorkflowCycle(intent);
                } else if (intent.getAction().equals("ACTION.HOWTO.GET")) {
                    handleHowToIntent(intent);
                } else if (intent.getAction().equals("ACTION.WORKFLOW.ERROR")) {
                    showLoadError();
                }
            }
        }
    }

}
