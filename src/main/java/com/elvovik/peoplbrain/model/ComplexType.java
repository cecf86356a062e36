package com.elvovik.peoplbrain.model;

import com.elvovik.peoplbrain.deserializer.ComplexTypeDeserializer;
import com.elvovik.peoplbrain.serializer.ComplexTypeSerializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.HashMap;

/**
 * A value the server sends either as a plain string (kept as the simple value) or as an object
 * (kept as the entries of this map, for example the size-to-url map of a media element).
 * isEmpty, get and the other map methods only see the object form.
 */
@JsonSerialize(using = ComplexTypeSerializer.class)
@JsonDeserialize(using = ComplexTypeDeserializer.class)
public class ComplexType<T> extends HashMap<String, T> {

    private String simpleValue;

    public ComplexType() {
        super();
    }

    /**
     * Copies the simple value and the entries. The entry values themselves are shared.
     */
    public ComplexType(ComplexType<T> copy) {
        super(copy);
        this.simpleValue = copy.getSimpleValue();
    }

    /**
     * Two values are equal when both their entries and their simple values match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ComplexType<?> that = (ComplexType<?>) o;
        return getSimpleValue() != null ? getSimpleValue().equals(that.getSimpleValue()) : that.getSimpleValue() == null;
    }

    public String getSimpleValue() {
        return simpleValue;
    }

    /**
     * The object form: this map itself, so changes through it change this value.
     */
    public HashMap<String, T> getValues() {
        return this;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (getSimpleValue() != null ? getSimpleValue().hashCode() : 0);
        return result;
    }

    public void setSimpleValue(String simpleValue) {
        this.simpleValue = simpleValue;
    }

}
