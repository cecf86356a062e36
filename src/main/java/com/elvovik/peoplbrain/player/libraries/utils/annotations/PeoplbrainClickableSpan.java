/*
 * A URLSpan that also carries an integer event type. For the at, hash-tag and amp event types,
 * getURL strips characters from the stored URL on every call, so callers always read the trimmed
 * form.
 */
package com.elvovik.peoplbrain.player.libraries.utils.annotations;

import android.annotation.SuppressLint;
import android.text.style.URLSpan;

import com.elvovik.peoplbrain.player.libraries.event.PeoplbrainPlayerEvent;

@SuppressLint("ParcelCreator")
public class PeoplbrainClickableSpan extends URLSpan {

    private final int type;

    public PeoplbrainClickableSpan(String url, int type) {
        super(url);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    @Override
    public String getURL() {
        // Example: for EVENT_TYPE_AT "@john doe" gives "johndoe", for EVENT_TYPE_HASH_TAG "#a b"
        // gives "ab", and for EVENT_TYPE_AMP every non-digit goes, so "&12x3" gives "123"; any
        // other type returns the URL as stored.
        switch (type){
            case PeoplbrainPlayerEvent.EVENT_TYPE_AT:
                return super.getURL().replaceAll("@| ","");

            case PeoplbrainPlayerEvent.EVENT_TYPE_HASH_TAG:
                return super.getURL().replaceAll("#| ","");

            case PeoplbrainPlayerEvent.EVENT_TYPE_AMP:
                return super.getURL().replaceAll("[^0-9]","");
            default:
                return super.getURL();
        }
    }
}
