package app.markup;

import app.render.FontConfig;
import app.render.LineItem;
import app.render.RunFactory;
import app.layout.Row;
import app.layout.TextSegment;
import app.layout.Trailer;
import app.diary.pages.PageRenderer;
import app.diary.state.PrintState;

import font.FontFormatException;

import app.manuscript.CharClass;
import app.manuscript.TextNode;

import app.PageSettings;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Each numbered state decides where glyphs go. States 1 and 3 collect narrow glyphs into a pending
 * Row before placing them. The other states write straight to a TextSegment or Trailer output.
 * States 0, 1, 2 and 7 are written as plain literals next to the named constants.
 */
public class MarkupStateMachine extends BaseLayoutHandler {
	/** The current state */
	private int state;

	/** The extra height added to the size of a pending row */
	private final double lineHeight;

	/** The current <tt>Row</tt> object to which glyphs are added */
	private Row pendingRun = null;

	/** The layout context for layout calculations */
	private final RunFactory layoutContext;

	/** State IDs */
	private static final int STATE_ROW_NORMAL = 3;

	private static final int STATE_ROW_ROTATED = 4;

	private static final int STATE_MARGIN_NORMAL = 5;

	private static final int STATE_KUNTEN = 6;


	/**
	 * Creates a new layout handler for markup bodies.
	 *
	 * @param printInstance
	 *            The print instance
	 * @param callback
	 *            The page generator for new pages
	 * @param context
	 *            The layout context for layout calculations
	 */
	public MarkupStateMachine(final PrintState printInstance, final PageRenderer callback,
			final RunFactory context) {
		super(printInstance, callback);
		// A pending row's extent is the buffer size plus this value (see the Row created in
		// switchState).
		lineHeight = FontConfig.getAreaOverHeight();
		layoutContext = context;
	}

	/**
	 * Resets all the components in this handler to their initial state.
	 */
	@Override
	protected final void reset() {
		super.reset();
		// State is cleared first so that switchState(2) below really switches, because switchState does
		// nothing when the state is unchanged.
		state = 0;

		if (host.isYokoOpen()) {
			try {
				// Font and I/O failures are swallowed here, so reset never throws.
				this.switchState(2);
			} catch (final FontFormatException ex) {
				/* Ignored */
			} catch (final IOException ex) {
				/* Ignored */
			}
		}

		assert pendingRun == null;
	}

	/**
	 * Performs the finishing tasks.
	 *
	 * @throws FontFormatException
	 *             when the used font contains a broken format
	 * @throws IOException
	 *             when an I/O error occured while reading font images
	 */
	@Override
	protected final void finish() throws FontFormatException, IOException {
		// A run still pending at the end is flushed with wrapping before the base class finishes,
		// so its glyphs are kept.
		if (pendingRun != null) {
			flushPendingRun(true);
		}
		super.finish();
	}

	/**
	 * Switches to the given state, preparing the output (or the pending row) for it.
	 *
	 * @param newState
	 *            The new state
	 * @throws FontFormatException
	 *             when the used font contains a broken format
	 * @throws IOException
	 *             when an I/O error occurred while reading font images
	 */
	private void switchState(final int newState) throws FontFormatException, IOException {
		// Switching to the current state is a no-op, so the output is not replaced and a pending
		// row survives.
		if (state == newState) {
			return;
		}

		state = newState;
		switch (newState) {
		case 0:
		case STATE_MARGIN_NORMAL:
			buffer.setStyleFlag(8, false);
			setOutput(new TextSegment(buffer, host.getOrientation()));
			break;

		case 1:
		case STATE_ROW_NORMAL:
			// Only one pending row may exist, so callers place or flush the previous one first.
			assert pendingRun == null;
			buffer.setStyleFlag(8, true);
			// For example, a buffer size of 10.0 with a lineHeight of 2.0 gives a row extent of
			// 12.0.
			pendingRun = new Row(buffer, host.getSettings().charSpace, buffer.getFontSize() + lineHeight);
			break;

		case 2:
		case STATE_ROW_ROTATED:
			buffer.setStyleFlag(8, true);
			setOutput(new Trailer(buffer));
			break;

		case STATE_KUNTEN:
			beginKuntenSegment();
			break;

		case 7:
			buffer.setStyleFlag(8, false);
			beginColumnSegment();
			break;
		}
	}

