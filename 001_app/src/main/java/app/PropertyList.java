/*
 * Keeps the editable PDF layouts as an ordered list, plus one separate selected setting: a
 * temporary layout that lives outside the list. load reads a properties XML document and routes
 * each property element into the list or, when it is marked temp, into selected; it then tops up
 * the built-in sample layouts. loadFromPrefs feeds load from the stored preferences and falls back
 * to reset on any failure. saveSelected marks which layout is current, then save writes the key
 * attribute, every list entry and finally selected back in the shape load reads.
 */
package app;

import app.util.Rect;
import app.util.Size2D;
import app.xml.XmlHelper;
import util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** PDF設定を編集するためのリスト。. */
public class PropertyList implements Iterable<PageSettings> {

  /** 変換設定一覧。 */
  private List<PageSettings> entries = new ArrayList<>();

  /** 選択された設定。 */
  private PageSettings selected = null;

  /** リストの初期化。. */
  public final void reset() {
    // selected is cleared too, because a temporary setting is held there and not in entries.
    selected = null;
    entries.clear();
    // Passing 0 makes every block in addDefaultGroups run, so the list becomes exactly the eight
    // built-in samples.
    addDefaultGroups(0);
    selectDefault();
  }

  /** 選択された設定が存在しないときに、デフォルト設定を選択。 */
  private void selectDefault() {
    // The assert fires only with assertions enabled; without them an empty list makes get(0) below
    // throw IndexOutOfBoundsException.
    assert !entries.isEmpty();
    for (int i = 0; i < entries.size(); ++i) {
      PageSettings pageset = entries.get(i);
      // The first entry whose view flag is set is marked current and selected stays null; the
      // first entry becomes selected only when no entry has view set.
      if (!pageset.view) {
        continue;
      }
      pageset.current = true;
      return;
    }
    selected = entries.get(0);
  }

  /**
   * 選択項目が存在するかどうか.
   * @return 選択項目が存在すれば true
   */
  public final boolean hasSelected() {
    return (selected != null);
  }

  /**
   * 編集中のレイアウト元を取得。選択項目が存在しないと例外。.
   * @return 編集フォーム
   */
  public final PageSettings getSelected() {
    // Without assertions enabled, a missing selection is not caught here and null is returned.
    assert selected != null;
    return selected;
  }

  /**
   * タイトルから編集フォームを検索。.
   * @param name リスト中の設定の表示名（完全一致）
   * @return 見つかった編集フォーム、見つからなければnull
   */
  public final PageSettings findByTitle(String name) {
    // The comparison is exact and case-sensitive; with duplicate names the earliest entry wins,
    // and a null name throws NullPointerException.
    for (Object o : entries) {
      PageSettings obj = (PageSettings) o;
      if (name.equals(obj.name)) {
        return obj;
      }
    }
    return null;
  }

  /**
   * リストに設定を追加。選択状態にはなっていない。.
   * @param page 設定
   */
  public final void add(PageSettings page) {
    // No duplicate check is done, and the entry's current flag is left as it is; saveSelected is
    // what sets those flags.
    entries.add(page);
  }

  /**
   * リストから設定を削除。.
   * @param page 設定
   */
  public final void remove(PageSettings page) {
    // List.remove drops only the first element equal to page and does nothing when none matches.
    entries.remove(page);
  }

  /**
   * レジストリから設定を読み込む。.
   * @return すべて読み込むことに成功すれば true
   */
  public final boolean loadFromPrefs() {
    InputStream stream = null;
    try {
      stream = DocumentInfo.openPrefsInputStream();
      load(stream, true);
    } catch (Exception e) {
      // load has already cleared the list, so reset rebuilds the samples instead of leaving a
      // partial list; PdfConverter.licenseKey, if load already set it, is left as set.
      reset();
      return false;

    } finally {
      IoUtils.closeQuietly(stream);
    }
    return true;
  }

