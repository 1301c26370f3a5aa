/*
 * Cleans numbers and names the day's file, both by plain string work, under a folder that is
 * created when the class loads.
 */
package com.selvatro.fullscreencall.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helpers of UpdateErrorService: numbers as the lookup takes them, and the folder of the files of
 * corrected locations (one per day, records like the location database's).
 */
public class PhoneNumberUtil {
	public static final String basePath = Utils.getFilePath("/FullScreenCall/error/");

	/** Keeps the digits and '+', e.g. "+86 138-0013-8000" becomes "+8613800138000"; null stays null. */
	public static String cleanNumber(String number) {
		if (number == null) {
			return null;
		}
		// Every '+' survives wherever it stands; "(01) 23-45" becomes "012345".
		return number.replaceAll("[^0-9+]", "");
	}

	/** Today as yyyyMMdd, the name of the day's file. */
	public static String getDateString() {
		// Uses the device's default time zone and builds a new formatter on each call.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
}
