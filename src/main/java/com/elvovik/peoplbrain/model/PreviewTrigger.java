/*
 * Serializable bean for a trigger area on a preview, with no logic beyond getters and setters. It
 * holds position and size (x, y, w, h), text and url maps, styling strings, a scrollable flag, a
 * response string, a score and a room object. The room object is filled through the same custom
 * deserializer that PreviewForm uses.
 */
package com.elvovik.peoplbrain.model;

import com.elvovik.peoplbrain.deserializer.RoomExpertFormDeserializer;
import com.elvovik.peoplbrain.model.remote.RoomExpertFormObject;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.util.HashMap;

public class PreviewTrigger implements Serializable {

    /**
     * Box fields use Float wrappers, so a value missing from the input stays null instead of
     * becoming 0. Code that unboxes them must check for null first.
     */
    private Float h;
    private Float w;
    private Float x;
    private Float y;

    /**
     * Both maps are stored and returned by reference: a caller who changes a map after calling the
     * setter, or changes the map it got from the getter, changes this trigger.
     */
    private HashMap<String, String> url;
    private HashMap<String, String> text;
    /**
     * The styling values are kept as raw strings. Nothing here parses or checks them, so their
     * format is whatever the source sends.
     */
    private String backgroundColor;
    private String backgroundImage;
    private String color;
    private String fontSize;
    private String fontWeight;
    private String textAlign;
    private String verticalAlign;
    private Boolean scrollable;
    /**
     * The response is kept as a plain string alongside an Integer score; this class does not link
     * the two.
     */
    private String response;
    private Integer score;

    /**
     * Jackson hands this property to RoomExpertFormDeserializer instead of mapping it field by
     * field.
     */
    @JsonDeserialize(using=RoomExpertFormDeserializer.class)
    private RoomExpertFormObject room;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getColor() {
        return color;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public Float getH() {
        return h;
    }

    public String getResponse() {
        return response;
    }

    public RoomExpertFormObject getRoom() {
        return room;
    }

    public Integer getScore() {
        return score;
    }

    public Boolean getScrollable() {
        return scrollable;
    }

    public HashMap<String, String> getText() {
        return text;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public HashMap<String, String> getUrl() {
        return url;
    }

    public String getVerticalAlign() {
        return verticalAlign;
    }

    public Float getW() {
        return w;
    }

    public Float getX() {
        return x;
    }

    public Float getY() {
        return y;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    public void setH(Float h) {
        this.h = h;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setRoom(RoomExpertFormObject room) {
        this.room = room;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setScrollable(Boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setText(HashMap<String, String> text) {
        this.text = text;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public void setUrl(HashMap<String, String> url) {
        this.url = url;
    }

    public void setVerticalAlign(String verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public void setW(Float w) {
        this.w = w;
    }

    public void setX(Float x) {
        this.x = x;
    }

    public void setY(Float y) {
        this.y = y;
    }
}
