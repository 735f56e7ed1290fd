package com.fennera.sdk;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.fennera.manager.LogPrint;

/**
 * Hands a shortcut ad's install request (the "url" extra, a naversearchapp:// link) to the app
 * that installs home-screen shortcuts.
 */
public class FenneraService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing "url" extra only stops the service.
        String url = intent != null ? intent.getStringExtra("url") : null;
        if (url != null) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                LogPrint.e("shortcut", e);
            }
        }
        // stopSelf(startId) keeps the service alive while a newer start is still pending.
        stopSelf(startId);
        // Not restarted if killed, so no request is replayed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
