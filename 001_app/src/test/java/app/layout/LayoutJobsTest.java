/*
 * Converts short manuscripts with built-in profiles and checks where page 1 puts each glyph and
 * rule. convert writes the text, runs PdfConverter and fails on any logged error. It then collects
 * characters through PDFTextStripper, and line endpoints and the rectangle count through a
 * PDFGraphicsStreamEngine. Coordinates are mapped to along (the reading direction) and across
 * (between lines, in reading order) for both vertical and horizontal text. That lets lines(),
 * text() and find() treat both directions the same way.
 */
package app.layout;

import static org.junit.jupiter.api.Assertions.*;

import app.DocumentInfo;
import app.PageSettings;
import app.PdfConverter;
import app.PdfSource;
import app.PropertyList;
import app.ui2.BufferLogger;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.awt.geom.Point2D;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.PDFGraphicsStreamEngine;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.PDImage;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** 行の組版: 折り返し、禁則、字下げ・地付き・字上げ、字詰め、ルビ・傍点・傍線・注記、縦中横・割り注、見出しの警告。 */
class LayoutJobsTest {
  @TempDir Path dir;
  BufferLogger log = new BufferLogger();
  /**
   * strokes and rects build up over every convert call within one test. JUnit's default instance
   * per test method starts each test empty.
   */
  List<double[]> strokes = new ArrayList<>(); // 1 ページ目の線の端点 {along, across}
  int rects;

  /** 1 字: along = 行方向の位置、across = 行の位置 (縦組では右から左へ)、size = 文字の大きさ。 */
  record G(String c, double along, double across, double size) {}

  /** 組み込み設定: 0 縦組 (書式1)、2 横組 (書式0、行末揃え)、4 原稿用紙風 (書式2)。 */
  static PageSettings settings(int index) {
    PropertyList list = new PropertyList();
    list.reset();
    List<PageSettings> all = new ArrayList<>();
    list.forEach(all::add);
    // The index follows the order in which reset() adds the samples.
    PageSettings s = all.get(index);
    for (PdfSource f : new PdfSource[] {s.textFont, s.boldFont, s.italicFont, s.boldItalicFont,
        s.sectionFonts[0], s.sectionFonts[1], s.sectionFonts[2], s.rubyFont, s.pageFont}) {
      // Every slot uses one Mincho file, so only that font must be installed.
      f.file = new File("/usr/share/fonts/opentype/ipafont-mincho/ipam.ttf");
      f.fontIndex = -1;
    }
    return s;
  }

  /** 原稿を変換して 1 ページ目の文字を返す。 */
  List<G> convert(boolean vertical, String text) throws Exception {
    return convert(settings(vertical ? 0 : 2), text);
  }

  List<G> convert(PageSettings s, String text) throws Exception {
    boolean vertical = s.isVertical();
    Path in = dir.resolve("in.txt");
    Files.writeString(in, text);
    File out = dir.resolve("out.pdf").toFile();
    new PdfConverter(s).convert(in.toString(), out.toString(), new DocumentInfo(), log);
    assertFalse(log.hasErrors(), log.getErrors().toString());
    List<G> glyphs = new ArrayList<>();
    try (PDDocument doc = Loader.loadPDF(out)) {
      PDFTextStripper stripper = new PDFTextStripper() {
        @Override
        protected void processTextPosition(TextPosition t) {
          // In vertical text the stripper's y runs down the column, and negating x turns
          // right-to-left columns into ascending across. In horizontal text, top-down y orders
          // lines top to bottom.
          glyphs.add(vertical ? new G(t.getUnicode(), t.getY(), -t.getX(), t.getFontSizeInPt())
              : new G(t.getUnicode(), t.getX(), t.getY(), t.getFontSizeInPt()));
        }
      };
      stripper.setEndPage(1);
      stripper.getText(doc);
      // The graphics engine reports y upward from the page bottom, so h - y converts it to the
      // stripper's top-down y before the same along/across mapping.
      float h = doc.getPage(0).getMediaBox().getHeight();
      new PDFGraphicsStreamEngine(doc.getPage(0)) { // 線の端点と矩形の数
        public void lineTo(float x, float y) { strokes.add(vertical ? new double[] {h - y, -x} : new double[] {x, h - y}); }
        // moveTo is recorded like lineTo, so both ends of each segment land in strokes.
        public void moveTo(float x, float y) { lineTo(x, y); }
        public void appendRectangle(Point2D a, Point2D b, Point2D c, Point2D d) { rects++; }
        public Point2D getCurrentPoint() { return new Point2D.Float(); }
        public void drawImage(PDImage i) {} public void clip(int r) {} public void closePath() {}
        public void curveTo(float a, float b, float c, float d, float e, float f) {} public void endPath() {}
        public void strokePath() {} public void fillPath(int r) {} public void fillAndStrokePath(int r) {}
        public void shadingFill(COSName n) {}
      }.processPage(doc.getPage(0));
    }
    return glyphs;
  }

