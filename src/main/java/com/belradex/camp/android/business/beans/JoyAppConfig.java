/*
 * Holds one interactive-event configuration as plain fields with getters and setters: award,
 * music, music-box, button, SMS, application and user lists, plus the endpoint strings and type
 * markers that go with them. No field is initialised and no setter checks or copies its argument,
 * so lists and the Date are shared by reference with whoever set or read them.
 */
package com.belradex.camp.android.business.beans;

import java.util.Date;
import java.util.List;

public class JoyAppConfig {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it is null until set, unlike joyId, which defaults to 0.
     */
    private Long                     id;

    /**
     * Null until setJoyAwards is called; getJoyAwards returns the stored list itself, so changes
     * made through it show up here. Each JoyAward can carry its own draw and exchange URLs with
     * parsed parameters.
     */
    private List<JoyAward>       joyAwards;       // 在多盟中的互动

    private String                   joyAwardType;     // 互动类型

    private String                    lotteryInterface;  // 抽奖接口

    private String                     prizeInterface;   // 兑奖接口

    private List<Music>                joyMusics;      // 在声域苹果中的互动 音乐

    private String                    joyMusicInterface;       // 音乐接口

    private List<MusicBox>            musicBoxs;                  // 在漫天星中的互动 音乐盒

    private String                  joyBoxInterface;  // 获取音乐盒接口

    private String                     joyBoxIntroduce;        // 有声信箱的简介

    /**
     * Holds MySelectButton entries, each of which parses its own interface address and parameters
     * when its interface is set.
     */
    private List<MySelectButton>       mySelectButtions; // 通用的产品展示

    private String                   sendSMS;  // 发送短信

    /**
     * Holds SendMessage entries with content, receiver number and detail text.
     */
    private List<SendMessage>          sendMessages;    // 短信

    /**
     * Primitive int, so an unset config reads as 0 rather than as any named type.
     */
    private int                   type;    //  互动游戏类型 ：  1-- 多盟中的互动游戏 

    /**
     * Kept as the caller's Date object; mutating that Date later changes this config's value too.
     */
    private Date                   createTime;

    private List<JoyApplication>    joyApps;  //  在手游旗中的互动

    /**
     * Separate from id; reads as 0 when never set.
     */
    private long  joyId;  // 互动模板id

    private String joyAppInterface;  // 手游旗中的互动接口

    private String joyMusicType;  //  音乐mp3  或者 wma 格式 的标记   
   
    /**
     * Stored as a string, so a check for the flag must compare text, such as equals("1"), not a
     * number.
     */
    private String awardIsCheck;  // 1 视为中奖,送10米网币，当 用户填写的奖品是 10米网币时，打上标记

    // ///////////  投票 和  报名应用模板 ////////////////////////////////////////////////////

    private List<User>                joyUsers;  // 加入互动的用户


	/**
	 * Static accessor that returns the constant serialVersionUID, independent of any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	

		
	public List<JoyAward> getJoyAwards() {
		return joyAwards;
	}

	public void setJoyAwards(List<JoyAward> joyAwards) {
		this.joyAwards = joyAwards;
	}

	public String getJoyAwardType() {
		return joyAwardType;
	}

	public void setJoyAwardType(String joyAwardType) {
		this.joyAwardType = joyAwardType;
	}

	public String getLotteryInterface() {
		return lotteryInterface;
	}

	public void setLotteryInterface(String lotteryInterface) {
		this.lotteryInterface = lotteryInterface;
	}

	public String getPrizeInterface() {
		return prizeInterface;
	}

	public void setPrizeInterface(String prizeInterface) {
		this.prizeInterface = prizeInterface;
	}

	public List<Music> getJoyMusics() {
		return joyMusics;
	}

	public void setJoyMusics(List<Music> joyMusics) {
		this.joyMusics = joyMusics;
	}

	public String getJoyMusicInterface() {
		return joyMusicInterface;
	}

	public void setJoyMusicInterface(String joyMusicInterface) {
		this.joyMusicInterface = joyMusicInterface;
	}

	public List<MusicBox> getMusicBoxs() {
		return musicBoxs;
	}

	public void setMusicBoxs(List<MusicBox> musicBoxs) {
		this.musicBoxs = musicBoxs;
	}

	public String getJoyBoxInterface() {
		return joyBoxInterface;
	}

	public void setJoyBoxInterface(String joyBoxInterface) {
		this.joyBoxInterface = joyBoxInterface;
	}

	public String getJoyBoxIntroduce() {
		return joyBoxIntroduce;
	}

	public void setJoyBoxIntroduce(String joyBoxIntroduce) {
		this.joyBoxIntroduce = joyBoxIntroduce;
	}

	public List<MySelectButton> getMySelectButtions() {
		return mySelectButtions;
	}

	public void setMySelectButtions(List<MySelectButton> mySelectButtions) {
		this.mySelectButtions = mySelectButtions;
	}

	public String getSendSMS() {
		return sendSMS;
	}

	public void setSendSMS(String sendSMS) {
		this.sendSMS = sendSMS;
	}

	public List<SendMessage> getSendMessages() {
		return sendMessages;
	}

	public void setSendMessages(List<SendMessage> sendMessages) {
		this.sendMessages = sendMessages;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public List<JoyApplication> getJoyApps() {
		return joyApps;
	}

	public void setJoyApps(List<JoyApplication> joyApps) {
		this.joyApps = joyApps;
	}

	public long getJoyId() {
		return joyId;
	}

	public void setJoyId(long joyId) {
		this.joyId = joyId;
	}

	public String getJoyAppInterface() {
		return joyAppInterface;
	}

	public void setJoyAppInterface(String joyAppInterface) {
		this.joyAppInterface = joyAppInterface;
	}

	public String getJoyMusicType() {
		return joyMusicType;
	}

	public void setJoyMusicType(String joyMusicType) {
		this.joyMusicType = joyMusicType;
	}

	public String getAwardIsCheck() {
		return awardIsCheck;
	}

	public void setAwardIsCheck(String awardIsCheck) {
		this.awardIsCheck = awardIsCheck;
	}

	/**
	 * Returns the stored list itself, or null if setJoyUsers was never called.
	 */
	public List<User> getJoyUsers() {
		return joyUsers;
	}

	public void setJoyUsers(List<User> joyUsers) {
		this.joyUsers = joyUsers;
	}

}
