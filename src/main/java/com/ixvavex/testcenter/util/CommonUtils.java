/*
 * Static helpers for a test-center application: null and blank checks that also treat the literal
 * text "null" as empty, and string-to-number and string-to-date conversions that fall back to
 * defaults. It also splits, joins and replaces text, validates numbers with regular expressions,
 * re-decodes charsets and encrypts strings with a key chosen by index. Most methods stand alone:
 * replace feeds escapeQuotes and escapeLike, split feeds splitToCamel, joinStringsSkipNulls backs
 * both joinStrings variants, and parseDateTime and parseSqlDate back the Timestamp parsers. Shared
 * state is limited to the public static formatters, the key table and one lazily created cipher
 * that encrypt and decrypt both use. Because the class extends commons-lang StringUtils, its
 * static methods are reachable here too, but trim and isEmpty below hide them with their own
 * rules.
 */
package com.ixvavex.testcenter.util;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javolution.util.FastList;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import com.ralrivo.tc.crypto.DesCipher;
import com.ralrivo.tc.crypto.StringCipher;

/**
 * 字符串工具类
 *
 */
public final class CommonUtils extends StringUtils {
	//日期时间格式
	public static final String datePattern = "yyyy-MM-dd";
	public static final String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
	public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
	/**
	 * One digit after the point; percentage relies on it, so 33.333 formats as "33.3".
	 */
	public static DecimalFormat decimalFormat=new DecimalFormat("##0.0");//格式化设置

	//加密解密
	public static String keySeed = "KEY_SEED_PLACEHOLDER";//KEY种子
	/**
	 * encrypt and decrypt build each key by concatenating two entries picked from this table by
	 * index, so its length and order fix which index maps to which key.
	 */
	public static String[] keyTable = 
	{ "KEY_PART_PLACEHOLDER" };

	/**
	 * 日志记录
	 */
	private static final Logger logger = Logger.getLogger(CommonUtils.class);

	/* 实现:字符串加解密 */
	private static StringCipher cipher = null;
	
	
    /**
     * 如果字符串为null 或者字符串为空,则返回默认值
     * @param originalVal
     * @param defaultVal
     * @return
     */
    public static String trimOrDefault(String originalVal,String defaultVal) {
    	// Only the blank check trims, so " null " is not replaced by the default: it fails both
    	// tests and comes back trimmed as "null", while "   " and exactly "null" give defaultVal.
    	if(originalVal==null || "".equals(originalVal.trim()) || "null".equals(originalVal)) {
    		return defaultVal;
    	}else {
    		return originalVal.trim();
    	}
    }
	
	/**
	 * 判断字符串是否为空或null或字符串内容为null
	 * 
	 * @param str
	 * @return boolean
	 */
	public static boolean isBlankOrNull(String str) {
		// Unlike isEmpty, the "null" comparison is made on the untrimmed string, so " null "
		// returns false here.
		if (str == null || "".equals(str.trim()) || "null".equals(str))
			return true;
		return false;
	}

	/**
	 * 判断是否含有单引号、中文左单引号、百分号、双引号、逗号、问号、分号、大于号
	 * @param value
	 * @return
	 */
	public static boolean containsQuoteChars(String value) {
		// value must not be null, or contains throws NullPointerException.
		if (value.contains("'") || value.contains("‘") || value.contains("%") || value.contains("\"") || value.contains(",") || value.contains("?") || value.contains(";") || value.contains(">")) {
			return true;
		}
		return false;
	}

	/**
	 * 为空,或字符串内容为null 则返回空格
	 * 
	 * @param str
	 * @return String
	 */
	public static String orSpace(String str) {
		// No trimming: "  " is returned as it is, and only null, "" or exactly "null" become a
		// single space.
		if (str == null || "".equals(str) || "null".equals(str)) {
			return " ";
		}
		return str;
	}

