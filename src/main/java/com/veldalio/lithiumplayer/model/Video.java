/*
 * Describes one video file for listing. It holds an id, the file's name and path, the parent
 * folder's path and name, a thumbnail Bitmap, display strings for time, size, date, format and
 * resolution, a playback position, a percent, a selection flag and a list view type. Instances
 * come from the full constructor, from setters, or from a Parcel, where the Parcel constructor and
 * writeToParcel share one field order. The view type is not parcelled.
 */
package com.veldalio.lithiumplayer.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.veldalio.lithiumplayer.commons.Constant;

public class Video implements Parcelable{
    /**
     * Defaults to Constant.VIEW_TYPE_ITEM and is not written to the Parcel, so every Video rebuilt
     * from a Parcel starts with this default whatever was set before.
     */
    private int viewtype = Constant.VIEW_TYPE_ITEM;
    private String id;
    private String name;
    private String parentPath;
    private String parentName;
    private String path;
    private String time;
    private String  size;
    private Bitmap bitmap;
    private String date;
    private String format;
    private String resolution;
    private boolean isSelected = false;
    private long  currentPosition;
    private int percent;

    public Video() {

    }

    /**
     * Parameter order differs from field declaration order: parentPath and parentName come before
     * name and path, and bitmap comes before time. currentPosition, percent, selection and view
     * type keep their defaults.
     */
    public Video(String id, String parentPath, String parentName, String name, String path, Bitmap bitmap, String time, String size, String date, String format, String resolution) {
        this.id = id;
        this.parentPath = parentPath;
        this.parentName = parentName;
        this.name = name;
        this.path = path;
        this.bitmap = bitmap;
        this.time = time;
        this.size = size;
        this.date = date;
        this.format = format;
        this.resolution = resolution;
    }

    protected Video(Parcel in) {
        id = in.readString();
        parentPath = in.readString();
        parentName = in.readString();
        name = in.readString();
        path = in.readString();
        // The Bitmap is nested as a Parcelable using its own class loader; a null bitmap written
        // through writeParcelable reads back as null.
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        time = in.readString();
        size = in.readString();
        date = in.readString();
        format = in.readString();
        resolution = in.readString();
        currentPosition = in.readLong();
        percent = in.readInt();
        // Selection is stored as an int, and only the exact value 1 reads back as true.
        isSelected = in.readInt() == 1;
    }

    public void setViewtype(int viewtype) {
        this.viewtype = viewtype;
    }

    public int getViewtype() {
        return viewtype;
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public void setTime(String time) {
        this.time = time;
    }

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }

    public long getCurrentPosition() {
        return this.currentPosition;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }

    public String getTime() {
        return this.time;
    }

    /**
     * setThumb and setBitmap both assign the same bitmap field, so getThumb returns whichever of
     * the two was called last.
     */
    public void setThumb(Bitmap thumb) {
        this.bitmap = thumb;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Bitmap getThumb() {
        return this.bitmap;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getParentPath() {
        return this.parentPath;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getName() {
        return this.name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getPath() {
        return this.path;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getSize() {
        return this.size;
    }

    public String getDate() {
        return this.date;
    }

    public String getFormat() {
        return this.format;
    }

    public String getResolution() {
        return this.resolution;
    }

	public String getId() {
		return this.id;
	}

    public String getParentName() {
        return parentName;
    }



    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(parentPath);
        parcel.writeString(parentName);
        parcel.writeString(name);
        parcel.writeString(path);
        // Passes the caller's flags through to the Bitmap's own parcelling. Its position in this
        // sequence must stay aligned with the Parcel constructor.
        parcel.writeParcelable(bitmap, i);
        parcel.writeString(time);
        parcel.writeString(size);
        parcel.writeString(date);
        parcel.writeString(format);
        parcel.writeString(resolution);
        parcel.writeLong(currentPosition);
        parcel.writeInt(percent);
        parcel.writeInt(isSelected ? 1 : 0);
	}


}
