/* Stand-in for LocalMedia (com.luck.picture.lib): one picked or shown picture (a file path or an http URL). This
   stand-in neither crops nor compresses, so isCut and isCompressed are false. */
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    /**
     * Duration, media type and picture type are taken for the caller's sake; nothing reads them back.
     */
    public LocalMedia(String path, long duration, int mimeType, String pictureType) {
        this(path);
    }

    public String getPath() {
        return path;
    }

    public boolean isCompressed() {
        return false;
    }

    public String getCompressPath() {
        return null;
    }

    public boolean isCut() {
        return false;
    }

    public String getCutPath() {
        return null;
    }
}
