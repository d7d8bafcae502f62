package font;

/** フォントファイルの形式が不正なときの例外。 */
public class FontFormatException extends FontException {

  /**
   * コンストラクタ。
   * @param msg メッセージ
   */
  public FontFormatException(String msg) {
    super(msg);
  }
}
