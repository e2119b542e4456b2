/*
 * Stateless checks for the UI. They cover text-length rules for profile, post, reply and comment
 * input, and login, VIP and identity checks read from the "user" preferences file. There are also
 * URL and number checks, plus date-keyed counters in the "daily" file that limit how many posts,
 * replies and shares count each day. needShowCheckIn also removes earlier days from that file, and
 * needClearCache keeps a clear date in the "cache" file.
 */
package com.syvinix.quanxiaworld.util;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.syvinix.quanxiaworld.ui.my.LoginActivity_;

import java.text.SimpleDateFormat;

public class VerifyUtil {

    /**
     * Bounds are inclusive and measured with String.length(), so a 10-character nickname passes
     * and an 11-character one fails.
     */
    public static final int NICK_NAME_MIN = 3;
    public static final int NICK_NAME_MAX = 10;
    public static final int SIGNATURE_MIN = 5;
    public static final int SIGNATURE_MAX = 30;
    public static final int INTRODUCTION_MIN = 5;
    public static final int INTRODUCTION_MAX = 50;
    public static final int POST_TITLE_MIN = 5;
    public static final int POST_TITLE_MAX = 20;
    public static final int POST_CONTENT_MIN = 15;
    public static final int REPLY_CONTENT_MIN = 5;
    public static final int REPLY_CONTENT_MAX = 500;
    public static final int COMMENT_CONTENT_MIN = 5;
    public static final int COMMENT_CONTENT_MAX = 300;

    /**
     * Daily caps, used only by the three counter methods below.
     */
    private static final int NEW_POST_MAX = 3;
    private static final int NEW_REPLY_MAX = 6;
    private static final int NEW_SHARE_MAX = 3;

    public static boolean isNicknameFormat(String s) {
        return s != null && s.length() >= NICK_NAME_MIN && s.length() <= NICK_NAME_MAX;
    }

    public static boolean isSignatureFormat(String s) {
        return s != null && s.length() >= SIGNATURE_MIN && s.length() <= SIGNATURE_MAX;
    }

    public static boolean isIntroductionFormat(String s) {
        return s != null && s.length() >= INTRODUCTION_MIN && s.length() <= INTRODUCTION_MAX;
    }

    public static boolean isTitleFormat(String s) {
        return s != null && s.length() >= POST_TITLE_MIN && s.length() <= POST_TITLE_MAX;
    }

    /**
     * Only a minimum applies; post content has no upper length check.
     */
    public static boolean isPostContentFormat(String s) {
        return s != null && s.length() >= POST_CONTENT_MIN;
    }

    public static boolean isReplyFormat(String s) {
        return s != null && s.length() >= REPLY_CONTENT_MIN && s.length() <= REPLY_CONTENT_MAX;
    }

    public static boolean isCommentFormat(String s) {
        return s != null && s.length() >= COMMENT_CONTENT_MIN && s.length() <= COMMENT_CONTENT_MAX;
    }

    /**
     * When the user is not logged in, this opens the login screen and returns false, so callers
     * should stop their action.
     */
    public static boolean checkLogin(Context context) {
        if (!hasLogin()) {
            LoginActivity_.intent(context).start();
            return false;
        }
        return true;
    }

    /**
     * Needs both a non-zero login_state and a non-empty stored uid.
     */
    public static boolean hasLogin() {
        return SPUtils.getInstance("user").getInt("login_state", 0) != 0 &&
                !TextUtils.isEmpty(SPUtils.getInstance("user").getString("uid", ""));
    }

    public static boolean isVip() {
        return SPUtils.getInstance("user").getBoolean("is_vip", false);
    }

    /**
     * An empty or null uid never counts as the current user, even when the stored uid is also
     * empty.
     */
    public static boolean isMyself(String uid) {
        return !TextUtils.isEmpty(uid) &&
                SPUtils.getInstance("user").getString("uid", "").equals(uid);
    }

    /**
     * A plain prefix test, so https URLs pass as well.
     */
    public static boolean isHttp(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("http");
    }

