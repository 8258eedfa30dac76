/*
 * Holds a response of an int code, a msg string and a plain list of strings as data. getData()
 * hands back that same list, which is null until set.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

public class ReNewTimeBean {
    private int code;
    private String msg;
    private List<String> data;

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

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
