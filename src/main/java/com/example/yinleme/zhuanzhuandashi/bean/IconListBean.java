/*
 * Wraps a code, a msg and a list of entries, each with app_flag, name and group strings; it
 * declares code and msg itself rather than extending BaseSocketBean.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

public class IconListBean {
    private int code;
    private String msg;
    /**
     * Null until set, so callers iterating getData() need a null check.
     */
    private List<Data> data;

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

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public static class Data {
        private String app_flag;
        private String name;
        /**
         * group is a plain String; nothing in this class collects entries that share a value.
         */
        private String group;

        public String getApp_flag() {
            return app_flag;
        }

        public void setApp_flag(String app_flag) {
            this.app_flag = app_flag;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }
    }
}
