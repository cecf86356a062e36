/*
 * Callbacks that TableScrollerComponent fires for its six buttons: the four vertical ones plus
 * left and right.
 */
package com.elvovik.peoplbrain.glasses.component;

public interface TableScrollerListener {

    void onScrollTop();

    void onScrollUp();

    void onScrollDown();

    void onScrollBottom();

    void onScrollLeft();

    void onScrollRight();
}
