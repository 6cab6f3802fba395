package com.norvono.webteller.transaction;

import com.norvono.dictinstance.FieldLoader;
import com.norvono.webteller.form.TxContext;

/**
 * Implementations check the request header and body structure against the field dictionary;
 * returning false rejects the request.
 */
public interface TxValidator 
{
	/**
	 * 验证交易请求下发包头的及包体结构的有效性
	 * 
	 * @param fieldLoader 字段字典加载器
	 * @param ctx 交易请求
	 * @param textTransfer 报文已经处理结果对象
	 * @return 验证成功与否
	 */
	public boolean validate(FieldLoader fieldLoader,
							TxContext ctx,
							Object textTransfer);
}
