package com.belradex.camp.android.business;

import com.belradex.camp.android.business.beans.Application;
import com.belradex.camp.android.business.beans.CommonParser;
import com.belradex.camp.android.business.beans.DrawExchangeAward;
import com.belradex.camp.android.business.beans.Joy;
import com.belradex.camp.android.business.beans.JoyAppConfig;
import com.belradex.camp.android.business.beans.JoyApplication;
import com.belradex.camp.android.business.parser.JoyParser;
import com.belradex.camp.android.business.parser.Page;
import com.belradex.camp.android.business.parser.Status;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

import org.json.JSONException;

/**
 * Thin facade over JoyParser. Each method makes one parser call and lets its exceptions pass
 * through unchanged.
 */
public class JoyService extends Service{

	/**
	 * The field is static, so every JoyService instance shares this one parser.
	 */
	private static JoyParser joyParser = new JoyParser();

	/**
	 * 它就是通过ID查询出对应的【乐图】信息。
	 * @param joyId 乐图ID
	 */
	public Joy joyDetailById(String joyId)throws Exception{
		return joyParser.joyDetailById(joyId);
	}
	
	/**
	 * 乐图查询 
	 * @param page
	 */
	public Map<String, Object> joyList(Page page)throws ParseException, LoginTimeOutException{
		 return joyParser.joyList(page);
	}
	
	////////////////////////////////////乐图   应用 ///////////////////////////////////////////////////////////////////
	
	/**
	 * 查询乐图的应用列表
	 * @param joyId
	 * @param page
	 * @return
	 * @throws Exception
	 */
	public JoyAppConfig joyAppConfigByJoy(String joyId, Page page)throws Exception{
		 return joyParser.joyAppConfigByJoy(joyId, page);
	}

	/**
	 * 根据关键字搜索乐图
	 * @param search
	 * @param page
	 * @return
	 * @throws Exception
	 */
	public Map<String, Object> searchJoysByKeyWord(String search, Page page)
			throws Exception {
		return joyParser.searchJoysByKeyWord(search, page);
	}

	public Map<String, Object> searchJoysOfMe(String type, Page page)throws Exception {
		// The order differs from the parser call: this method takes (type, page), but
		// JoyParser.searchJoysOfMe takes (page, type).
		return joyParser.searchJoysOfMe(page, type);
	}
	
	
	/**
	 * 支持乐图
	 * @param joyId
	 * @return
	 * @throws ParseException
	 * @throws LoginTimeOutException
	 */
	public Status supportJoy(String joyId)throws ParseException, LoginTimeOutException{
		return joyParser.supportJoy(joyId);
	}

	/**
	 * 参与乐图
	 * @param joyId 乐图ID
	 * @param version 版本
	 * @throws ParseException，LoginTimeOutException
	 */
	public Status joinJoy(String joyId, String version)throws ParseException, LoginTimeOutException {
		return joyParser.joinJoy(joyId, version);
	}
	
	/**
	 * 订购音乐
	 * @param params 参数集合
	 * @param url 订购地址
	 * @return
	 * @throws MalformedURLException
	 * @throws ParseException
	 * @throws LoginTimeOutException
	 */
	public Status orderMusic(Map<String, String> params, String url)throws MalformedURLException, ParseException, LoginTimeOutException{
		// The order endpoint comes from the caller's url. Nothing here adds to or checks params.
		return joyParser.orderMusic(params, url);
	}
	
	/**
	 * 抽奖或者兑奖
	 * @param url
	 * @param params
	 * @return
	 * @throws ParseException
	 * @throws LoginTimeOutException
	 * @throws IOException 
	 * @throws JSONException 
	 */
	public DrawExchangeAward drawOrExchangeAward(String url, Map<String, String> params) throws ParseException, LoginTimeOutException, IOException, JSONException {
		// One call serves both draw and exchange. Which of the two happens depends only on url and
		// params.
		return joyParser.drawOrExchangeAward(url, params);
	}
	
	/** 
	 * mm乐图报名
	 * @throws DownLoadException 下载异常
	 * @throws LoginTimeOutException 
	 * @throws ParseException    
	 * @throws JSONException 
	 * @throws IOException 
	 */
	public Status mmLoad(long joyId,JoyApplication ja,String url) throws IOException, JSONException, ParseException, DownLoadException, LoginTimeOutException{
		// joyId is a long here, while the other Joy methods in this class take String ids.
		return joyParser.mmLoad(joyId, ja, url);
	}
	
	/** 
	 * 下载
	 * @throws DownLoadException 下载异常
	 * @throws LoginTimeOutException 
	 * @throws ParseException    
	 * @throws JSONException 
	 * @throws IOException 
	 */
	public Status mmApplicationDownLoad(Application app,String url)throws IOException, JSONException, ParseException, DownLoadException, LoginTimeOutException{
		return joyParser.mmApplicationDownLoad(app, url);	
	}
	
	/**
	 * 乐图模块操作
	 * @param url
	 * @param params
	 * @return
	 * @throws IOException
	 * @throws ParseException
	 * @throws JSONException
	 * @throws LoginTimeOutException
	 */
	public CommonParser joyModelOpt(String url,Map<String, String> params) throws IOException, ParseException, JSONException, LoginTimeOutException{
		// This also takes a caller-supplied url, so the operation performed is chosen entirely by
		// url and params.
		return joyParser.joyModelOpt(url, params);	
	}
}
