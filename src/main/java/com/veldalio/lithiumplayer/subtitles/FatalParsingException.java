package com.veldalio.lithiumplayer.subtitles;

/**
 * Thrown when a subtitle file cannot be read as its format at all.
 */
public class FatalParsingException extends Exception {
    /**
     * Checked, so every caller of parseFile has to handle a file with no usable cue.
     */
    public FatalParsingException(String message) {
        super(message);
    }
}
