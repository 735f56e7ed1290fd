package com.veldalio.lithiumplayer.util;

/**
 * Extras of the intent that starts the player.
 */
public class IntentUtil {
    public static final String MOVIE_ID = "movie_id";
    public static final String MOVIE_PLAY_URL = "path";
    public static final String MOVIE_TITLE = "name";
}
