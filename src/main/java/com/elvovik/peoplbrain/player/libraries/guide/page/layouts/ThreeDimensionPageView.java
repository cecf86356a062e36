/*
 * Shows a page's 3D element in a WebView that loads a bundled object.html and is then told,
 * through a javascript: call, which model file to open and what sizes to use. initPage shows a
 * pulsing loading image and sets up the WebView. onPageShown and onPageResume load object.html,
 * load() picks the model source, hides the loading screen and calls the page's loadFile, and
 * onPageLeft swaps in an empty page and shows the loading screen again. The loaded flag links
 * these steps so object.html is loaded once per visit. Links inside the page are swallowed and
 * never navigate.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.offline.SyncOffline;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.page.PageFragment;
import com.elvovik.peoplbrain.player.libraries.utils.WebAppInterface;

import java.io.File;

/**
 * <p>
 *     <code>ThreeDimensionPageView</code>
 * </p>
 */
public class ThreeDimensionPageView extends WebviewPageView
{

    private WebView webView;
    /**
     * Set to true when a posted load of object.html runs and back to false by onPageLeft, so each
     * return to the page loads object.html again.
     */
    private boolean loaded = false;

    public ThreeDimensionPageView(Context context)
    {
        super(context);
    }

    public ThreeDimensionPageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ThreeDimensionPageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void initPage(PageFragment pageFragment)
    {
        super.initPage(pageFragment);

        webView = (WebView) findViewById(R.id.webview);
        // The loading screen stays visible until load() finds a 3d element and hides it; if there
        // is no such element, it is never hidden here.
        LinearLayout loadingScreen = (LinearLayout) findViewById(R.id.loading_screen_3d);
        if(loadingScreen != null){
            loadingScreen.setVisibility(View.VISIBLE);
        }

        ImageView imageLoading = (ImageView) findViewById(R.id.imageview_screen_3d);
        if(imageLoading != null) {
            // Fades the image from transparent to opaque over 400 ms after a 200 ms delay, then
            // back again, without end; each reverse pass counts as one repeat.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);

            alphaAnimation.setDuration(400);
            alphaAnimation.setStartOffset(200);
            alphaAnimation.setRepeatMode(Animation.REVERSE);
            alphaAnimation.setRepeatCount(Animation.INFINITE);

            imageLoading.startAnimation(alphaAnimation);

            int color;
            // getColor with a theme argument exists from API 23; older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = getResources().getColor(R.color.white, null);
            } else {
                color = getResources().getColor(R.color.white);
            }

            imageLoading.setColorFilter(color);
        }

