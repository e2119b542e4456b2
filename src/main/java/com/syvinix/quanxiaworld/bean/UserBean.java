/*
 * Holds a full user profile that Gson fills from JSON and that also serves as a row of a
 * multi-type list through MultiItemEntity. Most getters turn raw numbers into display values:
 * counts go through FileUtil.getFriendlyNum or String.valueOf, the level number picks a drawable
 * resource, the gender code picks a label, and the section list is joined into one string.
 * itemType and celebrityNo carry no SerializedName and are set by callers through their setters.
 */
package com.syvinix.quanxiaworld.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;
import com.syvinix.quanxiaworld.R;
import com.syvinix.quanxiaworld.util.FileUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 用户信息
 */
@SuppressWarnings("unused")
public class UserBean implements Serializable, MultiItemEntity
{
	public static final int USERS_NORMAL = 0;
	public static final int USERS_CELEBRITY = 1;

	/**
	 * Rank as a celebrity; getCelebrityNo renders it as decimal text, so an unset value gives "0".
	 */
	private int celebrityNo;

	/**
	 * Layout type handed to the list adapter through getItemType; it defaults to 0, which equals
	 * USERS_NORMAL.
	 */
	private int itemType;

	public static final int FOCUS_NOT = 0; //没关注
	public static final int FOCUS_YES = 1; //关注他
	public static final int FOCUS_EACH_OTHER = 2; //互相关注

	/**
	 * The JSON key here is "id", unlike the "uid" key read by SimpleUserBean and UidBean.
	 */
	@SerializedName(value = "id")
	private String uid;

	@SerializedName(value = "nickname")
	private String nickname;

	@SerializedName(value = "introduction")
	private String introduction;

	@SerializedName(value = "signature")
	private String signature;

	@SerializedName(value = "gender")
	private int gender; //0 男 1 女 2 保密

	@SerializedName(value = "isVIP") //VIP
	private boolean isVIP;

	@SerializedName(value = "coins")
	private int coins; //金币

	@SerializedName(value = "contributions")
	private int contributions; //贡献值

	@SerializedName(value = "followings")
	private int following; //关注

	@SerializedName(value = "followers")
	private int follower; //粉丝

	/**
	 * Expected to hold one of the FOCUS_ constants; getFocus returns it without checking.
	 */
	@SerializedName(value = "focus")
	private int focus;  //关注状态

	@SerializedName(value = "posts")
	private int postNum; //帖子

	@SerializedName(value = "replies")
	private int replyNum; //回复

	@SerializedName(value = "resources")
	private int resourceNum; //资源

	@SerializedName(value = "sections")
	private List<String> sectionIds;

	@SerializedName(value = "rank") //勋章
	private List<LabelBean> rank;

	@SerializedName(value = "level")
	private int level; //等级

	@SerializedName(value = "levelDescription")
	private String levelDescription; //等级介绍

	@SerializedName(value = "island") //岛屿
	private List<String> island;

	@SerializedName(value = "certification") //是否认证
	private boolean certification;

	@SerializedName(value = "medal") //奖牌
	private List<String> medal;


	public String getFollowingNum()
	{
		return FileUtil.getFriendlyNum(following);
	}

	public String getFollowerNum()
	{
		return FileUtil.getFriendlyNum(follower);
	}

	/**
	 * Coins and contributions are rendered as plain decimal text, while the other counts go
	 * through FileUtil.getFriendlyNum.
	 */
	public String getCoinNum()
	{
		return String.valueOf(coins);
	}

	public String getContributionNum()
	{
		return String.valueOf(contributions);
	}

	public String getPostNum()
	{
		return FileUtil.getFriendlyNum(postNum);
	}

	public String getReplyNum()
	{
		return FileUtil.getFriendlyNum(replyNum);
	}

	public String getResourceNum()
	{
		return FileUtil.getFriendlyNum(resourceNum);
	}

	public boolean isVIP()
	{
		return isVIP;
	}

	public boolean isCertification()
	{
		return certification;
	}

	public String getSignature()
	{
		return signature;
	}

	public String getIntroduction()
	{
		return introduction;
	}

	public String getNickname()
	{
		return nickname;
	}

	public String getUid()
	{
		return uid;
	}

	public int getFocus()
	{
		return focus;
	}

	public List<LabelBean> getRank()
	{
		return rank;
	}

