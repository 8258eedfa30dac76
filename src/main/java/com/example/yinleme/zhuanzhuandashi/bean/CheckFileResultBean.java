/*
 * Reports a success flag and a list of entries that each carry only a state string.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

public class CheckFileResultBean {
    /**
     * Defaults to false, so an instance whose flag was never set reads as unsuccessful.
     */
    private boolean success;
    private List<Data> data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {
        private String state;

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }
}
