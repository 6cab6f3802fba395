package ixvavex.tcder.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 设计器内的标识生成: 对象的 timeId、临时文件名、用例名称与随机取值。
 * nextId 从启动时的秒数起递增, nextTimeId/generateId 为不重复的毫秒时间戳。
 */
public class IdGenerator {

	/** 一个场景最多生成的用例数 */
	public static Integer maxTestcaseCount = Integer.valueOf(10000);

	/**
	 * Starts at the seconds count at class load, so after a restart ids start above most earlier
	 * ones. incrementAndGet wraps past Integer.MAX_VALUE.
	 */
	private static final AtomicInteger seq = new AtomicInteger((int) (System.currentTimeMillis() / 1000L));
	private static final AtomicLong lastTime = new AtomicLong();
	private static final AtomicInteger caseSeq = new AtomicInteger();
	private static final Random random = new Random();

	public static Integer nextId() {
		return Integer.valueOf(seq.incrementAndGet());
	}

	/**
	 * Strictly increasing within one JVM. If the clock has not moved or went back, last + 1 is
	 * used: two calls at ms 1000 give 1000 and 1001.
	 */
	public static long nextTimeId() {
		long now = System.currentTimeMillis();
		while (true) {
			long last = lastTime.get();
			long next = now > last ? now : last + 1;
			if (lastTime.compareAndSet(last, next)) {
				return next;
			}
		}
	}

	public static long generateId() {
		return nextTimeId();
	}

	/** 用例名称: TC 加四位流水号, 如 TC0001 */
	public static String generateName() {
		// Restarts at TC0001 in each JVM. After 9999 the width grows, giving TC10000.
		return String.format("TC%04d", caseSeq.incrementAndGet());
	}

	/** min 与 max 之间(含两端)的随机数 */
	public static Integer randomInRange(int min, int max) {
		// max must be at least min, or nextInt throws. For example, min 3 and max 5 give 3, 4 or
		// 5.
		return Integer.valueOf(min + random.nextInt(max - min + 1));
	}

	/**
	 * 按规则生成一组数据值(字符串)。
	 * type 1: 从 start 起的整数序列; type 2: prefix 加长度为 length 的补零流水号(从 start 起);
	 * 其他: 由 prefix 中的字符随机组成、长度为 length 的字符串。共 count 个。
	 */
	public static List buildData(Integer type, Integer length, String prefix, Integer start, Integer count) {
		List data = new ArrayList();
		// A count of 0 gives an empty list; a null argument throws NullPointerException.
		for (int i = 0; i < count.intValue(); i++) {
			int n = start.intValue() + i;
			if (type.intValue() == 1) {
				data.add(String.valueOf(n));
			} else if (type.intValue() == 2) {
				// Pads but never cuts: prefix "A", length 4 and n 7 give "A0007", while n 12345
				// gives "A12345".
				data.add(prefix + String.format("%0" + length + "d", n));
			} else {
				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < length.intValue(); j++) {
					// prefix is the alphabet here and must not be empty, or nextInt(0) throws.
					sb.append(prefix.charAt(random.nextInt(prefix.length())));
				}
				data.add(sb.toString());
			}
		}
		return data;
	}
}
