package app.ui2;

/** ログ出力の機能を提供するインターフェース。 */
public interface Logger
{
  /**
   * エラーを出力します。
   *
   * @param message  出力するエラーメッセージ。
   */
  void error(String message);


  /**
   * 警告を出力します。
   *
   * @param message  出力する警告メッセージ。
   */
  void warn(String message);


  /**
   * 情報を出力します。
   *
   * @param message  出力する情報メッセージ。
   */
  void info(String message);


  /**
   * エラー出力が行なわれたかどうかを取得します。
   */
  boolean hasErrors();
}
