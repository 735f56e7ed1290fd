/*
 * Records playback state for one title: id, name, year, cover, thumbnail and episode id strings,
 * current and total counts for episodes and seasons, current and total durations, a type code and
 * a selection flag. It is Parcelable. The protected constructor and writeToParcel walk the same
 * fourteen fields in the same order, mixing strings, ints, longs and one byte. CREATOR rebuilds
 * instances through that constructor.
 */
package com.veldalio.lithiumplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecentOnePlayer implements Parcelable {
	private String mMovieId;
	private String name;
	private String year;
	private String cover;
	private String episode_id;
	private String thumbnail;
	/**
	 * Starts false for the no-arg constructor; it is parcelled, so a restored copy keeps whatever
	 * flag was set.
	 */
	private boolean isSelected = false;
	private int type, currentEpisode, count_episode, currentSeason, count_season;
	private long currentDuration, countDuration;

	public RecentOnePlayer() {
	}

	/**
	 * The field order here must mirror writeToParcel exactly, including thumbnail between
	 * currentDuration and type. Typed reads are positional, so any mismatch shifts every later
	 * field and can read bytes of an int as part of a long.
	 */
	protected RecentOnePlayer(Parcel in) {
		mMovieId = in.readString();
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
		// The boolean travels as one byte, written as 1 or 0; any nonzero byte reads back as true.
		isSelected = in.readByte() != 0;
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

	public static final Creator<RecentOnePlayer> CREATOR = new Creator<RecentOnePlayer>() {
		@Override
		public RecentOnePlayer createFromParcel(Parcel in) {
			return new RecentOnePlayer(in);
		}

		@Override
		public RecentOnePlayer[] newArray(int size) {
			return new RecentOnePlayer[size];
		}
	};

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

	public int getCount_episode() {
		return count_episode;
	}

	public int getCount_season() {
		return count_season;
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
		return this.mMovieId;
	}

	public String getName() {
		return this.name;
	}

	public String getYear() {
		return this.year;
	}

	public String getCover() {
		return this.cover;
	}

	public String getEpisode_id() {
		return this.episode_id;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public int getType() {
		return this.type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(mMovieId);
		parcel.writeString(name);
		parcel.writeString(year);
		parcel.writeString(cover);
		parcel.writeString(episode_id);
		parcel.writeInt(currentEpisode);
		parcel.writeInt(count_episode);
		parcel.writeLong(currentDuration);
		parcel.writeString(thumbnail);
		parcel.writeInt(type);
		parcel.writeInt(currentSeason);
		parcel.writeInt(count_season);
		parcel.writeLong(countDuration);
		parcel.writeByte((byte) (isSelected ? 1 : 0));
	}
}
