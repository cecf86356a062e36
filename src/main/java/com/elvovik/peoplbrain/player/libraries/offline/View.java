/*
 * Cached record of a how-to view that is waiting to be sent to the server. ViewSync reads howtoId
 * for the request, picks the page URL from the how-to's URL map by language, appends contextName
 * as a url parameter, and forwards embed only when it is set.
 */
package com.elvovik.peoplbrain.player.libraries.offline;

import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.PeoplbrainObject;

public class View extends PeoplbrainObject {

    private long howtoId;
    private HowTo howto;
    private String contextName;
    /**
     * Boxed so that null means "not set"; in that case ViewSync leaves the request's embed setting
     * untouched.
     */
    private Boolean embed;
	/**
	 * Key into the how-to's URL map; with no matching entry, no URL is added to the request.
	 */
	private String language;

    public String getContextName() {

        return contextName;
    }

    public Boolean getEmbed () {

        return embed;
    }

    public HowTo getHowto () {

        return howto;
    }

    public long getHowtoId () {

        return howtoId;
    }

    public String getLanguage() {

        return language;
    }

    public void setContextName(String contextName) {

        this.contextName = contextName;
    }

    public void setEmbed (Boolean embed) {

        this.embed = embed;
    }

    public void setHowto(HowTo howto) {

        this.howto = howto;
    }

    public void setHowtoId(long howtoId) {

        this.howtoId = howtoId;
    }

	public void setLanguage(String language) {

		this.language = language;
	}
}
