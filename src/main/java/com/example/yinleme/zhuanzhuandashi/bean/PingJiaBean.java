/*
 * Holds one entry of name, tag and content text plus an int url. Despite its name, url is an int
 * rather than a string, and it reads 0 when never set.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class PingJiaBean {
    private String name;
    private String tag;
    private String content;
    private int url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getUrl() {
        return url;
    }

    public void setUrl(int url) {
        this.url = url;
    }
}
