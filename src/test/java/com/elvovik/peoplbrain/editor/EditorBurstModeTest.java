/*
 * Opens a new draft, adds a step from the picker card labelled with the media-library string, and
 * then polls the edited how-to until some page's first element has the type "image". The test
 * fails if no such page appears within 20 seconds.
 */
package com.elvovik.peoplbrain.editor;

import static org.junit.Assert.assertTrue;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.host.AndroidHost;

/** Burst mode from the step picker's card: the camera's capture becomes an image step. */
@RunWith(RobolectricTestRunner.class)
public class EditorBurstModeTest {

    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    @Test
    public void burstCameraCaptureBecomesAnImageOnTheStep() {
        PeoplbrainEditorActivity editor = EditorCreateTest.openNewDraft(host);
        EditorCreateTest.addStep(host, editor, R.string.peoplbrain_editor_picker_media_library);
        host.waitFor(PeoplbrainEditorActivity.class, 10000);
        // runUntil's boolean result reports whether the condition held before the timeout, so
        // assertTrue turns a timeout into a test failure.
        assertTrue(host.runUntil(() -> {
            for (Page page : editor.getHowto().getPages()) {
                // Pages with null or empty elements are skipped, so get(0) is only reached on a
                // non-empty list.
                if (page.getElements() != null && !page.getElements().isEmpty()
                        && "image".equals(page.getElements().get(0).getType())) {
                    return true;
                }
            }
            return false;
        }, 20000));
    }
}
