/*
 * Holds a response whose data describes a release: an int version_code, a version_name, a content
 * text, an md5 text and a downloadurl. The getters return what was stored, unchanged. Files.verify
 * compares a file against a hex string of this kind, ignoring case and any surrounding spaces.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class UpDataBean {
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
         * A primitive int, so a missing version reads 0, which compares lower than any positive
         * code.
         */
        private int version_code;
        private String version_name;
        private String content;
        private String md5;
        private String downloadurl;

        public int getVersion_code() {
            return version_code;
        }

        public void setVersion_code(int version_code) {
            this.version_code = version_code;
        }

        public String getVersion_name() {
            return version_name;
        }

        public void setVersion_name(String version_name) {
            this.version_name = version_name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public void setDownloadurl(String downloadurl) {
            this.downloadurl = downloadurl;
        }
    }
}
