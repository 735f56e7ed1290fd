/*
 * Holds a playback record made of three strings: an id, a current position and a duration. It is a
 * Parcelable so Android can pass it between components. The Parcel constructor reads the fields in
 * the same order writeToParcel writes them, and CREATOR rebuilds instances through that
 * constructor.
 */
package com.veldalio.lithiumplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Recent implements Parcelable {
	private String id;
	private String currentPos;
	private String duration;

	public Recent() {
	}

	/**
	 * Reads id, currentPos, duration in the order writeToParcel writes them; all three are
	 * strings, so a reordering on either side would swap values without any error.
	 */
	protected Recent(Parcel in) {
		id = in.readString();
		currentPos = in.readString();
		duration = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getCurrentPos() {
		return currentPos;
	}

	public void setCurrentPos(String currentPos) {
		this.currentPos = currentPos;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(id);
		parcel.writeString(currentPos);
		parcel.writeString(duration);
	}

	public static final Creator<Recent> CREATOR = new Creator<Recent>() {
		@Override
		public Recent createFromParcel(Parcel in) {
			return new Recent(in);
		}

		@Override
		public Recent[] newArray(int size) {
			return new Recent[size];
		}
	};

	public String getDuration() {
		return this.duration;
	}
}
