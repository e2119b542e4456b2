/*
 * Static helpers that load images into views through the app's Glide instance. Each one chooses
 * the source (server path, http link or local file), the disk-cache strategy and the placeholder.
 * Remote user pictures carry a signature read from the "user" preferences, so changing that stored
 * value makes Glide load a fresh copy instead of a cached one. Cover helpers draw into an
 * ImageView directly, or set the loaded drawable as the background of any other view. A private
 * helper downloads an image file and moves it into the image folder.
 */
package com.syvinix.quanxiaworld.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.app.App;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.app.GlideApp;

import java.io.File;

/**
 * @desc: 图片工具类
 */
public class ImageUtil {
    //缩略图的缩放比例
    private static final float THUMBNAIL = 0.4f;

    /**
     * Expects a path relative to AppConfig.URL_BASE and delegates with the joined string.
     */
    public static void setImageFromUrl(ImageView view, String url, boolean cache) {
        ImageUtil.setImageFromPureUrl(view, AppConfig.URL_BASE+url, cache);
    }

    /**
     * 由网络链接或本地文件设置Image
     *
     * @param view
     * @param path 本地文件路径或者http链接
     * @param cache 是否缓存
     */
    public static void setImageFromPureUrl(ImageView view, String path, boolean cache) {
        // Anything VerifyUtil.isHttp rejects is treated as a local file path.
        if (VerifyUtil.isHttp(path)) {
            // Both remote branches first show a thumbnail at THUMBNAIL (0.4) times the full size.
            // The cache flag only switches the disk strategy between AUTOMATIC and NONE.
            if(cache) {//缓存
                GlideApp.with(view.getContext())
                        .load(path)
                        .thumbnail(THUMBNAIL)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.loading)
                        .into(view);
            } else {
                GlideApp.with(view.getContext())
                        .load(path)
                        .thumbnail(THUMBNAIL)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.loading)
                        .error(R.drawable.loading)
                        .into(view);
            }
        } else {
            // Local files load with no thumbnail and always use AUTOMATIC, whatever the cache flag
            // says.
            GlideApp.with(view.getContext())
                    .load(new File(path))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.loading)
                    .into(view);
        }
    }

    /**
     * 设置用户头像
     *
     * @param view
     * @param uid
     */
    public static void setUserHeadImage(ImageView view, String uid) {
        // Loads URL_USER_HEAD with the uid appended. The head_signature preference is part of the
        // cache key, so the same uid with a new signature is not served from the old entry. The
        // male portrait drawable shows while loading and on error.
        GlideApp.with(view.getContext())
                .load(AppConfig.URL_USER_HEAD + uid)
                .thumbnail(THUMBNAIL)
                .signature(new ObjectKey(SPUtils.getInstance("user").getString("head_signature", "")))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.portrait_male)
                .error(R.drawable.portrait_male)
                .into(view);
    }

    /**
     * 设置用户封面
     *
     * @param view 若为展示类，请使用ImageView，若为详情类，请使用Android View
     * @param uid
     */
    public static void setPersonalCover(final View view, String uid) {
        // An ImageView gets the image as its content. Any other view gets it as its background
        // through a SimpleTarget, which loads the drawable at its original size. The
        // cover_signature preference keys the cache as in setUserHeadImage.
        if (view instanceof ImageView) {
            GlideApp.with(view.getContext())
                    .load(AppConfig.URL_PERSONAL_COVER + uid)
                    .thumbnail(THUMBNAIL)
                    .signature(new ObjectKey(SPUtils.getInstance("user").getString("cover_signature", "")))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.default_cover)
                    .error(R.drawable.default_cover)
                    .into((ImageView) view);
        } else {
            GlideApp.with(view.getContext())
                    .load(AppConfig.URL_PERSONAL_COVER + uid)
                    .thumbnail(THUMBNAIL)
                    .signature(new ObjectKey(SPUtils.getInstance("user").getString("cover_signature", "")))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.default_cover)
                    .error(R.drawable.default_cover)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            view.setBackground(resource);
                        }
                    });
        }
    }

    /**
     * 设置用户封面
     *
     * @param view 若为展示类，请使用ImageView，若为详情类，请使用Android View
     * @param path
     */
    public static void setPersonalCoverFromFile(final View view, String path) {
        // Same split as setPersonalCover, but loads from a local file with no signature, thumbnail
        // or explicit cache strategy, so Glide's default strategy applies.
        if (view instanceof ImageView) {
            GlideApp.with(view.getContext())
                    .load(new File(path))
                    .placeholder(R.drawable.default_cover)
                    .error(R.drawable.default_cover)
                    .into((ImageView) view);
        } else {
            GlideApp.with(view.getContext())
                    .load(new File(path))
                    .placeholder(R.drawable.default_cover)
                    .error(R.drawable.default_cover)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            view.setBackground(resource);
                        }
                    });
        }
    }

    /**
     * downloadOnly fetches the original bytes into Glide's cache and hands back that file. The
     * file is then moved, not copied, into DEFAULT_IMAGE_FOLDER under a millisecond-timestamp .png
     * name, and the toast names the folder.
     */
    private static void saveImage(String url) {
        GlideApp.with(App.getContext())
                .downloadOnly()
                .load(url)
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        FileUtils.move(resource.getAbsolutePath(), AppConfig.DEFAULT_IMAGE_FOLDER + System.currentTimeMillis() + ".png");
                        ToastUtils.showShort("已保存至" + AppConfig.DEFAULT_IMAGE_FOLDER);
                    }
                });
    }
}
