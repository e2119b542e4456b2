/*
 * Carries one page of resources under the "resources" key, with the page total and current page
 * index, which together tell whether later pages exist.
 */
package com.syvinix.quanxiaworld.bean.wrapper;

import com.google.gson.annotations.SerializedName;
import com.syvinix.quanxiaworld.bean.ResourceBean;

import java.util.List;

public class ResourceListWrapper
{
    @SerializedName(value = "resources")
    private List<ResourceBean> resources;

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

    public List<ResourceBean> getResources()
    {
        return resources;
    }
}
