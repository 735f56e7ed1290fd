/*
 * Downloads a subtitle URL into a fixed file in the external Download folder and reports the
 * resulting path or an error to the callback. Before the download, any URL containing
 * "opensubtitles" first triggers an XML-RPC LogOut call to the OpenSubtitles API with an empty
 * argument. Start, success and error callbacks all run on the UI thread.
 */
package com.veldalio.lithiumplayer.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.veldalio.lithiumplayer.callback.DownloadSubCallback;
import com.veldalio.lithiumplayer.util.TinyDB;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class DownloadSubTask extends AsyncTask<String, String, String> {

    private DownloadSubCallback downloadSubCallback;
    private TinyDB tinDB;
    public DownloadSubTask(DownloadSubCallback downloadSubCallback, Context context) {
        this.downloadSubCallback = downloadSubCallback;
        tinDB = new TinyDB(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the callback can show progress UI first.
        downloadSubCallback.downloadSubStart();
    }

    @Override
    protected String doInBackground(String... strings) {
        // This is a substring match on the whole URL string, not a check of its host.
        if (strings[0].contains("opensubtitles")) {
            try {
                XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
                config.setServerURL(new URL("http://api.opensubtitles.org/xml-rpc"));
                XmlRpcClient client = new XmlRpcClient();
                client.setConfig(config);
                // Any failure here is only printed, and the download below still runs.
                Map result = (Map) client.execute("LogOut", new Object[]{""});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            File rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
            URL url = new URL(strings[0]);
            URLConnection connection = url.openConnection();
            connection.connect();
            InputStream input = new BufferedInputStream(connection.getInputStream());
            // The fixed name has no extension, and each download overwrites the previous file.
            File saveFile = new File(rootFolder.getAbsolutePath(), "download_sub_file");
            BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(saveFile.getAbsolutePath()));
            byte[] data = new byte[1024];
            int count;
            // Copies the stream in chunks of up to 1024 bytes until read returns -1 at end of
            // stream.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            // Rebuilt from the same parts as saveFile, so it names the file just written.
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download" + "/" + "download_sub_file";
        } catch (Exception e) {
        }
        // Any exception during the download ends here, and onPostExecute reports it as an error.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // TextUtils.isEmpty treats both null and "" as empty, so the null from a failure routes to
        // downloadSubError.
        if (!TextUtils.isEmpty(s)) {
            downloadSubCallback.downloadSubSuccess(s);
        } else {
            downloadSubCallback.downloadSubError();
        }
    }
}
