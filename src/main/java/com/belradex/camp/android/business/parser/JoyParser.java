/*
 * Calls the activity ("joy") web endpoints and turns their JSON replies into beans. It covers
 * detail, paged lists, keyword and per-user searches, like and join actions, template
 * configuration, music ordering, award draws, app downloads and a generic template operation. Each
 * public request method follows one path: get a URL, add the session key and parameters to a GET
 * WebInterface, run execute with UTF-8, parse the reply, and turn a statusInfo code of "1" into
 * LoginTimeOutException. In most of them a JSONException is rethrown as ParseException;
 * joyModelOpt lets it through. The private parse methods build beans from JSON objects and from
 * comma-joined field lists matched by position, and the two download methods also push items onto
 * DownloadManagerActivity's queue.
 */
package com.belradex.camp.android.business.parser;

import com.belradex.camp.android.activity.DownloadManagerActivity;
import com.belradex.camp.android.business.DownLoadException;
import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.ParseException;
import com.belradex.camp.android.business.beans.Application;
import com.belradex.camp.android.business.beans.CommonParser;
import com.belradex.camp.android.business.beans.DrawExchangeAward;
import com.belradex.camp.android.business.beans.Joy;
import com.belradex.camp.android.business.beans.JoyAppConfig;
import com.belradex.camp.android.business.beans.JoyApplication;
import com.belradex.camp.android.business.beans.JoyAward;
import com.belradex.camp.android.business.beans.JoyDetailBean;
import com.belradex.camp.android.business.beans.JoyStatus;
import com.belradex.camp.android.business.beans.Music;
import com.belradex.camp.android.business.beans.MusicBox;
import com.belradex.camp.android.business.beans.MySelectButton;
import com.belradex.camp.android.business.beans.SendMessage;
import com.belradex.camp.android.business.beans.User;
import com.belradex.camp.android.util.AccountManager;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.http.NameValuePair;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields of its own, so calls share no state here. The only session input is
 * getCurrentUserSessionKey, read fresh by each method that needs it.
 */
public class JoyParser extends BaseParser{

