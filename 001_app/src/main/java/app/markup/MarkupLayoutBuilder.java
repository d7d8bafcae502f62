package app.markup;

import app.render.GlyphCursor;
import app.render.LineItem;
import app.layout.Segment;
import app.layout.TextSegment;
import app.numeric.NumericOperation;
import app.diary.state.PrintState;

import font.FontFormatException;

import app.manuscript.TokenList;

import app.util.CodePointCursor;

import java.io.IOException;

/**
 * Builds layouts of single texts.
 *
 * @see BaseLayoutHandler
 */
public final class MarkupLayoutBuilder extends BaseLayoutHandler {
	/**
	 * Creates a new layout handler.
	 *
	 * @param printInstance
	 *            The print instance
	 */
	public MarkupLayoutBuilder(final PrintState printInstance) {
		// No page generator is given, so this builder lays out standalone text only.
		super(printInstance, null);
	}

	/**
	 * Returns a text with a designated size.
	 *
	 * @param s
	 *            The text to be generated
	 * @param baselineSkip
	 *            The size of the characters
	 * @return An area consisting of line segments made from the text; <code>null</code>
	 *         when the argument <code>s</code> is <code>null</code> or empty
	 * @throws FontFormatException
	 *             when the used font contains a broken format
	 * @throws IOException
	 *             when an I/O error occurred while reading font images
	 */
	public final Segment layoutText(final String s, final double baselineSkip)
			throws FontFormatException, IOException {
		// The identity operation passes values through unchanged.
		return layoutRun(s, host.getLayout().getHorizontalTextFont(), baselineSkip,
				NumericOperation.getIdentityOp());
	}

	/**
	 * Returns a default-sized text.
	 *
	 * @param s
	 *            The text to be generated
	 * @return An area consisting of line segments made from the text
	 * @throws FontFormatException
	 *             when the used font contains a broken format
	 * @throws IOException
	 *             when an I/O error occurred while reading font images
	 */
	public final Segment layoutDefault(final String s) throws FontFormatException, IOException {
		// Unlike the other methods, the default text takes its operation from getOrientation.
		return layoutRun(s, host.getLayout().getRubyFont(), host.getSettings().rubyFont.scale,
				host.getOrientation());
	}

	/**
	 * Returns a numeric string.
	 *
	 * @param number
	 *            The number for which a text shall be generated
	 * @return An area consisting of line-segments
	 * @throws FontFormatException
	 *             when the used font contains a broken format
	 * @throws IOException
	 *             when an I/O error occurred while reading font images
	 */
	public final Segment layoutNumber(final int number) throws FontFormatException, IOException {
		// This lays out the decimal digits of the number. For example, -12 gives three items: '-',
		// '1' and '2'.
		return layoutRun(Integer.toString(number), host.getLayout().getPageFont(),
				host.getSettings().pageFont.scale, NumericOperation.getIdentityOp());
	}

	/**
	 * Returns a text laid out with the indented font.
	 *
	 * @param text
	 *            The text to be generated
	 * @param skip
	 *            Not used
	 * @return An area consisting of line segments made from the text; <code>null</code>
	 *         when the argument <code>text</code> is <code>null</code> or empty
	 * @throws FontFormatException
	 *             when the used font contains a broken format
	 * @throws IOException
	 *             when an I/O error occured while reading font images
	 */
	public final Segment layoutIndented(final String text, final int skip)
			throws FontFormatException, IOException {
		return layoutRun(text, host.getLayout().getHeaderFont(), host.getSettings().pageFont.scale,
				NumericOperation.getIdentityOp());
	}

	/**
	 * Returns a text with a given size.
	 *
	 * @param text
	 *            The text to be generated
	 * @param font
	 *            The glyph source for the characters
	 * @param baseline
	 *            The size of the characters
	 * @param operation
	 *            The numeric operation of the new segment
	 * @return An area consisting of line segments made from the text, <code>null</code>
	 *         when the argument <code>text</code> is <code>null</code> or empty
	 * @throws FontFormatException
	 *             when the used font contains a broken format
	 * @throws IOException
	 *             when an I/O error occured while reading font images
	 */
	private Segment layoutRun(final String text, final GlyphCursor font, final double baseline,
			final NumericOperation operation) throws FontFormatException, IOException {
		/* Empty strings are filtered */
		if (text == null || text.isEmpty()) {
			return null;
		}
		// Reset first so that nothing left from an earlier call affects this layout.
		reset();
		output = new TextSegment(buffer, operation);
		output.getContext().setScale(
				baseline);
		// The segment is held in a local so the method returns the same object whatever finish
		// does to output.
		final Segment segment = output;

		/* Generates a line item for each code point */
		final CodePointCursor cursor = new CodePointCursor(text);
		for (; !cursor.atEnd(); cursor.next()) {
			// One item is made per code point, so a surrogate pair becomes one item, not two.
			emit(new LineItem(cursor.codePointAt(), font, baseline, 0.0));
		}
		super.finish();

		return segment.skipEmpty();
	}

	/**
	 * Not supported by this builder.
	 */
	@Override
	public final Segment layout(final TokenList node) {
		// Callers must use the text layout methods above instead.
		throw new UnsupportedOperationException();
	}

	/**
	 * Block and column hooks do nothing, because the text is laid out only as plain line
	 * items.
	 */
	@Override
	protected final void openBlock() {
	}

	@Override
	protected final void endBlock() {
	}

	@Override
	protected final void beginColumns() {
	}

	@Override
	protected final void endColumns() {
	}
}
