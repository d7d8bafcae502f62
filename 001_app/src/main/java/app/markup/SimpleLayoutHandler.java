/*
 * Narrows the inherited command handling: column commands are dropped, one of them with a warning,
 * and two codes are rewritten to other codes before the superclass applies them. Indent offsets
 * use a fixed advance.
 */
package app.markup;

import app.render.RunFactory;
import app.diary.pages.PageRenderer;
import app.diary.state.PrintState;
import font.FontException;
import app.manuscript.TextNode;

import java.io.IOException;

public final class SimpleLayoutHandler extends MarkupStateMachine
{
	public SimpleLayoutHandler(
			final PrintState printState, final PageRenderer renderer,
			final RunFactory factory)
	{
		super(printState, renderer, factory);
	}
	
	/**
	 * 対応しない注記を無視するか、対応する注記に置き換えて処理する。
	 * @throws FontException フォントごとの例外処理。
	 * @throws IOException 印刷ごとの例外処理。
	 */
	@Override
	protected final void applyCommand(final TextNode node)
			throws FontException, IOException
	{
		switch(node.codePoint)
		{
		case -805306342:
		case -268435431:
			return;
		case -536870902:
			host.getPrinter().warn(
				lineNumber + ":窓見出しは非対応です。");
			// This changes the TextNode's own field, so anything else holding this node afterwards
			// sees the new code.
			node.codePoint = -536870903;
			break;
		case -536870887:
			host.getPrinter().warn(
				lineNumber + ":割注は非対応です。");
			return;
		case -268435446:
			node.codePoint = -268435447;
			break;
		default:
			break;
		}
		super.applyCommand(node);
	}
	
	/**
	 * インデントの基準位置に使われる値を返す。
	 * @return 固定の送り幅。
	 */
	@Override
	protected final double getBaseOffset()
	{
		// Fixed advance, independent of font size and charSpace.
		return 22.5;
	}
}
