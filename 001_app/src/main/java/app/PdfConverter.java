package app;

import app.manuscript.ManuscriptReader;
import app.manuscript.TokenList;
import app.render.PageRenderer;
import app.ui2.Logger;
import util.FileUtils;
import util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** PDF変換処理クラス。アプリケーションの頂点。. */
public final class PdfConverter {

  /** 設定情報。 */
  private final PageSettings settings;

  /** 原稿ファイルの文字コード。null のときは標準。 */
  private String charset = null;

  /** ライセンス許諾関連情報。有効性は判定されていない。 */
  public static String licenseKey = null;

  /**
   * コンストラクタ。
   * @param inSettings 設定
   */
  public PdfConverter(PageSettings inSettings) {
    settings = inSettings;
  }

  /**
   * 原稿ファイルの文字コードを設定.
   * @param charsetName 文字コード名
   */
  public final void setCharset(String charsetName) {
    charset = charsetName;
  }

  /**
   * PDF変換の実行。.
   * @param infilename 入力ファイル
   * @param outfilename 出力ファイル
   * @param docinfo 文書プロパティ
   * @param logger ログの出力先
   */
  public final void convert(String infilename, String outfilename,
      DocumentInfo docinfo, Logger logger) {
    // Settings are validated only while the logger is clean; any earlier error also makes the
    // checks below return before converting.
    if (!logger.hasErrors()) {
      settings.validate(logger, true);
    }
    File infile = FileUtils.toFile(infilename);
    File outfile = FileUtils.toFile(outfilename);

    if (!infile.isFile()) {
      logger.error(
          "入力ファイルが見つかりません。[" + infile.getName() + "]");
    }
    if (outfile.isDirectory()) {
      logger.error(
          "出力ファイルが不適切です。[" + outfile.getName() + "]");
    }
    try {
      if (infile.getCanonicalFile().equals(outfile.getCanonicalFile())) {
        logger.error("入力ファイルと出力ファイルが同じです。");
      }
    } catch (IOException e) {
      logger.error(e.getMessage());
    }
    if (logger.hasErrors()) {
      return;
    }
    if (docinfo == null) {
      docinfo = new DocumentInfo();
    }
    // 文章を読み込み、PDFに出力
    convertFile(infile, outfile, docinfo, logger);
  }

  /**
   * 製品ライセンス番号の有効性を検証.
   * @return 製品ライセンスの状態
   * (PdfConverter の LICENSE_* を参照)
   */
  public static int checkLicense() {
    if (licenseKey == null) {
      return LICENSE_NONE;
    }
    // This loop runs once so that the catch blocks can break out to the error result below.
    for (int i = 0; i < 1; i++) {
      final byte[] md5r = {
        -26, -71, -1, -75, 25, 102, -65, -49,
        -30, 123, -64, 76, 21, 113, -38, 42,
      };
      // -- 入力値の整形 --
      Pattern pi = Pattern.compile(EncodedStrings.getString5());
      Matcher mi = pi.matcher(licenseKey);
      // When the key matches the pattern, only its first group, trimmed, is kept; licenseKey is
      // overwritten with this form, which PropertyList.save later writes.
      if (mi.matches()) {
        licenseKey = mi.group(1).trim();
      }
      try {
        String r = EncodedStrings.getString6();
        // The key has one character replaced, then the MD5 of its UTF-16LE bytes must equal md5r.
        licenseKey = licenseKey.replace(r.charAt(0), r.charAt(1));
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(licenseKey.getBytes("UTF-16LE"));
        if (Arrays.equals(md5r, md.digest())) {
          return LICENSE_OK;
        } else {
          return LICENSE_NONE;
        }
      } catch (NoSuchAlgorithmException e) {
        break;
      } catch (UnsupportedEncodingException e) {
        break;
      }
    }
    // A missing algorithm or charset clears the key, so later calls return LICENSE_NONE.
    licenseKey = null;
    return LICENSE_ERROR;
  }

  public static final int LICENSE_OK = 0;
  public static final int LICENSE_NONE = 1;
  public static final int LICENSE_ERROR = 2;

  /**
   * ファイルの読み込みを実行。.
   * @param infile 入力ファイル
   * @param outfile 出力ファイル
   * @param docinfo 文書情報
   * @param logger エラーメッセージクラス
   */
  private void convertFile(
      File infile, File outfile, DocumentInfo docinfo, Logger logger) {
    PageRenderer renderer = null;
    ManuscriptReader reader = null;
    try {
      reader =
          new ManuscriptReader(infile, charset);
      if (reader.isSkippingHeader()) {
        logger.warn("注記コメントの終りが見つかりません。");
      }

      renderer = new PageRenderer(
          settings, outfile, infile.getParentFile(), logger,
          licenseKey);

      renderer.applyMetadata(docinfo, reader);

      TokenList token;
      while ((token = reader.readNext()) != null) {
        List<String> messages = token.getMessages();
        for (String message : messages) {
          // Each message the line got while it was read is logged as a warning with its line
          // number before the line is rendered.
          logger.warn(token.getLineNumber() + ":" + message);
        }
        renderer.renderTokens(token);
      }
      renderer.refresh(true);
    } catch (StopException stop) {
      // A StopException ends rendering early and the output is finished without the queued
      // images; a failure here, including a renderer that was never created, is logged.
      try {
        renderer.refresh(false);
      } catch (Exception e) {
        logger.error(e.getMessage());
      }
    } catch (Exception e) {
      logger.error(e.getMessage());
    } finally {
      // Both are closed on every path, the reader first.
      IoUtils.closeQuietly(reader);
      IoUtils.closeQuietly(renderer);
    }
  }
}
