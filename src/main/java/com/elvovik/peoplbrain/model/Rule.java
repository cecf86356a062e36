/*
 * Describes one rule as three free strings: type, mode and value. The nested enums supply the
 * accepted strings, so new Rule(RuleType.GROUP.getValue(), RuleMode.IS.getValue(),
 * RuleValue.USER.getValue()) stores "group", "is" and "user".
 */
package com.elvovik.peoplbrain.model;

public class Rule extends PeoplbrainObject {
    private String type;
    private String mode;
    private String value;

    public Rule() {

    }

    /**
     * Stores the arguments as given. Nothing checks them against the enum strings, so any text or
     * null is kept.
     */
    public Rule (String type, String mode, String value) {
        this.type = type;
        this.mode = mode;
        this.value = value;
    }

    public String getMode() {
        return mode;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * getValue() returns the lowercase string, such as "is_not", which differs from name()
     * "IS_NOT". Use getValue() when filling a Rule.
     */
    public enum RuleMode {
        IS("is"),
        IS_NOT("is_not");

        private final String value;

        private RuleMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum RuleType {
        GROUP("group"),
        PERMISSION("permission");

        private final String value;

        private RuleType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum RuleValue {
        CREATOR("creator"),
        OPERATOR("operator"),
        USER("user");

        private final String value;

        private RuleValue (String value) {
            this.value = value;
        }

        public String getValue () {
            return value;
        }
    }
}
