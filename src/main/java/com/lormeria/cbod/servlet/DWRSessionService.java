/*
 * Intercepts each DWR call batch this remoter executes: when the HTTP session has no "Summary"
 * attribute it queues a logout() script for the caller's script session and runs an empty Calls
 * instead, so none of the requested methods execute; otherwise the calls run unchanged.
 */
package com.lormeria.cbod.servlet;

import org.directwebremoting.ScriptBuffer;
import org.directwebremoting.extend.Calls;
import org.directwebremoting.extend.Replies;
import org.directwebremoting.impl.DefaultRemoter;
import org.directwebremoting.proxy.dwr.Util;

import uk.ltd.getahead.dwr.WebContext;
import uk.ltd.getahead.dwr.WebContextFactory;

public class DWRSessionService extends DefaultRemoter {

	@Override
	public Replies execute(Calls calls) {
		if(WebContextFactory.get().getSession().getAttribute("Summary") == null)
		{
			handleExpiredSession();
			return super.execute(new Calls());  
		}
		return super.execute(calls);
	}

	private void handleExpiredSession() {
		System.out.println("dwr session过期");
		WebContext wctx = WebContextFactory.get();
        Util utilAll = new Util(wctx.getScriptSession());
        ScriptBuffer script = new ScriptBuffer("logout()");
        utilAll.addScript(script);
		
	}
	
}
