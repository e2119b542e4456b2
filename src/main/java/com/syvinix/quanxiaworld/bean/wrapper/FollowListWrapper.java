/*
 * Carries one page of users under one of three keys (followers, followings or users) with the page
 * total and current index; whichever list keys are absent from the JSON stay null.
 */
package com.syvinix.quanxiaworld.bean.wrapper;

import com.google.gson.annotations.SerializedName;
import com.syvinix.quanxiaworld.bean.UserBean;

import java.util.List;

/**
 * 关注列表封装
 */

public class FollowListWrapper {
    @SerializedName("followers")
    private List<UserBean> followers;

    @SerializedName("followings")
    private List<UserBean> followings;

    @SerializedName("totalPage")
    private int totalPage;

    @SerializedName(value = "currentPage")
    private int currentPage;

    @SerializedName(value = "users")
    private List<UserBean> users;

    /**
     * Argument order is totalPage then currentPage, the reverse of the PostListWrapper and
     * ReplyListWrapper constructors; followers and followings are left null.
     */
    public FollowListWrapper(int totalPage, int currentPage, List<UserBean> users) {
        this.totalPage = totalPage;
        this.currentPage = currentPage;
        this.users = users;
    }

    public List<UserBean> getFollowers()
    {
        return followers;
    }

    public List<UserBean> getFollowings()
    {
        return followings;
    }

    public int getTotalPage()
    {
        return totalPage;
    }

    public int getCurrentPage()
    {
        return currentPage;
    }

    public List<UserBean> getUsers()
    {
        return users;
    }
}
