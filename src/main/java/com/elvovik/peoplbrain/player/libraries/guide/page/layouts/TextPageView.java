/*
 * Shows a page's text in a WebView that loads a bundled index.html and then receives the page data
 * through javascript: URLs. initPage wires up the view, the scroll component, the "Android" script
 * interface and the link client, and queues the first load of index.html. load() then pushes the
 * page as JSON, together with the current language, into the page's loadFile function. Links
 * clicked in the page, or reported through onLinkAction, are reduced to a string and sent as room
 * or click events to every registered player listener. The TableScrollerListener callbacks forward
 * scroll gestures to matching script functions, and every WebView call is posted to run on the
 * view's thread.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.layouts;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvovik.peoplbrain.glasses.component.TableScrollerComponent;
import com.elvovik.peoplbrain.glasses.component.TableScrollerListener;
import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.remote.RoomExpertFormObject;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEvent;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;
import com.elvovik.peoplbrain.player.libraries.guide.page.PageFragment;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;
import com.elvovik.peoplbrain.player.libraries.utils.WebAppInterface;
import com.elvovik.peoplbrain.player.libraries.utils.annotations.PicomtoWyswygHandler;
import com.elvovik.peoplbrain.player.libraries.utils.annotations.glass.PicomtoTagHandler;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

/**
 * <p>
 * <code>TextPageView</code>
 * </p>
 */
public class TextPageView extends WebviewPageView implements TableScrollerListener
{
    /**
     * Found in initPage; the scroll callbacks and onLinkAction use it without a null check, so
     * initPage must have run before them.
     */
    private WebView webView;
    private TableScrollerComponent scrollComponent;
    /**
     * Set to true inside the posted task that loads index.html, never while queuing it, so
     * onPageResume or onPageShown can still queue a second load if they run before that task; this
     * class never resets it to false.
     */
    private boolean loaded = false;

    public TextPageView(Context context)
    {
        super(context);
    }

