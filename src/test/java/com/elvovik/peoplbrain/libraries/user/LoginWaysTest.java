/*
 * Exercises each login other than e-mail and password, from the splash with the BackendStandIn
 * rule: a scanned JSON login code, a sign-in code generated by another client session, Google
 * sign-in, SAML single sign-on, the errors for an unusable code or SAML reply, and the
 * forgotten-password link. Scans go through scan, which hands a zxing result back from the scanner
 * screen to the login screen. Requests that leave the app, such as Google's pickers and the custom
 * tab, reach the host as outside requests, which the tests answer or inspect; the SAML browser
 * part is played over HTTP by page.
 */
package com.elvovik.peoplbrain.libraries.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.elvovik.peoplbrain.client.PeoplbrainClient;
import com.elvovik.peoplbrain.client.PeoplbrainClientTest;
import com.elvovik.peoplbrain.libraries.glass.GlassQRCode;
import com.elvovik.peoplbrain.libraries.operator.OperatorMainActivity;
import com.elvovik.peoplbrain.libraries.tutorial.TutorialScreensActivity;
import com.elvovik.peoplbrain.model.AuthQrCode;
import com.elvovik.peoplbrain.model.User;
import com.elvovik.peoplbrain.service.UserService;
import com.elvovik.picomto.BackendStandIn;
import com.elvovik.picomto.OnScreen;
import com.elvovik.picomto.R;
import com.elvovik.picomto.SplashActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import stub.host.AndroidHost;
import stub.host.ShadowGoogleApiAvailability;

