package app.util;

import java.math.BigDecimal;
import java.util.List;

/** 行分割 (禁則) と数値表記の補助関数群。 */
public final class LineBreakUtils {
  /** 行頭に置けない文字。 */
  private static final String NOT_START =
      ")]}）〕］｝〉》」』】〙〗〟’”｠»"
      + ",.:;!?、。，．：；！？‼⁇⁈⁉・"
      + "ぁぃぅぇぉっゃゅょゎゕゖァィゥェォッャュョヮヵヶㇰㇱㇲㇳㇴㇵㇶㇷㇸㇹㇺㇻㇼㇽㇾㇿ"
      + "ーゝゞヽヾ々〻‐゠–〜～";
  /** 行末に置けない文字。 */
  private static final String NOT_END = "([{（〔［｛〈《「『【〘〖〝‘“｟«";

  private LineBreakUtils() {
  }

  /**
   * 数値を指数表記なしの十進数の文字列にする。整数なら小数点を付けない。
   * @param value 数値
   * @return 文字列
   */
  public static String formatNumber(double value) {
    if (value == Math.rint(value) && Math.abs(value) < 1e15) {
      return Long.toString((long) value);
    }
    return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
  }

  /**
   * @param codePoint 文字
   * @return 行頭に置けない文字なら true
   */
  public static boolean cannotStartLine(int codePoint) {
    return NOT_START.indexOf(codePoint) >= 0;
  }

  /**
   * @param codePoint 文字
   * @return 行末に置けない文字なら true
   */
  public static boolean cannotEndLine(int codePoint) {
    return NOT_END.indexOf(codePoint) >= 0;
  }

  /**
   * リストが指定の長さになるまで null を加える。
   * @param list リスト
   * @param size 長さ
   */
  public static void padWithNull(List<?> list, int size) {
    while (list.size() < size) {
      list.add(null);
    }
  }
}
