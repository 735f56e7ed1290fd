/*
 * Reports which folder item was tapped, by its position in the list.
 */
package com.veldalio.lithiumplayer.callback;

public interface OnItemClickFolder {
    void onItemClick(int position);
}
