/*
 * Collects everything written in memory and, on the first close, stores it in Preferences as
 * CHUNK-byte pieces under key.getName(0), getName(1) and so on, then flushes. CHUNK is three
 * quarters of MAX_VALUE_LENGTH because putByteArray stores Base64 text, which is 4/3 the byte
 * length. PrefInputStream reads pieces until one is shorter than CHUNK.
 */
package util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/** 閉じたときに環境設定へ書き込む出力ストリーム。 */
public class PrefOutputStream extends ByteArrayOutputStream {
  /** 一つのキーに保存できるバイト数。 */
  static final int CHUNK = Preferences.MAX_VALUE_LENGTH * 3 / 4;

  private final Preferences prefs;
  private final PrefKey key;
  private boolean closed;

  /**
   * コンストラクタ。
   * @param prefs 保存先
   * @param key キー
   */
  public PrefOutputStream(Preferences prefs, PrefKey key) {
    this.prefs = prefs;
    this.key = key;
  }

  @Override
  public void close() throws IOException {
    // Only the first close writes; later calls return at once.
    if (closed) {
      return;
    }
    closed = true;
    byte[] data = toByteArray();
    int n = 0;
    // The n == 0 clause stores an empty buffer as one empty value, so the first key always exists.
    // For example, 2.5 × CHUNK bytes fill keys 0 and 1 and half of key 2.
    for (int off = 0; off < data.length || n == 0; off += CHUNK, n++) {
      prefs.putByteArray(key.getName(n),
          Arrays.copyOfRange(data, off, Math.min(data.length, off + CHUNK)));
    }
    // 以前の長い値の残りを消す
    while (prefs.get(key.getName(n), null) != null) {
      prefs.remove(key.getName(n++));
    }
    try {
      prefs.flush();
    } catch (BackingStoreException e) {
      // A store failure surfaces as the IOException that close declares.
      throw new IOException(e.getMessage(), e);
    }
  }
}
