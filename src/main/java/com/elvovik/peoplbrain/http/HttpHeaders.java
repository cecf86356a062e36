/*
 * Multi-valued header map with exact-case keys: add appends to a name's list, set replaces it, and
 * the readers use only the first value.
 */
package com.elvovik.peoplbrain.http;

import com.elvovik.peoplbrain.http.constant.ContentEncoding;
import com.elvovik.peoplbrain.http.constant.HttpHeader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class HttpHeaders extends HashMap<String, List<String>> {

    public void add(String key, Object value) {
        List<String> list = get(key);
        if (list == null) {
            list = new LinkedList<String>();
            put(key, list);
        }
        list.add(value.toString());
    }

    /**
     * Null when the name is absent; a present but empty list throws IndexOutOfBoundsException.
     */
    public String getFirstValue(String name) {
        List<String> list = get(name);
        return list != null ? list.get(0) : null;
    }

    public boolean isContentEncoding(ContentEncoding contentEncoding) {
        // False when no Content-Encoding is set, since equalsIgnoreCase(null) is false.
        return contentEncoding.getValue().equalsIgnoreCase(getFirstValue(HttpHeader.CONTENT_ENCODING.getKey()));
    }

    public void set(String key, Object value) {
        List<String> list = new LinkedList<String>();
        list.add(value.toString());
        put(key, list);
    }

}
