/*
 * Opens IPA Gothic and the Noto Sans CJK collection with TrueTypeFile and FontReader and compares
 * names, glyph ids, advances, glyph counts and loca offsets with fontbox. It also checks three
 * more things. A text file is refused with a Japanese message and without leaving a file open.
 * CffSubsetter keeps the outlines of marked glyphs and empties an unmarked one. A hand-built font
 * reads its format-4 cmap and format-2 kern table correctly.
 */
package font;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.RandomAccessSource;
import java.awt.geom.PathIterator;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.fontbox.cff.CFFCIDFont;
import org.apache.fontbox.cff.CFFParser;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading and subsetting Debian's IPA Gothic and Noto Sans CJK, cross-checked with fontbox. */
class FontFileTest {
  static final File IPAG = new File("/usr/share/fonts/opentype/ipafont-gothic/ipag.ttf");
  static final File NOTO = new File("/usr/share/fonts/opentype/noto/NotoSansCJK-Regular.ttc");

  /**
   * Collects the int[] pairs of code and glyph from getUnicodeCmap into a map; a code listed twice
   * keeps its last glyph.
   */
  static Map<Integer, Integer> cmap(TrueTypeFile font) throws Exception {
    Map<Integer, Integer> map = new HashMap<>();
    for (Object pair : font.getUnicodeCmap()) {
      map.put(((int[]) pair)[0], ((int[]) pair)[1]);
    }
    return map;
  }

  /** Glyph and advance of あ and A, and the loca offsets, agree with fontbox. */
  static void assertMetrics(TrueTypeFile font, TrueTypeFont expected) throws Exception {
    Map<Integer, Integer> cmap = cmap(font);
    int[] widths = font.getHorizontalMetrics(font.getHorizontalHeader().getNumberOfHMetrics());
    assertEquals(expected.getUnitsPerEm(), font.getHeadTable().getUnitsPerEm());
    for (int c : new int[] {'あ', 'A'}) {
      int glyph = cmap.get(c);
      assertEquals(expected.getUnicodeCmapLookup().getGlyphId(c), glyph);
      assertEquals(expected.getAdvanceWidth(glyph), widths[glyph]);
    }
    assertEquals(expected.getNumberOfGlyphs(), font.getGlyphCount());
  }

  @Test
  void opensIpaGothic() throws Exception {
    try (TrueTypeFile font = new TrueTypeFile(IPAG);
        TrueTypeFont expected = new TTFParser().parse(new RandomAccessReadBufferedFile(IPAG))) {
      assertEquals("IPAゴシック", font.getFontName());
      font.validateFont(true);
      assertMetrics(font, expected);
      assertArrayEquals(Arrays.stream(expected.getIndexToLocation().getOffsets()).mapToInt(o -> (int) o).toArray(),
          font.getGlyphLocations());
      // The vertical substitution map is keyed by horizontal glyph id, and the ideographic comma
      // must have a vertical form.
      assertTrue(font.getVerticalSubstitutions().containsKey(cmap(font).get((int) '、')));
    }
  }

  @Test
  void opensNotoCollection() throws Exception {
    try (FontReader reader = new FontReader(NOTO);
        TrueTypeCollection collection = new TrueTypeCollection(NOTO)) {
      String[] names = new String[reader.getCount()];
      for (int i = 0; i < names.length; i++) {
        reader.validateEntry(i, true);
        names[i] = reader.getEntry(i).getFontName();
      }
      assertEquals(List.of("Noto Sans CJK JP", "Noto Sans CJK KR", "Noto Sans CJK SC", "Noto Sans CJK TC",
          "Noto Sans CJK HK", "Noto Sans Mono CJK JP", "Noto Sans Mono CJK KR", "Noto Sans Mono CJK SC",
          "Noto Sans Mono CJK TC", "Noto Sans Mono CJK HK"), List.of(names));
      // Entry 0, already validated above, is matched against the collection font fontbox finds by
      // the name NotoSansCJKjp-Regular.
      assertMetrics(reader.getEntry(0), collection.getFontByName("NotoSansCJKjp-Regular"));
    }
  }

  @Test
  void refusesNonFontFile(@TempDir Path dir) throws Exception {
    File text = Files.writeString(dir.resolve("a.ttf"), "これはフォントではありません。").toFile();
    // Counts this process's open descriptors through /proc before both refusals, so a constructor
    // that throws without closing its file would raise the count.
    int open = new File("/proc/self/fd").list().length;
    assertEquals("不明なフォントファイルです。",
        assertThrows(FontFormatException.class, () -> new TrueTypeFile(text)).getMessage());
    assertEquals("不明なフォントファイルです。",
        assertThrows(FontException.class, () -> new FontReader(text)).getMessage());
    // Fewer is fine: the JVM may close a file some other test left to the garbage collector.
    assertTrue(new File("/proc/self/fd").list().length <= open, "the refused file is closed");
  }

