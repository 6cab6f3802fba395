package com.ralrivo.tc.crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 字符串加解密 (javax.crypto, DES/ECB/PKCS5Padding), 密文以小写十六进制表示。
 * 密钥取 key 字符串 UTF-8 编码的前 8 个字节 (不足 8 字节时补 0)。
 */
public class DesCipher implements StringCipher {

	private static final String ALGORITHM = "DES/ECB/PKCS5Padding";

	private SecretKey secretKey;

	public DesCipher(String key) throws Exception {
		// A null key leaves secretKey unset until init is called, so encrypting or decrypting
		// before then fails in Cipher.init.
		if (key != null)
			init(key);
	}

	public void init(String key) throws Exception {
		byte[] raw = new byte[8];
		byte[] b = key.getBytes("UTF-8");
		// Only the first 8 bytes are used, and shorter keys are padded with zero bytes. For
		// example, "abc" gives 61 62 63 00 00 00 00 00.
		System.arraycopy(b, 0, raw, 0, Math.min(b.length, raw.length));
		secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(raw));
	}

	public String encryptString(String str) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		byte[] out = cipher.doFinal(str.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		// Each byte becomes two lowercase hex digits, high nibble first. For example, byte -1
		// gives "ff".
		for (int i = 0; i < out.length; i++)
			sb.append(Character.forDigit((out[i] >> 4) & 0xf, 16)).append(Character.forDigit(out[i] & 0xf, 16));
		return sb.toString();
	}

	public String decryptString(String str) throws Exception {
		// An odd-length string silently drops its last character, and a pair that is not hex
		// throws NumberFormatException.
		byte[] in = new byte[str.length() / 2];
		for (int i = 0; i < in.length; i++)
			in[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		return new String(cipher.doFinal(in), "UTF-8");
	}
}
