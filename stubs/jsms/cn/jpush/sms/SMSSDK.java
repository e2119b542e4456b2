/* Stand-in for SMSSDK (cn.jpush.sms). Sending SMS is an outside service that is not rebuilt here: a requested code
   is made at random and written to the log (tag "SMSSDK", with the phone number), which stands for the phone
   receiving it; a check compares with the last code made for that phone. Listeners are answered on the main
   thread. Written for this app's calls. */
package cn.jpush.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

public class SMSSDK {
    private static final SMSSDK INSTANCE = new SMSSDK();

    /** Last code made, by phone number. */
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private SMSSDK() {
    }

    public static SMSSDK getInstance() {
        return INSTANCE;
    }

    /** Called once by the application; codes are kept in-process, so there is nothing to set up. */
    public void initSdk(Context context) {
    }

    /**
     * Makes a 6-digit code for the phone and "sends" it (logs it).
     * @param tempId SMS template id; the stand-in has one text
     */
    public void getSmsCodeAsyn(final String phone, String tempId, final SmscodeListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(phone)) {
            main.post(() -> listener.getCodeFail(1, "no phone number"));
            return;
        }
        // The code is only logged and never sent. It never expires and is not removed after a
        // successful check. Only a new request for the same phone replaces it.
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        synchronized (codes) {
            codes.put(phone, code);
        }
        Log.i("SMSSDK", "verification code for " + phone + ": " + code);
        final String uuid = UUID.randomUUID().toString();
        main.post(() -> listener.getCodeSuccess(uuid));
    }

    /** Succeeds when code is the last one made for phone. */
    public void checkSmsCodeAsyn(String phone, final String code, final SmscheckListener listener) {
        final boolean valid;
        synchronized (codes) {
            valid = code != null && code.equals(codes.get(phone));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (valid) {
                listener.checkCodeSuccess(code);
            } else {
                listener.checkCodeFail(2, "wrong verification code");
            }
        });
    }
}
