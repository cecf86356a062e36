package com.elvovik.peoplbrain.player.libraries.utils;

import android.content.Context;
import android.content.res.Resources;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.elvovik.peoplbrain.player.libraries.guide.page.layouts.WebviewPageView;

public class WebAppInterface {
    private WebviewPageView webview;
    private Context context;

    /** Instantiate the interface and set the context */
    public WebAppInterface(Context context, WebviewPageView webview) {
        this.context = context;
        this.webview = webview;
    }

    /** Click on the view */
    @JavascriptInterface
    public void clickOnView() {
        webview.post(new Runnable() {
            @Override
            public void run() {
                webview.performClick();
            }
        });
    }

    /** Get the page ratio divided by the screen density */
    @JavascriptInterface
    public float getRatio() {
        return webview.getRatio() / Resources.getSystem().getDisplayMetrics().density;
    }

    /** Forward a link action from the web page to the page view */
    @JavascriptInterface
    public void linkAction(String link) {
        if (webview != null) {
            webview.onLinkAction(link);
        }
    }

    /** Load the page once the script has loaded */
    @JavascriptInterface
    public void scriptLoaded() {
        webview.load();
    }

    /** Show a toast from the web page */
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }
}
