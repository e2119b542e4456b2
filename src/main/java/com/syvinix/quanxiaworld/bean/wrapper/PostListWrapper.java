/*
 * Carries one page of posts under the "posts" key with the page total and current index; it is
 * filled by Gson or built directly through the constructor.
 */
package com.syvinix.quanxiaworld.bean.wrapper;

import com.google.gson.annotations.SerializedName;
import com.syvinix.quanxiaworld.bean.PostBean;

import java.util.List;

/**
 * 用于将服务器返回的帖子列表进行封装
 */
@SuppressWarnings("unused")
public class PostListWrapper
{
    @SerializedName("totalPage")
    private int totalPage;

    @SerializedName(value = "currentPage")
    private int currentPage;

    @SerializedName(value = "posts")
    private List<PostBean> posts;

    /**
     * Takes currentPage before totalPage, the reverse of FollowListWrapper's constructor, so
     * swapped int arguments still compile but mix up the two values.
     */
    public PostListWrapper(int currentPage, int totalPage, List<PostBean> posts)
    {
        this.totalPage = totalPage;
        this.currentPage = currentPage;
        this.posts = posts;
    }

    public int getTotalPage()
    {
        return totalPage;
    }

    public int getCurrentPage()
    {
        return currentPage;
    }

    public List<PostBean> getPosts()
    {
        return posts;
    }
}
