/*
 * Builds string ids by joining fixed-width hex fields from one shared instance. The fields are the
 * host address packed into an int, the class-load time, the high and low parts of the current
 * milliseconds, and a per-process counter. The address and start time are fixed once when the
 * class loads, and the counter advances under a lock, so ids made in the same millisecond differ
 * by their counter.
 */
package com.norvono.webteller.appbean;

import java.net.InetAddress;

public class IdGenerator {

	private final String emptyText = "";

	private static final int localIp;

	private static short sequence = 0;

	/**
	 * Class-load time in units of 256 milliseconds, kept to the low 32 bits.
	 */
	private static final int startTime = (int) (System.currentTimeMillis() >>> 8);

	private static IdGenerator instance = new IdGenerator();

	static {
		int tempIp = 0;
		try {
			// If the local host cannot be resolved, the exception is swallowed and the address
			// part becomes 0.
			tempIp = ipToInt(InetAddress.getLocalHost().getAddress());
		} catch (Exception e) {
			// 取不到本机地址时按0处理
		}
		localIp = tempIp;

	}

	/**
	 * 获取生成器的实例节点
	 * 
	 * @return 生成器的实例节点
	 */
	public static IdGenerator getInstance() {
		return instance;
	}

	/**
	 * 将IP地址的前四个字节合成一个整数
	 */
	public static int ipToInt(byte[] ipByte) {
		int address = 0;
		for (int i = 0; i < 4; i++) {
			address <<= 8;
			// Adding 128 to the signed byte maps -128..127 onto 0..255. For example, a byte of 10
			// contributes 138 and a byte of -1 contributes 127. The array must hold at least four
			// bytes.
			address += 128;
			address += ipByte[i];
		}
		return address;
	}

	protected String toHex8(int i) {
		String hex = Integer.toHexString(i);
		StringBuffer sb = new StringBuffer("00000000");
		// Left-pads to 8 hex digits, so 255 becomes 000000ff; negative values already give 8
		// digits.
		sb.replace(8 - hex.length(), 8, hex);
		return sb.toString();
	}

	protected String toHex4(short i) {
		String hex = Integer.toHexString(i);
		StringBuffer sb = new StringBuffer("0000");
		// Expects a non-negative value, which gives at most 4 digits; 26 becomes 001a.
		sb.replace(4 - hex.length(), 4, hex);
		return sb.toString();
	}

	protected int getStartTime() {
		return startTime;
	}

	protected synchronized short nextSequence() {
		// After 32767 the increment wraps to -32768, and this reset brings the next result back to
		// 0, so results stay in 0 to 32767.
		if (sequence < 0)
			sequence = 0;
		return sequence++;
	}

	protected int getLocalIp() {
		return localIp;
	}

	protected short getTimeHigh() {
		// Takes the bits of the milliseconds above the low 32, cut to a short; together with
		// getTimestamp this covers the current time.
		return (short) (System.currentTimeMillis() >>> 32);
	}

	protected int getTimestamp() {
		return (int) System.currentTimeMillis();
	}

	/**
	 * 
	 * 为数据对象创建ID
	 * 
	 * @return 唯一字符串ID
	 */
	public static String generateId() {
		StringBuffer sb = new StringBuffer(36);
		sb.append(instance.toHex8(instance.getLocalIp())).append(instance.emptyText).append(instance.toHex8(instance.getStartTime()))
				.append(instance.emptyText).append(instance.toHex4(instance.getTimeHigh())).append(instance.emptyText)
				.append(instance.toHex8(instance.getTimestamp())).append(instance.emptyText).append(instance.toHex4(instance.nextSequence()));
		return sb.toString();
	}

	public static void main(String[] args) {
		IdGenerator dd = new IdGenerator();
		System.out.println(IdGenerator.generateId() + "      " + IdGenerator.generateId().length());
		IdGenerator a = new IdGenerator();
		System.out.println(IdGenerator.generateId());
		IdGenerator b = new IdGenerator();
		System.out.println(IdGenerator.generateId());

	}

}
