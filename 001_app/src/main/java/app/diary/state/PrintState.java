/*
 * Extends the drawing state with the bookkeeping of one print run. It chooses an orientation from
 * vertical or horizontal settings and keeps a row and column cursor opened by beginPrint and
 * closed by endPrint. It also holds a repeat counter for the current line item, three levels of
 * pending and rendered text, and the line numbers where each annotation began. checkUnclosedTags
 * reads those line numbers together with the inherited style bits to warn about annotations left
 * open. The decoration set is built over this object, and ReadState copies read from it.
 */
package app.diary.state;

import app.PageSettings;
import app.render.DecorationSet;
import app.render.LineItem;
import app.render.RunFactory;
import app.numeric.NumericOperation;
import app.ui2.Logger;

public class PrintState extends DrawState {
    private final NumericOperation orientation;
    private final Logger logger;
    private boolean open = false;
    private int rowCount = 0;
    private int colIndex = -1;
    private String[] renderedText = { null, null, null };
    private String[] pendingText = { null, null, null };
    private LineItem currentItem = null;
    private int remainingItems = 0;
    private int nestDepth = 0;
    private int charSpaceLevel = 0;
    private final DecorationSet decorations;
    private int lineNumber = 0;
    private int[] styleLines = { 0, 0, 0 };
    private boolean yokoOpen = false;
    private boolean autoCopy = true;
    private int yokoLine = 0;
    private int boldLine = 0;
    private int italicLine = 0;
    private int charSpaceLine = 0;
    private int cursorLine = 0;
    private int fontSizeLine = 0;
    private int savedCol = 0;

    public PrintState(PageSettings settings, RunFactory owner, Logger logger) {
        super(settings, owner);
        // Vertical settings get the negating operation, and all others get the identity.
        this.orientation = (settings.isVertical() ? NumericOperation.getNegatingOp() : NumericOperation.getIdentityOp());
        this.logger = logger;
        assert null != settings;
        // The starting scale is the body text font's, which getFontSize then multiplies.
        scale = settings.textFont.scale;
        // Built over this state; DrawState's copy constructor later reads its totalWidth and
        // nesting level.
        decorations = new DecorationSet(this);
    }

    public final PageSettings getSettings() {
        return settings;
    }

    public final NumericOperation getOrientation() {
        return orientation;
    }

    public final Logger getPrinter() {
        return logger;
    }

    public final RunFactory getLayout() {
        return owner;
    }

    /**
     * count is how many consumeItem calls hasItems allows before it turns false.
     */
    public final void setItem(LineItem item, int count) {
        currentItem = item;
        remainingItems = count;
    }

    public final boolean hasItems() {
        if (0 < remainingItems)
            return true;
        else
            return false;
    }

    /**
     * Precondition: hasItems(). Each call uses up one repeat and returns the item's end: x 10,
     * width 12 and spacing 2 give 24.
     */
    public final double consumeItem() {
        assert null != currentItem;
        remainingItems--;
        return currentItem.x + currentItem.width + currentItem.spacing;
    }

    public final int getNestDepth() {
        return nestDepth;
    }

    public final void setNestDepth(int depth) {
        nestDepth = depth;
    }

    public final boolean isYokoOpen() {
        return yokoOpen;
    }

    public final void setYokoOpen(boolean mode) {
        yokoOpen = mode;
    }

    public final int getCharSpaceLevel() {
        return charSpaceLevel;
    }

    public final void setCharSpaceLevel(int level) {
        charSpaceLevel = level;
    }

    public final DecorationSet getDecorations() {
        return decorations;
    }

    /**
     * The int line fields are returned as double.
     */
    public final double getLineStart() {
        return lineStart;
    }

    public final double getLineIndex() {
        return lineIndex;
    }

    /**
     * Must alternate with endPrint, as the asserts check. Rows restart at 0 and the column index
     * at −1, meaning no column is active yet.
     */
    public final void beginPrint() {
        assert !open;
        open = true;
        rowCount = 0;
        colIndex = -1;
    }

