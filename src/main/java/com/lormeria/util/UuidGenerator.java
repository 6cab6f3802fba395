/*
 * Builds 32-character hexadecimal identifiers by concatenating the local IPv4 address, a time salt
 * fixed when the class loads, the current time split into high and low parts, and a wrapping
 * sequence counter. All state is static, so every instance, including the singleton used by
 * generateId, shares the same counter.
 */
package com.lormeria.util;

import java.net.InetAddress;

public class UuidGenerator {
	private final String blank = "";
	private static final int IP;
	static {
		int ipadd;
		try {
			// Any failure resolving the local host leaves the address part as 0; only the first
			// four address bytes are read.
			ipadd = bytesToInt(InetAddress.getLocalHost().getAddress());
		} catch (Exception e) {
			ipadd = 0;
		}
		IP = ipadd;
	}

	private static short counter = (short) 0;
	/**
	 * Milliseconds at class load shifted right by 8 (units of 256 ms), fixed for the life of the
	 * JVM.
	 */
	private static final int JVM = (int) (System.currentTimeMillis() >>> 8);

	private static UuidGenerator instance = new UuidGenerator();

	public static UuidGenerator getInstance() {
		return instance;
	}

	public static int bytesToInt(byte[] bytes) {
        int addr = 0;
        for (int i = 0; i < 4; i++) {
        		addr = (addr << 8) - Byte.MIN_VALUE + (int) bytes[i];
        }
        return addr;
}

	protected String toHex8(int value) {
		String rst = Integer.toHexString(value);
		StringBuffer s = new StringBuffer("00000000");
		// Left-pads with zeros to eight digits, e.g. 0x1f becomes "0000001f"; a negative int
		// already yields eight digits.
		s.replace(8 - rst.length(), 8, rst);
		return s.toString();
	}

	protected String toHex4(short value) {
		// Values from nextSequence are never negative, so their hex text is at most four digits
		// and fits the pad.
		String rst = Integer.toHexString(value);
		StringBuffer s = new StringBuffer("0000");
		s.replace(4 - rst.length(), 4, rst);
		return s.toString();
	}

	protected int getTimeSalt() {
		return JVM;
	}

	protected synchronized short nextSequence() {
		// After 32767 the post-increment wraps the counter to -32768; the next call resets it to
		// 0, so returned values cycle through 0..32767.
		if (counter < 0)
			counter = 0;
		return counter++;
	}

	protected int getLocalAddress() {
		return IP;
	}

	protected short getTimeHigh() {
		long time = System.currentTimeMillis();
		// Keeps the clock bits above the low 32, truncated by the cast to 16 bits.
		return (short) (time >>> 32);
	}

	protected int getTimeLow() {
		long time = System.currentTimeMillis();
		return (int) time;
	}

	/**
	 * @return UUID in a string format
	 */
	public static String generateId() {
		// The parts are joined with the empty separator, giving 8+8+4+8+4 = 32 hex digits; 36 is
		// only the initial buffer capacity.
		StringBuffer uid = new StringBuffer(36).append(
				instance.toHex8(instance.getLocalAddress())).append(
				instance.blank).append(instance.toHex8(instance.getTimeSalt()))
				.append(instance.blank).append(
						instance.toHex4(instance.getTimeHigh())).append(
						instance.blank).append(
						instance.toHex8(instance.getTimeLow())).append(
						instance.blank).append(
						instance.toHex4(instance.nextSequence()));
		return uid.toString();
	}

	public static void main(String[] params) {


		// generateId is static, so these new instances play no part; each call goes through the
		// shared singleton.
		UuidGenerator retriever = new UuidGenerator();
		System.out.println(retriever.generateId() + "      "
				+ retriever.generateId().length());
		retriever = new UuidGenerator();
		System.out.println(retriever.generateId());
		retriever = new UuidGenerator();
		System.out.println(retriever.generateId());

	}
}
