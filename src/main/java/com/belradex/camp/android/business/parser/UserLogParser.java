/*
 * Sends a user log entry to the server as a UTF-8 form POST carrying the current session key, a
 * text description and an optional file, then reads the JSON reply into a Status. A missing
 * session, or a reply status code of "1", raises LoginTimeOutException. Any other failure becomes
 * ParseException.
 */
package com.belradex.camp.android.business.parser;

import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.ParseException;
import com.belradex.camp.http.FileItem;
import com.belradex.camp.http.HttpClient;
import com.belradex.camp.http.HttpEntity;
import com.belradex.camp.http.HttpRequest;
import com.belradex.camp.http.HttpResponse;
import com.belradex.camp.http.NameValuePair;
import com.belradex.camp.http.impl.DefaultHttpClient;
import com.belradex.camp.http.impl.HttpPOSTFormEntity;
import com.belradex.camp.http.impl.HttpPost;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserLogParser extends BaseParser{
	/**
	 * Replaced by a new client on every saveUserLog call, so it only ever holds the client of the
	 * latest request.
	 */
	HttpClient saveUserLogClient = null;

	/**
	 * 保存用户日志
	 * @param uploadFile 上传的文件
	 * @param content 上传的文件描述
	 * @return
	 * @throws LoginTimeOutException
	 * @throws ParseException
	 */
	public Status saveUserLog(byte[] uploadFile, String content)
			throws LoginTimeOutException, ParseException {
		Status s = null;
		NameValuePair userSession = this.getCurrentUserSessionKey();
		if (userSession == null) {
			throw new LoginTimeOutException("未登录");
		}
		saveUserLogClient = new DefaultHttpClient();
		try {
			HttpRequest request = new HttpPost(this
					.getURL("userLog.saveUserLog"));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The session key was already checked non-null above, so it always goes first in the
			// form.
			params.add(this.getCurrentUserSessionKey());
			params.add(new NameValuePair("userLog.content", content));
			List<FileItem> files = new ArrayList<FileItem>();
			// With a null uploadFile the form carries only the session key and description.
			if (uploadFile != null)
				files.add(new FileItem(uploadFile, "uploadFile"));

			HttpEntity entity = new HttpPOSTFormEntity(files, params, "utf-8");
			request.setEntity(entity);
			HttpResponse response = saveUserLogClient.execute(request);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			response.getEntity().writeTo(bos);
			String result = new String(bos.toByteArray(), "utf-8");
			JSONObject json = new JSONObject(result);
			// When statusInfo is missing or JSON null, no Status is parsed and the method returns
			// null.
			if (!json.isNull("statusInfo")
					&& json.getJSONObject("statusInfo") != null) {
				s = parseStatus(json);
				// Code "1" in the reply is treated as a lost or duplicate login, not as ordinary
				// data.
				if ("1".equals(s.getCode())) {
					throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
				}
			}
		} catch (LoginTimeOutException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ParseException("接口返回数据异常");
		}
		return s;
	}
}
