/*
 * Extends the latest how-to criteria with many more filters: dates, counters, categories,
 * difficulty, statuses, language, author, group and several numeric ids, plus two
 * publication-status lists. It overrides the events and group slug accessors so they read and
 * write its own fields events2 and groupSlug2, which leaves the parent's private events and
 * groupSlug null on any instance of this class. Each status list can be set from one string, which
 * is wrapped in a new single-element list, or from a whole list whose reference is kept as given.
 */
package com.elvovik.peoplbrain.bean;

import java.util.ArrayList;

public class HowToSearch extends HowToLatestSearch {

    /**
     * updated date.
     */
    private String updatedAt;
    /**
     * created date.
     */
    private String createdAt;
    /**
     * events.
     */
    private Long events2;
    /**
     * favorite.
     */
    private Long favorites;
    /**
     * offlines.
     */
    private Long offlines;
    /**
     * selections.
     */
    private Long selection;
    /**
     * the statusId.
     */
    private Long statusId;
    /**
     * slugCategories.
     */
    private String slugCategories;
    /**
     * Selections.
     */
    private Boolean selections;

    /**
     * shared.
     */
    private Boolean shared;

    /**
     * the list of Tags .
     */
    private String[] tags;

    /**
     * the list of categories .
     */
    private String categories;

    /**
     * the list of difficulty .
     */
    private String difficulty;

    /**
     * the list of status .
     */
    private String allStatus;

    /**
     * locales of the how-to.
     */
    private String lang;

    /**
     * the author name .
     */
    private String author;

    /**
     * the publication status.
     */
    private ArrayList<String> publicationStatus;

    /**
     * the last revision publication status.
     */
    private ArrayList<String> lastRevisionPublicationStatus;

    /**
     * authorId.
     */
    private Long authorId;

    /**
     * nbLike.
     */
    private Integer nbLike;

    /**
     * groupId.
     */
    private Long groupId;

    /**
     * idcat.
     */
    private Integer idcat;

    /**
     * iddifficulty.
     */
    private Integer iddifficulty;

    /**
     * idcompletiontime.
     */
    private Integer idcompletiontime;

    /**
     * iddocumenttype.
     */
    private Integer iddocumenttype;

    /**
     * Backs the overridden getGroupSlug and setGroupSlug instead of the parent's private
     * groupSlug.
     */
    private String groupSlug2;

    /**
     * isForm.
     */
    private String isForm;

    /**
     * isGuide.
     */
    private String isGuide;

    /**
     * Empties the current list in place and does nothing when no list was ever set; because the
     * list setter keeps the caller's reference, clearing here also empties that caller's list.
     */
    public void clearPublicationStatus() {
        if (this.publicationStatus != null) {
            this.publicationStatus.clear();
        }
    }

    public String getAllStatus() {
        return this.allStatus;
    }

    public String getAuthor() {
        return this.author;
    }

    public Long getAuthorId() {
        return this.authorId;
    }

    public String getCategories() {
        return this.categories;
    }

    public String getCreatedAt() {
        return this.createdAt;
    }

    public String getDifficulty() {
        return this.difficulty;
    }

    /**
     * Reads events2 rather than the parent's field, so code holding this object as a
     * HowToLatestSearch still gets this class's value through dynamic dispatch.
     */
    @Override
    public Long getEvents() {
        return this.events2;
    }

    public Long getFavorites() {
        return this.favorites;
    }

    public Long getGroupId() {
        return this.groupId;
    }

    /**
     * Reads groupSlug2, so the parent's groupSlug is never consulted for this class.
     */
    @Override
    public String getGroupSlug() {
        return this.groupSlug2;
    }

    public Integer getIdcat() {
        return this.idcat;
    }

    public Integer getIdcompletiontime() {
        return this.idcompletiontime;
    }

    public Integer getIddifficulty() {
        return this.iddifficulty;
    }

    public Integer getIddocumenttype() {
        return this.iddocumenttype;
    }

    public String getIsForm() {
        return this.isForm;
    }

    public String getIsGuide() {
        return this.isGuide;
    }

    public String getLang() {
        return this.lang;
    }

    public ArrayList<String> getLastRevisionPublicationStatus() {
        return this.lastRevisionPublicationStatus;
    }

    public Integer getNbLike() {
        return this.nbLike;
    }

    public Long getOfflines() {
        return this.offlines;
    }