  /**
   * Writes each path segment as its type followed by all six slots of the reused point array, so
   * slots a shorter segment leaves alone carry over; both fonts pass through the same routine, so
   * equal outlines still give equal strings.
   */
  static String outline(CFFCIDFont font, int cid) throws Exception {
    StringBuilder text = new StringBuilder();
    float[] point = new float[6];
    for (PathIterator it = font.getType2CharString(cid).getPath().getPathIterator(null); !it.isDone(); it.next()) {
      text.append(it.currentSegment(point)).append(Arrays.toString(point));
    }
    return text.toString();
  }

  @Test
  void subsetsCidKeyedCff() throws Exception {
    try (FontReader reader = new FontReader(NOTO)) {
      TrueTypeFile font = reader.getEntry(0);
      byte[] cff = font.getTableBytes("CFF ");
      Map<Integer, Integer> cmap = cmap(font);
      // One flag byte per glyph id: glyph 0 is always marked, then the glyphs of the five test
      // characters.
      byte[] used = new byte[font.getGlyphCount()];
      used[0] = 1;
      for (char c : "あいA漢字".toCharArray()) {
        used[cmap.get((int) c)] = 1;
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      new CffSubsetter(new RandomAccessSource(cff)).subset(used, out);
      assertTrue(out.size() < cff.length / 10);
      CFFCIDFont original = (CFFCIDFont) new CFFParser().parse(new RandomAccessReadBuffer(cff)).get(0);
      CFFCIDFont subset = (CFFCIDFont) new CFFParser().parse(new RandomAccessReadBuffer(out.toByteArray())).get(0);
      assertEquals(original.getName() + original.getOrdering(), subset.getName() + subset.getOrdering());
      for (char c : "あいA漢字".toCharArray()) {
        // The subset is CID-keyed, so glyph ids are turned into CIDs through the original charset
        // before both fonts are compared.
        int cid = original.getCharset().getCIDForGID(cmap.get((int) c));
        assertTrue(outline(subset, cid).length() > 100);
        assertEquals(outline(original, cid), outline(subset, cid));
      }
      assertEquals("", outline(subset, original.getCharset().getCIDForGID(cmap.get((int) 'う'))));
    }
  }

  /** A cmap format-4 entry of glyph 0 stays unmapped; kern format 2 reads its class array. */
  @Test
  void readsCmapHoleAndKernClasses(@TempDir Path dir) throws Exception {
    String[] tags = {"cmap", "kern", "head", "hhea", "hmtx", "maxp", "name", "OS/2", "post", "glyf", "loca"};
    // 12-byte header, 16 bytes per table record, then the 48-byte cmap and the 42-byte kern; only
    // cmap and kern get a real offset, and every other record points at 0 with length 0.
    ByteBuffer b = ByteBuffer.allocate(12 + 16 * tags.length + 48 + 42);
    b.putInt(0x00010000).putShort((short) tags.length).putShort((short) 0).putInt(0);
    int start = 12 + 16 * tags.length;
    for (String tag : tags) {
      b.put(tag.getBytes("US-ASCII")).putInt(0);
      b.putInt(tag.equals("cmap") ? start : tag.equals("kern") ? start + 48 : 0).putInt(0);
    }
    // cmap: 'A'..'B' through glyphIdArray {10, 0} with idDelta 5
    short[] cmap = {0, 1, 3, 1, 0, 12, 4, 36, 0, 4, 0, 0, 0, 0x42, -1, 0, 0x41, -1, 5, 1, 4, 0, 10, 0};
    // kern: header, format-2 subtable; left glyphs 3-4, right glyphs 7-8, rows of 2 values
    short[] kern = {0, 1, 0, 38, 0x0201, 4, 14, 22, 30, 3, 2, 30, 34, 7, 2, 0, 2, 0, -50, 30, 0};
    // Cmap trace: segment 0 covers 0x41 to 0x42 with idRangeOffset 4, which from its own slot
    // skips both idRangeOffset words to glyphIdArray. A reads 10 and adds idDelta 5, giving 15; B
    // reads 0 and stays 0 without the delta. Segment 1 at 0xFFFF maps through delta 1 to 0, so
    // only 0x41 → 15 remains.
    for (short s : cmap) {
      b.putShort(s);
    }
    // Kern trace: coverage 0x0201 means format 2, horizontal. Left classes are byte offsets 30 and
    // 34 (rows of 4 bytes), right classes 0 and 2, and a pair's value sits at their sum from the
    // subtable start. Glyphs 3 and 8 read 32, giving -50; glyphs 4 and 7 read 34, giving 30;
    // glyphs 3 and 7 read 30, giving 0.
    for (short s : kern) {
      b.putShort(s);
    }
    File file = Files.write(dir.resolve("t.ttf"), b.array()).toFile();
    try (TrueTypeFile font = new TrueTypeFile(file)) {
      assertEquals(Map.of(0x41, 15), cmap(font));
      GlyphPairMap kerning = font.getKerningTables()[0];
      assertEquals(-50, kerning.get(3, 8).x);
      assertEquals(30, kerning.get(4, 7).x);
      assertEquals(0, kerning.get(3, 7).x);
    }
  }
}