  /** 本文の大きさの文字を行ごとにまとめる (行の順、行の中は行方向の順)。 */
  static List<List<G>> lines(List<G> glyphs, double size) {
    TreeMap<Long, List<G>> map = new TreeMap<>();
    for (G g : glyphs) {
      // Only glyphs within 0.1 pt of size are kept, which drops ruby, marks and other sizes.
      if (Math.abs(g.size - size) < 0.1) {
        // Lines are keyed by across rounded to whole points, so glyphs of one line must agree
        // within that rounding. The TreeMap returns lines in across order.
        map.computeIfAbsent(Math.round(g.across), k -> new ArrayList<>()).add(g);
      }
    }
    List<List<G>> result = new ArrayList<>(map.values());
    result.forEach(l -> l.sort((a, b) -> Double.compare(a.along, b.along)));
    return result;
  }

  static String text(List<G> line) {
    return line.stream().map(G::c).reduce("", String::concat);
  }

  static G find(List<G> glyphs, String c, int nth) {
    // nth counts matches from zero; a missing character fails with the character as the message.
    return glyphs.stream().filter(g -> g.c.equals(c)).skip(nth).findFirst().orElseThrow(() -> new AssertionError(c));
  }

  @ParameterizedTest
  @ValueSource(booleans = {false, true})
  void wrapsAtPageWidthWithKinsoku(boolean vertical) throws Exception {
    PageSettings s = settings(vertical ? 0 : 2);
    // span is the usable line length, the paper minus both margins in the reading direction.
    double span = vertical ? s.paperSize.height - s.margin.top - s.margin.bottom
        : s.paperSize.width - s.margin.left - s.margin.right;
    // n 11-pt characters with charSpace gaps fit when n×11 + (n−1)×charSpace ≤ span, so n = ⌊(span
    // + charSpace)/(11 + charSpace)⌋. For example, span 400 and charSpace 1 give ⌊401/12⌋ = 33.
    int n = (int) ((span + s.charSpace) / (11 + s.charSpace));
    List<List<G>> full = lines(convert(vertical, "題\n" + "あ".repeat(150) + "\n"), 11);
    List<Integer> want = new ArrayList<>();
    // The 150 あ should fill lines of n with the remainder last. For example, n = 40 gives [40, 40,
    // 40, 30].
    for (int rest = 150; rest > 0; rest -= n) want.add(Math.min(n, rest));
    // Group 0 is the 題 line, so counting starts at 1.
    assertEquals(want, full.subList(1, full.size()).stream().map(List::size).toList());
    // 」 と 。 が行頭に来る位置: 行末揃えの横組は前の文字ごと送り、縦組は行末にぶら下げる。
    List<List<G>> k = lines(convert(vertical, "題\n" + "あ".repeat(n - 1) + "い」"
        + "あ".repeat(vertical ? n - 2 : n - 3) + "う。え\n"), 11);
    String l1 = text(k.get(1)), l2 = text(k.get(2)), l3 = text(k.get(3));
    assertTrue(vertical ? l1.endsWith("い」") && l1.length() == n + 1 && l2.endsWith("う。") && l3.equals("え")
        : l2.startsWith("い」") && l3.equals("う。え"), l1 + "/" + l2 + "/" + l3);
  }

  @Test
  void indentsAndEndsLines() throws Exception {
    String body = "あ".repeat(60);
    List<List<G>> l = lines(convert(false, "題\n" + body + "\n［＃ここから２字下げ］\n" + body
        + "\n［＃ここで字下げ終わり］\n［＃地付き］いう\n［＃地から３字上げ］えお\n前［＃地付き］後\n"), 11);
    double start = l.get(2).get(0).along, pitch = l.get(2).get(1).along - start;
    double end = l.get(1).get(l.get(1).size() - 1).along;
    assertEquals(start + 2 * pitch, l.get(3).get(0).along, 0.01);
    assertEquals(start + 2 * pitch, l.get(4).get(0).along, 0.01);
    // 地付き puts the last character on the line end. 地から３字上げ ends three pitches short. 前 stays at
    // the start while 後 moves to the end of the same line.
    assertEquals(end, find(l.get(5), "う", 0).along, 0.01);
    assertEquals(end - 3 * pitch, find(l.get(6), "お", 0).along, 0.01);
    assertEquals(start, find(l.get(7), "前", 0).along, 0.01);
    assertEquals(end, find(l.get(7), "後", 0).along, 0.01);
  }

  @Test
  void fixedCountBlockBreaksAtItsCount() throws Exception {
    List<List<G>> l = lines(convert(true, "題\n［＃ここから１０字詰め］\n" + "あ".repeat(25)
        + "\n［＃ここで字詰め終わり］\n" + "い".repeat(25) + "\n"), 11);
    // Inside the 10-character block, 25 あ break 10, 10, 5. After the block, 25 い fit on one normal
    // vertical line.
    assertEquals(List.of(10, 10, 5, 25), l.subList(1, 5).stream().map(List::size).toList());
  }

