/*
 * Static helpers that launch other screens and apps from a Context. They cover a version-update
 * download with a custom dialog, browser, mail, app-settings and APK-install intents, and image
 * pickers for cover and head pictures whose results return to the caller under
 * PictureConfig.CHOOSE_REQUEST. A process-wide map of named links stays null until setLinks is
 * called, and the link getters return null until then or when a key is absent. Boolean helpers
 * report whether startActivity succeeded instead of throwing, and most intents add
 * FLAG_ACTIVITY_NEW_TASK so a non-Activity context can start them.
 */
package com.syvinix.quanxiaworld.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.app.GlideApp;
import com.syvinix.quanxiaworld.bean.NewVersionBean;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

import java.io.File;
import java.util.Map;

/**
 * @desc: Intent传输类
 */
public class IntentUtil {
    /**
     * Shared by every caller in the process. SettingsActivity.toBusiness fills it on first use,
     * and later reads rely on it staying set.
     */
    private static Map<String, String> links;

    public static void setLinks(Map<String, String> urls) {
        links = urls;
    }

    public static Map<String, String> getLinks() {
        return links;
    }

    /**
     * The three getters differ only in the fixed key passed to getLinkValue, which must match the
     * map's key text exactly.
     */
    public static String getHomeWebsite() {
        return getLinkValue("官网");
    }

    public static String getCustomerService() {
        return getLinkValue("客服");
    }

    public static String getBusiness() {
        return getLinkValue("商务合作");
    }

    /**
     * Returns null both before setLinks and for a missing key, so callers cannot tell the two
     * cases apart.
     */
    private static String getLinkValue(String key) {
        if(links != null) {
            return links.get(key);
        } else {
            return null;
        }
    }

    /**
     * 下载更新版本
     *
     * @param context
     * @param versionBean
     */
    public static void downloadNewVersion(final Context context, final NewVersionBean versionBean) {
        // The download URL is URL_BASE plus the relative url from versionBean. The content joins
        // version name, size and description on separate lines.
        UIData uiData = UIData.create();
        uiData.setTitle("发现新版本");
        uiData.setDownloadUrl(AppConfig.URL_BASE + versionBean.getUrl());
        uiData.setContent("版本:" + versionBean.getVersionName() + "\n大小:" + versionBean.getSize() + "\n" + versionBean.getDescription());

        // Forces a fresh download even when a file already exists. Progress goes to a notification
        // instead of a dialog, and a dialog appears only if the download fails.
        DownloadBuilder builder = AllenVersionChecker
                .getInstance()
                .downloadOnly(uiData)
                .setForceRedownload(true)
                .setShowNotification(true)
                .setShowDownloadingDialog(false)
                .setShowDownloadFailDialog(true)
                .setCustomVersionDialogListener(new CustomVersionDialogListener() {
                    @Override
                    public Dialog getCustomVersionDialog(Context context, UIData versionBundle) {
                        Dialog dialog = new Dialog(context, R.style.Custom_Dialog_Style);
                        dialog.setContentView(R.layout.dialog_version);
                        ImageView versionImage = dialog.findViewById(R.id.version_image);
                        GlideApp.with(context)
                                .load(AppConfig.URL_BASE+versionBean.getImageURL())
                                .thumbnail(0.4f)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .placeholder(R.drawable.loading)
                                .error(R.drawable.default_cover_x)
                                .into(versionImage);
                        TextView title = dialog.findViewById(R.id.version_title);
                        TextView subTitle = dialog.findViewById(R.id.version_sub_title);
                        title.setText(versionBundle.getTitle());
                        subTitle.setText(versionBundle.getContent());
                        return dialog;
                    }
                }).setDownloadAPKPath(SPUtils.getInstance("user").getString("download_path", AppConfig.DEFAULT_DOWNLOAD_FOLDER));
        // Nothing is downloaded or shown until this call starts the task with the given context.
        builder.excuteMission(context);
    }

