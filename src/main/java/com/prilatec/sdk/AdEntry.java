/*
 * Holds one ad's settings as mutable strings and numbers. An entry is built from the app's zone
 * string and then filled through setters from the server's answer. Every string field starts
 * non-null, so getters give a string rather than null unless a setter was given null.
 * CompareOrderAsc sorts entries by order, and clone gives a separate copy that can be changed
 * without touching the original.
 */
package com.prilatec.sdk;

import java.util.Comparator;

/**
 * One ad: the zone the app asked for, or one network entry of the server's answer for it.
 * The app's zone string is the zone id, optionally followed by ":" and a direct number, the order
 * of the only entry to try (for example "d1c5a2e0-...:2").
 */
public class AdEntry implements Cloneable {
	private String zoneid = "";
	/**
	 * Whatever follows the first colon of the zone string, kept as text and not parsed here. It is
	 * empty when the zone string has no colon.
	 */
	private String directNo = "";
	private String adid = "";
	private String adcode = "";
	private String adtype = "";
	private String advidx = "";
	private String areaidx = "";
	private String width = "";
	private String height = "";
	private String pubid = "";
	private String price = "";
	private String realzoneid = "";
	private String uuid = "";
	private String passback = "";
	private String bSize = "";
	private String publishercode = "";
	private String mediacode = "";
	private String sectioncode = "";
	private String region = "";
	private String gender = "";
	private String keyword = "";
	/**
	 * age and order default to 0. order is the position in which the waterfall tries this entry,
	 * lowest first.
	 */
	private int age;
	private int order;
	private boolean preBanner;

	/**
	 * Splits at the first colon only: "abc:2" gives zoneid "abc" and directNo "2", "abc:2:x" gives
	 * directNo "2:x", and "abc" gives an empty directNo. A null zone throws NullPointerException.
	 */
	public AdEntry(String zone) {
		int colon = zone.indexOf(':');
		zoneid = colon < 0 ? zone : zone.substring(0, colon);
		directNo = colon < 0 ? "" : zone.substring(colon + 1);
	}

	/**
	 * Sorts entries by ascending order: orders 1 and 3 compare as 1 - 3 = -2, so order 1 comes
	 * first.
	 */
	public static class CompareOrderAsc implements Comparator<AdEntry> {
		@Override
		public int compare(AdEntry a, AdEntry b) {
			return a.getOrder() - b.getOrder();
		}
	}

	/**
	 * Object.clone copies every field. All of them are immutable strings or primitives, so setters
	 * on the copy leave the original alone. The catch cannot be reached because the class
	 * implements Cloneable.
	 */
	@Override
	public AdEntry clone() {
		try {
			return (AdEntry) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public String getZoneid() { return zoneid; }
	public void setZoneid(String zoneid) { this.zoneid = zoneid; }
	public String getDirectNo() { return directNo; }
	public String getAdid() { return adid; }
	public void setAdid(String adid) { this.adid = adid; }
	public String getAdcode() { return adcode; }
	public void setAdcode(String adcode) { this.adcode = adcode; }
	public String getAdtype() { return adtype; }
	public void setAdtype(String adtype) { this.adtype = adtype; }
	public String getAdvidx() { return advidx; }
	public void setAdvidx(String advidx) { this.advidx = advidx; }
	public String getAreaidx() { return areaidx; }
	public void setAreaidx(String areaidx) { this.areaidx = areaidx; }
	public String getWidth() { return width; }
	public void setWidth(String width) { this.width = width; }
	public String getHeight() { return height; }
	public void setHeight(String height) { this.height = height; }
	public String getPubid() { return pubid; }
	public void setPubid(String pubid) { this.pubid = pubid; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getRealzoneid() { return realzoneid; }
	public void setRealzoneid(String realzoneid) { this.realzoneid = realzoneid; }
	public String getUuid() { return uuid; }
	public void setUuid(String uuid) { this.uuid = uuid; }
	public String getPassback() { return passback; }
	public void setPassback(String passback) { this.passback = passback; }
	public String getbSize() { return bSize; }
	public void setbSize(String bSize) { this.bSize = bSize; }
	public void setPublishercode(String publishercode) { this.publishercode = publishercode; }
	public void setMediacode(String mediacode) { this.mediacode = mediacode; }
	public void setSectioncode(String sectioncode) { this.sectioncode = sectioncode; }
	public String getRegion() { return region; }
	public void setRegion(String region) { this.region = region; }
	public void setGender(String gender) { this.gender = gender; }
	public void setKeyword(String keyword) { this.keyword = keyword; }
	public void setAge(int age) { this.age = age; }
	public int getOrder() { return order; }
	public void setOrder(int order) { this.order = order; }
	public boolean isPreBanner() { return preBanner; }
	public void setPreBanner(boolean preBanner) { this.preBanner = preBanner; }

	/**
	 * Shows only the fields that help trace a waterfall, not every field.
	 */
	@Override
	public String toString() {
		return "AdEntry{zoneid=" + zoneid + ", adtype=" + adtype + ", order=" + order + ", adcode=" + adcode
				+ ", pubid=" + pubid + ", size=" + bSize + ", passback=" + passback + "}";
	}
}
