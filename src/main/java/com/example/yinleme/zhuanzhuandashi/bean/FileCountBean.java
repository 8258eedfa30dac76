/*
 * Wraps a code, a msg and an int data value; data reads as 0 when unset, which a caller cannot
 * tell apart from a real zero.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class FileCountBean {
    private int code;
    private String msg;
    private int data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }
}
