/*
 * Parses SubRip text into a TimedTextObject and writes one back out as an array of lines.
 * parseFile reads line by line: a line holding a time range opens a new Caption, keyed in the
 * TreeMap by its start. Later non-blank lines are appended to that Caption, and a blank line
 * closes it. A cue number comes right after a blank line, when no caption is open, so it is
 * dropped. toFile walks the map in start order and numbers the cues again from 1, so the numbers
 * in the source file are never kept.
 */
package com.veldalio.lithiumplayer.subtitles;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SubRip (.srt): numbered cues, each a "00:00:01,000 --> 00:00:02,500" line and its text lines,
 * separated by blank lines.
 */
public class FormatSRT implements TimedTextFileFormat {
    /**
     * Hours may have any number of digits. The fraction may follow a comma or a dot and may have
     * one to three digits. find() is used rather than matches(), so text around the range on the
     * same line is ignored.
     */
    private static final Pattern TIMES = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{1,3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{1,3})");

    @Override
    public TimedTextObject parseFile(String fileName, InputStream is, String mEncoding) throws IOException, FatalParsingException {
        TimedTextObject tto = new TimedTextObject();
        tto.fileName = fileName;
        // A null or empty encoding falls back to UTF-8. Any other name is passed to
        // InputStreamReader as it is.
        String charset = mEncoding == null || mEncoding.isEmpty() ? "UTF-8" : mEncoding;
        BufferedReader br = new BufferedReader(new InputStreamReader(is, charset));
        Caption caption = null;
        String line;
        while ((line = br.readLine()) != null) {
            // Every byte-order-mark character on the line is removed, not just one at the start.
            // Trimming makes a line of only spaces count as blank, which closes the open cue.
            line = line.replace("\uFEFF", "").trim();
            Matcher m = TIMES.matcher(line);
            if (m.find()) {
                caption = new Caption();
                caption.start = toMs(m, 1);
                caption.end = toMs(m, 5);
                // Two cues with the same start share a key, so the later one replaces the earlier
                // one in the map.
                tto.captions.put(caption.start, caption);
            } else if (line.isEmpty()) {
                // Once the cue is closed, text lines are ignored until the next time range.
                caption = null;
            } else if (caption != null) {
                // Lines of a cue are joined with "\n", which toFile splits again to write them
                // back.
                caption.content = caption.content.isEmpty() ? line : caption.content + "\n" + line;
            }
        }
        // A file in which no time range was found at all is rejected rather than returned empty.
        if (tto.captions.isEmpty()) {
            throw new FatalParsingException("No SRT cue in " + fileName);
        }
        return tto;
    }

    @Override
    public Object toFile(TimedTextObject tto) {
        ArrayList<String> lines = new ArrayList<>();
        int index = 1;
        for (Caption caption : tto.captions.values()) {
            lines.add(String.valueOf(index++));
            lines.add(toTime(caption.start) + " --> " + toTime(caption.end));
            for (String text : caption.content.split("\n")) {
                lines.add(text);
            }
            lines.add("");
        }
        return lines.toArray(new String[0]);
    }

    private static int toMs(Matcher m, int group) {
        // Pads the fraction on the right, so "5" becomes 500 ms and "05" becomes 50 ms. For
        // example, 01:02:03,5 gives ((1*60+2)*60+3)*1000+500 = 3723500.
        String millis = (m.group(group + 3) + "00").substring(0, 3);
        return ((Integer.parseInt(m.group(group)) * 60 + Integer.parseInt(m.group(group + 1))) * 60
                + Integer.parseInt(m.group(group + 2))) * 1000 + Integer.parseInt(millis);
    }

    private static String toTime(int ms) {
        // 3723500 is written as 01:02:03,500. The hours field grows past two digits when needed,
        // and the comma separator follows SubRip.
        return String.format(java.util.Locale.US, "%02d:%02d:%02d,%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }
}