	/**
	 * Returns to the default state: 2 while a 横組み block is open, otherwise 0. Both replace the
	 * output, so the pending row must already be placed or flushed.
	 */
	private void restoreState() throws FontFormatException, IOException {
		if (host.isYokoOpen()) {
			this.switchState(2);
		} else {
			this.switchState(0);
		}
	}

	/**
	 * Adds a code point to this output.
	 *
	 * @param ch
	 *            Character data
	 * @throws FontFormatException
	 *             when the used font contains a broken format
	 * @throws IOException
	 *             when an I/O error occurred while reading font images
	 */
	@Override
	protected final void emitCharacter(final CharClass ch) throws FontFormatException,
			IOException {
		// A character after a block opening leaves the block state first, so the switch below sees
		// the restored state.
		if (state == STATE_KUNTEN) {
			restoreState();
		}

		switch (state) {
		case 0:
			// In vertical text, a narrow character that is not whitespace opens a pending row in
			// state 3.
			if (host.getSettings().isVertical() && LineItem.isNarrow(ch.codePoint)
					&& !Character.isWhitespace(ch.codePoint)) {
				newRunStart(ch);

			} else {
				super.emitCharacter(ch);
			}
			break;

		case 1:
			appendGlyph(ch);
			break;

		case 2:
			assert output instanceof Trailer;
			super.emitCharacter(ch);
			break;

		case STATE_ROW_NORMAL:
			// Whitespace extends the row. A narrow character extends it and then tries to place
			// it. Any other character flushes the row with wrapping before it is emitted normally.
			if (Character.isWhitespace(ch.codePoint)) {
				appendGlyph(ch);
			} else if (LineItem.isNarrow(ch.codePoint)) {
				appendGlyph(ch);
				commitPending();
			} else {
				flushPendingRun(true);
				super.emitCharacter(ch);
			}
			break;

		case STATE_ROW_ROTATED:
		case STATE_MARGIN_NORMAL:
			// A wide character in vertical text ends the rotated or margin state before it is
			// emitted.
			if (host.getSettings().isVertical() && !LineItem.isNarrow(ch.codePoint)) {
				restoreState();
			}
			super.emitCharacter(ch);
			break;

		default:
			super.emitCharacter(ch);
			break;
		}
	}

	/**
	 * Starts a pending row with the given character.
	 *
	 * @param c
	 *            Character data to be added to a new row
	 * @throws FontFormatException
	 *             when the used font contains a broken format
	 * @throws IOException
	 *             when an I/O error occurred while reading font images
	 */
	private void newRunStart(final CharClass c) throws FontFormatException, IOException {
		final PageSettings settings = host.getSettings();

		assert !(output instanceof Row);
		assert pendingRun == null;

		// On a rotated page the trailing items of the current output are laid out again in state 4
		// first, so they join the rotated run.
		if (settings.rotate) {
			layoutPending();
		}

		// switchState asserts that no pending row exists, so that must hold here.
		switchState(STATE_ROW_NORMAL);
		appendGlyph(c);
		commitPending();
	}

	/**
	 * Processes the occurrence of the specified tag (command).
	 *
	 * @param command
	 *            The command to be processed
	 * @throws FontFormatException
	 *             when the used font includes a broken format
	 * @throws IOException
	 *             when an I/O error occurred while reading font images
	 */
	@Override
	protected final void handleCommand(final TextNode command) throws FontFormatException,
			IOException {
		final int key = command.codePoint;

		// Commands other than the five listed ids flush the pending row. Id -268435432 flushes it
		// without wrapping.
		if (pendingRun != null && key != -805306345 && key != -536870883
				&& key != -268435427 && key != -536870882
				&& key != -268435426) {
			flushPendingRun(key != -268435432);
		}
	}

