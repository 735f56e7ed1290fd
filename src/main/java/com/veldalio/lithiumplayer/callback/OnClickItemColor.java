/*
 * Reports which item of a color list was tapped, by its position.
 */
package com.veldalio.lithiumplayer.callback;

public interface OnClickItemColor {
    void onclickItemColor(int position);
}
