/*
 * Sends comment actions (save, delete, mark read) to the server through the URLs that getURL
 * returns. Each method builds a GET request carrying the random session key, sends it with execute
 * in UTF-8, and reads the statusInfo object from the JSON reply.
 */
package com.belradex.camp.android.business.parser;

import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.ParseException;
import com.belradex.camp.http.NameValuePair;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser extends BaseParser{
	/**
	 * 保存评论信息
	 * @param operationLogId
	 * @param commentUserId
	 * @param resourceId
	 * @param content
	 * @param parentId
	 * @return Status 返回状态
	 * @throws LoginTimeOutException,ParseException
	 */
	public Status saveComment(long operationLogId,long commentUserId,long resourceId,String content,long parentId) throws LoginTimeOutException,ParseException {
		
		Status status = null;
		URL url = getURL("comment.sendMessage");
		if (url == null) {
			throw new ParseException("保存评论失败！");
		}
		// Unlike createInterface, this does not check for a logged-in user first, so a logged-out
		// call still sends the request.
		WebInterface inf = new WebInterfaceWithRandomSessionKey(url, "GET");
		inf.addParameter(new NameValuePair("operationLogId", String.valueOf(operationLogId)));
		inf.addParameter(new NameValuePair("commentUserId", String.valueOf(commentUserId)));
		inf.addParameter(new NameValuePair("resourceId", String.valueOf(resourceId)));
		inf.addParameter(new NameValuePair("content", content));
		inf.addParameter(new NameValuePair("parentId", String.valueOf(parentId)));
		// Blocks for up to three network tries, so it must not run on a thread that cannot wait.
		String result = execute(inf, "utf-8");

		try {
			JSONObject json = new JSONObject(result);
			if(!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null ){
				status = parseStatus(json);
				if ("1".equals(status.getCode())) {
					throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParseException("接口返回数据异常");
		}
		return status;
	}
	/**
	 * 删除评论
	 * @param commentId
	 * @return Status 返回状态
	 * @throws LoginTimeOutException,ParseException
	 */
	public Status deleteComment(long commentId) throws LoginTimeOutException,ParseException {
		Status status = null;
		URL url = getURL("comment.deleteMessage");
		if (url == null) {
			throw new ParseException("删除评论失败！");
		}
		WebInterface inf = new WebInterfaceWithRandomSessionKey(url, "GET");
		inf.addParameter(new NameValuePair("commentId", String.valueOf(commentId)));
		String result = execute(inf, "utf-8");
		try {
			JSONObject json = new JSONObject(result);
			if(!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null ){
				status = parseStatus(json);
				if ("1".equals(status.getCode())) {
					throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParseException("接口返回数据异常");
		}
		return status;
	}
	/**
	 * 评论变为已读
	 * @param resourceId
	 * @return Status 返回状态
	 * @throws LoginTimeOutException,ParseException
	 */
	public Status readComment( long resourceId) throws LoginTimeOutException,ParseException {
		Status status = null;
		URL url = getURL("comment.readComment");
		if (url == null) {
			throw new ParseException("评论设为已读失败！");
		}
		WebInterface inf = new WebInterfaceWithRandomSessionKey(url, "GET");
		inf.addParameter(new NameValuePair("resourceId", String.valueOf(resourceId)));
		String result = execute(inf, "utf-8");
		try {
			JSONObject json = new JSONObject(result);
			if(!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null ){
				status = parseStatus(json);
				if ("1".equals(status.getCode())) {
					throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParseException("接口返回数据异常");
		}
		return status;
	}
	

	
	
	
}
