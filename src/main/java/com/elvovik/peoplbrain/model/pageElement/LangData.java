/*
 * Groups the content held for one language. Data, columns and styles are untyped Object values,
 * and the links are a list of maps from string keys to PeoplbrainLink objects. The class stores
 * and returns exactly the references it is given, with no validation or copying.
 */
package com.elvovik.peoplbrain.model.pageElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Datas in language
 */
public class LangData implements Serializable {

    private Object data;
    private Object columns;
    private Object peoplbrainStyles;
    /**
     * Each list entry is its own map, so one entry can hold several keyed links. The constructor
     * and setter keep the caller's list, so later changes made through either reference are seen
     * by both.
     */
    private ArrayList<HashMap<String, PeoplbrainLink>> peoplbrainLink;

    public LangData() {
    }

    public LangData(Object data, Object columns, Object peoplbrainStyles, ArrayList<HashMap<String, PeoplbrainLink>> peoplbrainLink) {
        this.data = data;
        this.columns = columns;
        this.peoplbrainStyles = peoplbrainStyles;
        this.peoplbrainLink = peoplbrainLink;
    }

    public Object getColumns() {
        return columns;
    }

    public Object getData() {
        return data;
    }

    public ArrayList<HashMap<String, PeoplbrainLink>> getPeoplbrainLink() {
        return peoplbrainLink;
    }

    public Object getPeoplbrainStyles() {
        return peoplbrainStyles;
    }

    public void setColumns(Object columns) {
        this.columns = columns;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setPeoplbrainLink(ArrayList<HashMap<String, PeoplbrainLink>> peoplbrainLink) {
        this.peoplbrainLink = peoplbrainLink;
    }

    public void setPeoplbrainStyles(Object peoplbrainStyles) {
        this.peoplbrainStyles = peoplbrainStyles;
    }
}
