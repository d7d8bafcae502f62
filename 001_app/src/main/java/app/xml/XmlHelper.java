package app.xml;

import app.util.LineBreakUtils;
import app.util.Rect;
import app.util.Size2D;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** XMLの読み書きを行うためのヘルパ関数群。 */
public final class XmlHelper
{
  /** インスタンス化はできません。 */
  private XmlHelper()
  {
    // Only fires when assertions are enabled; the private constructor already blocks outside
    // instantiation.
    assert false;
  }


  /**
   * 属性を生成して返します。
   *
   * @param doc ドキュメント。
   * @param name 名前。
   * @param value 値。
   * @return 生成された属性。
   */
  public static Attr createAttribute(Document doc, String name, String value)
  {
    // The attribute is created but not attached; the caller must add it to an element.
    Attr temp = doc.createAttribute(name);
    temp.setValue(value);
    return temp;
  }


  /**
   * 属性を生成して返します。
   *
   * @param doc ドキュメント。
   * @param name 名前。
   * @param value 値。
   * @return 生成された属性。
   */
  public static Attr createAttributeInt(Document doc, String name, int value)
  {
    return createAttribute(doc, name, Integer.toString(value));
  }


  /**
   * テキストを含む要素を生成して返します。
   *
   * @param doc ドキュメント。
   * @param name 要素名。
   * @param text テキスト。
   * @return 生成された要素。
   */
  public static Element createTextElement(Document doc, String name, String text)
  {
    Element temp = doc.createElement(name);
    temp.appendChild(doc.createTextNode(text));
    return temp;
  }


  /**
   * 整数テキストを含む要素を生成して返します。
   *
   * @param doc ドキュメント。
   * @param name 要素名。
   * @param value 整数値。
   * @return 生成された要素。
   */
  public static Element createTextElementInt(Document doc, String name, int value)
  {
    return createTextElement(doc, name, Integer.toString(value));
  }


  /**
   * 数値テキストを含む要素を生成して返します。
   *
   * @param doc ドキュメント。
   * @param name 要素名。
   * @param value 数値。
   * @return 生成された要素。
   */
  public static Element createDoubleElement(Document doc, String name, double value)
  {
    return createTextElement(doc, name, LineBreakUtils.formatNumber(value));
  }


  /**
   * boolean テキストを含む要素を生成して返します。
   *
   * @param doc ドキュメント。
   * @param name 要素名。
   * @param value boolean 値。
   * @return 生成された要素。
   */
  public static Element createBooleanElement(Document doc, String name, boolean value)
  {
    // Booleans are written as "1"/"0"; getChildBoolean reads anything but "0" as true, so these
    // round-trip.
    return createTextElement(doc, name, (value ? "1" : "0"));
  }


  /**
   * size要素を生成して返します。
   *
   * @param doc ドキュメント。
   * @param name 要素名。
   * @param size サイズ。
   * @return 生成された要素。
   */
  public static Element createSizeElement(Document doc, String name, Size2D size)
  {
    Element temp = doc.createElement(name);
    // The child names must match those read back in getChildSize.
    temp.appendChild(createDoubleElement(doc, "width", size.width));
    temp.appendChild(createDoubleElement(doc, "height", size.height));
    return temp;
  }


  /**
   * rect要素を生成して返します。
   *
   * @param doc ドキュメント。
   * @param name 要素名。
   * @param rect 矩形領域。
   * @return 生成された要素。
   */
  public static Element createRectElement(Document doc, String name, Rect rect)
  {
    Element temp = doc.createElement(name);
    // The child names must match those read back in getChildRect.
    temp.appendChild(createDoubleElement(doc, "left", rect.left));
    temp.appendChild(createDoubleElement(doc, "top", rect.top));
    temp.appendChild(createDoubleElement(doc, "right", rect.right));
    temp.appendChild(createDoubleElement(doc, "bottom", rect.bottom));
    return temp;
  }


  /**
   * 属性値を取得して返します。
   *
   * @param element 要素。
   * @param attributeName 属性名。
   * @return 属性値を文字列とした結果。
   */
  public static String getAttributeValue(Element element, String attributeName)
  {
    // DOM returns an empty string, not null, when the attribute is absent.
    return element.getAttribute(attributeName);
  }


