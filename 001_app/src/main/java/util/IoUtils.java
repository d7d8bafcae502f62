package util;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** 入出力の補助関数群。 */
public final class IoUtils {

  private IoUtils() {
  }

  /**
   * 例外を無視して閉じる。
   * @param c 閉じる対象。null でもよい
   */
  public static void closeQuietly(Closeable c) {
    try {
      close(c);
    } catch (IOException e) {
      // 無視する
    }
  }

  /**
   * 閉じる。
   * @param c 閉じる対象。null でもよい
   * @throws IOException 入出力エラー
   */
  public static void close(Closeable c) throws IOException {
    if (c != null) {
      c.close();
    }
  }

  /**
   * 文字列を ISO-8859-1 で書き込む。
   * @param out 出力先
   * @param s 文字列
   * @throws IOException 入出力エラー
   */
  public static void writeString(OutputStream out, String s) throws IOException {
    out.write(s.getBytes(StandardCharsets.ISO_8859_1));
  }
}
