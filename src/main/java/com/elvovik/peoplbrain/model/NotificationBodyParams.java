/*
 * Holds the parameters of a notification body: a sender string, three ComplexType values and an
 * Integer time. NotificationBody fills it through NotificationBodyParamsDeserializer when reading
 * JSON. Because it is Serializable, any non-null ComplexType stored here must also be serializable
 * for Java serialization to succeed.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;

public class NotificationBodyParams implements Serializable {
    private String from;
    private ComplexType<String> object;
    private ComplexType<String> toObject;
    private ComplexType<String> subObject;
    /**
     * An Integer wrapper, so it is null until setTime runs.
     */
    private Integer time;

    public String getFrom() {
        return this.from;
    }

    public ComplexType<String> getObject() {
        return this.object;
    }

    public ComplexType<String> getSubObject() {
        return this.subObject;
    }

    public Integer getTime() {
        return this.time;
    }

    public ComplexType<String> getToObject() {
        return toObject;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setObject(ComplexType<String> object) {
        this.object = object;
    }

    public void setSubObject(ComplexType<String> subObject) {
        this.subObject = subObject;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public void setToObject(ComplexType<String> toObject) {
        this.toObject = toObject;
    }

}
