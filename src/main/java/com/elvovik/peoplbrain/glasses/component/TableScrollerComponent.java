/*
 * Extends the list scroller with left and right buttons and routes all six button clicks to a
 * separate TableScrollerListener. The base constructor has already inflated the layout, looked up
 * every button and wired the vertical ones, so this constructor wires and describes only the
 * horizontal pair. Because onClick is overridden, clicks no longer reach the base listener, and no
 * button reacts until the table listener is set. Page scrolling still reads its decoration height
 * from the listener given to setScrollerComponentInterface.
 */
package com.elvovik.peoplbrain.glasses.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elvovik.resources.R;

public class TableScrollerComponent extends ListScrollerComponent {

    private TableScrollerListener tableListener;

    public TableScrollerComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Left and right get the same three-part '|' description format as the vertical buttons.
        if(scrollLeftButton != null){
            scrollLeftButton.setOnClickListener(this);
            scrollLeftButton.setVisibility(VISIBLE);

            scrollLeftButton.setContentDescription(
                    scrollLeftButton.getResources().getString(R.string.picomto_voice_command_option_use_description) + "|" +
                    scrollLeftButton.getResources().getString(R.string.picomto_voice_command_option_no_overlay) + "|" +
                    scrollLeftButton.getResources().getString(R.string.picomto_voice_command_scroll_left)
            );
        }
        if(scrollRightButton != null){
            scrollRightButton.setOnClickListener(this);
            scrollRightButton.setVisibility(VISIBLE);

            scrollRightButton.setContentDescription(
                    scrollRightButton.getResources().getString(R.string.picomto_voice_command_option_use_description) + "|" +
                    scrollRightButton.getResources().getString(R.string.picomto_voice_command_option_no_overlay) + "|" +
                    scrollRightButton.getResources().getString(R.string.picomto_voice_command_scroll_right)
            );
        }
    }

    @Override
    public void onClick(View view) {
        if(view != null && tableListener != null) {
            if(view == scrollTopButton) {
                tableListener.onScrollTop();
            }
            else if(view == scrollUpButton) {
                tableListener.onScrollUp();
            }
            else if(view == scrollDownButton) {
                tableListener.onScrollDown();
            }
            else if(view == scrollBottomButton) {
                tableListener.onScrollBottom();
            }
            else if(view == scrollLeftButton) {
                tableListener.onScrollLeft();
            }
            else if(view == scrollRightButton) {
                tableListener.onScrollRight();
            }
        }
    }

    /**
     * Null is ignored, which keeps any earlier table listener in place.
     */
    public void setTableScrollerComponentInterface(TableScrollerListener finalListener) {
        if(finalListener != null) {
            this.tableListener = finalListener;
        }
    }
}
