package com.elvovik.peoplbrain.player.libraries.guide.page.elements.glass;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.elvovik.peoplbrain.player.libraries.utils.annotations.glass.LinkPicomto;

/**
 * Button standing for an annotation link of a page text on the glasses, where links in the text
 * cannot be tapped: it shows the link's name, which is also the voice command that opens it.
 */
public class PicomtoAnnotationButton extends AppCompatButton {

    private LinkPicomto linkPicomto;

    public PicomtoAnnotationButton(Context context) {
        super(context);
    }

    public PicomtoAnnotationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkPicomto getLinkPicomto() {
        return linkPicomto;
    }

    public void setLinkPicomto(LinkPicomto linkPicomto) {
        this.linkPicomto = linkPicomto;
        setText(linkPicomto != null ? linkPicomto.getName() : null);
    }
}
