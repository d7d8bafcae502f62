/*
 * Lays out one manuscript line (a TokenList) into a chain of segments. layout calls reset and
 * walks the tokens: valid characters go to emitCharacter, and every other token is cast to
 * TextNode and passes through handleCommand, the kunten switch and then applyCommand, after which
 * layout calls finish and reports pending headings. Subclasses supply openBlock, endBlock,
 * beginColumns and endColumns, which decide when Fork and ColumnBox segments start and end.
 * setOutput replaces output and buffer each time a segment is appended, so later writes go to the
 * newest segment and its context. Page-level commands go to the PageRenderer, and state that
 * outlives the line goes to the PrintState.
 */
package app.markup;

import app.render.LineItem;
import app.emphasis.BracketMark;
import app.emphasis.DecorationBase;
import app.emphasis.HelpMark;
import app.emphasis.LineMark;
import app.emphasis.NoteMark;
import app.emphasis.ShapeMark;
import app.emphasis.SplitTextMark;
import app.emphasis.TextMark;
import app.layout.Closer;
import app.layout.ColumnBox;
import app.layout.Fork;
import app.layout.Opener;
import app.layout.Segment;
import app.layout.TextSegment;
import app.layout.Tag;
import app.diary.pages.PageRenderer;
import app.diary.state.FixedIndexState;
import app.diary.state.PrintState;
import app.diary.state.ReadState;
import font.FontException;
import app.manuscript.CharClass;
import app.manuscript.TextNode;
import app.manuscript.TokenList;
import app.util.CodePointCursor;

import java.io.IOException;

/**
 * Turns one manuscript line into a chain of segments. The fields buffer, output, currentColumns and
 * pendingText hold state only between reset and finish. pendingMask is not cleared by reset, so it
 * carries over into later lines.
 */
public abstract class BaseLayoutHandler
{
	/** 組版を反映させる状態オブジェクト。 */
	protected final PrintState host;
	/** ページの出力先。 */
	private final PageRenderer sink;
	/** 文字やコマンドの状態を反映する状態オブジェクト。 */
	protected ReadState buffer = null;
	/** 行に対してアイテムを出力する為のセグメント。 */
	protected Segment output = null;
	/** 現在組版処理を進めている原稿の行番号。 */
	protected int lineNumber;
	/** 見出しの文面を報告する見出しレベルのビット集合。 */
	private int pendingMask = 0;
	/** 割り注を組む段組み。 */
	private ColumnBox currentColumns = null;
	/** 割り注の中で保留したルビ文字列。 */
	private String pendingText = null;
	
	protected BaseLayoutHandler(
			final PrintState printState, final PageRenderer renderer)
	{
		host = printState;
		sink = renderer;
	}
	
	/**
	 * buffer must be created before the TextSegment that takes it. reset must run before anything
	 * is emitted, because layout keeps this first segment as the head of the chain it returns.
	 */
	protected void reset()
	{
		buffer = new ReadState(host);
		output = new TextSegment(buffer, host.getOrientation());
		currentColumns = null;
		pendingText = null;
	}
	
	/**
	 * Decorations still open in the cells are anchored to the last item of the current output.
	 * That item is looked up at most once, and only if some cell is non-null. The per-line
	 * references are then dropped, so nothing may emit or apply commands between finish and the
	 * next reset.
	 */
	protected void finish() throws FontException, IOException
	{
		// 終わっていない装飾にアンカーを設定する。
		LineItem item = null;
		for (final DecorationBase deco : buffer.getCells())
		{
			if (deco != null)
			{
				if (item == null)
				{
					// 初回のみ行末のアイテムを取得し、記憶しておく。
					item = output.findLastItem();
				}
				
				// 終わりのない装飾は、最後のアイテムを記録する。
				deco.setAnchor(item);
			}
		}
		
		// 参照を排除する。
		buffer = null;
		output = null;
		currentColumns = null;
		pendingText = null;
	}
	
