/*
 * Wraps another ReadState and forwards the overridden font, cell, style, decoration and line calls
 * to it, so several views act on one shared state. Most forwarders are final. setLineMode,
 * getLineMode, setLineRange, setLineIndex and getLineIndex stay open, so a subclass can replace
 * only the line-position behaviour. The wrapper's own inherited fields start from the no-argument
 * ReadState constructor and are not used by the forwarded calls.
 */
package app.diary.state;

import app.render.GlyphCursor;
import app.emphasis.DecorationBase;
import font.FontFormatException;

import java.io.IOException;

public abstract class DelegatingState extends ReadState {
    /**
     * The wrapper keeps only this reference, so changes made through it show in every other holder
     * of the same ReadState.
     */
    private ReadState delegate;

    protected DelegatingState(ReadState state) {
        // Checked only when assertions are enabled.
        assert null != state;
        delegate = state;
    }

    @Override
    public final void setScale(double scale) {
        delegate.setScale(scale);
    }

    @Override
    public final double getFontSize() {
        return delegate.getFontSize();
    }

    @Override
    public final GlyphCursor getStyle() throws FontFormatException, IOException {
        return delegate.getStyle();
    }

    @Override
    public final GlyphCursor getStyleCopy() throws FontFormatException, IOException {
        return delegate.getStyleCopy();
    }

    @Override
    public final void setCellCount(int cellCount) {
        delegate.setCellCount(cellCount);
    }

    @Override
    public final boolean isCellCountZero() {
        return delegate.isCellCountZero();
    }

    @Override
    public final int getCellCount() {
        return delegate.getCellCount();
    }

    @Override
    public final void resetCellCount() {
        delegate.resetCellCount();
    }

    /**
     * These non-final line methods are the ones FixedIndexState overrides to pin the line index.
     */
    @Override
    public void setLineMode(int mode) {
        delegate.setLineMode(mode);
    }

    @Override
    public int getLineMode() {
        return delegate.getLineMode();
    }

    @Override
    public void setLineRange(int first, int last) {
        delegate.setLineRange(first, last);
    }

    /**
     * Returns the delegate's old line start and moves its lineEnd into lineStart.
     */
    @Override
    public final int swapLineStart() {
        return delegate.swapLineStart();
    }

    @Override
    public void setLineIndex(int offset) {
        delegate.setLineIndex(offset);
    }

    @Override
    public int getLineIndex() {
        return delegate.getLineIndex();
    }

    @Override
    public final double getSpacing() {
        return delegate.getSpacing();
    }

    @Override
    public final boolean setStyleLevel(int level, boolean emphasis) {
        return delegate.setStyleLevel(level, emphasis);
    }

    @Override
    public final boolean setStyleFlag(int flag, boolean mode) {
        return delegate.setStyleFlag(flag, mode);
    }

    @Override
    public final void setSizeLevel(int level) {
        delegate.setSizeLevel(level);
    }

    @Override
    public final boolean addDecorFlag(int bits) {
        return delegate.addDecorFlag(bits);
    }

    @Override
    public final void clearDecorFlag(int bits) {
        delegate.clearDecorFlag(bits);
    }

    @Override
    public final DecorationBase[] getCells() {
        // Returns the delegate's own array, so setCell through the wrapper or the delegate writes
        // the same slots.
        return delegate.getCells();
    }

    @Override
    public final DecorationBase getCell(int index) {
        return delegate.getCell(index);
    }

    @Override
    public final void setCell(int index, DecorationBase cell) {
        delegate.setCell(index, cell);
    }

    /**
     * Save and restore share the delegate's single saved slot, so a save through the wrapper can
     * be restored through the delegate.
     */
    @Override
    public final void saveLineStart() {
        delegate.saveLineStart();
    }

    @Override
    public final void restoreLineStart() {
        delegate.restoreLineStart();
    }
}
