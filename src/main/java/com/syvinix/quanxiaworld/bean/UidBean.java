/*
 * Reads only the "uid" value from a JSON object through Gson.
 */
package com.syvinix.quanxiaworld.bean;

import com.google.gson.annotations.SerializedName;

public class UidBean
{
	@SerializedName("uid")
	private String uid;

	public String getUid()
	{
		return uid;
	}
}
