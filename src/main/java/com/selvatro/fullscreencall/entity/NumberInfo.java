/*
 * Collects name, number, type, content, location and last time for one number; equality and
 * hashing use only the number.
 */
package com.selvatro.fullscreencall.entity;

/**
 * A number gathered from contacts, the call log or messages. Entries with the same number are
 * equal, so a list holds each number once.
 */
public class NumberInfo {
	private String name;
	private String number;
	private int type;
	private String content;
	private String location;
	private long lastTime;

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

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	@Override
	public boolean equals(Object o) {
		// String.valueOf turns a null number into "null", so two entries without a number are
		// equal instead of throwing.
		return o instanceof NumberInfo && String.valueOf(number).equals(String.valueOf(((NumberInfo) o).number));
	}

	@Override
	public int hashCode() {
		// Hashes the same string that equals compares, so equal entries land in the same bucket of
		// a HashSet or HashMap.
		return String.valueOf(number).hashCode();
	}
}
