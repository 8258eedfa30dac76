/*
 * Wraps a code, a msg and one Data record describing a file: two url strings, a key, an id and a
 * creation time.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class DownFileInForBean {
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
     * Every field in this record is a String, including id and createtime, so any numeric use
     * needs parsing by the caller.
     */
    public static class Data {
        /**
         * Stored apart from downloadurl; the two are set independently and neither getter derives
         * one from the other.
         */
        private String fileurl;
        private String downloadurl;
        private String file_key;
        private String id;
        /**
         * Kept as a String here, while FilesListBean.Data.mData declares its createtime as a long.
         */
        private String createtime;

        public String getFileurl() {
            return fileurl;
        }

        public void setFileurl(String fileurl) {
            this.fileurl = fileurl;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public void setDownloadurl(String downloadurl) {
            this.downloadurl = downloadurl;
        }

        public String getFile_key() {
            return file_key;
        }

        public void setFile_key(String file_key) {
            this.file_key = file_key;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }
    }
}
