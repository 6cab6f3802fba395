/*
 * A lazily created, process-wide singleton that caches transaction definitions by code. It loads
 * each one on its first request and caches it only if the load reports success, so a failed load
 * returns null and is tried again on the next call.
 */
package com.norvono.tft.loader;

import java.util.Hashtable;

public class TftCache {

	private static TftCache instance=null;
	private Hashtable cache=null;
	private TftCache(){
		cache=new Hashtable();
	}
	public static TftCache getInstance(){
		if(instance==null)
			instance=new TftCache();
		return instance;
	}
	public TftTransaction getTransaction(String trxCode) throws Exception{
		if(cache.containsKey(trxCode))
			return (TftTransaction)cache.get(trxCode);
		TftTransaction trx=new TftTransaction();
		boolean flag=trx.tryLoad(trxCode);
		if(!flag)
			return null;
		cache.put(trxCode,trx);
		return trx;
	}
}
