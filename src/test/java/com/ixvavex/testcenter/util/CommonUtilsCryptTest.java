package com.ixvavex.testcenter.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Stored passwords: encrypt gives hex text, decrypt with the same index gives the password back. */
public class CommonUtilsCryptTest {

	@Test
	public void encryptThenDecryptGivesThePasswordBack() {
		String enc = CommonUtils.encrypt("111111", 7);
		assertNotEquals("111111", enc);
		assertTrue(enc.matches("[0-9a-f]{16,}"));
		assertEquals("111111", CommonUtils.decrypt(enc, 7));
	}
}
