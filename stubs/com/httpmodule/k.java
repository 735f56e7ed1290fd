/*
 * Stand-in for com.httpmodule, a shrunk and renamed copy of OkHttp 3 that the com.fennera files
 * were built against: it keeps the shrunk names and hands on to OkHttp.
 *   k ~ Call, l ~ Callback, ak ~ Response, am ~ ResponseBody.
 */
package com.httpmodule;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class k {
    private final Call call;

    public k(Call call) {
        this.call = call;
    }

    /** enqueue(Callback) */
    public void a(final l callback) {
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                callback.a(k.this, e);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                try {
                    callback.a(k.this, new ak(response));
                } finally {
                    response.close();
                }
            }
        });
    }
}
