package com.belradex.camp.android.business;

import com.belradex.camp.android.business.parser.MessageParser;
import com.belradex.camp.android.business.parser.Page;
import com.belradex.camp.android.business.parser.Status;

import java.util.Map;

import org.json.JSONException;

/**
 * Thin facade over MessageParser. Only sendMail adds its own check before calling the parser.
 */
public class MessageService extends Service{ 
	
	/**
	 * The field is static, so every MessageService instance shares this one parser.
	 */
	private static MessageParser messageParser = new MessageParser();
	
	/**
	 * 发送消息
	 * @param otherId 发送目标用户ID
	 * @param content 消息内容
	 * 
	 */
	public Status sendMessage(long otherId, String content) throws ParseException, LoginTimeOutException {
		return messageParser.sendMessage(otherId, content);
	}
	
	/**
	 * 删除消息
	 * @param messageIds 消息ID
	 * @throws ParseException
	 * @throws LoginTimeOutException
	 */
	public Status deleteMessage(String messageIds) throws ParseException, LoginTimeOutException {
		// All message ids arrive in a single String and are passed to the parser unchanged.
		return messageParser.deleteMessage(messageIds);
	}
	
	/**
	 * 获取两人之间的消息列表
	 * @param otherId 其他人userid
	 * @param page 获取页数
	 * @return 包含消息的Map对象
	 * @throws ParseException
	 * @throws LoginTimeOutException
	 */
	public Map<String, Object> messageForFriend(long otherId, Page page) throws ParseException, LoginTimeOutException {
		// otherId selects the conversation partner. The list covers only messages between the
		// current user and that user.
		return messageParser.messageForFriend(otherId, page);
	}
	
	/**
	 * 获取我的消息表
	 * @return 我的消息集合
	 * @throws ParseException
	 * @throws LoginTimeOutException
	 */
	public Map<String, Object> messageList(Page page)throws ParseException, LoginTimeOutException{
		return messageParser.messageList(page);
	}
	
	/**
	 * 获取未读消息
	 * @return
	 * @throws ParseException
	 * @throws LoginTimeOutException
	 */
	public  Map<String,Object> unreadMessage() throws ParseException, LoginTimeOutException {
		return messageParser.unreadMessage();
	}
	
	
	
	/**
	 * 未读消息列表信息
	 * @param type
	 * @param page
	 * @return
	 * @throws ParseException
	 * @throws LoginTimeOutException
	 */
	public Map<String,Object> myUnRead(String type,Page page)throws ParseException, LoginTimeOutException{
		
		return messageParser.myUnRead(type, page);
		
	}
	
	/**
	 * 标记已读
	 * @param messageId
	 * @return
	 * @throws ParseException
	 * @throws LoginTimeOutException
	 */
	public Status readMessage(long messageId)throws ParseException, LoginTimeOutException{
		 return messageParser.readMessage(messageId);
	}
	
	
	public Status sendMail(String setToMailAddress,String sendContent)throws ParseException, LoginTimeOutException, JSONException {
		// Both values must be non-null. A null in either raises ParseException before the parser
		// is called, while empty strings still go through.
		if(setToMailAddress!=null && sendContent!= null){
			return messageParser.sendMail(setToMailAddress, sendContent);
		}else{
			throw new ParseException("setToMailAddress or setToMailAddress is null");
		}
	}
}
