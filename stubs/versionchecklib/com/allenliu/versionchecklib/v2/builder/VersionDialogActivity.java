/* Stand-in for the dialog host of AllenVersionChecker (com.allenliu.versionchecklib.v2): shows the app's update
   dialog; on commit it downloads the apk with OkHttp into the builder's folder and hands it to the installer, on
   cancel (or back) it closes. */
package com.allenliu.versionchecklib.v2.builder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VersionDialogActivity extends Activity {
    /** The builder of the update to show, handed over by DownloadBuilder.excuteMission. */
    static DownloadBuilder pending;

    private DownloadBuilder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        builder = pending;
        pending = null;
        if (builder == null) {
            finish();
            return;
        }
        final Dialog dialog = builder.customVersionDialogListener.getCustomVersionDialog(this, builder.uiData);
        View commit = dialog.findViewById(id("versionchecklib_version_dialog_commit"));
        View cancel = dialog.findViewById(id("versionchecklib_version_dialog_cancel"));
        if (commit == null) {
            throw new IllegalStateException("the update dialog has no view with id versionchecklib_version_dialog_commit");
        }
        commit.setOnClickListener(v -> {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            download();
        });
        if (cancel != null) cancel.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> finish());
        dialog.show();
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    private void download() {
        final String url = builder.uiData.getDownloadUrl();
        String name = Uri.parse(url).getLastPathSegment();
        final File apk = new File(builder.downloadAPKPath, name != null && name.endsWith(".apk") ? name : "update.apk");
        if (!builder.forceRedownload && apk.exists()) {
            install(apk);
            return;
        }
        // The download runs with no progress dialog and no notification, unlike
        // AllenVersionChecker, which by default shows both while the apk loads.
        Observable.fromCallable(() -> {
            File dir = apk.getParentFile();
            if (dir != null) dir.mkdirs();
            File part = new File(apk.getPath() + ".part");
            try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            if (!part.renameTo(apk)) throw new IOException("cannot write " + apk);
            return apk;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::install, error -> {
                    if (builder.showDownloadFailDialog && !isFinishing()) {
                        new AlertDialog.Builder(this)
                                .setMessage("新版本下载失败")
                                .setPositiveButton(android.R.string.ok, null)
                                .setOnDismissListener(d -> finish())
                                .show();
                    } else {
                        finish();
                    }
                });
    }

    /** Hands the apk to the package installer and closes. */
    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "无法安装 " + apk.getName(), Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
