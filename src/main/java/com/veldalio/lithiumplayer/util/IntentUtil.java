package com.veldalio.lithiumplayer.util;

/**
 * Extras of the intent that starts the player.
 */
public class IntentUtil {
    public static final String MOVIE_ID = "movie_id";
    /**
     * The key strings, not the constant names, are what the sender must put in the intent.
     */
    public static final String MOVIE_PLAY_URL = "path";
    public static final String MOVIE_TITLE = "name";
    /** A partner app's launch: its MediaData, its caller id and the id of its record. */
    public static final String MEDIA_DATA = "media_data";
    public static final String CALLER_ID = "caller_id";
    public static final String RECORD_ID = "record_id";
}
