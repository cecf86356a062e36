/*
 * Checks the form reports page reached from the home drawer under Robolectric. Each test logs a
 * user in at home, records one finished run of how-to 2 on the backend through WorkflowService,
 * then opens the report list, where the row after the header shows that run. From there the tests
 * open the run's detail, leave and return while it loads, or rename the how-to on the backend and
 * pull the list to reload it.
 */
package com.elvovik.peoplbrain.libraries.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.libraries.howto.view.DoubleTextView;
import com.elvovik.peoplbrain.libraries.navigationmanager.navigation.subscriptions.SubcriptionReportsNavigation;
import com.elvovik.peoplbrain.libraries.subscriptions.reports.detail.ReportDetailActivity;
import com.elvovik.peoplbrain.model.Collect;
import com.elvovik.peoplbrain.model.CollectSession;
import com.elvovik.peoplbrain.model.Workflow;
import com.elvovik.peoplbrain.model.WorkflowData;
import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.peoplbrain.service.WorkflowService;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.StartTest;
import com.elvovik.picomto.libraries.home.HomeActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stub.host.AndroidHost;

/** Form reports from the home drawer: the runs of the last two months and one run's detail. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * The server rule is built with this host, so the host stays declared first.
     */
    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    /** A collect of the run of a how-to at a time, completing it or not. */
    private static Collect collect(long howtoId, long time, boolean completed) {
        CollectSession session = new CollectSession();
        session.setHowtoId(howtoId);
        session.setCycleToken("run-" + howtoId);
        session.setCompleted(completed);
        Collect collect = new Collect();
        collect.setSession(session);
        collect.setTime(time);
        return collect;
    }

    /** A run of a how-to of 95 s, sent as the player sends it (started, then completed). */
    private void completeARun(HomeActivity home, long howtoId) throws Exception {
        // Rounds the current time down to a whole second, e.g. 1234567 ms becomes 1234000; the
        // start 95000 ms earlier makes a 95 s run.
        long end = System.currentTimeMillis() / 1000 * 1000;
        WorkflowData data = new WorkflowData();
        // The first collect opens the run unfinished and the second, 95 s later, completes it, in
        // the order the player sends them.
        data.setCollect(Arrays.asList(collect(howtoId, end - 95000, false), collect(howtoId, end, true)));
        Workflow workflow = new Workflow();
        workflow.setData(data);
        // A one-element array carries an exception out of the lambda, which can neither throw the
        // checked exception nor assign a local.
        Exception[] failure = new Exception[1];
        Thread player = new Thread(() -> {
            try {
                new WorkflowService(PeoplbrainClientSession.getInstance().getClient(home)).set(workflow)
                        .setUserSession(PeoplbrainUserSession.getInstance().getUser(home)).setCallbackParameterContext(home).execute();
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        player.start();
        // Joining before returning means the run is stored on the backend when the reports open; a
        // failure is rethrown on the test's thread so the test fails with it.
        player.join();
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Opens the reports from the home drawer and waits for the row of the run (after the header row); gives the list. */
    private RecyclerView openReports(HomeActivity home) {
        StartTest.tapDrawer(host, R.id.nav_subscriptions_reports);
        // The active page is checked for both its type and an existing view, since the list is
        // looked up in that view next.
        assertTrue(host.runUntil(() -> home.getNavigationManager().getActivePage() instanceof SubcriptionReportsNavigation
                && home.getNavigationManager().getActivePage().getView() != null, 20000));
        RecyclerView list = home.getNavigationManager().getActivePage().getView().findViewById(R.id.listView);
        // Position 0 is the header row; the run's row is ready once its holder is laid out and
        // holds a name view.
        assertTrue(host.runUntil(() -> list.findViewHolderForAdapterPosition(1) != null
                && list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.report_row_name) != null, 20000));
        return list;
    }

    /**
     * Needs row 1 laid out, as openReports ensures; otherwise the holder is null and this throws.
     */
    private static String runName(RecyclerView list) {
        return ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.report_row_name)).getText().toString();
    }

    @Test
    public void theReportListShowsTheRunAndItsDetailOpens() throws Exception {
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");
        completeARun(home, 2);
        RecyclerView list = openReports(home);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertEquals("Machine safety check", runName(list));
        assertEquals("Alice Author", ((TextView) row.itemView.findViewById(R.id.report_row_username)).getText().toString());
        // 95 s reads as 00:01:35, in hours, minutes and seconds.
        assertEquals("00:01:35", ((TextView) row.itemView.findViewById(R.id.report_row_duration)).getText().toString());

        OnScreen.click(row.itemView);
        ReportDetailActivity detail = host.waitFor(ReportDetailActivity.class, 20000);
        DoubleTextView username = detail.findViewById(R.id.double_textview_username);
        // The detail fills in after it loads, so the username is waited for before the other
        // fields are read at once.
        assertTrue(host.runUntil(() -> username.getTextValue().getText().toString().equals("Alice Author"), 20000));
        assertEquals("completed", ((DoubleTextView) detail.findViewById(R.id.double_textview_status)).getTextValue().getText().toString());
        // The duration is read through OnScreen.shown; the same 95 s reads as 95.00s here.
        assertEquals("95.00s", OnScreen.shown(((DoubleTextView) detail.findViewById(R.id.double_textview_duration)).getTextValue()).getText().toString());
    }

    @Test
    public void leavingTheDetailWhileItLoadsAndComingBackShowsIt() throws Exception {
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");
        completeARun(home, 2);
        RecyclerView list = openReports(home);

        OnScreen.click(list.findViewHolderForAdapterPosition(1).itemView);
        ReportDetailActivity detail = host.waitFor(ReportDetailActivity.class, 20000);
        View loader = detail.findViewById(R.id.layout_loader);
        // The loader is still up right after the detail opens, so leaving now happens mid-load.
        assertEquals(View.VISIBLE, loader.getVisibility());
        // The user goes to the home screen while the detail still loads, and comes back once its replies are in.
        host.leaveApp();
        // Lets pending work run while the app is in the background, so replies can arrive before
        // the user returns.
        host.runUntilQuiet(2000, 20000);
        host.returnToApp();

        DoubleTextView username = detail.findViewById(R.id.double_textview_username);
        // Passes once the loader is gone and the username is filled in after the return.
        assertTrue(host.runUntil(() -> loader.getVisibility() == View.GONE
                && username.getTextValue().getText().toString().equals("Alice Author"), 20000));
    }

    /** In native graphics, as the app starts (StartApp): Robolectric then draws no view, and the host's drawing of a window steps them. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullingTheReportsDownReloadsThem() throws Exception {
        HomeActivity home = StartTest.startAtHome(host, "alice@example.test", "alice123");
        completeARun(home, 2);
        RecyclerView list = openReports(home);
        // Renames how-to 2 in each of its stored revisions, so the list shows the new name
        // whichever revision it reads.
        for (JsonNode revision : server.records("howtos").stream().filter(howto -> howto.path("id").asLong() == 2).findFirst().get().path("revisions")) {
            ((ObjectNode) revision.path("content").path("name")).put("en", "Machine safety check, daily");
        }

        OnScreen.pullDown(list);
        // The spinner is looked up in the active page's view; the wait needs it stopped and row 1
        // showing the new name.
        SwipeRefreshLayout spinner = home.getNavigationManager().getActivePage().getView().findViewById(R.id.swipeRefreshLayout);
        assertTrue(host.runUntil(() -> !spinner.isRefreshing() && list.findViewHolderForAdapterPosition(1) != null
                && "Machine safety check, daily".equals(runName(list)), 20000));
    }
}
