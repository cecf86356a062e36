/*
 * Serializable bag of request parameters. Each constructor fills only the subset of fields needed
 * for one kind of lookup and leaves the rest null.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;

public class Param implements Serializable {
	private Long id;
	private Long howtoId;
	private Long moId;
	private Long groupId;
	private Boolean sharedWithMe;
	private String sort;
	private String source;
	private String [] target;

	public Param() {
	}

	/**
	 * Fills only howtoId and id.
	 */
	public Param(Long howtoId, Long id) {
		this.howtoId = howtoId;
		this.id = id;
	}

	/**
	 * Fills the two ids plus moId and groupId.
	 */
	public Param(Long howtoId, Long id, Long moId, Long groupId) {
		this.howtoId = howtoId;
		this.id = id;
		this.moId = moId;
		this.groupId = groupId;
	}

	/**
	 * Fills the sharing flag and the sort string.
	 */
	public Param(Boolean sharedWithMe, String sort) {
		this.sharedWithMe = sharedWithMe;
		this.sort = sort;
	}
	/**
	 * Fills source and target. The array is stored as given, not copied.
	 */
	public Param(String source, String [] target) {
		this.source = source;
		this.target = target;
	}

	public Long getGroupId() {
		return groupId;
	}

	public Long getHowtoId() {
		return howtoId;
	}

	public Long getId() {
		return id;
	}

	public Long getMoId() {
		return moId;
	}

	public Boolean getSharedWithMe() {
		return sharedWithMe;
	}

	public String getSort() {
		return sort;
	}

	public String getSource() {
		return source;
	}



	/**
	 * Returns the stored array itself, so changes made by the caller reach this object.
	 */
	public String[] getTarget() {
		return target;
	}

	public void setGroupId(Long groupId) {
		this.groupId = groupId;
	}

	public void setHowtoId(Long howtoId) {
		this.howtoId = howtoId;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setMoId(Long moId) {
		this.moId = moId;
	}

	public void setSharedWithMe(Boolean sharedWithMe) {
		this.sharedWithMe = sharedWithMe;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setTarget(String [] target) {
		this.target = target;
	}
}
