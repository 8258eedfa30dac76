package com.example.yinleme.zhuanzhuandashi.bean;

import java.io.File;

/**
 * Pairs a File with an ischeck flag that starts false, read through isIscheck and written through
 * setIscheck.
 */
public class FileSelectBean {
    private File file;
    private boolean ischeck;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