    /**
     * && binds tighter than ||, so this is (non-empty and starting with "http" or "www") or
     * RegexUtils.isURL(url); input that fails the prefix test still goes to the regex check.
     */
    public static boolean isWebsite(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("www")) ||
                RegexUtils.isURL(url);
    }

    /**
     * Looks for the whole id in the stored "sections" string, where each id ends with "-".
     */
    public static boolean isManagerOfSection(String id) {
        // Example: stored sections "12-7-" becomes "-12-7-". Id "7" finds "-7-", but id "2" looks
        // for "-2-" and fails, so part of an id never matches. The result is also false when no
        // uid is stored.
        return !TextUtils.isEmpty(id) && !TextUtils.isEmpty(SPUtils.getInstance("user").getString("uid", "")) &&
                ("-" + SPUtils.getInstance("user").getString("sections", "")).contains("-" + id + "-");
    }

    /**
     * Allows at most 8 digits, so the value always fits in an int; "123456789" is rejected.
     */
    public static boolean isNumeric(String s) {
        return !TextUtils.isEmpty(s) && s.length() <= 8 && TextUtils.isDigitsOnly(s);
    }

    /**
     * True only the first time on a given date while logged in, and that call records the date. It
     * also clears the "daily" file of earlier dates; post, reply or share counts already stored
     * for today stay.
     */
    public static boolean needShowCheckIn() {
        String today = TimeUtils.getNowString(new SimpleDateFormat("yyyy-MM-dd"));
        String key = today + "_check";
        // A missing key defaults to true, which means the check-in has not been shown yet today.
        boolean need = hasLogin() && SPUtils.getInstance("daily").getBoolean(key, true);
        if (need) {
            for (String old : SPUtils.getInstance("daily").getAll().keySet()) {
                // Every key begins with a date, so any key that does not start with today's date
                // is removed, including old _post, _reply and _share counters.
                if (!old.startsWith(today)) SPUtils.getInstance("daily").remove(old);
            }
            SPUtils.getInstance("daily").put(key, false);
        }
        return need;
    }

    /**
     * Returns true and increments until the cap is reached. With a cap of 3, the first three calls
     * today store 1, 2 and 3, and the fourth returns false; the date in the key makes the count
     * start again at 0 each day.
     */
    public static boolean sendPostCanGet() {
        String key = TimeUtils.getNowString(new SimpleDateFormat("yyyy-MM-dd")) + "_post";
        int count = SPUtils.getInstance("daily").getInt(key, 0);
        if (count >= NEW_POST_MAX) return false;
        SPUtils.getInstance("daily").put(key, count + 1);
        return true;
    }

    /**
     * Same counting as sendPostCanGet, with a cap of 6 per day.
     */
    public static boolean sendReplyCanGet() {
        String key = TimeUtils.getNowString(new SimpleDateFormat("yyyy-MM-dd")) + "_reply";
        int count = SPUtils.getInstance("daily").getInt(key, 0);
        if (count >= NEW_REPLY_MAX) return false;
        SPUtils.getInstance("daily").put(key, count + 1);
        return true;
    }

    /**
     * Same counting as sendPostCanGet, with a cap of 3 per day.
     */
    public static boolean shareCanGet() {
        String key = TimeUtils.getNowString(new SimpleDateFormat("yyyy-MM-dd")) + "_share";
        int count = SPUtils.getInstance("daily").getInt(key, 0);
        if (count >= NEW_SHARE_MAX) return false;
        SPUtils.getInstance("daily").put(key, count + 1);
        return true;
    }

    /**
     * The first call only records today and returns false. Later calls return true once TimeUtils
     * reports a span of 4 or more days between the stored date and now, and then store today so
     * the wait starts over.
     */
    public static boolean needClearCache() {
        String key = "cache_date";
        String value = SPUtils.getInstance("cache").getString(key, "");
        if (TextUtils.isEmpty(value)) {
            SPUtils.getInstance("cache").put(key, TimeUtils.getNowString(new SimpleDateFormat("yyyy-MM-dd")));
            return false;
        }
        boolean need = TimeUtils.getTimeSpanByNow(value, new SimpleDateFormat("yyyy-MM-dd"),
                TimeConstants.DAY) >= 4;
        if (need) SPUtils.getInstance("cache").put(key, TimeUtils.getNowString(new SimpleDateFormat("yyyy-MM-dd")));
        return need;
    }
}
