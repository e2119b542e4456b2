/*
 * Wraps one picked image's media record as a list item: an adapter reads its view type through
 * getItemType, getPath picks which file to show or upload, and isValid reports whether any media
 * is attached.
 */
package com.syvinix.quanxiaworld.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.luck.picture.lib.entity.LocalMedia;

public class ImageItem implements MultiItemEntity {
    public static final int IMAGE_EDIT = 0;
    public static final int IMAGE_POST_AND_REPLY = 1;
    public static final int IMAGE_RESOURCE = 2;
    /**
     * Stays 0, which equals IMAGE_EDIT, until setItemType is called.
     */
    private int itemType;

    private LocalMedia localMedia;
    /**
     * 资源类型：IMAGE_EDIT   IMAGE_POST_AND_REPLY    IMAGE_RESOURCE
     **/

    public ImageItem() {
    }

    public ImageItem(LocalMedia localMedia) {
        this.localMedia = localMedia;
    }

    public ImageItem(String path) {
        localMedia = new LocalMedia(path, 0, 1, "image/*");
    }

    public String getPath() {
        // Returns null when no media is attached, as after the no-argument constructor. When both
        // flags are set, the compressed path wins over the cropped path, and the original path is
        // used only when neither flag is set.
        String path = null;
        if(localMedia != null) {
            path = localMedia.getPath();
            //如果有压缩路径，使用压缩路径，否则使用原路径
            if(localMedia.isCompressed()) {
                path = localMedia.getCompressPath();
            } else if(localMedia.isCut()) {
                path = localMedia.getCutPath();
            }
        }

        return path;
    }

    public LocalMedia getLocalMedia() {
        return localMedia;
    }

    public boolean isValid() {
        return localMedia != null;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
