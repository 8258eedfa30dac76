/*
 * Describes one file for a list: its path and file name, its modification time and size as longs,
 * an origin string, and a check mark that starts false.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class VideoFileBean {
    private String path;
    private String fileName;
    /**
     * A long that reads 0 when never set, so an unset entry sorts ahead of every set time in
     * ascending order.
     */
    private long modfiedTime;
    private long size;
    private String origin;
    private boolean isCheck;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getModfiedTime() {
        return modfiedTime;
    }

    public void setModfiedTime(long modfiedTime) {
        this.modfiedTime = modfiedTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
