/*
 * Reading-side state copied from a PrintState. It resolves the current style bits to a font cursor
 * through the owner RunFactory and halves the font size while cells are counted. It keeps an array
 * of ten decoration cells and one saved line start. The public constructor takes a snapshot of a
 * PrintState. The protected one leaves settings, owner and cells null, for wrappers that forward
 * elsewhere.
 */
package app.diary.state;

import app.render.GlyphCursor;
import app.emphasis.DecorationBase;
import font.FontFormatException;

import java.io.IOException;

public class ReadState extends DrawState {
    private DecorationBase[] cells;
    private int cellCount = 0;
    private int savedLineStart = 0;

    public ReadState(PrintState copy) {
        super(copy);
        // Indexes 0–9 only; any other index passed to getCell or setCell throws
        // ArrayIndexOutOfBoundsException.
        cells = new DecorationBase[10];
    }

    protected ReadState() {
        super(null, null);
    }

    /**
     * A heading level picks getSectionFont(level − 1) with the decoration bits applied. Otherwise
     * the bold and italic bits pick the cursor. Bit 8 then passes the result through toHorizontal.
     */
    public GlyphCursor getStyle() throws FontFormatException, IOException {
        GlyphCursor style;
        switch (styleFlags & 3) {
        case 1:
        case 2:
        case 3: {
            GlyphCursor headingStyle = this.owner.getSectionFont(
                    (styleFlags & 3) - 1);
            style = headingStyle.withIndex(decorFlags);
        } break;
        default:
            switch (decorFlags) {
            case 1: {
                style = this.owner.getBoldFont();
            } break;
            case 2: {
                style = this.owner.getItalicFont();
            } break;
            case 3: {
                style = this.owner.getBoldItalicFont();
            } break;
            default: {
                style = this.owner.getTextFont();
            } break;
            }
            break;
        }
        if (0 != (styleFlags & 8)) {
            style = this.owner.toHorizontal(style);
        }
        return style;
    }

    /**
     * The vertical form of the cursor getStyle picks.
     */
    public GlyphCursor getStyleCopy() throws FontFormatException, IOException {
        GlyphCursor style = getStyle();
        return this.owner.toVertical(style);
    }

    @Override
    public double getFontSize() {
        double fontSize = super.getFontSize();
        // Any nonzero cell count halves the size, so 12 becomes 6.
        if (0 != cellCount) {
            fontSize /= 2.0;
        }
        return fontSize;
    }

    public int getLineMode() {
        return lineMode;
    }

    /**
     * Moves lineEnd into lineStart and returns the previous start, leaving lineEnd as it was.
     * Start 2 and end 5 returns 2 and leaves both at 5.
     */
    public int swapLineStart() {
        int oldStart = lineStart;
        lineStart = lineEnd;
        return oldStart;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public double getSpacing() {
        return spacing;
    }

    public final int getNestingLevel() {
        return nestingLevel;
    }

    public DecorationBase[] getCells() {
        return cells;
    }

    public void setCellCount(int cell) {
        cellCount = cell;
    }

    public boolean isCellCountZero() {
        if (0 == cellCount) {
            return true;
        } else {
            return false;
        }
    }

    public int getCellCount() {
        return cellCount;
    }

    public void resetCellCount() {
        cellCount = 0;
    }

    public DecorationBase getCell(int index) {
        return cells[index];
    }

    public void setCell(int index, DecorationBase cell) {
        cells[index] = cell;
    }

    /**
     * One saved slot, so a second save overwrites the first.
     */
    public void saveLineStart() {
        savedLineStart = lineStart;
    }

    public void restoreLineStart() {
        lineStart = savedLineStart;
    }
}
