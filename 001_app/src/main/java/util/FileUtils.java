package util;

import java.io.File;

/** ファイル名の補助関数群。 */
public final class FileUtils {

  private FileUtils() {
  }

  /**
   * パス文字列をファイルにする。
   * @param path パス
   * @return ファイル
   */
  public static File toFile(String path) {
    return new File(path);
  }

  /**
   * 拡張子を置き換える。拡張子がなければ付け加える。
   * @param file ファイル
   * @param ext 新しい拡張子 (".pdf" など)
   * @return 同じフォルダのファイル
   */
  public static File replaceExtension(File file, String ext) {
    String name = file.getName();
    String old = getExtension(file);
    name = name.substring(0, name.length() - old.length()) + normalizeExtension(ext);
    return new File(file.getParentFile(), name);
  }

  /**
   * 指定されたパスに最も近い、存在するフォルダを返す。
   * @param path パス。null でもよい
   * @param ext ファイルの拡張子
   * @return フォルダ。見つからなければ null
   */
  public static File resolveDirectory(File path, String ext) {
    File dir = path == null ? null : path.getAbsoluteFile();
    while (dir != null && !dir.isDirectory()) {
      dir = dir.getParentFile();
    }
    return dir;
  }

  /**
   * 拡張子を点を含めて返す。
   * @param file ファイル
   * @return 拡張子。ないときは ""
   */
  public static String getExtension(File file) {
    String name = file.getName();
    int dot = name.lastIndexOf('.');
    return dot <= 0 ? "" : name.substring(dot);
  }

  /**
   * 拡張子を点で始まる形にそろえる。
   * @param ext 拡張子 ("txt" や ".txt")
   * @return 点で始まる拡張子。空のときは ""
   */
  public static String normalizeExtension(String ext) {
    String e = ext == null ? "" : ext.trim();
    if (e.length() == 0 || e.startsWith(".")) {
      return e;
    }
    return "." + e;
  }
}
