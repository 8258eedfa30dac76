/*
 * Wraps a code, a msg and Data; Data holds flat account fields plus a Vip object, and Vip holds a
 * PackageAuth object, so the deepest values are read through getData().getVip().getPackage_auth().
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class MyBean {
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
         * isvip is a String, not a boolean, so a test on it must compare text rather than read a
         * flag.
         */
        private String isvip;
        /**
         * vip_type is a String too, kept apart from vip.name; setting one leaves the other
         * unchanged.
         */
        private String vip_type;
        /**
         * vip_times and free_times are Strings as well; a numeric use needs parsing, and
         * Integer.parseInt throws NumberFormatException on text that is not a number.
         */
        private String vip_times;
        private String free_times;
        private String nickname;
        private String avatar;
        /**
         * mobile is kept as a String, so no numeric range limits it.
         */
        private String mobile;
        /**
         * Also a String; no boolean conversion happens in this class.
         */
        private String have_singleday_package;
        /**
         * Same name and type as user_id in LoginBean.Data.UserInfo, but the two are separate
         * fields with no link.
         */
        private String user_id;
        /**
         * Null until set; any chain through getVip() needs a check before reading Vip members.
         */
        private Vip vip;

        public String getIsvip() {
            return isvip;
        }

        public void setIsvip(String isvip) {
            this.isvip = isvip;
        }

        public String getVip_type() {
            return vip_type;
        }

        public void setVip_type(String vip_type) {
            this.vip_type = vip_type;
        }

        public String getVip_times() {
            return vip_times;
        }

        public void setVip_times(String vip_times) {
            this.vip_times = vip_times;
        }

        public String getFree_times() {
            return free_times;
        }

        public void setFree_times(String free_times) {
            this.free_times = free_times;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getHave_singleday_package() {
            return have_singleday_package;
        }

        public void setHave_singleday_package(String have_singleday_package) {
            this.have_singleday_package = have_singleday_package;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public Vip getVip() {
            return vip;
        }

        public void setVip(Vip vip) {
            this.vip = vip;
        }

        /**
         * Static nested class, reached as MyBean.Data.Vip.
         */
        public static class Vip {
            private String name;
            /**
             * exptime is kept as a String; no date parsing happens here.
             */
            private String exptime;
            /**
             * package_id is a String; nothing here relates it to vip_type in Data.
             */
            private String package_id;
            /**
             * Null until set, so getPackage_auth() can return null even when Vip itself exists.
             */
            private PackageAuth package_auth;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getExptime() {
                return exptime;
            }

            public void setExptime(String exptime) {
                this.exptime = exptime;
            }

            public String getPackage_id() {
                return package_id;
            }

            public void setPackage_id(String package_id) {
                this.package_id = package_id;
            }

            public PackageAuth getPackage_auth() {
                return package_auth;
            }

            public void setPackage_auth(PackageAuth package_auth) {
                this.package_auth = package_auth;
            }

            /**
             * Every entry in this class is a String, including file_maxsize and file_limit_num, so
             * any size or count comparison needs the caller to parse first.
             */
            public static class PackageAuth {
                private String file_maxsize;
                private String file_limit_num;
                /**
                 * have_watermark, table_merge and batch_process hold text as given; nothing here
                 * turns them into booleans.
                 */
                private String have_watermark;
                private String table_merge;
                private String batch_process;

                public String getFile_maxsize() {
                    return file_maxsize;
                }

                public void setFile_maxsize(String file_maxsize) {
                    this.file_maxsize = file_maxsize;
                }

                public String getFile_limit_num() {
                    return file_limit_num;
                }

                public void setFile_limit_num(String file_limit_num) {
                    this.file_limit_num = file_limit_num;
                }

                public String getHave_watermark() {
                    return have_watermark;
                }

                public void setHave_watermark(String have_watermark) {
                    this.have_watermark = have_watermark;
                }

                public String getTable_merge() {
                    return table_merge;
                }

                public void setTable_merge(String table_merge) {
                    this.table_merge = table_merge;
                }

                public String getBatch_process() {
                    return batch_process;
                }

                public void setBatch_process(String batch_process) {
                    this.batch_process = batch_process;
                }
            }
        }
    }
}
