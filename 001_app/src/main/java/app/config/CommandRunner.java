/*
 * Runs the PDF conversion from the command line. The constructor parses the arguments into
 * manuscript paths and the -s, -e and -o values and records whether they are usable, isValid
 * reports that, and run converts each manuscript in turn with one set of page settings. The caller
 * should check isValid before run, because run hands the settings string straight to loadSettings.
 * loadSettings, also public and static, resolves that string to a settings XML file or to a stored
 * settings title, and when neither works it logs the reason and returns null.
 */
package app.config;

import app.ConfigException;
import app.DocumentInfo;
import app.PageSettings;
import app.PdfConverter;
import app.PropertyList;
import app.ui2.ConsoleLogger;
import app.ui2.Logger;
import util.FileUtils;
import util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/** コマンドラインからのPDF変換。. */
public final class CommandRunner {

  /** 原稿ファイル。 */
  private final List<String> inputs = new ArrayList<String>();

  /** 設定XMLファイルのパス、または保存された設定名。 */
  private String settings = null;

  /** 原稿ファイルの文字コード。null のときは標準。 */
  private String charset = null;

  /** 出力ファイル。null のときは原稿ファイルの拡張子を .pdf にしたもの。 */
  private String output = null;

  /** 引数が正しいとき true。 */
  private boolean valid = true;

  /**
   * コンストラクタ。引数を解析する。.
   * @param args コマンドライン引数
   */
  public CommandRunner(String[] args) {
    // Any argument that does not start with a hyphen is a manuscript, wherever it appears; for
    // example "-s A a.txt -e UTF-8 b.txt" gives the inputs a.txt and b.txt.
    for (int i = 0; i < args.length; ++i) {
      String arg = args[i];
      if (!arg.startsWith("-")) {
        inputs.add(arg);
        continue;
      }
      // Every option takes the next argument as its value.
      if (i + 1 >= args.length) {
        valid = false;
        return;
      }
      String value = args[++i];
      if (arg.equals("-s")) {
        settings = value;
      } else if (arg.equals("-e")) {
        charset = value;
      } else if (arg.equals("-o")) {
        output = value;
      } else {
        // An unknown option stops parsing at once and leaves the command invalid, so later
        // arguments are never read.
        valid = false;
        return;
      }
    }
    // One output file can only be given for one manuscript.
    if (inputs.isEmpty() || settings == null
        || (output != null && inputs.size() != 1)) {
      // For example "-s A -o out.pdf a.txt b.txt" is rejected, and so is any command without -s or
      // without a manuscript.
      valid = false;
    }
  }

  /**
   * 引数が正しいかどうか。.
   * @return 変換を実行できるとき true
   */
  public boolean isValid() {
    return valid;
  }

  /** 使い方を表示。. */
  public static void printUsage() {
    System.out.println(
        "使い方: java Entry -s 設定 [-e 文字コード] [-o 出力ファイル] 原稿ファイル...");
    System.out.println(
        "  -s 設定        設定XMLファイルのパス、または保存された設定名");
    System.out.println(
        "  -e 文字コード  原稿ファイルの文字コード (UTF-8, UTF-16LE, UTF-16BE など)");
    System.out.println(
        "  -o 出力ファイル 出力PDFファイル (原稿ファイルが一つのときのみ。"
        + "省略時は原稿ファイルの拡張子を .pdf にしたもの)");
  }

  /** 変換を実行。メッセージは標準出力に出る。. */
  public void run() {
    Logger logger = new ConsoleLogger();
    PageSettings page = loadSettings(settings, logger);
    if (page == null) {
      return;
    }
    DocumentInfo docinfo = new DocumentInfo();
    // As in Entry.start, one logger serves all files, so files after the first error are skipped.
    for (String input : inputs) {
      File file = new File(input);
      // Without -o each output is written beside its manuscript with the extension replaced, so
      // a.txt becomes a.pdf in the same directory; a new converter is made for each file, so the
      // charset is set on each one.
      String outfile = (output != null) ? output
          : FileUtils.replaceExtension(file, ".pdf").getAbsolutePath();
      PdfConverter converter = new PdfConverter(page);
      if (charset != null) {
        converter.setCharset(charset);
      }
      converter.convert(file.getAbsolutePath(), outfile, docinfo, logger);
    }
  }

  /**
   * 設定を読み込む。設定XMLファイルがあればそれを、なければ保存された設定名として探す。.
   * @param settings 設定XMLファイルのパス、または保存された設定名
   * @param log エラーの出力先
   * @return 設定。読み込めないときは log にエラーを出して null
   */
  public static PageSettings loadSettings(String settings, Logger log) {
    File file = new File(settings);
    // A value that is not an existing file and does not end in .xml (case-insensitively) is looked
    // up as a stored settings title, so a missing "a.XML" reports a missing file rather than a
    // missing title.
    if (!file.isFile() && !settings.toLowerCase().endsWith(".xml")) {
      PropertyList list = new PropertyList();
      // Falls back to the built-in samples when nothing is stored.
      list.loadFromPrefs();
      PageSettings page = list.findByTitle(settings);
      if (page == null) {
        log.error("設定が見つかりません。[" + settings + "]");
      }
      return page;
    }
    if (!file.isFile()) {
      log.error("設定ファイルが見つかりません。[" + settings + "]");
      return null;
    }
    FileInputStream input = null;
    try {
      input = new FileInputStream(file);
      final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // 外部エンティティ・外部DTDを読み込まない
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      final Document document = factory.newDocumentBuilder().parse(input);
      // A ConfigException from the settings content is logged with its own message, and any other
      // failure, such as malformed XML or an I/O error, is logged with the file name; in both
      // cases the stream is closed and null is returned.
      return PageSettings.fromElement(document.getDocumentElement(), -1);
    } catch (ConfigException e) {
      log.error(e.getMessage());
    } catch (Exception e) {
      log.error("設定ファイルを読み込めません。[" + file.getName() + "] " + e.getMessage());
    } finally {
      IoUtils.closeQuietly(input);
    }
    return null;
  }
}