	/**
	 * Makes adjustments based on the occurrence of the specified tag (command).
	 *
	 * @param command
	 *            The command to be processed
	 * @throws FontFormatException
	 *             when the used font includes a broken format
	 * @throws IOException
	 *             when an I/O error occurred while reading font images
	 */
	@Override
	protected void applyCommand(final TextNode command) throws FontFormatException, IOException {
		// Cases that break fall through to switchState(2) at the end. Cases that return keep whatever
		// state they set.
		switch (command.codePoint) {
		case -1610612703:
			host.setYokoOpen(true);
			host.setYokoLine(lineNumber);
			break;
		case -1342177247:
			host.setYokoOpen(false);
			//$FALL-THROUGH$
		case -268435423:
			restoreState();
			return;

		case -805306331:
			// The state is saved and restored so the sequence is emitted in state 0 and the
			// caller's state then resumes.
			final int s1 = state;
			switchState(0);
			emitSequence(new int[] { 0x3033, 0x3035 });
			switchState(s1);
			return;

		case -805306330:
			final int s3 = state;
			switchState(0);
			emitSequence(new int[] { 0x3034, 0x3035 });
			switchState(s3);
			return;

		case -536870888:
			switchState(1);
			return;

		case -536870885:
			switchState(0);
			buffer.setCellCount(1);
			return;

		case -536870884:
			switchState(0);
			buffer.setCellCount(2);
			return;

		case -536870883:
			// Outside the row states, a space is emitted and a warning is logged before the mode
			// is set.
			if (state != 1 && state != 2 && state != STATE_ROW_NORMAL && state != STATE_ROW_ROTATED) {
				switchState(host.getSettings().rotate ? STATE_ROW_ROTATED : 0);
				emit(new LineItem(' ', buffer.getStyle(), buffer.getFontSize(), 0.0));
				host.getPrinter().warn(lineNumber + ":縦組みで上付き小文字注記が使われています。");
			}
			buffer.setCellCount(1);
			return;

		case -536870882:
			if (state != 1 && state != 2 && state != STATE_ROW_NORMAL && state != STATE_ROW_ROTATED) {
				switchState(host.getSettings().rotate ? STATE_ROW_ROTATED : 0);
				emit(new LineItem(' ', buffer.getStyle(), buffer.getFontSize(), 0.0));
				host.getPrinter().warn(lineNumber + ":縦組みで下付き小文字注記が使われています。");
			}
			buffer.setCellCount(2);
			return;

		case -536870879:
			break;

		case -268435432:
			return;

		case -268435429:
			buffer.resetCellCount();
			restoreState();
			return;

		case -268435428:
			buffer.resetCellCount();
			restoreState();
			return;

		case -268435427:
			buffer.resetCellCount();
			return;

		case -268435426:
			buffer.resetCellCount();
			return;

		default:
			super.applyCommand(command);
			return;
		}
		// This is reached only by the cases above that break.
		switchState(2);
	}

	/**
	 * Places the pending row in the output once it exceeds its limit, and clears it then.
	 *
	 * @throws FontFormatException
	 *             when the used font contains a broken format
	 * @throws IOException
	 *             when an I/O error occurred while reading font images
	 */
	private void commitPending() throws FontFormatException, IOException {
		// A row within its limit is left pending, and the state stays 3.
		assert state == STATE_ROW_NORMAL;
		if (pendingRun.isWithinLimit()) {
			return;
		}

		final PageSettings settings = host.getSettings();
		if (settings.rotate) {
			switchState(STATE_ROW_ROTATED);
			pendingRun.append((Trailer) output, settings.charSpace);
		} else {
			switchState(STATE_MARGIN_NORMAL);
			pendingRun.place((TextSegment) output, layoutContext, settings.charSpace);
		}
		// Clearing the row after placement keeps the next newRunStart assertion true.
		pendingRun = null;
	}

