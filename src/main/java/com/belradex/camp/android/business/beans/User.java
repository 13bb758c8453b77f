/*
 * Describes one user profile with counters, an Area for location and the relation to the current
 * user. The counters are ints and default to 0. friendType is a boxed Integer whose null carries
 * meaning, so it must not be unboxed without a check. Nothing is computed here; parsers fill the
 * fields through setters.
 */
package com.belradex.camp.android.business.beans;

import java.util.Date;

public class User {

	private long id;

	private String name;

	private String photo;

	private String backGroud;

	private String mobile;

	private String sex;

	private String description;

	private String realName;

	private Date birthday;

	/**
	 * Head of an Area chain: walking getParent from here gives the enclosing regions.
	 */
	private Area area;

	/**
	 * Only 1 is the certified value; a user whose setter never ran reads 0.
	 */
	private int auth;  // 1 已认证

	/**
	 * The counts stay as they were set; nothing here keeps them in step with any friend or message
	 * list.
	 */
	private int joinedJoyCount;

	private int friendsCount;

	private int fansCount;

	private int messageCount;

	private int attentionCount;

	/**
	 * Kept apart from messageCount; setting one never changes the other.
	 */
	private int otherToMeUnRead;

	/**
	 * Boxed so that null can mean no relation; comparing it with == against an int unboxes it and
	 * throws on null.
	 */
	private Integer friendType;  // null 无关系, 1 我关注的, 2 互相关注

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setBackGroud(String backGroud) {
		this.backGroud = backGroud;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public Area getArea() {
		return area;
	}

	public void setArea(Area area) {
		this.area = area;
	}

	public int getAuth() {
		return auth;
	}

	public void setAuth(int auth) {
		this.auth = auth;
	}

	public int getJoinedJoyCount() {
		return joinedJoyCount;
	}

	public void setJoinedJoyCount(int joinedJoyCount) {
		this.joinedJoyCount = joinedJoyCount;
	}

	public int getFriendsCount() {
		return friendsCount;
	}

	public void setFriendsCount(int friendsCount) {
		this.friendsCount = friendsCount;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public int getAttentionCount() {
		return attentionCount;
	}

	public void setAttentionCount(int attentionCount) {
		this.attentionCount = attentionCount;
	}

	public int getOtherToMeUnRead() {
		return otherToMeUnRead;
	}

	public void setOtherToMeUnRead(int otherToMeUnRead) {
		this.otherToMeUnRead = otherToMeUnRead;
	}

	public Integer getFriendType() {
		return friendType;
	}

	public void setFriendType(Integer friendType) {
		this.friendType = friendType;
	}
}
