package com.prilatec.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's server: the ad list of a zone, and the log of every ad event. Its address is the
 * setting "adsdk.server" (a system property), by default a placeholder host.
 */
public class ConnectionUtil {
	public static final String DEFAULT_SERVER = "http://adsdk-server.example";
	/** One thread, so the server gets the logs in the order the events happened. */
	private static final ExecutorService logExecutor = Executors.newSingleThreadExecutor();

	private static String server() {
		// Read on every call, so a changed property applies to the next request.
		return System.getProperty("adsdk.server", DEFAULT_SERVER);
	}

	/** The request for the ad list of the entry's zone. */
	public static String makeUrl(AdEntry entry, String country) {
		// The zone id is encoded as one path segment, and appendQueryParameter encodes each query
		// value.
		return Uri.parse(server() + "/sdk/zone/" + Uri.encode(entry.getZoneid())).buildUpon()
				.appendQueryParameter("adid", entry.getAdid())
				.appendQueryParameter("country", country)
				.appendQueryParameter("os", "android")
				.appendQueryParameter("osver", String.valueOf(Build.VERSION.SDK_INT))
				.build().toString();
	}

	/** The JSON answer of url, or null when there is none. */
	public static JSONObject getJSONFromUrl(String url) {
		try {
			// Any failure, whether network, non-200 status or malformed JSON, is logged and gives
			// null, so callers must check for null.
			return new JSONObject(callApi(url));
		} catch (Exception e) {
			LogUtil.write_Log("", "getJSONFromUrl error : " + e.toString());
			return null;
		}
	}

	/** Logs one event (logType: req, load, nofill, ...) of an ad of adType (banner, ...). */
	public static void send_Log(Context context, String adType, String logType, AdEntry entry) {
		final String url = Uri.parse(server() + "/sdk/log").buildUpon()
				.appendQueryParameter("adtype", adType)
				.appendQueryParameter("logtype", logType)
				.appendQueryParameter("zoneid", entry.getZoneid())
				.appendQueryParameter("realzoneid", entry.getRealzoneid())
				.appendQueryParameter("network", entry.getAdtype())
				.appendQueryParameter("areaidx", entry.getAreaidx())
				.appendQueryParameter("advidx", entry.getAdvidx())
				.appendQueryParameter("uuid", entry.getUuid())
				.appendQueryParameter("adid", entry.getAdid())
				.build().toString();
		logExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// A failed log is written to logcat and dropped, never retried.
				try {
					callApi(url);
				} catch (IOException e) {
					LogUtil.write_Log("", "send_Log error : " + e.toString());
				}
			}
		});
	}

	/** The body of the answer to a GET of url. */
	public static String callApi(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 10 s each for connect and read, so a stalled server ends in an IOException instead
			// of holding the thread.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Only 200 counts as success. Other 2xx codes such as 204 throw too.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			// The body is read as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			// Runs on every path, the error ones included.
			connection.disconnect();
		}
	}
}
