/*
 * Holds per-file state for one item: paths and names, sizes, status and progress ints, keys and
 * urls, a pwd, and several flags; all members are plain fields with getters and setters, and no
 * logic links one field to another.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class FileInForBean {
    private String path;
    private String name;
    private String origin;
    /**
     * Both time and size are long, so values past the int range fit without overflow.
     */
    private long time;
    private long size;
    /**
     * newSize is a separate long from size; nothing here computes one from the other.
     */
    private long newSize;
    private long sizeNumber;
    private int status;
    /**
     * progress and status are ints with no range check; any value passed to the setter is stored
     * as is.
     */
    private int progress;
    private int mindex;
    /**
     * Starts at -1 rather than 0, so an object whose number was never set can be told apart from
     * one set to 0.
     */
    private int number = -1;
    /**
     * Despite the is prefix this is an int, read with getIsSelectLength rather than a boolean
     * getter.
     */
    private int isSelectLength;
    private String key;
    private String newFilePath;
    /**
     * filekey and key are two separate strings; setting one leaves the other unchanged.
     */
    private String filekey;
    private String downUrl;
    private String pwd;
    private boolean ispwd;
    private boolean check;
    private boolean isgundong;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getNewSize() {
        return newSize;
    }

    public void setNewSize(long newSize) {
        this.newSize = newSize;
    }

    public long getSizeNumber() {
        return sizeNumber;
    }

    public void setSizeNumber(long sizeNumber) {
        this.sizeNumber = sizeNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMindex() {
        return mindex;
    }

    public void setMindex(int mindex) {
        this.mindex = mindex;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getIsSelectLength() {
        return isSelectLength;
    }

    public void setIsSelectLength(int isSelectLength) {
        this.isSelectLength = isSelectLength;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getNewFilePath() {
        return newFilePath;
    }

    public void setNewFilePath(String newFilePath) {
        this.newFilePath = newFilePath;
    }

    public String getFilekey() {
        return filekey;
    }

    public void setFilekey(String filekey) {
        this.filekey = filekey;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    /**
     * getIspwd and isIspwd both return ispwd, so callers may use either name for the same flag.
     */
    public boolean getIspwd() {
        return ispwd;
    }

    public boolean isIspwd() {
        return ispwd;
    }

    public void setIspwd(boolean ispwd) {
        this.ispwd = ispwd;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * Read with getIsgundong, not an is-prefixed getter as check uses.
     */
    public boolean getIsgundong() {
        return isgundong;
    }

    public void setIsgundong(boolean isgundong) {
        this.isgundong = isgundong;
    }
}