	/**
	 * Maps levels 1 to 17 onto the matching ic_level_ drawable; 0, negatives and anything above 17
	 * match no case and keep ic_level_0.
	 */
	public int getLevelNow()
	{
		int res = R.drawable.ic_level_0;
		switch (level)
		{
			case 1:
				res = R.drawable.ic_level_1;
				break;
			case 2:
				res = R.drawable.ic_level_2;
				break;
			case 3:
				res = R.drawable.ic_level_3;
				break;
			case 4:
				res = R.drawable.ic_level_4;
				break;
			case 5:
				res = R.drawable.ic_level_5;
				break;
			case 6:
				res = R.drawable.ic_level_6;
				break;
			case 7:
				res = R.drawable.ic_level_7;
				break;
			case 8:
				res = R.drawable.ic_level_8;
				break;
			case 9:
				res = R.drawable.ic_level_9;
				break;
			case 10:
				res = R.drawable.ic_level_10;
				break;
			case 11:
				res = R.drawable.ic_level_11;
				break;
			case 12:
				res = R.drawable.ic_level_12;
				break;
			case 13:
				res = R.drawable.ic_level_13;
				break;
			case 14:
				res = R.drawable.ic_level_14;
				break;
			case 15:
				res = R.drawable.ic_level_15;
				break;
			case 16:
				res = R.drawable.ic_level_16;
				break;
			case 17:
				res = R.drawable.ic_level_17;
				break;
		}
		return res;
	}


	/**
	 * Applies the same mapping to level + 1: level 4 gives ic_level_5 and level 16 gives
	 * ic_level_17, but level 17 gives 18, which has no case, so the result falls back to
	 * ic_level_0.
	 */
	public int getLevelNext()
	{
		int res = R.drawable.ic_level_0;
		switch (level + 1)
		{
			case 1:
				res = R.drawable.ic_level_1;
				break;
			case 2:
				res = R.drawable.ic_level_2;
				break;
			case 3:
				res = R.drawable.ic_level_3;
				break;
			case 4:
				res = R.drawable.ic_level_4;
				break;
			case 5:
				res = R.drawable.ic_level_5;
				break;
			case 6:
				res = R.drawable.ic_level_6;
				break;
			case 7:
				res = R.drawable.ic_level_7;
				break;
			case 8:
				res = R.drawable.ic_level_8;
				break;
			case 9:
				res = R.drawable.ic_level_9;
				break;
			case 10:
				res = R.drawable.ic_level_10;
				break;
			case 11:
				res = R.drawable.ic_level_11;
				break;
			case 12:
				res = R.drawable.ic_level_12;
				break;
			case 13:
				res = R.drawable.ic_level_13;
				break;
			case 14:
				res = R.drawable.ic_level_14;
				break;
			case 15:
				res = R.drawable.ic_level_15;
				break;
			case 16:
				res = R.drawable.ic_level_16;
				break;
			case 17:
				res = R.drawable.ic_level_17;
				break;
		}

		return res;
	}

	public String getLevelDescription()
	{
		return levelDescription;
	}

	public List<String> getMedal()
	{
		return medal;
	}

	public List<String> getIsland()
	{
		return island;
	}

	public String getGender()
	{
		// Code 0 gives 男 and 1 gives 女; every other value, including 2, gives 保密. A missing JSON
		// field leaves 0 and so yields 男.
		return gender == 0 ? "男" : (gender == 1 ? "女" : "保密");
	}

	/**
	 * Appends a dash after each section id, so ["3", "7"] yields "3-7-" with a trailing dash; a
	 * null or empty list yields an empty string.
	 */
	public String getSectionIds()
	{
		String result = "";
		if (sectionIds != null && sectionIds.size() > 0)
		{
			StringBuilder sectionId = new StringBuilder();
			for (String section : sectionIds)
			{
				sectionId.append(section).append("-");
			}
			result = sectionId.toString();
		}
		return result;
	}

	/**
	 * Returns the value given to setItemType, or 0 if it was never set.
	 */
	@Override
	public int getItemType()
	{
		return itemType;
	}

	public void setItemType(int itemType)
	{
		this.itemType = itemType;
	}

	public String getCelebrityNo()
	{
		return String.valueOf(celebrityNo);
	}

	public void setCelebrityNo(int celebrityNo)
	{
		this.celebrityNo = celebrityNo;
	}
}
