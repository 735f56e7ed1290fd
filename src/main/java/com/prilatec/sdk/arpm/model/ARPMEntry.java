package com.prilatec.sdk.arpm.model;

/**
 * The ad label that the server's "label_service" asks for: whether to show it, its text, and the
 * page it opens.
 */
public class ARPMEntry {
	/**
	 * The label stays off unless the server's answer sets use.
	 */
	public boolean use;
	public String text = "";
	public String link = "";
}