	/**
	 * 原稿の指定行の内容を組版して、改行をしない行レイアウトを作成する。
	 * @param text 処理対象とする原稿。
	 * @return 作成された行のセグメント。
	 * @throws FontException フォントに起因する失敗をした場合。
	 * @throws IOException 印刷に関する失敗をした場合。
	 */
	public Segment layout(final TokenList text)
			throws FontException, IOException
	{
		reset();
		lineNumber = text.getLineNumber();
		
		// setOutput may replace output during the loop, so the first segment is captured here as
		// the value to return.
		Segment result = output;
		for (final CharClass cc : text)
		{
			// Tokens whose isValid is true are plain characters. Any other token is cast to
			// TextNode, and that cast throws ClassCastException for any other kind.
			if (cc.isValid())
			{
				emitCharacter(cc);
				continue;
			}
			
			final TextNode node = (TextNode)cc;
			// While a column box is open, the codes listed below are consumed and skip the rest of
			// the loop body, so neither handleCommand nor applyCommand sees them.
			if (currentColumns != null)
			{
				// 割り注の中であれば多くのコマンドを無視する。
				final boolean consumed = switch (node.codePoint)
				{
				// This code adds a new part to the open column box instead of reaching
				// applyCommand.
				case -805306342:
					currentColumns.addPart();
					yield true;
				case -805306329, -805306328:
					host.getPrinter().warn(
							lineNumber + ":割り注の中では訓点注記を無視します。");
					yield true;
				// Readings accumulate across these codes. With readings "a" and then "b",
				// pendingText becomes "ab".
				case -536870894, -536870893:
					// ルビは割り注の後ろに括弧付きで出力する為に保留する。
					host.getPrinter().warn(
							lineNumber + ":割り注にルビは使えません。");
					if (pendingText == null)
						pendingText = node.reading;
					else
						pendingText += node.reading;
					yield true;
				case -536870888:
					host.getPrinter().warn(
							lineNumber + ":割り注の中では縦中横注記を無視します。");
					yield true;
				case -536870887:
					host.getPrinter().warn(
							lineNumber + ":割り注が重複して指定されています。");
					yield true;
				case -536870885:
					host.getPrinter().warn(
							lineNumber + ":割り注の中では行右小書き注記を無視します。");
					yield true;
				case -536870884:
					host.getPrinter().warn(
							lineNumber + ":割り注の中では行左小書き注記を無視します。");
					yield true;
				case -536870883:
					host.getPrinter().warn(
							lineNumber + ":割り注の中では上付き注記を無視します。");
					yield true;
				case -536870882:
					host.getPrinter().warn(
							lineNumber + ":割り注の中では下付き注記を無視します。");
					yield true;
				case -536870879:
					host.getPrinter().warn(
							lineNumber + ":割り注の中では横組み注記を無視します。");
					yield true;
				case -536870878:
					host.getPrinter().warn(
							lineNumber + ":割り注の中では文字サイズ注記を無視します。");
					yield true;
				// With pendingText "ab", four items are written through newGlyph: 《, a, b, 》.
				// Clearing pendingText means the next such code writes nothing; the code is still
				// consumed when nothing is pending.
				case -268435438, -268435437:
					// 保留したルビを《》で囲んで出力する。
					if (pendingText != null)
					{
						newGlyph('《');
						final CodePointCursor cursor =
								new CodePointCursor(pendingText);
						while (!cursor.atEnd())
						{
							newGlyph(cursor.codePointAt());
							cursor.next();
						}
						newGlyph('》');
						pendingText = null;
					}
					yield true;
				// endColumns must run while currentColumns is still set. Clearing it first
				// would let later commands bypass the column handling above.
				case -268435431:
					endColumns();
					currentColumns = null;
					yield true;
				// Unlisted codes continue to the normal handling below, even inside columns.
				default:
					yield false;
				};
				
				if (consumed)
					continue;
			}
			
			// handleCommand is an empty hook here and runs for every non-character token,
			// including kunten codes, before endBlock can run.
			handleCommand(node);
			
			// Every command other than these two calls endBlock first. A kunten segment therefore
			// lasts only across consecutive commands of these two kinds.
			final boolean processed = switch (node.codePoint)
			{
			// Kunten codes never reach applyCommand. emitKunten writes the reading on the left
			// column for this code and on the right for the next one.
			case -805306329:
				emitKunten(false, node.reading);
				yield true;
			case -805306328:
				emitKunten(true, node.reading);
				yield true;
			default:
				endBlock();
				yield false;
			};
			
			// Only non-kunten commands reach applyCommand, and endBlock has already run for them.
			if (!processed)
				applyCommand(node);
		}
		
		// finish runs before skipEmpty, while output is still set, so open decorations can still
		// be anchored.
		finish();
		if (result != null)
			result = result.skipEmpty();
		// When skipEmpty yields null, flushMask is not called and pendingMask keeps its bits for a
		// later line.
		if (result != null)
			flushMask(text);
		return result;
	}
	
