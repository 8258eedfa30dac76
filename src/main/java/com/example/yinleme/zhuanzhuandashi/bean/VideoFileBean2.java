/*
 * Groups VideoFileBean entries under a data string and a long time. getList() returns the stored
 * list itself, so adding to that list changes this group.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

public class VideoFileBean2 {
    private String data;
    private long time;
    private List<VideoFileBean> list;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public List<VideoFileBean> getList() {
        return list;
    }

    public void setList(List<VideoFileBean> list) {
        this.list = list;
    }
}