	/**
	 * 取得指定活动<br>
	 * 备注：如果用户已登录，则会额外返回点赞和报名的状态
	 * 
	 * @param id
	 *            活动id
	 * @return
	 * @throws ParseException
	 */
	public Joy joyDetailById(String id) throws LoginTimeOutException,
			ParseException {
		// Returns null when the reply has no statusInfo or no joy object. The status is checked
		// first, so a code of "1" raises LoginTimeOutException even when a joy is present.
		// Otherwise the joy carries the users list and, when the reply sends them at top level,
		// ifJoined and ifSupport values that replace what parseJoy read from the joy object
		// itself.
		Joy joy = null;
		// Endpoints are looked up by key through getURL. A null result ends the call with
		// ParseException before any request is made.
		URL url = getURL("joy.detailById");
		if (url == null) {
			throw new ParseException("解析活动详情数据失败！");
		}
		// Uses WebInterfaceWithRandomSessionKey instead of BasicWebInterface, and adds no session
		// pair here, unlike the other request methods.
		WebInterface inf = new WebInterfaceWithRandomSessionKey(url, "GET");
		inf.addParameter(new NameValuePair("joyId", id));
		String result = execute(inf, "utf-8");
		try {
			// The reply must parse as a JSON object. Any other text throws JSONException here,
			// which the catch below rethrows as ParseException.
			JSONObject json = new JSONObject(result);
			if (!json.isNull("statusInfo")
					&& json.getJSONObject("statusInfo") != null) {
				Status status = new Status();
				status = parseStatus(json);
				// Code "1" is read as the login having been taken over elsewhere. The method stops
				// here, before any other field is used.
				if ("1".equals(status.getCode())) {
					throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
				}
				if (!json.isNull("joy") && json.getJSONObject("joy") != null) {
					joy = parseJoy(json.getJSONObject("joy"));
					if (!json.isNull("users")
							&& json.getJSONArray("users") != null) {
						// The users are read by UserParser from the whole reply, not from inside
						// the joy object.
						UserParser userParser = new UserParser();
						List<User> users = userParser.parseUsers(json);
						joy.setUsers(users);
					}
					if (!json.isNull("ifJoined")) {
						joy.setIfJoined(json.getBoolean("ifJoined"));
					}
					if (!json.isNull("ifSupport")) {
						joy.setIfSupport(json.getBoolean("ifSupport"));
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParseException("接口返回数据异常");
		}

		return joy;
	}

	/**
	 * 获取所有活动,使用懒加载方式<br>
	 * 备注：用户已登录，会额外返回点赞和报名的状态
	 * 
	 * @param page
	 *            懒加载参数，用户可以不传
	 * @return
	 * @throws ParseException
	 * @throws LoginTimeOutException
	 */
	public Map<String, Object> joyList(Page page) throws ParseException,
			LoginTimeOutException {
		// The map holds "joyList", which may be null (see parseJoyList), and holds "total" only
		// when the server sends one. With no statusInfo it comes back empty. The session is
		// optional, so a user who is not logged in still gets the list, just without like or join
		// state.
		Map<String, Object> map = new HashMap<String, Object>();
		NameValuePair userSession = this.getCurrentUserSessionKey();

		URL url = getURL("joy.list");
		if (url == null) {
			throw new ParseException("解析活动主页数据异常！");
		}
		WebInterface inf = new BasicWebInterface(url, "GET");
		if (userSession != null) {
			inf.addParameter(userSession);
		}
		// With a null page no paging parameters are sent. Rows and page go as decimal text, e.g.
		// rows 10 and page 2 become rows=10 and page=2.
		if (page != null) {
			inf.addParameter(new NameValuePair("rows", String.valueOf(page.getRows())));
			inf.addParameter(new NameValuePair("page", String.valueOf(page.getPage())));
		}
		String result = execute(inf, "utf-8");
		try {
			JSONObject json = new JSONObject(result);
			if (!json.isNull("statusInfo")
					&& json.getJSONObject("statusInfo") != null) {
				Status status = new Status();
				status = parseStatus(json);
				if ("1".equals(status.getCode())) {
					throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
				}
				List<Joy> joyList = parseJoyList(json);
				map.put("joyList", joyList);
				if (!json.isNull("total")
						&& json.getString("total") != null) {
					map.put("total", json.getString("total"));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParseException("接口返回数据异常");
		}
		return map;
	}

	/**
	 * 搜索活动<br>
	 * 
	 * @param keyWord
	 *            搜索内容的关键字，不能为空
	 * @param page
	 *            懒加载参数
	 * @return Map
	 * @throws ParseException
	 */

	public Map<String, Object> searchJoysByKeyWord(String keyWord, Page page)
			throws ParseException, LoginTimeOutException {
		// Unlike joyList, page must be non-null because its fields are read directly, and no
		// session is sent. The map may hold "joyList" and "recommendJoys", each only when its
		// array is present, and always holds "total" once statusInfo is present. No code "1" check
		// is made in this method.
		Map<String, Object> mapKeyWord = new HashMap<String, Object>();

		URL url = getURL("joy.list");
		if (url == null) {
			throw new ParseException("解析关键字查询活动数据异常！");
		}
		WebInterface inf = new BasicWebInterface(url, "GET");
		inf.addParameter(new NameValuePair("keyWord", keyWord));
		inf.addParameter(new NameValuePair("rows", String.valueOf(page
				.getRows())));
		inf.addParameter(new NameValuePair("page", String.valueOf(page
				.getPage())));
		// type SEARCH is the parameter that sets this request apart from joyList and
		// searchJoysOfMe, which use the same joy.list endpoint.
		inf.addParameter(new NameValuePair("type", "SEARCH"));
		String result = execute(inf, "utf-8");
		try {
			JSONObject json = new JSONObject(result);
			if (!json.isNull("statusInfo")
					&& json.getJSONObject("statusInfo") != null) {
				Status status = new Status();
				status = parseStatus(json);
				if (!json.isNull("joys") && json.getJSONArray("joys") != null) {
					List<Joy> joyList = parseJoyList(json);
					mapKeyWord.put("joyList", joyList);
				}

				if (!json.isNull("recommendJoys")
						&& json.getJSONArray("recommendJoys") != null) {
					List<Joy> recommendJoys = parseRecommendJoyList(json);
					mapKeyWord.put("recommendJoys", recommendJoys);
				}
				// total defaults to "" so that callers can read the key without a null check.
				String total = "";
				if (!json.isNull("total")) {
					total = json.getString("total");
				}
				mapKeyWord.put("total", total);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParseException("接口返回数据异常");
		}
		return mapKeyWord;
	}

	/**
	 * 取得活动模板配置
	 * 
	 * @param joyId
	 * @param page
	 * @return
	 * @throws ParseException
	 * @throws LoginTimeOutException
	 * 
	 */
	public JoyAppConfig joyAppConfigByJoy(String joyId, Page page)
			throws ParseException, LoginTimeOutException {
		// Needs a logged-in user and a non-null page. Returns null when statusInfo is absent.
		// Otherwise it returns the config from parseJoyAppConfig, whose sections depend on its
		// type field, with the joy's users attached when the reply has a users array.
		JoyAppConfig joyAppConfig = null;
		NameValuePair userSession = this.getCurrentUserSessionKey();
		if (userSession == null) {
			throw new LoginTimeOutException("未登录");
		}
		URL url = getURL("joy.joyAppConfigByJoy");
		if (url == null) {
			throw new ParseException("解析活动模板配置数据异常！");
		}
		WebInterface inf = new BasicWebInterface(url, "GET");
		inf.addParameter(userSession);
		inf.addParameter(new NameValuePair("joyId", joyId));
		inf.addParameter(new NameValuePair("rows", String.valueOf(page
				.getRows())));
		inf.addParameter(new NameValuePair("page", String.valueOf(page
				.getPage())));
		String result = execute(inf, "utf-8");
		try {
			JSONObject json = new JSONObject(result);
			if (!json.isNull("statusInfo")
					&& json.getJSONObject("statusInfo") != null) {
				Status status = new Status();
				status = parseStatus(json);
				if ("1".equals(status.getCode())) {
					throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
				}
				joyAppConfig = new JoyAppConfig();
				joyAppConfig = parseJoyAppConfig(json);
				if (!json.isNull("users")
						&& json.getJSONArray("users") != null) {
					UserParser userParser = new UserParser();
					List<User> users = userParser.parseUsers(json);
					joyAppConfig.setJoyUsers(users);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParseException("接口返回数据异常");
		}
		return joyAppConfig;
	}

	/**
	 * 我的活动<br>
	 * 我的活动以JOINED和SUPPORT及SELFEND三个状态来分开
	 * 
	 * @param page
	 *            懒加载参数
	 * @param type
	 *            取JOINED和SUPPORT及SELFEND， 不传会报异常
	 * @return Map
	 * @throws ParseException
	 * @throws LoginTimeOutException
	 *  
	 */
	public Map<String, Object> searchJoysOfMe(Page page, String type)
			throws ParseException, LoginTimeOutException {
		// Maps the client type to the server's list type: JOINED becomes SELF, SUPPORT becomes
		// ISUPPORT, and any value ending in SELFEND becomes SELFEND. Any other value leaves
		// serverType as "" and it is still sent. type must not be null, since equals is called on
		// it before the login check.
		Map<String, Object> mapMe = new HashMap<String, Object>();
		String serverType = "";
		if (type.equals("JOINED")) {
			serverType = "SELF";
		} else if (type.equals("SUPPORT")) {
			serverType = "ISUPPORT";
		} else if (type.endsWith("SELFEND")) {
			serverType = "SELFEND";
		}
		NameValuePair userSession = this.getCurrentUserSessionKey();
		if (userSession == null) {
			throw new LoginTimeOutException("未登录");
		}
		URL url = getURL("joy.list");
		if (url == null) {
			throw new ParseException("解析活动模板配置数据异常！");
		}
		WebInterface inf = new BasicWebInterface(url, "GET");
		inf.addParameter(userSession);
		inf.addParameter(new NameValuePair("type", serverType));
		inf.addParameter(new NameValuePair("rows", String.valueOf(page
				.getRows())));
		inf.addParameter(new NameValuePair("page", String.valueOf(page
				.getPage())));
		String result = execute(inf, "utf-8");
		try {
			JSONObject json = new JSONObject(result);
			if (!json.isNull("statusInfo")
					&& json.getJSONObject("statusInfo") != null) {
				Status status = new Status();
				status = parseStatus(json);
				if ("1".equals(status.getCode())) {
					throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
				}
				List<Joy> joyList = parseJoyList(json);
				mapMe.put("joyList", joyList);
				// total is "" when absent, as in searchJoysByKeyWord.
				String total = "";
				if (!json.isNull("total")) {
					total = json.getString("total");
				}
				mapMe.put("total", total);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParseException("接口返回数据异常");
		}
		return mapMe;
	}

	/**
	 * 点赞<br>
	 * 
	 * @param joyId
	 *            活动标识id
	 * @return Status
	 * @throws ParseException
	 * @throws LoginTimeOutException
	 * 
	 */
	public Status supportJoy(String joyId)
			throws ParseException, LoginTimeOutException {
		// Returns the server status as parsed, or null when the reply has no statusInfo. Callers
		// read success or failure from its code. Code "1" is not returned; it is turned into
		// LoginTimeOutException.
		Status errorInfor = null;
		NameValuePair userSession = this.getCurrentUserSessionKey();
		if (userSession == null) {
			throw new LoginTimeOutException("未登录");
		}
		URL url = getURL("joy.supportJoy");
		if (url == null) {
			throw new ParseException("解析感兴趣活动数据异常！");
		}
		WebInterface inf = new BasicWebInterface(url, "GET");
		inf.addParameter(userSession);
		inf.addParameter(new NameValuePair("joyId", joyId));
		String result = execute(inf, "utf-8");
		try {
			JSONObject json = new JSONObject(result);
			if (!json.isNull("statusInfo")
					&& json.getJSONObject("statusInfo") != null) {
				errorInfor = parseStatus(json);
				if ("1".equals(errorInfor.getCode())) {
					throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParseException("接口返回数据异常");
		}
		return errorInfor;
	}

	
	/**
	 * 报名<br>
	 * 
	 * @param joyId
	 *            活动标识id
	 * @param version
	 *            版本号
	 * @return Status
	 * @throws ParseException
	 * @throws LoginTimeOutException
	 *           
	 */
	public Status joinJoy(String joyId, String version)
			throws ParseException, LoginTimeOutException {
		// Follows the same flow as supportJoy on the joy.joinJoy endpoint, with version passed
		// through as a plain parameter.
		Status errorInfor = null;
		NameValuePair userSession = this.getCurrentUserSessionKey();
		if (userSession == null) {
			throw new LoginTimeOutException("未登录");
		}
		URL url = getURL("joy.joinJoy");
		if (url == null) {
			throw new ParseException("解析活动报名数据异常！");
		}
		WebInterface inf = new BasicWebInterface(url, "GET");
		inf.addParameter(userSession);
		inf.addParameter(new NameValuePair("joyId", joyId));
		inf.addParameter(new NameValuePair("version", version));
		String result = execute(inf, "utf-8");
		try {
			JSONObject json = new JSONObject(result);
			if (!json.isNull("statusInfo")
					&& json.getJSONObject("statusInfo") != null) {
				errorInfor = parseStatus(json);
				if ("1".equals(errorInfor.getCode())) {
					throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParseException("接口返回数据异常");
		}
		return errorInfor;
	}

	/**
	 * 音乐订阅、音乐彩铃
	 * 
	 * @param map
	 *            请求参数
	 * @param urls
	 *            订购接口地址
	 * @return 状态信息：code为5表示成功，2表示失败
	 */
	public Status orderMusic(Map<String, String> map, String urls)
			throws ParseException, LoginTimeOutException, MalformedURLException {
		// Requests a URL given by the caller rather than one from getURL. The session key is
		// checked for login but is not added as a parameter. Every entry of the caller's map is
		// sent, followed by the current user's mobile. The reply is reduced to code "5" (success)
		// or "2" (fail).
		NameValuePair userSession = this.getCurrentUserSessionKey();
		if (userSession == null) {
			throw new LoginTimeOutException("未登录");
		}
		// 订阅url
		URL url = new URL(urls);
		if (url == null) {
			throw new ParseException("订购异常！");
		}
		WebInterface inf = new BasicWebInterface(url, "GET");
		Set<String> keySet = map.keySet();// 返回所有的key
		Iterator<String> iter = keySet.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			inf.addParameter(new NameValuePair(key, map.get(key)));
		}
		inf.addParameter(new NameValuePair("mobile", Applications
				.getCurrentUser().getMobile()));
		String result = execute(inf, "utf-8");
		Status status;
		try {
			status = new Status();
			JSONObject json = new JSONObject(result);
			String errorCode = null;
			if (!json.isNull("errorCode")) {
				errorCode = json.getString("errorCode");
			} else {
				status.setCode("2");
				status.setDescription("fail");
			}

			// Only an errorCode equal to "success" gives code 5. For example,
			// {"errorCode":"success"} yields 5/success, while {"errorCode":"timeout"}, {} or a
			// JSON null errorCode yields 2/fail.
			if (errorCode != null) {
				if (errorCode.equals("success")) {
					status.setCode("5");
					status.setDescription("success");
				} else {
					status.setCode("2");
					status.setDescription("fail");
				}
			} else {
				status.setCode("2");
				status.setDescription("fail");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParseException("接口返回数据异常");
		}
		return status;
	}
		
	/**
	 * 兑换奖品、根据规则抽奖
	 * 
	 * @param url
	 *            url地址
	 * @param params
	 *            参数列表的集合
	 * @return DrawExchangeAward
	 */
	public DrawExchangeAward drawOrExchangeAward(String url,
			Map<String, String> params) throws ParseException,
			LoginTimeOutException, IOException, JSONException {

		// Sends the caller's params, then the current mobile, then the session key to the given
		// URL, and hands the whole reply to parseDrawExchangeAward. Every param value must be
		// non-null, since toString is called on it. A malformed URL surfaces as
		// MalformedURLException, which the declared IOException covers.
		NameValuePair userSession = this.getCurrentUserSessionKey();
		if (userSession == null) {
			throw new LoginTimeOutException("未登录");
		}
		URL urlAward = new URL(url);
		if (urlAward == null) {
			throw new ParseException("奖品接口异常！");
		}
		WebInterface inf = new BasicWebInterface(urlAward, "GET");
		for (String key : params.keySet()) {// 循环遍历Map
			inf.addParameter(new NameValuePair(key, params.get(key).toString()));
		}

		inf.addParameter(new NameValuePair("mobile", Applications
				.getCurrentUser().getMobile()));
		inf.addParameter(userSession);
		String result = execute(inf, "utf-8");
		try {
			JSONObject json = new JSONObject(result);
			// The result is never null here, because the parsed object is always non-null.
			return this.parseDrawExchangeAward(json);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParseException("接口返回数据异常");
		}
	}


	/**
	 * 应用模板相关接口：请求下载地址并加入下载队列
	 * 
	 * @param joyId
	 *            活动id
	 * @param ja
	 *            应用信息
	 * @param url
	 *            下载接口地址
	 * @return 状态信息：code正常为0其他均为失败
	 * @throws JSONException
	 * @throws DownLoadException
	 */
	public Status mmLoad(long joyId, JoyApplication ja, String url)
			throws JSONException, ParseException, DownLoadException,
			LoginTimeOutException {
		// Asks a download endpoint for the real address of one template app and queues it for
		// download. An empty IMSI or a null url ends with ParseException before any request is
		// made. On success the result is code "0". If the reply has no downUrl, the status from
		// parseStatus is returned as it is.
		Status status = new Status();
		String imsi = Applications.getMobileIMSI(); // 获取IMSI
		if (imsi.equals("")) {
			status.setCode("2");
			status.setDescription("imsi is null");
			throw new ParseException("imsi is null");
		}
		if (url == null) {
			status.setCode("2");
			status.setDescription("non-value is null");
			throw new ParseException("non-value is null");
		}

		// Starts from the app's params, or from an empty map when it has none. imsi is then put
		// in, replacing any imsi entry the params already had.
		Map<String, String> params = ja.getParams();
		if (params == null) {
			params = new HashMap<String, String>();

		}
		params.put("imsi", imsi);
		params.putAll(params);
		try {
			URL urlAward = new URL(url);
			if (urlAward == null) {
				throw new ParseException("下载异常！");
			}
			WebInterface inf = new BasicWebInterface(urlAward, "GET");
			inf.addParameter(this.getCurrentUserSessionKey());
			// Every param value must be non-null, since toString is called on it.
			for (String key : params.keySet()) {// 循环遍历Map
				inf.addParameter(new NameValuePair(key, params.get(key)
						.toString()));
			}
			String result = execute(inf, "utf-8");
			try{
				JSONObject json = new JSONObject(result);
				if (json != null) {
					status = parseStatus(json);
					if ("1".equals(status.getCode())) {
						throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
					}
					if (!json.isNull("downUrl")) {
						String downUrl = json.getString("downUrl");
						if (downUrl != null) {
							// The queued item records the download: mobile ("" when there is no
							// current account), app id and name, cost, invite taken from the app's
							// type, and the joy id.
							DownloadManagerActivity.Item item = new DownloadManagerActivity.Item(downUrl);
							item.setFileStatus(DownloadManagerActivity.Item.FILE_STATUS_MMAPP);
							String mobile = "";
							AccountManager.CampAccount acc = Applications.getCurrentUser();
							if (acc != null)
								mobile = acc.getMobile();
							item.addParam("mobile", mobile);
							item.addParam("appId", ja.getId());
							item.addParam("appName", ja.getName());
							// cost falls back to "0" when the price is null or is the text "null"
							// in any case and with surrounding spaces. For example, " NULL " gives
							// "0", while "2.00" stays "2.00".
							item.addParam("cost",ja.getPrice() != null && !"null".equalsIgnoreCase(ja.getPrice().trim()) ? ja.getPrice() : "0");
							item.addParam("invite", ja.getType());
							// joyId + "" turns the long into its decimal text, e.g. 1024 becomes
							// "1024".
							item.addParam("joyID", joyId + "");

							DownloadManagerActivity.addItem(item);
							status.setCode("0");
							status.setDescription("开始下载");
						} else {
							status.setCode("5");
							status.setDescription("下载失败");
							throw new DownLoadException("下载失败");
						}
					}
				} else {
					status.setCode("5");
					status.setCode("下载失败");
					throw new DownLoadException("下载失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new ParseException("接口返回数据异常");
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new ParseException("非法URL");
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
		return status;
	}
	
	/**
	 * 下载应用或游戏
	 * 
	 * @param app 应用信息
	 * @param url 下载接口地址
	 * @return
	 */
	public Status mmApplicationDownLoad(Application app, String url)
			throws JSONException, ParseException, DownLoadException,
			LoginTimeOutException {
		// Uses the same request-and-queue flow as mmLoad for a plain application. Only imsi and
		// appId are sent besides the session pair, and the queued item always has cost "0" and
		// invite "2". mobile is read before the checks below and is "" when there is no current
		// account.
		Status status = new Status();
		String imsi = Applications.getMobileIMSI();
		String mobile = "";
		AccountManager.CampAccount acc = Applications.getCurrentUser();
		if (acc != null)
			mobile = acc.getMobile();
		if (imsi.equals("")) {
			status.setCode("2");
			status.setDescription("imsi is null");
			throw new ParseException("imsi is null");
		}
		if (url == null) {
			status.setCode("2");
			status.setDescription("non-value is null");
			throw new ParseException("non-value is null");
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("imsi", imsi);
		params.put("appId", app.getAppId());
		try {
			URL urlApp = new URL(url);
			if (urlApp == null) {
				throw new ParseException("下载异常！");
			}
			WebInterface inf = new BasicWebInterface(urlApp, "GET");
			inf.addParameter(this.getCurrentUserSessionKey());
			for (String key : params.keySet()) {// 循环遍历Map
				inf.addParameter(new NameValuePair(key, params.get(key)
						.toString()));
			}
			String result = execute(inf, "utf-8");
			try {

				JSONObject json = new JSONObject(result);
				if (json != null) {
					Status serverStatus = new Status();
					serverStatus = parseStatus(json);
					if ("1".equals(serverStatus.getCode())) {
						throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
					}
					if (!json.isNull("downUrl")) {
						String downUrl = json.getString("downUrl");
						// A downUrl whose text is "null" counts as missing and ends in
						// DownLoadException instead of being queued.
						if (downUrl != null && !downUrl.equals("null")) {
							DownloadManagerActivity.Item item = new DownloadManagerActivity.Item(downUrl);
							item.setFileStatus(DownloadManagerActivity.Item.FILE_STATUS_MMAPP);
							item.addParam("mobile", mobile);
							item.addParam("appId", app.getAppId());
							item.addParam("appName", app.getAppName());
							item.addParam("cost", "0");
							item.addParam("invite", "2");
							DownloadManagerActivity.addItem(item);
							status.setCode("0");
							status.setDescription("开始下载");
						} else {
							status.setCode("5");
							status.setDescription("下载失败");
							throw new DownLoadException("下载失败");// 使用抛异常实现
						}
					}
				} else {
					status.setCode("5");
					status.setCode("下载失败");
					throw new DownLoadException("下载失败");// 使用抛异常实现
				}
			} catch (JSONException e) {
				e.printStackTrace();
				throw new ParseException("接口返回数据异常");
			} catch (MalformedURLException e) {
				e.printStackTrace();
				throw new ParseException("非法URL");
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}

		return status;
	}
	
	/**
	 * 活动模板通用操作接口
	 * @param url
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws ParseException
	 * @throws JSONException
	 * @throws LoginTimeOutException
	 */
	public CommonParser joyModelOpt(String url ,Map<String,String> params)
	throws IOException, ParseException, JSONException, LoginTimeOutException{
		// Puts sourceType=app into the caller's own map before sending, so the caller's map is
		// changed as well. It then sends the params, the session key and the mobile. The result is
		// a CommonParser built from the reply's client object, or null when client is absent or
		// JSON null.
		CommonParser commonParser = null;
		NameValuePair userSession = getCurrentUserSessionKey();
		if (userSession == null) {
			throw new LoginTimeOutException("未登录");
		}
		URL urlOpt = new URL(url);
		if (urlOpt == null) {
			throw new ParseException("奖品接口异常！");
		}
		WebInterface inf = new BasicWebInterface(urlOpt, "GET");
		params.put("sourceType", "app");
        for (String key : params.keySet()) {// 循环遍历Map
            inf.addParameter(new NameValuePair(key, params.get(key).toString()));
        }
        
        inf.addParameter(userSession);
        
        inf.addParameter(new NameValuePair("mobile", Applications.getCurrentUser().getMobile()));
        String result = execute(inf, "utf-8");
		// This parse is outside any try block, so a JSONException reaches the caller unwrapped, as
		// declared.
		JSONObject json = new JSONObject(result);
		if(!json.isNull("client") && json.getJSONObject("client") != null){
			commonParser = new CommonParser();
			commonParser = parseCommonParser(json);
		}
		
		return commonParser;
	}
	
	
	/**
	 * 把活动集转成对象
	 * 
	 * @param json --活动集
	 * @return --活动对象
	 * @throws JSONException --json解析异常
	 */
	private Joy parseJoy(JSONObject json) throws JSONException {
		// Returns null for a null object. Otherwise every field is optional and is set only when
		// present and not JSON null. The four text blocks (joy rule, participation, declaration,
		// reward arrangement) are not set on the Joy; they are collected by key into a map that
		// becomes the JoyDetailBean's introduce message. The awards go on both the Joy and that
		// bean.
		Joy joy = null;
		JoyDetailBean joyDetailBean = new JoyDetailBean();
		Map<String, String> map = new HashMap<String, String>();
		if (json != null) {
			joy = new Joy();
			if (!json.isNull("id")) {
				joy.setId(json.getLong("id"));
			}

			if (!json.isNull("title")) {
				joy.setTitle(json.getString("title"));
			}

			if (!json.isNull("link")) {
				joy.setLink(json.getString("link"));
			}

			if (!json.isNull("image")) {
				joy.setImage(json.getString("image"));
			}

			if (!json.isNull("notes")) {
				joy.setNotes(json.getString("notes"));
			}

			if (!json.isNull("homePageImg")) {
				joy.setHomePageImg(json.getString("homePageImg"));
			}

			if (!json.isNull("listImg")) {
				joy.setListImg(json.getString("listImg"));
			}

			if (!json.isNull("appJoyRule")) {
				String appJoyRule = json.getString("appJoyRule");
				map.put("appJoyRule", appJoyRule);
			}

			if (!json.isNull("appParticipateIn")) {
				String appParticipateIn = json.getString("appParticipateIn");
				map.put("appParticipateIn", appParticipateIn);
			}

			if (!json.isNull("appDeclarativeRule")) {
				String appDeclarativeRule = json.getString("appDeclarativeRule");
				map.put("appDeclarativeRule", appDeclarativeRule);
			}

			if (!json.isNull("isConfig")) {
				joy.setIsConfig(json.getInt("isConfig"));
			}

			if (!json.isNull("isShow")) {
				joy.setIsShow(json.getInt("isShow"));
			}

			if (!json.isNull("appRewardArangement")) {
				String appRewardArangement = json.getString("appRewardArangement");
				map.put("appRewardArangement", appRewardArangement);
			}

			if (!json.isNull("ifSupport")) {
				joy.setIfSupport(json.getBoolean("ifSupport"));
			}

			if (!json.isNull("ifJoined")) {
				joy.setIfJoined(json.getBoolean("ifJoined"));
			}

			if (!json.isNull("supportCount")) {
				joy.setSupportCount(json.getLong("supportCount"));
			}

			if (!json.isNull("status")
					&& json.getJSONObject("status") != null) {
				joy.setStatus(parseJoyStatus(json.getJSONObject("status")));
			}

			if (!json.isNull("joyAwards")
					&& json.getJSONArray("joyAwards") != null) {
				List<JoyAward> joyAwards = parseJoyAwards(json.getJSONArray("joyAwards"));
				joy.setJoyAwards(joyAwards);
				
				joyDetailBean.setJoyAwards(joyAwards);
			}

			if (!json.isNull("startTime")) {
				// Only the first ten characters are kept, so a value shaped like "yyyy-MM-dd
				// HH:mm:ss" keeps just its date part. A string shorter than ten characters throws
				// StringIndexOutOfBoundsException.
				joy.setStartTime(json.getString("startTime").substring(0, 10));
			}
			if (!json.isNull("endTime")) {
				joy.setEndTime(json.getString("endTime").substring(0, 10));
			}

			if (!json.isNull("createTime")) {
				// createTime is not cut like start and end time; the whole string is handed to
				// Applications.parseDate.
				joy.setCreateTime(Applications.parseDate(json
						.getString("createTime")));
			}
			
			joyDetailBean.setIntroduceMessage(map);
			joy.setJoyDetailBean(joyDetailBean);

		}
		return joy;
	}

	/**
	 * 把活动集转成集合
	 * 
	 * @param json --活动集
	 * @return --活动集合
	 * @throws JSONException --json解析异常
	 */
	private List<Joy> parseJoyList(JSONObject json) throws JSONException {
		// Returns null when "joys" is missing or JSON null, and an empty list when the array is
		// empty. A JSONException on one element is printed and ends the loop, so the returned list
		// holds only the joys parsed before it.
		List<Joy> joys;
		if (!json.isNull("joys") && json.getJSONArray("joys") != null) {
			joys = new ArrayList<Joy>();
			try {
				JSONArray jsonArray = json.getJSONArray("joys");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						joys.add(parseJoy(jsonArray.getJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			joys = null;
		}

		return joys;
	}

	/**
	 * 把推荐活动集合转成集合显示
	 * 
	 * @param json --活动集
	 * @return --活动集合
	 * @throws JSONException --json解析异常
	 */
	private List<Joy> parseRecommendJoyList(JSONObject json)
			throws JSONException {
		// Works like parseJoyList but reads the "recommendJoys" array. It returns null when that
		// array is absent.
		List<Joy> joys;
		if (!json.isNull("recommendJoys")
				&& json.getJSONArray("recommendJoys") != null) {
			joys = new ArrayList<Joy>();
			try {
				JSONArray jsonArray = json.getJSONArray("recommendJoys");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						joys.add(parseJoy(jsonArray.getJSONObject(i)));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			joys = null;
		}

		return joys;
	}

	/**
	 * 把json转JoyStatus
	 * 
	 * @param json --活动的状态
	 * @return --活动的状态对象
	 * @throws JSONException --json解析异常
	 */
	private JoyStatus parseJoyStatus(JSONObject json) throws JSONException {
		// A null object gives null. Otherwise id and name are each set only when present.
		JoyStatus joyStatus = null;
		if (json != null) {
			joyStatus = new JoyStatus();
			if (!json.isNull("id")) {
				joyStatus.setId(json.getLong("id"));
			}

			if (!json.isNull("name")) {
				joyStatus.setName(json.getString("name"));
			}
		}
		return joyStatus;
	}

	/**
	 * 把奖品集转成对象
	 * 
	 * @param json --奖品集
	 * @return --奖品对象
	 * @throws JSONException --json解析异常
	 */
	private JoyAward parseJoyAward(JSONObject json) throws JSONException {
		// Unlike parseJoy, json must be non-null. The scores are kept as strings, while total and
		// remain are read as ints, so a non-numeric value for either throws JSONException.
		JoyAward joyAward = new JoyAward();
		if (!json.isNull("id")) {
			joyAward.setId(json.getLong("id"));
		}

		if (!json.isNull("name")) {
			joyAward.setName(json.getString("name"));
		}

		if (!json.isNull("total")) {
			joyAward.setTotal(json.getInt("total"));
		}

		if (!json.isNull("remain")) {
			joyAward.setRemain(json.getInt("remain"));
		}

		if (!json.isNull("description")) {
			joyAward.setDescription(json.getString("description"));
		}

		if (!json.isNull("image")) {
			joyAward.setImage(json.getString("image"));
		}

		if (!json.isNull("appImage")) {
			joyAward.setAppImage(json.getString("appImage"));
		}

		if (!json.isNull("createTime")) {
			joyAward.setCreateTime(Applications.parseDate(json
					.getString("createTime")));
		}
		if (!json.isNull("lotteryScore")) {
			joyAward.setLotteryScore(json.getString("lotteryScore"));
		}
		if (!json.isNull("prizeScore")) {
			joyAward.setPrizeScore(json.getString("prizeScore"));
		}
		return joyAward;
	}

	/**
	 * 把奖品集转成集合
	 * 
	 * @param jsonarray --奖品集
	 * @return --奖品集合
	 * @throws JSONException --json解析异常
	 */
	private List<JoyAward> parseJoyAwards(JSONArray jsonarray)
			throws JSONException {
		// Always returns a list, which is empty for a null or empty array. A bad element throws
		// out of the method instead of being skipped.
		List<JoyAward> joyAwards = new ArrayList<JoyAward>();
		if (jsonarray != null && jsonarray.length() > 0) {
			for (int i = 0; i < jsonarray.length(); i++) {
				joyAwards.add(parseJoyAward(jsonarray.getJSONObject(i)));
			}
		}
		return joyAwards;
	}

	/**
	 * 活动模板设置
	 * 
	 * @param j --包含活动模板的json
	 * @return --活动模板对象
	 * @throws JSONException --json解析异常
	 */
	private JoyAppConfig parseJoyAppConfig(JSONObject j) throws JSONException {
		// Always returns a JoyAppConfig, left empty when j has no joyAppConfig object. Selection
		// buttons are parsed for every type. The numeric type picks the other sections, and one
		// type may fill more than one: 1 gives messages, 2 apps, 3 music and ring boxes, 4
		// messages and awards, 5 apps and awards. A missing type stays 0 and fills none of them.
		JoyAppConfig joyAppConfig = new JoyAppConfig();
		int type = 0;
		if (j != null && !j.isNull("joyAppConfig")
				&& j.getJSONObject("joyAppConfig") != null) {
			JSONObject json = j.getJSONObject("joyAppConfig");

			if (!json.isNull("id")) {
				joyAppConfig.setId(json.getLong("id"));
			}

			if (!json.isNull("sendSMS")) {
				joyAppConfig.setSendSMS(json.getString("sendSMS"));
			}

			if (!json.isNull("type")) {
				type = json.getInt("type");
				joyAppConfig.setType(json.getInt("type"));
			}

			// joyId is read without an isNull check, so a missing key throws JSONException and the
			// whole config fails.
			joyAppConfig.setJoyId(json.getLong("joyId"));
			
			// createTime is parsed only when it is exactly 19 characters long and not the text
			// "null"; any other value leaves it unset.
			if (!json.isNull("createTime") && !"null".equals(json.getString("createTime")) && json.getString("createTime").length() == 19) {
				joyAppConfig.setCreateTime(Applications.parseDate(json.getString("createTime")));
			}
			
			
			//我的选项
			joyAppConfig.setMySelectButtions(mySelectButtionList(json));
			
			// 发短信
			if (type == 1 || type == 4) {
				// sendMessageModel repeats the 1-or-4 check itself and returns null when any of
				// its fields is empty.
				joyAppConfig.setSendMessages(sendMessageModel(json, type));
			}
			
			// 音乐
			if (type == 3) {
				// A key that downLoadSongsModel did not put comes back as null, so the music or
				// box list is set to null when its source fields were empty.
				Map<String, Object> musicMap = downLoadSongsModel(json);
				List<Music> musics = (ArrayList<Music>) musicMap.get("musics");
				String joyMusicInterface = (String) musicMap.get("joyMusicInterface"); // 歌曲订阅接口
				String joyMusicType = (String) musicMap.get("joyMusicType"); // 订阅方式
				
				joyAppConfig.setJoyMusics(musics);
				joyAppConfig.setJoyMusicInterface(joyMusicInterface);
				joyAppConfig.setJoyMusicType(joyMusicType);
				
				
				List<MusicBox> musicBoxs = (ArrayList<MusicBox>) musicMap.get("musicBoxs");
				String joyBoxInterface = (String) musicMap.get("joyBoxInterface"); // 彩铃接口
				String joyBoxIntroduce = (String) musicMap.get("joyBoxIntroduce");//彩铃介绍
				
				joyAppConfig.setMusicBoxs(musicBoxs);
				joyAppConfig.setJoyBoxInterface(joyBoxInterface);
				joyAppConfig.setJoyBoxIntroduce(joyBoxIntroduce);
			}
			
			
			// 推广
			if (type == 2 || type == 5) {
				// joyApps is absent from the map when the app fields are empty, and that null is
				// then set on the config.
				Map<String, Object> appMap = applicationDownLoadModel(json);
				String joyAppInterface =  (String) appMap.get("joyAppInterface");//获取下载应用接口
				joyAppConfig.setJoyAppInterface(joyAppInterface);
				List<JoyApplication> joyApps =  (ArrayList<JoyApplication>) appMap.get("joyApps");
				joyAppConfig.setJoyApps(joyApps);
			}
			
			// 扫码兑奖、礼品奖
			if (type == 4 || type == 5) {
				// awardIsCheck is only in the map for award type "2", so other award types set it
				// to null on the config.
				Map<String, Object> awardMap = exchangeAndDrawingAwardsModel(json);
				String awardIsCheck = (String) awardMap.get("awardIsCheck");
				String joyAwardType = (String) awardMap.get("joyAwardType");
				String lotteryInterface = (String) awardMap.get("lotteryInterface");
				String prizeInterface = (String) awardMap.get("prizeInterface");
				
				List<JoyAward> joyAwards = (List<JoyAward>) awardMap.get("joyAwards");
				
				joyAppConfig.setAwardIsCheck(awardIsCheck);
				joyAppConfig.setJoyAwardType(joyAwardType);
				joyAppConfig.setJoyAwards(joyAwards);
				joyAppConfig.setLotteryInterface(lotteryInterface);
				joyAppConfig.setPrizeInterface(prizeInterface);
			}

		}
		return joyAppConfig;
	}
	
	
	/**
	 * 解析我的选项
	 * 
	 * @param json
	 * @return
	 * @throws JSONException 
	 */
	private List<MySelectButton> mySelectButtionList(JSONObject json) throws JSONException {
		
		// Both keys must exist, since getString throws when one is missing. Names and interfaces
		// are comma lists paired by position, e.g. "Share,Rank" with "u1,u2" gives two buttons.
		String mySelectName = json.getString("mySelectName");
		String mySelectInterface = json.getString("mySelectInterface");
		
		List<MySelectButton> list = new ArrayList<MySelectButton>();
		
		if (mySelectName == null || "".equals(mySelectName) || mySelectInterface == null || "".equals(mySelectInterface)) {
			return list;
		}
		
		String mySelectNameArray[] = mySelectName.split(",");
		String mySelectInterfaceArray[] = mySelectInterface.split(",");
		if (mySelectNameArray == null || mySelectNameArray.length <= 0
				|| mySelectInterfaceArray == null || mySelectInterfaceArray.length <= 0) {
			return list;
		}
		
		// An entry with an empty name or interface is skipped, e.g. "A,,C" with "x,y,z" gives
		// buttons A/x and C/z. split drops trailing empty entries, so "A,B," yields two names. The
		// loop follows the name list, so the interface list needs at least as many entries.
		for (int i = 0; i < mySelectNameArray.length; i++) {
			MySelectButton mySelectButtion = new MySelectButton();
			if ("".equals(mySelectNameArray[i]) || "".equals(mySelectInterfaceArray[i])) {
				continue;
			}
			mySelectButtion.setMySelectName(mySelectNameArray[i]);
			mySelectButtion.setMySelectInterface(mySelectInterfaceArray[i]);
			list.add(mySelectButtion);
		}
		
		return list;
	}
	
	
	/**
	 * 解析发短信
	 * 
	 * @param json
	 * @param type
	 * @return
	 * @throws JSONException 
	 */
	private List<SendMessage> sendMessageModel(JSONObject json, int type) throws JSONException {
		// Returns null when type is not 1 or 4, or when any of the three fields is empty.
		// Otherwise it returns a list with one SendMessage per position. All three keys must
		// exist.
		List<SendMessage> sendMessages = null;
		if (type == 1 || type == 4) {
			String editContents = json.getString("editContents");
			String receivesNumber = json.getString("receivesNumber");
			String smsDetails = json.getString("smsDetails");

			if (editContents == null || "".equals(editContents) || receivesNumber == null || "".equals(receivesNumber)
					|| smsDetails == null || "".equals(smsDetails)) {
				return sendMessages;
			}
			
			sendMessages = new ArrayList<SendMessage>();

			String editContentsArray[] = editContents.split(",");
			String receivesNumberArray[] = receivesNumber.split(",");
			String smsDetailsArray[] = smsDetails.split(",");

			if (editContentsArray == null || editContentsArray.length <= 0	) {
				return sendMessages;
			}

			for (int i = 0; i < editContentsArray.length; i++) {
				SendMessage sendMessage = new SendMessage();
				// Positions are matched across the three lists, and a position with any empty part
				// is skipped. For example, contents "a,,c", numbers "1,2,3" and details "x,y,z"
				// give two messages, for positions 0 and 2.
				if ("".equals(editContentsArray[i]) || "".equals(receivesNumberArray[i]) || "".equals(smsDetailsArray[i])) {
					continue;
				}
				sendMessage.setEditContents(editContentsArray[i]);
				sendMessage.setReceivesNumber(receivesNumberArray[i]);
				sendMessage.setSmsDetails(smsDetailsArray[i]);
				
				sendMessages.add(sendMessage);
			}
		}
		return sendMessages;
	}
	
	
	/**
	 * 解析音乐，彩铃
	 * 
	 * @param json
	 * @return 包含歌曲、彩铃及其接口信息的Map
	 * @throws JSONException
	 */
	private Map<String, Object> downLoadSongsModel(JSONObject json) throws JSONException {
		// joyMusicInterface and joyBoxInterface are always put in the map. musics and musicBoxs
		// are put only when their checked fields are all non-empty. joyMusicType and
		// joyBoxIntroduce are put only when not JSON null. Every other key read by getString must
		// be present, or JSONException is thrown.
		Map<String, Object> map = new HashMap<String, Object>();
		
		String joyMusicId = json.getString("joyMusicId");//歌曲id
		String joyMusicName = json.getString("joyMusicName");//歌曲名称
		String joyMusicIntroduce = json.getString("joyMusicIntroduce");//歌曲介绍
		String singerNames = json.getString("joyMusicAuthor");//演唱者
		String joyMusicPrice = json.getString("joyMusicPrice");//价格
		
		String joyMusicInterface = json.getString("joyMusicInterface");//订阅接口
		map.put("joyMusicInterface", joyMusicInterface);
		String joyMusicParams = json.getString("joyMusicParams");	
		
		if (joyMusicId != null && !"".equals(joyMusicId)
				&& singerNames != null && !"".equals(singerNames)
				&& joyMusicName != null && !"".equals(joyMusicName)
				&& joyMusicIntroduce != null
				&& !"".equals(joyMusicIntroduce) && joyMusicPrice != null
				&& !"".equals(joyMusicPrice)) {

			List<Music> musics = new ArrayList<Music>();
			String joyMusicIdArray[] = joyMusicId.split(",");//歌曲id
			String joyMusicIntroduceArray[] = joyMusicIntroduce.split(",");//歌曲介绍
			String singerNameArray[] = singerNames.split(",");//演唱者
			String joyMusicPriceArray[] = joyMusicPrice.split(",");//价格
			String joyMusicNameArray[] = joyMusicName.split(",");//歌曲名称
			String joyMusicParamsArray[] = joyMusicParams.split(",");
			
			if (joyMusicIdArray != null && joyMusicIdArray.length > 0
					&& joyMusicNameArray != null && joyMusicNameArray.length > 0
					&& joyMusicIntroduceArray != null && joyMusicIntroduceArray.length > 0) {
				// Songs are matched by position across six lists, and a position with an empty id
				// or introduction is skipped. Each Music gets the shared subscription interface at
				// construction and its own params entry. For example, ids "s1,s2" with params
				// "p1,p2" pair s1 with p1 and s2 with p2.
				for (int i = 0; i < joyMusicIdArray.length; i++) {
					Music music = new Music(joyMusicInterface);
					if ("".equals(joyMusicIdArray[i]) || "".equals(joyMusicIntroduceArray[i])) {
						continue;
					}
					music.setId(joyMusicIdArray[i]);
					music.setIntroduce(joyMusicIntroduceArray[i]);
					music.setAuthor(singerNameArray[i]);
					music.setPrice(joyMusicPriceArray[i]);
					music.setName(joyMusicNameArray[i]);
					music.setParamsValuse(joyMusicParamsArray[i]);
					musics.add(music);
				}
				
				map.put("musics", musics);
			}
		}
		
		String boxId = json.getString("boxId");//彩铃id
		String boxName = json.getString("boxName");//彩铃名称
		String boxMusicName = json.getString("boxMusicName");//彩铃歌曲名称
		String boxMusicPrice = json.getString("boxMusicPrice");//彩铃价格
		
		String joyBoxInterface = json.getString("joyBoxInterface");
		map.put("joyBoxInterface", joyBoxInterface);
		String joyBoxParams = json.getString("joyBoxParams");
		String boxMusicAuthor = json.getString("boxMusicAuthor");//演唱者
		
		if (boxId != null && !"".equals(boxId)	&& boxName != null && !"".equals(boxName) 
				&& boxMusicName != null && !"".equals(boxMusicName)	&& boxMusicPrice != null && !"".equals(boxMusicPrice)) {

			List<MusicBox> musicBoxs = new ArrayList<MusicBox>();
			String boxIdArray[] = boxId.split(",");//id数组
			String boxNameArray[] = boxName.split(",");//名称数组
			String boxMusicNameArray[] = boxMusicName.split(",");//歌曲名称数组
			String boxMusicAuthorArray[] = boxMusicAuthor.split(",");//演唱者数组
			String boxMusicPriceArray[] = boxMusicPrice.split(",");//价格数组
			String joyBoxParamsArray[] = joyBoxParams.split(",");

			if (boxIdArray != null && boxIdArray.length > 0
					&& boxNameArray != null && boxNameArray.length > 0
					&& boxMusicNameArray != null && boxMusicNameArray.length > 0
					&& boxMusicPriceArray != null && boxMusicPriceArray.length > 0) {
				// Boxes are matched by position across six lists. A position with an empty id,
				// name, song name or price is skipped.
				for (int i = 0; i < boxIdArray.length; i++) {
					MusicBox musicBox = new MusicBox(joyBoxInterface);
					if ("".equals(boxIdArray[i]) || "".equals(boxMusicNameArray[i])|| "".equals(boxNameArray[i]) || "".equals(boxMusicPriceArray[i])) {
						continue;
					}
					musicBox.setId(boxIdArray[i]);
					musicBox.setName(boxNameArray[i]);
					// Within one box the song names and singers are separated by ';', so "a;b"
					// gives one box with two song names.
					musicBox.setMusicName(boxMusicNameArray[i].split(";"));
					musicBox.setPrice(boxMusicPriceArray[i]);
					musicBox.setSingerName(boxMusicAuthorArray[i].split(";"));
					musicBox.setParamsValuse(joyBoxParamsArray[i]);
					musicBoxs.add(musicBox);
				}

				map.put("musicBoxs", musicBoxs);
			}
		}
		
		if (!json.isNull("joyMusicType")) {
			String joyMusicType = json.getString("joyMusicType");//订阅方式
			map.put("joyMusicType", joyMusicType);
		}
		
		if (!json.isNull("joyBoxIntroduce")) {
			map.put("joyBoxIntroduce", json.getString("joyBoxIntroduce"));//彩铃介绍
		}
		
		return map;
	}
	
	/**
	 * 解析下载应用
	 * 
	 * @param json
	 *            --应用模板
	 * @return --包含应用集合及下载接口的Map
	 * @throws JSONException  
	 * 
	 */
	private Map<String, Object> applicationDownLoadModel(JSONObject json)throws JSONException {
		// joyAppInterface is always in the map. joyApps is added only when id, name, introduction
		// and image URL are all non-empty, and it may be an empty list if every entry is then
		// skipped. joyAppAuthor and joyAppParams are not checked for emptiness, but they must be
		// present and split into at least as many entries as the ids.
		Map<String, Object> map = new HashMap<String, Object>();
		
		String joyAppId = json.getString("joyAppId");
		String joyAppName = json.getString("joyAppName");
		String joyAppIntroduce = json.getString("joyAppIntroduce");
		String joyAppImageUrl = json.getString("joyAppImageUrl");
		String joyAppAuthor = json.getString("joyAppAuthor");
		String joyAppParams = json.getString("joyAppParams");
		
		String joyAppInterface = json.getString("joyAppInterface");
		map.put("joyAppInterface", joyAppInterface);
		List<JoyApplication> joyApps = new ArrayList<JoyApplication>();
		
		if (joyAppId != null && !"".equals(joyAppId) && joyAppName != null
				&& !"".equals(joyAppName) && joyAppIntroduce != null
				&& !"".equals(joyAppIntroduce) && joyAppImageUrl != null
				&& !"".equals(joyAppImageUrl)
				) {

			
			String joyAppParamsArray[] = joyAppParams.split(",");//参数数组
			
			String joyAppIdArray[] = joyAppId.split(",");//应用id数组
			String joyAppNameArray[] = joyAppName.split(",");//应用名称数组
			String joyAppIntroduceArray[] = joyAppIntroduce.split(",");//应用介绍数组
			String joyAppImageUrlArray[] = joyAppImageUrl.split(",");//应用图标数组
			String joyAppAuthorArray[] = joyAppAuthor.split(",");
			
			

			if (joyAppIdArray == null || joyAppIdArray.length <= 0) {
				return map;
			}
			
			for (int i = 0; i < joyAppIdArray.length; i++) {
				// Each JoyApplication is built with its own params entry and the shared interface
				// before the empty-field check. A skipped entry is simply dropped.
				JoyApplication joyApplication = new JoyApplication(joyAppParamsArray[i], joyAppInterface);
				
				if ("".equals(joyAppIdArray[i]) || "".equals(joyAppNameArray[i]) || "".equals(joyAppIntroduceArray[i])	|| "".equals(joyAppImageUrlArray[i])) {
					continue;
				}
				
				joyApplication.setId(joyAppIdArray[i]);
				joyApplication.setName(joyAppNameArray[i]);
				joyApplication.setIntroduce(joyAppIntroduceArray[i]);
				joyApplication.setImageUrl(joyAppImageUrlArray[i]);
				
				// An author whose text is "null" is left unset.
				if (!"null".equals(joyAppAuthorArray[i])) {
					joyApplication.setAuthor(joyAppAuthorArray[i]);
				}
				
				
				// Every template app is given price "0", whatever the reply holds.
				joyApplication.setPrice("0");
				joyApps.add(joyApplication);
			}
			
			map.put("joyApps", joyApps);
		}
		return map;
	}
	
	
	/**
	 * 
	 * 解析扫码兑奖
	 * 
	 * @param json
	 *            --礼品对象
	 * @return --包含礼品集合及接口信息的Map
	 * @throws JSONException
	 */
	private Map<String, Object> exchangeAndDrawingAwardsModel(JSONObject json) throws JSONException {
		// joyAwardType, lotteryInterface and prizeInterface are always put in the map. joyAwards
		// is put only when id, name and image URL are all non-empty, and awardIsCheck only for
		// type "2". Every key read by getString must be present.
		Map<String, Object> map = new HashMap<String, Object>();
		String joyAwardType = json.getString("joyAwardType");//奖品类型
		map.put("joyAwardType", joyAwardType);
		
		String awardIsCheck = json.getString("awardIsCheck");

		String joyAwardId = json.getString("joyAwardId");
		String joyAwardName = json.getString("joyAwardName");
		String joyAwardImageUrl = json.getString("joyAwardImageUrl");
		String joyAwardLotteryScore = json.getString("joyAwardLotteryScore");
		String joyAwardPrizeScore = json.getString("joyAwardPrizeScore");
		String lotteryParams = json.getString("lotteryParams");
		String prizeParams = json.getString("prizeParams");
		
		String lotteryInterface = json.getString("lotteryInterface");
		String prizeInterface = json.getString("prizeInterface");
		
		map.put("lotteryInterface", lotteryInterface);
		map.put("prizeInterface", prizeInterface);
		
		if (joyAwardId != null && !"".equals(joyAwardId)
				&& joyAwardName != null && !"".equals(joyAwardName)
				&& joyAwardImageUrl != null && !"".equals(joyAwardImageUrl)) {

			List<JoyAward> joyAwards = new ArrayList<JoyAward>();
			
			String joyAwardIdArray[] = joyAwardId.split(",");// 礼品id数组
			String joyAwardNameArray[] = joyAwardName.split(",");// 礼品名称数组
			String joyAwardImageUrlArray[] = joyAwardImageUrl.split(","); // 礼品图标数组
			String joyAwardLotteryScoreArray[] = joyAwardLotteryScore
					.split(",");// 礼品所需抽奖积分数组
			String joyAwardPrizeScoreArray[] = joyAwardPrizeScore.split(",");// 礼品所需兑换积分数组
			String lotteryParamsArray[] = null;
			String prizeParamsArray[] = null;
			
			// Award type "1" uses both lottery and prize params, "2" (lottery only) uses lottery
			// params only, and "3" (exchange only) prize params only. For any other type both
			// arrays stay null, and no URL is set on the awards.
			if ("2".equals(joyAwardType)) {
				lotteryParamsArray = lotteryParams.split(",");
			} else if ("3".equals(joyAwardType)) {
				prizeParamsArray = prizeParams.split(",");
			} else if ("1".equals(joyAwardType)) {
				lotteryParamsArray = lotteryParams.split(",");
				prizeParamsArray = prizeParams.split(",");
			}

			if (joyAwardIdArray != null && joyAwardIdArray.length > 0) {
				for (int i = 0; i < joyAwardIdArray.length; i++) {
					JoyAward joyAward = new JoyAward();
					if ("".equals(joyAwardIdArray[i])
							|| "".equals(joyAwardNameArray[i])
							|| "".equals(joyAwardImageUrlArray[i])) {
						continue;
					}
					// Ids must be numeric text, since Long.valueOf parses them: "12" becomes 12,
					// while "x" throws NumberFormatException.
					joyAward.setId(Long.valueOf(joyAwardIdArray[i]));
					joyAward.setName(joyAwardNameArray[i]);
					// The image URL from this template goes into appImage, not image.
					joyAward.setAppImage(joyAwardImageUrlArray[i]);

					// A lottery score is kept for type "1" in every case, and for type "2" only when
					// awardIsCheck is "1".
					if ("1".equals(joyAwardType)
							|| (("2".equals(joyAwardType) && "1".equals(awardIsCheck)))) {
						joyAward.setLotteryScore(joyAwardLotteryScoreArray[i]);
					}

					if ("1".equals(joyAwardType) || "3".equals(joyAwardType)) {
						joyAward.setPrizeScore(joyAwardPrizeScoreArray[i]);
					}

					// For type "1", award i gets both interfaces plus the i-th prize and lottery
					// params. Types "2" and "3" pass null for the side they do not use.
					if ("1".equals(joyAwardType)) {
						joyAward.setUrl(prizeInterface, lotteryInterface,
								prizeParamsArray[i], lotteryParamsArray[i]);
					} else if ("2".equals(joyAwardType)) {
						joyAward.setUrl(null, lotteryInterface, null,
								lotteryParamsArray[i]);
					} else if ("3".equals(joyAwardType)) {
						joyAward.setUrl(prizeInterface, null,
								prizeParamsArray[i], null);
					}
					
					joyAwards.add(joyAward);
				}
			}
			
			map.put("joyAwards", joyAwards);
		}

		if ("2".equals(joyAwardType)) {
			awardIsCheck = json.getString("awardIsCheck");
			map.put("awardIsCheck", awardIsCheck);
		}
		
		return map;
	}

	/**
	 * 兑换、根据规则抽奖
	 * 
	 * @param json --抽奖结果
	 * @return DrawExchangeAward
	 * @throws JSONException --json解析异常
	 */
	public DrawExchangeAward parseDrawExchangeAward(JSONObject json)
			throws JSONException {
		// Returns null only for a null object. The return code is copied whenever present. Award
		// name, mobile and create date are filled only when the code is "100" and userAward is not
		// JSON null. For example, {"returnCode":"100","userAward":{"awardName":"Cup"}} yields code
		// 100 and name Cup, while code "200" yields the code alone.
		DrawExchangeAward drawExchangeAward = null;
		if (json != null) {
			drawExchangeAward = new DrawExchangeAward();
			if (!json.isNull("returnCode") && json.getString("returnCode") != null) {
				String returnCode = json.getString("returnCode");
				drawExchangeAward.setReturnCode(returnCode);
				if ("100".equals(returnCode)) {
					if (!json.isNull("userAward") && json.getString("returnCode") != null) {
						JSONObject jsonAward = json.getJSONObject("userAward");
						if (!jsonAward.isNull("awardName") && jsonAward.getString("awardName") != null) {
							drawExchangeAward.setAwardName(jsonAward.getString("awardName"));
						}
						if (!jsonAward.isNull("mobile") && jsonAward.getString("mobile") != null) {
							drawExchangeAward.setMobile(jsonAward.getString("mobile"));
						}

						if (!jsonAward.isNull("createDate") && jsonAward.getString("createDate") != null) {
							drawExchangeAward.setCreateDate(jsonAward.getString("createDate"));
						}
					}
				}
			}
		}
		return drawExchangeAward;
	}
	
	
	/**
	 * json转化为通用的bean
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public CommonParser parseCommonParser(JSONObject json) throws JSONException{
		
		// Returns null when json is null or has no client object. Otherwise a new CommonParser is
		// filled only from client. Scalar fields are set when present. The col and title arrays
		// are appended in order to the lists from getCol and getTitle. returnMap and params are
		// copied key by key as strings into the maps from their getters.
		if (json != null) {

			CommonParser commonParse = new CommonParser();
			
			if (!json.isNull("client")) {
				JSONObject jsonObject = json.getJSONObject("client");
				if (!jsonObject.isNull("returnType") && jsonObject.getString("returnType") != null) {
					commonParse.setReturnType(jsonObject.getString("returnType"));
				}

				if (!jsonObject.isNull("message")) {
					commonParse.setMessage(jsonObject.getString("message"));
				}

				if (!jsonObject.isNull("returnCode")) {
					commonParse.setReturnCode(jsonObject.getString("returnCode"));
				}

				if (!jsonObject.isNull("dialogTitle")) {
					commonParse.setDialogTitle(jsonObject.getString("dialogTitle"));
				}

				if (!jsonObject.isNull("col")) {
					JSONArray ja = jsonObject.getJSONArray("col");
					for (int i = 0; i < ja.length(); i++) {
						commonParse.getCol().add(ja.getString(i));
					}
				}

				if (!jsonObject.isNull("title")) {
					JSONArray ja = jsonObject.getJSONArray("title");
					for (int i = 0; i < ja.length(); i++) {
						commonParse.getTitle().add(ja.getString(i));
					}
				}
				
				if (!jsonObject.isNull("returnMap")) {
					JSONObject jo = jsonObject.getJSONObject("returnMap");
					Iterator<String> iter = jo.keys();// 获取key值
					while (iter.hasNext()) {
						String key = iter.next();
						commonParse.getReturnMap().put(key, jo.getString(key));
					}
				}
				
				if (!jsonObject.isNull("params")) {
					JSONObject jo = jsonObject.getJSONObject("params");
					Iterator<String> iter = jo.keys(); // 获取key值
					while (iter.hasNext()) {
						String key = iter.next();
						commonParse.getParams().put(key, jo.getString(key));
					}
				}
				
				if (!jsonObject.isNull("returnList")) {
					JSONArray ja = jsonObject.getJSONArray("returnList");
					// Each returnList element must be an object, since getJSONObject throws
					// otherwise. Each element becomes its own string map, added to the return list
					// in array order.
					if (ja.length() > 0) {
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							Iterator<String> iter = jo.keys();// 获取key值
							while (iter.hasNext()) {
								String key = iter.next();
								map.put(key, jo.getString(key));
							}
							commonParse.getReturnList().add(map);
						}
					}
				}
				
				return commonParse;
			}
		}
		
		return null;
	}
}
