/*
 * Holds one caller's fields as a Serializable bean with plain getters and setters.
 */
package com.selvatro.fullscreencall.entity;

import java.io.Serializable;

/**
 * A caller shown on the call and preview screens. A new one carries the placeholder name
 * "正在获取..." until a contact lookup replaces it.
 */
public class ContactInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name = "正在获取...";
	/**
	 * Number and location start empty rather than null, so they can be shown or joined to other
	 * text before they are set.
	 */
	private String number = "";
	private String location = "";
	/**
	 * Read and written through getpic_id and setpic_id; it stays 0 until set, as id does.
	 */
	private long pic_id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public long getpic_id() {
		return pic_id;
	}

	public void setpic_id(long pic_id) {
		this.pic_id = pic_id;
	}
}
