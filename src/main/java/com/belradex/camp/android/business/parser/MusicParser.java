/*
 * Calls the ring interfaces for ordering, searching and recommending songs. Each method builds a
 * WebInterface, adds its parameters and paging, runs execute with utf-8, and then either returns
 * the Status or reads the JSON through parseMusics. A statusInfo code of "1" throws
 * LoginTimeOutException, and any JSON error becomes a ParseException.
 */
package com.belradex.camp.android.business.parser;

import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.ParseException;
import com.belradex.camp.android.business.beans.Music;
import com.belradex.camp.http.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析铃音的数据接口
 */
public class MusicParser extends BaseParser {

	/**
	 * 订购铃音
	 * @param musicId
	 * @param mobile
	 * @param downLoadType 可为null
	 * @return Status 返回状态: 0 成功, 2 已订购, 4 无此铃音
	 * @throws LoginTimeOutException,ParseException
	 */
	public Status downLoadMusic(String musicId, String mobile, String downLoadType) throws LoginTimeOutException, ParseException {
		WebInterface inf = createInterface("music.downLoadMusic", "订购铃音失败！");
		inf.addParameter(new NameValuePair("musicId", musicId));
		inf.addParameter(new NameValuePair("mobile", mobile));
		// When downLoadType is null, the parameter is left out of the request entirely rather than
		// sent empty.
		if (downLoadType != null) {
			inf.addParameter(new NameValuePair("downLoadType", downLoadType));
		}
		return parseStatusOnly(execute(inf, "utf-8"));
	}

	/**
	 * 搜索铃音
	 * @param page
	 * @param search 关键字
	 * @return "total"(String), "musics"(List<Music>)
	 * @throws LoginTimeOutException,ParseException
	 */
	public Map<String, Object> searchMusic(Page page, String search) throws LoginTimeOutException, ParseException {
		// Stays empty unless the reply has statusInfo, so "total" and "musics" may both be absent.
		Map<String, Object> map = new HashMap<String, Object>();
		WebInterface inf = createInterface("music.searchMusic", "搜索铃音失败！");
		inf.addParameter(new NameValuePair("search", search));
		addPage(inf, page);
		String result = execute(inf, "utf-8");
		try {
			JSONObject json = new JSONObject(result);
			if (!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null) {
				if ("1".equals(parseStatus(json).getCode())) {
					throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
				}
				// total stays a String; a missing or null value reads "0".
				map.put("total", json.isNull("total") ? "0" : json.getString("total"));
				map.put("musics", parseMusics(json));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParseException("接口返回数据异常");
		}
		return map;
	}

	/**
	 * 推荐铃音
	 * @param page
	 * @return List<Music>, 空表示没有
	 * @throws LoginTimeOutException,ParseException
	 */
	public List<Music> recommendMusic(Page page) throws LoginTimeOutException, ParseException {
		// Starts empty so the method never returns null: a reply without statusInfo yields an
		// empty list.
		List<Music> musics = new ArrayList<Music>();
		WebInterface inf = createInterface("music.recommendMusic", "获取推荐铃音失败！");
		addPage(inf, page);
		String result = execute(inf, "utf-8");
		try {
			JSONObject json = new JSONObject(result);
			if (!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null) {
				if ("1".equals(parseStatus(json).getCode())) {
					throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
				}
				// Replaces the empty list; parseMusics itself returns an empty list when "musics"
				// is missing.
				musics = parseMusics(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ParseException("接口返回数据异常");
		}
		return musics;
	}

	/**
	 * Each entry's address is the URL the song plays from.
	 */
	private List<Music> parseMusics(JSONObject json) throws JSONException {
		// Shared by search and recommend: a missing "musics" key gives an empty list, and each
		// array object becomes one Music.
		List<Music> musics = new ArrayList<Music>();
		if (!json.isNull("musics")) {
			JSONArray ja = json.getJSONArray("musics");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				// address goes through the constructor because Music has no setter for it; when it
				// is absent or null in the reply, it stays null.
				Music music = new Music(jo.isNull("address") ? null : jo.getString("address"));
				// The other fields follow the same rule: each is set only when present and not
				// null, and is otherwise left null.
				if (!jo.isNull("id")) {
					music.setId(jo.getString("id"));
				}
				if (!jo.isNull("name")) {
					music.setName(jo.getString("name"));
				}
				if (!jo.isNull("author")) {
					music.setAuthor(jo.getString("author"));
				}
				if (!jo.isNull("price")) {
					music.setPrice(jo.getString("price"));
				}
				if (!jo.isNull("introduce")) {
					music.setIntroduce(jo.getString("introduce"));
				}
				musics.add(music);
			}
		}
		return musics;
	}
}
