package com.example.yinleme.zhuanzhuandashi.bean;

import android.graphics.drawable.Drawable;

/**
 * Holds a name and a type string with an Android Drawable, so an instance carries the image object
 * itself rather than a resource id.
 */
public class MenuInforBean {
    private String name;
    private String type;
    /**
     * Null until set; nothing here loads a Drawable.
     */
    private Drawable drawable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
