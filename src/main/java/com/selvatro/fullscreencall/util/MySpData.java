/*
 * Wraps one private preferences file behind typed static getters and setters; each getter supplies
 * its own default, and every write commits at once. Numbers become keys in two ways: chosen
 * pictures use a cleaned number, cached locations the raw one.
 */
package com.selvatro.fullscreencall.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The main version's settings and choices, kept in one SharedPreferences file.
 */
public class MySpData {
	private static final String NAME = "fullscreencall";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static void put(Context context, String key, String value) {
		// commit writes synchronously, and its success result is ignored.
		sp(context).edit().putString(key, value).commit();
	}

	private static void put(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	/** A number as a key: spaces and dashes removed, as the contact lookup compares them. */
	private static String numberKey(String number) {
		// String.valueOf keeps null from throwing, so a null number becomes the key "null"; "12-34
		// 56" becomes "123456".
		return String.valueOf(number).replace("-", "").replace(" ", "");
	}

	public static boolean getIsShowPic(Context context) {
		// The three display switches default to on; isUpdateLocation below defaults to off.
		return sp(context).getBoolean("isShowPic", true);
	}

	public static void setIsShowPic(Context context, boolean value) {
		put(context, "isShowPic", value);
	}

	public static boolean getIsShowLocation(Context context) {
		return sp(context).getBoolean("isShowLocation", true);
	}

	public static void setIsShowLocation(Context context, boolean value) {
		put(context, "isShowLocation", value);
	}

	public static boolean getIsShowIcon(Context context) {
		return sp(context).getBoolean("isShowIcon", true);
	}

	public static void setIsShowIcon(Context context, boolean value) {
		put(context, "isShowIcon", value);
	}

	public static boolean getIsUpdateLocation(Context context) {
		return sp(context).getBoolean("isUpdateLocation", false);
	}

	public static void setIsUpdateLocation(Context context, boolean value) {
		put(context, "isUpdateLocation", value);
	}

	public static String getPicName_incall(Context context) {
		// An empty name means no picture has been chosen.
		return sp(context).getString("picName_incall", "");
	}

	public static void setPicName_incall(Context context, String name) {
		put(context, "picName_incall", name);
	}

	public static String getPicName_outcall(Context context) {
		return sp(context).getString("picName_outcall", "");
	}

	public static void setPicName_outcall(Context context, String name) {
		put(context, "picName_outcall", name);
	}

	/** The picture chosen for one number, for "in" or "out" calls; "" when none. */
	public static String getInOutCustomImg(Context context, String number, String inout) {
		// Keys look like "custom_in_123456", so "12-34 56" and "123456" share one entry.
		return sp(context).getString("custom_" + inout + "_" + numberKey(number), "");
	}

	public static void setInOutCustomImg(Context context, String number, String picName, String inout) {
		put(context, "custom_" + inout + "_" + numberKey(number), picName);
	}

	/** The popup choice for a picture: 0 all calls, 1 one contact. */
	public static int getPopWindow(Context context, String picName) {
		// Keyed by picture name alone, so the choice is shared by every number that uses the
		// picture.
		return sp(context).getInt("pop_" + picName, 0);
	}

	public static void savePopWindow(Context context, String picName, int choice) {
		// Writes through its own editor because put has no int variant.
		sp(context).edit().putInt("pop_" + picName, choice).commit();
	}

	/** The cached location of a number; "DefaultDataStr" when none. */
	public static String getMyData(Context context, String number) {
		// Unlike the picture keys, the number is used raw, so "12-34" and "1234" are cached apart.
		return sp(context).getString("location_" + number, "DefaultDataStr");
	}

	public static void saveMyData(Context context, String number, String data) {
		put(context, "location_" + number, data);
	}
}
