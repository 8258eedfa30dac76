/*
 * Holds a name and a dec string; dec starts as an empty string, so getDec returns non-null unless
 * setDec is given null.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class FilesPaiXuBean {
    private String name;
    private String dec = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }
}
