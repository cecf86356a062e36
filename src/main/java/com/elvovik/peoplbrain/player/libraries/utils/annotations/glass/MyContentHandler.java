/*
 * SAX handler that gathers each a element carrying an href into a LinkPicomto and passes it to the
 * listener when the element closes. startElement opens a link, characters appends text to its
 * name, and endElement hands it off and resets curLink. All other events are ignored, so only
 * links are extracted.
 */
package com.elvovik.peoplbrain.player.libraries.utils.annotations.glass;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

public class MyContentHandler implements ContentHandler {
    /**
     * Non-null only between the start and end of an a element with an href, and only when a
     * listener exists.
     */
    private LinkPicomto curLink = null;
    private final StringBuilder curName = new StringBuilder();
    private final AnnotationInterface listener;

    public MyContentHandler(AnnotationInterface listener) {
        this.listener = listener;
    }


    @Override
    public void characters(char[] ch, int start, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++)
            sb.append(ch[start + i]);

        // Text outside a link is dropped. Inside one, the name is rebuilt from all chunks so far,
        // so text split as "Ab" and "c" ends up named "Abc", including text of nested elements
        // such as b.
        if(curLink != null) {
            curName.append(sb);
            curLink.setName(curName.toString());
        }
    }

    @Override
    public void endDocument() { }

    @Override
    public void endElement(java.lang.String uri, java.lang.String localName, java.lang.String qName) {
        if(listener != null) {
            if (curLink != null && localName.equals("a")) {
                listener.onLinkFind(curLink);
                curLink = null;
            }
        }
    }

    @Override
    public void endPrefixMapping(java.lang.String prefix)  { }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)  { }

    @Override
    public void processingInstruction(java.lang.String target, java.lang.String data)  { }

    @Override
    public void setDocumentLocator(Locator locator)  { }

    @Override
    public void skippedEntity(java.lang.String name)  { }

    @Override
    public void startDocument()  { }

    @Override
    public void startElement(java.lang.String uri, java.lang.String localName, java.lang.String qName, Attributes attributes){
        if(listener != null) {
            if (localName.equals("a") && attributes != null && attributes.getValue("href") != null) {
                // An a nested inside an open link reuses the current object and only replaces its
                // href, so one callback covers both.
                if(curLink == null) {
                    curLink = new LinkPicomto();
                    curName.setLength(0);
                }
                curLink.setLink(attributes.getValue("href"));
            }
        }
    }

    @Override
    public void startPrefixMapping(java.lang.String prefix, java.lang.String uri)  { }

}
