/*
 * Pairs a title string with an int field named url, so url holds a number, not text.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class ImageTextBean {
    private String title;
    private int url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUrl() {
        return url;
    }

    public void setUrl(int url) {
        this.url = url;
    }
}
