package com.elvovik.peoplbrain.player.libraries.utils.annotations;

import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.AlignmentSpan;

import org.xml.sax.XMLReader;

/**
 * Handles the rightAlign tag by setting an opposite alignment span when the tag closes.
 */
public class PeoplbrainAlignTagHandler implements Html.TagHandler {

    /**
     * Acts only when the tag closes; the opening call adds nothing.
     */
    private void applyAlignment(boolean opening, Editable output, Layout.Alignment align) {
        int len = output.length();
        if (opening) {
           // Nothing
        } else {
            // Start and end are both the current length, so the span marks a position and covers
            // none of the tag's text.
            output.setSpan(new AlignmentSpan.Standard(align), len, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if(tag.equalsIgnoreCase("rightAlign")){
            applyAlignment(opening, output, Layout.Alignment.ALIGN_OPPOSITE);
        }
    }
}
