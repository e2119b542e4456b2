/*
 * Unwraps a Gson response whose "imageURL" key holds the list of ad entries; the getter returns
 * that list as parsed.
 */
package com.syvinix.quanxiaworld.bean.wrapper;

import com.google.gson.annotations.SerializedName;
import com.syvinix.quanxiaworld.bean.AdBean;

import java.util.List;

/**
 * 广告封装
 */
public class AdListWrapper
{

	@SerializedName(value = "imageURL")
	List<AdBean> adBeanList;

	public List<AdBean> getAdBeanList()
	{
		return adBeanList;
	}
}
