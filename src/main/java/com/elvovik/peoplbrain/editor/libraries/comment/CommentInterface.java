package com.elvovik.peoplbrain.editor.libraries.comment;

import com.elvovik.peoplbrain.model.HowTo;
import com.elvovik.peoplbrain.model.User;

/**
 * Provides the current how-to, language, session and user for comments.
 */
public interface CommentInterface {
    /**
     * Get the current howto.
     *
     * @return the currentHowTo.
     */
    HowTo getHowto();

    /**
     * Get the current language.
     *
     * @return the current language.
     */
    String getLang();

    /**
     * Get the peoplbrain session.
     * @return the session.
     */
    String getSession();

    /**
     * Get the current user.
     */
    User getCurrentUser();
}
