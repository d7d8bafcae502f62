package app;

/** 出力するページがなくなったときの例外。 */
public class PageExhaustedException extends StopException {
}
