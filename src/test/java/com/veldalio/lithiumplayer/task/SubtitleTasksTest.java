/*
 * Covers four subtitle steps: unzipping a downloaded archive to an SRT file, parsing SRT text in a
 * chosen charset, rejecting text that has no cues, and converting SRT to WebVTT. The shared SRT
 * fixture holds two cues with CRLF line ends. The first cue's text contains a comma and the second
 * has accented letters, so both separator handling and decoding show in the results. Each task
 * test waits on its callback, except the failed unzip, which waits on the latest toast.
 */
package com.veldalio.lithiumplayer.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.veldalio.lithiumplayer.Wait;
import com.veldalio.lithiumplayer.callback.OnUnzipCallback;
import com.veldalio.lithiumplayer.subtitles.Caption;
import com.veldalio.lithiumplayer.subtitles.FormatSRT;
import com.veldalio.lithiumplayer.subtitles.TimedTextObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SubtitleTasksTest {
    /**
     * Cue times: 1000 to 3500 ms, and 62250 to 64000 ms (1 min 2.250 s is 62250 ms).
     */
    static final String SRT = "1\r\n00:00:01,000 --> 00:00:03,500\r\nHello, world\r\n\r\n"
            + "2\r\n00:01:02,250 --> 00:01:04,000\r\nCafé crème\r\nsecond line\r\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Records the reported path and sets done; a failed unzip never calls unzipSuccess, so done
     * stays false.
     */
    private static class Unzip implements OnUnzipCallback {
        boolean done;
        String path;

        @Override
        public void unZipStart() {
        }

        @Override
        public void unzipSuccess(String s) {
            path = s;
            done = true;
        }
    }

    @Test
    public void zipIsUnpackedToTheSrtAndABrokenOneToasts() throws IOException {
        File zip = folder.newFile("sub.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // The text entry comes first and the SRT second. The task is expected to skip the text
        // entry and write the SRT as subdata.srt in the output folder, whatever the entry was
        // called.
        out.putNextEntry(new ZipEntry("readme.txt"));
        out.write("not a subtitle".getBytes());
        out.putNextEntry(new ZipEntry("Big.Buck.Bunny.srt"));
        out.write(SRT.getBytes("UTF-8"));
        out.close();
        File outDir = new File(folder.getRoot(), "out");
        final Unzip unzip = new Unzip();
        // The application context is passed through a WeakReference; it is needed for the toast.
        new UnZipFileTask(unzip, new WeakReference<>(RuntimeEnvironment.getApplication()))
                .execute(zip.getAbsolutePath(), outDir.getAbsolutePath());
        Wait.until(() -> unzip.done);
        assertEquals(new File(outDir, "subdata.srt").getAbsolutePath(), unzip.path);
        // The unpacked file must match the fixture byte for byte, CRLFs included.
        assertEquals(SRT, new String(Files.readAllBytes(new File(unzip.path).toPath()), "UTF-8"));
        assertFalse(new File(outDir, "readme.txt").exists());

        File broken = folder.newFile("broken.zip");
        Files.write(broken.toPath(), "this is no zip".getBytes());
        final Unzip failed = new Unzip();
        new UnZipFileTask(failed, new WeakReference<>(RuntimeEnvironment.getApplication()))
                .execute(broken.getAbsolutePath(), outDir.getAbsolutePath());
        // A file that is not a zip must give the toast "Unzip sub error" and no success call.
        Wait.until(() -> "Unzip sub error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(failed.done);
    }

    @Test
    public void srtIsParsedWithTheGivenEncoding() throws IOException {
        File srt = folder.newFile("movie.srt");
        // Encoded in windows-1252, so the accented letters decode correctly only when that charset
        // is used.
        Files.write(srt.toPath(), SRT.getBytes(Charset.forName("windows-1252")));
        final TimedTextObject[] parsed = new TimedTextObject[1];
        ParseSubtitleTask task = new ParseSubtitleTask(srt.getAbsolutePath(), "windows-1252");
        // The callback receives the stream, the encoding and a FormatSRT; a parse exception
        // becomes an AssertionError on whichever thread runs the callback.
        task.setOnParseSubtitleCallback((is, encoding, formatSRT) -> {
            try {
                parsed[0] = formatSRT.parseFile("movie.srt", is, encoding);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        task.execute();
        Wait.until(() -> parsed[0] != null);
        // Captions are keyed by start time in ms, so the two cues sit at 1000 and 62250.
        assertEquals(2, parsed[0].captions.size());
        Caption first = parsed[0].captions.get(1000);
        assertEquals(3500, first.end);
        assertEquals("Hello, world", first.content);
        Caption second = parsed[0].captions.get(62250);
        assertEquals(64000, second.end);
        // A cue's lines are joined with "\n"; the CR of each CRLF is dropped.
        assertEquals("Café crème\nsecond line", second.content);
    }

    @Test
    public void aFileWithoutCuesIsNotSrt() throws IOException {
        try {
            // "just text" has no cue, so a FatalParsingException that names the file is expected;
            // the AssertionError below runs only if parseFile returns.
            new FormatSRT().parseFile("x.srt", new java.io.ByteArrayInputStream("just text".getBytes()), "UTF-8");
            throw new AssertionError("parsed");
        } catch (com.veldalio.lithiumplayer.subtitles.FatalParsingException expected) {
            assertTrue(expected.getMessage().contains("x.srt"));
        }
    }

    @Test
    public void vttKeepsTheCommasOfTheText() throws IOException {
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        File srt = folder.newFile("movie.srt");
        Files.write(srt.toPath(), SRT.getBytes("UTF-8"));
        final File[] vtt = new File[1];
        // The converter reports the written file through its callback.
        new ConvertStrToVttTask(file -> vtt[0] = file).execute(srt);
        Wait.until(() -> vtt[0] != null);
        String text = new String(Files.readAllBytes(vtt[0].toPath()), "UTF-8");
        assertTrue(text.startsWith("WEBVTT\n\n"));
        // Commas in the timestamps become dots, the comma inside "Hello, world" stays, and lines
        // end with LF.
        assertTrue(text.contains("00:00:01.000 --> 00:00:03.500\nHello, world\n"));
        assertTrue(text.contains("00:01:02.250 --> 00:01:04.000\n"));
    }
}
