/*
 * Intercepts touches on a TextView's clickable spans and turns the release of a tap into listener
 * callbacks on the attached PeoplbrainPlayerView, choosing the callback by the span's class and
 * the URL's prefix. A shared instance comes from getInstance, and setPeoplbrainViewer must be
 * called before it does anything extra. Until then, and for actions other than down and up,
 * touches go straight to the stock LinkMovementMethod. A press on a link selects its text, and the
 * release dispatches the event. A touch that hits no link clears the selection and then falls
 * through to the default handling.
 */
package com.elvovik.peoplbrain.player.libraries.utils.annotations;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.elvovik.peoplbrain.model.remote.RoomExpertFormObject;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEvent;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;
import com.elvovik.peoplbrain.player.libraries.utils.GlobalUtils;

import java.util.List;

public class PeoplbrainLinkMovementMethod extends LinkMovementMethod {

    /**
     * Created lazily on the first call; because the instance is shared, the viewer set on it
     * applies to every TextView that uses getInstance.
     */
    private static PeoplbrainLinkMovementMethod instance;
    /**
     * Null until setPeoplbrainViewer is called; while it is null, onTouchEvent only delegates to
     * the superclass.
     */
    private PeoplbrainPlayerView viewer = null;

    public static PeoplbrainLinkMovementMethod getInstance() {
        if (instance == null)
            instance = new PeoplbrainLinkMovementMethod();
        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if(viewer != null){
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch point from view coordinates to layout coordinates: padding is
                // subtracted and scroll is added, so the lookup matches the laid-out text even
                // when the view is scrolled; e.g. x=50 with left padding 10 and scrollX 0 gives
                // 40.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Gets the spans that cover exactly this character offset; only the first one in
                // the array is acted on.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // Only URL spans are dispatched, and only when the viewer has pages, since
                        // every click event passes the page at the pager's current index.
                        if (link[0] instanceof URLSpan && viewer.getPages() != null) {
                            String url = ((URLSpan) link[0]).getURL();

                            // Typed spans report their own event type, and the url read above is
                            // already trimmed by PeoplbrainClickableSpan.getURL.
                            if (link[0] instanceof PeoplbrainClickableSpan) {
                                PeoplbrainClickableSpan span = (PeoplbrainClickableSpan) link[0];
                                List<PeoplbrainPlayerEventListener> listenerList = viewer.getEventListener();
                                if(listenerList != null && listenerList.size() > 0){
                                    for(PeoplbrainPlayerEventListener listener : listenerList){
                                        listener.onClickEvent(span.getType(), url, null, viewer.getPages().get(viewer.getPeoplbrainViewPager().getCurrentPageIndex()));
                                    }
                                }
                            }else{
                                // A URL that begins with "&" is sent as EVENT_TYPE_AMP with that
                                // first character dropped, e.g. "&42" becomes "42".
                                if(url.matches("^&(.*)$")){
                                    url = url.substring(1);
                                    List<PeoplbrainPlayerEventListener> listenerList = viewer.getEventListener();
                                    if(listenerList != null && listenerList.size() > 0){
                                        for(PeoplbrainPlayerEventListener listener : listenerList){
                                            if(viewer.getPeoplbrainViewPager() != null)
                                                listener.onClickEvent(PeoplbrainPlayerEvent.EVENT_TYPE_AMP, url, null, viewer.getPages().get(viewer.getPeoplbrainViewPager().getCurrentPageIndex()));
                                        }
                                    }
                                }else if(url.startsWith("meeting")){
                                    // substring(7) removes the seven-character "meeting" prefix
                                    // and parses the rest as JSON into a room; if parsing yields
                                    // null, no listener is called.
                                    String room = url.substring(7);
                                    RoomExpertFormObject roomExpertFormObject = GlobalUtils.transformJsonToRoom(room);
                                    if(roomExpertFormObject != null) {
                                        List<PeoplbrainPlayerEventListener> listenerList = viewer.getEventListener();
                                        if (listenerList != null && listenerList.size() > 0) {
                                            for (PeoplbrainPlayerEventListener listener : listenerList) {
                                                listener.onClickRoomEvent(roomExpertFormObject);
                                            }
                                        }
                                    }
                                }else{
                                    // Any other URL is passed on unchanged as EVENT_TYPE_STRING.
                                    List<PeoplbrainPlayerEventListener> listenerList = viewer.getEventListener();
                                    if(listenerList != null && listenerList.size() > 0){
                                        for(PeoplbrainPlayerEventListener listener : listenerList){
                                            listener.onClickEvent(PeoplbrainPlayerEvent.EVENT_TYPE_STRING, url, null, viewer.getPages().get(viewer.getPeoplbrainViewPager().getCurrentPageIndex()));
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // On press the link text is selected so it shows as highlighted; the event
                        // itself waits for the release.
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                    // Returning true consumes both down and up over a link, so the superclass does
                    // not handle them as well.
                    return true;
                } else {
                    Selection.removeSelection(buffer);
                }
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
    /**
     * Binds the viewer whose listeners and pages receive the click events; it must be set before
     * the text is touched.
     */
    public void setPeoplbrainViewer(PeoplbrainPlayerView viewer) {
        this.viewer = viewer;
    }

}
