/*
 * Checks that the profile list survives a trip through Java Preferences. PropertyList.save writes
 * into DocumentInfo.openPrefsOutputStream, and loadFromPrefs reads the data back. Lists are
 * compared by the XML that save produces, so any field that differs shows up. The static licence
 * key is reset with the node, because saveSelected depends on it.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.prefs.Preferences;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The profile list kept in Java Preferences (surefire points userRoot at target/prefs). */
class StoredSettingsTest {

  /**
   * Running before and after each test guarantees that each test starts with no stored node, which
   * the fallback test relies on.
   */
  @BeforeEach
  @AfterEach
  void clear() throws Exception {
    Preferences.userRoot().node("/example/aop2").removeNode();
    PdfConverter.licenseKey = null;
  }

  private static String xml(PropertyList list) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    list.save(out, false);
    return out.toString("UTF-8");
  }

  private static PropertyList samples() {
    PropertyList list = new PropertyList();
    list.reset();
    return list;
  }

  /**
   * The data reaches Preferences only when the stream closes, so hasStoredProperty is checked
   * after the try block.
   */
  private static PropertyList storeAndLoad(PropertyList list) throws Exception {
    try (OutputStream out = DocumentInfo.openPrefsOutputStream()) {
      list.save(out, false);
    }
    assertTrue(DocumentInfo.hasStoredProperty());
    PropertyList loaded = new PropertyList();
    assertTrue(loaded.loadFromPrefs());
    return loaded;
  }

  @Test
  void nothingStoredFallsBackToTheSamples() throws Exception {
    assertFalse(DocumentInfo.hasStoredProperty());
    PropertyList list = new PropertyList();
    assertFalse(list.loadFromPrefs());
    assertEquals(xml(samples()), xml(list));
  }

  @Test
  void theSamplesComeBackUnchanged() throws Exception {
    PropertyList loaded = storeAndLoad(samples());
    assertEquals(xml(samples()), xml(loaded));
    // a list stored without a key gives no key, so nothing is saved
    assertNull(PdfConverter.licenseKey);
    // Without a licence key, saveSelected must return false for the first profile.
    assertFalse(loaded.saveSelected(loaded.iterator().next()));
  }

  @Test
  void aListLargerThanOnePreferenceValueIsSplitAndJoined() throws Exception {
    PropertyList list = samples();
    // Copies the first sample through toElement/fromElement so the added profile is a separate
    // object, then marks it as not a sample.
    PageSettings big = PageSettings.fromElement(list.iterator().next().toElement(
        DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()), -1);
    big.sample = false;
    StringBuilder name = new StringBuilder();
    Random random = new Random(1);
    // 8000 characters from U+4E00–U+9DFF with fixed seed 1 need at least 16000 bytes in any
    // Unicode encoding. That is well over the 6144-byte CHUNK, so the stored list must be split.
    for (int i = 0; i < 8000; i++) {
      name.append((char) (0x4e00 + random.nextInt(0x5000)));
    }
    big.name = name.toString();
    list.add(big);
    String before = xml(list);
    assertEquals(before, xml(storeAndLoad(list)));
    // More than one key under the node shows the value went into numbered keys.
    assertTrue(Preferences.userRoot().node("/example/aop2").keys().length > 1);
  }
}
