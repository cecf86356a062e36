/*
 * Group model read and written by Jackson, with its two dates in a fixed UTC text format. Each new
 * instance gets a stamp from the clock plus a random offset. The copy constructor and copy() take
 * over nine fields, and equals and hashCode use the same nine. Slug, dates, url, the other flags
 * and the stamp play no part in equality.
 */
package com.elvovik.peoplbrain.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public
class Group extends PeoplbrainObject {
	private String name;
	private String description;
	private String slug;
	private String avatar;
	private String banner;
	private Boolean hidden;
	private Boolean open;
	/**
	 * Jackson reads and writes these dates as "yyyy-MM-dd HH:mm:ss" in UTC, so any fraction of a
	 * second is lost.
	 */
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
	private Date createdAt;
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
	private Date updatedAt;
	private Boolean following;
	private Boolean editable;
	private Boolean connected;
	private Boolean create;
	private Boolean verifier;
	private Boolean approver;
	/**
	 * url starts as an empty map, but setUrl can replace it with null.
	 */
	private Map<String, String> url = new HashMap<>();
	private Long stamp;


	public Group() {
		// Adds a random offset of 0 to 100000 to the current milliseconds. For example,
		// Math.random() = 0.123456 gives 12345.6, which rounds to 12346 and is added to getTime().
		// The string round-trip only turns Math.round's long back into a Long.
		stamp = new Date().getTime() + Long.parseLong("" + Math.round(Math.random() * 100000));
	}

	public Group(Group group) {
		// Calling this() first gives the copy its own fresh stamp before the fields are taken from
		// the source.
		this();
		copy(group);
	}

	private Long getStamp() {
		return stamp;
	}

	/**
	 * Copies only id, name, description, avatar, banner, hidden, open, verifier and approver,
	 * sharing the source's references. The other fields keep their current values, and a null
	 * group throws NullPointerException.
	 */
	public void copy(Group group) {
		setId(group.getId());
		setName(group.getName());
		setDescription(group.getDescription());
		setAvatar(group.getAvatar());
		setBanner(group.getBanner());
		setHidden(group.getHidden());
		setOpen(group.getOpen());
		setIsVerifier(group.isVerifier());
		setIsApprover(group.isApprover());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The getClass comparison means an instance of a subclass is never equal to a plain Group.
		if (o == null || getClass() != o.getClass()) return false;

		Group group = (Group) o;

		// These nine fields are exactly the ones copy sets, so a group built with new Group(g)
		// compares equal to g.
		if (getId() != null ? !getId().equals(group.getId()) : group.getId() != null) return false;
		if (getName() != null ? !getName().equals(group.getName()) : group.getName() != null) return false;
		if (getDescription() != null ? !getDescription().equals(group.getDescription()) : group.getDescription() != null)
			return false;
		if (getAvatar() != null ? !getAvatar().equals(group.getAvatar()) : group.getAvatar() != null) return false;
		if (getBanner() != null ? !getBanner().equals(group.getBanner()) : group.getBanner() != null) return false;
		if (isVerifier() != null ? !isVerifier().equals(group.isVerifier()) : group.isVerifier() != null) return false;
		if (isApprover() != null ? !isApprover().equals(group.isApprover()) : group.isApprover() != null) return false;
		if (getHidden() != null ? !getHidden().equals(group.getHidden()) : group.getHidden() != null) return false;
		return getOpen() != null ? getOpen().equals(group.getOpen()) : group.getOpen() == null;

	}

	public String getAvatar() {
		return avatar;
	}

	public String getBanner() {
		return banner;
	}

	public Boolean getConnected() {
		return connected;
	}

	public Boolean getCreate() {
		return create;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public String getDescription() {
		return description;
	}

	public Boolean getEditable() {
		return editable;
	}

	public Boolean getFollowing() {
		return following;
	}

	public Boolean getHidden() {
		return hidden;
	}

	public String getName() {
		return name;
	}

	public Boolean getOpen() {
		return open;
	}

	public String getSlug() {
		return slug;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public Map<String, String> getUrl() {
		return url;
	}

	@Override
	public int hashCode() {
		int result = getId() != null ? getId().hashCode() : 0;
		result = 31 * result + (getName() != null ? getName().hashCode() : 0);
		result = 31 * result + (getDescription() != null ? getDescription().hashCode() : 0);
		result = 31 * result + (getAvatar() != null ? getAvatar().hashCode() : 0);
		result = 31 * result + (getBanner() != null ? getBanner().hashCode() : 0);
		result = 31 * result + (getHidden() != null ? getHidden().hashCode() : 0);
		result = 31 * result + (getOpen() != null ? getOpen().hashCode() : 0);
		result = 31 * result + (isVerifier() != null ? isVerifier().hashCode() : 0);
		result = 31 * result + (isApprover() != null ? isApprover().hashCode() : 0);
		return result;
	}

	/**
	 * Returns the boxed value, so it can be null; callers that unbox it need a null check.
	 */
	public Boolean isApprover() {
		return approver;
	}

	public Boolean isVerifier() {
		return verifier;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public void setConnected(Boolean connected) {
		this.connected = connected;
	}

	public void setCreate(Boolean create) {
		this.create = create;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEditable(Boolean editable) {
		this.editable = editable;
	}

	public void setFollowing(Boolean following) {
		this.following = following;
	}

	public void setHidden(Boolean hidden) {
		this.hidden = hidden;
	}

	public void setIsApprover(Boolean approver) {
		this.approver = approver;
	}

	public void setIsVerifier(Boolean verifier) {
		this.verifier = verifier;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOpen(Boolean open) {
		this.open = open;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUrl(Map<String, String> url) {
		this.url = url;
	}

}
