/*
 * Receives subtitles found by a search task, one Subtitles per call.
 */
package com.veldalio.lithiumplayer.callback;

import com.veldalio.lithiumplayer.model.Subtitles;

public interface GetSubsceneListener {
    void getSubSceneSuccess(Subtitles subtitles);
}
