/*
 * Reassembles a value that PrefOutputStream split across numbered preference keys and serves it
 * from memory. read runs inside the constructor, so a missing first key fails there with
 * IOException and not on the first read.
 */
package util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.prefs.Preferences;

/** 環境設定に保存された値を読む入力ストリーム。 */
public class PrefInputStream extends FilterInputStream {

  /**
   * コンストラクタ。
   * @param prefs 保存先
   * @param key キー
   * @throws IOException 値が保存されていないとき
   */
  public PrefInputStream(Preferences prefs, PrefKey key) throws IOException {
    super(read(prefs, key));
  }

  private static ByteArrayInputStream read(Preferences prefs, PrefKey key) throws IOException {
    byte[] chunk = prefs.getByteArray(key.getName(), null);
    if (chunk == null) {
      throw new IOException("no stored value: " + key.getName());
    }
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    data.write(chunk);
    // A chunk of exactly CHUNK bytes means another may follow. When the length is an exact
    // multiple of CHUNK, the next key is absent, the empty default is returned, and the loop ends.
    for (int n = 1; chunk.length == PrefOutputStream.CHUNK; n++) {
      chunk = prefs.getByteArray(key.getName(n), new byte[0]);
      data.write(chunk);
    }
    return new ByteArrayInputStream(data.toByteArray());
  }
}
