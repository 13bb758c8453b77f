package com.belradex.camp.android.business;

import com.belradex.camp.android.business.beans.Area;
import com.belradex.camp.android.business.beans.User;
import com.belradex.camp.android.business.parser.Status;
import com.belradex.camp.android.business.parser.UserParser;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class UserService extends Service{
	
	/**
	 * The field is static, so every UserService instance shares this one parser.
	 */
	private static UserParser userParser = new UserParser();

	/**
	 * 用于获取用户信息
	 * @param otherId 用户ID
	 * @return
	 * @throws LoginTimeOutException
	 * @throws ParseException
	 */
	public User userInfo(Long otherId) throws LoginTimeOutException, ParseException {
		// otherId is a boxed Long and is passed on as given, null included.
		return userParser.userInfo(otherId);
	}
	
	/**
	 * 修改用户信息
	 * @param realName 真实姓名
	 * @param sex 性别
	 * @param birthDay 生日
	 * @param description 个人描述
	 * @param nickName 昵称
	 * @param areaId 地区
	 * @return Status
	 * @throws LoginTimeOutException
	 * @throws ParseException
	 */
	public Status updateUserInfo(String realName, String sex, Date birthDay, String description, String nickName, Integer areaId)
								throws LoginTimeOutException, ParseException {
		return userParser.updateUserInfo(realName, sex, birthDay, description, nickName, areaId);
	}
	
	/**
	 * 上传图像
	 */
	public Status uploadUserPhoto(byte[] file) throws LoginTimeOutException, ParseException {
	  return userParser.uploadUserPhoto(file);
	}

	/**
	 * 上传背景图像
	 * @param file 图像文件数据
	 * @return Status
	 * @throws LoginTimeOutException
	 */
	public Status uploadBgImage(byte[] file) throws LoginTimeOutException, ParseException {
		return userParser.uploadBgImage(file);
	}

	/**
	 * 获取主页列表
	 * @param userId 用户ID
	 * @param page 页码
	 * @param rows 每页行数
	 * @return
	 * @throws LoginTimeOutException
	 * @throws ParseException
	 */
	public Map<String, Object> homePageList(Long userId, int page, int rows) throws LoginTimeOutException, ParseException {
		// Paging here uses plain page and rows ints rather than a Page object as in the other
		// services.
		return userParser.homePageList(userId, page, rows);
	}

	/**
	 *  用户投诉 
	 */
	public Status userComplaint(String content) throws LoginTimeOutException, ParseException {
		return userParser.userComplaint(content);
	}

	/**
	 * 列出用户相关信息<br>
	 * 查看特定用户相关信息时，可以传loginUser<br><br>
	 */
	public List<User> userRelationShipList(int page, int rows, String type, long userId, User loginUser) 
						throws LoginTimeOutException, ParseException {
		// loginUser is forwarded unchanged alongside userId when viewing a specific user's
		// relations.
		return userParser.userRelationShipList(page, rows, type, userId, loginUser);
	}

	/**
	 * 搜索用户
	 * @param mobile 搜索参数
	 * @return
	 * @throws LoginTimeOutException
	 * @throws ParseException
	 */
	public List<User> searchUser(String mobile) throws LoginTimeOutException, ParseException {
		return userParser.searchUser(mobile);
	}

	/**
	 * 添加关注 
	 * @return Map
	 * @throws LoginTimeOutException
	 * @throws ParseException
	 */
	public Map<String, Object> addAttention(Long otherId) throws LoginTimeOutException, ParseException {
		// This returns a raw Map from the parser rather than a Status, unlike most update calls in
		// this class.
		return userParser.addAttention(otherId);
	}
	
	/**
	 * 取消关注 
	 * @return Map
	 * @throws LoginTimeOutException
	 * @throws ParseException
	 */
	public Map<String, Object> cancelAttention(Long otherId) throws LoginTimeOutException, ParseException {
		return userParser.cancelAttention(otherId);
	}

	/**
	 * 获取推荐用户列表
	 */
	public List<User> recommendedUsers(int number) throws LoginTimeOutException, ParseException {
		return userParser.recommendedUsers(number);
	}

	public Map<String, Object> searchUsersIfRecommend(String search, int number,
			String[] recommendedMobiles, int page, int rows) throws LoginTimeOutException,
			ParseException {
		// All five arguments are forwarded in the same order. recommendedMobiles is passed as the
		// same array, not a copy.
		return userParser.searchUsersIfRecommend(search, number,  recommendedMobiles,  page,  rows);
	}

	public List<Area> areasInfo() throws LoginTimeOutException, ParseException {
		return userParser.areasInfo();
	}
	
	/**
	 * parentId is a primitive long here, unlike the boxed Long ids taken elsewhere in this class.
	 */
	public List<Area> areasOfPersonId(long parentId) throws LoginTimeOutException, ParseException {  
		return userParser.areasOfPersonId(parentId);
	}

	public Map<String, Object> commentsByResourceId(long operationLogId, long resourceId) throws LoginTimeOutException, ParseException{
		// Comments are read through the user parser here, not CommentService. Both operationLogId
		// and resourceId are forwarded.
		return userParser.commentsByResourceId(operationLogId, resourceId);
	}
}
