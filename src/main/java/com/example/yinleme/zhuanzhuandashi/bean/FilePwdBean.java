package com.example.yinleme.zhuanzhuandashi.bean;

import java.io.File;

/**
 * Pairs a File with an isPwd flag; the setter is named setPwd and the getter isPwd, both acting on
 * that one boolean.
 */
public class FilePwdBean {
    private File file;
    private boolean isPwd;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isPwd() {
        return isPwd;
    }

    public void setPwd(boolean isPwd) {
        this.isPwd = isPwd;
    }
}
