/*
 * Fills the inherited numbers field with the given list itself, so later changes to that list show
 * through getNumbers.
 */
package com.selvatro.fullscreencall.model;

import java.util.List;

/**
 * What ChooseActivity submits: its chosen ErrorItems, read by the service as getNumbers().
 */
public class UpdateErrorInfo extends ErrorInfo {
	public void setItems(List items) {
		numbers = items;
	}
}
