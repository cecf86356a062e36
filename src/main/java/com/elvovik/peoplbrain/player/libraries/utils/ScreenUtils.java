package com.elvovik.peoplbrain.player.libraries.utils;

import android.content.Context;
import android.net.Uri;

import com.elvovik.peoplbrain.offline.SyncOffline;

import java.io.File;
import java.util.Map;

public class ScreenUtils {
    /**
     * Returns null only when the key is absent or its value is null. An empty value is returned as
     * is and so ends any fallback chain. A lookup error is printed and the raw value returned.
     */
    private static Object resolveElementUrl(Context context, String size, Map<String, String> elementMap) {
        if (!elementMap.containsKey(size)) {
            return null;
        }

        try {
            if (elementMap.get(size) != null && !elementMap.get(size).isEmpty()) {
                // The map value is the lookup key for the cached copy; a missing or deleted file
                // falls back to the URL string.
                File file = SyncOffline.getInstance().getCachedFile(context, elementMap.get(size));
                if (file != null && file.exists()) {
                    return Uri.parse("file://" + file.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            System.err.println("ScreenUtils - Exception on getElementUrl : " + e.getMessage());
        }

        return elementMap.get(size);
    }

    /**
     * Same key rules as resolveElementUrl, but with no cache lookup.
     */
    private static Object resolveOnlineElementUrl(String size, Map<String, String> elementMap) {
        if (!elementMap.containsKey(size)) {
            return null;
        }

        return elementMap.get(size);
    }

    /**
     * Unknown size names give 0, and a null size throws NullPointerException from the string
     * switch.
     */
    public static float getAnnotationSize(String size) {
        float sizePx = 0f;
        switch (size) {
            case "mini":
                sizePx = 9f;
                break;
            case "home":
                sizePx = 12f;
                break;
            case "editor":
                sizePx = 14f;
                break;
            case "player":
                sizePx = 16f;
                break;
            case "shd":
                sizePx = 20f;
                break;
            case "hd":
                sizePx = 40f;
                break;
        }

        return sizePx;
    }

    /**
     * Looks only at the "mp4" and "webm" keys and returns null when neither holds a value.
     */
    public static Object getAvailableDashVideoElementUrl(Context context, Map<String, String> elementMap) {
        if (elementMap == null) {
            return null;
        }

        if (elementMap.isEmpty()) {
            return null;
        }

        // Samsung devices try mp4 first, other devices try webm first
        if (ManufacturerUtil.isSamsungDevice()) {
            Object url = resolveElementUrl(context, "mp4", elementMap);
            if (url != null) {
                return url;
            }
            url = resolveElementUrl(context, "webm", elementMap);
            if (url != null) {
                return url;
            }
        } else {
            Object url = resolveElementUrl(context, "webm", elementMap);
            if (url != null) {
                return url;
            }
            url = resolveElementUrl(context, "mp4", elementMap);
            if (url != null) {
                return url;
            }
        }

        return null;
    }

    /**
     * The order is the requested size, then editor, player, shd, hd, home and mini. For example,
     * size "hd" with only player and mini present returns the player entry, as a file Uri when
     * cached. A null or empty map returns null.
     */
    public static Object getAvailableElementUrl(Context context, String size, Map<String, String> elementMap) {
        if (elementMap == null) {
            return null;
        }

        if (elementMap.isEmpty()) {
            return null;
        }

        Object url = resolveElementUrl(context, size, elementMap);
        if (url != null) {
            return url;
        }

        url = resolveElementUrl(context, "editor", elementMap);
        if (url != null) {
            return url;
        }

        url = resolveElementUrl(context, "player", elementMap);
        if (url != null) {
            return url;
        }

        url = resolveElementUrl(context, "shd", elementMap);
        if (url != null) {
            return url;
        }

        url = resolveElementUrl(context, "hd", elementMap);
        if (url != null) {
            return url;
        }

        url = resolveElementUrl(context, "home", elementMap);
        if (url != null) {
            return url;
        }

        return resolveElementUrl(context, "mini", elementMap);
    }

    /**
     * Same fallback order as getAvailableElementUrl, but returns raw map values and never a cached
     * file Uri.
     */
    public static Object getAvailableOnlineElementUrl(String size, Map<String, String> elementMap) {
        if (elementMap == null) {
            return null;
        }

        if (elementMap.isEmpty()) {
            return null;
        }

        Object url = resolveOnlineElementUrl(size, elementMap);
        if (url != null) {
            return url;
        }

        url = resolveOnlineElementUrl("editor", elementMap);
        if (url != null) {
            return url;
        }

        url = resolveOnlineElementUrl("player", elementMap);
        if (url != null) {
            return url;
        }

        url = resolveOnlineElementUrl("shd", elementMap);
        if (url != null) {
            return url;
        }

        url = resolveOnlineElementUrl("hd", elementMap);
        if (url != null) {
            return url;
        }

        url = resolveOnlineElementUrl("home", elementMap);
        if (url != null) {
            return url;
        }

        return resolveOnlineElementUrl("mini", elementMap);
    }

    /**
     * The order is the requested size, then shd and editor in the device's preferred format, then
     * hd. No other key is tried, so a map holding only "mini" returns null.
     */
    public static Object getAvailableVideoElementUrl(Context context, String size, Map<String, String> elementMap) {
        if (elementMap == null) {
            return null;
        }

        if (elementMap.isEmpty()) {
            return null;
        }

        Object url = resolveElementUrl(context, size, elementMap);
        if (url != null) {
            return url;
        }

        // Samsung devices try mp4 first, other devices try webm first
        if (ManufacturerUtil.isSamsungDevice()) {
            url = resolveElementUrl(context, "shd_mp4", elementMap);
            if (url != null) {
                return url;
            }

            url = resolveElementUrl(context, "editor_mp4", elementMap);
            if (url != null) {
                return url;
            }
        } else {
            url = resolveElementUrl(context, "shd_webm", elementMap);
            if (url != null) {
                return url;
            }

            url = resolveElementUrl(context, "editor_webm", elementMap);
            if (url != null) {
                return url;
            }
        }

        url = resolveElementUrl(context, "hd", elementMap);
        if (url != null) {
            return url;
        }

        return null;
    }

    public static Object getElementUrl(Context context, String url) {
        if (url == null) {
            return null;
        }

        try {
            File file = SyncOffline.getInstance().getCachedFile(context, url);
            if (file == null || !file.exists()) {
                return url;
            }

            return Uri.parse("file://" + file.getAbsolutePath());
        } catch (Exception e) {
            System.err.println("ScreenUtils - Exception on getElementUrl 2 : " + e.getMessage());
            return url;
        }
    }

    /**
     * Same size names as getAnnotationSize, each mapped to a larger value; unknown names give 0.
     */
    public static float getNavBarSize(String size) {
        float sizePx = 0f;
        switch (size) {
            case "mini":
                sizePx = 14f;
                break;
            case "home":
                sizePx = 16f;
                break;
            case "editor":
                sizePx = 20f;
                break;
            case "player":
                sizePx = 25f;
                break;
            case "shd":
                sizePx = 30f;
                break;
            case "hd":
                sizePx = 45f;
                break;
        }

        return sizePx;
    }
}
