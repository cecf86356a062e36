package com.elvovik.peoplbrain.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elvovik.peoplbrain.editor.EditorStepsTest;
import com.elvovik.peoplbrain.player.libraries.fda.FdaActivity;
import com.elvovik.peoplbrain.player.libraries.guide.page.elements.form.activity.InputActivity;
import com.elvovik.peoplbrain.player.libraries.fragments.result.PicomtoResultActivity;
import com.elvovik.peoplbrain.player.libraries.upload.UploadActivity;
import com.elvovik.peoplbrain.player.libraries.user.SecondaryPassword;
import com.elvovik.picker.ConfirmationActivity;
import com.elvovik.picker.PickerActivity;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.host.AndroidHost;

/** Form steps of a how-to in the player: fields filled in, validated, signed; what reaches the backend. */
@RunWith(RobolectricTestRunner.class)
// After the refused signature, queued answers of later tests in the same JVM no longer reach the stand-in: it runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FormStepsTest {

    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    private void runQuiet() {
        host.runUntilQuiet(1000, 10000);
    }

    /** The row at this position of the shown form page, once its page has slid in, the page scrolled to the row as a user does. */
    public static View field(AndroidHost host, PicomtoPlayerFragment player, int position) {
        ViewPager pager = player.getPeoplbrainView().getPeoplbrainViewPager();
        assertTrue(host.runUntil(() -> pager.getScrollX() == pager.getCurrentItem() * pager.getWidth(), 10000));
        RecyclerView list = player.getCurrentPageFragment().getView().findViewById(R.id.data_capture_elements);
        View row = list.getLayoutManager().findViewByPosition(position);
        ((NestedScrollView) list.getParent()).scrollTo(0, row.getTop());
        return row;
    }

    public static String pageName(PicomtoPlayerFragment player) {
        return player.getPeoplbrainView().getPeoplbrainViewPager().getCurrentPage().getName().get("en");
    }

    /** The pages of the safety check how-to in the stand-in's seed. */
    private static JsonNode checksPages(ObjectNode seed) {
        return seed.path("howtos").get(1).path("revisions").get(0).path("content").path("pages");
    }

    /** Opens the safety check how-to as alice and plays it to its form step. */
    private PicomtoPlayerFragment openChecks() {
        PicomtoPlayerFragment player = PlayHowtoTest.openHowto(host, "Machine safety check");
        OnScreen.click(host.current().findViewById(R.id.author_play));
        assertTrue(host.runUntil(() -> player.getCurrentPageFragment() != null, 10000));
        runQuiet();
        OnScreen.click(host.current().findViewById(R.id.btn_next));
        runQuiet();
        assertEquals("Checks", pageName(player));
        return player;
    }

    /** Answers the checks by touch: "Yes" on the radio, a serial number typed in the input's own screen; then validates. */
    private void fillChecks(PicomtoPlayerFragment player) {
        OnScreen.tap(((ViewGroup) field(host, player, 0).findViewById(R.id.preview_items)).getChildAt(0));
        OnScreen.tap(field(host, player, 1).findViewById(R.id.textView));
        host.waitFor(InputActivity.class, 10000);
        OnScreen.type(host.current().findViewById(R.id.textView), "SN-42");
        OnScreen.click(host.current().findViewById(R.id.button));
        runQuiet();
        assertEquals("SN-42", ((TextView) field(host, player, 1).findViewById(R.id.textView)).getText().toString());
        OnScreen.tap(field(host, player, 4).findViewById(R.id.button));
        runQuiet();
    }

    /** The answers the backend keeps for the how-to's run, by element reference. */
    private JsonNode answer(String reference) {
        for (ObjectNode cycle : server.records("cycles")) {
            for (JsonNode response : cycle.path("form")) {
                if (reference.equals(response.path("diapo_page_element_reference").asText())) {
                    return response;
                }
            }
        }
        return null;
    }

    /** Validates the sign-off step (no secondary password set up) and ends the run from its last page. */
    private void finishRun(PicomtoPlayerFragment player) {
        OnScreen.click(field(host, player, player.getCurrentPageFragment().getPage().getElements().size()).findViewById(R.id.button));
        assertTrue(host.runUntil(() -> "Done".equals(pageName(player)), 10000));
        OnScreen.click(host.current().findViewById(R.id.btn_next));
        runQuiet();
    }

    @Test
    public void formStepAnswersReachTheBackendOnValidate() throws Exception {
        PicomtoPlayerFragment player = openChecks();
        fillChecks(player);
        assertEquals("Sign-off", pageName(player));
        // The player queues the answers; its upload timer (at most 30 s) or the end of the run sends them.
        finishRun(player);
        assertTrue(server.records("cycles").toString(), host.runUntil(() -> answer("q-serial") != null, 45000));
        assertEquals("SN-42", answer("q-serial").path("value").asText());
        assertEquals("q-guard-yes", answer("q-guard").path("value").asText());
        assertTrue(answer("q-guard").path("success").asBoolean());
    }

    @Test
    public void capturedPhotoUploadsWithProgressAndAnswersTheFileField() {
        PicomtoPlayerFragment player = openChecks();
        // The user allows reading the storage; the upload screen follows its upload through the bound sync service.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        OnScreen.click(field(host, player, 3).findViewById(R.id.upload_file));
        UploadActivity upload = host.waitFor(UploadActivity.class, 10000);
        assertEquals(upload.getString(R.string.peoplbrain_player_upload_activity_title), ((TextView) upload.findViewById(R.id.title)).getText().toString());
        assertTrue(host.runUntil(upload::isDestroyed, 20000));
        // The screen let go of the sync service as it closed.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        // The sent bytes reached 100 %: the screen was verifying the upload when it closed.
        assertEquals(upload.getString(R.string.peoplbrain_player_upload_activity_verification), ((TextView) upload.findViewById(R.id.message)).getText().toString());
        runQuiet();
        assertEquals(View.VISIBLE, field(host, player, 3).findViewById(R.id.image_uploaded).getVisibility());
        ObjectNode photo = server.records("media").stream().filter(m -> m.path("file").asText().startsWith("IMG_")).findFirst().get();

        fillChecks(player);
        finishRun(player);
        assertTrue(server.records("cycles").toString(), host.runUntil(() -> answer("q-photo") != null, 45000));
        assertTrue(answer("q-photo").path("value").asText().endsWith("/media/" + photo.path("id").asText() + "/" + photo.path("file").asText()));
    }

    @Test
    public void devicePhotoPickedForTheFileFieldIsUploaded() throws Exception {
        // The server lets files be sent from the device: the photo field opens the device's picker.
        server.restart((seed, settings) -> {
            ((ObjectNode) settings.path("config")).put("send_all_files", "true");
            ((ObjectNode) checksPages(seed).get(1).path("elements").get(3).path("preview")).put("mimetypes", "media");
        });
        File photo = EditorStepsTest.devicePhoto();
        PicomtoPlayerFragment player = openChecks();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        OnScreen.click(field(host, player, 3).findViewById(R.id.upload_file));
        PickerActivity picker = host.waitFor(PickerActivity.class, 10000);
        host.runUntilQuiet(300, 3000);
        OnScreen.click(((RecyclerView) picker.findViewById(R.id.picker_recycler_view)).findViewHolderForAdapterPosition(0).itemView);
        OnScreen.click(host.waitFor(ConfirmationActivity.class, 10000).findViewById(R.id.validate_button));
        assertTrue(host.runUntil(() -> server.records("media").stream().anyMatch(m -> m.path("file").asText().equals(photo.getName())), 20000));
        runQuiet();
        assertEquals(View.VISIBLE, field(host, player, 3).findViewById(R.id.image_uploaded).getVisibility());
    }

    @Test
    public void aFormPageWithAPictureIsFilledOnAPhone() throws Exception {
        // The sign-off page shows a picture above its title and fields (and as a row of its form).
        server.restart((seed, settings) -> ((ArrayNode) checksPages(seed).get(2).path("elements"))
                .insertObject(0).put("id", 240).put("type", "image").put("reference", "e-sign-off-img").put("media_id", "m1").put("width", 800).put("height", 600));
        PicomtoPlayerFragment player = openChecks();
        fillChecks(player);
        assertEquals("Sign-off", pageName(player));
        OnScreen.shown(player.getCurrentPageFragment().getView().findViewById(R.id.description));
        finishRun(player);
    }

    @Test
    public void signedStepNeedsTheRightSecondaryPassword() throws Exception {
        requireSecondaryPassword(server);
        PicomtoPlayerFragment player = openChecks();
        fillChecks(player);
        assertEquals("Sign-off", pageName(player));

        signWith(player, "9999");
        SecondaryPassword check = host.waitFor(SecondaryPassword.class, 10000);
        assertTrue(host.runUntil(() -> check.getString(R.string.picomto_fda_error_wrong_secondary_password)
                .equals(((TextView) check.findViewById(R.id.message)).getText().toString()), 10000));
        OnScreen.click(check.findViewById(R.id.button_positive));
        runQuiet();
        assertEquals("Sign-off", pageName(player));

        signWith(player, "1234");
        assertTrue(host.runUntil(() -> "Done".equals(pageName(player)), 10000));
    }

    /** Answers the checks, then goes back to them: the answered page is locked; returns its edit button. */
    private View editOfAnsweredChecks(PicomtoPlayerFragment player) {
        fillChecks(player);
        OnScreen.click(host.current().findViewById(R.id.btn_previous));
        runQuiet();
        assertEquals("Checks", pageName(player));
        return field(host, player, 4).findViewById(R.id.button_edit_form);
    }

    @Test
    public void editingAnsweredChecksOfflineStillNeedsTheSecondaryPassword() throws Exception {
        requireSecondaryPassword(server);
        PicomtoPlayerFragment player = openChecks();
        View edit = editOfAnsweredChecks(player);
        shadowOf(host.current().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        OnScreen.click(edit);
        host.waitFor(FdaActivity.class, 10000);
        assertEquals(Boolean.FALSE, player.getCurrentPageFragment().getPage().isEditable());
    }

    @Test
    public void editingAnsweredChecksWithNoSecondaryPasswordUnlocksThem() throws Exception {
        // The server asks for a reason on signed actions, but for no secondary password.
        server.restart((seed, settings) -> ((ObjectNode) settings.path("config")).put("fda-reason", "true"));
        PicomtoPlayerFragment player = openChecks();
        OnScreen.click(editOfAnsweredChecks(player));
        runQuiet();
        assertFalse(host.current() instanceof FdaActivity);
        assertEquals(Boolean.TRUE, player.getCurrentPageFragment().getPage().isEditable());
    }

    /** The server asks for the secondary password on signed steps; alice's is 1234, kept as the SHA-1 the app sends. */
    public static void requireSecondaryPassword(BackendStandIn server) throws Exception {
        server.restart((seed, settings) -> {
            ((ObjectNode) seed.path("users").get(1)).put("secondary_password_hash", "0123456789abcdef$00d8811ef8824546f4b3f7dd98c3e8fc49bbe4ee3d708db171352ef0140e5989");
            ((ObjectNode) settings.path("config")).put("fda-secondary-password", "true");
        });
    }

    private void signWith(PicomtoPlayerFragment player, String password) {
        OnScreen.click(field(host, player, 1).findViewById(R.id.button));
        FdaActivity fda = host.waitFor(FdaActivity.class, 10000);
        OnScreen.type(fda.findViewById(R.id.secondary_password), password);
        OnScreen.click(fda.findViewById(R.id.button_validate));
        runQuiet();
    }

    @Test
    public void resultsScreenShowsTheRunsAnswers() throws Exception {
        // The sign-off page also asks for the shift, a choice with no right answer: it scores nothing.
        server.restart((seed, settings) -> {
            ArrayNode shifts = ((ArrayNode) checksPages(seed).get(2).path("elements"))
                    .insertObject(0).put("id", 240).put("type", "form").put("reference", "q-shift").putObject("preview").put("type", "select").putArray("list");
            shifts.addObject().put("reference", "q-shift-day").putObject("name").put("en", "Day");
            shifts.addObject().put("reference", "q-shift-night").putObject("name").put("en", "Night");
        });
        PicomtoPlayerFragment player = openChecks();
        fillChecks(player);
        OnScreen.click(field(host, player, 0).findViewById(R.id.peoplbrain_player_select));
        ListView shifts = OnScreen.shown(((AlertDialog) ShadowDialog.getLatestDialog()).getListView());
        shifts.performItemClick(OnScreen.shown(shifts.getChildAt(1)), 1, 1);
        finishRun(player);
        // The page shows the run's score once the backend has the completed run: the guard question's point.
        TextView score = host.current().findViewById(R.id.result_score);
        assertTrue(host.runUntil(() -> score.getText().toString().contains("/"), 45000));
        assertTrue(score.getText().toString(), score.getText().toString().contains("1/1"));
        OnScreen.click(host.current().findViewById(R.id.button_show_result));
        PicomtoResultActivity results = host.waitFor(PicomtoResultActivity.class, 10000);
        RecyclerView list = results.findViewById(R.id.results_recyclerview);
        assertTrue(host.runUntil(() -> list.getAdapter() != null, 20000));
        runQuiet();
        assertEquals("SN-42", ((TextView) list.getLayoutManager().findViewByPosition(1)
                .findViewById(R.id.answer_result_page_element)).getText().toString());
    }
}
