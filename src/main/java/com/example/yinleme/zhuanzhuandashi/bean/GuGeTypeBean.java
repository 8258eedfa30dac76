/*
 * Holds a name, a code string and a check flag; isCheck and getCheck both return that flag.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class GuGeTypeBean {
    private String name;
    /**
     * code is a String here, unlike the int code in the response beans.
     */
    private String code;
    private boolean check;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isCheck() {
        return check;
    }

    public boolean getCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