    public final void endPrint() {
        assert open;
        open = false;
    }

    public final boolean isOpen() {
        return open;
    }

    public final boolean hasColumn() {
        assert open;
        if (0 <= colIndex)
            return true;
        else
            return false;
    }

    public final int getRowCount() {
        return rowCount;
    }

    /**
     * Rows advance only while no column is active.
     */
    public final void incrementRow() {
        assert open && colIndex < 0;
        rowCount++;
    }

    public final int getColIndex() {
        assert colIndex >= 0;
        return colIndex;
    }

    /**
     * Columns advance only after resetCol has started them at 0.
     */
    public final void incrementCol() {
        assert open && colIndex >= 0;
        colIndex++;
    }

    public final void resetCol() {
        assert open;
        colIndex = 0;
    }

    /**
     * Storing a level clears every deeper level, so setPendingText(0, "A") leaves levels 1 and 2
     * null. With autoCopy on, which is the default, all levels are copied to rendered at once.
     */
    public final void setPendingText(int index, String rendered) {
        pendingText[index] = rendered;
        for (int i = 1 + index; i < pendingText.length; i++) {
            pendingText[i] = null;
        }
        if (autoCopy) {
            copyText();
        }
    }

    /**
     * Rendered text wins, and pending text is the fallback for a level whose rendered slot is
     * null.
     */
    public final String getText(int range) {
        String text = renderedText[range];
        if (null != text)
            return text;
        else
            return pendingText[range];
    }

    public final void copyText() {
        // Copies all three levels, nulls included.
        System.arraycopy(pendingText, 0, renderedText, 0, renderedText.length);
    }

    /**
     * While autoCopy is off, pending text reaches getText only through levels whose rendered slot
     * is null, until copyText runs.
     */
    public final void setAutoCopy(boolean redirect) {
        autoCopy = redirect;
    }

    public final void setLineNumber(int num) {
        lineNumber = num;
    }

    public final void setStyleLine(int level, int num) {
        styleLines[level] = num;
    }

    public final void setYokoLine(int num) {
        yokoLine = num;
    }

    public final void setBoldLine(int num) {
        boldLine = num;
    }

    public final void setItalicLine(int num) {
        italicLine = num;
    }

    public final void setCharSpaceLine(int num) {
        charSpaceLine = num;
    }

    public final int getCursorLine() {
        return cursorLine;
    }

    public final void setCursorLine(int num) {
        cursorLine = num;
    }

    public final void setFontSizeLine(int num) {
        fontSizeLine = num;
    }

    // warns about every annotation still open at the end of the text
    public final void checkUnclosedTags() {
        // Any nonzero range start or end counts as an open indent. Each warning is prefixed with
        // the line number stored by the matching setter above.
        if ((0 != lineStart) || (0 != lineEnd)) {
            logger.warn(lineNumber + ":字下げの終了注記がありません。");
        }
        {
            // s is the heading level 1–3, so styleLines[s − 1] holds the line where that heading
            // started.
            int s = (styleFlags & 3);
            if (0 != s) {
                logger.warn(styleLines[s - 1] + ":見出しの終了注記がありません。");
            }
        }
        if (yokoOpen) {
            logger.warn(yokoLine + ":横組みの終了注記がありません。");
        }
        if (0 != (decorFlags & 1)) {
            logger.warn(boldLine + ":太字の終了注記がありません。");
        }
        if (0 != (decorFlags & 2)) {
            logger.warn(italicLine + ":斜体の終了注記がありません。");
        }
        if (0 != charSpaceLevel) {
            logger.warn(charSpaceLine + ":字詰めの終了注記がありません。");
        }
        // Any size level other than 0 leaves sizeFactor away from 1.0.
        if (1.0 != sizeFactor) {
            logger.warn(fontSizeLine + ":文字サイズの終了注記がありません。");
        }
    }

    /**
     * saveCol and restoreCol store and bring back the item repeat count, not colIndex.
     */
    public final void saveCol() {
        savedCol = remainingItems;
    }

    public final void restoreCol() {
        remainingItems = savedCol;
    }
}
