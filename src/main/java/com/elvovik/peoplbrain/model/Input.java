/*
 * Input item with creation and update dates, matching numeric timestamps, name and description
 * maps keyed by locale, and an integer type. The nested InputType enum supplies the codes 1 to 3
 * for that type. equals compares eight fields in a fixed order, prints the first one that differs
 * to standard output and returns false. getName with three locales picks a display name by a
 * fallback chain.
 */
package com.elvovik.peoplbrain.model;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public
class Input extends PeoplbrainObject {
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
	private Date createdAt;
	@JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "UTC")
	private Date updatedAt;
	/**
	 * These timestamps are kept apart from the Date fields, and nothing in this class keeps the
	 * two in sync.
	 */
	private Long createdAtTimestamp;
	private Long updatedAtTimestamp;
	private Map<String, String> name = new HashMap<>();
	private Map<String, String> description = new HashMap<>();
	/**
	 * The InputType enum's getValue gives 1, 2 or 3, but this field is a plain Integer and nothing
	 * here checks it against the enum.
	 */
	private Integer type;

	public
	enum InputType {
		PPE(1), MATERIAL(2), PRODUCT(3);
		private final Integer value;

		InputType(Integer value) {
			this.value = value;
		}

		public Integer getValue() {
			return value;
		}
	}

	/**
	 * Checks id, type, createdAt, updatedAt, both timestamps, name and description, the same eight
	 * fields hashCode uses, and stops at the first mismatch.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Input input = (Input) o;

		if (getId() != null ? !getId().equals(input.getId()) : input.getId() != null) {
			// Each failed comparison writes a line to System.out, including comparisons made
			// inside collections.
			System.out.println("Input : NOT EQUALS ON : getId");
			return false;
		}

		if (getType() != null ? !getType().equals(input.getType()) : input.getType() != null) {
			System.out.println("Input : NOT EQUALS ON : getType");
			return false;
		}

		if (getCreatedAt() != null ? !getCreatedAt().equals(input.getCreatedAt()) : input.getCreatedAt() != null) {
			System.out.println("Input : NOT EQUALS ON : getCreatedAt");
			return false;
		}

		if (getUpdatedAt() != null ? !getUpdatedAt().equals(input.getUpdatedAt()) : input.getUpdatedAt() != null) {
			System.out.println("Input : NOT EQUALS ON : getUpdatedAt");
			return false;
		}

		if (getCreatedAtTimestamp() != null ? !getCreatedAtTimestamp().equals(input.getCreatedAtTimestamp()) : input.getCreatedAtTimestamp() != null) {
			System.out.println("Input : NOT EQUALS ON : getCreatedAtTimestamp");
			return false;
		}
		if (getUpdatedAtTimestamp() != null ? !getUpdatedAtTimestamp().equals(input.getUpdatedAtTimestamp()) : input.getUpdatedAtTimestamp() != null) {
			System.out.println("Input : NOT EQUALS ON : getUpdatedAtTimestamp");
			return false;
		}
		if (getName() != null ? !getName().equals(input.getName()) : input.getName() != null) {

			System.out.println("Input : NOT EQUALS ON : getName");
			return false;
		}
		if (getDescription() != null ? !getDescription().equals(input.getDescription()) : input.getDescription() != null) {
			System.out.println("Input : NOT EQUALS ON : getDescription");
			return false;
		}
		return true;

	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public Long getCreatedAtTimestamp() {
		return createdAtTimestamp;
	}

	public Map<String, String> getDescription() {
		return description;
	}

	/**
	 * Returns the first non-null, non-empty name for locale1, then locale2, then locale3; null
	 * locales are skipped. For example, with {"en":"Gloves","fr":""} and ("fr","en",null), "fr" is
	 * empty, so the result is "Gloves".
	 */
	public String getName(String locale1, String locale2, String locale3) {

		String name = null;
		if (getName() != null) {
			if (locale1 != null && getName().containsKey(locale1) && getName().get(locale1) != null && !getName().get(locale1).equals("")) {
				name = getName().get(locale1);
			} else if (locale2 != null && getName().containsKey(locale2) && getName().get(locale2) != null && !getName().get(locale2).equals("")) {
				name = getName().get(locale2);
			} else if (locale3 != null && getName().containsKey(locale3) && getName().get(locale3) != null && !getName().get(locale3).equals("")) {
				name = getName().get(locale3);
			} else {
				// If no given locale matches, returns the first non-empty value in the map's
				// iteration order, which for a HashMap is not defined, so the choice among several
				// candidates can vary.
				if (getName().size() > 0) {

					for (String n : getName().values()) {
						if (n != null && !n.equals("")) {
							return n;
						}
					}
				}
			}
		}
		// Still null here when the map is null or holds no non-empty value.
		return name;
	}

	public Map<String, String> getName() {
		return name;
	}

	public Integer getType() {
		return type;
	}

	public Date getUpdatedAt() {
		return updatedAt;
	}

	public Long getUpdatedAtTimestamp() {
		return updatedAtTimestamp;
	}

	@Override
	public int hashCode() {
		int result = getId() != null ? getId().hashCode() : 0;
		result = 31 * result + (getCreatedAt() != null ? getCreatedAt().hashCode() : 0);
		result = 31 * result + (getUpdatedAt() != null ? getUpdatedAt().hashCode() : 0);
		result = 31 * result + (getCreatedAtTimestamp() != null ? getCreatedAtTimestamp().hashCode() : 0);
		result = 31 * result + (getUpdatedAtTimestamp() != null ? getUpdatedAtTimestamp().hashCode() : 0);
		result = 31 * result + (getName() != null ? getName().hashCode() : 0);
		result = 31 * result + (getDescription() != null ? getDescription().hashCode() : 0);
		result = 31 * result + (getType() != null ? getType().hashCode() : 0);
		return result;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public void setCreatedAtTimestamp(Long createdAtTimestamp) {
		this.createdAtTimestamp = createdAtTimestamp;
	}

	public void setDescription(Map<String, String> description) {
		this.description = description;
	}

	public void setName(Map<String, String> name) {
		this.name = name;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setUpdatedAt(Date updatedAt) {
		this.updatedAt = updatedAt;
	}

	public void setUpdatedAtTimestamp(Long updatedAtTimestamp) {
		this.updatedAtTimestamp = updatedAtTimestamp;
	}
}
