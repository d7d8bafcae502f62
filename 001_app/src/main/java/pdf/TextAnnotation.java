/*
 * Mutable holder for a text annotation's values. Contents, rect and title are fixed at
 * construction, while subtype, flags and icon name start as "Text", 0 and "Note".
 */
package pdf;

import app.util.Rect;

/**
 * テキスト注釈 (ISO 32000-1 12.5.6.4) の内容です。ObjectFactory.newTextAnnotation が読みます。
 */
public final class TextAnnotation
{
	String subtype = "Text";
	int flags = 0;
	final String contents;
	String name = "Note";
	final String title;
	final Rect rect;

	public TextAnnotation(String contents, Rect rect, String title)
	{
		this.contents = contents;
		this.rect = rect;
		this.title = title;
	}

	public void setFlags(int flags)
	{
		this.flags = flags;
	}

	/** アイコン名 (Note, Help, Comment など) です。 */
	public void setIcon(String name)
	{
		this.name = name;
	}
}
