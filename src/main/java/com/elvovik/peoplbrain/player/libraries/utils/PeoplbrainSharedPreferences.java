/*
 * Reads typed values from the private "config" preferences file, where every value is stored as a
 * string. Each getter fetches the string and converts it: booleans by comparison, numbers by
 * parsing, JSON through org.json, and objects through a Jackson mapper set up for snake_case names
 * and the app's date format. Missing keys fall back to an empty string or "0".
 */
package com.elvovik.peoplbrain.player.libraries.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvovik.peoplbrain.deserializer.PeoplbrainDateFormat;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import org.json.JSONException;
import org.json.JSONObject;

public class PeoplbrainSharedPreferences {
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String name) {
        SharedPreferences preferences = getPreferences(context);
        // Only the exact string "true" yields true; a missing key, "TRUE" or "1" all yield false.
        return preferences.getString(name, "").equals("true");
    }

    public static int getInt(Context context, String name) {
        SharedPreferences preferences = getPreferences(context);
        // A missing key parses "0" to 0. A stored value that is not an integer throws
        // NumberFormatException to the caller; getLong behaves the same way.
        return Integer.valueOf(preferences.getString(name, "0"));
    }

    public static JSONObject getJsonObject(Context context, String name) {
        SharedPreferences preferences = getPreferences(context);
        try {
            // A missing key gives an empty string, which fails to parse, so the method returns
            // null.
            return new JSONObject(preferences.getString(name, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static long getLong(Context context, String name) {
        SharedPreferences preferences = getPreferences(context);
        return Long.valueOf(preferences.getString(name, "0"));
    }

    public static Object getObjectByClass(Context context, String name, Class cls) {
        try {
            SharedPreferences preferences = getPreferences(context);
            String value = preferences.getString(name, "");
            ObjectMapper mapper = new ObjectMapper();
            // camelCase fields map to snake_case keys, so field pageCount reads key page_count.
            // Unknown keys are skipped, and an empty array reads as null.
            mapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
            mapper.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true);
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.setDateFormat(new PeoplbrainDateFormat());
            // The type is cls itself with no type parameters. Any failure, including a missing
            // key, prints the message and returns null.
            return mapper.readValue(value, mapper.getTypeFactory().constructParametrizedType(cls, cls, new Class<?>[0]));
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return null;
    }

    public static String getString(Context context, String name) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getString(name, "");
    }
}
