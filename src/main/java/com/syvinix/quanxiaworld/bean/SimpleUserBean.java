/*
 * Holds a reduced user record (uid, nickname, rank labels and VIP flag) that Gson fills from the
 * matching JSON keys or that the constructor builds directly; each getter returns its field
 * unchanged.
 */
package com.syvinix.quanxiaworld.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 简单信息的用户信息
 */
public class SimpleUserBean implements Serializable
{

	@SerializedName(value = "uid")
	private String uid;

	@SerializedName(value = "nickname")
	private String nickname;

	/**
	 * The JSON key is the singular "rank", while the field and its getter use the plural ranks.
	 */
	@SerializedName(value = "rank")
	private List<LabelBean> ranks;

	@SerializedName(value = "isVIP")
	private boolean isVIP;

	public SimpleUserBean(String uid, String nickname, List<LabelBean> ranks, boolean isVIP)
	{
		this.uid = uid;
		this.nickname = nickname;
		this.ranks = ranks;
		this.isVIP = isVIP;
	}

	public String getUid()
	{
		return uid;
	}

	public String getNickname()
	{
		return nickname;
	}

	public List<LabelBean> getRanks()
	{
		return ranks;
	}

	public boolean isVIP()
	{
		return isVIP;
	}
}
