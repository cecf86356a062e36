/*
 * Is itself a HashMap from String keys to String values, adding no members of its own beyond the
 * nested Type enum.
 */
package com.elvovik.peoplbrain.model;

import java.util.HashMap;

public class MimeTypes extends HashMap<String, String> {

    /**
     * Available mime type
     */
    public enum Type {
        /**
         * Each value is the lowercase form of its constant's name.
         */
        ALL("all"), IMAGE("image"), MEDIA("media"), VIDEO("video"), FILE("file");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
