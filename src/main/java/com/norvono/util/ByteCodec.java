/*
 * Converts between Java integers and big-endian byte arrays, most significant byte first. The read
 * methods rebuild a value by taking each byte as 0..255 and multiplying the running total by 256
 * before adding the next byte. Every method is static and shares no state, so toBytesSized(n, k)
 * is read back by readInt(data, k) whenever n fits in k unsigned bytes.
 */
package com.norvono.util;

/**
 * 字节的encode, decode
 */
public class ByteCodec {

  public static byte[] toBytes(int n) {
    byte[] ret = new byte[4];
    for (int i = ret.length - 1; i > -1; i--) {
      // Only the low 8 bits are kept, so the arithmetic shift's sign fill never leaks into a byte.
      ret[i] = new Integer(n & 0xFF).byteValue();
      n = n >> 8;
    }
    return ret;
  }

  /**
   * 取整数的低byteLen个字节，高位在前
   */
  public static byte[] toBytesSized(int n, int byteLen) {
    byte[] ret = new byte[4];
    for (int i = ret.length - 1; i > -1; i--) {
      ret[i] = new Integer(n & 0xFF).byteValue();
      n = n >> 8;
    }

    byte[] retSized = new byte[byteLen];

    // Copies from the right, keeping the low byteLen bytes: for n=32, byteLen=2, {0,0,0,32}
    // becomes {0,32}; if byteLen is over 4, the extra leading bytes stay zero.
    int j = ret.length - 1;
    int i = byteLen;
    while ((i > 0) && (j > -1)) {
      retSized[i - 1] = ret[j];
      i--;
      j--;
    }

    return retSized;
  }

  public static byte[] toBytes(long n) {
    byte[] ret = new byte[8];
    for (int i = ret.length - 1; i > -1; i--) {
      ret[i] = new Long(n & 0xFF).byteValue();
      n = n >> 8;
    }
    return ret;
  }

  public static int readInt(byte[] data, int len) {
    int ret = 0;

    // Needs len of at least 1, since data[len - 1] is read unconditionally; with len 4 and the top
    // bit set, int overflow yields the two's-complement negative value.
    for (int i = 0; i < len - 1; i++) {
      if (data[i] >= 0) {
        ret = ret + (int) data[i];
      } else {
        ret = ret + 256 + (int) data[i];
      }
      ret = ret * 256;
    }

    if (data[len - 1] >= 0) {
      ret = ret + (int) data[len - 1];
    } else {
      ret = ret + 256 + (int) data[len - 1];
    }

    return ret;
  }

  /**
   * 前len-1个字节按无符号数, 末字节按有符号数
   */
  public static int readIntUnsigned(byte[] data, int len) {
    int ret = 0;

    for (int i = 0; i < len - 1; i++) {
      if (data[i] >= 0) {
        ret = ret + (int) data[i];
      } else {
        ret = ret + 256 + (int) data[i];
      }
      ret = ret * 256;
    }

    // Adds the last byte as signed, e.g. {0x01, 0xFF} gives 256 + (-1) = 255.
    ret = ret + data[len - 1];

    return ret;
  }

  public static long readLong(byte[] data, int len) {
    long ret = 0;
    for (int i = 0; i < len - 1; i++) {
      if (data[i] >= 0) {
        ret = ret + (long) data[i];
      } else {
        ret = ret + 256 + (long) data[i];
      }
      ret = ret * 256;
    }

    if (data[len - 1] >= 0) {
      ret = ret + (long) data[len - 1];
    } else {
      ret = ret + 256 + (long) data[len - 1];
    }

    return ret;
  }

  /**
   * 取最后至多4个字节转为整数
   */
  public static int readLastInt(byte[] data) {
    int ret = 0;

    int len = data.length;

    int start = 0;

    if (len > 4) {
      start = len - 4;
    }

    // An empty array returns 0 here, before data[len - 1] would be read.
    if (len <= 0) {
      return 0;
    }

    for (int i = start; i < len - 1; i++) {
      if (data[i] >= 0) {
        ret = ret + (int) data[i];
      } else {
        ret = ret + 256 + (int) data[i];
      }
      ret = ret * 256;
    }

    if (data[len - 1] >= 0) {
      ret = ret + (int) data[len - 1];
    } else {
      ret = ret + 256 + (int) data[len - 1];
    }

    return ret;
  }

  public static int readInt8(byte[] data) {
    int ret = 0;
    int len = 8;
    for (int i = 0; i < len - 1; i++) {
      if (data[i] >= 0) {
        ret = ret + (int) data[i];
      } else {
        ret = ret + 256 + (int) data[i];
      }
      ret = ret * 256;
    }
    // Int arithmetic keeps only the low 32 bits, so only data[4] to data[7] affect the result.
    ret = ret + (data[len - 1] & 0xFF);

    return ret;
  }

  public static void main(String[] args) {
    // Prints 0 and 32, then readLastInt gives back 32.
    byte[] dd = ByteCodec.toBytesSized(32, 2);
    for (int i = 0; i < dd.length; i++) {
      System.out.println(dd[i]);
    }
    System.out.println();
    int cc = ByteCodec.readLastInt(dd);
    System.out.println(cc);
    System.out.println(1223311231);
  }
}
