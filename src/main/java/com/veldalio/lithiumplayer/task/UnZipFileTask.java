/*
 * Extracts the .srt entries of a zip archive into an output directory on a background thread,
 * always under the single name subdata.srt. Arguments are the archive path, then the output
 * directory. onPreExecute reports the start, and on success onPostExecute passes urlSubUnzip,
 * written during extraction, to unzipSuccess. On failure it shows a toast if the context is still
 * alive.
 */
package com.veldalio.lithiumplayer.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.veldalio.lithiumplayer.callback.OnUnzipCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UnZipFileTask extends AsyncTask<String, Void, Boolean> {
    private OnUnzipCallback unZipListener;
    private WeakReference<Context> weakReference;
    /**
     * Absolute path of the last .srt written; it stays null when the archive has no .srt entry,
     * and unzipSuccess still gets called, with null.
     */
    private String urlSubUnzip;
    public UnZipFileTask(OnUnzipCallback unZipListener, WeakReference<Context> weakReference) {
        this.unZipListener = unZipListener;
        this.weakReference = weakReference;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before any background work starts.
        unZipListener.unZipStart();
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        String zipFile = strings[0];
        String location = strings[1];
        File file = new File(zipFile);
        // Any failure while opening or extracting, including a failed mkdirs or a failed copy,
        // returns false and shows a toast in onPostExecute.
        try (ZipFile zip = new ZipFile(file)) {
            Enumeration files = zip.entries();
            while (files.hasMoreElements()) {
                // Entries are handled in archive order, and every .srt overwrites the same file,
                // so the last one wins: en.srt followed by fr.srt leaves French in subdata.srt.
                unzipEntry(zip, (ZipEntry) files.nextElement(), location);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (aBoolean) {
            unZipListener.unzipSuccess(urlSubUnzip);
        } else {
            Context context = weakReference.get();
            if (context != null) {
                Toast.makeText(context, "Unzip sub error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void unzipEntry(ZipFile zipFile, ZipEntry entry, String outputDir) throws IOException {
        Log.e("output", "output dir = " + outputDir);
        // Directory entries are created under the output directory, though no extracted file is
        // written into them.
        if (entry.isDirectory()) {
            createDir(new File(outputDir, entry.getName()));
        } else {
            // The suffix match is case-sensitive, so an entry ending in .SRT is skipped, and
            // entries of other types are ignored.
            if (entry.getName().endsWith(".srt")) {
                String subFilename = "subdata.srt";
                File outputFile = new File(outputDir, subFilename);
                if (!outputFile.getParentFile().exists()) {
                    createDir(outputFile.getParentFile());
                }
                urlSubUnzip = outputFile.getAbsolutePath();
                BufferedInputStream inputBis = new BufferedInputStream(zipFile.getInputStream(entry));
                BufferedOutputStream outputBis = new BufferedOutputStream(new FileOutputStream(outputFile));
                try {
                    copyStream(inputBis, outputBis);
                } finally {
                    outputBis.close();
                    inputBis.close();
                }
            }
        }
    }

    private void createDir(File dir) {
        if (dir.exists()) {
            return;
        }
        // A failed mkdirs becomes a RuntimeException, which reaches the catch in doInBackground
        // and returns false.
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }
    /**
     * Copies in 1024-byte chunks until read returns -1; a read or write error fails the unzip.
     */
    public void copyStream(InputStream in, OutputStream out) {
        try {
            final int buffer_size = 1024;
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                // A read may return fewer than 1024 bytes, so only count bytes are written each
                // pass.
                int count = in.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                out.write(bytes, 0, count);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
