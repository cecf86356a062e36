/*
 * One permission entry tied to a diapo id: a type name, three Boolean mode flags and a value whose
 * Java class depends on the type. On JSON input, Jackson reads the sibling "type" property first
 * and uses it to pick the class it builds for value. PermissionType mirrors that same
 * name-to-class table for code that needs it at runtime.
 */
package com.elvovik.peoplbrain.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

public class Permission extends PeoplbrainObject {

    /**
     * The names and classes here match the JsonSubTypes list on value. A new type must be added in
     * both places, or JSON input and this enum will disagree.
     */
    public enum PermissionType {

        IP("IP", String.class),
        USER("USER", User.class),
        GROUP("GROUP", Group.class);

        private final String value;
        private final Class<?> clazz;

        PermissionType(String value, Class<?> clazz) {
            this.value = value;
            this.clazz = clazz;
        }

        public Class<?> getClazz(){
            return clazz;
        };

        public String getValue(){
            return value;
        };
    }

    /**
     * Names for the three modes. The class itself stores them as the separate Boolean fields
     * update, verifier and validator, not as one PermissionMode.
     */
    public enum PermissionMode {

        UPDATE("update"),
        VERIFIER("verifier"),
        VALIDATOR("validator");

        private final String value;

        PermissionMode(String value) {
            this.value = value;
        }

        public String getValue(){
            return value;
        };

    }

    private Long diapoId;
    /**
     * Holds the type name as plain text. Because visible = true on value, Jackson also fills this
     * field from the JSON instead of consuming the "type" property.
     */
    private String type;
    private Boolean update;
    private Boolean verifier;
    private Boolean validator;
    /**
     * EXTERNAL_PROPERTY means the type id sits next to value in the enclosing JSON object. For
     * example, "type": "USER" makes Jackson build value as a User, and "IP" leaves it a String.
     */
    @JsonSubTypes({
            @JsonSubTypes.Type(name = "IP", value = String.class),
            @JsonSubTypes.Type(name = "USER", value = User.class),
            @JsonSubTypes.Type(name = "GROUP", value = Group.class) })
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.EXTERNAL_PROPERTY,
            property = "type",
            visible = true
    )
    private Object value;

    public Long getDiapoId() {
        return diapoId;
    }

    public String getType() {
        return type;
    }

    public Boolean getUpdate() {
        return update;
    }

    public Boolean getValidator() {
        return validator;
    }

    public Object getValue() {
        return value;
    }

    public Boolean getVerifier() {
        return verifier;
    }

    public void setDiapoId(Long diapoId) {
        this.diapoId = diapoId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpdate(Boolean update) {
        this.update = update;
    }

    public void setValidator(Boolean validator) {
        this.validator = validator;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setVerifier(Boolean verifier) {
        this.verifier = verifier;
    }
}
