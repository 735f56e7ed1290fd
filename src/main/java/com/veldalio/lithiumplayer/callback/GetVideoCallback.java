/*
 * Delivers the list of videos a query found, or reports a failure.
 */
package com.veldalio.lithiumplayer.callback;

import com.veldalio.lithiumplayer.model.Video;

import java.util.ArrayList;

public interface GetVideoCallback {
    void getVideoSuccess(ArrayList<Video> videos);

    void getVideoError();
}
