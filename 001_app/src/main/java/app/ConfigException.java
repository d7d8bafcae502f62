package app;

/** 設定エラー。. */
public final class ConfigException extends Exception {

  /**
   * コンストラクタ。
   *
   * @param msg
   *          メッセージ。
   */
  public ConfigException(String msg) {
    // Only a message is carried; no cause is attached.
    super(msg);
  }
}
