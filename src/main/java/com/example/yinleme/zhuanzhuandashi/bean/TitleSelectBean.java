/*
 * Pairs a title with a check mark. The accessors isCheck and setCheck name the property check, and
 * the mark starts false.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class TitleSelectBean {
    private String title;
    private boolean isCheck;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
