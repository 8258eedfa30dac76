// Stand-in for PictureSelector v3's LocalMedia (library not served): one picked image, its uri (path) and a readable file (realPath).
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path;
    private final String realPath;

    public LocalMedia(String path, String realPath) {
        this.path = path;
        this.realPath = realPath;
    }

    public String getPath() {
        return path;
    }

    public String getRealPath() {
        return realPath;
    }
}
