/*
 * Click callbacks for ListScrollerComponent, plus the decoration height added to each cached row.
 */
package com.elvovik.peoplbrain.glasses.component;

public interface ListScrollerListener {

    void onScrollTop();

    void onScrollUp();

    void onScrollDown();

    void onScrollBottom();

    int getItemDecorationHeight();

}
