package com.prilatec.sdk.reward.atom;

import java.io.Serializable;

/**
 * An ADOP reward ad, as its entry's adcode (JSON) describes it: the ids of its user, group,
 * campaign, creative, target, item and item group, its area, type, prices and region.
 */
public class RewardAdopEntry implements Serializable {
	/**
	 * No serialVersionUID is declared, so any field change alters the computed one. The entry
	 * travels as the "adcode" extra to RewardAdopActivity.
	 */
	private String ui;
	private String gi;
	private String ci;
	private String cmi;
	private String ti;
	private String ii;
	private String igi;
	private String area_idx;
	private String tp;
	private String tar_price_agency;
	private String tar_price_fee;
	private String tar_price_adop;
	private String tr;

	public String getUi() { return ui; }
	public String getGi() { return gi; }
	public String getCi() { return ci; }
	public String getCmi() { return cmi; }
	public String getTi() { return ti; }
	public String getIi() { return ii; }
	public String getIgi() { return igi; }
	public String getArea_idx() { return area_idx; }
	public String getTp() { return tp; }
	public String getTar_price_agency() { return tar_price_agency; }
	public String getTar_price_fee() { return tar_price_fee; }
	public String getTar_price_adop() { return tar_price_adop; }
	public String getTr() { return tr; }

	/**
	 * Prints only ci, cmi, ii, area_idx and tr. Prices and the other fields stay out of logs.
	 */
	@Override
	public String toString() {
		return "RewardAdopEntry{campaign=" + ci + ", creative=" + cmi + ", item=" + ii + ", area=" + area_idx + ", region=" + tr + "}";
	}
}
