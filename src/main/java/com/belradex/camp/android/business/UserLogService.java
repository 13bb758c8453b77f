package com.belradex.camp.android.business;

import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.android.business.parser.UserLogParser;

public class UserLogService extends Service{
	
	/**
	 * Unlike the other services, this parser is an instance field, so each UserLogService has its
	 * own UserLogParser.
	 */
	private UserLogParser userLogParser = new UserLogParser();

	/**
	 * 保存用户日志
	 * @param file 文件数据
	 * @param content 内容
	 * @return
	 * @throws ParseException
	 * @throws LoginTimeOutException
	 */
	public Status saveUserLog(byte[] file, String content) throws ParseException, LoginTimeOutException {
		// The file bytes and content are forwarded as given.
		return userLogParser.saveUserLog(file, content);
	}
	
}