  /**
   * ストリームから設定リストを読み込む。.
   * @param pcon XML形式PDF設定入力ストリーム
   * @param checkLicense ライセンスキーも読み込む場合、true
   * @throws ConfigException 設定エラーの時に発生
   * @throws ParserConfigurationException XML解析エラー
   * @throws SAXException XML解析エラー
   * @throws IOException 入出力エラー
   */
  public final void load(InputStream pcon, boolean checkLicense)
      throws ConfigException, IOException,
             ParserConfigurationException, SAXException {
    // Clearing first means a failure partway leaves a partial list, which is why loadFromPrefs
    // resets on any exception.
    entries.clear();
    selected = null;
    final DocumentBuilderFactory factory =
        DocumentBuilderFactory.newInstance();
    // DOCTYPE宣言を禁止して外部エンティティを読み込まない
    factory.setFeature(
        "http://apache.org/xml/features/disallow-doctype-decl", true);
    final DocumentBuilder builder = factory.newDocumentBuilder();
    final Document doc = builder.parse(pcon);
    final Element props = doc.getDocumentElement();
    if (checkLicense) {
      // Overwrites the global key whatever its value (null when the list holds none);
      // checkLicense must run afterwards to judge it.
      PdfConverter.licenseKey = props.hasAttribute("key")
          ? XmlHelper.getAttributeValue(props, "key") : null;
    }
    // getElementsByTagName matches property elements at any depth in document order, and i is that
    // position, passed on to fromElement.
    final NodeList nodes =
        props.getElementsByTagName("property");
    int groups = 0;
    boolean selectedFound = false;
    for (int i = 0, l = nodes.getLength(); i < l; ++i) {
      Element elem = (Element) nodes.item(i);
      PageSettings property =
          PageSettings.fromElement(elem, i);
      // groups counts sample entries, temp ones included, and later tells addDefaultGroups how
      // many built-in samples to skip.
      if (property.sample) {
        ++groups;
      }
      // A temp element goes only into selected, never into entries; with several temp elements,
      // each one replaces the previous.
      if (property.temp) {
        selected = property;
        continue;
      }
      if (property.current && property.view) {
        // 現在値の設定が存在するなら、一時設定より優先する。
        selected = null;
        selectedFound = true;
      }
      entries.add(property);
    }
    addDefaultGroups(groups);
    // selectDefault runs only when no entry was both current and visible and no temp element is
    // held; e.g. a file of plain entries ends with its first view entry marked current.
    if (!selectedFound) {
      if (selected == null) {
        selectDefault();
      }
    }
  }

  /**
   * リストの内容を保存.
   * @param select 選択された編集フォーム
   * @return 保存に成功すれば true
   */
  public final boolean saveSelected(PageSettings select) {
    // Without a license key, nothing is changed or written and false is returned.
    if (PdfConverter.licenseKey == null) {
      return false;
    }
    // select is held as the temporary setting until the loop finds it in entries by identity; e.g.
    // picking list item 2 marks only it current and clears selected, so no temp element is saved.
    selected = select;
    for (Object o : entries) {
      PageSettings pageset = (PageSettings) o;
      pageset.temp = false;
      if (pageset == select) {
        pageset.current = true;
        this.selected = null;
      } else {
        pageset.current = false;
      }
    }
    // Only a select that is not in the list reaches here: every entry is now not current, and this
    // outside setting is saved last as a nameless, temp, current element, which load routes back
    // into selected.
    if (selected != null) {
      selected.temp = true;
      selected.current = true;
      selected.name = "";
    }
    OutputStream stream = null;
    try {
      stream =
          DocumentInfo.openPrefsOutputStream();
      this.save(stream, true);
    } catch (Exception e) {
      // Any failure while opening or writing, save included, returns false; the flags changed
      // above are kept.
      return false;
    } finally {
      IoUtils.closeQuietly(stream);
    }
    return true;
  }

  /**
   * リストの保存。.
   * @param out 保存先
   * @param saveKey ライセンスキーも保存する場合、true
   * @throws ParserConfigurationException XML解析エラー
   * @throws TransformerException XML変換エラー
   */
  public final void save(OutputStream out, boolean saveKey)
      throws ParserConfigurationException,
             TransformerException {
    final DocumentBuilderFactory factory =
        DocumentBuilderFactory.newInstance();
    final DocumentBuilder builder = factory.newDocumentBuilder();
    final Document doc = builder.newDocument();
    final Element props = doc.createElement("properties");
    doc.appendChild(props);

    // The key goes on the root element, where load reads it back when its checkLicense argument is
    // true.
    if (saveKey) {
      props.setAttributeNode(
          XmlHelper.createAttribute(
          doc, "key", PdfConverter.licenseKey));
    }
    for (Object o : entries) {
      PageSettings property = (PageSettings) o;
      props.appendChild(property.toElement(doc));
    }

    // Writing selected after every entry keeps the entries' order intact on reload, since load
    // sets temp elements aside.
    if (selected != null) {
      props.appendChild(selected.toElement(doc));
    }

    // A Transformer with no stylesheet copies the DOM to out as XML; out is not closed here, so
    // the caller owns it.
    final TransformerFactory tf = TransformerFactory.newInstance();
    final Transformer trans = tf.newTransformer();
    final DOMSource source = new DOMSource(doc);
    final StreamResult result = new StreamResult(out);
    trans.transform(source, result);
  }

