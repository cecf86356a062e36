/*
 * Renders a table page in a WebView. It loads a bundled HTML asset, then injects the page as JSON
 * together with a map of image and link data, and calls the script's loadFile. Scroll commands
 * from the TableScrollerComponent are sent on as JavaScript scroll calls. Link actions reach
 * onLinkAction and are passed to handleRoomEvent on the UI thread. scriptLoaded makes onPageResume
 * and onPageShown skip the asset load once it has run, while refreshPage always reloads it. All
 * WebView work is posted to the view's queue.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvovik.peoplbrain.glasses.component.TableScrollerComponent;
import com.elvovik.peoplbrain.glasses.component.TableScrollerListener;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.pageElement.LangData;
import com.elvovik.peoplbrain.model.pageElement.PeoplbrainLink;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.guide.page.PageFragment;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.ScreenUtils;
import com.elvovik.peoplbrain.player.libraries.utils.WebAppInterface;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;

public class TablePageView extends WebviewPageView implements TableScrollerListener {

    private WebView webView;
    private TableScrollerComponent scrollerComponent2;
    /**
     * Set inside the posted runnable, not when it is posted, so a check made before that runnable
     * runs still sees false.
     */
    private boolean scriptLoaded = false;

    public TablePageView(Context context) {
        super(context);
    }

    public TablePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TablePageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initPage(PageFragment pageFragment) {
        super.initPage(pageFragment);

        webView = (WebView) findViewById(R.id.webview);

        scrollerComponent2 = (TableScrollerComponent) findViewById(R.id.scroll_component_table);
        // Registers this view to receive the scroller component's scroll callbacks.
        scrollerComponent2.setTableScrollerComponentInterface(TablePageView.this);
        WebSettings webSettings = webView.getSettings();

        if(webSettings != null) {
            // JavaScript must be on for the javascript: URLs that load and the scroll handlers
            // send.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAppCacheEnabled(true);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                webSettings.setSafeBrowsingEnabled(false);
            }
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        // Exposes a WebAppInterface bound to this view to page script under the name Android.
        webView.addJavascriptInterface(new WebAppInterface(getContext(), TablePageView.this), "Android");
        webView.setWebViewClient(new TableWebViewClient());//setting the web client
        if(webView != null) {
            // Posting defers the asset load until the view's message queue runs it.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    scriptLoaded = true;
                    webView.loadUrl("file:///android_asset/table/index.html");
                }
            });
        }

    }

    /**
     * Consumes every navigation by returning true: only bundled asset URLs are loaded into the
     * same view, and any other URL is dropped. The request-based overload serves API N and up, and
     * the String overload serves older versions.
     */
    private class TableWebViewClient extends WebViewClient {

        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (url.startsWith("file:///android_asset/")) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("file:///android_asset/")) {
                view.loadUrl(url);
            }
            return true;
        }
    }

    /**
     * Does nothing unless the view, fragment, page and page name are all present. The page and
     * link data are serialized to JSON on the calling thread, then three script calls are posted.
     */
    @Override
    public void load() {

        if (webView != null && pageFragment != null && pageFragment.getPage() != null && pageFragment.getPage().getName() != null) {

            Page pageClone = new Page(pageFragment.getPage());

            // Uses the player layout's resolution for this page, or "shd" when it returns null.
            HashMap<String, String> availableImages = buildImageUrls(pageClone, (pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment().getPicomtoPlayerLayout().getResolution(pageFragment.getPage()) != null ? pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment().getPicomtoPlayerLayout().getResolution(pageFragment.getPage()) : "shd"));
            HashMap<Object, Object> dataLinks = null;
            try {
                // If link building throws, dataLinks stays null and the script is later given
                // window.dataLinks=null.
                dataLinks = buildLinkData(pageClone, availableImages);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String pageValues = null;
            String dataLinksValues = null;
            ObjectMapper orm = new ObjectMapper();
            try {
                // If serialization fails, the value stays null, and string concatenation below
                // then sends the literal null to the script.
                pageValues = orm.writeValueAsString(pageClone);
                if(dataLinks != null) {
                    dataLinksValues = orm.writeValueAsString(dataLinks);
                }
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }

            final String jsonPage = pageValues;
            final String jsonLinks = dataLinksValues;

            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The two globals are assigned before loadFile reads them; the current
                    // language is passed as a quoted string argument.
                    webView.loadUrl("javascript:window.myJson=" + jsonPage);
                    webView.loadUrl("javascript:window.dataLinks=" + jsonLinks);
                    webView.loadUrl("javascript:loadFile(myJson,dataLinks,'" + pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment().getCurrentLanguage()+"')");
                }
            });

        }
    }

    private HashMap<String, String> buildImageUrls(Page pageClone, String resolution) {
        HashMap<String, String> availableImages = new HashMap<>();
        if (pageClone.getElements() != null) {
            for (PageElement tableElements : pageClone.getElements()) {
                if (tableElements != null && tableElements.getType() != null && tableElements.getType().equals("image")) {
                    try {
                        HashMap previewValues = (HashMap) tableElements.getPreview();
                        Object url = null;
                        if (tableElements.getUrl() != null) {
                            url = ScreenUtils.getAvailableElementUrl(getContext(), resolution, tableElements.getUrl().getValues());
                        }
                        if (url == null) {
                            url = ScreenUtils.getAvailableElementUrl(getContext(), resolution, previewValues);
                        }
                        if (url != null) {
                            if(url instanceof String) {
                                availableImages.put(tableElements.getReference(), url.toString());
                            } else if(url instanceof Uri) {
                                availableImages.put(tableElements.getReference(), ((Uri) url).getPath());
                            }
                        }
                    } catch (Exception e) {
                        System.err.println("getAvailableImages : " + e.getMessage());
                    }
                }
            }
        }
        return availableImages;
    }

    /**
     * Builds the data for every "table" element that has a LangData for the current language. The
     * result maps a row index to a map from cell id to optional "image" and "link" entries. An
     * image entry is added only when its reference is a key in availableImages, and it then holds
     * the resolved URL instead of the reference. A cell with data but neither value gets an empty
     * map.
     */
    private HashMap<Object, Object> buildLinkData(Page pageClone, HashMap<String, String> availableImages) {
        HashMap<Object, Object> dataLinks = new HashMap<>();
        if (pageClone.getElements() != null) {
            for (PageElement tableElements : pageClone.getElements()) {
                if (tableElements != null && tableElements.getType() != null && tableElements.getType().equals("table") && tableElements.getLangs() != null && tableElements.getLangs().containsKey(pageFragment.getPeoplbrainPlayerView().getCurrentLanguage())) {
                    LangData langData = tableElements.getLangs().get(pageFragment.getPeoplbrainPlayerView().getCurrentLanguage());
                    if (langData != null && langData.getPeoplbrainLink() != null && langData.getPeoplbrainLink().size() > 0) {
                        // The index starts again at 0 for each table element, so rows of a later
                        // table replace earlier entries with the same index.
                        int rowId = 0;
                        for (HashMap<String, PeoplbrainLink> transcriptRow : langData.getPeoplbrainLink()) {
                            if (transcriptRow != null) {
                                HashMap<String, HashMap<String, String>> copy = new HashMap<>();
                                for (String nbLocalTranscriptEntryId : transcriptRow.keySet()) {
                                    PeoplbrainLink peoplbrainLink = transcriptRow.get(nbLocalTranscriptEntryId);
                                    if (peoplbrainLink != null && peoplbrainLink.getData() != null) {
                                        HashMap<String, String> row = new HashMap<>();
                                        if (peoplbrainLink.getData().getImage() != null && !peoplbrainLink.getData().getImage().isEmpty() && availableImages.containsKey(peoplbrainLink.getData().getImage())) {
                                            row.put("image", availableImages.get(peoplbrainLink.getData().getImage()));

                                        }
                                        if (peoplbrainLink.getData().getLink() != null && !peoplbrainLink.getData().getLink().isEmpty()) {
                                            row.put("link", peoplbrainLink.getData().getLink());
                                        }
                                        copy.put(nbLocalTranscriptEntryId, row);
                                    }
                                }
                                dataLinks.put(rowId, copy);
                            }
                            // Incremented for null rows too, so keys stay aligned with row
                            // positions: rows [r0, null, r2] give keys 0 and 2 only.
                            rowId++;
                        }
                    }
                }
            }
        }
        return dataLinks;
    }

    /**
     * For data starting with "meeting", the text after those seven characters is parsed into a
     * room object; other data passes a null room. The raw data is passed either way.
     */
    private void handleLinkAction(String data) {
        handleRoomEvent(this, this, data.startsWith("meeting") ? GlobalUtils.transformJsonToRoom(data.substring(data.indexOf("meeting")+7)) : null, data);
    }

    @Override
    public void onLinkAction(final String data) {
        // Posting moves handling onto the UI thread, since WebView JavaScript interface calls
        // arrive on a background thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                handleLinkAction(data);
            }
        });
    }

    /**
     * Each scroll callback posts a call to the script function of the matching direction; the
     * script must define all six.
     */
    @Override
    public void onScrollDown() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:progressiveScrollDown()");
            }
        });
    }

    @Override
    public void onScrollUp() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:progressiveScrollUp()");
            }
        });
    }

    @Override
    public void onScrollRight() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:progressiveScrollRight()");
            }
        });
    }

    @Override
    public void onScrollLeft() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:progressiveScrollLeft()");
            }
        });
    }

    @Override
    public void onScrollBottom() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:progressiveScrollBottom()");
            }
        });
    }

    @Override
    public void onScrollTop() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:progressiveScrollTop()");
            }
        });
    }

    @Override
    public void onPageResume() {
        super.onPageResume();

        // Loads the asset only if no earlier posted load has run yet.
        if(webView != null && !scriptLoaded) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    scriptLoaded = true;
                    webView.loadUrl("file:///android_asset/table/index.html");
                }
            });
        }
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        if(webView != null && !scriptLoaded) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    scriptLoaded = true;
                    webView.loadUrl("file:///android_asset/table/index.html");
                }
            });
        }
    }

    @Override
    public void refreshPage() {
        super.refreshPage();
        // Reloads without checking scriptLoaded; the new document drops the globals set by load,
        // so load must run again to show the table.
        if(webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("file:///android_asset/table/index.html");
                }
            });
        }
    }

    @Override
    public int getItemDecorationHeight() {
        // This view reports no item decoration height.
        return 0;
    }


}