        if (webView != null)
        {
            WebSettings webSettings = webView.getSettings();

            if (webSettings != null)
            {
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAppCacheEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    webSettings.setSafeBrowsingEnabled(false);
                }
                // These let object.html, itself a file URL, read other file URLs; load() can pass
                // the path of a local cached file. Safe browsing is turned off for this view.
                webSettings.setAllowFileAccessFromFileURLs(true);
                webSettings.setAllowUniversalAccessFromFileURLs(true);
            }
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                // This setting is static and applies to every WebView in the app process.
                WebView.setWebContentsDebuggingEnabled(false);
            }

            webView.addJavascriptInterface(new WebAppInterface(getContext(), this), "Android");

            webView.setWebViewClient(new LinkInterceptClient());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void load()
    {
        if (webView != null && pageFragment != null && pageFragment.getPage() != null && pageFragment.getPage().getName() != null)
        {
            PageElement element3D = null;
            if(pageFragment.getPage() != null && pageFragment.getPage().getElements() != null){
                // The loop does not stop at the first match, so when several elements have type
                // "3d" the last one is used.
                for(PageElement element: pageFragment.getPage().getElements()){
                    if(element != null && element.getType() != null && element.getType().equals("3d")){
                        element3D = element;
                    }
                }
            }

            final PageElement finalElement = element3D;

            if(finalElement != null) {
                // Uses the copy cached by SyncOffline, passing its local path, when that file
                // exists, and otherwise passes the element's remote URL; both branches read
                // getUrl().getSimpleValue(), so the element must have a URL.
                File finalFile = SyncOffline.getInstance().getCachedFile(getContext(), finalElement.getUrl().getSimpleValue());

                final String finalUrl;
                if (finalFile.exists()) {
                    finalUrl = finalFile.getPath();
                } else {
                    finalUrl = finalElement.getUrl().getSimpleValue();
                }

                int descriptionHeight = 0;
                // The description height is measured only when a layout is set and it is not
                // TEXT_RIGHT, otherwise it stays 0; getHeight is also 0 until the view has been
                // laid out.
                if (pageFragment.getPage().getLayout() != null && !pageFragment.getPage().getLayout().equals(Page.LayoutType.TEXT_RIGHT.getValue())) {
                    TextView descriptionView = (TextView) findViewById(R.id.description);
                    if (descriptionView != null) {
                        descriptionHeight = descriptionView.getHeight();
                    }
                }

                final int finalHeight = descriptionHeight;

                webView.post(new Runnable() {
                    @Override
                    public void run() {

                        // The loading screen is found through the fragment's view and hidden on
                        // the activity's UI thread; with no activity it stays visible.
                        if(pageFragment.getActivity() != null){
                            pageFragment.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LinearLayout loadingScreen = (LinearLayout) pageFragment.getView().findViewById(R.id.loading_screen_3d);
                                    if (loadingScreen != null) {
                                        loadingScreen.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }

                        // The ratio from the player layout and the description height are both
                        // divided by the system display density, so a 300 px description at
                        // density 2.0 is sent as 150.0. The element id is inserted without quotes,
                        // while the URL is quoted by jsString.
                        webView.loadUrl("javascript:loadFile(" + finalElement.getId() + "," + jsString(finalUrl)
                                + "," + pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment().getPicomtoPlayerLayout().getRatio()  / Resources.getSystem().getDisplayMetrics().density + "," + finalHeight  / Resources.getSystem().getDisplayMetrics().density + ")");
                    }
                });
            }
        }
    }

    private static String jsString(Object value)
    {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder("'");
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '/' || c == ':' || c == '.' || c == '_' || c == '-')
            {
                sb.append(c);
            } else
            {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append("'").toString();
    }

    /**
     * Both overloads return true for every URL, so a link inside the page never navigates and no
     * event is raised; the parsed Uri is discarded.
     */
    private class LinkInterceptClient extends WebViewClient
    {
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request)
        {
            Uri.parse(request.getUrl().toString());

            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url)
        {
            Uri.parse(url);
            return true;
        }

    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageLeft()
    {
        // Because loaded is reset first, the check below is always true, so leaving always posts
        // about:blank and then empty.html to unload the model, and the loading screen is shown
        // again for the next visit.
        super.onPageLeft();
        loaded = false;

        LinearLayout loadingScreen = (LinearLayout) findViewById(R.id.loading_screen_3d);
        if(loadingScreen != null){
            loadingScreen.setVisibility(View.VISIBLE);
        }

        if (webView != null && !loaded)
        {
            webView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    webView.loadUrl("about:blank");
                    webView.loadUrl("file:///android_asset/empty.html");

                }
            });
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageResume()
    {
        super.onPageResume();

        // Loads object.html only if nothing has been loaded since creation or since the last
        // onPageLeft; the loadFile call in load() depends on that page.
        if (webView != null && !loaded)
        {
            webView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    loaded = true;
                    webView.loadUrl("file:///android_asset/object.html");
                }
            });
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageShown()
    {
        super.onPageShown();
        if (webView != null && !loaded)
        {
            webView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    loaded = true;
                    webView.loadUrl("file:///android_asset/object.html");
                }
            });
        }
    }

    @Override
    public void refreshPage()
    {
        // Reloads object.html whatever the value of loaded and without showing the loading screen;
        // the model passed by an earlier load() is gone until load() runs again.
        super.refreshPage();
        if (webView != null)
        {
            webView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    webView.loadUrl("file:///android_asset/object.html");

                }
            });
        }

    }

}
