package util;

/** 環境設定の値を保存するキー。長い値は番号付きのキーに分けて保存する。 */
public class PrefKey {
  private final String name;

  /**
   * コンストラクタ。
   * @param name キー名
   */
  public PrefKey(String name) {
    this.name = name;
  }

  /** @return 最初の値のキー名 */
  public String getName() {
    return name;
  }

  /**
   * 分割した値のキー名。
   * @param index 番号。0 は最初の値
   * @return キー名
   */
  String getName(int index) {
    return index == 0 ? name : name + "." + index;
  }
}
