package app.markup;

import app.layout.TextSegment;
import app.diary.pages.PageRenderer;
import app.diary.state.PrintState;
import font.FontException;
import app.manuscript.CharClass;
import app.manuscript.TextNode;

import java.io.IOException;

/**
 * Tracks which kind of segment is current, so repeated requests for the same kind do not append
 * new segments.
 */
public final class HorizontalLayoutHandler
		extends BaseLayoutHandler
{
	/** 現在出力中のセグメントの種類。0 は本文、1 は訓点、2 は段組み。 */ 
	private int mode;
	
	public HorizontalLayoutHandler(
			final PrintState printState, final PageRenderer renderer)
	{
		super(printState, renderer);
	}
	
	@Override
	protected final void reset()
	{
		super.reset();
		// reset has just created a body TextSegment, so the mode must match it.
		mode = 0;
	}
	
	/**
	 * 種類に応じたセグメントを開始する。
	 * @param newMode セグメントの種類。
	 */
	private void setMode(final int newMode) throws FontException, IOException
	{
		// This runs even when the mode is unchanged, so every call clears super- and subscript.
		// Callers that set a script must do so after setMode.
		buffer.resetCellCount();
		
		// 変化が無い場合は既にセグメントが生成されている。
		if (mode == newMode)
			return;
		mode = newMode;
		
		switch(newMode)
		{
		case 0:
			setOutput(new TextSegment(buffer, host.getOrientation()));
			return;
		case 1:
			beginKuntenSegment();
			return;
		case 2:
			beginColumnSegment();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected final void emitCharacter(final CharClass cc)
			throws FontException, IOException
	{
		// 訓点の後の文字は本文に戻す。
		if (mode == 1)
			setMode(0);
		
		super.emitCharacter(cc);
	}
	
	/**
	 * 横組みで扱いの異なる命令を処理する。
	 */
	@Override
	protected final void applyCommand(final TextNode node)
			throws FontException, IOException
	{
		switch(node.codePoint)
		{
		case -1610612703:
		case -1342177247:
		case -536870879:
		case -268435423:
			host.getPrinter().info(
				lineNumber + ":横組みでは横組み注記を無視します。");
			return;
		case -805306331:
			emitSequence(new int[]{ 0xff0f, 0xff3c }); // '／＼'
			return;
		case -805306330:
			emitSequence(new int[]{ 0xFF0F, 0xFF9E, 0xFF3C }); // '／ﾞ＼'
			return;
		case -536870888:
		case -268435432:
			host.getPrinter().info(
				lineNumber + ":横組みでは縦中横注記を無視します。");
			return;
		case -536870885:
			host.getPrinter().info(
				lineNumber + ":横組みでは行右小書き注記を無視します。");
			break;
		case -536870884:
			host.getPrinter().info(
				lineNumber + ":横組みでは行左小書き注記を無視します。");
			/* fall through */
		case -268435428:
			return;
		case -536870883:
			// setMode clears the script, so setCellCount has to come after it.
			setMode(0);
			buffer.setCellCount(1);
			return;
		case -536870882:
			setMode(0);
			buffer.setCellCount(2);
			return;
		case -268435429:
			break;
		case -268435427:
			buffer.resetCellCount();
			setMode(0);
			return;
		case -268435426:
			buffer.resetCellCount();
			setMode(0);
			return;
		default:
			super.applyCommand(node);
			return;
		}
	}
	
	/**
	 * 訓点のセグメントの開始時処理。
	 * @throws FontException フォントごとの例外処理。
	 * @throws IOException 印刷に関する失敗をした場合。
	 */
	@Override
	protected final void openBlock() throws FontException, IOException
	{
		setMode(1);
	}
	
	/**
	 * 訓点のセグメントの終了時処理。
	 * @throws FontException フォントごとの例外処理。
	 * @throws IOException 印刷ごとの例外処理。
	 */
	@Override
	protected final void endBlock() throws FontException, IOException
	{
		if (mode == 1)
			setMode(0);
	}
	
	/**
	 * 段組みの開始時処理。
	 * @throws FontException フォントごとの例外処理。
	 * @throws IOException 印刷ごとの例外処理。
	 */
	@Override
	protected final void beginColumns()
			throws FontException, IOException
	{
		setMode(2);
	}
	
	/**
	 * 段組みの終了時処理。
	 * @throws FontException フォントごとの例外処理。
	 * @throws IOException 印刷ごとの例外処理。
	 */
	@Override
	protected final void endColumns()
			throws FontException, IOException
	{
		if (mode == 2)
			setMode(0);
	}
}
