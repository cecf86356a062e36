/*
 * Pairs an Input with a Long quantity. It implements Serializable itself instead of extending
 * PeoplbrainObject. The copy constructor shares the same Input reference, and equals prints which
 * of the two fields differed.
 */
package com.elvovik.peoplbrain.model;

import java.io.Serializable;

public
class InputHowto implements Serializable {
	private Input input;
	private Long quantity;

	public InputHowto() {
	}

	public InputHowto(InputHowto inputHowto) {
		this();
		// Shares the source's Input object rather than duplicating it, so later changes to that
		// Input show in both holders.
		copyFrom(inputHowto);
	}

	private void copyFrom(InputHowto inputHowto) {
		setInput(inputHowto.getInput());
		setQuantity(inputHowto.getQuantity());
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		InputHowto that = (InputHowto) o;
		// Uses Input.equals, which prints its own mismatch line before this one does.
		if (getInput() != null ? !getInput().equals(that.getInput()) : that.getInput() != null) {
			System.out.println("InputHowto : NOT EQUALS ON : getInput");
			return false;
		}

		if (getQuantity() != null ? !getQuantity().equals(that.getQuantity()) : that.getQuantity() != null) {
			System.out.println("InputHowto NOT EQUALS ON : getQuantity");
			return false;
		}
		return true;
	}

	public Input getInput() {
		return input;
	}

	public Long getQuantity() {
		return quantity;
	}

	@Override
	public int hashCode() {
		int result = getInput() != null ? getInput().hashCode() : 0;
		result = 31 * result + (getQuantity() != null ? getQuantity().hashCode() : 0);
		return result;
	}

	public void setInput(Input input) {
		this.input = input;
	}

	public void setQuantity(Long quantity) {
		this.quantity = quantity;
	}
}
