/*
 * Models one comment as a node in a reply tree: parent points up, children points down, and
 * hasChild tells whether any replies hang below. The class is Serializable so comments can travel
 * inside a HomePageBean. Both links are plain references set independently, so code that builds a
 * tree must set each side itself.
 */
package com.belradex.camp.android.business.beans;

import java.io.Serializable;
import java.util.List;

public class Comment implements Serializable {

	private long commentId;

	private long commentUserId;

	private String commentUserName;

	/**
	 * These three fields are public as well as having setters, so code may write them directly
	 * without going through the setters.
	 */
	public String commentUserIcon;

	public String commentMessage;

	public String commentTime;

	private Comment parent;

	private List<Comment> children;

	private long resourceId;

	private long operationLogId;

	private String resourceName;

	public long getCommentId() {
		return commentId;
	}

	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}

	public void setCommentUserId(long commentUserId) {
		this.commentUserId = commentUserId;
	}

	public String getCommentUserName() {
		return commentUserName;
	}

	public void setCommentUserName(String commentUserName) {
		this.commentUserName = commentUserName;
	}

	public String getCommentUserIcon() {
		return commentUserIcon;
	}

	public void setCommentUserIcon(String commentUserIcon) {
		this.commentUserIcon = commentUserIcon;
	}

	public String getCommentMessage() {
		return commentMessage;
	}

	public void setCommentMessage(String commentMessage) {
		this.commentMessage = commentMessage;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public Comment getParent() {
		return parent;
	}

	public void setParent(Comment parent) {
		this.parent = parent;
	}

	public List<Comment> getChildren() {
		return children;
	}

	public void setChildren(List<Comment> children) {
		this.children = children;
	}

	/**
	 * False both when children was never set (null) and when it is an empty list; true for a list
	 * of one or more.
	 */
	public boolean hasChild() {
		return children != null && children.size() > 0;
	}

	public long getResourceId() {
		return resourceId;
	}

	public void setResourceId(long resourceId) {
		this.resourceId = resourceId;
	}

	public long getOperationLogId() {
		return operationLogId;
	}

	public void setOperationLogId(long operationLogId) {
		this.operationLogId = operationLogId;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
}
