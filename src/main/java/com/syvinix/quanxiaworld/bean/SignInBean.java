/*
 * Gson holder for sign-in status: a flag for whether the user signed in today, plus two day
 * counters read from "continueDays" and "days".
 */
package com.syvinix.quanxiaworld.bean;

import com.google.gson.annotations.SerializedName;

public class SignInBean {
    @SerializedName("isSignToday")
    private boolean isSignToday;
    @SerializedName("continueDays")
    private int continueDays;
    @SerializedName("days")
    private int days;

    public int getContinueDays() {
        return continueDays;
    }

    public int getDays() {
        return days;
    }

    public boolean isSignToday() {
        return isSignToday;
    }
}
