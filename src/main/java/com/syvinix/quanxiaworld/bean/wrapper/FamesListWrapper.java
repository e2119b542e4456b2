/*
 * Carries one page of users under the "fames" JSON key, parsed into full UserBean profiles, with
 * the page total and current page index for paging.
 */
package com.syvinix.quanxiaworld.bean.wrapper;

import com.google.gson.annotations.SerializedName;
import com.syvinix.quanxiaworld.bean.UserBean;

import java.util.List;

public class FamesListWrapper
{
    @SerializedName(value = "fames")
    private List<UserBean> fames;

    @SerializedName("totalPage")
    private int totalPage;

    @SerializedName(value = "currentPage")
    private int currentPage;

    public int getTotalPage()
    {
        return totalPage;
    }

    public int getCurrentPage()
    {
        return currentPage;
    }

    public List<UserBean> getFames()
    {
        return fames;
    }
}
