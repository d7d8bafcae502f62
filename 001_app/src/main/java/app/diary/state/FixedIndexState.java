/*
 * Pins a wrapped ReadState to index mode at a fixed line index: the mode, range and index setters
 * do nothing, and the getters report mode 1 and the construction-time index.
 */
package app.diary.state;

public final class FixedIndexState extends DelegatingState {
    public FixedIndexState(ReadState state, int offset) {
        super(state);
        lineIndex = offset;
    }

    @Override
    public final void setLineMode(int mode) {}

    @Override
    public final int getLineMode() {
        return 1;
    }

    @Override
    public final void setLineRange(int first, int last) {}

    @Override
    public final void setLineIndex(int offset) {}

    @Override
    public final int getLineIndex() {
        return lineIndex;
    }
}
