package com.belradex.camp.android.business;

import com.belradex.camp.android.business.beans.Music;
import com.belradex.camp.android.business.parser.MusicParser;
import com.belradex.camp.android.business.parser.Page;
import com.belradex.camp.android.business.parser.Status;

import java.util.List;
import java.util.Map;

/**
 * Thin facade over MusicParser. Each method passes its arguments and the parser's exceptions
 * through unchanged.
 */
public class MusicService extends Service {

	/**
	 * The field is static, so every MusicService instance shares this one parser.
	 */
	private static MusicParser musicParser = new MusicParser();

	/**
	 * 下载音乐的方法
	 * 
	 * @param musicId
	 * @param mobile
	 * @param downLoadType
	 * @return
	 * @throws LoginTimeOutException
	 * @throws ParseException
	 */
	public Status downLoadMusic(String musicId, String mobile, String downLoadType) throws LoginTimeOutException, ParseException {
		return musicParser.downLoadMusic(musicId, mobile, downLoadType);
	}

	/**
	 * 搜索音乐模块
	 * @param page
	 * @param search
	 * @return
	 * @throws LoginTimeOutException
	 * @throws ParseException
	 */
	public Map<String, Object> searchMusic(Page page, String search) throws LoginTimeOutException, ParseException {
		return musicParser.searchMusic(page, search);
	}
	
	//推荐乐曲
	public List<Music> recommendMusic(Page page)throws LoginTimeOutException, ParseException{
		// This returns a List directly, while searchMusic returns a Map built by the parser.
		return musicParser.recommendMusic(page);
	}
}
