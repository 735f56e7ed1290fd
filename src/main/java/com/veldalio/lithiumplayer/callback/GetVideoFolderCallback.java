/*
 * Delivers the list of video folders a query found, or reports a failure.
 */
package com.veldalio.lithiumplayer.callback;

import com.veldalio.lithiumplayer.model.VideoFolder;

import java.util.ArrayList;

public interface GetVideoFolderCallback {
    void getVideoFolderSuccess(ArrayList<VideoFolder> videoFolders);

    void getVideoFolderError();
}
