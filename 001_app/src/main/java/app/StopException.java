package app;

/** 出力を途中で正常に終えるための例外。 */
public class StopException extends RuntimeException {
}
