package com.lorrono.tata.common.model;

/**
 * One banner page: the image URL, an optional title and the view type.
 */
public class DataBean {
    public String imageUrl;
    public String title;
    public int viewType;

    public DataBean(String imageUrl, String title, int viewType) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.viewType = viewType;
    }
}
