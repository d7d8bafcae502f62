package app;

import font.FontFormatException;
import font.FontReader;
import font.TrueTypeFile;
import util.IoUtils;

import java.io.File;
import java.io.IOException;

/** フォントファイルの指定。フォントの表示名を取得する。. */
public final class PdfSource {

  /** フォントファイル. */
  public File file = null;

  /** TTC内のフォントの位置。0から始まる。-1のときは単独のフォント。 */
  public int fontIndex = -1;

  /** 大きさ。 */
  public double scale = 10.0;

  /** ゴシック体かどうか。. */
  public boolean gothic = false;

  /** 太字. */
  public boolean bold = false;

  /** 斜体. */
  public boolean italic = false;

  /**
   * オブジェクトコピー用。.
   * @param dest コピー先
   */
  public final void copyTo(PdfSource dest) {
    // The File reference is shared, not copied.
    dest.file = file;
    dest.fontIndex = fontIndex;
    dest.scale = scale;
    dest.gothic = gothic;
    dest.bold = bold;
    dest.italic = italic;
  }

  /**
   * フォントの表示名を取得。.
   * @return フォントの表示名。
   * @throws FontFormatException フォント形式のエラー。
   * @throws IOException 入力ファイルが存在しないときなどに発生。
   */
  public final String getDisplayName() throws FontFormatException, IOException {
    return buildDisplayName(file, fontIndex);
  }

  /**
   * TTF, TTCの表示名アクセッサー。ファイル名に情報があればつける。.
   * @param path TTFファイルパス
   * @param pi TTCフォントの位置
   * @return TTFまたはTTCの表示名
   * @throws FontFormatException フォント形式のエラー。
   * @throws IOException 入力ファイルが存在しないときなどに発生。
   */
  private static String buildDisplayName(File path, int pi)
      throws FontFormatException, IOException {
    if (path == null) {
      return "";
    }

    // -1 reads the file as a single font; any other index reads one entry of a collection.
    if (pi == -1) {
      TrueTypeFile font = null;
      try {
        font = new TrueTypeFile(path);
        return nameFromMetadata(font, path, pi);
      } finally {
        IoUtils.closeQuietly(font);
      }

    } else {
      FontReader tf = null;
      try {
        tf = new FontReader(path);
        // Any index outside 0 to count - 1 throws an IOException with no message.
        if (pi < 0 || pi >= tf.getCount()) {
          throw new IOException();
        }
        // The entry comes from tf and is not closed on its own; tf is closed after the name is
        // read.
        final TrueTypeFile font = tf.getEntry(pi);
        return nameFromMetadata(font, path, pi);
      } finally {
        IoUtils.closeQuietly(tf);
      }
    }
  }

  /**
   * フォントから表示名を取得。.
   * @param font フォント名を取得するファイル
   * @param path 名前がないときに表示するファイルパス
   * @param pi 名前がないときに表示するTTCのオフセット
   * @return フォントの表示名
   * @throws IOException 入出力例外
   */
  public static String nameFromMetadata(
      TrueTypeFile font, File path, int pi) throws IOException {
    String name = font.getFontName();
    if (name != null) {
      return name;
    }
    // Example: entry 2 of a.ttc with no name gives "a.ttc[2]".
    if (pi == -1) {
      return path.getName();
    } else {
      return path.getName() + "[" + pi + "]";
    }
  }
}
