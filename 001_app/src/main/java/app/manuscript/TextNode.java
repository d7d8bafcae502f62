/*
 * Token that holds a bracketed annotation's source text, its offsets and an optional reading.
 * AnnotationParser attaches caption token lists to it through setChildren or by assigning
 * children.
 */
package app.manuscript;

import java.util.ArrayList;

/**
 * インライン橋渡し要素。
 * ［＃...］の管理に使われる。
 */
public final class TextNode extends CharClass
{
	/** 原文字列 */
	public final String text;
	/** このノードのテキストノード内の位置。 */
	public int startOffset = 0;
	/** このノードのテキストノード内の末尾の位置。 */
	public int endOffset = 0;
	/** 画像代替文字列 */
	public String reading = null;

	/** 画像代替文字列をレイアウトする場合に指定される */
	public ArrayList<TokenList> children = null;

	public TextNode(int codePoint, String text)
	{
		super(codePoint);
		this.text = text;
	}

	/**
	 * Replaces any earlier children with a new list holding only ch.
	 */
	public final void setChildren(TokenList ch)
	{
		children = new ArrayList<TokenList>();
		children.add(ch);
	}
}
