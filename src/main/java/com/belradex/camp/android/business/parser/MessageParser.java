/*
 * Wraps the private message interfaces. Each public method builds a WebInterface with
 * createInterface, adds its parameters and optional paging, runs execute with utf-8, and hands the
 * reply text to a parser. Plain actions return the Status from parseStatusOnly. List queries go
 * through parseMessageMap, which turns the JSON into a map of messages, optional comments and one
 * count. A statusInfo code of "1" always becomes a LoginTimeOutException, and malformed JSON
 * becomes a ParseException.
 */
package com.belradex.camp.android.business.parser;

import com.belradex.camp.android.business.LoginTimeOutException;
import com.belradex.camp.android.business.ParseException;
import com.belradex.camp.android.business.beans.Message;
import com.belradex.camp.android.util.Applications;
import com.belradex.camp.http.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析私信的数据接口
 */
public class MessageParser extends BaseParser {

	/**
	 * 发送私信
	 * @param otherId 接收用户ID
	 * @param content 内容
	 * @return Status 返回状态
	 * @throws LoginTimeOutException,ParseException
	 */
	public Status sendMessage(long otherId, String content) throws LoginTimeOutException, ParseException {
		// The second argument is the failure text tied to this interface; ids travel as decimal
		// strings.
		WebInterface inf = createInterface("message.sendMessage", "发送消息失败！");
		inf.addParameter(new NameValuePair("otherId", String.valueOf(otherId)));
		inf.addParameter(new NameValuePair("content", content));
		return parseStatusOnly(execute(inf, "utf-8"));
	}

	/**
	 * 删除私信
	 * @param messageIds 以逗号分隔的消息ID
	 * @return Status 返回状态
	 * @throws LoginTimeOutException,ParseException
	 */
	public Status deleteMessage(String messageIds) throws LoginTimeOutException, ParseException {
		WebInterface inf = createInterface("message.deleteMessage", "删除消息失败！");
		// The id list goes out as given, for example "3,7,9"; nothing here checks its form.
		inf.addParameter(new NameValuePair("messageIds", messageIds));
		return parseStatusOnly(execute(inf, "utf-8"));
	}

	/**
	 * 私信标记为已读
	 * @param messageId
	 * @return Status 返回状态
	 * @throws LoginTimeOutException,ParseException
	 */
	public Status readMessage(long messageId) throws LoginTimeOutException, ParseException {
		WebInterface inf = createInterface("message.readMessage", "消息设为已读失败！");
		inf.addParameter(new NameValuePair("messageId", String.valueOf(messageId)));
		return parseStatusOnly(execute(inf, "utf-8"));
	}

	/**
	 * 发送邮件
	 * @param mailAddress 邮件地址
	 * @param content 内容
	 * @return Status 返回状态
	 * @throws LoginTimeOutException,ParseException
	 */
	public Status sendMail(String mailAddress, String content) throws LoginTimeOutException, ParseException {
		WebInterface inf = createInterface("message.sendMail", "发送邮件失败！");
		inf.addParameter(new NameValuePair("mailAddress", mailAddress));
		inf.addParameter(new NameValuePair("content", content));
		return parseStatusOnly(execute(inf, "utf-8"));
	}

	/**
	 * 我的私信列表, 每个联系人一条, 最新的在前
	 * @param page
	 * @return "messages"(List<Message>), "unreadCount"(String)
	 * @throws LoginTimeOutException,ParseException
	 */
	public Map<String, Object> messageList(Page page) throws LoginTimeOutException, ParseException {
		WebInterface inf = createInterface("message.messageList", "获取消息列表失败！");
		addPage(inf, page);
		return parseMessageMap(execute(inf, "utf-8"), "unreadCount");
	}

	/**
	 * 与某人之间的私信, 最新的在前
	 * @param otherId 对方用户ID
	 * @param page
	 * @return "messages"(List<Message>), "total"(String)
	 * @throws LoginTimeOutException,ParseException
	 */
	public Map<String, Object> messageForFriend(long otherId, Page page) throws LoginTimeOutException, ParseException {
		WebInterface inf = createInterface("message.messageForFriend", "获取消息失败！");
		inf.addParameter(new NameValuePair("otherId", String.valueOf(otherId)));
		addPage(inf, page);
		return parseMessageMap(execute(inf, "utf-8"), "total");
	}