  /**
   * 既定の見本レイアウトを追加。.
   * @param groups 読み込み済みの見本の数。不足分をこの位置から追加する
   */
  private void addDefaultGroups(int groups) {
    // Each block below inserts at index groups and then advances it, so only the samples after
    // those already loaded are added. With groups 3, for example, the first three are skipped, 文庫風
    // lands at index 3 and the rest follow up to カレンダー風 at index 7. The choice is by count only;
    // the loaded samples' names are not compared. Inserting needs groups to be no larger than the
    // list size, else IndexOutOfBoundsException.
    if (groups <= 0) {
      PageSettings props = new PageSettings();
      props.sample = true;

      props.name = "縦組";
      props.format = (1);
      props.paperSize = (new Size2D(595, 842));

      props.textFont.scale = (11);
      props.boldFont.scale = (11);
      props.italicFont.scale = (11);
      props.boldItalicFont.scale = (11);
      props.sectionFonts[0].scale = (11);
      props.sectionFonts[1].scale = (11);
      props.sectionFonts[2].scale = (11);
      props.rubyFont.scale = (5.5);
      props.pageFont.scale = (10);
      props.rotate = (true);
      props.charSpace = (2);
      props.lineSpace = (11);
      props.columns = (1);
      props.columnSpace = (0);
      props.margin = (new Rect(50, 72, 75, 72));
      props.mirrorMargin = (true);
      props.mirrorTopMargin = (false);
      props.useImageMargin = (true);
      props.imageMargin = (new Rect(5, 5, 30, 5));
      props.image = (1);
      props.pageX = (4);
      props.pageY = (50);
      props.sectionX[0] = (6);
      props.sectionX[1] = (7);
      props.sectionX[2] = (0);
      props.sectionY[0] = (790);
      props.sectionY[1] = (790);
      props.sectionY[2] = (0);
      props.headerImage = (true);
      props.fitLine = (false);
      props.outputOutline = (false);
      props.outputOutlineLevel = (2);
      entries.add(groups++, props);
    }
    if (groups < 2) {
      PageSettings props = new PageSettings();
      props.sample = true;
      props.name = "縦２段組";
      props.format = (1);
      props.paperSize = (new Size2D(595, 842));
      props.textFont.scale = (11);
      props.boldFont.scale = (11);
      props.italicFont.scale = (11);
      props.boldItalicFont.scale = (11);
      props.sectionFonts[0].scale = (11);
      props.sectionFonts[1].scale = (11);
      props.sectionFonts[2].scale = (11);
      props.rubyFont.scale = (5.5);
      props.pageFont.scale = (10);
      props.rotate = (true);
      props.charSpace = (2);
      props.lineSpace = (11);
      props.columns = (2);
      props.columnSpace = (40);

      props.margin = (new Rect(50, 72, 75, 72));
      props.mirrorMargin = (true);
      props.mirrorTopMargin = (false);
      props.useImageMargin = (true);
      props.imageMargin = (new Rect(5, 5, 30, 5));
      props.image = (1);
      props.pageX = (4);
      props.pageY = (50);
      props.sectionX[0] = (6);
      props.sectionX[1] = (7);
      props.sectionX[2] = (0);
      props.sectionY[0] = (790);
      props.sectionY[1] = (790);
      props.sectionY[2] = (0);
      props.headerImage = (true);
      props.fitLine = (false);
      props.outputOutline = (false);
      props.outputOutlineLevel = (2);
      entries.add(groups++, props);
    }
    if (groups < 3) {
      PageSettings props = new PageSettings();
      props.sample = true;
      props.name = "横組";
      props.format = (0);
      props.paperSize = (new Size2D(595, 842));
      props.textFont.scale = (11);
      props.boldFont.scale = (11);
      props.italicFont.scale = (11);
      props.boldItalicFont.scale = (11);
      props.sectionFonts[0].scale = (11);
      props.sectionFonts[1].scale = (11);
      props.sectionFonts[2].scale = (11);
      props.rubyFont.scale = (5.5);
      props.pageFont.scale = (10);
      props.rotate = (false);
      props.charSpace = (0);
      props.lineSpace = (11);
      props.columns = (1);
      props.columnSpace = (0);

      props.margin = (new Rect(75, 50, 50, 72));
      props.mirrorMargin = (true);
      props.mirrorTopMargin = (false);
      props.useImageMargin = (false);
      // imageMargin is given the same Rect instance as margin, not a copy.
      props.imageMargin = (props.margin);
      props.image = (0);
      props.pageX = (5);
      props.pageY = (50);
      props.sectionX[0] = (0);
      props.sectionX[1] = (0);
      props.sectionX[2] = (0);
      props.sectionY[0] = (0);
      props.sectionY[1] = (0);
      props.sectionY[2] = (0);
      props.headerImage = (true);
      props.fitLine = (true);
      props.outputOutline = (false);
      props.outputOutlineLevel = (2);
      entries.add(groups++, props);
    }
    if (groups < 4) {
      PageSettings props = new PageSettings();
      props.sample = true;
      props.name = "文庫風";
      props.format = (1);
      props.paperSize = (new Size2D(595, 842));
      props.textFont.scale = (14);
      props.boldFont.scale = (14);
      props.italicFont.scale = (14);
      props.boldItalicFont.scale = (14);
      props.sectionFonts[0].scale = (14);
      props.sectionFonts[1].scale = (14);
      props.sectionFonts[2].scale = (14);
      props.rubyFont.scale = (7);
      props.pageFont.scale = (10);
      props.rotate = (true);
      props.charSpace = (2);
      props.lineSpace = (14);
      props.columns = (1);
      props.columnSpace = (0);

      props.margin = (new Rect(48, 64, 72, 76));
      props.mirrorMargin = (true);
      props.mirrorTopMargin = (false);
      props.useImageMargin = (true);
      props.imageMargin = (new Rect(0, 0, 24, 0));
      props.image = (2);
      props.pageX = (5);
      props.pageY = (786);
      props.sectionX[0] = (6);
      props.sectionX[1] = (0);
      props.sectionX[2] = (0);
      props.sectionY[0] = (786);
      props.sectionY[1] = (0);
      props.sectionY[2] = (0);
      props.headerImage = (true);
      props.fitLine = (false);
      props.outputOutline = (false);
      props.outputOutlineLevel = (2);
      entries.add(groups++, props);
    }
    if (groups < 5) {
      PageSettings props = new PageSettings();
      props.sample = true;
      props.name = "原稿用紙風";
      props.format = (2);
      props.applyLandscapeA4();
      entries.add(groups++, props);
    }
    if (groups < 6) {
      PageSettings props = new PageSettings();
      props.sample = true;
      props.name = "絵日記風";
      props.format = (3);
      props.applyPortraitA4();
      entries.add(groups++, props);
    }
    if (groups < 7) {
      PageSettings props = new PageSettings();
      props.sample = true;
      props.name = "大学ノート風";
      props.format = 4;
      // These fields are set before applyNotebookDefaults, so any of them that it also assigns end
      // up with its values.
      props.fitLine = (false);
      props.charSpace = (2);
      props.image = (1);
      props.outputOutline = (false);
      props.outputOutlineLevel = (2);
      props.applyNotebookDefaults();
      entries.add(groups++, props);
    }
    if (groups < 8) {
      PageSettings props = new PageSettings();
      props.sample = true;
      props.name = "カレンダー風";
      props.format = (6);
      // Only this sample sets view here, so reset marks it current unless an earlier sample
      // already has view set by PageSettings itself.
      props.view = true;

      props.textFont.scale = (14);
      props.boldFont.scale = (14);
      props.italicFont.scale = (14);
      props.boldItalicFont.scale = (14);
      props.sectionFonts[0].scale = (14);
      props.sectionFonts[1].scale = (14);
      props.sectionFonts[2].scale = (14);
      props.rubyFont.scale = (7);
      props.pageFont.scale = (10);
      props.rotate = (true);
      props.fitLine = (false);
      props.charSpace = (2);
      props.lineSpace = (14);
      props.columns = (1);
      props.columnSpace = (0);
      props.margin = (new Rect(10, 10, 10, 10));
      props.useImageMargin = (false);
      props.imageMargin = (new Rect(10, 10, 10, 10));
      props.image = (1);
      props.applyCalendarDefaults();
      // groups is not advanced here because no block follows.
      entries.add(groups, props);
    }
  }

  @Override
  public Iterator<PageSettings> iterator() {
    // The iterator walks entries only, so a temporary setting held just in selected is not
    // visited; removing through it changes the list itself.
    return entries.iterator();
  }
}
