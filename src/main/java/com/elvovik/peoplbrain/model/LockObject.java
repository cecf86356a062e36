/*
 * Records the time a lock expires and the user who holds it. Jackson reads and writes the expiry
 * in UTC as "yyyy-MM-dd HH:mm:ss", and the two-argument constructor sets both fields at once.
 */
package com.elvovik.peoplbrain.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public
class LockObject extends PeoplbrainObject {
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
	private Date lockExpires;
	private User lockUser;

	public LockObject() {
	}

	public LockObject(Date lockExpires, User lockUser) {
		this.lockExpires = lockExpires;
		this.lockUser = lockUser;
	}

	public Date getLockExpires() {
		return lockExpires;
	}

	public User getLockUser() {
		return lockUser;
	}

	public void setLockExpires(Date lockExpires) {
		this.lockExpires = lockExpires;
	}

	public void setLockUser(User lockUser) {
		this.lockUser = lockUser;
	}
}
