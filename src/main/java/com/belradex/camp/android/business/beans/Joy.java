/*
 * Gathers what is shown about one joy: its text and images, a status object, awards, participants,
 * a support count and an optional detail bean. It only stores values. The dates stay as strings,
 * the stage lives in JoyStatus.id, and no field is checked or derived here. Unlike HomePageBean it
 * is not Serializable.
 */
package com.belradex.camp.android.business.beans;

import java.util.Date;
import java.util.List;

public class Joy {

	private long id;

	private String title;

	private String link;

	private String image;

	private String notes;

	private String homePageImg;

	private String listImg;

	/**
	 * An int flag, so a joy whose setter never ran reads 0, which is not the configured value 2.
	 */
	private int isConfig;  // 2 有配置

	private int isShow;

	/**
	 * Primitive booleans default to false, so a joy without these values counts as not supported
	 * and not joined.
	 */
	private boolean ifSupport;

	private boolean ifJoined;

	/**
	 * A long, so the count cannot be null; 0 covers both none and not sent.
	 */
	private long supportCount;

	private JoyStatus status;

	private List<JoyAward> joyAwards;

	/**
	 * Kept as text: nothing here parses or compares it, so checking that start comes before end is
	 * left to callers.
	 */
	private String startTime;  // yyyy-MM-dd

	private String endTime;

	private Date createTime;

	/**
	 * Null until setJoyDetailBean runs; the list fields are likewise null, not empty, when never
	 * set.
	 */
	private JoyDetailBean joyDetailBean;

	private List<User> users;  // 参与的用户

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getHomePageImg() {
		return homePageImg;
	}

	public void setHomePageImg(String homePageImg) {
		this.homePageImg = homePageImg;
	}

	public String getListImg() {
		return listImg;
	}

	public void setListImg(String listImg) {
		this.listImg = listImg;
	}

	public int getIsConfig() {
		return isConfig;
	}

	public void setIsConfig(int isConfig) {
		this.isConfig = isConfig;
	}

	public void setIsShow(int isShow) {
		this.isShow = isShow;
	}

	public void setIfSupport(boolean ifSupport) {
		this.ifSupport = ifSupport;
	}

	public boolean getIfJoined() {
		return ifJoined;
	}

	public void setIfJoined(boolean ifJoined) {
		this.ifJoined = ifJoined;
	}

	public long getSupportCount() {
		return supportCount;
	}

	public void setSupportCount(long supportCount) {
		this.supportCount = supportCount;
	}

	public JoyStatus getStatus() {
		return status;
	}

	public void setStatus(JoyStatus status) {
		this.status = status;
	}

	public void setJoyAwards(List<JoyAward> joyAwards) {
		this.joyAwards = joyAwards;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public JoyDetailBean getJoyDetailBean() {
		return joyDetailBean;
	}

	public void setJoyDetailBean(JoyDetailBean joyDetailBean) {
		this.joyDetailBean = joyDetailBean;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}
}
