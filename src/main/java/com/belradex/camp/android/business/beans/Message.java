/*
 * Holds one private message as MessageParser.parseMessage fills it. Fields absent from the reply
 * keep Java defaults, so id 0, mySend false and a null sender are all possible.
 */
package com.belradex.camp.android.business.beans;

import java.util.Date;

public class Message {

	private long id;  // 本地新建的消息为0

	private String message;

	private Date createTime;

	private boolean mySend;  // 我发出的

	private int otherUnRead;  // 对方发给我的未读数

	/**
	 * The sending user, parsed with UserParser.parseUser; null when the reply has no sender.
	 */
	private User sender;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public boolean getMySend() {
		return mySend;
	}

	public void setMySend(boolean mySend) {
		this.mySend = mySend;
	}

	public int getOtherUnRead() {
		return otherUnRead;
	}

	public void setOtherUnRead(int otherUnRead) {
		this.otherUnRead = otherUnRead;
	}

	public User getSender() {
		return sender;
	}

	public void setSender(User sender) {
		this.sender = sender;
	}
}
