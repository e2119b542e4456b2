/*
 * Carries one page of replies under the "replies" key with the page total and current index,
 * either parsed by Gson or built through the constructor.
 */
package com.syvinix.quanxiaworld.bean.wrapper;

import com.google.gson.annotations.SerializedName;
import com.syvinix.quanxiaworld.bean.ReplyBean;

import java.util.List;

public class ReplyListWrapper
{
    @SerializedName("totalPage")
    private int totalPage;

    @SerializedName(value = "currentPage")
    private int currentPage;

    @SerializedName(value = "replies")
    private List<ReplyBean> replies;

    /**
     * As in PostListWrapper, the first int is currentPage and the second is totalPage.
     */
    public ReplyListWrapper(int currentPage, int totalPage, List<ReplyBean> replies)
    {
        this.totalPage = totalPage;
        this.currentPage = currentPage;
        this.replies = replies;
    }

    public int getTotalPage()
    {
        return totalPage;
    }

    public int getCurrentPage()
    {
        return currentPage;
    }

    public List<ReplyBean> getReplies()
    {
        return replies;
    }
}
