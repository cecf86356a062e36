/*
 * Opens a URL in a Custom Tab and attaches the session cookie as a request header when the client
 * session has cookies and the URL's host is the backend. Every public launchTab overload leads
 * into the private openCustomTab. With an activity the tab is started for a result; otherwise it
 * is launched from the context, with optional intent flags. Any exception while building or
 * launching is printed and swallowed, so a failed launch is silent to the caller.
 */
package com.elvovik.peoplbrain.player.libraries.utils;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsIntent;

import com.elvovik.peoplbrain.player.libraries.client.PeoplbrainClientSession;

public class PeoplbrainCustomTab {

    private static void openCustomTab(Activity activity, Context context, Uri uri) {
        openCustomTab(activity, context, uri, -1);
    }

    /**
     * An iFlags value of -1 leaves the intent's flags untouched; any other value replaces them
     * through setFlags.
     */
    private static void openCustomTab(Activity activity, Context context, Uri uri, int iFlags) {
        try {
            CustomTabsIntent customTabs = new CustomTabsIntent.Builder().build();

            PeoplbrainClientSession clientSession = PeoplbrainClientSession.getInstance();
            if(clientSession != null && clientSession.getClient(context) != null && clientSession.getClient(context).getCookies() != null
                    && clientSession.isBackendHost(context, uri)) {
                Bundle bundle = new Bundle();
                bundle.putString("cookie", clientSession.getClient(context).getCookies());
                // The headers travel in a Bundle under the browser-headers extra, and only backend
                // hosts get the cookie; other hosts get no cookie header.
                customTabs.intent.putExtra("com.android.browser.headers", bundle);
            }

            if (iFlags != -1) {
                customTabs.intent.setFlags(iFlags);
            }
            if (activity != null) {
                customTabs.intent.setData(uri);
                // Request code 1241 identifies this launch in the activity's onActivityResult.
                activity.startActivityForResult(customTabs.intent, 1241);
            } else {
                customTabs.launchUrl(context, uri);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void launchTab(Activity activity, Context context, String url) {
        openCustomTab(activity, context, Uri.parse(url));
    }

    public static void launchTab(Context context, Uri uri, int iFlags) {
        openCustomTab(null, context, uri, iFlags);
    }

    public static void launchTab(Context context, String url) {
        if (url != null && !(url.startsWith("http://") || url.startsWith("https://"))) {
            url = "http://" + url;
        }

        launchTab(context, Uri.parse(url), -1);
    }

    public static void launchTab(Context context, String url, int iFlags) {
        if (url != null && !(url.startsWith("http://") || url.startsWith("https://"))) {
            url = "http://" + url;
        }

        launchTab(context, Uri.parse(url), iFlags);
    }
}
