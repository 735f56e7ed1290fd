/*
 * Wraps one rewarded-video ad whose settings arrive as a JSON string inside an AdEntry. The
 * constructor parses that string once into a RewardAdopEntry, which later calls reuse. A caller
 * sets a listener, then calls loadAd to fire an "imp" tracking request and notify the listener,
 * and show to open RewardAdopActivity with the parsed entry. Tracking requests run on a background
 * AsyncTask that builds a query URL from the entry's fields and only logs the response. onPause
 * and onResume reach the activity through its static context field, not through this object.
 */
package com.prilatec.sdk.reward.atom;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.prilatec.sdk.AdEntry;
import com.prilatec.sdk.ConnectionUtil;
import com.prilatec.sdk.LogUtil;
import com.prilatec.sdk.defined.ADS;
import com.google.gson.Gson;

public class RewardedVideoAdop {

    /**
     * Tag passed to every LogUtil.write_Log call in this file, including calls from the static
     * nested task.
     */
    private static final String appLogSpecKey = ADS.AD_ADOP_REWARD;

    private RewardAdopEntry rewardAdopEntry;


    private AdEntry mAdinfo;
    private Context mContext;
    private RewardAdopListener mRewardAdopListener = null;


    /**
     * Throws when adinfo is null or its ad code cannot be parsed. Callers get a plain Exception
     * carrying only the original message, and the ad entry is logged first when it exists.
     */
    public RewardedVideoAdop(Context context, AdEntry adinfo) throws Exception {
        mContext = context;
        mAdinfo = adinfo;
        try {
            // Each instance keeps its own parsed entry for show() and its tracking requests.
            rewardAdopEntry = adopRewardInfoJsonToObject(adinfo.getAdcode());
        } catch (Exception e) {

            e.printStackTrace();
            if (adinfo != null) {
                LogUtil.write_Log(appLogSpecKey, adinfo.toString());
            }
            if (rewardAdopEntry != null) {
                LogUtil.write_Log(appLogSpecKey, rewardAdopEntry.toString());
            }
            throw new Exception(e.getMessage());
        }
    }

    public void loadAd() {

        // mRewardAdopListener is dereferenced without a check, so setRewardAdopListener must come
        // first. The tracking request finishes asynchronously, so onLoadAd does not wait for it.
        requestAtomVideoLog("imp");
        mRewardAdopListener.onLoadAd();

    }

    public void setRewardAdopListener(RewardAdopListener RewardAdopListener) {
        // The same listener is also handed to the activity and card classes through their static
        // setters, so events raised there reach this caller.
        this.mRewardAdopListener = RewardAdopListener;

        RewardAdopActivity.setRewardAdopListener(mRewardAdopListener);
        RewardAdopCard.setRewardAdopListener(mRewardAdopListener);

    }

    public void show() {
        Intent intent = new Intent(mContext, RewardAdopActivity.class);
        // The whole parsed entry travels to the activity under the "adcode" key, so the activity
        // does not need this object.
        intent.putExtra("adcode", rewardAdopEntry);
        mContext.startActivity(intent);
        // onShowAd fires as soon as the launch is requested, before the activity has appeared.
        mRewardAdopListener.onShowAd();

    }

    public void onPause() {
        // Works only while RewardAdopActivity.mContext holds a running RewardAdopActivity;
        // otherwise the cast or the call fails.
        RewardAdopActivity activity = (RewardAdopActivity) RewardAdopActivity.mContext;
        activity.onPause();

    }

    public void onResume() {

        RewardAdopActivity activity = (RewardAdopActivity) RewardAdopActivity.mContext;

        activity.onResume();

    }

    private RewardAdopEntry adopRewardInfoJsonToObject(String AdoRewardInfo) throws Exception {

        // Gson fills RewardAdopEntry's fields from the matching JSON keys.
        return new Gson().fromJson(AdoRewardInfo, RewardAdopEntry.class);
    }

    /**
     * The task captures this instance's entry.
     */
    public void requestAtomVideoLog(String logTp) {

        // Each call starts a new task, so every event sends its own request.
        new AtomRewardTask(rewardAdopEntry, logTp).execute();

    }

    /**
     * The class is static, so it holds no reference to the outer ad object or its Context. It
     * works only from the entry and log type passed in.
     */
    public static class AtomRewardTask extends AsyncTask<Void, Void, String> {

        private RewardAdopEntry e;
        private String type;

        public AtomRewardTask(RewardAdopEntry e, String type) {
            this.e = e;
            this.type = type;
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {

                String url;
                // Both branches build the same query of fourteen parameters. The last one, ty, is
                // the type string, so "imp" gives the same URL either way. A null type makes the
                // switch throw, and the catch turns that into "400".
                switch (type) {
                    case "imp":
                        url = String.format("" +
                                        "https://atomvideolog.adop.cc/imp_v" + "?" +
                                        "u=" + "%s&" +
                                        "g=" + "%s&" +
                                        "c=" + "%s&" +
                                        "cm=" + "%s&" +
                                        "ta=" + "%s&" +
                                        "i=" + "%s&" +
                                        "ig=" + "%s&" +
                                        "ar=" + "%s&" +
                                        "tp=" + "%s&" +
                                        "pa=" + "%s&" +
                                        "pf=" + "%s&" +
                                        "pp=" + "%s&" +
                                        "rg=" + "%s&" +
                                        "ty=" + "%s"
                                , e.getUi()
                                , e.getGi()
                                , e.getCi()
                                , e.getCmi()
                                , e.getTi()
                                , e.getIi()
                                , e.getIgi()
                                , e.getArea_idx()
                                , e.getTp()
                                , e.getTar_price_agency()
                                , e.getTar_price_fee()
                                , e.getTar_price_adop()
                                , e.getTr()
                                , "imp");
                        break;

                    default:
                        url = String.format("" +
                                        "https://atomvideolog.adop.cc/imp_v" + "?" +
                                        "u=" + "%s&" +
                                        "g=" + "%s&" +
                                        "c=" + "%s&" +
                                        "cm=" + "%s&" +
                                        "ta=" + "%s&" +
                                        "i=" + "%s&" +
                                        "ig=" + "%s&" +
                                        "ar=" + "%s&" +
                                        "tp=" + "%s&" +
                                        "pa=" + "%s&" +
                                        "pf=" + "%s&" +
                                        "pp=" + "%s&" +
                                        "rg=" + "%s&" +
                                        "ty=" + "%s"
                                , e.getUi()
                                , e.getGi()
                                , e.getCi()
                                , e.getCmi()
                                , e.getTi()
                                , e.getIi()
                                , e.getIgi()
                                , e.getArea_idx()
                                , e.getTp()
                                , e.getTar_price_agency()
                                , e.getTar_price_fee()
                                , e.getTar_price_adop()
                                , e.getTr()
                                , type);
                        break;


                }

                // The raw response string is returned to onPostExecute, which only logs it.
                String response = ConnectionUtil.callApi(url);
                return response;
            } catch (Exception e) {
                // Any failure here ends up logged with this message, whether it comes from
                // formatting, a null entry or ConnectionUtil.callApi.
                LogUtil.write_Log(appLogSpecKey, "ADOP Atom Reward Tracking url encode error : " + e.toString());
            }

            // "400" is the result logged in onPostExecute whenever no response was obtained.
            return "400";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread after doInBackground, and this log line is the only effect
            // of a tracking request.
            LogUtil.write_Log(appLogSpecKey, "ADOP Atom Reward Tracking result : " + type + " : " + s);


        }
    }

}
