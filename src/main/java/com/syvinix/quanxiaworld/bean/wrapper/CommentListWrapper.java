/*
 * Carries one page of comments as parsed by Gson, together with the total page count and the index
 * of the returned page, which together show whether another page remains.
 */
package com.syvinix.quanxiaworld.bean.wrapper;

import com.google.gson.annotations.SerializedName;
import com.syvinix.quanxiaworld.bean.CommentBean;

import java.util.List;

/**
 * 评论封装
 */
public class CommentListWrapper
{

    @SerializedName(value = "comments")
    private List<CommentBean> comments;

    @SerializedName("totalPage")
    private int totalPage;

    @SerializedName(value = "currentPage")
    private int currentPage;

    public List<CommentBean> getComments()
    {
        return comments;
    }

    public int getTotalPage()
    {
        return totalPage;
    }

    public int getCurrentPage()
    {
        return currentPage;
    }
}
