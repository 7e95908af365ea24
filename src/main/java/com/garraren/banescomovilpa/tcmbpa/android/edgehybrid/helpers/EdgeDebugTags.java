/*
 * Defines fixed string constants, each meant as a log tag for one area of the hybrid app's work,
 * such as resource loading, language handling or jailbreak detection.
 */
package com.garraren.banescomovilpa.tcmbpa.android.edgehybrid.helpers;

public class EdgeDebugTags {
	public static final String WEB_RESOURCE_LOAD_TAG = "WEB_RESOURCE_LOAD";
	public static final String DEVICE_INFO_TAG = "DEVICE_INFO";
	public static final String ON_RECEIVED_ERROR_TAG = "ON_RECEIVED_ERROR";
	public static final String GET_HYBRID_VARS_TAG = "GET_HYBRID_VARS";
	public static final String ON_PAGE_FINISHED_TAG = "ON_PAGE_FINISHED";
	public static final String GET_PAGE_KEY_VAL_TAG = "GET_PAGE_KEY_VAL";
	/**
	 * IOUtils also logs asset copy failures under this tag, not only update checks.
	 */
	public static final String CHECK_EDGE_UPDATE_TAG = "CHECK_EDGE_UPDATE";
	public static final String LANGUAGE_PARSE_TAG = "LANGUAGE_PARSE";
	public static final String SET_LANGUAGE_TAG = "SET_LANGUAGE";
	public static final String JAILBREAK_DETECTION_TAG = "JAILBREAK_DETECTION";
}
