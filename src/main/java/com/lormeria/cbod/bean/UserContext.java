/*
 * Holds one user's web session state and serves it to the transaction framework through the
 * TxContext interface. The user id is the key: getField and getGrid resolve the user's field
 * dictionary from ContextRegistry on first use and cache it until resetUserDatas. Navigation calls
 * update a single ForwardResult, zzPage, which the beans return. Errors, messages, servlet objects
 * and a default transaction handler are held alongside it.
 */
package com.lormeria.cbod.bean;

import com.hibernate.mapping.MailServer;
import com.lormeria.cbod.priority.QueryParameterBean;
import com.norvono.dictinstance.ContextRegistry;
import com.norvono.dictinstance.DataTable;
import com.norvono.dictinstance.FieldLoader;
import com.norvono.dictinstance.TField;
import com.norvono.dictinstance.TxContext;
import com.norvono.webteller.appbean.NullTxHandler;
import com.norvono.webteller.appbean.SignOnBean;
import com.norvono.webteller.transaction.TxHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserContext implements com.norvono.webteller.form.TxContext {
    
    private String userName=null;
    private String userpwd=null;
    private String userId=null;
         
    private Map fieldMap = null;
    
    private String projectName=null;

    private Vector errorList=new Vector();
    private String nextPage=null;
    private String lastPage="/blank.html";
    private String txCode=null;
	
	private TxContext userFields=null;

    private List messages = Collections.synchronizedList(new ArrayList());
    
    private HttpServletResponse httpResponse = null;
	
	private HttpServletRequest httpRequest = null;

	private ServletContext servletContext = null;
       
    public Hashtable getConfirm(String s){
    	return null;
    }
    
    /**
     * Returns null while no user id is set. Later changes of userId do not refresh the cached
     * context unless resetUserDatas is called first.
     */
    public TField getField(String name) {
    	if(userId==null){
    		return null;
    	}else{
    		if (userFields==null){
    			userFields = ContextRegistry.getInstance().getContext(userId);
    		}
    		return userFields.getField(name);
    	}
    }
 
    public DataTable getGrid(String name) {
    	if(userId==null){
    		return null;
    	}else{
    		if (userFields==null){
    			userFields = ContextRegistry.getInstance().getContext(userId);
    		}
    		return userFields.getTable(name);
    	}
    }

    private String errorMessage;

    private MailServer mailServer;

    private ForwardResult zzPage = new ForwardResult();

    /**
     * Default handler: every check returns true. markExecutable sets FLG_EXECFG to "Y" in the
     * registry context for the current user id, looked up afresh rather than through the cache.
     */
    private TxHandler txBean = new TxHandler(){

		public String getTxCode() {
			return null;
		}

		public boolean localBL(com.norvono.webteller.form.TxContext tx) {
			return true;
		}

		public boolean submit(com.norvono.webteller.form.TxContext tx) {
			return true;
		}

		public boolean preCheck(com.norvono.webteller.form.TxContext context) {
			return true;
		}

		public boolean postCheck(com.norvono.webteller.form.TxContext context) {
			return true;
		}

		public boolean afterTx(com.norvono.webteller.form.TxContext context) {
			return true;
		}

		public boolean setDef(com.norvono.webteller.form.TxContext context) {
			return true;
		}

		public boolean markExecutable(com.norvono.webteller.form.TxContext context) {
	    	TxContext fields = ContextRegistry.getInstance().getContext(UserContext.this.getUserId());
			
	    	TField field = null;
	    	
	    	field = fields.getField("FLG_EXECFG");
			
			field.setValue("Y");

			return true;
		}};

    /**
     * The name is used as both user name and user id during sign-on. If localBL fails, both are
     * cleared again, so getField returns null afterwards.
     */
    public boolean login(String uName,String pwd,String projid)
    throws Exception
    {
    	System.out.println("userName:"+uName);
    	System.out.println("passwd:******");
    	
    	userName = uName;
    	userId = uName;

    	SignOnBean txSignOn = new SignOnBean();

		SignOnBean.setTellerIdAlways(this);
		
		boolean result = txSignOn.localBL(this);

	    if (result == false){
	    	userName=null;
	    	userId = null;
	    }
        
    	return (result);  
    }
    
    /**
     * Returns false when nobody is signed in. Otherwise it runs NullTxHandler's local logic, then
     * clears the identity but leaves the cached field context in place.
     */
    public boolean logout()
    throws Exception
    {
    	if (userName == null || userId == null){
    		return  false;
    	}
    	else{
    		new NullTxHandler().localBL(this);
    		
    		userName = null;
    		userId = null;
    		
    		return true;
    	}
    }
  	
	public String getUserName() {
		return userName;
	}
	
    public String getUserId(){
    	return userId;
    }
    
    public void setUserId(String id){
    	this.userId = id;
    }
    
    public void pushCurrPage(){}
	
    public FieldLoader[] getForms() {
        return null;
    }
    
    public TxHandler getTxBean() {
        return txBean;
    }

    public String getTxCode6() {
            return txCode;
    }
    
    /**
     * Returns the same value as getUserId.
     */
    public String getUserID() {
            return this.userId;
    }
    
    public void setForms(FieldLoader[] forms) {
    }
    
    /**
     * The waiting flag is updated even when page is null. A relative name maps to a JSP under
     * /trans, so "abc" becomes "/trans/abc.jsp", and a path starting with "/" is kept as it is.
     * lastPage receives the previous forward path before it is overwritten.
     */
    public void setNextPage(String page, boolean okope) {

    	//委托 zzPage 处理
    	zzPage.setWaiting(okope);
        
    	if (page == null) {
            return ;
        }
        
    	if (!page.startsWith("/")) {
            nextPage = "/trans/" + page + ".jsp";
        } else {
            nextPage = page;
        }
        
        //lastPage修改了
    	lastPage=zzPage.getForwardPath();
    	zzPage.setForwardPath(nextPage);
    }
    
    public String getLastPage() {
        return lastPage;
    }
    
    public void setAuthPage(boolean back) {
    	zzPage.setAuthPage(back);
    }
   
    public void setTxBean(TxHandler txhand) {
        this.txBean = txhand;
    }
    
    public String setTxCode(String tx) {
        this.txCode = tx;
        return tx;
    }
    
      
    /**
     * The index argument is ignored, and each message is appended to errorList.
     */
    public void showError(int i, String x) {
          errorList.add(x);
    }

    /**
     * Replaces the single error message, which getErrorMsg reports as "" when it is null.
     */
    public void showError(String x) {
        this.errorMessage = x;
    }
    
    public ForwardResult getZZPage(){
    	return this.zzPage;
    }
    
    public String getErrorMsg() {
        return (this.errorMessage==null ? "" : this.errorMessage);
    }
    
    public void addMessages(String msg) {
        messages.add(msg);
    }
    
    public List getMessages() {
    	// Returns the live synchronized list, not a copy.
    	return messages;
    }

	public boolean isAuth() {
		return zzPage.isAuth();
	}
	
	public boolean isPageReadOnly(){
		return zzPage.isReadOnly();
	}

	/**
	 * Requires the context to have been resolved already by getField or getGrid, since it uses the
	 * cached userFields directly.
	 */
	public void txclear(){
		userFields.clear();
	}
	
	public void setHttpServletResponse(HttpServletResponse httpResponse) 
	{
		this.httpResponse = httpResponse;
	}

	public HttpServletResponse getHttpServletResponse()
	{
		return this.httpResponse;
	}

	public void setHttpServletRequest(HttpServletRequest httpRequest) 
	{
		this.httpRequest = httpRequest;
	}

	public HttpServletRequest gethttpServletRequest()
	{
		return this.httpRequest;
	}

	public void setServletContext(ServletContext sc)
	{
		this.servletContext = sc;
	}
	
	public ServletContext getServletContext()
	{
		return this.servletContext;
	}
	
    public void resetUserDatas()
    {
    	// The next getField or getGrid call resolves the context again for whatever userId is set
    	// then.
    	this.userFields = null;
    }

    public String getProjectName() {
    	return projectName;
    }
    
    public void setProjectName(String s){
    	projectName=s;
    }
    
    private QueryParameterBean queryBean;
	private String backPage;
	private List queryBuglist;

    public QueryParameterBean getQuerybean() {
		return queryBean;
	}

	public void setQuerybean(QueryParameterBean queryBean) {
		this.queryBean = queryBean;
	}

	public String getBackPage() {
		return backPage;
	}

	public void setBackPage(String backPage) {
		this.backPage = backPage;
	}

	public List getQueryBuglist() {
		return queryBuglist;
	}

	public void setQueryBuglist(List queryBuglist) {
		this.queryBuglist = queryBuglist;
	}

	public MailServer getMailserver() {
		return mailServer;
	}
	
	public void setMailserver(MailServer mailServer) {
		this.mailServer = mailServer;
	}

}
