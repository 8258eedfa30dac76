/*
 * Wraps a code, a msg and Data, which holds one UserInfo with a token and a user_id; reaching the
 * token takes getData().getUserInfo().getToken().
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class LoginBean {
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
         * Both data and userInfo default to null, so each step in that chain can be null when the
         * field was not set.
         */
        private UserInfo userInfo;

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        public static class UserInfo {
            private String token;
            /**
             * user_id is a String here, as it is in MyBean.Data.
             */
            private String user_id;

            public String getToken() {
                return token;
            }

            public void setToken(String token) {
                this.token = token;
            }

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }
        }
    }
}
