/*
 * Pairs a path string and a File with an isSelect flag.
 */
package com.example.yinleme.zhuanzhuandashi.bean;

import java.io.File;

public class FolderFileBean {
    private String path;
    /**
     * transient excludes file from Java serialization, so after a round trip only path and
     * isSelect remain and file is null.
     */
    private transient File file;
    private boolean isSelect;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }
}
