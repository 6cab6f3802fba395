/*
 * BaseService is the class ConfigLoader.classFor falls back to. Its doService returns an empty
 * ForwardResult. The protected fields start as null, and nothing here sets them.
 */
package com.lormeria.cbod.bean;

import javax.naming.Context;
import javax.sql.DataSource;

public class BaseService implements BeanService{

	protected com.norvono.webteller.form.TxContext teller;
	protected Context jndiContext = null;
    protected DataSource dataSource = null;
    protected com.norvono.dictinstance.TxContext dictionary = null;
    
	public BaseService() {

	}

	public ForwardResult doService(UserContext uc,String lang) throws Exception {
		return new ForwardResult();
		
	}

}
