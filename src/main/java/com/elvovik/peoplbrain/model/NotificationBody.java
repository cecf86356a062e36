/*
 * Carries a notification's message key, its parameters and an offline state code. Jackson fills
 * params through NotificationBodyParamsDeserializer rather than its default binding, and offline
 * starts at -1. The nested OfflineState enum names the codes 0 to 2.
 */
package com.elvovik.peoplbrain.model;

import com.elvovik.peoplbrain.deserializer.NotificationBodyParamsDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;

public class NotificationBody implements Serializable {
    private String key;
    /**
     * Only Jackson deserialization uses this custom deserializer; setParams stores its argument
     * directly.
     */
    @JsonDeserialize(using = NotificationBodyParamsDeserializer.class)
    private NotificationBodyParams params;
    /**
     * Defaults to -1, a code no OfflineState constant has, so a body whose offline was never set
     * is not mistaken for DELETE, whose code is 0.
     */
    private int offline = -1;

    public String getKey() {
        return this.key;
    }

    public int getOffline() {
        return this.offline;
    }

    public NotificationBodyParams getParams() {
        return this.params;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOffline(int offline) {
        this.offline = offline;
    }

    public void setParams(NotificationBodyParams params) {
        this.params = params;
    }


    /**
     * Enum of offline states of a notification
     *
     */
    public enum OfflineState {
        DELETE(0), ADD(1), UPDATE(2);

        private final int value;

        OfflineState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
