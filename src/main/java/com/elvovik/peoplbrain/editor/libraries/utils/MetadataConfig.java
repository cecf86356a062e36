/*
 * Serializable bean that describes one metadata selector: a type, a display name, single or
 * multiple choice, a local id, an optional "having" triple of strings and a displayed flag. It
 * holds data only, and the code here gives the having strings no meaning.
 */
package com.elvovik.peoplbrain.editor.libraries.utils;

import java.io.Serializable;

public class MetadataConfig implements Serializable{
    /**
     * Intended values for selectorType; nothing enforces them, and any int is accepted.
     */
    public static final int SELECTOR_SINGLE = 0;
    public static final int SELECTOR_MULTIPLE = 1;

    private String type;
    private String name;
    private int selectorType;
    private int localId;

    /**
     * The three having strings stay null unless the seven-argument constructor or the setters
     * assign them.
     */
    private String havingType = null;
    private String havingTypeKey = null;
    private String havingKeyCompare = null;

    /**
     * Starts false with every constructor and changes only through setDisplayed.
     */
    private boolean displayed = false;

    /**
     * Leaves all strings null and both ints at zero.
     */
    public MetadataConfig(){

    }

    public MetadataConfig(String type, String name, int selectorType, int localId){
        this.type = type;
        this.name = name;
        this.selectorType = selectorType;
        this.localId = localId;
        // The four-argument form leaves all three having strings null.
        this.havingType = null;
    }

    public MetadataConfig(String type, String name, int selectorType, int localId, String havingType, String havingTypeKey, String havingKeyCompare){
        this.type = type;
        this.name = name;
        this.selectorType = selectorType;
        this.localId = localId;
        this.havingType = havingType;
        this.havingTypeKey = havingTypeKey;
        this.havingKeyCompare = havingKeyCompare;
    }

    public String getType(){
        return this.type;
    }

    public String getName(){
        return this.name;
    }

    public int getSelectorType(){
        return this.selectorType;
    }

    public int getLocalId(){
        return this.localId;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    public String getHavingType() {
        return havingType;
    }

    public void setHavingType(String havingType) {
        this.havingType = havingType;
    }

    public String getHavingTypeKey() {
        return havingTypeKey;
    }

    public void setHavingTypeKey(String havingTypeKey) {
        this.havingTypeKey = havingTypeKey;
    }

    public String getHavingKeyCompare() {
        return havingKeyCompare;
    }

    public void setHavingKeyCompare(String havingKeyCompare) {
        this.havingKeyCompare = havingKeyCompare;
    }
    public void setType(String type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelectorType(int selectorType) {
        this.selectorType = selectorType;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }
}
