package font;

/** フォントの読み込みや利用に失敗したときの例外。 */
public class FontException extends RuntimeException {

  /**
   * コンストラクタ。
   * @param msg メッセージ
   */
  public FontException(String msg) {
    super(msg);
  }
}
