package com.veldalio.lithiumplayer.subtitles;

/**
 * One cue: the text shown from start to end, in milliseconds.
 */
public class Caption {
    /**
     * Defaults to "" so the parser can append to it and toFile can split it without a null check.
     */
    public int start;
    public int end;
    public String content = "";
}
