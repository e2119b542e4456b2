package com.syvinix.quanxiaworld.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.app.AppConfig;
import com.syvinix.quanxiaworld.app.GlideApp;
import com.syvinix.quanxiaworld.bean.ResourceBean;

public class ResourcesUtil {

    public static ResourceBean getBeanFromJson(String json) {
        return new Gson().fromJson(json, ResourceBean.class);
    }

    /**
     * The avatar URL is the base URL plus the uid, and the loading drawable is shown both while
     * loading and on error.
     */
    public static void setMemberImage(ImageView imageView, String uid) {
        GlideApp.with(imageView.getContext()).load(AppConfig.URL_MEMBER_IMAGE + uid)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.loading)
                .error(R.drawable.loading)
                .into(imageView);
    }

    /**
     * Does nothing unless name and resId are both non-empty. Each branch sets the padding itself,
     * because padding stays on the view from one call to the next.
     */
    public static void setIcon(ImageView icon, String resId, String name) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(resId)) {
            // Only names ending in lowercase ".apk" fetch the remote icon; "APP.APK" takes the
            // else branch, where getIconForName still maps it to the apk drawable.
            if (name.endsWith(".apk")) {
                GlideApp.with(icon.getContext()).load(AppConfig.URL_RES_ICON + resId)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.apk)
                        .error(R.drawable.apk)
                        .into(icon);
                icon.setPadding(0, 0, 0, 0);
            } else {
                icon.setPadding(icon.getResources().getDimensionPixelSize(R.dimen.icon_padding), 0,
                        icon.getResources().getDimensionPixelSize(R.dimen.icon_padding), 0);
                GlideApp.with(icon).load(getIconForName(name)).into(icon);
            }
        }
    }

    /**
     * Matches the lowercased extension: "Report.DOCX" gives "docx" and R.drawable.doc2, while a
     * name with no extension gives "" and the unknown icon.
     */
    private static int getIconForName(String name) {
        int res;
        String type = getType(name);
        switch (type.toLowerCase()) {
            case "apk":
                res = R.drawable.apk;
                break;
            case "zip":
                res = R.drawable.zip;
                break;
            case "rar":
                res = R.drawable.rar;
                break;
            case "doc":
            case "docx":
                res = R.drawable.doc2;
                break;
            case "txt":
                res = R.drawable.txt;
                break;
            default:
                res = R.drawable.unknown;
                break;
        }
        return res;
    }

    /**
     * Returns the text after the last dot, or "" when there is no dot or the dot ends the string:
     * "a.tar.gz" gives "gz" and "notes." gives "".
     */
    private static String getType(@Nullable String file) {
        String type;
        if (TextUtils.isEmpty(file)) {
            type = "";
        } else {
            int index = file.lastIndexOf(".");
            type = index >= 0 && index < file.length() - 1 ? file.substring(index + 1) : "";
        }
        return type;
    }

    /**
     * An empty path does nothing. FLAG_ACTIVITY_NEW_TASK lets this start an activity from a
     * non-Activity context.
     */
    public static void open(Context context, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            String path = "file://" + filePath;
            String type = getExtension(path);
            String dataType = TextUtils.isEmpty(type) ?
                    "*/*" : MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setDataAndType(Uri.parse(path), dataType));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                ToastUtils.showShort(R.string.activity_not_found);
            }
        }
    }

    public static void share(Context context, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            String path = "file://" + filePath;
            String type = MimeTypeMap.getFileExtensionFromUrl(path);
            String dataType = TextUtils.isEmpty(type) ?
                    "*/*" : MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
            try {
                context.startActivity(new Intent(Intent.ACTION_SEND)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
                        .setType(dataType));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                ToastUtils.showShort(R.string.activity_not_found);
            }
        }
    }

    private static String getExtension(String path) {
        int index = path.lastIndexOf('.');
        return index >= 0 && index < path.length() - 1 ? path.substring(index + 1) : null;
    }
}
