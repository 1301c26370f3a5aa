/*
 * A Serializable bean of three strings, each null until set, with plain getters and setters.
 */
package com.selvatro.fullscreencall.model;

import java.io.Serializable;

/**
 * A number whose location is to be corrected: the number, its location ("carrier card.city" once
 * looked up) and the card type.
 */
public class ErrorNumber implements Serializable {
	/**
	 * Stored exactly as given; this class does no cleaning.
	 */
	private String number;
	private String location;
	private String cardType;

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

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
}