	/**
	 * Bit i of pendingMask marks heading level i as started, and only bits 0 to 2 are checked. For
	 * example, mask 0b101 reports the line text for levels 0 and 2, then the whole mask is
	 * cleared, including any higher bits.
	 */
	private void flushMask(final TokenList text)
	{
		if (pendingMask != 0)
		{
			// 見出しが開始されていれば、行の文面を見出しとして報告する。
			final String content = text.getText();
			for (int i = 0; i < 3; i++)
			{
				if ((pendingMask & (1 << i)) != 0)
					sink.reportProgress(i, content);
			}
			pendingMask = 0;
		}
	}
	
	/**
	 * 文字を一つのアイテムとして出力する。
	 * @param cc 入力された文字。
	 * @throws FontException フォントごとの例外処理。
	 * @throws IOException 印刷ごとの例外処理。
	 */
	protected void emitCharacter(final CharClass cc)
			throws FontException, IOException
	{
		// The item records the buffer's cell count through setMode, which newGlyph does not do.
		final LineItem item = new LineItem(cc.codePoint,
				buffer.getStyle(), buffer.getFontSize(),
				host.getSettings().charSpace);
		item.setMode(buffer.getCellCount());
		emit(item);
	}
	
	/**
	 * 一つのアイテムを作って出力し、戻り値として返す。
	 * @param character 作成するグリフを示すコードポイント。
	 * @return 作成されたグリフのアイテム。
	 * @throws FontException フォントごとの例外処理。
	 * @throws IOException 印刷ごとの例外処理。
	 */
	private LineItem newGlyph(final int character)
			throws FontException, IOException
	{
		// Built like emitCharacter but without setMode. The item is returned so callers can attach
		// children to it, as the HelpMark case does.
		final LineItem item = new LineItem(character,
				buffer.getStyle(), buffer.getFontSize(),
				host.getSettings().charSpace);
		emit(item);
		return item;
	}
	
	/**
	 * 生成されたアイテムを現在のセグメントに追記する。
	 * @param item 追加されるレイアウト情報。
	 * @throws IOException 印刷ごとの例外処理。
	 */
	protected final void emit(final LineItem item) throws IOException
	{
		output.write(item);
	}
	
	/**
	 * 文字列を、途中で分割されないように連結して追記する。
	 * @param sequence 追加されるコードポイントの並び。
	 */
	protected final void emitSequence(final int[] sequence)
			throws FontException, IOException
	{
		// The array must be non-empty. All items but the last get zero character spacing, and the
		// last goes through newGlyph with the settings' charSpace. Each earlier item is made
		// unbreakable once its successor is written. For {a, b, c}: a and b get 0.0, c gets
		// charSpace, and a and b end with breakable false. A one-element array only calls
		// newGlyph.
		final int end = sequence.length;
		LineItem prev = null;
		for (int i = 0; i < end - 1; i++)
		{
			final LineItem org = new LineItem(sequence[i],
					buffer.getStyle(), buffer.getFontSize(), 0.0);
			emit(org);
			if (prev != null)
				prev.breakable = false;
			prev = org;
		}
		newGlyph(sequence[end - 1]);
		if (prev != null)
			prev.breakable = false;
	}
	
