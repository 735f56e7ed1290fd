/*
 * Stand-in for Casty's media description (see Casty.java); the app's fork carries a WebVTT
 * subtitle track with the video.
 */
package pl.droidsonroids.casty;

public class MediaData {
    public final String url;
    public final String title;
    public final long position;
    public final String subtitleUrl;

    private MediaData(Builder builder) {
        url = builder.url;
        title = builder.title;
        position = builder.position;
        subtitleUrl = builder.subtitleUrl;
    }

    public static class Builder {
        private final String url;
        private String title;
        private long position;
        private String subtitleUrl;

        public Builder(String url) {
            this.url = url;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPosition(long position) {
            this.position = position;
            return this;
        }

        public Builder setSubtitle(String subtitleUrl) {
            this.subtitleUrl = subtitleUrl;
            return this;
        }

        public MediaData build() {
            return new MediaData(this);
        }
    }
}
