/*
 * Routes MainActivity's update check through a runtime request for the external storage write
 * permission, then passes the outcome to the matching handler on the activity.
 */
package com.syvinix.quanxiaworld.ui.base;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {

  private static final int REQUEST_CHECKUPDATE = 0;

  private static final String[] PERMISSION_CHECKUPDATE = new String[]{
      "android.permission.WRITE_EXTERNAL_STORAGE"};

  private MainActivityPermissionsDispatcher() {
  }

  /**
   * Runs checkUpdate at once when the permission is already held; otherwise it asks the system,
   * and the answer comes back through onRequestPermissionsResult.
   */
  static void checkUpdateWithCheck(MainActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKUPDATE)) {
      target.checkUpdate();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CHECKUPDATE, REQUEST_CHECKUPDATE);
    }
  }

  static void onRequestPermissionsResult(MainActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CHECKUPDATE:
        // A denial with no rationale left to show is treated as never-ask-again, while a plain
        // denial goes to denyPermissions.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.checkUpdate();
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target,
            PERMISSION_CHECKUPDATE)) {
          target.showNeverAskForWrite();
        } else {
          target.denyPermissions();
        }
        break;
      default:
        break;
    }
  }
}
