/*
 * Renders a form button whose label, size and click behaviour come from the element's preview
 * form. On bind it sets the localized label or a default string and scales text, padding and
 * height by the ratio. It attaches a click handler only when the form has a room, or a URL key for
 * the current language, and the player is not simulating. A click either reports the room to every
 * listener, or, if the page may proceed, sends a form event, clears the error flag, marks the
 * player finished on an end page and dispatches the URL as a typed action. If the page may not
 * proceed, the click notifies the current page fragment instead.
 */
package com.elvovik.peoplbrain.player.libraries.guide.page.elements.form;

import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elvovik.peoplbrain.model.Page;
import com.elvovik.peoplbrain.model.PageElement;
import com.elvovik.peoplbrain.model.PreviewForm;
import com.elvovik.peoplbrain.player.PeoplbrainPlayerView;
import com.elvovik.peoplbrain.player.R;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEvent;
import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEventListener;

import java.util.List;

public class ButtonViewholder extends EditableViewholder {

    public ButtonViewholder(View itemView) {
        super(itemView);
    }

    @Override
    public void manageRequireState(Boolean state) {
        /* Nothing to do there ...*/
    }

    @Override
    protected void setItemEnabledState(boolean enabled) {
        // Besides the superclass handling, the button widget itself is toggled, so a disabled item
        // cannot be clicked.
        super.setItemEnabledState(enabled);
        Button btn = (Button) itemView.findViewById(R.id.button);
        if(btn!=null){
            btn.setEnabled(enabled);
        }
    }

