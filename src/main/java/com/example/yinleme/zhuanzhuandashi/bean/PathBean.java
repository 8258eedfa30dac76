/*
 * Holds a single title string, which is null until setTitle is called.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class PathBean {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