	/**
	 * 将字符串转换成Integer
	 * 
	 * @param str
	 * @return
	 */
	public static Integer toInteger(String str) {
		// Any failure, including surrounding spaces or a value beyond the int range such as
		// "3000000000", falls into the catch and yields 0, so 0 cannot be told apart from bad
		// input.
		try {
			if (str == null || "".equals(str) || "null".equals(str))
				return 0;
			return Integer.valueOf(str);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 毫秒换算成时间
	 * @param mills 毫秒
	 * @param format 日期格式
	 * @return
	 */
	public static Timestamp timestampFromMillis(String mills, String format) {
		// The millis are formatted with the caller's pattern and handed to toTimestamp, which
		// reads only the first 10 characters as yyyy-MM-dd. The pattern must therefore start with
		// that layout, and the time of day is dropped to local midnight. Non-numeric text makes
		// parseLong throw, and nothing here catches it.
		if(mills != null && !"".equals(mills) && !"null".equals(mills)){
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
			Long milliseconds = Long.parseLong(mills);
			String result = simpleDateFormat.format(milliseconds);
			return toTimestamp(result);
		}
		return new Timestamp(new Date().getTime());
	}

	/**
	 * 把字符串转为Timestamp类型
	 * 
	 * @param str
	 * @return
	 */
	public static Timestamp toTimestamp(String str) {
		// Blank input gives the current time, but a string shorter than 10 characters throws
		// inside substring and ends as null. Callers must handle both outcomes.
		try {
			if (str == null || "".equals(str) || "null".equals(str)) {
				return new Timestamp(new Date().getTime());
			}
			String subStr = str.substring(0, 10);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// SimpleDateFormat is lenient by default, so an out-of-range date such as "2020-13-01"
			// rolls over into the next year instead of failing.
			Date date = simpleDateFormat.parse(subStr);
			return new Timestamp(date.getTime());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 按 yyyy.MM.dd 格式把字符串转为Timestamp
	 *
	 * @param str
	 * @return
	 */
	public static Timestamp parseDotTimestamp(String str) {
		return parseTimestamp(str, "yyyy.MM.dd");
	}

	/**
	 * 返回Timestamp
	 * @param str
	 * @param format
	 * @return
	 */
	public static Timestamp parseTimestamp(String str,String format) {
		try {
			if (str == null || "".equals(str) || "null".equals(str)) {
				return new Timestamp(new Date().getTime());
			}
			// The first 10 characters are cut whatever the pattern length, so only patterns that
			// are exactly 10 characters long, such as "yyyy.MM.dd", see the whole date.
			String subStr = str.substring(0, 10);
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
			Date date = simpleDateFormat.parse(subStr);
			return new Timestamp(date.getTime());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 将字符串转换成Double
	 * 
	 * @param str
	 * @return
	 */
	public static Double toDouble(String str) {
		try {
			if (str == null || "".equals(str) || "null".equals(str))
				return 0.0;
			return Double.valueOf(str);
		} catch (Exception e) {
			return 0.0;
		}
	}

	/**
	 * 将字符串转换成Double
	 * 
	 * @param str
	 *             待转换的字符串
	 * @param defaultValue
	 *             默认值
	 * @return Double
	 */
	public static Double toDoubleOrDefault(String str, String defaultValue) {
		try {
			if (str == null || "".equals(str) || "null".equals(str))
				return Double.valueOf(defaultValue);
			return Double.valueOf(str);
		} catch (Exception e) {
			return 0.0;
		}
	}

	/**
	 * 按指定的长度，重复拼接一个字符，返回重复字符的String
	 * 
	 * @param count
	 * @param ch
	 * @return String
	 */
	public static String repeatChar(int count,char ch) {
		// count 0 gives ""; a negative count makes the StringBuffer constructor throw
		// NegativeArraySizeException.
		StringBuffer sb = new StringBuffer(count);
		for(int i=0;i<count;i++) {
			sb.append(ch);
		}
		return(sb.toString());
	}
	
	/**
	 * 
	 * 字符串占位
	 * 
	 * <br>
	 * 
	 * @param amount
	 *            空格长度
	 * @return
	 */
	public static String spaces(int amount) {
		return repeatChar(amount, ' ');
	}	

	/**
	 * ISO8859_1 转GBK
	 * 
	 * @param str
	 * @return String
	 */
	public static String toGbk(String str) {
		if (str == null)
			return null;
		try {
			// Turns each char back into its ISO-8859-1 byte and decodes those bytes as GBK. This
			// recovers text whose GBK bytes were wrongly decoded as Latin-1; chars above 0xFF
			// become '?' bytes in getBytes.
			return new String(str.getBytes("ISO8859_1"), "GBK");
		} catch (java.io.UnsupportedEncodingException e) {
			logger.error("[toGBK]str is not encoded by ISO8859_1");
			return str;
		}
	}

	/**
	 * ISO8859-1解码utf-8编码
	 *
	 * @param str
	 * @return String
	 */
	public static String toUtf8(String str) {
		if (str == null) return null;

		try {
			// Same byte round trip as toGbk, but decoding as UTF-8; on an encoding error the input
			// is returned unchanged.
			str = new String(str.getBytes("ISO8859_1"), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			logger.error("[toUtf8] is not encoded by utf-8");
		}
		return str;

	}

	/**
	 * 将超出0-255范围的字符按UTF-8字节编码为%XX形式
	 *
	 * @param str
	 * @return String
	 */
	public static String encodeNonLatin(String str) {
		// str must not be null. Chars 0 to 255 pass through unescaped, including '%' and spaces.
		StringBuffer newString = new StringBuffer();

		for (int i = 0; i < str.length(); i++) {

			char ch = str.charAt(i);

			if (ch >= 0 && ch <= 255) {

				newString.append(ch);

			} else {

				byte[] uniBytes = null;

				try {
					// Works one char at a time, so each half of a surrogate pair is encoded alone
					// and String.getBytes substitutes '?' for it.
					uniBytes = (Character.toString(ch)).getBytes("utf-8");

				} catch (Exception ex) {

					System.out.println(ex);

					uniBytes = new byte[0];

				}

				for (int j = 0; j < uniBytes.length; j++) {
					int aa = uniBytes[j];
					// Java bytes are signed, so UTF-8 bytes above 0x7F arrive negative; adding 256
					// restores 0 to 255. For example '中' gives bytes E4 B8 AD, where -28 + 256 =
					// 228 prints as "%E4", and the whole char becomes "%E4%B8%AD".
					if (aa < 0) {
						aa = 256 + aa;
					}
					newString.append("%"
							+ Integer.toHexString(aa).toUpperCase());
				} // end for j

			} // end else

		} // end for i
		return newString.toString();
	} // end function

	/**
	 * 将一个datetime类型的字符串转化为Date类型
	 *
	 * @param datetimeStr
	 *             datetime类型的字符串
	 * @param dateFormatStr
	 *             日期格式!例如:yyyy-MM
	 * @return
	 */
	public static Date parseDate(String datetimeStr, String dateFormatStr) {
		if (datetimeStr == null || dateFormatStr == null) {
			throw new IllegalArgumentException(
					"[DateUtil.parse()]Invalid parameter,parameter is null");
		}
		SimpleDateFormat df = new SimpleDateFormat(dateFormatStr);
		try {
			// DateFormat.parse stops once the pattern is satisfied and ignores trailing text, so
			// "2020-01-05 10:30" with "yyyy-MM-dd" succeeds; a parse error is logged and null
			// returned.
			return df.parse(datetimeStr);
		} catch (java.text.ParseException e) {
			logger.error("date parse error,"
					+ "datetimeStr:" + datetimeStr + ","
					+ "dateFormatStr:" + dateFormatStr);
		}
		return null;
	}
	
	/**
	 * Null input still throws IllegalArgumentException through parseDate; unparseable text gives
	 * null.
	 */
	public static Date parseShortDate(String datetimeStr)
	{
		return parseDate(datetimeStr, "yyyy-MM-dd");
	}

	/**
	 * 将字符串按照指定的分隔符分割成数组,如果处理过程中发生异常,则返回null
	 *
	 * @param str
	 * @param split
	 * @return
	 */
	public static String[] split(String str, String split) {
		// 如果字符串或分隔符为空,则返回null
		if (str == null || str.trim().equals("") || split == null
				|| split.equals(""))
			return null;
		// Blank str or empty separator returns null before this point.
		java.util.Vector<String> v = new java.util.Vector<String>();
		// 字符串尾部如果有分隔符则不加入到尾部
		boolean hasReplaced = false;
		try {
			if (str.endsWith(split)) {
				hasReplaced = true;
			}
		} catch (NullPointerException e) {
		}

		// Appending the separator when it is missing means every piece, including the last, ends
		// at a separator. A trailing separator therefore adds no empty last item: "a,,b" gives
		// ["a", "", "b"] and "a,b," gives ["a", "b"].
		str = hasReplaced ? str : str + split;
		int pos = 0;
		while (str.length() > 0) {
			int index = str.indexOf(split);
			try {
				// pos stays 0: each pass cuts the text before the next separator and then drops it
				// with the separator. If no separator remains, as with split("aaa", "aa"),
				// substring throws and null is returned.
				v.addElement(str.substring(pos, index));
				str = str.substring(index + split.length());
			} catch (IndexOutOfBoundsException e) {
				return null;
			}
		}

		String use[] = new String[v.toArray().length];
		for (int i = 0; i < v.size(); i++) {
			try {
				use[i] = v.elementAt(i);
			} catch (ArrayIndexOutOfBoundsException e) {
				return null; // 如果异常则返回null
			}
		}
		return use;
	}

	/**
	 * 替换字符串
	 *
	 * @param sourceString
	 * @param originalString
	 * @param replacedString
	 * @return
	 */
	public static String replace(String sourceString, String originalString,
			String replacedString) {
		// Plain text matching, not regex; all three arguments must be non-null. Example
		// replace("a'b'c", "'", "''"): the matches at 1 and 3 build "a''" then "a''b''", posNow
		// ends at 4, and the tail "c" is appended to give "a''b''c".
		String sourceStr = sourceString;
		String destStr = "";
		int posOld = -2;
		int posNow = 0;
		int ptnLen = originalString.length();
		int srcLen = sourceStr.length();
		posOld = sourceStr.indexOf(originalString, 0);
		int destLen = 0;
		while (posOld != -1) {
			destStr = destStr + sourceStr.substring(posNow, posOld)
					+ replacedString;
			posNow = posOld + ptnLen;
			posOld = sourceStr.indexOf(originalString, posOld + 1);
			destLen++;
		}
		// With no match the original reference is returned, not a copy.
		if (destLen == 0)
			return sourceString;
		else {
			// Skips the tail when the last match ends exactly at the end of the source.
			if (posNow <= srcLen - 1) {
				destStr += sourceStr.substring(posNow);
			}
			return destStr;
		}
	}

	/**
	 * 将字符串中出现的search中的字符替换为replace中对应位置的字符串
	 *
	 * @param str
	 * @param search
	 * @param replace
	 * @return
	 */
	public static String replaceChars(String str, char[] search, String[] replace) {
		// Mismatched or empty arrays, or null str, leave str unchanged; a null array throws
		// NullPointerException.
		if(search.length == replace.length && replace.length != 0 && str != null)
		{
			// With returnDelims true, each search char comes back as a one-char token of its own,
			// and other tokens never start with a search char. Checking the first char is
			// therefore enough: replaceChars("a<b", {'<'}, {"&lt;"}) gives tokens "a", "<", "b"
			// and returns "a&lt;b".
			StringTokenizer strTok = new StringTokenizer(str,new String(search),true);
			int num = strTok.countTokens();
			StringBuffer sb = new StringBuffer();
			
			for(int ii = 0; ii < num; ii++){
				String token = strTok.nextToken();
				boolean match = false;
				
				char cc = token.charAt(0);
				
				for(int jj = 0; jj < search.length; jj++){
					if(cc == search[jj]){
						sb.append(replace[jj]);
						match = true;
						break;
					}
				}
				if(match == false){
					sb.append(token);	
				}
				match = false;
			}
			return sb.toString();
		}
		return str;
	}

	/**
	 * 将单引号转义为两个单引号
	 *
	 * @param strInput
	 * @return
	 */
	public static String escapeQuotes(String strInput) {
		String outVal;
		// trim maps null to "", so null input yields ""; doubling quotes keeps them literal inside
		// a quoted SQL string.
		outVal = replace(trim(strInput), "'", "''");
		return outVal;
	}

	/**
	 * escape on like expression
	 *
	 * @param strInput
	 * @return
	 */
	public static String escapeLike(String strInput) {
		// "[" is bracketed first, before the brackets inserted for % and _ exist, so they are not
		// escaped twice. For example "50%_a" becomes "50[%][_]a", and "a[b" becomes "a[[]b".
		return replace(
				replace(replace(escapeQuotes(strInput), "[", "[[]"), "%", "[%]"),
				"_", "[_]");
	}

	/**
	 * 截尾
	 * @param str
	 *    待截尾的字符串
	 * @param length
	 *    指定被截尾的长度
	 * @return
	 */
	public static String truncate(String str,int length) {
		// null becomes "". A length at or above the trimmed length returns the trimmed text
		// without "...", so truncate(" hello world ", 5) gives "hello..." and truncate("hi", 5)
		// gives "hi". A negative length makes substring throw.
		String trimmed=trim(str);
		if(length>trimmed.length()) {
			length=trimmed.length();
		}
		String result=trimmed.substring(0, length);
		if(!result.equals(trimmed)) {
			result=result+"...";
		}
		return result;
	}
	
	/**
	 * 判断两个字符串是否同时为空或null
	 * @param str1
	 * @param str2
	 * @return
	 */
	public static boolean areBothEmpty(String str1,String str2) {
		// No trimming and no "null" rule here: " " or "null" counts as non-empty.
		boolean result=true;
		if(str1!=null && !"".equals(str1)){
			result=false;
		}
		if(str2!=null && !"".equals(str2)){
			result=false;
		}
		return result;
	}

	/**
	 * 转换为默认的字符集
	 * @param str
	 *    待转换的字符串
	 * @return
	 */
	public static String toDefaultCharset(String str) {
		try {
			// new String(bytes) decodes with the JVM's default charset, so the result depends on
			// the platform encoding; null input throws NullPointerException.
			str=new String(str.getBytes("ISO8859-1"));
		} catch (UnsupportedEncodingException e) {
			logger.error("String parse error,"
					+ "str:" + str);
			return null;
		}
		return str;
	}

	
	/**
	 * 将任意对象强制转换为字符串数组
	 * @param object
	 * @return
	 */
	public static String[] asStringArray(Object object) {
		String[] strArray=null;
		if(object!=null) {
			// Any non-null object that is not a String[] throws ClassCastException.
			strArray=(String[])object;
		}
		return strArray;
	}

	/**
	 * 判断字符串是否为null、空白或内容为"null"
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		// Trims before comparing with "null", so " null " counts as empty. This hides
		// StringUtils.isEmpty, which checks only for null or zero length.
		if (str == null) {
			return true;
		} else {
			if ("".equals(str.trim())) {
				return true;
			} else if ("null".equals(str.trim())) {
				return true;
			} else {
				return false;
			}
		}
	}


	/**
	 * 验证是否是非负整数([0 正整数])
	 * @param str
	 *
	 * @return boolean
	 */
	public static boolean isNonNegativeInteger(String str)  {
		boolean res = false;
		Pattern pattern = null;
		Matcher matcher = null;
		// With matches() the whole string must fit one branch: digits containing a nonzero digit,
		// or exactly "0". So "007" is true, "00" and "" are false, and null throws.
		pattern = Pattern.compile("^[0-9]*[1-9][0-9]*|0$");
		matcher = pattern.matcher(str);
		if (matcher.matches()) {
			res = true;
		}
		return res;
	}

	/**
	 * 是/否-》1/0
	 * @param yn
	 * @return
	 */
	public static String yesNoToFlag(String yn) {
		// The comparison is case-insensitive after trimming: "y" and " Yes " give "1", "no" gives
		// "0", blank gives "", and anything else gives the literal "NOMATCHES".
		String result = "NOMATCHES";

		if (yn == null || "".equals(yn.trim())){
			result = "";
		}
		else if (yn.toUpperCase().trim().equals("Y") || yn.toUpperCase().trim().equals("YES"))
		{
			result = "1";
		}
		else if (yn.toUpperCase().trim().equals("N") || yn.toUpperCase().trim().equals("NO"))
		{
			result = "0";
		}

		return result;
	}


	/**
	 * 验证是否是正数
	 * @param number
	 * @return
	 */
	public static boolean isPositiveNumber(String number)  {
		boolean res = false;
		Pattern pattern = null;
		Matcher matcher = null;
		// Three forms are accepted: a decimal with a nonzero digit after the point ("0.50"), a
		// decimal with a nonzero digit before it ("1.0"), or an integer with a nonzero digit.
		// "0.0", ".5" and "5." are all rejected, and signs are never allowed.
		pattern = Pattern.compile("^(([0-9]+\\.[0-9]*[1-9][0-9]*)|([0-9]*[1-9][0-9]*\\.[0-9]+)|([0-9]*[1-9][0-9]*))$");
		matcher = pattern.matcher(number);
		if (matcher.matches()) {
			res = true;
		}
		return res;
	}


	/**
	 * 验证是否是非负数
	 * @param number
	 * @return
	 */
	public static boolean isUnsignedNumber(String number)  {
		boolean res = false;
		Pattern pattern = null;
		Matcher matcher = null;
		// Digits with an optional fraction; "0" and "0.0" pass, ".5", "1." and any sign fail.
		pattern = Pattern.compile("^\\d+(\\.\\d+)?$");
		matcher = pattern.matcher(number);
		if (matcher.matches()) {
			res = true;
		}
		return res;
	}

	/**
	 * 验证是否是正整数
	 * @param number
	 *
	 * @return boolean
	 */
	public static boolean isPositiveInteger(String number)  {
		boolean res = false;
		Pattern pattern = null;
		Matcher matcher = null;
		// Leading zeros are accepted as long as some digit is nonzero: "010" is true, "0" is
		// false.
		pattern = Pattern.compile("^[0-9]*[1-9][0-9]*$");
		matcher = pattern.matcher(number);
		if (matcher.matches()) {
			res = true;
		}
		return res;
	}

	/**
	 * 绝对值
	 * @param val
	 * @return
	 */
	public static long absLong(long val)
	{
		// Negating Long.MIN_VALUE overflows back to itself, so that one input comes back negative.
		return val < 0 ? -val : val;
	}

	/**
	 * 拼接
	 * @param source
	 * @param separator
	 * @return
	 */
	public static StringBuffer joinStrings(String[] source, String separator) {
		return joinStringsSkipNulls(source, separator, null, null, true);
	}

	public static StringBuffer joinStringsWrapped(String[] source, String separator, String prefix,String suffix) {
		return joinStringsSkipNulls(source, separator, prefix,suffix, true);
	}

	/**
	 * A null or empty array gives an empty buffer. skipNull affects only the leading nulls; nulls
	 * after the first element are always skipped. So [null, "a", null] with skipNull false gives
	 * "null,a", since StringBuffer appends a null String as "null". ["a", null, "b"] with
	 * separator "," and prefix and suffix "'" gives "'a','b'".
	 */
	public static StringBuffer joinStringsSkipNulls(String[] source,String separator, String prefix, String suffix, boolean skipNull) {
		StringBuffer sb = new StringBuffer(100);
		int i = 0;
		if (null == source || source.length <= 0)
			return sb;

		if (skipNull) {
			while (i < source.length && source[i] == null) {
				i++;
			}
			if (i >= source.length)
				return sb;
		}

		if (prefix != null) {
			sb.append(prefix);
		}
		sb.append(source[i]);
		if (suffix != null) {
			sb.append(suffix);
		}

		for (i = i + 1; i < source.length; ++i) {
			// Strings should not have null value.
			while (i < source.length && source[i] == null) {
				i++;
			}
			if (i >= source.length)
				return sb;
			sb.append(separator);
			if (prefix != null) {
				sb.append(prefix);
			}
			sb.append(source[i]);
			if (suffix != null) {
				sb.append(suffix);
			}
		}
		return sb;

	}

	public static StringBuffer joinCollection(Collection col, String separator,
			String quote) {
		// quote goes in as the prefix only, with no suffix, so ["a", "b"] with "," and "'" gives
		// "'a,'b".
		return joinCollectionWrapped(col, separator, quote, null);
	}

	public static StringBuffer joinCollectionWrapped(Collection col,
			String separator, String prefix, String suffix) {
		StringBuffer sb = new StringBuffer(100);
		Object obj = null;
		if (null == col || col.size() <= 0)
			return sb;
		Iterator it = col.iterator();
		if (it.hasNext()) {
			if (prefix != null)
				sb.append(prefix);
			// The first element goes through String.valueOf and a null prints as "null", while
			// later nulls append "". For example [null, null] with "," gives "null,".
			sb.append(String.valueOf(it.next()));
			if (suffix != null)
				sb.append(suffix);
		}
		while (it.hasNext()) {
			obj = it.next();
			sb.append(separator);
			if (prefix != null)
				sb.append(prefix);
			if (obj != null)
				sb.append(String.valueOf(obj));
			else
				sb.append(String.valueOf(""));
			if (suffix != null)
				sb.append(suffix);
		}
		return sb;
	}

	/**
	 * Unlike split, empty trailing items are kept and a null separator means ",". "a,b," gives
	 * ["a", "b", ""], text with no separator comes back as a one-element array, and null source
	 * gives null.
	 */
	public static String[] splitToArray(String source, String separator) {
		String[] array = null;
		if (source == null) {
			return null;
		}
		if (separator == null) {
			separator = ",";
		}
		List temp = new ArrayList();
		int index = source.indexOf(separator);
		if (index >= 0) {
			temp.add(source.substring(0, index));
		} else {
			return new String[] { source };
		}
		String end = source.substring(index + separator.length());
		while (end != null && (index = end.indexOf(separator)) >= 0) {
			temp.add(end.substring(0, index));
			end = end.substring(index + separator.length());
		}
		if (end != null)
			temp.add(end);
		array = new String[temp.size()];
		for (int i = 0; i < temp.size(); i++) {
			array[i] = (String) temp.get(i);
		}
		return array;
	}

	/**
	 * A null array returns the text "null" rather than null. Null elements print as "null" through
	 * String.valueOf.
	 */
	public static String joinObjects(Object[] source, String separator,String quote1, String quote2) {
		if(source == null){
			return "null";
		}
		if(source.length == 0){
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < source.length; i++) {
			if (i == 0) {
				sb.append(String.valueOf(source[i]));
			} else {
				sb.append(separator).append(String.valueOf(source[i]));
			}
		}
		return sb.toString();
	}

	/**
	 * 去掉字符串左右的空格 如果source值为null返回空字符串
	 *
	 * @param source
	 * @return
	 */
	public static String trim(String source)
	{
		// Hides StringUtils.trim, which returns null for null input; this one returns "".
		return (source != null ? source.trim() : "");
	}

	/**
	 * 去掉字符串左右的空格并转成大写,如果source为null返回空字符串
	 *
	 * @param source
	 * @return
	 */
	public static String toUpperTrimmed(String source)
	{
		// toUpperCase uses the default locale.
		return (source != null ? source.trim().toUpperCase() : "");
	}

	public static boolean isNull(String source) {
		if (source == null) {
			return true;
		} else {
			return false;
		}
	}

	public static String underscoreToCamel(String source)
	{
		return splitToCamel(source, "_");
	}

	public static String splitToCamel(String source, String separator)
	{
		if (source == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(source.length());
		// split returns null for a blank source or empty separator, and array[0] then throws, so
		// the source needs non-blank text. For example "USER_NAME_ID" splits to ["USER", "NAME",
		// "ID"] and becomes "userNameId"; pieces of at most one char are uppercased whole, so
		// "a_b" gives "aB".
		String[] array = split(source, separator);
		sb.append(array[0].toLowerCase());
		String o;
		for (int i = 1; i < array.length; i++)
		{
			o = array[i];
			sb.append(o.length() <= 1 ? o.toUpperCase() : (o
					.substring(0, 1).toUpperCase() + o.substring(1)
					.toLowerCase()));
		}
		return sb.toString();
	}

	public static List concatLists(List first, List second)
	{
		List list = new ArrayList();
		if (first != null && first.size() > 0) {
			for (int i = 0; i < first.size(); i++) {
				list.add(first.get(i));
			}
		}
		if (second != null && second.size() > 0) {
			for (int i = 0; i < second.size(); i++) {
				list.add(second.get(i));
			}
		}
		// Returns null, not an empty list, when both inputs are null or empty, so callers must
		// null-check.
		return list.size() > 0 ? list : null;
	}

	/**
	 * 按照","划分字符串
	 * @param str
	 * @return String[]
	 */
	public static String[] splitByComma(String str){
		String[] commaArr=null;
		if(!isBlankOrNull(str)){
			// String.split drops trailing empty strings, so "a,b,," gives ["a", "b"]; blank input
			// or "null" gives null.
			commaArr=str.split("\\,");
		}
		return commaArr;
	}

	/**
	 * 按分隔符拆分字符串，并去掉每一项首尾的空格；字符串为空时返回空数组
	 * @param str
	 * @param delimiters 分隔符集合
	 * @return String[]
	 */
	public static String[] tokenize(String str, String delimiters)
	{
		if (isBlankOrNull(str))
			return new String[0];
		List tokens = new ArrayList();
		// delimiters is a set of single chars, and consecutive delimiters produce no empty items.
		// Each item is trimmed, so " a; b;;c " with ";" gives ["a", "b", "c"], while "a; ;b" gives
		// an empty "" middle item.
		StringTokenizer tokenizer = new StringTokenizer(str.trim(), delimiters);
		while (tokenizer.hasMoreTokens())
		{
			tokens.add(tokenizer.nextToken().trim());
		}
		return (String[]) tokens.toArray(new String[tokens.size()]);
	}

	/**
	 * 将字符列表转化为字符串数组
	 * @param list 字符列表
	 * @return String[]
	 */
	public static String[] toStringArray(List list){
		int size=list==null?0:list.size();
		String[] strArray=new String[size];
		// A null or empty list gives null rather than an empty array; a non-String element throws
		// ClassCastException.
		if(list!=null && size>0){
			for(int i=0;i<size;i++){
				strArray[i]=(String)list.get(i);
			}
		}else{
			strArray=null;
		}
		return strArray;
	}

	/**
	 * 手动补位
	 *
	 * @param input 原字符串
	 * @param targetLength 目标小数位数
	 * @return String
	 */
	public static String setDecimalScale(String input,int targetLength){
		StringBuffer sb=new StringBuffer();
		if(input==null || input.trim().equals("")){
			return "";
		}else{
			// Works purely on text, with no rounding: ("12", 2) gives "12.00", ("1.5", 3) gives
			// "1.500", and ("3.14159", 2) is cut to "3.14". With targetLength 0, a whole number
			// keeps a bare trailing point, as in "12.".
			if(!input.contains(".")){
				//无小数点(无小数位)
				sb.append(input).append(".");
				for(int i=0;i<targetLength;i++){
					sb.append("0");
				}
			}else{
				// Counts digits after the last '.', so "1.25" has 4 - 1 - 1 = 2 fraction digits.
				int decimal_length=input.length()-input.lastIndexOf(".")-1;
				if(decimal_length<=targetLength){
					//小数点后(小数位)长度不足，补零
					sb.append(input);
					for(int i=0;i<targetLength-decimal_length;i++){
						sb.append("0");
					}
				}else{
					//去掉多余的小数位
					sb.append(input.substring(0, input.lastIndexOf(".")+targetLength+1));
				}
			}
		}
		return sb.toString();
	}


	/**
	 * 将半角的 ；，"， 转化为全角
	 * @param str
	 * @return
	 */
	public static String toFullWidth(String str){
		if(str!=null){
			str=str.trim();
			// String.replace is literal. Both ASCII quote kinds map to the opening full-width
			// quote forms.
			str=str.replace(";", "；");
			str=str.replace("'", "‘");
			str=str.replace(",", "，");
			str=str.replace("\"", "“");
		}
		return str;
	}

	/**
	 * 去除list中重复的元素,保留首次出现的元素
	 * @return List 去掉重复元素后的List
	 */
	@SuppressWarnings("unchecked")
	public static List distinctList(List list){
		if(list==null||list.size()<0){
			return new FastList();
		}
		List newList =new FastList();
		// Duplicates are judged by equals and hashCode, first occurrences keep their order, and
		// one null element is allowed. For example [b, a, b, c, a] gives [b, a, c]; null input
		// gives an empty list.
		Set set = new HashSet();
		for(int i=0;i<list.size();i++){
			if(set.add(list.get(i))){
				newList.add(list.get(i));
			}
		}
		return newList;
	}

	/**
	 * 字符串加密存储
	 *
	 * @param str
	 *            将要加密的源字符串
	 * @return 加密后的字符串
	 */
	public static synchronized String encrypt(String str,int index) {
		try {
			// A single cipher instance is created on first use and shared with decrypt. Both
			// methods are synchronized so that init with one key and the following encrypt or
			// decrypt call cannot interleave with another thread.
			if (cipher == null)
				cipher = new DesCipher(null);

			int length = keyTable.length;
			// With a table of length L, the key is keyTable[index % L] + keyTable[(index / L) %
			// L]; for L = 4 and index 9 that is keyTable[1] + keyTable[2]. A negative index gives
			// a negative position, and the resulting exception is rethrown as
			// IllegalStateException.
			int first = (index / length) % length;
			int last = index % length;
			String key = keyTable[last] + keyTable[first];
			cipher.init(key);

			return cipher.encryptString(str);
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/**
	 * 字符串解密存储
	 *
	 * @param str
	 *            将要解密的字符串
	 * @return 解密后的字符串
	 */
	public static synchronized String decrypt(String str, int index) {
		// The index must equal the one used for encrypt to rebuild the same key.
		try {
			if (cipher == null)
				cipher = new DesCipher(null);
			int length = keyTable.length;
			int first = (index / length) % length;
			int last = index % length;
			String key = keyTable[last] + keyTable[first];
			cipher.init(key);

			return cipher.decryptString(str);
		} catch (Exception e) {
			e.getMessage();
		}
		// Any failure lands here and the input itself is returned, so callers cannot tell failed
		// decryption from success.
		return str;
	}

	/**
	 * 获取当前系统时间
	 *
	 * @return
	 */
	public static Timestamp nowTimestamp() {
		Date now = new Date();
		return new Timestamp(now.getTime());
	}

	/**
	 * 获取当前系统日期
	 *
	 * @return
	 */
	public static java.sql.Date nowSqlDate() {
		Date now = new Date();
		// java.sql.Date keeps the full millisecond value, time of day included; only its toString
		// shows the date alone.
		return new java.sql.Date(now.getTime());
	}

	/**
	 * 获取当前系统时间的字符串表示(固定为 yyyy-MM-dd HH:mm:ss 格式，format 参数不起作用)
	 * @param format
	 * @return
	 */
	public static String formatCurrentDateTime(String format){
		Date nowDateTime = new Date();
		return new SimpleDateFormat(dateTimePattern).format(nowDateTime);
	}

	/**
	 * 获得现在日期
	 *
	 * @return
	 */
	public static Date nowDate() {
		return new Date();
	}

	/**
	 * 将字符串转化为日期(包括时间)
	 *
	 * @param src
	 *            字符串
	 * @return 返回日期
	 */
	public static Date parseDateTime(String src) throws ParseException {
		// Throws ParseException on a mismatch and NullPointerException on null; a new formatter is
		// built per call instead of the shared static ones.
		return new SimpleDateFormat(dateTimePattern).parse(src);
	}

	/**
	 * 将字符串转化为Timestamp类型
	 *
	 * @param src
	 * @return
	 * @throws ParseException
	 */
	public static Timestamp parseDateTimeAsTimestamp(String src)
	throws ParseException {
		java.util.Date date = parseDateTime(src);
		return new java.sql.Timestamp(date.getTime());
	}

	/**
	 * 将字符串转化为SqlDate类型
	 *
	 * @param src
	 * @return
	 * @throws ParseException
	 */
	public static java.sql.Date parseSqlDate(String src) throws ParseException {
		//防止传入null
		if(src == null || "".equals(src)){
			return null;
		}
		// Trailing text is ignored by parse, so "2020-01-05 10:30:00" yields the date with its
		// time dropped.
		java.util.Date date = new SimpleDateFormat(datePattern).parse(src);
		return new java.sql.Date(date.getTime());
	}

	/**
	 * 将字符串转化为Timestamp类型
	 *
	 * @param src
	 * @return
	 * @throws ParseException
	 */
	public static Timestamp parseDateAsTimestamp(String src) throws ParseException {
		//防止传入null
		if(src == null || "".equals(src)){
			return null;
		}
		// Goes through parseSqlDate, so any time in the input is lost and the Timestamp is local
		// midnight of that date.
		java.util.Date date = parseSqlDate(src);
		return new java.sql.Timestamp(date.getTime());
	}

	/**
	 * 获得当前系统时间格式化后的字符串表示(包括日期和时间)
	 *
	 * @return
	 */
	public static String currentDateTimeString() {
		Date now = new Date();
		return new SimpleDateFormat(dateTimePattern).format(now);
	}

	/**
	 * 获得当前系统日期格式化后的字符串表示(不包括时间)
	 *
	 * @return
	 */
	public static String currentDateString() {
		Date now = new Date();
		return new SimpleDateFormat(datePattern).format(now);
	}

	/**
	 * 获得日期时间格式化后的字符串表示(包括日期和时间)
	 *
	 * @return
	 */
	public static String formatDateTime(Date date) {
		if (null == date) {
			return "";
		} else {
			return new SimpleDateFormat(dateTimePattern).format(date);
		}
	}

	/**
	 * 获得日期格式化后的字符串表示(不包括时间)
	 *
	 * @return
	 */
	public static String formatDate(Date date) {
		if (null == date) {
			return "";
		} else {
			return new SimpleDateFormat(datePattern).format(date);
		}
	}

	/**
	 * 将文件名去除扩展名取得文件名 例如将a.txt 去除.txt后缀
	 *
	 * @param filename
	 * @return
	 */
	public static String stripExtension(String filename) {
		int len = filename.lastIndexOf(".");
		// Requiring len > 0 keeps a dot-leading name such as ".bashrc" whole. Only the last dot
		// counts, so "a.tar.gz" gives "a.tar", and a dot in a directory part cuts there:
		// "dir.v1/file" gives "dir". A null filename throws.
		if (len > 0) {
			return filename.substring(0, len);
		} else {
			return filename;
		}
	}

	/**
	 * 生成一个唯一的时间戳(利用当前程序运行的毫秒数)
	 */
	public static synchronized Long nextUniqueMillis() {
		Date date=new Date();
		try {
			// The time is read before sleeping, and the lock is held through the sleep. The next
			// caller in this JVM can only read the clock after that, so its value is at least 50
			// ms later.
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * 判断用户填写的数字是否是科学记数法的数字<br>
	 * 例如：<br>
	 * isScientificNumber("+0.0000000E00"); 返回true<br>
	 * isScientificNumber(".00000e0"); 返回false<br>
	 * isScientificNumber("Infinity"); 返回false<br>
	 *
	 * @param number
	 * @return
	 */
	public static boolean isScientificNumber(String number) {
		// The number must be non-empty, or charAt(0) throws. A value with no 'e' also passes, so
		// "12.5" returns true.
		number = number.toLowerCase();
		char firstChar = number.charAt(0);
		if (firstChar != '+' && firstChar != '-' && !Character.isDigit(firstChar))
			return false;
		String tempNumber = number;
		if (firstChar == '+' || firstChar == '-')
			tempNumber = number.substring(1);
		int length = tempNumber.length();
		for (int i = 0; i < length; i++) {
			char c = tempNumber.charAt(i);
			if (!Character.isDigit(c) && c != '.' && c != 'e')
				return false;
			// A point may not be first or last of the unsigned part, which is why ".00000e0"
			// fails.
			if (c == '.' && (i == 0 || i == length - 1))
				return false;
			if (c == 'e') {
				if (i == length - 1)
					return false;
				char afterE = tempNumber.charAt(i + 1);
				// At the first 'e', an optional sign is skipped and everything after it must be
				// digits, which decides the result at once. For example "+0.0000000E00"
				// lowercases, loses the sign, and ends with "00" after the e, so it is true.
				if (afterE == '+' || afterE == '-' || Character.isDigit(afterE)) {
					String toTestNumber;
					if (afterE == '+' || afterE == '-')
						toTestNumber = tempNumber.substring(i + 2);
					else {
						toTestNumber = tempNumber.substring(i + 1);
					}
					for (int j = 0; j < toTestNumber.length(); j++) {
						if (!Character.isDigit(toTestNumber.charAt(j))) {
							return false;
						}
					}
					return true;
				}
				return false;
			}
		}

		return true;
	}
	
	/**
	 * 等待100毫秒后，在路径末尾追加"\"和当前毫秒数
	 * @param originalFilePath
	 * @return
	 */
	public static synchronized String appendTimestamp(String originalFilePath){
		try {
			// Sleeping under the lock before reading the clock keeps successive results at least
			// 100 ms apart, giving each call a distinct suffix. The result is the path, a
			// backslash and the millisecond count.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Date date=new Date();
		return originalFilePath.concat(new StringBuilder("\\").append(date.getTime()).toString());
	}
	
	/**
	 * 检查用户输入的字符串 不能允许单引号,感叹号,百分号,问号,大于小于号等特殊符号
	 * @param str
	 * @return
	 */
	public static boolean containsUnsafeChars(String str){
		// A true result means the input is rejected, and an empty string is rejected too; null
		// throws NullPointerException.
		if(str.length()==0){
			return true;
		}
		if(str.contains("\'")||str.contains("\"")||str.contains("!")
				||str.contains("%")||str.contains("?")||str.contains(">")
				||str.contains("<")||str.contains("*")||str.contains("|")
				||str.contains("/")||str.contains("\\")||str.contains("\'")
				||str.contains("\"")||str.contains("~")
		){
			return true;
		}
		return false;
	}
	
	/**
	 * 计算百分比
	 */
	public static String percentage(int partValue,int wholeValue){
		// A zero whole avoids division by zero. Otherwise, 1 of 3 gives 33.333, which formats to
		// "33.3%", and 2 of 3 gives "66.7%".
		if(wholeValue==0){
			return "0.0%";
		}
		double part=Double.valueOf(partValue);
		double whole=Double.valueOf(wholeValue);
		double i=new Double((part/whole)*100);
		String value=decimalFormat.format(i);
		return value.concat("%");
	}

	public static void main(String[] args) {
		String encrypt = "1e303618362c921b9ceb0e3e987e85dc";
		// Runs decrypt on a fixed string with key index 1 and prints the result; when decryption
		// fails, the input itself is printed.
		String decrypt = decrypt(encrypt, 1);
		System.out.println(".......password:"+decrypt);
	}
	
	/**
	 * 转义换行
	 * @param str
	 * @return
	 */
	public static String escapeNewlines(String str) {
		if (null == str) {
			return null;
		}
		// In a replaceAll replacement, "\\\\r" in source means a literal backslash then r. So
		// "a\r\nb" becomes one line with the two-char sequences \r and \n in it.
		return str.replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n");
	}
	
}
