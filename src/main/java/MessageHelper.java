import com.hibernate.mapping.BugTable;
import com.lormeria.model.IssueInfo;
import com.lormeria.service.IssueService;

public class MessageHelper {
	IssueService helper = new IssueService();

	/**
	 * <p>获取BUG别名</p>
	 * @param bug Bug的信息 
	 * @param project 项目 
	 * @param user 用户 
	 * @param separator 分隔符
	 * @param alias 附加的Alias 
	 * @return String
	 */
	public String getBugAlias(BugTable bug, Integer project, Integer user, String separator, String alias) {
		// Only the bug argument is used; project, user, separator and alias do not affect the
		// result.
		String ret = null;
		if (bug != null) {
			ret = bug.getAlias();
		} else {//  构建缺省别名
			ret = "没有 信息 ";
		}
		return ret;
	}

	/**
	 * <p>新建消息</p>
	 * @param userName 用户 
	 * @param action 操作
	 * @return IssueInfo
	 */
	public IssueInfo newMessage(String userName, String action) {
		//  构造消息
		IssueInfo info = new IssueInfo();
		System.out.println(userName + "............" + action);
		// Every message built here is given type 2.
		info.setType(2);
		info.setUser(userName);
		return info;
	}

	/**
	 * <p>发送消息</p>
	 * @param info 消息信息 
	 * @param from 消息来源 
	 * @param to 接收方
	 * @return Integer
	 */
	public Integer sendMessage(IssueInfo info, String from, String to) {
		//  发送消息
		return helper.reportIssue(info, from, to);
	}

	/**
	 * <p>格式化消息信息</p>
	 * @param info 消息内容 
	 * @return String
	 */
	public String formatMessage(IssueInfo info){
		// A null message or detail shows up as "null" in the text, and a null info throws.
		return "message:"+info.getSummary()+"..."+info.getDescription();
	}
	/**
	 * <p>问候语</p>
	 * @param userName 
	 * @return String
	 */
	public String greet(String userName){
		return userName+" 你好";
	}
}
