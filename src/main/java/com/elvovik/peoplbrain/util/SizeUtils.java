package com.elvovik.peoplbrain.util;

/**
 * <p>Class that contains static methods, useful for size calculations.</p>
 * 
 */
public class SizeUtils {

    /**
     * <p>Returns a string (mini, home, editor, player, shd, hd) by a given float which represents the width in pixels.</p>
     * 
     * @param size
     */
    public static String getResolution(final float size) {
        // Upper bounds are inclusive: 288 gives "mini", while 288.5 gives "home".
        if (size <= 288) {
            return "mini";
        } else if (size <= 448) {
            return "home";
        } else if (size <= 640) {
            return "editor";
        } else if (size <= 816) {
            return "player";
        } else if (size <= 1280) {
            return "shd";
        } else {
            return "hd";
        }
    }

    /**
     * <p>Returns a float which represents the width in pixels by a given string (mini, home, editor, player, shd, hd)</p>
     * 
     * @param resolution (mini, home, editor, player, shd, hd)
     */
    public static float getWidthFromResolution(final String resolution) {
        // Each width equals the upper bound of its name in getResolution, so the two convert back
        // and forth exactly. An unknown name gives 288; null throws NullPointerException.
        if (resolution.equals("hd")) {
            return 1920f;
        } else if (resolution.equals("shd")) {
            return 1280f;
        } else if (resolution.equals("player")) {
            return 816f;
        } else if (resolution.equals("editor")) {
            return 640f;
        } else if (resolution.equals("home")) {
            return 448f;
        } else {
            return 288f;
        }
    }

}
