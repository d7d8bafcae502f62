/*
 * Converts one fixed Japanese manuscript with each of the eight built-in page settings and reloads
 * the PDF with PDFBox to check page count, page numbers, paper size, text order, the ruled box,
 * the caption note and the outline. sample supplies the settings with local fonts, and convert
 * writes the text and its figure into the temp directory before running PdfConverter. Two more
 * tests cover two pages per sheet, a calendar range, and the errors logged for unusable paths.
 */
package app.render;

import static org.junit.jupiter.api.Assertions.*;

import app.DocumentInfo;
import app.PageSettings;
import app.PdfConverter;
import app.PdfSource;
import app.PropertyList;
import app.ui2.BufferLogger;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** 原稿を組み込みの8設定で PDF に変換する。 */
class ConvertTest {
  static final String GOTHIC = "/usr/share/fonts/opentype/ipafont-gothic/ipag.ttf";
  static final String MINCHO = "/usr/share/fonts/opentype/ipafont-mincho/ipam.ttf";
  /**
   * The markup asks for two headings, ruby, emphasis dots, an indented block, a ruled box, a 40×30
   * figure with a caption and a page break; the repeated sentence makes the second chapter run
   * over several pages.
   */
  static final String TEXT = "試しの題名\n著者名\n\n"
      + "第一章［＃「第一章」は大見出し］\n"
      + "本文の漢字《かんじ》と強調［＃「強調」に傍点］です。\n"
      + "［＃ここから２字下げ］\n字下げの段落です。\n［＃ここで字下げ終わり］\n"
      + "［＃ここから罫囲み］\n囲みの中の文です。\n［＃ここで罫囲み終わり］\n"
      + "［＃挿絵（fig.png、横40×縦30）入る］\n［＃「図の説明文」はキャプション］\n"
      + "［＃改ページ］\n"
      + "第二章［＃「第二章」は中見出し］\n"
      + "長い本文が続きます。".repeat(120) + "\n終わりの文。\n";

  @TempDir Path dir;

  /**
   * Takes the settings at index from a freshly reset PropertyList and points all nine font slots
   * at local files, even slots at Mincho and odd slots at Gothic, so the conversion does not
   * depend on the fonts the defaults name.
   */
  static PageSettings sample(int index) {
    PropertyList list = new PropertyList();
    list.reset();
    List<PageSettings> all = new ArrayList<>();
    list.forEach(all::add);
    PageSettings s = all.get(index);
    PdfSource[] slots = {s.textFont, s.boldFont, s.italicFont, s.boldItalicFont, s.sectionFonts[0],
        s.sectionFonts[1], s.sectionFonts[2], s.rubyFont, s.pageFont};
    for (int i = 0; i < slots.length; i++) {
      slots[i].file = new File(i % 2 == 0 ? MINCHO : GOTHIC);
      slots[i].fontIndex = -1;
    }
    return s;
  }

