package com.elvovik.peoplbrain.editor;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elvovik.peoplbrain.editor.libraries.comment.CommentActivity;
import com.elvovik.peoplbrain.editor.libraries.comment.views.CommentView;
import com.elvovik.peoplbrain.editor.libraries.pickers.stepPicker.SelectStepActivity;
import com.elvovik.peoplbrain.offline.OfflineJobsTest;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.AndroidHost;

/** A comment on a step of a how-to, from the how-to's view, shown in the list once posted. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    private boolean commented(String text, String pageRef) {
        for (ObjectNode comment : server.records("comments")) {
            if (text.equals(comment.path("text").asText()) && pageRef.equals(comment.path("page_ref").asText())) {
                return true;
            }
        }
        return false;
    }

    /** Taps the clickable view that shows the text under root. */
    static void tapText(View root, String text) {
        View view = OfflineJobsTest.findText(root, text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        OnScreen.click(view);
    }

    @Test
    public void commentOnAStepReachesTheServer() {
        OnScreen.click(EditorPublishTest.openView(host, "Change a drill bit").findViewById(R.id.layout_sub_social_comment));
        CommentActivity comments = host.waitFor(CommentActivity.class, 10000);
        host.runUntilQuiet(500, 10000);
        OnScreen.click(comments.findViewById(R.id.button_insert_step));
        SelectStepActivity steps = host.waitFor(SelectStepActivity.class, 10000);
        host.runUntilQuiet(300, 5000);
        tapText(steps.getWindow().getDecorView(), "Loosen the chuck");
        host.waitFor(CommentActivity.class, 10000);
        OnScreen.type(comments.findViewById(R.id.edit_text_add_comment), "The chuck key is missing");
        OnScreen.click(comments.findViewById(R.id.button_add_comment));
        assertTrue(host.runUntil(() -> commented("The chuck key is missing", "p-video"), 20000));
        assertTrue(host.runUntil(() -> OfflineJobsTest.findText(comments.getListLayout(), "The chuck key is missing") != null, 10000));
        OnScreen.shown(OfflineJobsTest.findText(comments.getListLayout(), "The chuck key is missing"));
    }

    @Test
    public void answerToACommentOnAStepKeepsTheStep() throws Exception {
        // The comment on the unplug step is made on the draft the author sees, so it can be answered.
        server.restart((seed, settings) -> ((ObjectNode) seed.get("comments").get(0)).put("publication_status", "draft").put("revision", "1.1").put("revision_id", 102));
        OnScreen.click(EditorPublishTest.openView(host, "Change a drill bit").findViewById(R.id.layout_sub_social_comment));
        CommentActivity comments = host.waitFor(CommentActivity.class, 10000);
        assertTrue(host.runUntil(() -> OfflineJobsTest.findText(comments.getListLayout(), "Also remove the battery.") != null, 10000));
        View row = OfflineJobsTest.findText(comments.getListLayout(), "Also remove the battery.");
        while (!(row instanceof CommentView)) {
            row = (View) row.getParent();
        }
        OnScreen.click(row.findViewById(R.id.answer_comment));
        host.runUntilQuiet(300, 5000);
        OnScreen.shown(OfflineJobsTest.findText(comments.getAddLayout(), "Unplug the drill"));
        OnScreen.type(comments.findViewById(R.id.edit_text_add_comment), "The battery clips out");
        OnScreen.click(comments.findViewById(R.id.button_add_comment));
        assertTrue(host.runUntil(() -> commented("The battery clips out", "p-unplug"), 20000));
    }
}