  @ParameterizedTest
  @ValueSource(booleans = {false, true})
  void marksSitBesideTheirBase(boolean vertical) throws Exception {
    List<G> g = convert(vertical, "題\n本文の漢字《かんじ》と強調［＃「強調」に傍点］と線［＃「線」に傍線］"
        + "と誤り［＃「誤り」に「ママ」の注記］。\n");
    G kan = find(g, "漢", 0), ji = find(g, "字", 0), sen = find(g, "線", 0);
    // Marks belong on the smaller-across side of the base line: right in vertical text, above in
    // horizontal. They must lie within 15 pt of it.
    double base = kan.across;
    for (String c : new String[] {"か", "ん", "じ", "マ"}) { // ルビと注記: 親文字の範囲で行の右 (横組は上)
      G r = find(g, c, 0);
      G[] span = c.equals("マ") ? new G[] {find(g, "誤", 0), find(g, "り", 0)} : new G[] {kan, ji};
      // Ruby and the ママ note may overhang their base slightly, from 5 before the first base glyph
      // to 6 after the last.
      assertTrue(r.along > span[0].along - 5 && r.along < span[1].along + 6 && r.across < base && r.across > base - 15, c);
    }
    for (int i = 0; i < 2; i++) { // 傍点: 各親文字の中央
      G dot = find(g, "・", i), b = find(g, "強調".substring(i, i + 1), 0);
      // Each emphasis dot must lie within 3.5 along of the character it marks.
      assertTrue(Math.abs(dot.along - b.along) < 3.5 && dot.across < base && dot.across > base - 15);
    }
    // 傍線: 「線」の一字分の長さ、行のすぐ外 (横組は下)
    List<double[]> near = strokes.stream().filter(p -> Math.abs(p[1] - base) < 15).toList();
    // Exactly two endpoints lie near the line, meaning one segment. Its length of 11 equals one
    // 11-pt character.
    assertEquals(2, near.size());
    assertEquals(11, Math.abs(near.get(1)[0] - near.get(0)[0]), 0.01);
    double from = Math.min(near.get(0)[0], near.get(1)[0]);
    // The segment must start between 10.5 before and 0.5 after 線's along position.
    assertTrue(from > sen.along - 10.5 && from < sen.along + 0.5);
  }

  @Test
  void verticalRunsAndTwoLineNotes() throws Exception {
    List<G> g = convert(true, "題\n平成25［＃「25」は縦中横］年、注［＃割り注］小さな注記の文と｜仮《かり》の｜字《じ》"
        + "［＃割り注終わり］です。ab［＃「ab」は行右小書き］\n");
    G two = find(g, "2", 0), five = find(g, "5", 0), note = find(g, "注", 0);
    // The digits of 25 share one along position. They sit 5.5 apart across, half of 11, and 年
    // follows 13 further on.
    assertEquals(two.along, five.along, 0.01); // 縦中横: 一字分に横に並ぶ
    assertEquals(two.along + 13, find(g, "年", 0).along, 0.01);
    assertEquals(5.5, two.across - five.across, 0.01);
    // 割り注: 小さな文字の二行が本文の行の中に入り、ルビは括弧で一つずつ後ろに出る
    List<List<G>> cols = lines(g.stream().filter(x -> x.size < 6).toList(), 4);
    // The warichu glyphs are drawn at 4 pt in exactly two columns. Read first column then second,
    // they give the note with its ruby written inline in 《》.
    assertEquals(2, cols.size());
    assertEquals("小さな注記の文と仮《かり》の字《じ》", text(cols.get(0)) + text(cols.get(1)));
    // Both columns start within one character across of 注 and lie along between 注 and で.
    assertTrue(cols.stream().allMatch(c -> Math.abs(c.get(0).across - note.across) < 11
        && c.get(0).along > note.along && c.get(c.size() - 1).along < find(g, "で", 0).along));
    // 行右小書き: 半角の並びも小書きのまま (縦組の半角の並びに移るとき小書きが消えていた)
    assertEquals(5, find(g, "b", 0).size, 0.01);
  }

  @Test
  void gridKuntenAtLineStartTakesWholeCells() throws Exception {
    // 原稿用紙風: 行頭の訓点は字下げのマス数 × マス幅 (22.5) の位置
    List<G> g = convert(settings(4), "題\n［＃２字下げ］［＃レ］あ\n［＃３字下げ］［＃レ］あ\n");
    // The two レ stand at indents 2 and 3, so they are exactly one cell, 22.5, apart.
    assertEquals(22.5, find(g, "レ", 1).along - find(g, "レ", 0).along, 0.01);
  }

  @Test
  void unclosedHeadingBlockWarnsWithItsLine() throws Exception {
    // 小見出し (level 2) は styleLines の範囲外を読んで落ちていた
    convert(false, "題\n本文\n\n［＃ここから小見出し］\n見出し\n");
    // The warning is prefixed with the manuscript line number of the block start, 4.
    assertTrue(log.getWarnings().toString().contains("4:見出しの終了注記がありません。"));
  }

  @Test
  void inlineFrameEndingAtLineEndIsClosed() throws Exception {
    convert(false, "題\n" + "あ".repeat(40) + "囲み［＃「囲み」は罫囲み］" + "あ".repeat(5) + "\n");
    // A frame reaching the line end draws one rectangle and no separate line segments.
    assertEquals(1, rects);
    assertEquals(List.of(), strokes);
  }
}
