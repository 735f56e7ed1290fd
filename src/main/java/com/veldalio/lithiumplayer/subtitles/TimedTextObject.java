package com.veldalio.lithiumplayer.subtitles;

import java.util.TreeMap;

/**
 * A parsed subtitle file: its cues keyed by start time in milliseconds.
 */
public class TimedTextObject {
    public String fileName = "";
    /**
     * A TreeMap keeps cues in start order and holds one cue per start time.
     */
    public TreeMap<Integer, Caption> captions = new TreeMap<>();
}
