package com.elvovik.peoplbrain.libraries.operator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.cycle.ManufacturingOrderCycleActivity;
import com.elvovik.peoplbrain.libraries.operator.manufacturingorder.list.howtos.ManufacturingOrderHowtosActivity;
import com.elvovik.peoplbrain.libraries.operator.player.OperatorPlayerActivity;
import com.elvovik.peoplbrain.libraries.operator.service.ManufacturingOrderIntentService;
import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.picomto.R;
import com.elvovik.picomto.SplashActivity;
import com.elvovik.picomto.StartTest;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.host.AndroidHost;
import stub.server.StubServer;

/** The operator jobs from oscar's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OperatorJobsTest {

    private StubServer server;
    private final AndroidHost host = new AndroidHost();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(8089);
    }

    @After
    public void tearDown() {
        PeoplbrainUserSession.getInstance().logout(RuntimeEnvironment.getApplication());
        host.close();
        server.stop();
    }

    private OperatorMainActivity startAsOperator() {
        host.serveBinding(ManufacturingOrderIntentService.class);
        host.launch(SplashActivity.class);
        StartTest.logIn(host, "oscar@example.test", "oscar123");
        return host.waitFor(OperatorMainActivity.class, 20000);
    }

    /** Taps the row at the position of the list shown in the view, once the list has it. */
    private void tapRow(View root, int position) {
        RecyclerView list = root.findViewById(R.id.listView);
        assertTrue(host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position
                && list.findViewHolderForAdapterPosition(position) != null, 20000));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void orderHowtoCycleIsPlayedAndReachesTheBackend() {
        OperatorMainActivity main = startAsOperator();
        host.runUntil(() -> main.getViewPagerAdapter().getCount() > 1, 20000);
        tapRow(main.getViewPagerAdapter().getItem(0).getView(), 1);
        ManufacturingOrderHowtosActivity order = host.waitFor(ManufacturingOrderHowtosActivity.class, 20000);
        tapRow(order.findViewById(R.id.main_container), 0);
        ManufacturingOrderCycleActivity cycles = host.waitFor(ManufacturingOrderCycleActivity.class, 20000);
        tapRow(cycles.findViewById(android.R.id.content), 1);
        OperatorPlayerActivity player = host.waitFor(OperatorPlayerActivity.class, 20000);
        View play = player.findViewById(R.id.action_play);
        View next = player.findViewById(R.id.action_next);
        View finish = player.findViewById(R.id.action_finish);
        boolean shown = host.runUntil(() -> play.getVisibility() == View.VISIBLE || next.getVisibility() == View.VISIBLE, 20000);
        System.out.println("DEBUG player play=" + play.getVisibility() + " next=" + next.getVisibility() + " state=" + player.getPlayerFragment().getCurrentState() + " shown=" + shown);
        if (play.getVisibility() == View.VISIBLE) {
            play.performClick();
        }
        for (int i = 0; i < 10 && finish.getVisibility() != View.VISIBLE; i++) {
            host.runUntil(() -> next.getVisibility() == View.VISIBLE || finish.getVisibility() == View.VISIBLE, 5000);
            System.out.println("DEBUG page " + i + " next=" + next.getVisibility() + " finish=" + finish.getVisibility() + " state=" + player.getPlayerFragment().getCurrentState());
            if (next.getVisibility() == View.VISIBLE) next.performClick();
        }
        finish.performClick();
        host.runUntilQuiet(2000, 10000);
        System.out.println("DEBUG cycles " + server.records("cycles") + " top=" + host.current());
        ObjectNode cycle = server.records("cycles").get(0);
        assertEquals(1, cycle.path("manufacturing_order_id").asLong());
        assertEquals(player.getHowTo().getId().longValue(), cycle.path("howto").asLong());
    }
}
