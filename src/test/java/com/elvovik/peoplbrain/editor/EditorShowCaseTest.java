package com.elvovik.peoplbrain.editor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elvovik.peoplbrain.player.libraries.user.PeoplbrainUserSession;
import com.elvovik.picomto.R;
import com.elvovik.picomto.libraries.home.HomeActivity;
import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.host.AndroidHost;
import stub.server.StubServer;

/** E14: the editor's tutorial is shown on the first opening of the editor, not again. */
@RunWith(RobolectricTestRunner.class)
public class EditorShowCaseTest {

    private StubServer server;
    private final AndroidHost host = new AndroidHost();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(8089);
    }

    @After
    public void tearDown() {
        PeoplbrainUserSession.getInstance().logout(RuntimeEnvironment.getApplication());
        server.stop();
    }

    /** The tutorial overlay shown over the activity, or null. */
    static ShowcaseView showCase(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ShowcaseView && content.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (ShowcaseView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theTutorialIsShownOnTheFirstOpeningOnly() {
        PeoplbrainEditorActivity editor = EditorCreateTest.openNewDraft(host);
        ShowcaseView tour = showCase(editor);
        assertNotNull(tour);
        assertTrue(EditorCreateTest.containsText(tour, editor.getString(R.string.peoplbrain_showcase_next)));

        editor.onBackPressed();
        HomeActivity home = host.waitFor(HomeActivity.class, 10000);
        home.findViewById(R.id.fab_add_new_guide).performClick();
        PeoplbrainEditorActivity again = host.waitFor(PeoplbrainEditorActivity.class, 20000);
        host.runUntilQuiet(500, 5000);
        assertTrue(again != editor);
        assertNull(showCase(again));
    }
}
