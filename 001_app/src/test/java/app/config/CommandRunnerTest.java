/*
 * Tests CommandRunner without a licence check. It covers argument validation and the usage text,
 * and loadSettings resolving either a settings file path or a stored profile name, with errors
 * sent to a BufferLogger. A full run must write one PDF per manuscript. settingsXml serialises the
 * built-in "横組" sample with all nine font slots pointed at one installed Gothic font, so the run
 * needs no other fonts.
 */
package app.config;

import static org.junit.jupiter.api.Assertions.*;

import app.PageSettings;
import app.PdfSource;
import app.PropertyList;
import app.ui2.BufferLogger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/** The command line and loadSettings, called directly (Entry.main runs them only with a licence). */
class CommandRunnerTest {
  /**
   * Absolute system path; the run test fails if this font is not installed.
   */
  static final File FONT = new File("/usr/share/fonts/opentype/ipafont-gothic/ipag.ttf");

  @TempDir Path dir;

  /** Writes the sample "横組" with every font slot set, as SaveSettingsAction does. */
  private File settingsXml() throws Exception {
    PropertyList list = new PropertyList();
    list.reset();
    PageSettings s = list.findByTitle("横組");
    for (PdfSource f : new PdfSource[] {s.textFont, s.boldFont, s.italicFont, s.boldItalicFont,
        s.sectionFonts[0], s.sectionFonts[1], s.sectionFonts[2], s.rubyFont, s.pageFont}) {
      f.file = FONT;
    }
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    doc.appendChild(s.toElement(doc));
    File xml = dir.resolve("settings.xml").toFile();
    // The default Transformer copies the DOM unchanged into the file that -s will name.
    TransformerFactory.newInstance().newTransformer()
        .transform(new DOMSource(doc), new StreamResult(xml));
    return xml;
  }

  @Test
  void invalidArgumentsAndUsage() {
    // Rejected: no manuscript, the unknown option -x, -s without a value, and one -o with two
    // manuscripts. A single manuscript with -s and -e is accepted.
    assertFalse(new CommandRunner(new String[] {"-s", "横組"}).isValid());
    assertFalse(new CommandRunner(new String[] {"-x", "1", "a.txt"}).isValid());
    assertFalse(new CommandRunner(new String[] {"a.txt", "-s"}).isValid());
    assertFalse(new CommandRunner(new String[] {"-s", "横組", "-o", "x.pdf", "a.txt", "b.txt"}).isValid());
    assertTrue(new CommandRunner(new String[] {"-s", "横組", "-e", "UTF-8", "a.txt"}).isValid());
    // printUsage writes to System.out, so output is captured through a UTF-8 PrintStream and
    // restored in finally even if printing throws.
    PrintStream old = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
    try {
      CommandRunner.printUsage();
    } finally {
      System.setOut(old);
    }
    String usage = buf.toString(StandardCharsets.UTF_8);
    assertTrue(usage.contains("-s 設定") && usage.contains("-e") && usage.contains("-o"), usage);
  }

  @Test
  void loadSettingsErrors() throws Exception {
    BufferLogger log = new BufferLogger();
    // A path that does not exist gives null, and the error text contains the file name.
    assertNull(CommandRunner.loadSettings(dir.resolve("none.xml").toString(), log));
    assertTrue(log.getErrors().toString().contains("none.xml"), log.getErrors().toString());

    File bad = dir.resolve("bad.xml").toFile();
    // Unterminated XML must give null and a logged error, not an exception.
    Files.writeString(bad.toPath(), "<property version=\"3\"");
    log = new BufferLogger();
    assertNull(CommandRunner.loadSettings(bad.getPath(), log));
    assertTrue(log.hasErrors());

    log = new BufferLogger();
    // A name that is neither a file nor a profile also gives null and is quoted in the error.
    assertNull(CommandRunner.loadSettings("無い設定", log));
    assertTrue(log.getErrors().toString().contains("無い設定"));

    // A stored profile name: with nothing stored the built-in samples are found.
    log = new BufferLogger();
    // With nothing stored, profile names resolve against the built-in samples, and this succeeds
    // with no error.
    assertEquals("縦組", CommandRunner.loadSettings("縦組", log).name);
    assertFalse(log.hasErrors());
  }

  @Test
  void runWritesOnePdfPerManuscript() throws Exception {
    File a = dir.resolve("a.txt").toFile();
    File b = dir.resolve("b.txt").toFile();
    Files.writeString(a.toPath(), "［＃大見出し］一章［＃大見出し終わり］\n吾輩は猫である。名前はまだ無い。\n");
    Files.writeString(b.toPath(), "どこで生れたかとんと見当がつかぬ。\n");
    // No -o is given, so each PDF is expected beside its manuscript with .pdf for .txt: a.txt
    // gives a.pdf and b.txt gives b.pdf.
    new CommandRunner(new String[] {"-s", settingsXml().getPath(), "-e", "UTF-8",
        a.getPath(), b.getPath()}).run();
    for (String name : new String[] {"a.pdf", "b.pdf"}) {
      // Loading with PDFBox proves each output is a readable PDF with at least one page.
      try (PDDocument pdf = Loader.loadPDF(dir.resolve(name).toFile())) {
        assertTrue(pdf.getNumberOfPages() >= 1, name);
      }
    }
  }
}
