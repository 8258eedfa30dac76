// Stand-in for Aliyun one-key login's TokenRet (sign-in SDK not served): the JSON answer {"code","token","msg"}.
package com.mobile.auth.gatewayauth.model;

import com.google.gson.Gson;

public class TokenRet {
    private String code;
    private String token;
    private String msg;

    public static TokenRet fromJson(String json) {
        return new Gson().fromJson(json, TokenRet.class);
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
