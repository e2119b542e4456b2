/*
 * Carries the same data as SimpleUserBean; the subclass only gives moderators their own type.
 */
package com.syvinix.quanxiaworld.bean;

import java.util.List;

/**
 * 坛主，即一个用户的简单信息
 */
public class ModeratorBean extends SimpleUserBean {

    public ModeratorBean(String uid, String nickname, List<LabelBean> ranks, boolean isVIP) {
        super(uid, nickname, ranks, isVIP);
    }
}
