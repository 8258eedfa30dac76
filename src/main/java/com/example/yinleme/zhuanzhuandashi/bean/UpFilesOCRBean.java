/*
 * Holds an int s, which is 0 when unset, and a msg string. Both are returned exactly as stored.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class UpFilesOCRBean {
    private int s;
    private String msg;

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
