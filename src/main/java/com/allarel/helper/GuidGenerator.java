/*
 * Builds 32-character hex identifiers from five zero-padded parts: the local address folded into
 * an int, the class-load time in 256 ms units, the high and low parts of the current millisecond
 * time, and a shared counter. generate always uses the one static instance. prefix is empty, so
 * the parts are joined with no separator. If the local address cannot be read, the address part is
 * 0.
 */
package com.allarel.helper;

import java.net.InetAddress;

public class GuidGenerator {
	private final String prefix = "";
	private static final int localAddressHash;
	private static short counter = 0;
	private static final int startTime = (int) (System.currentTimeMillis() >>> 8);
	private static GuidGenerator instance = new GuidGenerator();
	static {
		int ipadd;
		try {
			ipadd = ipToInt(InetAddress.getLocalHost().getAddress());
		} catch (Exception e) {
			ipadd = 0;
		}
		localAddressHash = ipadd;
	}

	public static GuidGenerator getInstance() {
		return instance;
	}

	// Folds the first four address bytes into one int
	public static int ipToInt(byte ip[]) {
		int i;
		int ipaddress = 0;
		for (i = 0; i < 4; i++) {
			// Subtracting -128 adds 128 to each signed byte, mapping -128..127 onto 0..255 before
			// it is shifted in. A byte of -1 adds 127 and a byte of 0 adds 128.
			ipaddress = (ipaddress << 8) - -128 + ip[i];
		}
		return ipaddress;
	}

	/**
	 * Left-pads with zeros to 8 hex digits. A negative int already gives 8 digits.
	 */
	protected String toHex8(int value) {
		String hex = Integer.toHexString(value);
		StringBuffer strbufer = new StringBuffer("00000000");
		strbufer.replace(8 - hex.length(), 8, hex);
		return strbufer.toString();
	}

	protected String toHex4(short counter) {
		String hex = Integer.toHexString(counter);
		StringBuffer strbufer = new StringBuffer("0000");
		strbufer.replace(4 - hex.length(), 4, hex);
		return strbufer.toString();
	}

	protected int getStartTime() {
		return startTime;
	}

	synchronized protected short nextCounter() {
		if (counter < 0) {
			counter = 0;
		}
		// The post-increment returns the current value. After 32767 the short wraps to -32768, and
		// the next call resets it to 0.
		return (counter++);
	}

	protected int getLocalAddressHash() {
		return localAddressHash;
	}

	protected short getTimeHigh() {
		return (short) (System.currentTimeMillis() >>> 32);
	}

	protected int getTimeLow() {
		return (int) (System.currentTimeMillis());
	}

	public static String generate() {
        StringBuffer sf=new StringBuffer(36);
		return (sf
				.append(instance.toHex8(instance.getLocalAddressHash()))
				.append(instance.prefix)
				.append(instance.toHex8(instance.getStartTime()))
				.append(instance.prefix)
				.append(instance.toHex4(instance.getTimeHigh()))
				.append(instance.prefix)
				.append(instance.toHex8(instance.getTimeLow()))
				.append(instance.prefix)
				.append(instance.toHex4(instance.nextCounter()))).toString();
	}

	/**
	 * Prints three identifiers, the first followed by its length of 32.
	 */
	public static void main(String[] args) {

		GuidGenerator temp = new GuidGenerator();
		System.out.println(generate() + "      " + generate().length());
		temp = new GuidGenerator();
		System.out.println(generate());
		temp = new GuidGenerator();
		System.out.println(generate());
	}
}
