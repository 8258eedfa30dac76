/*
 * Wraps a code, a msg and a Data object; Data holds only a total string, and its nested mData
 * class describes one file record with keys, urls, size, status and a check flag. Data declares no
 * field of type mData, so filling a Data sets only total.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class FilesListBean {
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
         * total is a String, not a number; a caller that needs a count must parse it.
         */
        private String total;

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        /**
         * Static nested class, so it is reached as FilesListBean.Data.mData and can be created
         * without a Data instance.
         */
        public static class mData {
            private String id;
            /**
             * createtime is a long here, unlike the String createtime in DownFileInForBean.Data.
             */
            private long createtime;
            /**
             * file_key, downloadurl and fileurl match the names used in DownFileInForBean.Data,
             * but the two classes share no type.
             */
            private String file_key;
            private String downloadurl;
            /**
             * file_type is free text; no enum or check limits what it holds.
             */
            private String file_type;
            private String fileurl;
            private String new_file_name;
            /**
             * new_file_size is a long, so sizes past the int range fit; status next to it is a
             * String, not an int as in FileInForBean.
             */
            private long new_file_size;
            /**
             * server is a String stored as given; nothing here checks its form.
             */
            private String server;
            private String status;
            /**
             * path, handle_type and remark are plain strings with no defaults, so each reads null
             * until set.
             */
            private String path;
            private String handle_type;
            private String remark;
            /**
             * ischeck starts false for each new record; isIscheck and setIscheck read and write
             * it.
             */
            private boolean ischeck;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public long getCreatetime() {
                return createtime;
            }

            public void setCreatetime(long createtime) {
                this.createtime = createtime;
            }

            public String getFile_key() {
                return file_key;
            }

            public void setFile_key(String file_key) {
                this.file_key = file_key;
            }

            public String getDownloadurl() {
                return downloadurl;
            }

            public void setDownloadurl(String downloadurl) {
                this.downloadurl = downloadurl;
            }

            public String getFile_type() {
                return file_type;
            }

            public void setFile_type(String file_type) {
                this.file_type = file_type;
            }

            public String getFileurl() {
                return fileurl;
            }

            public void setFileurl(String fileurl) {
                this.fileurl = fileurl;
            }

            public String getNew_file_name() {
                return new_file_name;
            }

            public void setNew_file_name(String new_file_name) {
                this.new_file_name = new_file_name;
            }

            public long getNew_file_size() {
                return new_file_size;
            }

            public void setNew_file_size(long new_file_size) {
                this.new_file_size = new_file_size;
            }

            public String getServer() {
                return server;
            }

            public void setServer(String server) {
                this.server = server;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public String getHandle_type() {
                return handle_type;
            }

            public void setHandle_type(String handle_type) {
                this.handle_type = handle_type;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public boolean isIscheck() {
                return ischeck;
            }

            public void setIscheck(boolean ischeck) {
                this.ischeck = ischeck;
            }
        }
    }
}
