/*
 * Holds a success flag, which is false unless set, and two strings, file_key and handle_type, each
 * null until filled. The underscored names carry into the getters as getFile_key and
 * getHandle_type.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

public class UpFilesBean {
    private boolean success;
    private String file_key;
    private String handle_type;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getFile_key() {
        return file_key;
    }

    public void setFile_key(String file_key) {
        this.file_key = file_key;
    }

    public String getHandle_type() {
        return handle_type;
    }

    public void setHandle_type(String handle_type) {
        this.handle_type = handle_type;
    }
}