	/**
	 * 未读私信数
	 * @return "messages"(List<Message>), "unreadCount"(String)
	 * @throws LoginTimeOutException,ParseException
	 */
	public Map<String, Object> unreadMessage() throws LoginTimeOutException, ParseException {
		WebInterface inf = createInterface("message.unreadMessage", "获取未读消息失败！");
		// Reads the same reply shape as messageList, so the count comes back under "unreadCount".
		return parseMessageMap(execute(inf, "utf-8"), "unreadCount");
	}

	/**
	 * 未读私信列表
	 * @param type "comment" 评论, "chat" 私信, "system" 系统消息
	 * @param page
	 * @return "messages"(List<Message>), "total"(String); for "comment" also "comments"(List<Comment>)
	 * @throws LoginTimeOutException,ParseException
	 */
	public Map<String, Object> myUnRead(String type, Page page) throws LoginTimeOutException, ParseException {
		WebInterface inf = createInterface("message.myUnRead", "获取未读消息失败！");
		inf.addParameter(new NameValuePair("type", type));
		addPage(inf, page);
		// One parser serves all three types; "comments" appears in the map only when the reply
		// carries that array.
		return parseMessageMap(execute(inf, "utf-8"), "total");
	}

	/**
	 * The map holds "messages" and countKey ("0" when the reply leaves it out), both only when
	 * the reply has statusInfo.
	 */
	private Map<String, Object> parseMessageMap(String result, String countKey) throws LoginTimeOutException, ParseException {
		// Left empty when the reply has no statusInfo, so callers must expect neither "messages"
		// nor the count key in that case.
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject json = new JSONObject(result);
			// Calling isNull first keeps getJSONObject from throwing on a missing key; a present
			// statusInfo is what marks a usable reply.
			if (!json.isNull("statusInfo") && json.getJSONObject("statusInfo") != null) {
				// The login check runs before any data is read, so a timed-out session never
				// yields a partial map.
				if ("1".equals(parseStatus(json).getCode())) {
					throw new LoginTimeOutException("登录异常，确认是否已在其他地方登录");
				}
				// The list is built even when "messages" is missing, so once statusInfo is present
				// the map always holds a list, possibly an empty one.
				List<Message> messages = new ArrayList<Message>();
				if (!json.isNull("messages")) {
					JSONArray ja = json.getJSONArray("messages");
					for (int i = 0; i < ja.length(); i++) {
						messages.add(parseMessage(ja.getJSONObject(i)));
					}
				}
				map.put("messages", messages);
				// myUnRead("comment") answers unread comments in the comment JSON
				if (!json.isNull("comments")) {
					map.put("comments", new UserParser().parseComments(json.getJSONArray("comments")));
				}
				// The count stays a String: a missing or null value becomes "0", and otherwise the
				// reply's value is returned as text, for example "12".
				map.put(countKey, json.isNull(countKey) ? "0" : json.getString(countKey));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSON error, from the outer object down to a single message field, ends in this
			// one ParseException; no partial map is returned.
			throw new ParseException("接口返回数据异常");
		}
		return map;
	}

	/**
	 * Each field is set only when its key exists and is not null, so missing ones keep their
	 * defaults: id 0, mySend false, otherUnRead 0, and null text, time and sender.
	 */
	private Message parseMessage(JSONObject json) throws JSONException {
		Message message = new Message();
		if (!json.isNull("id")) {
			message.setId(json.getLong("id"));
		}
		if (!json.isNull("message")) {
			message.setMessage(json.getString("message"));
		}
		if (!json.isNull("createTime")) {
			// Applications.parseDate converts the time text; the formats it accepts are set there.
			message.setCreateTime(Applications.parseDate(json.getString("createTime")));
		}
		if (!json.isNull("mySend")) {
			message.setMySend(json.getBoolean("mySend"));
		}
		if (!json.isNull("otherUnRead")) {
			message.setOtherUnRead(json.getInt("otherUnRead"));
		}
		if (!json.isNull("sender")) {
			message.setSender(new UserParser().parseUser(json.getJSONObject("sender")));
		}
		return message;
	}
}
