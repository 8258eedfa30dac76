/*
 * Wraps a code, a msg and a Data object holding two settings, each an Item with one int value;
 * reading one means walking getData(), then the setting, then getValue().
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class ConfigBean {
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
        /**
         * Either Item can be null when it was not set, so callers chaining getValue() on it need a
         * null check first.
         */
        private Item upload_limit_vip;
        private Item other_free_page;

        public Item getUpload_limit_vip() {
            return upload_limit_vip;
        }

        public void setUpload_limit_vip(Item upload_limit_vip) {
            this.upload_limit_vip = upload_limit_vip;
        }

        public Item getOther_free_page() {
            return other_free_page;
        }

        public void setOther_free_page(Item other_free_page) {
            this.other_free_page = other_free_page;
        }

        public static class Item {
            /**
             * An Item that exists but was never given a value reads as 0.
             */
            private int value;

            public int getValue() {
                return value;
            }

            public void setValue(int value) {
                this.value = value;
            }
        }
    }
}
