package com.norvono.webteller.transaction;

import com.norvono.webteller.form.TxContext;

/**
 * 交易的处理接口
 */
public interface TxHandler
{
    /**
     * 交易 默认加工
     * 
     * @return 成功
     */
	public boolean setDef(TxContext ctx) throws Exception;

    /**
     * 交易 发送
     * 
     * @return 成功
     */
	public boolean submit(TxContext ctx) throws Exception;

    /**
     * 交易 后处理
     * 
     * @return 成功
     */
	public boolean afterTx(TxContext ctx) throws Exception;
	
	/**
     * 交易本地处理
     * 
     * @return 成功
     */
	public boolean localBL(TxContext ctx) throws Exception;
	
	/**
	 * @return 交易码
	 */
	public String getTxCode();
}
