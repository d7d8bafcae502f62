/*
 * Prints each message to standard output with a severity label, and remembers whether error was
 * ever called so that hasErrors can report it.
 */
package app.ui2;

/** 標準コンソールにログを出す Logger です。 */
public final class ConsoleLogger implements Logger
{
  /** エラーが発生した場合は true。 */
  private boolean errorSeen;


  /** インスタンス化します。 */
  public ConsoleLogger()
  {
    errorSeen = false;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public final void error(String message)
  {
    // Set before printing and never reset, so hasErrors stays true for the rest of this logger's
    // life.
    errorSeen = true;
    System.out.println("[エラー] " + message);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public final void warn(String message)
  {
    System.out.println("[警告] " + message);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public final void info(String message)
  {
    System.out.println("[情報] " + message);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasErrors()
  {
    return errorSeen;
  }
}
