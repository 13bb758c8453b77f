/*
 * Loads a page of market applications and records downloads through the server URLs that getURL
 * returns. mmList sends the page size and number, then parseMMs turns the androidApplications
 * array into Application objects. parseMMs first makes one extra blocking lookup for the shared
 * download URL and hands it to parseMM for each item. saveMMLog records a download and checks the
 * statusInfo of the reply.
 */
package com.belradex.camp.android.business.parser;

import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.ParseException;
import com.belradex.camp.android.business.beans.Application;
import com.belradex.camp.http.NameValuePair;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MMParser extends BaseParser {

	/**
	 * 返回分页查询的应用市场，包括总数
	 * 
	 * @param page
	 * @return Map 返回的应用列表信息，key mmList返回应用列表，key total返回总数
	 * @throws ParseException
	 */

	public Map<String, Object> mmList(Page page) throws ParseException {
		Map<String, Object> map = new HashMap<String, Object>();
		URL url = getURL("mm.mmList");
		if (url == null) {
			throw new ParseException("解析活动详情数据失败！");
		}
		WebInterface inf = new WebInterfaceWithRandomSessionKey(url, "GET");
		inf.addParameter(new NameValuePair("rows", String.valueOf(page
				.getRows())));
		inf.addParameter(new NameValuePair("page", String
				.valueOf(page.getPage())));

		String result = execute(inf, "utf-8");
		try {
			JSONObject json = new JSONObject(result);

			List<Application> mmList = parseMMs(json);
			map.put("mmList", mmList);
			map.put("total", json.getInt("total"));
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParseException("接口返回数据异常");
		}
		return map;
	}
	/**
	 *  添加使用MM下载的记录
	 * @param appId
	 * @param imei
	 * @param mobile
	 * @return Status
	 * @throws ParseException
	 * @throws LoginTimeOutException
	 */
	public Status saveMMLog(String appId,String imei,String mobile) throws ParseException, LoginTimeOutException {
		// Starts as an empty Status rather than null, so a reply without statusInfo still returns
		// a non-null Status with no code.
		Status status = new Status();
		URL url = getURL("mm.saveMMLog");
		if (url == null) {
			throw new ParseException("解析活动详情数据失败！");
		}
		WebInterface inf = new WebInterfaceWithRandomSessionKey(url, "GET");
		// Null or empty arguments are left out of the request instead of being sent as empty
		// values; the app id goes out under the name "appIds".
		if(appId != null && !"".equals(appId))
		inf.addParameter(new NameValuePair("appIds", appId));
		if (imei != null && !"".equals(imei))
			inf.addParameter(new NameValuePair("imei", imei));
		if (mobile != null && !"".equals(mobile))
			inf.addParameter(new NameValuePair("mobile", mobile));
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
	 * 用JSONObject解析用JSONArray接收的多个application对象
	 * 
	 * @param json
	 * @throws JSONException
	 */
	public List<Application> parseMMs(JSONObject json) throws JSONException {
		// Returns null when the array is missing; if one item fails to parse, the items already
		// added are returned and the rest are dropped.
		List<Application> applications = null;
		if(json.isNull("androidApplications") || json.getJSONArray("androidApplications") == null ){
			return null;
		}
		applications = new ArrayList<Application>();
		try {
			JSONArray jsonArray = json.getJSONArray("androidApplications");
			// A network request made once per call, not once per item; if it fails, every
			// application gets a null download URL.
			String mmDownLoadUrl = lookup("mmDownLoadUrl");
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					applications.add(parseMM(jsonArray.getJSONObject(i),mmDownLoadUrl));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return applications;
	}

	/**
	 * 用JSONObject接收application对象的各字段，载入application对象
	 * 
	 * @param json
	 * @param mmDownLoadUrl
	 * @throws JSONException
	 */
	public Application parseMM(JSONObject json,String mmDownLoadUrl) throws JSONException {
		Application application = null;
		if (json != null) {
			application = new Application();
			if (!json.isNull("appId") && json.getString("appId") != null) {
				application.setAppId(json.getString("appId"));
				// The shared download URL is set only on applications that have an appId.
				application.setUrl(mmDownLoadUrl);
			}
			if (!json.isNull("name") && json.getString("name") != null) {
				application.setAppName(json.getString("name"));
			}
			if (!json.isNull("iconFileName") && json.getString("iconFileName") != null) {
				application.setImageUrl(json.getString("iconFileName"));
			}
			if (!json.isNull("introduce") && json.getString("introduce") != null) {
				application.setIntroduce(json.getString("introduce"));
			}
			if (!json.isNull("typeName") && json.getString("typeName") != null) {
				application.setTypeName(json.getString("typeName"));
			}
		}
		return application;
	}

}
