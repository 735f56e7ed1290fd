/*
 * Builds GET calls without starting them, all through one shared OkHttp client; callers enqueue
 * them. The url first passes through Url.resolve, so the configured server takes the place of a
 * known ad host.
 */
package com.fennera.manager;

import android.content.Context;

import com.fennera.sdk.Url;

import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * GET requests to the ad server; params, when given, go into the query.
 */
public class FenneraHttpService {
    /**
     * A single client, so that every call shares its connection pool and dispatcher threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static Call get(Context context, String url, Map<String, String> params) {
        HttpUrl.Builder builder = HttpUrl.get(Url.resolve(url)).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // The builder percent-encodes keys and values; null params add nothing.
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return client.newCall(new Request.Builder().url(builder.build()).get().build());
    }
}