    /**
     * 跳转QQ聊天，成功打开返回true
     *
     * @param context
     * @param qq
     * @return
     */
    public static boolean chatWithQQ(Context context, String qq) {
        // Any exception from building or starting the chat intent is printed and yields false. The
        // result is true only after startActivity has returned.
        boolean flag = false;
        try {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    public static void toAlbumChangeCover(Activity activity, Fragment fragment) {
        PictureSelector pictureSelector;
        // The activity wins when both are given. With a null activity the fragment starts the
        // picker and receives the result.
        if (activity != null) {
            pictureSelector = PictureSelector.create(activity);
        } else {
            pictureSelector = PictureSelector.create(fragment);
        }
        // Allows one image from the gallery, with a camera tile, preview, a free-style rectangular
        // crop with a visible frame, and compression. GIFs are excluded.
        pictureSelector.openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(true)
                .enableCrop(true)
                .compress(true)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .openClickSound(false)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    public static void toCameraChangeCover(Activity activity, Fragment fragment) {
        PictureSelector pictureSelector;
        if (activity != null) {
            pictureSelector = PictureSelector.create(activity);
        } else {
            pictureSelector = PictureSelector.create(fragment);
        }
        // Same cover settings as the album picker, but opens the camera directly, so gallery
        // options such as preview are absent.
        pictureSelector.openCamera(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .enableCrop(true)
                .compress(true)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .openClickSound(false)
                .minimumCompressSize(100)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Head pictures differ from covers: a circular dimmed crop overlay with no frame or grid, a
     * 400 by 400 glideOverride, and minimumCompressSize 40 instead of 100. Only an Activity is
     * accepted, so fragments cannot use it.
     */
    public static void toCameraChangeHead(Activity activity) {
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .enableCrop(true)
                .compress(true)
                .glideOverride(400, 400)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .openClickSound(false)
                .minimumCompressSize(40)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Gallery version of the head picker with the same crop and compression settings. It adds
     * image preview, zoom animation and a camera tile, and turns video preview off.
     */
    public static void toAlbumChangeHead(Activity activity) {
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .previewVideo(false)
                .isCamera(true)
                .isZoomAnim(true)
                .enableCrop(true)
                .compress(true)
                .glideOverride(400, 400)
                .isGif(false)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(true)
                .showCropFrame(false)
                .showCropGrid(false)
                .openClickSound(false)
                .minimumCompressSize(40)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Shows the view, plays contribution_add, and hides it 3000 ms later whatever the animation's
     * state. new Handler() binds to the calling thread's Looper, so the caller must be on a thread
     * that has one, normally the main thread.
     */
    public static void showAddAnimator(Context context, final View view) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.contribution_add));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * sendTo appears both as the mailto recipient and in EXTRA_CC. Subject and body extras are
     * added only when non-null, and the chooser opens with an empty title.
     */
    private static void sendMailTo(Context context, String sendTo, @Nullable String title, @Nullable String content) {
        Uri uri = Uri.parse("mailto:" + sendTo);
        String[] email = {sendTo};
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_CC, email); // 抄送人
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title); // 主题
        }
        if (content != null) {
            intent.putExtra(Intent.EXTRA_TEXT, content); // 正文
        }
        context.startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * Opens the chooser with only the address filled in.
     */
    public static void sendMailTo(Context context, String sendTo) {
        sendMailTo(context, sendTo, null, null);
    }

    /**
     * 调到app应用设置页面
     *
     * @param context
     * @return
     */
    private static boolean goToAppDetailSettings(Context context) {
        // Targets the system details page of this app's own package. Returns false instead of
        // throwing when no activity handles it.
        String packageName = context.getPackageName();
        boolean flag = false;
        try {
            Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse("package:" + packageName));
            context.startActivity(i);
            flag = true;
        } catch (ActivityNotFoundException e) {
            flag = false;
        }
        return flag;
    }

    /**
     * 浏览器打开网址
     *
     * @param context
     * @param link
     * @return
     */
    public static boolean browseUrl(Context context, String link) {
        // Only ActivityNotFoundException becomes false here, unlike chatWithQQ, which catches
        // every Exception.
        boolean flag = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            flag = true;
        } catch (ActivityNotFoundException e) {
            flag = false;
        }
        return flag;

    }

    /**
     * 安装apk
     *
     * @param path
     */
    public static void installApk(Context context, String path) {
        // Hands the file to the system installer through a file Uri with the package-archive MIME
        // type. NEW_TASK lets a non-Activity context start it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

}