    public TextPageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TextPageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Acts only in glass mode. It takes the page name in the current language, adds a background
     * to it and parses it as HTML, so that the tag handler built with this view can act on its
     * tags; nothing is returned or displayed here. If adding the background throws, the message is
     * printed and the unmodified text is still parsed.
     */
    private void resizeTimebar()
    {
        if (pageFragment != null && pageFragment.getPeoplbrainPlayerView() != null && pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment() != null
                && pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment().isOptionWorkOnGlass())
        {
            String description = pageFragment.getPage().getName().get(pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment().getCurrentLanguage());
            if (description != null && description.length() > 0)
            {
                try
                {
                    description = PicomtoWyswygHandler.addBackgroundToPageText(description);
                } catch (Exception e)
                {
                    System.out.println(e.getMessage());
                }

                PicomtoTagHandler tagHandlerNested = new PicomtoTagHandler(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    // Parsed for the tag handler's side effects only
                    Html.fromHtml(description, Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV, null, tagHandlerNested);
                }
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
                // %04x always gives four lowercase hex digits because a Java char is 16 bits; a
                // character outside the BMP is already two surrogate chars, and each is escaped on
                // its own.
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append("'").toString();
    }

    /**
     * A "meeting" prefix means the rest of the string is room JSON, so "meeting{...}" parses
     * "{...}" and sends the room to every listener, or sends nothing if parsing gives null. Any
     * other string is sent to every listener as a click event together with the fragment's page.
     */
    private void handleLinkEvent(String url)
    {
        List<PeoplbrainPlayerEventListener> listeners = pageFragment.getPeoplbrainPlayerView().getEventListener();
        if (listeners != null && url != null)
        {
            if (url.startsWith("meeting"))
            {
                String uri = url.substring("meeting".length());
                RoomExpertFormObject formObjectRoom = GlobalUtils.transformJsonToRoom(uri);
                if (formObjectRoom != null)
                {
                    for (PeoplbrainPlayerEventListener listener : listeners)
                    {
                        listener.onClickRoomEvent(formObjectRoom);
                    }
                }
            } else
            {
                for (PeoplbrainPlayerEventListener listener : listeners)
                {
                    int eventType = PeoplbrainPlayerEvent.EVENT_TYPE_STRING;
                    String target;
                    // A lone "&" matches and gives an empty target, while "#" and "@" need at
                    // least one following char: "#intro" gives HASH_TAG with "intro", but a bare
                    // "#" falls through to STRING with "#" as the target.
                    if (url.matches("^&(.*)$"))
                    {
                        eventType = PeoplbrainPlayerEvent.EVENT_TYPE_AMP;
                        target = url.substring(1);
                    } else if (url.matches("^#.+$"))
                    {
                        eventType = PeoplbrainPlayerEvent.EVENT_TYPE_HASH_TAG;
                        target = url.substring(1);
                    } else if (url.matches("^@.+$"))
                    {
                        eventType = PeoplbrainPlayerEvent.EVENT_TYPE_AT;
                        target = url.substring(1);
                    } else
                    {
                        target = url;
                    }

                    listener.onClickEvent(eventType, target, null, pageFragment.getPage());
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initPage(PageFragment pageFragment)
    {
        super.initPage(pageFragment);

        webView = (WebView) findViewById(R.id.webview);
        scrollComponent = (TableScrollerComponent) findViewById(R.id.scroll_component_text);
        scrollComponent.setTableScrollerComponentInterface(this);
        WebSettings webSettings = webView.getSettings();

        if (webSettings != null)
        {
            // JavaScript is needed for the javascript: URLs sent by load and the scroll callbacks,
            // and for the "Android" interface added below.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAppCacheEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                webSettings.setSafeBrowsingEnabled(true);
            }
            // The bundled page may not read other file URLs; ThreeDimensionPageView turns both of
            // these settings on.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // This setting is static and applies to every WebView in the app process.
            WebView.setWebContentsDebuggingEnabled(false);
        }

        resizeTimebar();

        // Gives the page's scripts a WebAppInterface bound to this view, under the name "Android".
        webView.addJavascriptInterface(new WebAppInterface(getContext(), this), "Android");

        webView.setWebViewClient(new LinkInterceptClient());
        if (webView != null)
        {
            // The first load is posted instead of run directly; setting loaded inside the task
            // makes onPageResume and onPageShown skip their own load once it has run.
            webView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    loaded = true;
                    webView.loadUrl("file:///android_asset/text/index.html");
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void load()
    {
        // Without a page and its name nothing is sent. If serialization fails, the stack trace is
        // printed and pageJson stays null; jsString turns that into 'null', so the page parses a
        // null value.
        if (webView != null && pageFragment != null && pageFragment.getPage() != null && pageFragment.getPage().getName() != null)
        {
            Page page = new Page(pageFragment.getPage());
            String pageJson = null;
            ObjectMapper mapper = new ObjectMapper();
            try
            {
                pageJson = mapper.writeValueAsString(page);
            } catch (JsonProcessingException e)
            {
                e.printStackTrace();
            }

            final String pageJson2 = pageJson;

            webView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // The two calls run in order. The first stores the parsed page in
                    // window.myJson, and the second passes it, with the language quoted by
                    // jsString, to loadFile, which must already be defined by the loaded
                    // index.html.
                    webView.loadUrl("javascript:window.myJson=JSON.parse(" + jsString(pageJson2) + ")");
                    webView.loadUrl("javascript:loadFile(myJson," + jsString(pageFragment.getPeoplbrainPlayerView().getPicomtoPlayerFragment().getCurrentLanguage()) + ")");
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLinkAction(final String link)
    {
        // Posting runs link handling on the view's thread, whatever thread the caller is on.
        webView.post(new Runnable()
        {
            @Override
            public void run()
            {
                handleLinkEvent(link);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageResume()
    {
        super.onPageResume();

        // Loads index.html only if no load has run yet; see loaded.
        if (webView != null && !loaded)
        {
            webView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    loaded = true;
                    webView.loadUrl("file:///android_asset/text/index.html");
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
                    webView.loadUrl("file:///android_asset/text/index.html");
                }
            });
        }
    }

    /**
     * Each scroll callback calls the page function of the same direction, so onScrollDown runs
     * progressiveScrollDown(); nothing here checks that the page has finished loading.
     */
    @Override
    public void onScrollBottom()
    {
        webView.post(new Runnable()
        {
            @Override
            public void run()
            {
                webView.loadUrl("javascript:progressiveScrollBottom()");
            }
        });
    }

    @Override
    public void onScrollDown()
    {
        webView.post(new Runnable()
        {
            @Override
            public void run()
            {
                webView.loadUrl("javascript:progressiveScrollDown()");
            }
        });
    }

    @Override
    public void onScrollLeft()
    {
        webView.post(new Runnable()
        {
            @Override
            public void run()
            {
                webView.loadUrl("javascript:progressiveScrollLeft()");
            }
        });
    }

    @Override
    public void onScrollRight()
    {
        webView.post(new Runnable()
        {
            @Override
            public void run()
            {
                webView.loadUrl("javascript:progressiveScrollRight()");
            }
        });
    }

    @Override
    public void onScrollTop()
    {
        webView.post(new Runnable()
        {
            @Override
            public void run()
            {
                webView.loadUrl("javascript:progressiveScrollTop()");
            }
        });
    }

    @Override
    public void onScrollUp()
    {
        webView.post(new Runnable()
        {
            @Override
            public void run()
            {
                webView.loadUrl("javascript:progressiveScrollUp()");
            }
        });
    }

    @Override
    public void refreshPage()
    {
        // Reloads index.html whatever the value of loaded, which drops window.myJson and
        // everything else load had set in the page.
        super.refreshPage();
        if (webView != null)
        {
            webView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    webView.loadUrl("file:///android_asset/text/index.html");
                }
            });
        }

    }

    private class LinkInterceptClient extends WebViewClient
    {
        /**
         * On API 24 and up the WebView calls this overload; the String overload below covers older
         * versions.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request)
        {
            Uri uri = Uri.parse(request.getUrl().toString());
            List<String> paths = uri.getPathSegments();

            if (paths.size() > 0)
                handleLinkEvent(paths.get(paths.size() - 1));
            else
                handleLinkEvent(request.getUrl().toString());
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url)
        {
            Uri uri = Uri.parse(url);
            List<String> paths = uri.getPathSegments();

            if (paths.size() > 0)
                handleLinkEvent(paths.get(paths.size() - 1));
            else
                handleLinkEvent(url);
            return true;
        }

    }
}
