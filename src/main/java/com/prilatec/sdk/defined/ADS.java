/*
 * Collects the constants the ad code compares against: a string id per ad network, plus enums
 * whose getName strings name ad formats, log events, cache load states, advertising-id lookup
 * outcomes and two one-letter codes. It also has a lookup from a network id to a display label.
 * BaseInterstitial matches network ids in String switch cases, so each id must stay a compile-time
 * constant distinct from the others.
 */
package com.prilatec.sdk.defined;

public class ADS {
	//광고 네트워크 식별값들
	public static final String AD_ADOP = "2d4833cf-330b-11e8-bbc3-02c31b446301";
	public static final String AD_ADOP_REWARD = "143e7311-4538-11e9-9e1d-02c31b446301";
	public static final String AD_FACEBOOK = "9868ea6b-5afd-11e7-8214-02c31b446301";
	public static final String AD_ADPIE = "c7923801-a94e-11ea-8e02-021baddf8c08";
	public static final String AD_GOOGLE_ADMOB = "ce56da00-1a18-11e9-9ed2-02c31b446301";
	public static final String AD_GOOGLE_ADMANAGER = "41350b05-4415-44b2-8e17-b5fe52d1bd6e";
	public static final String AD_CAULY = "5d0d57c2-11db-4ef1-b6b7-ae0fca302a63";
	/**
	 * Unlike the other ids this is a plain word; getNetworkName maps it to "none" and the
	 * interstitial list filter drops entries carrying it.
	 */
	public static final String AD_HOUSE = "HOUSE";
	public static final String AD_MOPUB = "3419a3a1-4bc1-11ea-a87c-02c31b446301";
	public static final String AD_FENNERA = "259737b6-b23d-11e7-8214-02c31b446301";
	public static final String AD_ADFIT = "5e0ce4ec-57ec-4dbd-9703-dc330d027c40";
	public static final String AD_TAPJOY = "6c470ac8-6069-11eb-8e02-021baddf8c08";

	//광고 페이지 타입
	public static enum ADTYPE {
		TYPE_BANNER("banner"),
		TYPE_INTERSTITIAL("interstitial"),
		TYPE_REWARD("reward"),
		TYPE_CROSSMOB("crossmob"),
		TYPE_NATIVE("native"),
		TYPE_APPOPEN("appopen"),
		TYPE_OFFERWALL("offerwall"),
		TYPE_END("end");

		/**
		 * Set only by the constructor and read only through getName; the other enums below follow
		 * the same pattern.
		 */
		private String name;
		ADTYPE(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
	}

	//광고 Activity 클래스 이름
	public static enum CLASS {
		/**
		 * Stored as plain class-name text, so moving or renaming one of these activity classes
		 * leaves a stale string here.
		 */
		GOOGLE("com.google.android.gms.ads.AdActivity"),
		FACEBOOK("com.facebook.ads.AudienceNetworkActivity"),
		ADOP("com.prilatec.sdk.interstitial.InterstitialAdopActivity"),
		ADOPREWARD("com.prilatec.sdk.reward.atom.RewardAdopActivity"),
		ADPIE_I("com.gomfactory.adpie.sdk.InterstitialActivity"),
		ADPIE_R("com.gomfactory.adpie.sdk.videoads.VideoFullScreenActivity"),
		MOPUB_I("com.mopub.mobileads.MoPubActivity"),
		MOPUB_R("com.mopub.mobileads.MraidVideoPlayerActivity");

		private String name;
		CLASS(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
	}

	//광고 성공, 실패 값들
	public static enum LOGTYPE {
		/**
		 * BaseInterstitial sends these through ConnectionUtil.send_Log: req before each network
		 * attempt, load on the first success of a cycle, show when shown, a failure type when an
		 * attempt fails, and noshow once every list entry has failed.
		 */
		TYPE_REQ("req"),
		TYPE_NOFILL("nofill"),
		TYPE_LOAD("load"),
		TYPE_SHOW("show"),
		TYPE_CLICK("click"),
		TYPE_COMPLETE("complete"),
		TYPE_SKIP("skip"),
		TYPE_FAIL("fail"),
		TYPE_HOUSE("house"),
		TYPE_NOSHOW("noshow");

		private String name;
		LOGTYPE(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
	}

	//케시 로드 체크
	public static enum LOADSTATUS {
		/**
		 * BaseInterstitial keeps these names in loadStatus and compares them with equals: IDLE
		 * lets load start a new fetch, LOADING makes load do nothing, and LOADED makes isLoaded
		 * true.
		 */
		IDLE("idle"),
		LOADING("loading"),
		LOADED("loaded");

		private String name;
		LOADSTATUS(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
	}

	public static enum ADIDSTATUS {
		IO("IOException"),
		NOTAVAILABLE("GooglePlayServicesNotAvailableException"),
		REPAIRABLE("GooglePlayServicesRepairableException"),
		EXCEPTION("Exception"),
		GDPR("GDPRNOTCONSENT");

		private String name;
		ADIDSTATUS(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
	}

	public static enum COMPASSADTYPE {
		WARTERFALL("v"),
		BIDDING("b");

		private String name;
		COMPASSADTYPE(String name) {
			this.name = name;
		}
		public String getName() {
			return name;
		}
	}

	/**
	 * Uses a String switch, so _adType must not be null or a NullPointerException is thrown; any
	 * id without a case, such as AD_HOUSE or AD_TAPJOY, yields "none".
	 */
	public static String getNetworkName(String _adType) {
		String _strAdType = "";

		switch(_adType) {
			case ADS.AD_GOOGLE_ADMANAGER:
				_strAdType = "Google Ad Manager";
				break;
			case ADS.AD_CAULY:
				_strAdType = "Cauly";
				break;
			case ADS.AD_ADPIE:
				_strAdType = "Adpie";
				break;
			case ADS.AD_FACEBOOK:
				_strAdType = "Facebook";
				break;
			case ADS.AD_ADOP:
				_strAdType = "ADOP";
				break;
			case ADS.AD_ADOP_REWARD:
				_strAdType = "ADOP REWARD";
				break;
			case ADS.AD_GOOGLE_ADMOB:
				_strAdType = "Google AdMob";
				break;
			case ADS.AD_MOPUB:
				_strAdType = "Mopub";
				break;
			case ADS.AD_FENNERA:
				_strAdType = "Fennera";
				break;
			case ADS.AD_ADFIT:
				_strAdType = "Adfit";
				break;
			default:
				_strAdType = "none";
		}
		return _strAdType;
	}

}