  /**
   * 属性値を整数で取得して返します。
   *
   * @param element 要素。
   * @param attributeName 属性名。
   * @return 属性値。
   */
  public static int getIntAttribute(Element element, String attributeName)
  {
    // A missing attribute yields "", so parseInt throws NumberFormatException.
    return Integer.parseInt(element.getAttribute(attributeName));
  }


  /**
   * 要素のテキストを取得して返します。
   *
   * @param element 要素。
   * @param childName 子要素名。
   * @return テキスト。
   */
  public static String getChildText(Element element, String childName)
  {
    Element temp = getChildElement(element, childName);
    if (temp == null) {
      return null;
    } else {
      // getTextContent joins the text of all descendants, not just direct text nodes.
      return temp.getTextContent();
    }
  }

  /**
   * 要素のテキストを取得して返します。
   *
   * @param element 要素。
   * @param childName 子要素名。
   * @param defaultValue 子要素が見つからなかった場合の代替値。
   * @return テキスト。
   */
  public static String getChildTextOrDefault(Element element, String childName, String defaultValue)
  {
    Element temp = getChildElement(element, childName);
    if (temp == null) {
      return defaultValue;
    } else {
      return temp.getTextContent();
    }
  }


  /**
   * 整数のテキストを要素テキストから取得して返します。
   *
   * @param element 要素。
   * @param childName 子要素名。
   * @return 整数値。
   */
  public static int getChildInt(Element element, String childName)
  {
    // A missing child gives null, and parseInt(null) throws NumberFormatException.
    return Integer.parseInt(getChildText(element, childName));
  }


  /**
   * 数値のテキストを要素テキストから取得して返します。
   *
   * @param element 要素。
   * @param childName 子要素名。
   * @return 数値。
   */
  public static double getChildDouble(Element element, String childName)
  {
    // A missing child gives null, and parseDouble(null) throws NullPointerException.
    return Double.parseDouble(getChildText(element, childName));
  }


  /**
   * 真偽値のテキストを要素テキストから取得して返します。
   *
   * @param element 要素。
   * @param childName 子要素名。
   * @return 真偽値。
   */
  public static boolean getChildBoolean(Element element, String childName)
  {
    // A missing child gives null, which is not "0", so it reads as true; "false" also reads as
    // true.
    return (!"0".equals(getChildText(element, childName)));
  }


  /**
   * サイズの値を要素テキストから取得して返します。
   *
   * @param element 要素。
   * @param childName 子要素名。
   * @return サイズ。
   */
  public static Size2D getChildSize(Element element, String childName)
  {
    Element temp = getChildElement(element, childName);
    if (temp == null) {
      return null;
    } else {
      // Only a missing outer element gives null; a missing width or height inside it throws.
      return new Size2D (getChildDouble(temp, "width"),
                         getChildDouble(temp, "height"));
    }
  }


  /**
   * 矩形領域の値を要素テキストから取得して返します。
   *
   * @param element 要素。
   * @param childName 子要素名。
   * @return 矩形領域。
   */
  public static Rect getChildRect(Element element, String childName)
  {
    Element temp = getChildElement(element, childName);
    if (temp == null) {
      return null;
    } else {
      // All four edges must be present or parsing throws.
      return new Rect (getChildDouble(temp, "left"),
                       getChildDouble(temp, "top"),
                       getChildDouble(temp, "right"),
                       getChildDouble(temp, "bottom"));
    }
  }


  /**
   * 要素から指定された名前の要素の最初の一つを取得して返します。<br>
   * 見つからなければ <code>null</code> を返します。
   *
   * @param element 要素。
   * @param childName 子要素名。
   * @return 取得した要素。
   */
  public static Element getChildElement(Element element, String childName)
  {
    // 要素を取得。
    NodeList elements = element.getElementsByTagName(childName);
    // 要素が無ければ null を返す。
    if (elements.getLength() <= 0) {
      // Callers treat null as "not present" and choose their own default.
      return null;
    }

    // getElementsByTagName searches all descendants in document order, so this may be a nested
    // element rather than a direct child.
    return (Element) elements.item(0);
  }
}
