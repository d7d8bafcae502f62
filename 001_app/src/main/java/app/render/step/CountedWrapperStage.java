/*
 * Wrapper for a CountedStage that derives its half extent from counted lines and delegates hasRoom
 * straight to the inner stage.
 */
package app.render.step;

import app.diary.state.PrintState;

/** CountedWrapperStage - Class with proxy method around the counted stage.
 */
public final class CountedWrapperStage extends WrapperStage {

    public CountedWrapperStage(final CountedStage innerIn) {
        super(innerIn);
    }

    @Override
    public final double halfExtent(final PrintState printStateIn) {
        final CountedStage counted = (CountedStage) this.inner;
        // Integer division rounds down: 5 remaining with rowCount 4 and colIndex 1 gives (5 + 3) /
        // 2 = 4, so the result is -4 * 30 = -120.
        final int full = (counted.remaining() + (printStateIn.getRowCount() - printStateIn.getColIndex())) / 2;

        return -full * counted.pitch();
    }

    @Override
    public final boolean hasRoom(final PrintState printStateIn) {
        return this.inner.hasRoom(printStateIn);
    }
}
