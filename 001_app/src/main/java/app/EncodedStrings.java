/*
 * Keeps seven byte rows in a static table and returns each one as a String on request. Every
 * getter hands its row to the one shared decode routine, so the getters keep no state and may be
 * called in any order.
 */
package app;

/** 暗号化した文字列を読み込むためのクラス。. */
public final class EncodedStrings {

  /** 暗号化された文字列データ。. */
  private static byte[][] encoded = new byte[][] {
    new byte[] {
      44, 90, 46, -27, -82, -101, -40, 102, -17, -100,
      -42, 46, 104, 34, 83, 51, 108, -79, -103, -70,
      52, 78, -21, 78, -53, 102, 21, -99, -49, 106,
      57, -123, 86, 90, -120, -27, 31, -85, -96, -61,
      44, -38, -18, 9, 36, -127, -46, 82, 73, 85,
      -76, -9, -4, 37, 48, 27, -29, 102, 56, -99,
      -28, 106, 38, -123, -57, 90,
    },
    new byte[] {
      44, 90, 46, -27, -82, -101, -40, 102, -17, -100,
      0, 104, -90, -127, 39, 82, 15, -108, 78, -40,
      -4, 37, 48, 27, -89, 24, 13, -99, -11, 106,
      96, -123,
    },
    new byte[] {
      44, 90, 46, -27, -82, -101, -40, 102, -17, -100,
      -42, 46, 104, 34, -7, 82, -26, -98, 83, -60,
      -4, 37, 40, 27, -5, 102, 7, -99, -77, 106,
      104, -75, -111, 90, -93, -121, 61, -34, 105, 102,
      -36, -100, -31, 104, 50, -127, -13, 82, 62, -11,
      -125, -70, -17, 37, 40, 27, -11, 102, 90, -99,
    },
    new byte[] {
      44, 90, 46, -27, -82, -101, -40, 102, -17, -100,
      0, 104, -90, -127, -7, 82, 9, -82, -126, -70,
      -28, 37, 20, 27, 38, 102, 38, -99, -22, 106,
      -15, -123, -57, 90,
    },
    new byte[] {
      -93, -32, -94, -96, 56, -27,
    },
    new byte[] {
      -101, 106, -42, -43, 102, -85, 1, 86, 88, -100,
      -110, 88, 114, -79, -101, 98, 64, -59, -22, -118,
      -126, 21, 89, 27, -109, 86, 4, -83, -62, 90,
      72, -75, -31, 106,
    },
    new byte[] {
      -6, 106, -121, 42,
    },
  };

  /**
   * Each call decodes the row again; no result is cached.
   */
  public static String getString0() {
    return decode(encoded[0]);
  }

  public static String getString1() {
    return decode(encoded[1]);
  }

  public static String getString2() {
    return decode(encoded[2]);
  }

  public static String getString3() {
    return decode(encoded[3]);
  }

  public static String getString4() {
    return decode(encoded[4]);
  }

  public static String getString5() {
    return decode(encoded[5]);
  }

  public static String getString6() {
    return decode(encoded[6]);
  }

  /** リトルエンディアン16ビット単位で、回転するキーとのXORを取って復号。 */
  private static String decode(byte[] in) {
    // The key restarts here on every call, so each row decodes the same way whichever getter runs
    // first.
    int init = 0x6ac5;
    StringBuilder out = new StringBuilder(in.length / 2);
    // Two bytes make one char, so the row length must be even; an odd length would send in[i + 1]
    // past the end.
    for (int i = 0; i < in.length; i += 2) {
      // The first byte of a pair is the low half, e.g. bytes 0x34 then 0x12 form 0x1234 before the
      // XOR.
      int c = (in[i] & 0xff) | ((in[i + 1] & 0xff) << 8);
      c ^= init;
      // After each char the key rotates left by one bit, e.g. 0x6ac5 becomes 0xd58a, then 0xab15.
      out.append((char) c);
      // 16ビット左回転
      init = ((init << 1) | (init >> 15)) & 0xffff;
    }
    return out.toString();
  }
}
