/*
 * Groups videos under one folder, keeping the folder path, display name, a byte size and a list of
 * Video objects. Only path, name and size are parcelled; the videos list is not written, so a
 * folder rebuilt from a Parcel has an empty list. getSize formats the raw size through
 * Utils.getFileSize and returns an empty string when the size is zero.
 */
package com.veldalio.lithiumplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldalio.lithiumplayer.util.Utils;

import java.util.ArrayList;

public class VideoFolder  implements Parcelable {
    private String pathFolder;
    private String nameFolder;
    private long size;
    /**
     * Starts as an empty list, so getVideos returns a list even if setVideos was never called.
     * setVideos replaces the reference instead of copying the list.
     */
    private ArrayList<Video> videos = new ArrayList<>();

    protected VideoFolder(Parcel in) {
        pathFolder = in.readString();
        nameFolder = in.readString();
        size = in.readLong();
    }

    public VideoFolder(String pathFolder, String nameFolder) {
        this.pathFolder = pathFolder;
        this.nameFolder = nameFolder;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(pathFolder);
        parcel.writeString(nameFolder);
        parcel.writeLong(size);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoFolder> CREATOR = new Creator<VideoFolder>() {
        @Override
        public VideoFolder createFromParcel(Parcel in) {
            return new VideoFolder(in);
        }

        @Override
        public VideoFolder[] newArray(int size) {
            return new VideoFolder[size];
        }
    };

    /**
     * A size of zero yields "" instead of a formatted value; any other value, including a negative
     * one, goes to Utils.getFileSize.
     */
    public String getSize() {
        if (size != 0)
            return Utils.getFileSize(this.size);
        else
            return "";
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }

    public ArrayList<Video> getVideos() {
        return this.videos;
    }

    public void setPathFolder(String pathFolder) {
        this.pathFolder = pathFolder;
    }

    public void setNameFolder(String nameFolder) {
        this.nameFolder = nameFolder;
    }

    public String getPathFolder() {
        return this.pathFolder;
    }

    public String getNameFolder() {
        return this.nameFolder;
    }
}
