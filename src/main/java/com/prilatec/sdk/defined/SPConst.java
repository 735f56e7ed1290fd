/*
 * Holds the preference file name and the key strings stored in it.
 */
package com.prilatec.sdk.defined;

public class SPConst {
	public static final String SP_NAME = "adopPref";
	public static final String SP_IS_FIRST = "isAdopFirstCheck";
	public static final String SP_CAULY = "adopCaulyAD";
	public static final String SP_GDPR_CONSENT = "gdprConsent";
}
