package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers;

public class StringHelper {

	// Return true if the string is null, empty or only whitespace
	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	// Return the string, or an empty string if it is null
	public static String defaultString(String str) {
		return defaultString(str, "");
	}

	// Return the string, or the default if it is null
	public static String defaultString(String str, String defaultStr) {
		return str == null ? defaultStr : str;
	}
}
