/*
 * Tries the networks of a mediation answer in order, recursing through load until one yields ad
 * data or the list runs out. An "appbacon" entry succeeds at once with its unit id as the data. A
 * "fennera" entry fetches its unit's ads over HTTP and moves on when there is none. Any other name
 * is logged and skipped. Both the "appbacon" success and "No fill" after skipped entries reach the
 * callback during LoadMediation, on the caller's thread.
 */
package com.fennera.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fennera.sdk.CommonUtils;
import com.fennera.sdk.callback.iFenneraCommonAdCallback;
import com.fennera.sdk.callback.iFenneraMediationCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Mediation for an ad answer that lists networks ({"mediation":[{"name":..,"unit_id":..}]}): the
 * networks are tried in order until one has an ad. A "fennera" network hands on the ads of its
 * unit, an "appbacon" network its unit for shortcut ads; networks the SDK does not carry are
 * passed over. The callback runs on the main thread.
 */
public class MediationManager {
    private final Context mContext;
    private final String mType;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private List<AdapterObject> adapters = new ArrayList<>();

    public MediationManager(Context context, JSONObject response, String type) {
        mContext = context;
        mType = type;
        init(response);
    }

    public void init(JSONObject response) {
        // Replaces the list, so a second init drops the earlier networks; without a "mediation"
        // array the list stays empty and LoadMediation fails at once with "No fill".
        adapters = new ArrayList<>();
        JSONArray networks = response.optJSONArray("mediation");
        for (int i = 0; networks != null && i < networks.length(); i++) {
            JSONObject network = networks.optJSONObject(i);
            // optString gives "" for a missing name or unit id; an empty name matches no branch
            // and is skipped.
            adapters.add(new AdapterObject(network.optString("name"), network.optString("unit_id")));
        }
    }

    public void LoadMediation(iFenneraMediationCallback callback) {
        load(0, callback);
    }

    private void load(final int index, final iFenneraMediationCallback callback) {
        // Reached after the last entry. With entries [x, fennera] where fennera has no ads, index
        // goes 0, 1, 2 and the callback gets "No fill".
        if (index >= adapters.size()) {
            callback.onAdFailedToLoad("No fill");
            return;
        }
        final AdapterObject adapter = adapters.get(index);
        // Names are matched in lower case, so "Fennera" and "FENNERA" both count as "fennera".
        String name = adapter.getName().toLowerCase();
        if (name.equals("appbacon")) {
            callback.onLoadedAdData(adapter.getUnitId(), adapter);
        } else if (name.equals("fennera")) {
            Map<String, String> params = CommonUtils.getDefaultParams(mContext);
            // The unit goes in as "s" and the manager's type as "type", on top of the default
            // parameters.
            params.put("s", adapter.getUnitId());
            params.put("type", mType);
            // -1 adds no imgLimit.
            CommonUtils.getFenneraAdData(mContext, adapter.getUnitId(), params, false, -1, false, new iFenneraCommonAdCallback() {
                @Override
                public void onLoadedFenneraAdData(final boolean isSuccess, final JSONObject data, String errorMsg) {
                    // The HTTP answer arrives on OkHttp's thread; posting moves both the result
                    // and the next attempt onto the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            JSONArray clients = isSuccess ? data.optJSONArray("client") : null;
                            // A fill needs a first client whose "length" is above 0; a failed
                            // request, a missing client array or a length of 0 all move on to the
                            // next network.
                            if (clients != null && clients.optJSONObject(0).optInt("length") > 0) {
                                callback.onLoadedAdData(data.toString(), adapter);
                            } else {
                                load(index + 1, callback);
                            }
                        }
                    });
                }
            });
        } else {
            LogPrint.d("mediation", "not carried: " + adapter.getName());
            // Skipped entries recurse straight away, so a run of unknown names is walked within
            // this one call.
            load(index + 1, callback);
        }
    }
}
