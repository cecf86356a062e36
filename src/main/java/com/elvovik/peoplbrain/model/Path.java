/*
 * Models one path through pages: a position, a reference, a rule, a localized name, an ordered
 * list of page references, score bounds and a form flag. The copy constructor and the full
 * constructor both build instances. equals and hashCode, unlike Page's, include the inherited id.
 */
package com.elvovik.peoplbrain.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Path extends PeoplbrainObject {
	private Long position;
	private String reference;
	private Rule rules;
	private Map<String, String> name = new HashMap<String, String>();
	private List<String> pages;
	/**
	 * Jackson writes and reads this as text with seconds precision in UTC, so milliseconds are
	 * dropped on a round trip.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
	private Date createdAt;
	private Long minScore;
	private Long maxScore;
	private Boolean form;
	public Path() {

	}
	/**
	 * The no-arg constructor runs first, so the name map starts empty before copyFrom fills it.
	 */
	public Path(Path path) {
		this();
		copyFrom(path);
	}
	/**
	 * Every argument is stored as given. The primitive form is boxed, so this path's form flag is
	 * never null.
	 */
	public Path(Long position, String reference, Rule rules, Map<String, String> name, List<String> pages, Date createdAt, Long minScore, Long maxScore, boolean form) {
		this.position = position;
		this.reference = reference;
		this.rules = rules;
		this.name = name;
		this.pages = pages;
		this.createdAt = createdAt;
		this.minScore = minScore;
		this.maxScore = maxScore;
		this.form = form;
	}

	/**
	 * The id is not carried over and stays null. rules, pages and createdAt are shared by
	 * reference. The name map is copied only when it is non-null, so a source with a null name
	 * gives a copy holding an empty map.
	 */
	private void copyFrom(Path path) {
		setPosition(path.getPosition());
		setReference(path.getReference());
		setRules(path.getRules());
		if (path.getName() != null) {
			setName(new HashMap<String, String>(path.getName()));
		}

		setPages(path.getPages());

		setCreatedAt(path.getCreatedAt());

		setMaxScore(path.getMaxScore());
		setMinScore(path.getMinScore());
		setIsForm(path.isForm());
	}

	/**
	 * Compares id and all nine fields of Path, with null-safe checks. It prints a line to standard
	 * output only when it returns true.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Path path = (Path) o;

        if (getId() != null ? !getId().equals(path.getId()) : path.getId() != null) return false;
        if (getPosition() != null ? !getPosition().equals(path.getPosition()) : path.getPosition() != null)
            return false;
		if (getReference() != null ? !getReference().equals(path.getReference()) : path.getReference() != null)
			return false;
		if (getRules() != null ? !getRules().equals(path.getRules()) : path.getRules() != null) return false;
		if (getName() != null ? !getName().equals(path.getName()) : path.getName() != null) return false;
		if (getPages() != null ? !getPages().equals(path.getPages()) : path.getPages() != null) return false;
        if (getCreatedAt() != null ? !getCreatedAt().equals(path.getCreatedAt()) : path.getCreatedAt() != null)
            return false;
        if (getMinScore() != null ? !getMinScore().equals(path.getMinScore()) : path.getMinScore() != null)
            return false;
        if (getMaxScore() != null ? !getMaxScore().equals(path.getMaxScore()) : path.getMaxScore() != null)
            return false;
        if (isForm() != null ? !isForm().equals(path.isForm()) : path.isForm() != null) return false;
        System.out.println("Equals - Path - Return True");
        return true;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public Long getMaxScore() {
		return maxScore;
	}

	public Long getMinScore() {
		return minScore;
	}

	public Map<String, String> getName() {
		return name;
	}

	public List<String> getPages() {
		return pages;
	}

	public Long getPosition() {
		return position;
	}

	public String getReference() {
		return reference;
	}

	public Rule getRules() {
		return rules;
	}

	/**
	 * Uses the same ten values as equals, starting from the id hash and multiplying by 31 at each
	 * step.
	 */
	@Override
    public int hashCode() {
        int result = getId() != null ? getId().hashCode() : 0;
        result = 31 * result + (getPosition() != null ? getPosition().hashCode() : 0);
        result = 31 * result + (getReference() != null ? getReference().hashCode() : 0);
        result = 31 * result + (getRules() != null ? getRules().hashCode() : 0);
        result = 31 * result + (getName() != null ? getName().hashCode() : 0);
        result = 31 * result + (getPages() != null ? getPages().hashCode() : 0);
        result = 31 * result + (getCreatedAt() != null ? getCreatedAt().hashCode() : 0);
        result = 31 * result + (getMaxScore() != null ? getMaxScore().hashCode() : 0);
        result = 31 * result + (getMinScore() != null ? getMinScore().hashCode() : 0);
        result = 31 * result + (isForm() != null ? isForm().hashCode() : 0);
        return result;
    }

    /**
     * Returns the boxed flag, which can be null when the no-arg constructor or setIsForm(null) was
     * used.
     */
    public Boolean isForm() {
		return form;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setIsForm(Boolean isForm) {
		this.form = isForm;
	}

	public void setMaxScore(Long maxScore) {
		this.maxScore = maxScore;
	}

	public void setMinScore(Long minScore) {
		this.minScore = minScore;
	}

	public void setName(Map<String, String> name) {
		this.name = name;
	}

	public void setPages(List<String> pages) {
		this.pages = pages;
	}

	public void setPosition(Long position) {
		this.position = position;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setRules(Rule rules) {
		this.rules = rules;
	}
}
