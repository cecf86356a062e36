/*
 * Callbacks for keypad presses: one reports a number key's value, the other a delete press.
 */
package com.elvovik.peoplbrain.player.libraries.widget;

public interface PinCodeInterface {

    void onClickOnNumber(Integer number);

    void onClickOnDelete();

}
