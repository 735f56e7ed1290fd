/*
 * Parcelable record for one playable link: host and URL, size and quality text, two color ints,
 * source and codec labels, sort data, an optional Cookie, a numeric size, a movie id, a type int
 * and a referer. Plain setters and getters fill and read it. The Parcel constructor and
 * writeToParcel handle 17 fields in the same fixed order, and MediaData carries a list of these
 * through CREATOR.
 */
package com.veldalio.lithiumplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Link implements Parcelable {

    private String host;
    private String url;
    private String size;
    private String quality;
    /**
     * Starts at -1 from the no-argument constructor, while colorTwo stays 0.
     */
    private int colorCode;
    private String source_label;
    private String thirdparty;
    private String videoType;
    private String audioCodec;
    private String infoTwo;
    private String sortData;
    private Cookie cookie;
    private int colorTwo;
    /**
     * Numeric size kept apart from the size string; it is not derived from that string here.
     */
    private double realSize;
    /**
     * Stored as a long here, while MediaData keeps its movie id as a String.
     */
    private long mMovieId;
    private int mType;
    private String referer;

    /**
     * Most text fields start as empty strings and colorCode as -1; host, url, quality, sortData
     * and cookie stay null and the remaining numbers stay 0.
     */
    public Link() {
        size = "";
        colorCode = -1;
        source_label = "";
        thirdparty = "";
        videoType = "";
        audioCodec = "";
        infoTwo = "";
        referer = "";
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; any mismatch shifts every
     * later value and corrupts the object.
     */
    protected Link(Parcel in) {

        host = in.readString();
        url = in.readString();
        size = in.readString();
        quality = in.readString();
        colorCode = in.readInt();
        source_label = in.readString();
        thirdparty = in.readString();
        videoType = in.readString();
        audioCodec = in.readString();
        infoTwo = in.readString();
        sortData = in.readString();
        // Uses Cookie's class loader to find its CREATOR; a null cookie written by writeParcelable
        // reads back as null.
        cookie = in.readParcelable(Cookie.class.getClassLoader());
        colorTwo = in.readInt();
        realSize = in.readDouble();
        mMovieId = in.readLong();
        mType = in.readInt();
        referer = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeString(url);
        dest.writeString(size);
        dest.writeString(quality);
        dest.writeInt(colorCode);
        dest.writeString(source_label);
        dest.writeString(thirdparty);
        dest.writeString(videoType);
        dest.writeString(audioCodec);
        dest.writeString(infoTwo);
        dest.writeString(sortData);
        // The nested Cookie writes its three strings through its own writeToParcel, passing the
        // same flags.
        dest.writeParcelable(cookie, flags);
        dest.writeInt(colorTwo);
        dest.writeDouble(realSize);
        dest.writeLong(mMovieId);
        dest.writeInt(mType);
        dest.writeString(referer);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public int getColorCode() {
        return colorCode;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }

    public String getSource_label() {
        return source_label;
    }

    public void setSource_label(String source_label) {
        this.source_label = source_label;
    }

    public String getThirdparty() {
        return thirdparty;
    }

    public void setThirdparty(String thirdparty) {
        this.thirdparty = thirdparty;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public String getInfoTwo() {
        return infoTwo;
    }

    public void setInfoTwo(String infoTwo) {
        this.infoTwo = infoTwo;
    }


    public String getSortData() {
        return sortData;
    }

    public void setSortData(String sortData) {
        this.sortData = sortData;
    }

    public Cookie getCookie() {
        return cookie;
    }

    public void setCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    public int getColorTwo() {
        return colorTwo;
    }

    public void setColorTwo(int colorTwo) {
        this.colorTwo = colorTwo;
    }

    public double getRealSize() {
        return realSize;
    }

    public void setRealSize(double realSize) {
        this.realSize = realSize;
    }

    public long getmMovieId() {
        return mMovieId;
    }

    public void setmMovieId(long mMovieId) {
        this.mMovieId = mMovieId;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    /**
     * Parcel calls createFromParcel to rebuild a Link; MediaData's createTypedArrayList uses this
     * for each list element.
     */
    public static final Creator<Link> CREATOR = new Creator<Link>() {
        @Override
        public Link createFromParcel(Parcel in) {
            return new Link(in);
        }

        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }
    };

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
