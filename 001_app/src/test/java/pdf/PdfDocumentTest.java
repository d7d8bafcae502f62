/*
 * Writes a two-page PDF with PdfDocument, ContentStream, outline entries and a text annotation,
 * then reopens it with PDFBox to check it in two font modes. write puts the same three lines on
 * each page in horizontal IPA Gothic, vertical IPA Gothic and Noto CJK, adds a PNG with
 * transparency, a JPEG and a note to page 1, and adds an outline entry per page. check verifies
 * what both modes share and returns the three fonts, so each test can inspect embedding, subset
 * names, CID ordering and widths.
 */
package pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.ContentStream;
import app.util.Point;
import app.util.Rect;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.font.PDCIDFontType2;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PdfDocumentTest {
  static final File IPA = new File("/usr/share/fonts/opentype/ipafont-gothic/ipag.ttf");
  static final File NOTO = new File("/usr/share/fonts/opentype/noto/NotoSansCJK-Regular.ttc");
  static final String[] LINES = {"横書きの日本語です。", "縦書き「漢字」ー", "源ノ角ゴシックＡ"};

  @TempDir Path dir;

  /** Two pages of IPA Gothic (horizontal, vertical) and Noto CJK text; page 1 has a PNG, a JPEG and a note. */
  private PDDocument write(int embedMode) throws Exception {
    File out = dir.resolve("out" + embedMode + ".pdf").toFile();
    PdfDocument doc = new PdfDocument(out);
    doc.setTitle("試験文書");
    doc.setAuthor("青空 太郎");
    // The second font is the vertical one that check reads back as F1V; embedMode 0 yields
    // embedded subsets and 2 yields unembedded Japan1 fonts, as the tests below assert.
    PdfFont[] fonts = {doc.loadFont(IPA, false, embedMode), doc.loadFont(IPA, true, embedMode),
        doc.loadFontFromCollection(NOTO, 0, false, embedMode)};
    OutlineEntry root = new OutlineEntry();
    ContentStream text = new ContentStream();
    for (int p = 0; p < 2; p++) {
      PageStream page = doc.newPage();
      // One ContentStream is reused, and reset attaches it to each new page before drawing.
      text.reset(page, 0);
      for (int i = 0; i < 3; i++) {
        text.setFont(fonts[i], 20);
        text.moveTo(i == 1 ? 500 : 40, i == 1 ? 700 : 780 - i * 360);
        text.showText(LINES[i]);
      }
      OutlineEntry entry = new OutlineEntry("第" + (p + 1) + "章");
      // Each chapter entry points at (0, 800) on its own page, and check follows the second one to
      // page 2.
      entry.setDestination(page.newDestination(new Point(0, 800)));
      root.addChild(entry);
      if (p == 0) {
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB);
        // One half-transparent pixel gives the PNG an alpha channel, which check expects to come
        // out as a soft mask.
        image.setRGB(1, 1, 0x80ff0000);
        int x = 40;
        for (String format : new String[] {"png", "jpg"}) {
          File file = dir.resolve("image." + format).toFile();
          // The JPEG is written from the opaque RGB copy that rgb makes.
          ImageIO.write(format.equals("png") ? image : rgb(image), format, file);
          PdfImage pdfImage = doc.loadImage(file);
          page.addResource(pdfImage);
          page.getPainterAt(2).drawImage(pdfImage, new Rect(x, 500, x + 80, 540));
          // Images sit side by side at x 40 and 140, each 80 wide and 40 high.
          x += 100;
        }
        page.addAnnotation(doc.addAnnotation(new TextAnnotation("注釈です", new Rect(40, 600, 60, 620), "説明")));
      }
    }
    doc.setOutline(root);
    doc.close();
    return Loader.loadPDF(out);
  }

  private static BufferedImage rgb(BufferedImage image) {
    BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
    copy.getGraphics().drawImage(image, 0, 0, null);
    return copy;
  }

  /** Checks text order, info, outline, note and images; returns the fonts of page 1 by resource name. */
  private static PDType0Font[] check(PDDocument pdf) throws Exception {
    assertEquals(2, pdf.getNumberOfPages());
    assertEquals("試験文書", pdf.getDocumentInformation().getTitle());
    assertEquals("青空 太郎", pdf.getDocumentInformation().getAuthor());
    PDFTextStripper stripper = new PDFTextStripper();
    for (int p = 1; p <= 2; p++) {
      stripper.setStartPage(p);
      stripper.setEndPage(p);
      assertEquals(String.join("", LINES), stripper.getText(pdf).replaceAll("\\s", ""));
    }
    PDOutlineItem first = pdf.getDocumentCatalog().getDocumentOutline().getFirstChild();
    assertEquals("第1章", first.getTitle());
    assertEquals("第2章", first.getNextSibling().getTitle());
    assertEquals(pdf.getPage(1), first.getNextSibling().findDestinationPage(pdf));
    PDPage page = pdf.getPage(0);
    PDAnnotationText note = (PDAnnotationText) page.getAnnotations().get(0);
    assertEquals("注釈です", note.getContents());
    // Resource names follow load order: the PNG is Im1 and the JPEG Im2, and the fonts are F1, F1V
    // for vertical IPA and F2 for Noto.
    PDImageXObject png = (PDImageXObject) page.getResources().getXObject(COSName.getPDFName("Im1"));
    assertNotNull(png.getSoftMask());
    assertEquals(40, png.getImage().getWidth());
    PDImageXObject jpeg = (PDImageXObject) page.getResources().getXObject(COSName.getPDFName("Im2"));
    assertEquals("jpg", jpeg.getSuffix());
    return new PDType0Font[] {font(page, "F1"), font(page, "F1V"), font(page, "F2")};
  }

  private static PDType0Font font(PDPage page, String name) throws Exception {
    return (PDType0Font) page.getResources().getFont(COSName.getPDFName(name));
  }

  /** Every used glyph but notdef is full width: 1000 whatever the font's unitsPerEm (IPA 2048, Noto 1000). */
  private static void assertFullWidths(PDType0Font font) {
    COSArray w = (COSArray) font.getDescendantFont().getCOSObject().getDictionaryObject(COSName.W);
    for (int i = 0; i < w.size(); i += 2) {
      // W is read as pairs of a starting CID and an array of widths for consecutive CIDs, and CID
      // 0 is skipped.
      int cid = ((COSInteger) w.getObject(i)).intValue();
      COSArray run = (COSArray) w.getObject(i + 1);
      for (int k = 0; k < run.size(); k++) {
        if (cid + k != 0) assertEquals(1000, ((COSInteger) run.getObject(k)).intValue(), font.getName());
      }
    }
  }

  @Test
  void embedsSubsetsOfTrueTypeAndCff() throws Exception {
    try (PDDocument pdf = write(0)) {
      PDType0Font[] fonts = check(pdf);
      assertTrue(fonts[1].isVertical());
      for (PDType0Font font : fonts) {
        // Embedded subsets carry a tag of six capital letters and a plus sign before the base
        // name.
        assertTrue(font.getName().matches("[A-Z]{6}\\+.+"), font.getName());
        assertEquals("Identity", font.getDescendantFont().getCIDSystemInfo().getOrdering());
        assertFullWidths(font);
        assertTrue(font.isEmbedded());
      }
      // The TrueType subset keeps the outline of a used glyph at its id and empties an unused one.
      TrueTypeFont subset = ((PDCIDFontType2) fonts[0].getDescendantFont()).getTrueTypeFont();
      try (TrueTypeFont ipa = new TTFParser().parse(new RandomAccessReadBufferedFile(IPA))) {
        int used = ipa.getUnicodeCmapLookup().getGlyphId('漢');
        // The subset keeps glyph ids, so 漢 is compared at the same id in both fonts; 猫 never
        // appears in LINES, so its glyph must be empty.
        assertEquals(ipa.getGlyph().getGlyph(used).getPath().getBounds2D(), subset.getGlyph().getGlyph(used).getPath().getBounds2D());
        assertTrue(subset.getGlyph().getGlyph(ipa.getUnicodeCmapLookup().getGlyphId('猫')).getPath().getBounds2D().isEmpty());
      }
      // The Noto subset is embedded as FontFile3, the stream PDF uses for CFF-based font data.
      assertNotNull(fonts[2].getDescendantFont().getFontDescriptor().getFontFile3());
    }
  }

  @Test
  void builtInFontIsNotEmbedded() throws Exception {
    File out = dir.resolve("builtin.pdf").toFile();
    PdfDocument doc = new PdfDocument(out);
    ContentStream text = new ContentStream();
    text.reset(doc.newPage(), 0);
    text.setFont(doc.loadBuiltInFont(true, true), 20);
    text.moveTo(500, 700);
    text.showText(LINES[1]);
    doc.close();
    try (PDDocument pdf = Loader.loadPDF(out)) {
      // The built-in font is checked by its base name, vertical writing and absence of embedded
      // data, with the text still extractable.
      PDType0Font font = font(pdf.getPage(0), "F1V");
      assertEquals("KozGoPr6N-Medium", font.getName());
      assertTrue(font.isVertical() && !font.isEmbedded());
      assertEquals(LINES[1], new PDFTextStripper().getText(pdf).replaceAll("\\s", ""));
    }
  }

  @Test
  void notEmbeddedFontsAreAdobeJapan1() throws Exception {
    try (PDDocument pdf = write(2)) {
      for (PDType0Font font : check(pdf)) {
        // Unembedded fonts have no subset prefix, use the Japan1 ordering instead of Identity, and
        // still give width 1000 to the CIDs they use.
        assertTrue(!font.isEmbedded() && !font.getName().contains("+"), font.getName());
        assertEquals("Japan1", font.getDescendantFont().getCIDSystemInfo().getOrdering());
        assertFullWidths(font);
      }
    }
  }
}
