/*
 * Adds display fields and a chosen flag to ErrorNumber; the flag starts false, so every item
 * begins unchosen.
 */
package com.selvatro.fullscreencall.model;

/**
 * A number in one of ChooseActivity's lists, as shown (name, content) and whether it is chosen.
 */
public class ErrorItem extends ErrorNumber {
	private String name;
	private String content;
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isSelected() {
		return selected;
	}

	/**
	 * Flipped by the item click listeners, which adjust selectedCount to match.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