/** The other ways to log in than e-mail and password, from the app's start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginWaysTest {

    private final AndroidHost host = new AndroidHost();

    @Rule
    public final BackendStandIn server = new BackendStandIn(host);

    /** Starts the stand-in again with SAML single sign-on switched on and its domain as a full address. */
    private void startSamlServer() throws Exception {
        // The domains value is itself a JSON string mapping en to the local server's own address,
        // so the SAML pages point back to the same server.
        server.restart((seed, settings) -> ((ObjectNode) settings.get("config")).put("saml", "true").put("domains", "{\"en\":\"http://localhost:8089\"}"));
    }

    /** Plays the browser: sends a request and returns the page. */
    private static String page(String url, String form) throws Exception {
        // With a form, setDoOutput makes HttpURLConnection send a POST carrying it; without one
        // the request is a GET.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            // Reads the whole body as UTF-8; an error status makes getInputStream throw instead.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Whether the screen shows the text somewhere in its views (a snackbar included). */
    private static boolean shows(View view, String text) {
        // contentEquals compares characters, so styled text such as a Spannable matches too; the
        // search goes depth-first through every child group.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Scans a text with the app's scanner: the scanner screen hands it back as zxing does. */
    private void scan(String text) {
        Activity login = host.waitFor(LoginActivity.class, 20000);
        OnScreen.click(login.findViewById(R.id.qrcode_connection));
        GlassQRCode scanner = host.waitFor(GlassQRCode.class, 20000);
        // CaptureManager.resultIntent builds the intent zxing's scanner returns, with the text as
        // a QR_CODE result; finishing delivers it to the login screen.
        scanner.setResult(Activity.RESULT_OK,
                CaptureManager.resultIntent(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null), null));
        scanner.finish();
    }

    @Test
    public void scannedLoginQrCodeLogsIn() {
        host.launch(SplashActivity.class);

        // A JSON code with login and password logs in; reaching the tutorial shows it went
        // through.
        scan("{\"login\":\"alice@example.test\",\"password\":\"alice123\"}");

        host.waitFor(TutorialScreensActivity.class, 20000);
    }

    @Test
    public void signInCodeShownOnAnotherDeviceLogsIn() throws Exception {
        // Another device where oscar is signed in shows his sign-in code (user/qrcode); this one scans its image.
        PeoplbrainClient other = PeoplbrainClientTest.newClient(8089);
        // The other client logs in with a user name rather than an e-mail, and the code is
        // generated under its session id.
        User oscar = PeoplbrainClientTest.login(other, "oscar", "oscar123");
        AuthQrCode code = new UserService(other).generateQRCode().setSessionId(oscar.getSessionId()).execute();
        host.launch(SplashActivity.class);

        // qrCodeAt gives the text the code image holds for the generated path; the operator home
        // opening shows the scanned code logged that user in.
        scan(BackendStandIn.qrCodeAt(code.getPath()));

        host.waitFor(OperatorMainActivity.class, 20000);
    }

    /**
     * Swaps in ShadowGoogleApiAvailability, instrumenting that class's package so the shadow
     * applies.
     */
    @Test
    @Config(shadows = ShadowGoogleApiAvailability.class, instrumentedPackages = "com.google.android.gms.common.GoogleApiAvailability")
    public void googleSignInLogsIn() throws Exception {
        host.launch(SplashActivity.class);
        Activity login = host.waitFor(LoginActivity.class, 20000);

        // The Google button shows its own button inside, which the user taps.
        OnScreen.click(((ViewGroup) login.findViewById(R.id.sign_in_button)).getChildAt(0));
        // Google's account picker, then Google's sign-in with the account and its server auth code
        assertTrue(host.runUntil(() -> host.outsideRequest() != null, 5000));
        // The first outside request is the account picker, answered with the chosen account's
        // name.
        host.answerOutside(Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "admin@example.test"));
        assertTrue(host.runUntil(() -> host.outsideRequest() != null, 5000));
        // The signed-in account is built from JSON whose expiration lies an hour after now, in
        // seconds, e.g. now 1000 gives 4600, and it carries a server auth code.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"1\",\"email\":\"admin@example.test\","
                + "\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\",\"grantedScopes\":[],"
                + "\"obfuscatedIdentifier\":\"admin\",\"serverAuthCode\":\"google-code-admin\"}");
        // The second outside request is the sign-in itself, answered with that account and a
        // success status.
        host.answerOutside(Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));

        // admin's account is not configured yet: that screen follows the login
        host.waitFor(AccountConfigurationActivity.class, 20000);
    }

    @Test
    public void samlSingleSignOnLogsIn() throws Exception {
        startSamlServer();
        host.launch(SplashActivity.class);
        Activity login = host.waitFor(LoginActivity.class, 20000);

        OnScreen.click(login.findViewById(R.id.button_saml));
        SamlConnection saml = host.waitFor(SamlConnection.class, 20000);
        ShadowWebView webView = shadowOf((WebView) saml.findViewById(R.id.webview));
        // The shadow web view only records the URL it is asked to load; the HTTP exchange is
        // replayed below with page.
        assertTrue(host.runUntil(() -> webView.getLastLoadedUrl() != null, 5000));
        // The web view's part: the identity provider's form, filled in and sent; its page script
        // hands the SAML response to the app.
        String form = page(webView.getLastLoadedUrl(), null);
        // Takes the form's action attribute from the identity provider's page; it is HTML-escaped,
        // so &amp; is turned back into & before the form is posted.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(form);
        assertTrue(action.find());
        String signedIn = page("http://localhost:8089" + action.group(1).replace("&amp;", "&"), "username=alice&password=alice123");
        // The signed-in page's script calls the app's JavaScript interface with the SAML response;
        // the regex takes that quoted argument, which is then passed to the interface registered
        // on the web view as the script would.
        Matcher script = Pattern.compile("PicomtoAndroidApp\\.onReceiveConnection\\(\"([^\"]+)\"\\)").matcher(signedIn);
        assertTrue(script.find());
        ((SamlAppInterface) webView.getJavascriptInterface(SamlConnection.WEBVIEW_INTERFACE_NAME)).onReceiveConnection(script.group(1));

        host.waitFor(TutorialScreensActivity.class, 20000);
    }

    @Test
    public void scannedCodeThatIsNoSignInCodeShowsTheError() {
        host.launch(SplashActivity.class);

        // A plain web address is no sign-in code, so the app returns to the login screen with its
        // error.
        scan("http://localhost/q/some-how-to");

        LoginActivity login = host.waitFor(LoginActivity.class, 20000);
        View screen = login.getWindow().getDecorView();
        // shows looks through the whole decor view, so text in a snackbar counts.
        assertTrue(host.runUntil(() -> shows(screen, login.getString(R.string.picomto_glass_login_qrcode_error)), 5000));
    }

    @Test
    public void samlPageWithoutResponseShowsTheSingleSignOnError() throws Exception {
        startSamlServer();
        host.launch(SplashActivity.class);
        OnScreen.click(host.waitFor(LoginActivity.class, 20000).findViewById(R.id.button_saml));
        SamlConnection saml = host.waitFor(SamlConnection.class, 20000);

        ((SamlAppInterface) shadowOf((WebView) saml.findViewById(R.id.webview))
                .getJavascriptInterface(SamlConnection.WEBVIEW_INTERFACE_NAME)).onReceiveConnection("");

        // An empty SAML response brings the login screen back with the single sign-on error.
        LoginActivity login = host.waitFor(LoginActivity.class, 20000);
        View screen = login.getWindow().getDecorView();
        assertTrue(host.runUntil(() -> shows(screen, login.getString(R.string.login_user_saml_connection_error)), 5000));
    }

    @Test
    public void forgottenPasswordOpensItsPageInACustomTab() {
        host.launch(SplashActivity.class);
        Activity login = host.waitFor(LoginActivity.class, 20000);

        OnScreen.click(login.findViewById(R.id.password_forget));

        // The custom tab leaves the app, so it reaches the host as an outside request rather than
        // an activity.
        assertTrue(host.runUntil(() -> host.outsideRequest() != null, 5000));
        Intent tab = host.outsideRequest();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("http://localhost/forgot-password", tab.getDataString());
        // CustomTabsIntent adds EXTRA_SESSION, which tells a custom tab apart from a plain view
        // intent.
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }
}
