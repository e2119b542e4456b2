/* Stand-in for PictureMimeType (com.luck.picture.lib): the media type this app picks. */
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    /** Images only. */
    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }
}
