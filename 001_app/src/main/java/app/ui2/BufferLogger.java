/*
 * Collects error, warning and info messages in three separate in-memory buffers instead of
 * printing them, so a caller can inspect them after a run. Each logging method routes its message
 * through appendLine into the matching buffer. hasErrors and hasWarnings report whether that
 * buffer holds any characters. The getters return the live builders, so edits made through them
 * change later checks.
 */
package app.ui2;

/** メモリ内にログをバッファリングします。 */
public final class BufferLogger implements Logger
{
  /** エラーメッセージ。 */
  private final StringBuilder errors;
  /** 警告メッセージ。 */
  private final StringBuilder warnings;
  /** 情報メッセージ。 */
  private final StringBuilder infos;


  /** ログを作成します。 */
  public BufferLogger()
  {
    errors = new StringBuilder();
    warnings = new StringBuilder();
    infos = new StringBuilder();
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public final void error(String message)
  {
    appendLine(errors, message);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public final void warn(String message)
  {
    appendLine(warnings, message);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public final void info(String message)
  {
    appendLine(infos, message);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasErrors()
  {
    // Emptiness is measured by length, so error("") as the first error leaves the buffer empty and
    // hasErrors still returns false.
    return isNonEmpty(errors);
  }


  /**
   * 警告が出力されたかどうかを得ます。
   *
   * @return 警告が出力されたなら <code>true</code>。
   */
  public final boolean hasWarnings()
  {
    return isNonEmpty(warnings);
  }


  /** 既に内容があれば改行を挟んでメッセージを追加します。 */
  private static void appendLine(StringBuilder builder, String message)
  {
    // The newline is added only between entries, so "a" then "b" gives "a\nb" with no trailing
    // newline.
    if(builder.length() > 0) {
      builder.append('\n');
    }
    builder.append(message);
  }


  private static boolean isNonEmpty(StringBuilder builder)
  {
    if (builder.length() > 0) {
      return true;
    } else {
      return false;
    }
  }


  /**
   * 蓄積したエラーメッセージ。
   *
   * @return 蓄積したエラーメッセージ。
   */
  public final StringBuilder getErrors()
  {
    return errors;
  }


  /**
   * 蓄積した警告メッセージ。
   *
   * @return 蓄積した警告メッセージ。
   */
  public final StringBuilder getWarnings()
  {
    return warnings;
  }
}
