/*
 * Holds a response whose data is a single Data object, next to the int code and msg text. Data
 * carries four strings: appSecret, serverid, server and referer. The getters return the stored
 * references unchanged, so getData() is null until set, and a caller reading a field through it
 * needs a null check first.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class ServiceAddressBean {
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

    /**
     * Each field here is a plain string, kept exactly as received and never checked or trimmed.
     */
    public static class Data {
        private String appSecret;
        private String serverid;
        private String server;
        private String referer;

        public String getAppSecret() {
            return appSecret;
        }

        public void setAppSecret(String appSecret) {
            this.appSecret = appSecret;
        }

        public String getServerid() {
            return serverid;
        }

        public void setServerid(String serverid) {
            this.serverid = serverid;
        }

        public String getServer() {
            return server;
        }

        public void setServer(String server) {
            this.server = server;
        }

        public String getReferer() {
            return referer;
        }

        public void setReferer(String referer) {
            this.referer = referer;
        }
    }
}
