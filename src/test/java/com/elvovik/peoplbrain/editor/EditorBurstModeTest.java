package com.elvovik.peoplbrain.editor;

import static org.junit.Assert.assertTrue;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.picomto.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.AndroidHost;
import stub.server.StubServer;

/** E1/E3: burst mode from the step picker's card: the camera's capture becomes an image step. */
@RunWith(RobolectricTestRunner.class)
public class EditorBurstModeTest {

    private StubServer server;
    private final AndroidHost host = new AndroidHost();

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(8089);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void burstCameraCaptureBecomesAnImageOnTheStep() {
        PeoplbrainEditorActivity editor = EditorCreateTest.openNewDraft(host);
        EditorCreateTest.addStep(host, editor, R.string.peoplbrain_editor_picker_media_library);
        host.waitFor(PeoplbrainEditorActivity.class, 10000);
        assertTrue(host.runUntil(() -> {
            for (Page page : editor.getHowto().getPages()) {
                if (page.getElements() != null && !page.getElements().isEmpty()
                        && "image".equals(page.getElements().get(0).getType())) {
                    return true;
                }
            }
            return false;
        }, 20000));
    }
}
