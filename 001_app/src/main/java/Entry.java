/*
 * Starts the program in one of two ways: with no arguments, or when the command-line check fails,
 * it opens MainFrame; otherwise CommandRunner parses and runs the arguments. The same check also
 * guards start, which converts a batch of files with one shared settings object and one shared
 * logger.
 */
import app.config.CommandRunner;
import app.DocumentInfo;
import app.PageSettings;
import app.PdfConverter;
import app.PropertyList;
import app.print.MainFrame;
import app.ui2.BufferLogger;
import util.FileUtils;

import java.io.File;

/** アプリケーションの起動クラス. */
public class Entry {

  /** プログラムの開始位置. */
  public static void main(String[] args) {
    if (args.length == 0 || !checkEnvironment()) {
      new MainFrame();
    } else {
      CommandRunner cr = new CommandRunner(args);
      if (!cr.isValid()) {
        CommandRunner.printUsage();
        return;
      }
      cr.run();
    }
  }

  /**
   * コマンド実行環境の確認.
   * @return コマンドラインで変換可能なときに true
   */
  private static boolean checkEnvironment() {
    if (!DocumentInfo.hasStoredProperty()) {
      return false;
    }
    // The stored list is loaded for its side effect of setting PdfConverter.licenseKey from the
    // saved key, which checkLicense reads on the next line; the boolean result is ignored.
    new PropertyList().loadFromPrefs();
    int st = PdfConverter.checkLicense();
    if (st == PdfConverter.LICENSE_OK) {
      return true;
    }
    return false;
  }

  /**
   * 原稿ファイルを変換. エラーメッセージを返す。
   * @param files 原稿ファイルリスト
   * @param properties 設定XMLファイルのパス、またはPDF設定名
   * @param charset 原稿ファイルの文字コード。null のときは標準
   * @return エラーの内容。ない場合は null
   */
  public static CharSequence start(
      File[] files, String properties, String charset) {

    // When the check fails, the window is opened and null is returned, so a null result does not
    // by itself mean the files were converted.
    if (!checkEnvironment()) {
      new MainFrame();
      return null;
    }
    PdfConverter converter;
    BufferLogger logger = new BufferLogger();

    PageSettings settings = CommandRunner.loadSettings(
        properties, logger);
    if (settings == null) {
      return logger.getErrors();
    }

    DocumentInfo docinfo = new DocumentInfo();

    for (File file : files) {
      converter = new PdfConverter(settings);
      if (charset != null) {
        converter.setCharset(charset);
      }
      converter.convert(
        file.getAbsolutePath(),
        FileUtils.replaceExtension(file, ".pdf").getAbsolutePath(),
        docinfo, logger);
    }

    // 複数ファイル処理時に、
    // 最低一箇所に失敗するとエラーになることに注意
    if (logger.hasErrors()) {
      return logger.getErrors();
    } else {
      return null;
    }
  }
}
