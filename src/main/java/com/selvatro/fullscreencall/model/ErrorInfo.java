/*
 * Holds a raw List of numbers that stays null until a subclass assigns it.
 */
package com.selvatro.fullscreencall.model;

import java.io.Serializable;
import java.util.List;

/**
 * The numbers handed to UpdateErrorService in one start (ErrorNumber items).
 */
public class ErrorInfo implements Serializable {
	protected List numbers;

	public List getNumbers() {
		return numbers;
	}
}
