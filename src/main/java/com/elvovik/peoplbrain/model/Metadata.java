package com.elvovik.peoplbrain.model;

import java.util.HashMap;

public class Metadata extends BasicMetadata {
    private HashMap<String, String> values = new HashMap<>();

    public Metadata() {
        super();
    }

    /**
     * Provides a copy constructor
     * 
     * @param metadata
     *            the metadata this will be constructed from.
     */
    public Metadata(Metadata metadata) {
        this();
        copyFrom(metadata);
    }

    /**
     * Needs a non-null source. Values are copied into a new map, so later puts on either side stay
     * apart. A null source map leaves this object's fresh empty map in place.
     */
    private void copyFrom(Metadata metadata) {
        super.copyFrom(metadata);
        
        if (metadata.getValues() != null) {
            this.setValues(new HashMap<>(metadata.getValues()));
        }

    }

    /**
     * contains, get and set use values directly, so they throw once setValues(null) has been
     * called.
     */
    public Boolean contains(String key) {
        return values.containsKey(key);
    }

    /**
     * Equality rests on the values map, compared without regard to entry order.
     */
    @Override
    public boolean equals(Object o) {
        super.equals(o);

        if (this == o) {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        Metadata metadata = (Metadata) o;

        if ((getValues() != null) ? !getValues().equals(metadata.getValues()) : metadata.getValues() != null) {
            System.out.println("NOT EQUALS ON : VALUES");
            return false;
        }

        return true;
    }

    /**
     * Get the value by key
     * 
     * @param key
     *            , the name of the metadata attribute
     * @return a string value of metadata
     */
    public String get(String key) {
        // Returns null both for a missing key and for a key mapped to null; use contains to tell
        // them apart.
        return values.get(key);
    }

    public HashMap<String, String> getValues() {
        return values;
    }

    /**
     * Set the key(attribute) value to value
     * 
     * @param key
     *            , the, name/id/etc of attribute
     * @param value
     *            metadata value
     */
    public void set(String key, String value) {
        values.put(key, value);
    }

    /**
     * Keeps the caller's map, not a copy.
     */
    public void setValues(HashMap<String, String> values) {
        this.values = values;
    }
}
