/*
 * Holds constants shared across the app, such as VIEW_TYPE_ITEM.
 */
package com.veldalio.lithiumplayer.commons;

public class Constant {
    public static final int VIEW_TYPE_ITEM = 0;
}
