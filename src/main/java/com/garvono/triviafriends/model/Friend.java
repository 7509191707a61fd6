/*
 * Holds one friend's id, name, optional birthday and photo-tag count as plain mutable fields, and
 * takes identity from the id alone so that collection lookups and containment checks match on it.
 */
package com.garvono.triviafriends.model;

import java.util.GregorianCalendar;

/**
 * A friend of the logged in user. Two friends are equal when their ids are, so a Friend with only
 * its id set finds the full one in a list.
 */
public class Friend {

	private String id;
	private String name;
	/* null while the birthday is unknown */
	private GregorianCalendar birthday;
	/* number of times the friend is tagged in the user's photos */
	private int tagCount;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public GregorianCalendar getBirthday() {
		return birthday;
	}
	public void setBirthday(GregorianCalendar birthday) {
		this.birthday = birthday;
	}
	public int getTagCount() {
		return tagCount;
	}
	public void setTagCount(int tagCount) {
		this.tagCount = tagCount;
	}

	@Override
	public boolean equals(Object o) {
		// A Friend with a null id equals no Friend, itself included, because the id check fails
		// before any comparison.
		return o instanceof Friend && id != null && id.equals(((Friend) o).id);
	}

	@Override
	public int hashCode() {
		// Agrees with equals: equal ids give equal hashes, and a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
}
