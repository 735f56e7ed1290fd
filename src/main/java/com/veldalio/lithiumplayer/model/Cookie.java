/*
 * Parcelable holder for a cookie string, a domain and a user agent. The Parcel constructor reads
 * the three strings in exactly the order writeToParcel writes them, and CREATOR uses it to rebuild
 * instances. cookie starts as an empty string, while domain and userAgent start null.
 */
package com.veldalio.lithiumplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

class Cookie implements Parcelable {

    private String cookie = "";
    private String domain;
    private String userAgent;

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Read order must match writeToParcel: cookie, domain, userAgent; adding a field means
     * appending it in both places.
     */
    protected Cookie(Parcel in) {
        cookie = in.readString();
        domain = in.readString();
        userAgent = in.readString();
    }

    public String getUserAgent() {
        return userAgent;
    }

    public Cookie() {
    }

    public String getCookie() {
        return cookie;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cookie);
        dest.writeString(domain);
        dest.writeString(userAgent);
    }

    /**
     * Parcel uses CREATOR to rebuild a Cookie, as Link.readParcelable does with this class's
     * loader.
     */
    public static final Creator<Cookie> CREATOR = new Creator<Cookie>() {
        @Override
        public Cookie createFromParcel(Parcel in) {
            return new Cookie(in);
        }

        @Override
        public Cookie[] newArray(int size) {
            return new Cookie[size];
        }
    };
}
