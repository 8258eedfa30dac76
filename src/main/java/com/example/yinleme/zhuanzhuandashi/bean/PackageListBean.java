/*
 * Holds a response with an int code, a msg text and a list of package entries. Each entry is a
 * Data of mostly text fields, plus a renewal flag that can be null and two flags for the view. The
 * getters and setters store and return references as given and check nothing, so a caller that
 * edits the list from getData() edits this bean's own list.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.util.List;

public class PackageListBean {
    private int code;
    private String msg;
    /**
     * getData() returns null until setData is called or the field is filled some other way, so
     * readers need to handle null as well as an empty list.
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

    /**
     * One package entry. Amounts such as money, price, market_price and actualmoney are kept as
     * strings, so any comparison or sum has to parse them first and deal with a blank or
     * non-numeric value itself.
     */
    public static class Data {
        private String id;
        private String name;
        private String money;
        private String price;
        private String market_price;
        private String recommend;
        private String expdate;
        private String exptime_text;
        private String desc;
        private String memo;
        private String day;
        private String actualmoney;
        private String file_limit_num;
        private String file_maxsize;
        /**
         * A boxed Integer, so it stays null when never set, and unboxing it to int in a comparison
         * then throws NullPointerException. The primitive fields below default to 0 and false
         * instead.
         */
        private Integer isrenew;
        /**
         * A primitive int, so an entry that was never given a value reads 0 here.
         */
        private int isDescStrikethrough;
        /**
         * Starts false. setIscheck changes it, and getIscheck and isIscheck both read this same
         * field, so either accessor sees the change.
         */
        private boolean ischeck;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getMarket_price() {
            return market_price;
        }

        public void setMarket_price(String market_price) {
            this.market_price = market_price;
        }

        public String getRecommend() {
            return recommend;
        }

        public void setRecommend(String recommend) {
            this.recommend = recommend;
        }

        public String getExpdate() {
            return expdate;
        }

        public void setExpdate(String expdate) {
            this.expdate = expdate;
        }

        public String getExptime_text() {
            return exptime_text;
        }

        public void setExptime_text(String exptime_text) {
            this.exptime_text = exptime_text;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getMemo() {
            return memo;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getActualmoney() {
            return actualmoney;
        }

        public void setActualmoney(String actualmoney) {
            this.actualmoney = actualmoney;
        }

        public String getFile_limit_num() {
            return file_limit_num;
        }

        public void setFile_limit_num(String file_limit_num) {
            this.file_limit_num = file_limit_num;
        }

        public String getFile_maxsize() {
            return file_maxsize;
        }

        public void setFile_maxsize(String file_maxsize) {
            this.file_maxsize = file_maxsize;
        }

        public Integer getIsrenew() {
            return isrenew;
        }

        public void setIsrenew(Integer isrenew) {
            this.isrenew = isrenew;
        }

        public int getIsDescStrikethrough() {
            return isDescStrikethrough;
        }

        public void setIsDescStrikethrough(int isDescStrikethrough) {
            this.isDescStrikethrough = isDescStrikethrough;
        }

        public boolean getIscheck() {
            return ischeck;
        }

        /**
         * Returns the same field as getIscheck above, so the two readers always agree unless one
         * of them is changed alone.
         */
        public boolean isIscheck() {
            return ischeck;
        }

        public void setIscheck(boolean ischeck) {
            this.ischeck = ischeck;
        }
    }
}
