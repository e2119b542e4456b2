/*
 * Notification settings screen with three SwitchButtons: a master switch plus sound and vibrate
 * switches, each read from the "user" SharedPreferences file under "on", "sound" and "vibrate",
 * defaulting to true. The master switch shows or hides the detail area that holds the other two.
 * Every toggle sends all three states to JPushUtil.setPushNotification at once, so each listener
 * reads the other two switches live. A switch's button color becomes colorSelectBlue when it is
 * turned on and colorAccent when it is turned off.
 */
package com.syvinix.quanxiaworld.ui.my;

import android.view.View;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.SPUtils;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.ui.base.BaseActivity;
import com.syvinix.quanxiaworld.util.JPushUtil;
import com.syvinix.quanxiaworld.widget.SwitchButton;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.act_notice_manage)
public class NoticeManageActivity extends BaseActivity {

    @ViewById(R.id.switch_notice)
    SwitchButton noticeSwitch;

    @ViewById(R.id.switch_sound)
    SwitchButton soundSwitch;

    @ViewById(R.id.switch_vibrate)
    SwitchButton vibrateSwitch;

    @ViewById(R.id.setting_detail)
    LinearLayout detailArea;

    @AfterViews
    public void setUpViews() {
        setTitleBar("消息设置");
        initSwitch();
    }

    private void initSwitch() {
        // The switches are set before any listener is attached, so restoring saved values triggers
        // no push update and no color change.
        noticeSwitch.setChecked(SPUtils.getInstance("user").getBoolean("on", true));
        soundSwitch.setChecked(SPUtils.getInstance("user").getBoolean("sound", true));
        vibrateSwitch.setChecked(SPUtils.getInstance("user").getBoolean("vibrate", true));
        // Only hides here; when notifications are on, the area keeps its layout visibility.
        if(!noticeSwitch.isChecked()) {
            detailArea.setVisibility(View.GONE);
        }

        noticeSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if(isChecked) {
                    detailArea.setVisibility(View.VISIBLE);
                    noticeSwitch.setButtonColor(R.color.colorSelectBlue);
                } else {
                    detailArea.setVisibility(View.GONE);
                    noticeSwitch.setButtonColor(R.color.colorAccent);
                }
                // The sound and vibrate switches keep their checked state while hidden, so turning
                // the master switch back on sends their earlier values again.
                JPushUtil.getInstance().setPushNotification(isChecked, soundSwitch.isChecked(), vibrateSwitch.isChecked());
            }
        });

        soundSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // The new value comes from isChecked while the other two are read from their
                // switches; for example, turning sound off with notice and vibrate on sends (true,
                // false, true).
                JPushUtil.getInstance().setPushNotification(noticeSwitch.isChecked(), isChecked, vibrateSwitch.isChecked());
                if(isChecked) {
                    soundSwitch.setButtonColor(R.color.colorSelectBlue);
                } else {
                    soundSwitch.setButtonColor(R.color.colorAccent);
                }
            }
        });

        vibrateSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                JPushUtil.getInstance().setPushNotification(noticeSwitch.isChecked(), soundSwitch.isChecked(), isChecked);
                if(isChecked) {
                    vibrateSwitch.setButtonColor(R.color.colorSelectBlue);
                } else {
                    vibrateSwitch.setButtonColor(R.color.colorAccent);
                }
            }
        });
    }

}
