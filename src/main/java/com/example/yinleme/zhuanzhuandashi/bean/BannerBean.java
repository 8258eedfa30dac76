/*
 * Holds a response whose data is a list of items, each pairing an image string with a url string;
 * code and msg come from BaseSocketBean.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

public class BannerBean extends BaseSocketBean {
    /**
     * Null until set, so callers that read getData() need a null check first.
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {
        private String image;
        private String url;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
