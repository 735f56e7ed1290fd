/*
 * Stand-in for Casty's player (see Casty.java): keeps the media handed to the cast device, until
 * the device disconnects.
 */
package pl.droidsonroids.casty;

public class CastyPlayer {
    private static MediaData loadedMedia;

    public void loadMediaAndPlay(MediaData mediaData) {
        loadedMedia = mediaData;
    }

    static void stop() {
        loadedMedia = null;
    }

    /** What the cast device plays, null before anything was handed to it. */
    public static MediaData getLoadedMedia() {
        return loadedMedia;
    }
}
