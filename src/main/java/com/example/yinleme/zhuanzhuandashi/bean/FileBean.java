/*
 * Pairs a File with a pwd string; both start null and are set separately through their setters.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.io.File;

public class FileBean {
    private File file;
    private String pwd;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
