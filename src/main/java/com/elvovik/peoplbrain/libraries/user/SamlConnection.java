/*
 * Shows a WebView that opens a SAML login page built from the server's SAML parameters, and hands
 * the resulting token back to the calling activity as its result. onCreate reads the Server from
 * the launching intent, then finds and configures the WebView. Configuring it registers a
 * JavaScript bridge under WEBVIEW_INTERFACE_NAME and posts the load of getSAMLConnectionUrl.
 * onReceiveConnection finishes with RESULT_OK and the token under EXTRA_SAML_RESPONSE, or with
 * RESULT_CODE_ERROR when the token is null or empty. Leaving through back or the up button also
 * clears all WebView cookies.
 */
package com.elvovik.peoplbrain.libraries.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.elvovik.peoplbrain.libraries.R;
import com.elvovik.peoplbrain.model.Server;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SamlConnection extends AppCompatActivity {
    public static final int REQUEST_CODE_SAML_CONNECTION = 9416;
    /**
     * Result code set when no usable token arrives; it differs from RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    public static final int RESULT_CODE_ERROR = 3;
    public static final String EXTRA_SAML_RESPONSE = "saml.connection.extra.saml.response";
    public static final String EXTRA_SERVER = "saml.connection.extra.server";
    public static final String WEBVIEW_INTERFACE_NAME = "PicomtoAndroidApp";
    private WebView webView;
    private Server server;

    /**
     * Concatenates serverUrl, login_url, "?AuthId=" plus auth_id, and "&ReturnTo=" plus the
     * URL-encoded serverUrl + "/studioAccount/mobilesaml". Any missing or unreadable piece drops
     * out as an empty string. For server URL S, login_url /login and auth_id 7, the result is
     * S/login?AuthId=7&ReturnTo= followed by the encoded S/studioAccount/mobilesaml, where ':'
     * becomes %3A and '/' becomes %2F.
     */
    public String getSAMLConnectionUrl() {
        String url = "";

        JSONObject samlParams = GlobalUtils.getSamlParams(this.server);

        // Server URL chosen for the device's current language; it prefixes both the login address
        // and the return address.
        final String serverUrl = GlobalUtils.getDomainNameByLocal(this, this.server, Locale.getDefault().getLanguage());
        String loginUrl = "";
        String authId = "";
        String redirectionUrl = "";

        if (samlParams != null) {
            if (samlParams.has("login_url")) {
                try {
                    loginUrl = samlParams.getString("login_url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (samlParams.has("auth_id")) {
                try {
                    // The query separator is stored with the value, so an absent auth_id leaves
                    // out the whole "?AuthId=" part.
                    authId = "?AuthId=".concat(samlParams.getString("auth_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        String applicationPath = serverUrl.concat("/studioAccount/mobilesaml");

        try {
            // Java guarantees UTF-8 support, so the catch exists only because the exception is
            // checked.
            redirectionUrl = "&ReturnTo=".concat(URLEncoder.encode(applicationPath, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        url = serverUrl.concat(loginUrl).concat(authId).concat(redirectionUrl);

        return url;
    }

    private void initWebView() {
        this.webView = findViewById(R.id.webview);
    }

    private void clearCookies() {
        // Removal runs asynchronously, and the callback ignores whether it succeeded.
        CookieManager.getInstance().removeAllCookies(b -> {
        });
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void configureWebView() {
        if (this.webView != null) {
            WebSettings webSetting = this.webView.getSettings();

            if (webSetting != null) {
                webSetting.setJavaScriptEnabled(true);
                webSetting.setAppCacheEnabled(true);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    webSetting.setSafeBrowsingEnabled(false);
                }

                webSetting.setAllowFileAccessFromFileURLs(false);
                webSetting.setAllowUniversalAccessFromFileURLs(false);
            }

            WebView.setWebContentsDebuggingEnabled(false);
            // Page scripts can reach a SamlAppInterface bound to this activity under
            // WEBVIEW_INTERFACE_NAME; this relies on JavaScript being enabled above.
            this.webView.addJavascriptInterface(new SamlAppInterface(this), WEBVIEW_INTERFACE_NAME);
            // A plain WebViewClient keeps navigation, including login redirects, inside this
            // WebView instead of handing URLs to another app.
            this.webView.setWebViewClient(new WebViewClient());

            // Posted so the load runs from the view's message queue after setup;
            // getSAMLConnectionUrl reads this.server, which onCreate assigns before this method is
            // called.
            this.webView.post(() -> webView.loadUrl(getSAMLConnectionUrl()));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        this.clearCookies();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saml);

        // Without the extra, server stays null and is passed as null to GlobalUtils when the URL
        // is built.
        if (getIntent() != null && getIntent().hasExtra(EXTRA_SERVER)) {
            this.server = (Server) getIntent().getSerializableExtra(EXTRA_SERVER);
        }

        // Order matters, because configureWebView does nothing while webView is still null.
        initWebView();
        configureWebView();

        // Configure the action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Cookies are cleared before finishing, so no stored WebView session remains; the item
            // is still passed on to super.
            this.clearCookies();

            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Ends the activity with a result. For example, a token "abc" gives RESULT_OK with "abc" under
     * EXTRA_SAML_RESPONSE, while "" or null gives RESULT_CODE_ERROR with no data.
     */
    public void onReceiveConnection(String samlToken) {
        Intent returnIntent = new Intent();

        if (samlToken != null && !samlToken.isEmpty()) {
            returnIntent.putExtra(EXTRA_SAML_RESPONSE, samlToken);

            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            setResult(RESULT_CODE_ERROR);
        }

        finish();
    }
}