	/**
	 * 新しいセグメントを追加する。ただし、属性は引き継がれる。
	 * @param segment 追加するセグメント。
	 */
	protected final void setOutput(final Segment segment)
	{
		// Afterwards buffer is the new tail's context, so styles and cells set later apply to the
		// new segment. Callers build each new segment from buffer before this switch happens.
		output = output.append(segment);
		buffer = output.getContext();
	}
	
	/**
	 * 文字以外の入力を処理する前に呼ばれる。
	 * @param node 処理する構文ノード。
	 * @throws FontException フォントごとの例外処理。
	 * @throws IOException 印刷ごとの例外処理。
	 */
	protected void handleCommand(final TextNode node)
			throws FontException, IOException
	{
	}
	
	/**
	 * 注記の命令を処理する。
	 * @param node 処理する構文ノード。
	 * @throws FontException フォントごとの例外処理。
	 * @throws IOException 印刷ごとの例外処理。
	 */
	protected void applyCommand(final TextNode node)
			throws FontException, IOException
	{
		// Codes not listed are ignored. In several page cases, drawing is finished first when host
		// is open, and then the page is finished.
		switch (node.codePoint)
		{
		case -2147483647:
			if (host.isOpen())
				sink.finishDrawing();
			sink.finishPage();
			// rebuild runs here only when the renderer's pass number is odd; a case further down
			// tests for even instead.
			if (sink.getPass() % 2 != 0)
				sink.rebuild();
			break;
		case -2147483646:
			if (host.isOpen())
				sink.finishDrawing();
			sink.finishPage();
			break;
		// When host is not open, closePage is called instead of finishDrawing and finishPage.
		case -2147483645:
			if (host.isOpen())
			{
				sink.finishDrawing();
				sink.finishPage();
			}
			else
			{
				sink.closePage();
			}
			break;
		// If host is already open, this code only warns. Otherwise host's decorations are
		// committed with zero offset (a true result warns), the page is finished and host begins
		// printing.
		case -2147483641:
			if (host.isOpen())
				host.getPrinter().warn(
						lineNumber + ":注記「左右中央」が重複しています。");
			else
			{
				if (host.getDecorations().commit(sink, 0.0))
					host.getPrinter().warn(host.getCursorLine()
							+ ":罫囲みを注記「左右中央」を跨いで指定することは出来ません。");
				sink.finishPage();
				host.beginPrint();
			}
			break;
		// The node is queued first; the page is flushed and finished only when settings.image is
		// 0.
		case -2147483631:
			sink.enqueue(node);
			if (host.getSettings().image == 0)
			{
				if (host.isOpen())
					sink.flushPending();
				sink.finishPage();
			}
			break;
		case -2147483613:
		case -2147483612:
			sink.render(true);
			if (sink.getPass() % 2 != 0)
				sink.rebuild();
			break;
		case -2147483607:
			if (host.isOpen())
				sink.finishDrawing();
			sink.finishPage();
			if (sink.getPass() % 2 == 0)
				sink.rebuild();
			break;
		// These values go to host, which outlives the line, unlike the codes further down that set
		// them on buffer, which reset replaces for each line.
		case -1610612732:
			host.setLineRange(node.startOffset, node.endOffset);
			host.setLineNumber(lineNumber);
			break;
		case -1610612731:
			host.setLineIndex(node.startOffset);
			host.setLineNumber(lineNumber);
			break;
		// startOffset is both the level and the bit index; offset 1 sets bit 0b010. A nested
		// heading only warns, and the bit is still set.
		case -1610612728:
			// 見出しの開始。文面は行末で報告する。
			if (!host.setStyleLevel(node.startOffset, false))
				host.getPrinter().warn(
						lineNumber + ":見出し注記が入れ子で指定されています。");
			pendingMask |= (1 << node.startOffset);
			host.setStyleLine(node.startOffset, lineNumber);
			break;
		// Sets the flag on host and, by falling through, on buffer too. A false return from
		// buffer.addDecorFlag produces a warning.
		case -1610612721:
			host.addDecorFlag(1);
			host.setBoldLine(lineNumber);
			/* fall through */
		case -536870897:
			if (!buffer.addDecorFlag(1))
				host.getPrinter().warn(
						lineNumber + ":太字注記が重複して記述されています。");
			break;
		case -1610612720:
			host.addDecorFlag(2);
			host.setItalicLine(lineNumber);
			/* fall through */
		case -536870896:
			if (!buffer.addDecorFlag(2))
				host.getPrinter().warn(
						lineNumber + ":斜体注記が重複して記述されています。");
			break;
		case -1610612705:
			host.setCharSpaceLevel(node.startOffset);
			host.setCharSpaceLine(lineNumber);
			break;
		// Range ends are scaled by getBaseOffset. With font size 10 and charSpace 2 the offset is
		// 12, so indexes 3 and 5 give 36 and 60.
		case -1610612704:
		{
			// 罫囲みの範囲を一文字分の送り幅を単位として登録する。
			final double offset = getBaseOffset();
			host.getDecorations().pushRange(host.getLineStart() * offset,
					host.getLineIndex() * offset);
			host.setCursorLine(lineNumber);
			break;
		}
		case -1610612702:
			host.setFontSizeLine(lineNumber);
			host.setSizeLevel(node.startOffset);
			break;
		case -1342177276:
			host.setLineRange(0, 0);
			break;
		case -1342177275:
			host.setLineIndex(0);
			host.setLineMode(0);
			break;
		// If the level's bit is still set, no line text has been reported for that level yet, so
		// an empty text is reported now. The bit is cleared in either case.
		case -1342177272:
		{
			host.setStyleLevel(-1, false);
			if ((pendingMask & (1 << node.startOffset)) != 0)
			{
				// 文面の無いまま見出しが終わったので、空の文面を報告する。
				host.getPrinter().warn(lineNumber + ":見出しの文面がありません。");
				sink.reportProgress(node.startOffset, "");
			}
			pendingMask &= (~(1 << node.startOffset));
			break;
		}
		case -1342177265:
			host.clearDecorFlag(1);
			/* fall through */
		case -268435441:
			buffer.clearDecorFlag(1);
			break;
		case -1342177264:
			host.clearDecorFlag(2);
			/* fall through */
		case -268435440:
			buffer.clearDecorFlag(2);
			break;
		case -1342177249:
			host.setCharSpaceLevel(0);
			break;
		case -1342177248:
			if (!host.getDecorations().pop())
				host.getPrinter().warn(
						lineNumber + ":罫囲みの開始注記がありません。");
			break;
		case -1342177246:
			host.setSizeLevel(0);
			break;
		case -1073741820:
			buffer.setLineRange(node.startOffset, node.endOffset);
			break;
		case -1073741819:
			buffer.setLineIndex(node.startOffset);
			break;
		case -1073741818:
			buffer.setLineRange(0, 0);
			buffer.setLineIndex(0);
			buffer.setLineMode(2);
			break;
		// This applies only when no FixedIndexState is in effect and the line mode is 0. The Tag
		// is appended first, then a TextSegment is built on buffer as setOutput left it after the
		// Tag.
		case -805306363:
			if (!(buffer instanceof FixedIndexState)
					&& buffer.getLineMode() == 0)
			{
				setOutput(new Tag(new FixedIndexState(buffer,
						node.startOffset)));
				setOutput(new TextSegment(buffer, host.getOrientation()));
			}
			else
			{
				host.getPrinter().warn(
						lineNumber + ":地上げ注記が重複して記述されています。");
			}
			break;
		case -805306345:
		{
			assert node.codePoint == -805306345;
			// startOffset is used as a glyph code point, and the reading is attached to that glyph
			// as a HelpMark.
			final LineItem item = newGlyph(node.startOffset);
			item.addChild(new HelpMark(node.reading));
			break;
		}
		case -536870904:
		case -536870903:
			// The reading is reported at once for level startOffset, whereas the host-level
			// heading waits for the line end.
			if (!buffer.setStyleLevel(node.startOffset, false))
				host.getPrinter().warn(
						lineNumber + ":見出し注記が入れ子で指定されています。");
			sink.reportProgress(node.startOffset, node.reading);
			break;
		case -536870902:
			if (!buffer.setStyleLevel(node.startOffset, true))
				host.getPrinter().warn(
						lineNumber + ":見出し注記が入れ子で指定されています。");
			sink.reportProgress(node.startOffset, node.reading);
			// Reporting happens before the Opener is appended, and a fresh TextSegment then receives
			// the following text.
			setOutput(new Opener(buffer));
			setOutput(new TextSegment(buffer, host.getOrientation()));
			break;
		case -536870901:
			// Cells 0 and 1 are replaced without anchoring any mark already held in them.
			buffer.setCell(0, new ShapeMark(node.startOffset, true));
			break;
		case -536870900:
			buffer.setCell(1, new ShapeMark(node.startOffset, false));
			break;
		case -536870899:
			// A mark already in the cell is anchored at the last item before the new one starts,
			// so starting again closes the earlier range.
			endDecoration(4);
			buffer.setCell(4, new LineMark(node.startOffset, true));
			break;
		case -536870898:
			endDecoration(5);
			buffer.setCell(5, new LineMark(node.startOffset, false));
			break;
		case -536870894:
			endDecoration(2);
			buffer.setCell(2, new SplitTextMark(node.reading, true));
			break;
		case -536870893:
			endDecoration(3);
			buffer.setCell(3, new SplitTextMark(node.reading, false));
			break;
		case -536870892:
			endDecoration(6);
			buffer.setCell(6, new TextMark(node.reading, true));
			break;
		case -536870891:
			endDecoration(7);
			buffer.setCell(7, new TextMark(node.reading, false));
			break;
		case -536870890:
			endDecoration(8);
			buffer.setCell(8, new NoteMark(node.text));
			break;
		case -536870887:
			// 割り注の開始。
			beginColumns();
			// This assumes beginColumns has left a ColumnBox as the current output.
			currentColumns = (ColumnBox) output;
			break;
		case -536870880:
		{
			// 直前の文字との間を空ける。
			final LineItem last = output.findLastItem();
			if (last != null)
				last.spacing += 4.0;
			endDecoration(9);
			buffer.setCell(9, new BracketMark());
			break;
		}
		case -536870878:
			buffer.setSizeLevel(node.startOffset);
			break;
		case -268435448:
		case -268435447:
			buffer.setStyleLevel(-1, false);
			break;
		case -268435446:
			buffer.setStyleLevel(-1, false);
			setOutput(new Closer(buffer));
			setOutput(new TextSegment(buffer, host.getOrientation()));
			break;
		case -268435445:
			// Cleared without anchoring, unlike the cells ended through endDecoration.
			buffer.setCell(0, null);
			break;
		case -268435444:
			buffer.setCell(1, null);
			break;
		case -268435443:
			endDecoration(4);
			break;
		case -268435442:
			endDecoration(5);
			break;
		case -268435438:
			endDecoration(2);
			break;
		case -268435437:
			endDecoration(3);
			break;
		case -268435436:
			endDecoration(6);
			break;
		case -268435435:
			endDecoration(7);
			break;
		case -268435434:
			endDecoration(8);
			break;
		case -268435424:
		{
			// 直前の文字との間を空ける。
			final LineItem last = output.findLastItem();
			if (last != null)
				last.spacing += 4.0;
			endDecoration(9);
			break;
		}
		case -268435422:
			buffer.setSizeLevel(0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 装飾を出力済みの最後のアイテムで終了させる。
	 * @param cellId 装飾を参照する配列のインデックス。
	 */
	private void endDecoration(final int cellId)
	{
		// An empty cell does nothing. Otherwise the anchor is the current output's last item,
		// which may be null when nothing has been written yet.
		final DecorationBase cell = buffer.getCell(cellId);
		if (cell == null)
			return;
		cell.setAnchor(output.findLastItem());
		buffer.setCell(cellId, null);
	}
	
	/**
	 * 訓点の文字列を出力する。
	 * @param isRight 真であれば右側、偽であれば左側として処理する。
	 * @param text 出力する文字列。
	 * @throws FontException フォントごとの例外処理。
	 * @throws IOException 印刷ごとの例外処理。
	 */
	private void emitKunten(final boolean isRight, final String text)
			throws FontException, IOException
	{
		// Empty text writes nothing and leaves the kunten segment closed.
		if (text.isEmpty())
			return;
		// The Fork casts below require openBlock to have left a Fork as output. updateHeight runs
		// after all glyphs are written.
		openBlock();
		((Fork) output).setColumn(isRight);
		
		final CodePointCursor cursor = new CodePointCursor(text);
		while (!cursor.atEnd())
		{
			newGlyph(cursor.codePointAt());
			cursor.next();
		}
		((Fork) output).updateHeight();
	}
	
	/**
	 * 直前の文字に続けて訓点のセグメントを開始する。
	 * @throws FontException フォントごとの例外処理。
	 * @throws IOException 印刷ごとの例外処理。
	 */
	protected final void beginKuntenSegment() throws FontException, IOException
	{
		// The last item gets no break and zero spacing, so the kunten stays attached to the
		// preceding character. With no preceding item, only a warning is given, and the Fork is
		// still appended.
		final LineItem last = output.findLastItem();
		if (last != null)
		{
			last.breakable = false;
			last.spacing = 0.0;
		}
		else
			host.getPrinter().warn(
					lineNumber + ":訓点の前に文字がありません。");
		setOutput(new Fork(buffer, host.getOrientation(),
				host.getSettings().charSpace));
	}
	
	/**
	 * 訓点のセグメントの開始時処理。
	 * @throws FontException フォントごとの例外処理。
	 * @throws IOException 印刷ごとの例外処理。
	 */
	protected abstract void openBlock() throws FontException, IOException;
	
	/**
	 * 訓点のセグメントの終了時処理。
	 * @throws FontException フォントごとの例外処理。
	 * @throws IOException 印刷ごとの例外処理。
	 */
	protected abstract void endBlock() throws FontException, IOException;
	
	/**
	 * 段組みのセグメントを開始する。
	 * @throws FontException フォントごとの例外処理。
	 * @throws IOException 印刷ごとの例外処理。
	 */
	protected final void beginColumnSegment() throws FontException, IOException
	{
		// Appended through setOutput, so buffer becomes the column box's context.
		setOutput(new ColumnBox(buffer, host.getOrientation(),
				host.getSettings().charSpace));
	}
	
	/**
	 * 段組みの開始時処理。
	 * @throws FontException フォントごとの例外処理。
	 * @throws IOException 印刷ごとの例外処理。
	 */
	protected abstract void beginColumns()
			throws FontException, IOException;
	
	/**
	 * 段組みの終了時処理。
	 * @throws FontException フォントごとの例外処理。
	 * @throws IOException 印刷ごとの例外処理。
	 */
	protected abstract void endColumns() throws FontException, IOException;
	
	/**
	 * インデントの基準位置に使われる値を返す。
	 * @return 一文字分の送り幅。
	 */
	protected double getBaseOffset()
	{
		// One character advance, for example font size 10 plus charSpace 2 gives 12.
		double offset = buffer.getFontSize();
		offset += host.getSettings().charSpace;
		return offset;
	}
}
