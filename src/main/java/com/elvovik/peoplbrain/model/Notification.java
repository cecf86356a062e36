package com.elvovik.peoplbrain.model;

/**
 * Holds one user notification: hidden and read flags, a link, a NotificationBody with its message
 * key and parameters, and a related Story. The flags are Boolean wrappers, so they are null until
 * set and unboxing them then throws a NullPointerException. The nested Services enum maps the two
 * push services to Integer codes.
 */
public class Notification extends PeoplbrainObject {
    private Boolean hidden;
    private Boolean read;
    private String link;
    private NotificationBody body;
    private Story story;

    public NotificationBody getBody() {
        return this.body;
    }

    public Boolean getHidden() {
        return this.hidden;
    }

    public String getLink() {
        return this.link;
    }

    public Boolean getRead() {
        return this.read;
    }

    public Story getStory() {
        return this.story;
    }

    public void setBody(NotificationBody body) {
        this.body = body;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public void setStory(Story story) {
        this.story = story;
    }


    /**
     * Enum of available notifications services
     *
     */
    public enum Services {
        /**
         * GOOGLE has code 0 and APPLE has code 1.
         */
        GOOGLE(0), APPLE(1);

        private final Integer value;

        Services(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }
}
