package com.ralrivo.tc.crypto;

/**
 * 字符串加解密接口: 先用 init(key) 设置密钥, 再加密或解密字符串
 */
public interface StringCipher {

	/**
	 * Must be called before encryptString or decryptString.
	 */
	void init(String key) throws Exception;

	/** 加密, 返回十六进制字符串 */
	String encryptString(String str) throws Exception;

	/** 解密十六进制字符串 */
	String decryptString(String str) throws Exception;
}
