/*
 * Thin service that passes list and log requests unchanged to one static MMParser shared by every
 * MMService instance.
 */
package com.belradex.camp.android.business;

import com.belradex.camp.android.business.parser.MMParser;
import com.belradex.camp.android.business.parser.Page;
import com.belradex.camp.android.business.parser.Status;

import java.util.Map;

public class MMService extends Service{

	private static MMParser mmParser = new MMParser();
	
	public Map<String, Object> mmList(Page page)throws Exception{
		return mmParser.mmList(page);
	}
	/**
	 * 保存MM日志
	 * @return
	 * @throws Exception
	 */
	public Status saveMMLog(String appId,String imei,String mobile)throws Exception {
		// Arguments pass through in the same order, and any parser failure propagates unchanged.
		return mmParser.saveMMLog(appId,imei,mobile);
	}
}