	/**
	 * Commits the current (pending) run and restores the state.
	 *
	 * @param canWrap
	 *            Whether the items of the run from its trimmed count on are placed in the
	 *            output
	 * @throws FontFormatException
	 *             when the used font contains a broken format
	 * @throws IOException
	 *             when an I/O error occurred while reading font images
	 */
	private void flushPendingRun(final boolean canWrap) throws FontFormatException, IOException {
		if (pendingRun == null) {
			return;
		}

		if (!pendingRun.isEmpty()) {
			final PageSettings settings = host.getSettings();
			final int start = pendingRun.trimmedCount();

			// On a rotated page, a single trimmed item that is one of the listed ASCII marks is
			// appended whole to a Trailer rather than split.
			if (start == 1 && state == STATE_ROW_NORMAL && settings.rotate
					&& "-=;:()[]{}<>".indexOf(pendingRun.getItem(0).codePoint) != -1) {
				switchState(2);
				pendingRun.append((Trailer) output, settings.charSpace);

			} else {
				// Items before the trimmed count go to the output as a Row. When canWrap is false
				// the whole row is output and nothing is laid out again.
				if (start > 0 || !canWrap) {
					setOutput(pendingRun);
				}
				if (canWrap) {
					if (settings.rotate) {
						switchState(2);
						pendingRun.appendFrom(start, (Trailer) output, settings.charSpace);
					} else {
						switchState(0);
						pendingRun.placeFrom(start, (TextSegment) output, layoutContext,
								settings.charSpace);
					}
					pendingRun.removeFrom(start);
				}
			}
		}
		restoreState();

		pendingRun = null;
	}

	/**
	 * Add a character to a current (pending) run.
	 *
	 * @param ch
	 *            The character to append in the run
	 * @throws FontFormatException
	 *             when the used font contains a broken format
	 * @throws IOException
	 *             when an I/O error occurred while reading font images
	 */
	private void appendGlyph(final CharClass ch) throws FontFormatException, IOException {
		assert pendingRun != null;

		// Each glyph records the buffer's current mode, so a mode set by commands carries into the
		// row.
		final LineItem item = new LineItem(ch.codePoint, buffer.getStyle(), buffer.getFontSize(), 0.0);
		item.setMode(buffer.getCellCount());
		pendingRun.write(item);
	}

	/**
	 * Lays out the trailing items of the current output again in state 4.
	 *
	 * @throws FontFormatException
	 *             when the used font contains a broken format
	 * @throws IOException
	 *             when an I/O error occured while reading font images
	 */
	private void layoutPending() throws FontFormatException, IOException {
		assert !(output instanceof Row);
		// With no trailing items the method returns early and the state is left unchanged.
		final List list = output.trailingItems();
		if (list == null || list.isEmpty()) {
			return;
		}

		switchState(STATE_ROW_ROTATED);
		final double offset = host.getSettings().charSpace;
		// Items are emitted in list order, each shifted by the page's character space.
		for (final Iterator i = list.iterator(); i.hasNext();) {
			final LineItem item = ((LineItem) i.next());
			item.reset(layoutContext.toHorizontal(item.font), offset);

			emit(item);
		}
		list.clear();
	}

	@Override
	protected final void openBlock() throws FontFormatException, IOException {
		assert pendingRun == null;
		flushPendingRun(true);
		switchState(STATE_KUNTEN);
	}

	@Override
	protected final void endBlock() throws FontFormatException, IOException {
		// The block state is left only if still active, because a character may already have
		// restored the state.
		if (state == STATE_KUNTEN) {
			restoreState();
		}
	}

	@Override
	protected final void beginColumns() throws FontFormatException, IOException {
		assert pendingRun == null;
		flushPendingRun(true);
		switchState(7);
	}

	@Override
	protected final void endColumns() throws FontFormatException, IOException {
		if (state == 7) {
			restoreState();
		}
	}
}
