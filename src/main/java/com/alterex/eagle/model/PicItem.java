/*
 * Holds an image URL with an accompanying date string.
 */
package com.alterex.eagle.model;

public class PicItem extends BaseViewModel {
    private static final long serialVersionUID = 1L;

    public String imageUrl;
    public String date;
}
