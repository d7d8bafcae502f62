package app.manuscript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading a manuscript: header, notes block, tokens and the codes (form<<28)|id. */
class ManuscriptReaderTest {

  @TempDir
  File dir;

  private static final String SEP = "-------------------------------------------------------";

  private static final String TEXT = String.join("\n",
      "吾輩は猫である", "夏目漱石", "", SEP, "【記号について】", "《》：ルビ", SEP, "",
      "｜吾輩《わがはい》は猫《ねこ》である。",
      "［＃ここから２字下げ、折り返して３字下げ］",
      "一［＃「一」は中見出し］",
      "名前はまだ無い［＃「無い」に傍点］。",
      "［＃ここで字下げ終わり］",
      "［＃改ページ］",
      "［＃挿絵（fig1.png）入る］",
      "［＃ここからキャプション］",
      "猫の絵",
      "［＃ここでキャプション終わり］",
      "",
      "おわり［＃未知の注記］です");

  /** Characters as they are, annotations as {code/start/end/reading}. */
  static String dump(TokenList line) {
    StringBuilder b = new StringBuilder();
    for (CharClass c : line) {
      if (c.isValid()) {
        b.appendCodePoint(c.codePoint);
      } else {
        TextNode n = (TextNode) c;
        b.append(String.format("{%X/%d/%d/%s}", n.codePoint, n.startOffset, n.endOffset,
            n.reading));
      }
    }
    return b.toString();
  }

  private ManuscriptReader open(String text, Charset cs) throws Exception {
    File f = new File(dir, "m.txt");
    Files.write(f.toPath(), text.getBytes(cs));
    return new ManuscriptReader(f, cs.name());
  }

  private List<String> readAll(ManuscriptReader r) throws Exception {
    List<String> out = new ArrayList<>();
    for (TokenList t; (t = r.readNext()) != null;) {
      out.add(t.getLineNumber() + ":" + dump(t) + t.getMessages());
    }
    r.close();
    return out;
  }

  @Test
  void readsManuscriptInUtf8AndUtf16() throws Exception {
    ManuscriptReader r = open(TEXT, StandardCharsets.UTF_8);
    assertEquals("吾輩は猫である", r.getTitle());
    assertEquals("夏目漱石", r.getCredit());
    assertFalse(r.isSkippingHeader());
    List<String> lines = readAll(r);
    assertEquals(List.of(
        "1:吾輩は猫である[]", "2:夏目漱石[]", "3:[]",
        "9:{E0000012/0/0/わがはい}吾輩{F0000012/0/0/null}は"
            + "{E0000012/0/0/ねこ}猫{F0000012/0/0/null}である。[]",
        "10:{A0000004/2/3/null}[]",
        "11:{E0000008/1/0/一}一{F0000008/1/0/null}[]",
        "12:名前はまだ{E000000B/0/0/null}無い{F000000B/0/0/null}。[]",
        "13:{B0000004/0/0/null}[]",
        "14:{80000002/0/0/null}[]",
        "15:{80000011/0/0/fig1.png}[]",
        "20:おわりです[不明な注記［＃未知の注記］を無視します。]"), lines);

    List<String> utf16 = readAll(open(TEXT, StandardCharsets.UTF_16LE));
    assertEquals(lines, utf16);
  }

  @Test
  void captionBecomesChildrenOfTheImage() throws Exception {
    ManuscriptReader r = open(TEXT, StandardCharsets.UTF_8);
    TokenList t;
    while ((t = r.readNext()).getLineNumber() != 15) {
      // skip to the image
    }
    TextNode image = (TextNode) t.get(0);
    assertEquals(1, image.children.size());
    assertEquals("猫の絵", image.children.get(0).getText());
    // the caption lines and the blank line after them are used up
    assertEquals(20, r.readNext().getLineNumber());
    r.close();
    // a one-line caption on the next line is used once, not reported as lacking an image
    r = open("題\n\n本文\n［＃挿絵（a.png）入る］\n［＃「猫」はキャプション］\n次\n",
        StandardCharsets.UTF_8);
    assertEquals(List.of("1:題[]", "2:[]", "3:本文[]", "4:{80000011/0/0/a.png}[]", "6:次[]"),
        readAll(r));
  }

  @Test
  void headerRules() throws Exception {
    // unclosed notes block: PdfConverter warns from isSkippingHeader
    ManuscriptReader r = open("題\n\n" + SEP + "\n注記\n本文\n", StandardCharsets.UTF_8);
    assertTrue(r.isSkippingHeader());
    r.close();
    // a credit line ending in 集 or 校 is the author, not an editor (S1)
    r = open("題\n明治文学全集\n\n本文\n", StandardCharsets.UTF_8);
    assertEquals("明治文学全集", r.getCredit());
    r.close();
  }

  @Test
  void tokenizerForms() {
    // ruby base by character class, 左 side marks, gaiji, くの字点, <img>, kunten, 地付き
    assertEquals("は{E0000012/0/0/ねこ}猫{F0000012/0/0/null}{E0000013/0/0/ね}ネ{F0000013/0/0/null}",
        dump(new TokenList("は猫《ねこ》ネ［＃「ネ」の左に「ね」のルビ］", 1)));
    TokenList g = new TokenList("※［＃「口＋世」、U+546D、1-1］／＼<img src=\"Fig.PNG\">返［＃レ］［＃地付き］", 1);
    assertEquals("{D0000017/21613/0/「口＋世」、U+546D、1-1}{D0000025/0/0/null}"
        + "{80000011/0/0/Fig.PNG}返{D0000027/0/0/レ}{D0000005/0/0/null}", dump(g));
    assertEquals("「口＋世」、U+546D、1-1", TokenList.names.get(0x546D));
    // JIS X 0213 plane-row-cell, then 1-1-52 is 《
    assertEquals("《", new TokenList("※［＃始め二重山括弧、1-1-52］", 1).getText());
    // malformed input: message, the rest of the line still reads
    TokenList bad = new TokenList("《る》あ［＃「無」に傍点］い［＃ほげ", 1);
    assertEquals("《る》あい［＃ほげ", bad.getText());
    assertEquals(3, bad.getMessages().size());
    // whitespace-only is an empty line
    assertTrue(new TokenList("  \t", 1).isEmpty());
  }
}