  File convert(PageSettings s, BufferLogger log) throws Exception {
    // The figure markup names fig.png, so it is written into the same directory as in.txt before
    // converting.
    ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png",
        dir.resolve("fig.png").toFile());
    Path in = dir.resolve("in.txt");
    Files.writeString(in, TEXT, StandardCharsets.UTF_8);
    File out = dir.resolve("out.pdf").toFile();
    new PdfConverter(s).convert(in.toString(), out.toString(), new DocumentInfo(), log);
    return out;
  }

  @ParameterizedTest
  @CsvSource({"0,4", "1,4", "2,3", "3,4", "4,6", "5,7", "6,5", "7,6"})
  void convertsEverySample(int index, int pages) throws Exception {
    PageSettings s = sample(index);
    BufferLogger log = new BufferLogger();
    File out = convert(s, log);
    assertFalse(log.hasErrors(), log.getErrors().toString());
    try (PDDocument doc = Loader.loadPDF(out)) {
      assertEquals(pages, doc.getNumberOfPages());
      PDFTextStripper strip = new PDFTextStripper();
      // Only when pageX is not 0: stripping every non-digit from page p must leave exactly p, so
      // no other digit may appear in that page's text.
      for (int p = 1; s.pageX != 0 && p <= pages; p++) {
        strip.setStartPage(p);
        strip.setEndPage(p);
        assertEquals(String.valueOf(p), strip.getText(doc).replaceAll("[^0-9]", ""));
      }
      PDPage first = doc.getPage(0);
      List<String> ops = new ArrayList<>();
      for (Object o : new PDFStreamParser(first).parse()) {
        if (o instanceof Operator) ops.add(((Operator) o).getName());
      }
      assertTrue(ops.contains("re") && !ops.contains("f"), "罫囲み is a stroked box: " + ops);
      assertEquals(s.paperSize.width, first.getMediaBox().getWidth(), 0.5);
      assertEquals(s.paperSize.height, first.getMediaBox().getHeight(), 0.5);
      String text = new PDFTextStripper().getText(doc).replaceAll("\\s", "");
      int at = -1;
      // Each part must be found after the previous match, which checks reading order across pages
      // once whitespace is removed.
      for (String part : new String[] {"第一章", "本文の漢字", "字下げの段落", "囲みの中", "第二章", "終わりの文"}) {
        int next = text.indexOf(part, at + 1);
        assertTrue(next > at, part + " in " + text);
        at = next;
      }
      boolean caption = false;
      for (PDPage p : doc.getPages()) {
        for (PDAnnotation a : p.getAnnotations()) {
          // The caption becomes a note annotation whose contents are the caption text and whose
          // Name is Comment, on whichever page it lands.
          caption |= "図の説明文".equals(a.getContents()) && "Comment".equals(a.getCOSObject().getNameAsString("Name"));
        }
      }
      assertTrue(caption, "caption note");
      if (s.outputOutline) {
        PDOutlineItem item = doc.getDocumentCatalog().getDocumentOutline().getFirstChild();
        assertEquals("第一章", item.getTitle());
      }
    }
  }

  @Test
  void twoPagesPerSheetAndCalendarEnd() throws Exception {
    PageSettings s = sample(2);
    s.pageAggregate = 1;
    try (PDDocument doc = Loader.loadPDF(convert(s, new BufferLogger()))) {
      // With pageAggregate 1 the sheet is two papers wide plus both aggregate margins and the gap;
      // for example a 595-wide paper with 10-point margins and a 20-point gap gives 1230.
      assertEquals(s.paperSize.width * 2 + s.aggregateMargin.left + s.aggregateMargin.right
          + s.aggregateSpace, doc.getPage(0).getMediaBox().getWidth(), 0.5);
    }
    s = sample(7);
    s.yearFrom = s.yearTo = 2026;
    s.monthFrom = 1;
    s.monthTo = 2;
    BufferLogger log = new BufferLogger();
    try (PDDocument doc = Loader.loadPDF(convert(s, log))) {
      assertEquals(2, doc.getNumberOfPages());
      assertFalse(log.hasErrors(), log.getErrors().toString());
    }
  }

  @Test
  void refusesBadFiles() throws Exception {
    Path in = dir.resolve("in.txt");
    Files.writeString(in, "本文\n");
    // Each case holds an input path, an output path and a fragment the logged errors must contain:
    // a missing input, a directory as output, an output that reaches the input through a '.'
    // segment, and an output in a directory that does not exist.
    String[][] cases = {{dir.resolve("none.txt").toString(), dir.resolve("a.pdf").toString(), "入力ファイルが見つかりません"},
        {in.toString(), dir.toString(), "出力ファイルが不適切です"},
        {in.toString(), dir.resolve(".").resolve("in.txt").toString(), "入力ファイルと出力ファイルが同じです"},
        {in.toString(), dir.resolve("none").resolve("out.pdf").toString(), "out.pdf"}};
    for (String[] c : cases) {
      BufferLogger log = new BufferLogger();
      new PdfConverter(sample(2)).convert(c[0], c[1], null, log);
      assertTrue(log.getErrors().toString().contains(c[2]), log.getErrors().toString());
    }
    // The input is unchanged after all four cases, and the first case left no a.pdf behind.
    assertEquals("本文\n", Files.readString(in));
    assertFalse(new File(dir.toFile(), "a.pdf").exists());
  }
}
