/*
 * Contract for a subtitle format that parses a named stream in a given encoding into a
 * TimedTextObject and renders one back.
 */
package com.veldalio.lithiumplayer.subtitles;

import java.io.IOException;
import java.io.InputStream;

public interface TimedTextFileFormat {

    TimedTextObject parseFile(String fileName , InputStream is, String mEncoding) throws IOException, FatalParsingException;

    Object toFile(TimedTextObject tto);
}
