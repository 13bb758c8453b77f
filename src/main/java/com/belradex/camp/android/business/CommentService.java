package com.belradex.camp.android.business;

import com.belradex.camp.android.business.parser.CommentParser;
import com.belradex.camp.android.business.parser.Status;

/**
 * 系统留言业务逻辑服务
 */
public class CommentService extends Service {
    
    /**
     * The field is static, so every CommentService instance shares this one parser.
     */
    private static CommentParser commentParser = new CommentParser();
    /**
	 * 保存(添加、回复)留言
	 * @param operationLogId 操作日志ID
	 * @param commentUserId 留言人ID
	 * @param resourceId 资源ID(被留言信息ID)
	 * @param content 留言内容
	 * @param parentId 上级留言ID
	 * @return 状态信息
	 * @throws LoginTimeOutException 当前服务端Session已过期。用户需要重新登陆
	 * @throws ParseException 当前数据解析异常
	 */
	public Status saveComment(long operationLogId, long commentUserId,
			long resourceId, String content, long parentId) throws LoginTimeOutException, ParseException {
		// Nothing is checked here. Every id goes to the parser as given, and the parser's
		// exceptions reach the caller unchanged.
		return commentParser.saveComment(operationLogId, commentUserId, resourceId, content, parentId);
	}
	
	/**
	 * 删除留言
	 * @param commentId 留言ID
	 * @return 状态信息
	 * @throws Exception
	 */
	public Status deleteComment(long commentId) throws Exception {
		// deleteComment declares plain Exception, so callers cannot tell a session timeout from
		// other failures by type.
		return commentParser.deleteComment(commentId);
	}

	/**
	 * 读取留言列表  
	 * @param resourceId 资源ID（当前被留言信息ID）
	 * @return
	 * @throws Exception
	 */
	public Status readComment(long resourceId) throws Exception {
		return commentParser.readComment(resourceId);
	}
}
