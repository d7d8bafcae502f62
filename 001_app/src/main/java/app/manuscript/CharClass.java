package app.manuscript;

/**
 * <code>CharClass</code> holds a code point and classifies it for typesetting.
 */
public class CharClass {
  /** The code point. */
  public int codePoint;

  /**
   * Creates an instance from the argument.
   *
   * @param codePoint
   *          the value this new instance has
   */
  public CharClass(final int codePoint) {
    this.codePoint = codePoint;
  }

  /**
   * @return whether the code point is not negative
   */
  public final boolean isValid() {
    return codePoint >= 0;
  }

  /**
   * @see #isValid()
   * @return whether the code point is negative
   */
  public final boolean isInvalid() {
    return (codePoint < 0);
  }

  /**
   * Returns the class of the character: digit, Latin letter, hiragana, katakana, kanji or
   * other.
   */
  public final int charType() {
    // Negative code points are rejected only by this assertion. With assertions off they fall
    // through to CLASS_OTHER.
    assert isValid();

    // Tested first so these count as kanji. For example, 0x30F6 lies in the katakana range below.
    if (codePoint == 0x4EDD /* Characters treated as kanji */
        || codePoint == 0x3005 || codePoint == 0x3006 || codePoint == 0x3007
        || codePoint == 0x30F6) {
      return CharClass.CLASS_KANJI;

    } else if (codePoint >= '0' && codePoint <= '9' || codePoint >= 0xFF10
        && codePoint <= 0xFF19) {
      // ASCII and fullwidth digits both count, for example '7' and U+FF17.
      return CharClass.CLASS_DIGIT;

    } else if (codePoint >= 'A' && codePoint <= 'Z' || codePoint >= 'a'
        && codePoint <= 'z' || codePoint >= 0x00C0 && codePoint <= 0x1EF3
        || codePoint >= 0xFF21 && codePoint <= 0xFF3A || codePoint >= 0xFF41
        && codePoint <= 0xFF5A) {
      return CharClass.CLASS_ALFA;

    } else if (codePoint >= 0x3041 && codePoint <= 0x309E) {
      return CharClass.CLASS_HIRAGANA;

    } else if (codePoint >= 0x30A1 && codePoint <= 0x30FE || codePoint >= 0xFF66
        && codePoint <= 0xFF9F) {
      return CharClass.CLASS_KATAKANA;

    } else if (codePoint >= 0x4E00 && codePoint <= 0xFA2D) {
      return CharClass.CLASS_KANJI;

    } else {
      return CharClass.CLASS_OTHER;
    }
  }

  public static final int CLASS_OTHER = 1;

  public static final int CLASS_DIGIT = 2;

  public static final int CLASS_ALFA = 3;

  public static final int CLASS_KANJI = 6;

  public static final int CLASS_HIRAGANA = 4;

  public static final int CLASS_KATAKANA = 5;
}
