/*
 * Holds a response carrying one Data entry with price, id and name strings, next to the int code
 * and msg. Its shape is like an entry in PackageListBean with fewer fields. The two Data classes
 * are separate nested types, though, so one cannot be passed where the other is expected.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class SinglePackageBean {
    private int code;
    private String msg;
    private Data data;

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

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        private String price;
        private String id;
        private String name;

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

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
    }
}
