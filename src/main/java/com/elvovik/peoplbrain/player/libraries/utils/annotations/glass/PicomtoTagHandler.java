/*
 * Android Html.TagHandler that, on any tag it is handed, points the XMLReader at a new
 * MyContentHandler; from then on SAX events go to link extraction instead of the previous handler.
 */
package com.elvovik.peoplbrain.player.libraries.utils.annotations.glass;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class PicomtoTagHandler implements Html.TagHandler {

    private final AnnotationInterface listener;

    /**
     * Without a listener, the installed MyContentHandler reports no links.
     */
    public PicomtoTagHandler(){
        super();
        listener = null;
    }

    public PicomtoTagHandler(AnnotationInterface listener){
        super();
        this.listener = listener;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if(xmlReader != null) {
            xmlReader.setContentHandler(new MyContentHandler(listener));
        }
    }
}