    /**
     * Returns the live list, so adding to it changes this search; it is null until one of the two
     * setters runs.
     */
    public ArrayList<String> getPublicationStatus() {
        return this.publicationStatus;
    }

    public Long getSelection() {
        return this.selection;
    }

    public Boolean getSelections() {
        return this.selections;
    }

    public Boolean getShared() {
        return this.shared;
    }

    public String getSlugCategories() {
        return this.slugCategories;
    }

    public Long getStatusId() {
        return this.statusId;
    }

    /**
     * Returns the stored array reference, not a copy.
     */
    public String[] getTags() {
        return this.tags;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public void setAllStatus(final String allStatus) {
        this.allStatus = allStatus;
    }

    public void setAuthor(final String author) {
        this.author = author;
    }

    public void setAuthorId(final Long authorId) {
        this.authorId = authorId;
    }

    public void setCategories(final String categories) {
        this.categories = categories;
    }

    public void setCreatedAt(final String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDifficulty(final String difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * Writes events2 only, so the value set here is exactly what getEvents returns.
     */
    @Override
    public void setEvents(final Long events) {
        this.events2 = events;
    }

    public void setFavorites(final Long favorites) {
        this.favorites = favorites;
    }

    public void setGroupId(final Long groupId) {
        this.groupId = groupId;
    }

    /**
     * Writes groupSlug2 only, keeping it paired with the overridden getter.
     */
    @Override
    public void setGroupSlug(final String groupSlug) {
        this.groupSlug2 = groupSlug;
    }

    public void setIdcat(final Integer idcat) {
        this.idcat = idcat;
    }

    public void setIdcompletiontime(final Integer idcompletiontime) {
        this.idcompletiontime = idcompletiontime;
    }

    public void setIddifficulty(final Integer iddifficulty) {
        this.iddifficulty = iddifficulty;
    }

    public void setIddocumenttype(final Integer iddocumenttype) {
        this.iddocumenttype = iddocumenttype;
    }

    public void setIsForm(final String isForm) {
        this.isForm = isForm;
    }

    public void setIsGuide(final String isGuide) {
        this.isGuide = isGuide;
    }

    public void setLang(final String lang) {
        this.lang = lang;
    }

    /**
     * Replaces any earlier list with a fresh one holding just this value; a null argument gives a
     * one-element list containing null, not a null list, and a bare null literal is ambiguous
     * between the two overloads.
     */
    public void setLastRevisionPublicationStatus(final String lastRevisionPublicationStatus) {
        this.lastRevisionPublicationStatus = new ArrayList<String>();
        this.lastRevisionPublicationStatus.add(lastRevisionPublicationStatus);
    }

    /**
     * Stores the given list reference itself, so null clears the criterion and later changes made
     * by the caller show through.
     */
    public void setLastRevisionPublicationStatus(final ArrayList<String> lastRevisionPublicationStatus) {
        this.lastRevisionPublicationStatus = lastRevisionPublicationStatus;
    }

    public void setNbLike(final Integer nbLike) {
        this.nbLike = nbLike;
    }

    public void setOfflines(final Long offlines) {
        this.offlines = offlines;
    }

    /**
     * Replaces any earlier list with a new single-element list, so repeated calls never accumulate
     * values; null gives a list holding one null.
     */
    public void setPublicationStatus(final String publicationStatus) {
        this.publicationStatus = new ArrayList<String>();
        this.publicationStatus.add(publicationStatus);
    }

    /**
     * By JavaBeans naming this defines a property called publicationsStatus, separate from
     * publicationStatus, yet it writes the same field and keeps the caller's list reference.
     */
    public void setPublicationsStatus(final ArrayList<String> publicationsStatus) {
        this.publicationStatus = publicationsStatus;
    }

    public void setSelection(final Long selection) {
        this.selection = selection;
    }

    public void setSelections(final Boolean selections) {
        this.selections = selections;
    }

    public void setShared(final Boolean shared) {
        this.shared = shared;
    }

    public void setSlugCategories(final String slugCategories) {
        this.slugCategories = slugCategories;
    }

    public void setStatusId(final Long statusId) {
        this.statusId = statusId;
    }

    /**
     * Keeps the caller's array reference without copying it.
     */
    public void setTags(final String[] tags) {
        this.tags = tags;
    }

    public void setUpdatedAt(final String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
