/*
 * Keeps pending approval requests in memory and lets a teller ask one or two managers to approve
 * an action, while managers poll for and decide on those requests. A static map links each
 * approver id to an insertion-ordered map of ApprovalRecord objects, keyed by requester user id.
 * doService picks the action from the method name. "request" registers the teller with the
 * managers named in S_SPVA and S_SPVB, and "check", "watch", "allow" and "reject" act on the
 * caller's own queue as approver. Results go back as the forward path of a new ForwardResult. For
 * "request", its first character is the status digit 0, 1 or 2.
 */
package com.lormeria.cbod.bean;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AuthFunction extends BaseService{
	
	
	/**
	 * Shared by every instance for the life of the class. Each value is itself a synchronized
	 * LinkedHashMap, so per-approver records keep their insertion order.
	 */
	private static Map authRequests = Collections.synchronizedMap(new HashMap());
	
	// status: 0 = waiting, 1 = rejected, 2 = allowed
	protected int requestAuth(String approver,String uid,String subject){
		// The first request to a given approver creates that approver's queue. Later requests
		// reuse it.
		Map messageQueue = (Map)authRequests.get(approver);
		int status = ApprovalRecord.PENDING;
	
		if(messageQueue == null){
			messageQueue = Collections.synchronizedMap(new LinkedHashMap());
			AuthFunction.authRequests.put(approver,messageQueue);
		}
		
		// In doService, uid is teller.getUserID(), so the record is stored under the same key that
		// is checked here. A new record stays PENDING; an existing one reports whatever status the
		// approver has set.
		if(!messageQueue.containsKey(teller.getUserID())){
			ApprovalRecord record = new ApprovalRecord(teller.getUserID(),approver);
			record.setOwner(subject);
			messageQueue.put(uid,record);
		}else{
			status = ((ApprovalRecord)messageQueue.get(teller.getUserID())).getStatus();	
		}
		
		StringBuffer messageBuilder = new StringBuffer();
		switch(status){
		case ApprovalRecord.PENDING:
			messageBuilder.append("\ufffd\u0234\ufffd\ufffd\ufffd\ufffd\ufffd "+approver+" \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0228\ufffd\ufffd\ufffd\ufffd...");
			break;
		case ApprovalRecord.REJECTED:
			messageBuilder.append("\ufffd\ufffd\ufffd\ufffd "+approver+" \ufffd\ufffd\u036c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0228\ufffd\ufffd\ufffd\ufffd");
			break;
		case ApprovalRecord.ALLOWED:
			messageBuilder.append("\ufffd\ufffd\ufffd\ufffd "+approver+" \u036c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0228\ufffd\ufffd\ufffd\ufffd");
			break;
		}
		// The returned value is one of the ApprovalRecord constants. Callers treat anything other
		// than PENDING as a decision.
		return status;
	}
	
	/**
	 * Removes the current teller's record from one approver's queue. A blank or null approver is
	 * ignored, and the queue map stays in place even when it becomes empty.
	 */
	protected void cancelAuth(String approver,String uid){
		if(approver == null || approver.trim().equals("")){
			return;
		}
		
		Map messageQueue = (Map)authRequests.get(approver);
		if(messageQueue != null){
			messageQueue.remove(teller.getUserID());
		}
	}
	
	/**
	 * Wraps the approver name in an HTML paragraph that describes the status. A status outside the
	 * three constants yields an empty string.
	 */
	private String buildAuthMessage(String approver,int authResult){
		String result = "";
		approver = escapeHtml(approver);
		
		switch(authResult){
		case ApprovalRecord.PENDING:
			result = "<p>Waiting for manager "+approver+" to process your authority request...</p>";
			break;
		case ApprovalRecord.REJECTED:
			result = "<p>Manager "+approver+" reject your authority request</p>";
			break;
		case ApprovalRecord.ALLOWED:
			result = "<p>Manager "+approver+" accept your authority request</p>";
			break;
		}
		
		return result;
	}
	
	/**
	 * Escapes the five HTML-significant characters and copies everything else unchanged, so "a<b"
	 * becomes "a&lt;b". Null is returned as null.
	 */
	private static String escapeHtml(String text){
		if(text == null){
			return null;
		}
		StringBuffer sb = new StringBuffer(text.length());
		for(int i=0;i<text.length();i++){
			char c = text.charAt(i);
			switch(c){
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	
	@Override
	public ForwardResult doService(UserContext teller,String method) throws Exception{
		
		// Must be set before requestAuth or cancelAuth run, because both read the teller field.
		this.teller = teller;
		ForwardResult zzpage = teller.getZZPage();
		String uid = teller.getUserID();
		
		StringBuffer authMessage = new StringBuffer();
		
		String msg = "";
		if(method.equals("request")){
			// "cnt" is how many manager decisions are required. A missing or non-numeric value
			// throws NumberFormatException.
			int needAuth = Integer.parseInt(zzpage.getParameter("cnt"));
			int authSatisfied = 0;
			boolean rejected = false;
			
			String managerA = zzpage.getParameter("S_SPVA");
			
			if(managerA != null && !managerA.trim().equals("")){
				int authResult = requestAuth(managerA,uid,zzpage.getForwardPath());
				// Any decision, allowed or rejected, counts toward cnt, and one rejection marks
				// the whole request rejected.
				if(authResult != ApprovalRecord.PENDING){
					authSatisfied++;
					if(authResult == ApprovalRecord.REJECTED){
						rejected = true;
					}
				}
				String rspText = buildAuthMessage(managerA,authResult);
				authMessage.append(rspText);
			}
			
			String managerB = zzpage.getParameter("S_SPVB");
			
			if(managerB != null && !managerB.trim().equals("")){
				int authResult = requestAuth(managerB,uid,zzpage.getForwardPath());
				if(authResult != ApprovalRecord.PENDING){
					authSatisfied++;
					if(authResult == ApprovalRecord.REJECTED){
						rejected = true;
					}
				}
				String rspText = buildAuthMessage(managerB,authResult);
				authMessage.append(rspText);
			}
			
			// Example: with cnt=2, A allowed and B still pending, satisfied is 1 and less than 2.
			// The reply becomes "0" plus both messages, and the page stays waiting.
			if(authSatisfied < needAuth){
				msg = "0"+authMessage.toString();
				zzpage.setWaiting(true);
			}
			else{
				//删除授权信息的消息队列
				Map msgQueue = (Map)authRequests.get(managerA);
				// Once enough decisions exist, the records are dropped from both queues, so the
				// next request from this teller starts as a new PENDING record.
				if(msgQueue != null){
					msgQueue.remove(uid);
				}
				msgQueue = (Map)authRequests.get(managerB);
				if(msgQueue != null){
					msgQueue.remove(uid);
				}
				if(rejected){
					msg = "1"+authMessage.toString();
				}else{
					msg = "2"+authMessage.toString();
				}
				zzpage.setWaiting(false);
			}
			
			System.out.println(msg);
		}
		else if(method.equals("cancel")){
			// Cancel reads the manager ids from the teller's fields rather than from page
			// parameters.
			cancelAuth(teller.getField("S_SPVA").getValue(),uid);
			cancelAuth(teller.getField("S_SPVB").getValue(),uid);
			msg = "0Canceled "+uid+"'s message";
			// Restores TXPROP_AUTHTP from its saved copy in _TXPROP_AUTHTP.
			teller.getField("TXPROP_AUTHTP").setValue(teller.getField("_TXPROP_AUTHTP").getValue());
		}
		else if(method.equals("check")){
			//检查用户是否有未处理的授权请求
			
			Map messageQueue = (Map)authRequests.get(teller.getUserID());
			// Here the caller acts as approver and counts only the PENDING records in their own
			// queue. The reply is the count as a decimal string, and "0" when there is no queue.
			int count = 0;
			if(messageQueue != null){
				Iterator iter = messageQueue.values().iterator();
				while(iter.hasNext()){
					ApprovalRecord record = (ApprovalRecord)iter.next();
					if(record.getStatus() == ApprovalRecord.PENDING){
						count++;
					}
				}
			}
			
			msg = Integer.toString(count);
		}
		else if(method.equals("watch")){
			//上级监听消息请求
			Map messageQueue = (Map)authRequests.get(teller.getUserID());
			
			if(messageQueue != null){
				
				// Only the oldest record in insertion order is examined. If it is already decided,
				// msg stays empty even when later records are pending.
				Iterator iter = messageQueue.values().iterator();
				
				ApprovalRecord record = null;
				if(iter.hasNext()){
					record = (ApprovalRecord)iter.next();
				}
				if(record != null && record.getStatus() == ApprovalRecord.PENDING){
					String u = record.getSubject();
				
					// The owner holds the requester's forward path, so uid is appended as an extra
					// query parameter. For example, "/x.jsp?a=1" becomes "/x.jsp?a=1&uid=..." and
					// "/x.jsp" becomes "/x.jsp?uid=...".
					if(record.getOwner().indexOf('?')>=0){
						msg = record.getOwner()+"&uid="+u;
					}
					else{
						msg = record.getOwner()+"?uid="+u;
					}
				}
			}
		}
		else if(method.equals("onlinemanager")){
			//获取经理的登录情况
			OnlineManagerQuery query = new OnlineManagerQuery();
			String[] role = new String[]{"A","B"};
			// The branch is the first nine characters of the caller's user id. A shorter id throws
			// StringIndexOutOfBoundsException.
			String branch = teller.getUserID().substring(0,9);
			List result = query.queryOnlineManagers(role,branch);
			for(int nn=0;nn<result.size();nn++){
				String[] bb = (String[])result.get(nn);
				// Each row becomes one line, with its first two columns joined by "|".
				msg = msg + bb[0]+"|"+bb[1]+"\n";
			}
		}
		else if(method.equals("allow")){
			System.out.println("allow "+teller.getUserID()+"  message queue :");
			Map messageQueue = (Map)authRequests.get(teller.getUserID());
			if(messageQueue != null){
				Iterator iter = messageQueue.values().iterator();
				
				ApprovalRecord record = null;
				if(iter.hasNext()){
					record = (ApprovalRecord)iter.next();
				}
				
				if(record != null){
					// Decides the oldest record in the caller's queue, whatever its current
					// status. The reply path stays empty.
					record.decide(ApprovalRecord.ALLOWED,"");
				}
			}
		}
		else if(method.equals("reject")){
			Map messageQueue = (Map)authRequests.get(teller.getUserID());
			
			if(messageQueue != null){
				
				Iterator iter = messageQueue.values().iterator();
				
				ApprovalRecord record = null;
				if(iter.hasNext()){
					record = (ApprovalRecord)iter.next();
				}
				
				if(record != null){
					// Same selection as "allow", but it records a rejection with a fixed reason
					// string.
					record.decide(ApprovalRecord.REJECTED,"aaaaa");
				}
			}
		}
		
		// A fresh ForwardResult carries only msg as its path, so the caller receives the text
		// reply instead of a page. Unknown methods reply with an empty string.
		ForwardResult zzPage = new ForwardResult();
		zzPage.setForwardPath(msg);
		return zzPage;
	}

}