    @Override
    public void bindView(final PageElement pageElement, final PeoplbrainPlayerView peoplbrainPlayerView, float ratio, String resolution, final Page page) {
        super.bindView(pageElement, peoplbrainPlayerView, ratio, resolution, page);
        
        Button btn = (Button) itemView.findViewById(R.id.button);
        itemView.setPadding((int)( 12 * ratio),(int)( 8 * ratio),(int)( 12 * ratio),(int)( 8 * ratio));

        if(btn!=null && getPreviewForm()!= null){
            // The current-language name is used only when the map, the key and a non-empty value
            // all exist; otherwise the default button string is shown.
            btn.setText(getPreviewForm().getName()!=null && getPreviewForm().getName().get(peoplbrainPlayerView.getCurrentLanguage())!=null && !getPreviewForm().getName().get(peoplbrainPlayerView.getCurrentLanguage()).isEmpty()?getPreviewForm().getName().get(peoplbrainPlayerView.getCurrentLanguage()) :itemView.getResources().getString(R.string.peoplbrain_player_datacapture_button_default));
            // Text size in px is resource integer / 100 * ratio * 11.94. The float cast comes
            // before the division, so a value of 150 gives 1.5 rather than 1; at ratio 2 that is
            // 1.5 * 2 * 11.94 = 35.82 px.
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) itemView.getResources().getInteger(R.integer.peoplbrain_fontsize_button)/100 * ratio *11.94f);
            btn.setPadding((int)( 12 * ratio),(int)( 6 * ratio),(int)( 12 * ratio),(int)( 6 * ratio));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
            // The params are cast to LinearLayout params, so the button must sit inside a
            // LinearLayout.
            layoutParams.height = (int) (itemView.getResources().getInteger(R.integer.picomto_size_button_height)*ratio);
            // In simulation mode, or without a room or URL key, no listener is attached here.
            if(hasClickAction(getPreviewForm(), peoplbrainPlayerView) && !peoplbrainPlayerView.isOptionSimulation()){
                btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        List<PeoplbrainPlayerEventListener> listeners = getPeoplbrainPlayerView().getEventListener();
                        // A room takes priority: when it is set, the completeness check, form
                        // event, error reset and URL dispatch are all skipped.
                        if (getPreviewForm().getRoom()!=null ){
                            if(listeners!=null){
                                for (PeoplbrainPlayerEventListener listener : listeners){
                                    listener.onClickRoomEvent(getPreviewForm().getRoom());
                                }
                            }else{
                                System.err.println("PLAYER - Click, but listener undefined");
                            }
                        } else {
                            // This passes when the page's forms are complete, or when the URL
                            // leads back to an earlier page, so going back is not blocked by
                            // unanswered fields.
                            if(canProceed()){
                                // The action is read for the current language; hasClickAction only
                                // checked at bind time that this key exists.
                                final String action = getPreviewForm().getUrl().get(peoplbrainPlayerView.getCurrentLanguage());
                                // The form event goes out before any click event, and the finished
                                // flag below is also set before the click events.
                                dispatchFormEvent(listeners);
                                //Clear error
                                if(getPreviewForm() != null){
                                    getPreviewForm().setHasError(false);
                                }
                                /* Determine if current page is defined as finishing page */
                                if(getPeoplbrainPlayerView().isEndPage(page)){
                                    getPeoplbrainPlayerView().setFinished(true);

                                }
                                if(listeners!=null){
                                    /* Determine type of event */
                                    for (PeoplbrainPlayerEventListener listener : listeners){
                                        int type;
                                        String theAction;
                                        // The leading character picks the type and is then
                                        // stripped: "&next" gives AMP with "next", "#tag" gives
                                        // HASH_TAG with "tag", and "@x" gives AT with "x".
                                        // Anything else is passed whole as STRING. A lone "&"
                                        // still matches AMP with an empty action, while a lone "#"
                                        // or "@" falls through to STRING.
                                        if(action.matches("^&(.*)$")){
                                            type = PeoplbrainPlayerEvent.EVENT_TYPE_AMP;
                                            theAction = action.substring(1);
                                        } else if(action.matches("^#.+$")){
                                            type = PeoplbrainPlayerEvent.EVENT_TYPE_HASH_TAG;
                                            theAction = action.substring(1);
                                        } else if(action.matches("^@.+$")){
                                            type = PeoplbrainPlayerEvent.EVENT_TYPE_AT;
                                            theAction = action.substring(1);
                                        } else {
                                            type = PeoplbrainPlayerEvent.EVENT_TYPE_STRING;
                                            theAction = action;
                                        }
                                        // Without a view pager no click event is sent, because the
                                        // current page passed to listeners comes from the pager.
                                        if(getPeoplbrainPlayerView().getPeoplbrainViewPager()!=null){

                                            listener.onClickEvent(type, theAction, getPageElement(), getPeoplbrainPlayerView().getPeoplbrainViewPager().getCurrentPage());
                                        }
                                    }
                                }else{
                                    System.err.println("PLAYER - Click, but listener undefined");
                                }
                            }else if (getPeoplbrainPlayerView().getPageFragment(getPeoplbrainPlayerView().getPeoplbrainViewPager().getCurrentPageIndex())!=null){
                                getPeoplbrainPlayerView().getPageFragment(getPeoplbrainPlayerView().getPeoplbrainViewPager().getCurrentPageIndex()).onPageRequired();
                            }


                        }
                    }
                });

            }
        }
    }


    /**
     * Test if button has a click action
     * @param previewForm : previewForm to check
     * @param peoplbrainPlayerView : peoplbrainPlayerView instance
     * @return true if there is an action defined as button click
     */
    private boolean hasClickAction(PreviewForm previewForm, PeoplbrainPlayerView peoplbrainPlayerView){
        // Only the presence of the language key is tested, not its value; a room on its own is
        // also enough.
        return previewForm != null && ((previewForm.getUrl() != null && getPreviewForm().getUrl().containsKey(peoplbrainPlayerView.getCurrentLanguage())) || previewForm.getRoom() != null);
    }

    /**
     * Sends onForm with the pager's current page to each listener. Each listener is skipped
     * without a message while the pager is null.
     */
    private void dispatchFormEvent(List<PeoplbrainPlayerEventListener> eventListeners) {
        if (eventListeners != null) {
            for (PeoplbrainPlayerEventListener listener : eventListeners) {
                if (getPeoplbrainPlayerView().getPeoplbrainViewPager() != null) {
                    listener.onForm(getPeoplbrainPlayerView().getPeoplbrainViewPager().getCurrentPage());
                }
            }
        } else {
            System.err.println("ButtonViewHolder - Click but listener undefined");
        }
    }

    private boolean canProceed() {
        // Completeness is tested first; backward navigation is consulted only when the forms are
        // incomplete.
        return getPeoplbrainPlayerView().formsPageIsCompleted(true) || checkNavigation();
    }

    /**
     * Only "&" actions can pass. "&prev" always passes and "&next" never does. "&last" passes when
     * the last visited page lies before this one, and any other "&name" passes when the page with
     * that reference lies before this one. A URL without a leading "&", or with no value for the
     * language, returns false.
     */
    private boolean checkNavigation() {
        String url = getPreviewForm().getUrl().get(getPeoplbrainPlayerView().getCurrentLanguage());
        if (url != null && url.matches("^&(.*)$")) {
            String action = url.substring(1);
            switch (action) {
                case "prev":
                    return true;
                case "last":
                    if (getPeoplbrainPlayerView().getPicomtoPlayerFragment().getLastPageVisited() != null) {
                        return isReferenceBefore(getPeoplbrainPlayerView().getPicomtoPlayerFragment().getLastPageVisited());
                    }
                    return false;
                case "next":
                    return false;
                default:
                    return isReferenceBefore(action);
            }
        }
        return false;
    }

    private boolean isReferenceBefore(String reference) {
        Page page = getPeoplbrainPlayerView().getPicomtoPlayerFragment().getHowTo().findPageByReference(reference);
        // Positions come from the fragment's page list: with pages [A, B, C] and this page C,
        // reference A gives 0 < 2, so true. A page not in the list has index -1, which is below
        // any found index, so it counts as before.
        return indexOfPage(page) < indexOfPage(getPage());
    }

    private int indexOfPage(Page page) {
        return getPeoplbrainPlayerView().getPicomtoPlayerFragment().getPages().indexOf(page);
    }
}
