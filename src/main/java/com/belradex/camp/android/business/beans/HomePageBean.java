/*
 * Carries one time line entry together with the comments on it, and derives only one value itself:
 * the comment count. Every id except userId is a primitive long, so an id the server left out
 * reads as 0 rather than null.
 */
package com.belradex.camp.android.business.beans;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One entry of the home page time line. Serializable: it goes into an Intent extra with its
 * comments.
 */
public class HomePageBean implements Serializable {

	private long id;  // 操作日志id

	/**
	 * Boxed Long, unlike the other ids, so it can be null and must be checked before unboxing into
	 * a long.
	 */
	private Long userId;

	private long sourceId;

	private long resourceId;

	private long receiveId;

	private String operationUserName;

	private String userIcon;

	private String userOperation;  // 操作类型, 如 ot_fabiao

	private String receiveName;

	private String imgURL;

	private String operationMsg;

	/**
	 * java.util.Date is Serializable, as is Comment, so these fields do not stand in the way of
	 * serializing the entry.
	 */
	private Date createTime;

	/**
	 * May stay null when no comments were set; getCommentCount absorbs that case.
	 */
	private List<Comment> icms;  // 评论

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public long getSourceId() {
		return sourceId;
	}

	public void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}

	public long getResourceId() {
		return resourceId;
	}

	public void setResourceId(long resourceId) {
		this.resourceId = resourceId;
	}

	public long getReceiveId() {
		return receiveId;
	}

	public void setReceiveId(long receiveId) {
		this.receiveId = receiveId;
	}

	public String getOperationUserName() {
		return operationUserName;
	}

	public void setOperationUserName(String operationUserName) {
		this.operationUserName = operationUserName;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserOperation() {
		return userOperation;
	}

	public void setUserOperation(String userOperation) {
		this.userOperation = userOperation;
	}

	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public String getOperationMsg() {
		return operationMsg;
	}

	public void setOperationMsg(String operationMsg) {
		this.operationMsg = operationMsg;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public List<Comment> getIcms() {
		return icms;
	}

	public void setIcms(List<Comment> icms) {
		this.icms = icms;
	}

	/**
	 * The number of comments held in icms.
	 */
	public int getCommentCount() {
		// Null counts as zero: with icms null the result is 0, and with a list of three comments
		// it is 3.
		return icms == null ? 0 : icms.size();
	}
}
