/*
 * Holds only constants: string action names for navigation (next, prev, summary, last) and int
 * event type codes 0 to 3. The listener's onClickEvent takes a type and an action of these kinds.
 */
package com.elvovik.peoplbrain.player.libraries.event;

/**
 * Allow to easily manage peoplbrain events
 * 
 */
public class PeoplbrainPlayerEvent {
    public static final String EVENT_NEXT = "next";
    public static final String EVENT_PREV = "prev";
    public static final String EVENT_SUMMARY = "summary";
    public static final String EVENT_LAST = "last";

    public static final int EVENT_TYPE_STRING = 0;
    public static final int EVENT_TYPE_AT = 1;
    public static final int EVENT_TYPE_HASH_TAG = 2;
    public static final int EVENT_TYPE_AMP = 3;

}
