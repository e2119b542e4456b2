/*
 * Backs image grids in three modes chosen by item type. The editable grid ends in an empty add
 * slot that opens the picture picker. The post/reply grid sizes its cells to a third of the screen
 * width, and the resource grid shows images at layout size. The setters rebuild the whole list at
 * once, either from server paths prefixed with AppConfig.URL_BASE or from picker results.
 * getMediaData and getFilePaths read back only items whose isValid is true. Clicks need the
 * activity constructor, whose activity is held weakly so the adapter does not keep it alive.
 */
package com.syvinix.quanxiaworld.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.blankj.utilcode.util.ConvertUtils;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.model.ImageItem;
import com.syvinix.quanxiaworld.util.ImageUtil;
import com.syvinix.quanxiaworld.util.ListBuilder;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MultiImageAdapter extends BaseMultiItemQuickAdapter<ImageItem, BaseViewHolder> {
    private static final int MIN_NUM = 3;
    /**
     * Null when built without an activity; every click path checks it before attaching or acting.
     */
    private WeakReference<Activity> activity;
    private boolean showThreePic;

    public MultiImageAdapter() {
        // Delegating with null means no row ever gets a click listener from this adapter.
        this(null);
        showThreePic = true;
    }

    public MultiImageAdapter(Activity activity) {
        // Initial data is one default ImageItem, the same kind the edit setters append as the
        // trailing add slot.
        super(new ListBuilder<ImageItem>().add(new ImageItem()).build());
        addItemType(ImageItem.IMAGE_EDIT, R.layout.item_edit_image);
        addItemType(ImageItem.IMAGE_POST_AND_REPLY, R.layout.item_post_and_reply_image);
        addItemType(ImageItem.IMAGE_RESOURCE, R.layout.item_resource_image);
        if (activity != null) {
            this.activity = new WeakReference<>(activity);
        }
    }

    @Override
    protected void convert(final BaseViewHolder holder, final ImageItem item) {
        switch (holder.getItemViewType()) {
            case ImageItem.IMAGE_EDIT:
                // A valid item shows its image and a remove button; an invalid one is the add slot
                // with a placeholder icon and no remove button.
                if (item.isValid()) {
                    ImageUtil.setImageFromPureUrl(holder.getView(R.id.image_item), item.getPath(), true);
                    holder.setOnClickListener(R.id.remove_image, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the holder's position at click time, so earlier removals do
                            // not make it remove the wrong item.
                            remove(holder.getAdapterPosition());
                        }
                    });
                    holder.setVisible(R.id.remove_image, true);
                } else {
                    ((ImageView) holder.getView(R.id.image_item)).setImageResource(R.drawable.ic_addimg);
                    holder.setVisible(R.id.remove_image, false);
                }
                if (activity != null) {
                    // The preview index is the row's adapter position, which lines up with
                    // getMediaData while the only invalid item is the trailing add slot.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The add slot opens the picker with at most 9 images and the current
                            // images preselected. The result comes back with request code PictureConfig.CHOOSE_REQUEST.
                            if (!item.isValid()) {
                                PictureSelector.create(activity.get())
                                        .openGallery(PictureMimeType.ofImage()) // 选择范围，比如选择总图片或视频
                                        .theme(R.style.picture_white_style) // 主题样式
                                        .maxSelectNum(9)  // 最多选择9张
                                        .selectionMode(PictureConfig.MULTIPLE) // 多选
                                        .previewImage(true)  //可以预览图片
                                        .isCamera(true) // 是否打开相机
                                        .compress(true)// 是否压缩
                                        .selectionMedia(getMediaData())// 传入已选图片
                                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                                        .forResult(PictureConfig.CHOOSE_REQUEST);
                            } else if (item.isValid() && getData().size() > 0 && MultiImageAdapter.this.activity != null) {
                                // 外部预览已选图片，不显示下载分享按钮
                                PictureSelector.create(MultiImageAdapter.this.activity.get())
                                        .externalPicturePreview(holder.getAdapterPosition(), false, getMediaData());
                            }
                        }
                    });
                }
                break;
            case ImageItem.IMAGE_POST_AND_REPLY:
                ImageView imageView = holder.getView(R.id.image_item);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // A third of the screen width minus 33 dp of spacing; for example, 1080 px wide at
                // density 3 gives (1080 - 99) / 3 = 327 px.
                layoutParams.height = (ScreenUtils.getScreenWidth(mContext) - ConvertUtils.dp2px(33)) / 3;
                imageView.setLayoutParams(layoutParams);
                ImageUtil.setImageFromPureUrl(imageView, item.getPath(), true);
                // Unlike the edit grid, the preview here shows the download and share buttons.
                if (activity != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.isValid() && getData().size() > 0 && MultiImageAdapter.this.activity != null) {
                                // 外部预览图片，显示下载分享按钮
                                PictureSelector.create(MultiImageAdapter.this.activity.get())
                                        .externalPicturePreview(holder.getAdapterPosition(), true, getMediaData());
                            }
                        }
                    });
                }
                break;
            case ImageItem.IMAGE_RESOURCE:
                // Resource images keep their layout size and open the same preview as post images.
                ImageUtil.setImageFromPureUrl(holder.getView(R.id.image_item), item.getPath(), true);
                if (activity != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (item.isValid() && getData().size() > 0 && MultiImageAdapter.this.activity != null) {
                                PictureSelector.create(MultiImageAdapter.this.activity.get())
                                        .externalPicturePreview(holder.getAdapterPosition(), true, getMediaData());
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Each path becomes a post/reply item with AppConfig.URL_BASE in front; null gives an empty
     * grid and no add slot.
     */
    public void setPostImageData(@Nullable List<String> data) {
        List<ImageItem> list = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                list.add(new ImageItem(AppConfig.URL_BASE + data.get(i)));
                // list.get(i) is the item just added, because the list grows by exactly one per
                // pass.
                list.get(i).setItemType(ImageItem.IMAGE_POST_AND_REPLY);
            }
        }
        setNewData(list);
    }

    /**
     * Same as setPostImageData, but the items use the resource layout.
     */
    public void setResImageData(@Nullable List<String> data) {
        List<ImageItem> list = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                list.add(new ImageItem(AppConfig.URL_BASE + data.get(i)));
                list.get(i).setItemType(ImageItem.IMAGE_RESOURCE);
            }
        }
        setNewData(list);
    }

    /**
     * For editing existing images: every path becomes an editable item and an add slot goes last.
     * There is no cap of nine here, and null leaves the grid without even an add slot.
     */
    public void setPostEditImageData(@Nullable List<String> data) {
        List<ImageItem> list = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                list.add(new ImageItem(AppConfig.URL_BASE + data.get(i)));
                list.get(i).setItemType(ImageItem.IMAGE_EDIT);
            }
            list.add(new ImageItem());
        }
        setNewData(list);
    }

    /**
     * Picker results: only the first nine become editable items, then the add slot; 12 selected
     * gives 9 items plus the slot, 10 rows.
     */
    public void setMediaData(@Nullable List<LocalMedia> data) {
        List<ImageItem> list = new ArrayList<>();
        if (data != null) {
            for (int i = 0; i < (data.size() > 9 ? 9 : data.size()); i++) {
                list.add(new ImageItem(data.get(i)));
                list.get(i).setItemType(ImageItem.IMAGE_EDIT);
            }
            list.add(new ImageItem());
        }
        setNewData(list);
    }

    /**
     * Collects the LocalMedia of valid items in row order; it preselects images in the picker and
     * is the list the preview pages through. A new list is built on each call.
     */
    public List<LocalMedia> getMediaData() {
        List<LocalMedia> list;
        if (mData.size() > 0) {
            list = new ArrayList<>();
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).isValid()) {
                    list.add(mData.get(i).getLocalMedia());
                }
            }
        } else {
            list = new ArrayList<>(0);
        }
        return list;
    }

    /**
     * Returns a new list with the path of each valid item in row order, so the add slot is left
     * out.
     */
    public List<String> getFilePaths() {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).isValid()) {
                list.add(mData.get(i).getPath());
            }
        }
        return list;
    }
}
