package com.elvovik.peoplbrain.player.libraries.utils.annotations;

import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.AlignmentSpan;

import org.xml.sax.XMLReader;

/**
 * Handles the rightAlign tag by setting an opposite alignment span over the tag's text.
 */
public class PeoplbrainAlignTagHandler implements Html.TagHandler {

    /**
     * Marks the start when the tag opens and stretches the span to the current end when it closes.
     */
    private void applyAlignment(boolean opening, Editable output, Layout.Alignment align) {
        int len = output.length();
        if (opening) {
            output.setSpan(new AlignmentSpan.Standard(align), len, len, Spannable.SPAN_MARK_MARK);
        } else {
            // Extend the most recent opening mark so the span covers the tag's text.
            AlignmentSpan.Standard[] spans = output.getSpans(0, len, AlignmentSpan.Standard.class);
            for (int i = spans.length - 1; i >= 0; i--) {
                if (output.getSpanFlags(spans[i]) == Spannable.SPAN_MARK_MARK) {
                    int start = output.getSpanStart(spans[i]);
                    output.setSpan(spans[i], start, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    break;
                }
            }
        }
    }


    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if(tag.equalsIgnoreCase("rightAlign")){
            applyAlignment(opening, output, Layout.Alignment.ALIGN_OPPOSITE);
        }
    }
}
