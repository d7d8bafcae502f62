package app;

import app.xml.XmlHelper;
import util.IoUtils;
import util.PrefInputStream;
import util.PrefKey;
import util.PrefOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.prefs.Preferences;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.w3c.dom.Element;

/** 文書属性と設定保存の補助処理. */
public class DocumentInfo {

  /** 文書タイトル。 */
  public String title = "";

  /** 作者名。. */
  public String author = "";

  /** 文書主題。. */
  public String subject = "";

  /** キーワード。. */
  public String keyword = "";

  /** 作成アプリ名。. */
  public String creator = "";

  /**
   * 文書タイトルが設定されているかどうか.
   * @return 文書タイトルが設定されていれば true
   */
  public final boolean hasTitle() {
    // Returns true when the title has at least one character; the four methods below follow the
    // same rule.
    return !isBlank(title);
  }

  /**
   * 作成者が設定されているかどうか.
   * @return 作成者が設定されていれば true
   */
  public final boolean hasAuthor() {
    return !isBlank(author);
  }

  /**
   * 文書主題が設定されているかどうか.
   * @return 文書主題が設定されていれば true
   */
  public final boolean hasSubject() {
    return !isBlank(subject);
  }

  /**
   * キーワードが設定されているかどうか.
   * @return キーワードが設定されていれば true
   */
  public final boolean hasKeyword() {
    return !isBlank(keyword);
  }

  /**
   * 作成アプリ名が設定されているかどうか.
   * @return 作成アプリ名が設定されていれば true
   */
  public final boolean hasCreator() {
    return !isBlank(creator);
  }

  /**
   * 文字列が空かどうか.
   * @param  s 比較元文字列
   * @return  文字列が空のとき true
   */
  private static boolean isBlank(String s) {
    // A null string counts as blank.
    return s == null || s.length() <= 0;
  }

  /**
   * XMLエレメントから文書情報を読み込み.
   * @param info 文書属性
   * @return XMLエレメントから読み込み完了した属性
   */
  public static DocumentInfo fromElement(Element info) {
    DocumentInfo docinfo = new DocumentInfo();
    docinfo.title =
      XmlHelper.getChildTextOrDefault(info, "title", "");
    docinfo.author =
      XmlHelper.getChildTextOrDefault(info, "author", "");
    docinfo.subject =
      XmlHelper.getChildTextOrDefault(info, "subject", "");
    docinfo.keyword =
      XmlHelper.getChildTextOrDefault(info, "keyword", "");
    docinfo.creator =
      XmlHelper.getChildTextOrDefault(info, "creator", "");
    return docinfo;
  }

  /**
   * 環境設定リポジトリを取得する。.
   * @return システムの設定リポジトリへの参照
   */
  private static Preferences getPrefs() {
    // All stored settings live under this user node; changing the path leaves earlier settings
    // unreachable.
    return Preferences.userRoot().node("/example/aop2");
  }

  /**
   * PDF設定がレジストリに保存されているかどうかを調べる。.
   * @return PDF設定がレジストリに保存されていれば true
   */
  public static boolean hasStoredProperty() {
    Preferences prefs = getPrefs();

    PrefKey key = new PrefKey("Property");

    // Only checks that the entry exists, not that it decompresses or parses.
    byte[] props = prefs.getByteArray(key.getName(), null);
    if (props != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * 設定用レジストリへの書き込み用ストリームを取得する。.
   * @return 設定用レジストリへの書き込み用ストリーム
   * @throws IOException 入出力エラーが発生したとき
   */
  public static OutputStream openPrefsOutputStream()
      throws IOException {
    // Data is gzip-compressed before it reaches the preference entry, so openPrefsInputStream must
    // read it through GZIP. The stream must be closed for the gzip trailer to be written.
    return new GZIPOutputStream(
        new PrefOutputStream(getPrefs(), new PrefKey("Property")));
  }

  /**
   * 設定用レジストリへの読み込み用ストリームを取得する。.
   * @return 設定用レジストリへの読み込み用ストリーム
   * @throws IOException 入出力エラーが発生したとき
   */
  public static InputStream openPrefsInputStream() throws IOException {
    return new GZIPInputStream(
      new PrefInputStream(getPrefs(), new PrefKey("Property")));
  }

  /**
   * システム情報を取得。失敗する場合もある。.
   * @param key キー
   * @param defaultValue 例外時に返すデフォルト値
   * @return システム情報
   */
  public static String getSystemProperty(String key, String defaultValue) {
    try {
      // A SecurityException or an invalid key also yields defaultValue.
      String ret = System.getProperty(key);
      if (ret != null) {
        return ret;
      } else {
        return defaultValue;
      }
    } catch (Exception e) {
      return defaultValue;
    }
  }

  /**
   * システム情報を数値として取得。.
   * @param key 数値のキー
   * @param defaultValue 例外時のデフォルト値
   * @return システム情報を数値に読み込んだ結果。
   */
  public static double getSystemPropertyDouble(
      String key, double defaultValue) {
    try {
      String valueStr = System.getProperty(key);
      // A missing property gives null, and parseDouble then throws, so defaultValue is returned;
      // non-numeric text does the same.
      return Double.parseDouble(valueStr);
    } catch (Exception e) {
      return defaultValue;
    }
  }

  /**
   * JPEG形式を判定. 先頭が 0xff 0xd8 だったらJPEGだということで。
   * @param file 入力ファイルパス
   * @return 入力項目がJPEGファイルだと判別されれば true
   * @throws IOException 入出力エラー
   */
  public static boolean isJpegFile(File file) throws IOException {
    InputStream stream = null;
    try {
      stream = new FileInputStream(file);
      // read returns -1 at end of file, so a file shorter than two bytes gives false.
      int c1 = stream.read();
      int c0 = stream.read();
      return (c1 == 0xff && c0 == 0xd8);
    } finally {
      IoUtils.closeQuietly(stream);
    }
  }
}
