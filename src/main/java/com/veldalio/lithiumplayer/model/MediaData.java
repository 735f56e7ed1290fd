/*
 * Parcelable bundle for one playable item: movie id, play URL, name, year, cover and thumbnail,
 * episode and season positions and counts, current and total durations, a type int, a selection
 * flag, a list of Link objects, a cookie string, an IMDb id, subtitle URL and encoding, a language
 * index and a referer. Setters and getters only store and return values, with no checks or
 * conversions. The Parcel constructor and writeToParcel handle 22 fields in one fixed order, and
 * CREATOR rebuilds instances from a Parcel.
 */
package com.veldalio.lithiumplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MediaData implements Parcelable {

    /**
     * A String here, unlike Link's long mMovieId.
     */
    private String mMovieId;
    private String urlPlay;
    private String name;
    private String year;
    private String cover;
    private String episode_id;
    private int currentEpisode;
    private int count_episode;
    private long currentDuration;
    private String thumbnail;
    private int type;
    private int currentSeason;
    private int count_season;
    private long countDuration;
    /**
     * Written to the Parcel as one byte: 1 for true, 0 for false.
     */
    private boolean isSelected = false;
    /**
     * Stays null unless setLinks is called or a list is read from a Parcel.
     */
    private ArrayList<Link> links;
    private String cookie;
    /**
     * imdbId, subUrl and referer start as empty strings, while the other text fields start null.
     */
    private String imdbId = "";
    private String subUrl = "";
    private String subEncoding;
    /**
     * Starts at 23 unless setIndexLanguage changes it; nothing in this class reads meaning into
     * the number.
     */
    private int indexLanguage = 23;
    private String referer = "";

    /**
     * Fields are read in exactly writeToParcel's order; moving or adding one without matching both
     * sides shifts every later value.
     */
    protected MediaData(Parcel in) {
        mMovieId = in.readString();
        urlPlay = in.readString();
        name = in.readString();
        year = in.readString();
        cover = in.readString();
        episode_id = in.readString();
        currentEpisode = in.readInt();
        count_episode = in.readInt();
        currentDuration = in.readLong();
        thumbnail = in.readString();
        type = in.readInt();
        currentSeason = in.readInt();
        count_season = in.readInt();
        countDuration = in.readLong();
        // Any nonzero byte counts as true, matching the 1 that writeToParcel writes.
        isSelected = in.readByte() != 0;
        // Each element is rebuilt through Link.CREATOR; a null list written by writeTypedList
        // reads back as null.
        links = in.createTypedArrayList(Link.CREATOR);
        cookie = in.readString();
        imdbId = in.readString();
        subUrl = in.readString();
        subEncoding = in.readString();
        indexLanguage = in.readInt();
        referer = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mMovieId);
        dest.writeString(urlPlay);
        dest.writeString(name);
        dest.writeString(year);
        dest.writeString(cover);
        dest.writeString(episode_id);
        dest.writeInt(currentEpisode);
        dest.writeInt(count_episode);
        dest.writeLong(currentDuration);
        dest.writeString(thumbnail);
        dest.writeInt(type);
        dest.writeInt(currentSeason);
        dest.writeInt(count_season);
        dest.writeLong(countDuration);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        // Each Link writes itself, including its nested Cookie, so Link's own field order applies
        // inside this entry.
        dest.writeTypedList(links);
        dest.writeString(cookie);
        dest.writeString(imdbId);
        dest.writeString(subUrl);
        dest.writeString(subEncoding);
        dest.writeInt(indexLanguage);
        dest.writeString(referer);
    }

    /**
     * Parcel calls createFromParcel to rebuild a MediaData, such as when one is read back from an
     * Intent extra.
     */
    public static final Creator<MediaData> CREATOR = new Creator<MediaData>() {
        @Override
        public MediaData createFromParcel(Parcel in) {
            return new MediaData(in);
        }

        @Override
        public MediaData[] newArray(int size) {
            return new MediaData[size];
        }
    };

    public void setImdbId(String imdbId) {
        this.imdbId = imdbId;
    }

    public String getImdbId() {
        return imdbId;
    }


    public String getReferer() {
        return referer;
    }

    public int getIndexLanguage() {
        return indexLanguage;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setIndexLanguage(int indexLanguage) {
        this.indexLanguage = indexLanguage;
    }

    /**
     * Leaves every field at its initializer value: defaults above, otherwise null, 0 or false.
     */
    public MediaData() {
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCurrentDuration(long currentDuration) {
        this.currentDuration = currentDuration;
    }

    public void setCount_episode(int count_episode) {
        this.count_episode = count_episode;
    }

    public void setCount_season(int count_season) {
        this.count_season = count_season;
    }

    public void setCountDuration(long countDuration) {
        this.countDuration = countDuration;
    }

    public void setCurrentEpisode(int currentEpisode) {
        this.currentEpisode = currentEpisode;
    }

    public void setCurrentSeason(int currentSeason) {
        this.currentSeason = currentSeason;
    }

    public int getCurrentSeason() {
        return currentSeason;
    }

    public void setSubUrl(String subUrl) {
        this.subUrl = subUrl;
    }


    public void setSubEncoding(String subEncoding) {
        this.subEncoding = subEncoding;
    }

    public String getSubEncoding() {
        return subEncoding;
    }

    public String getSubUrl() {
        return subUrl;
    }

    public int getCount_episode() {
        return count_episode;
    }

    public int getCount_season() {
        return count_season;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public String getCookie() {
        return cookie;
    }

    public void setUrlPlay(String url_play) {
        this.urlPlay = url_play;
    }

    /**
     * Stores the given list itself, so later changes by the caller show through getLinks.
     */
    public void setLinks(ArrayList<Link> links) {
        this.links = links;
    }

    public ArrayList<Link> getLinks() {
        return links;
    }

    public String getUrlPlay() {
        return urlPlay;
    }

    public int getCurrentEpisode() {
        return currentEpisode;
    }

    public long getCountDuration() {
        return countDuration;
    }

    public long getCurrentDuration() {
        return currentDuration;
    }


    /**
     * Any int is accepted; the value is only stored and passed through the Parcel.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setMovieId(String mMovieId) {
        this.mMovieId = mMovieId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setEpisode_id(String episode_id) {
        this.episode_id = episode_id;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMovieId() {
        return mMovieId;
    }

    public String getName() {
        return name;
    }

    public String getYear() {
        return year;
    }

    public String getCover() {
        return cover;
    }

    public String getEpisode_id() {
        return episode_id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getType() {
        return type;
    }


    @Override
    public int describeContents() {
        return 0;
    }
}
