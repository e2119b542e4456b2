/* Stand-in for DownloadBuilder (com.allenliu.versionchecklib.v2.builder): the settings of one update, written for
   this app's calls. This stand-in shows neither a progress notification nor a progress dialog. */
package com.allenliu.versionchecklib.v2.builder;

import android.content.Context;
import android.content.Intent;

import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;

public class DownloadBuilder {
    final UIData uiData;
    boolean forceRedownload;
    boolean showDownloadFailDialog;
    CustomVersionDialogListener customVersionDialogListener;
    String downloadAPKPath;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    /** When false, an apk already in the folder is installed without downloading it again. */
    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
        return this;
    }

    public DownloadBuilder setShowNotification(boolean showNotification) {
        // The argument is ignored here, while the library uses it to turn its download
        // notification on or off.
        return this;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean showDownloadingDialog) {
        return this;
    }

    /** Whether a failed download is told in a dialog. */
    public DownloadBuilder setShowDownloadFailDialog(boolean showDownloadFailDialog) {
        this.showDownloadFailDialog = showDownloadFailDialog;
        return this;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener listener) {
        this.customVersionDialogListener = listener;
        return this;
    }

    /** Folder the apk is saved in; it may or may not end with "/". */
    public DownloadBuilder setDownloadAPKPath(String downloadAPKPath) {
        this.downloadAPKPath = downloadAPKPath;
        return this;
    }

    /**
     * Shows the update dialog in a small activity of its own, so any context will do (the application's too).
     */
    public void excuteMission(Context context) {
        VersionDialogActivity.pending = this;
        context.startActivity(new Intent(context, VersionDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
