/*
 * Holds shared static constants: one int code and the two strings "in" and "out".
 */
package com.selvatro.fullscreencall.util;

public class Constant {

	public static final int REQUEST_CODE_CONTACTS = 222;
	
	public static final String IN = "in";
	public static final String OUT = "out";
}
