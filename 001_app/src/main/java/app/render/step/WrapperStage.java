/*
 * Proxy stage that sends production to an inner stage and tracks columns in the print state: each
 * produced line resets the column index, and step advances the inner stage and the column when a
 * column is active, or else moves to the next row. It records the inner position after each
 * produced line, so halfExtent can compute half of the space still needed.
 */
package app.render.step;

import app.diary.state.PrintState;
import app.layout.LayoutPass;
import app.layout.Segment;

/** WrapperStage - Class with proxy method around another stage.
 */
public class WrapperStage extends Stage {

    protected final Stage inner;
    private double lastPosition;

    public WrapperStage(final Stage innerIn) {
        // Takes the inner stage's rectangle and settings as its own bounds.
        super(innerIn, innerIn.config);
        this.inner = innerIn;
        // Starts from the inner position, so halfExtent is defined before any line is produced.
        this.lastPosition = innerIn.currentPosition();
    }

    @Override
    public final void step(final PrintState printStateIn) {
        if (printStateIn.hasColumn()) {
            // active
            this.inner.step(printStateIn);
            printStateIn.incrementCol(); // step column
        } else {
            // idle / passive
            printStateIn.incrementRow(); // force column to next row
        }
    }

    @Override
    public final Segment produce(final LayoutPass layoutPassIn,
                                 final PrintState printStateIn) {
        final Segment lineHead = this.inner.produce(layoutPassIn, printStateIn);
        if (lineHead != null) {
            printStateIn.resetCol();

            // Recorded only for a produced line; a null result keeps the earlier value.
            this.lastPosition = this.inner.currentPosition();
        }
        return lineHead;
    }

    public double halfExtent(final PrintState printStateIn) {
        // Example: free length 100, rowCount 4, colIndex 1, step 20 gives -(100 + 3 * 20) / 2 =
        // -80.
        return -(this.inner.measure(this.lastPosition) + (printStateIn.getRowCount() - printStateIn.getColIndex()) * this.inner.stepLength(printStateIn)) / 2.0;
    }

    @Override
    protected final double measure(final double posIn) {
        return this.inner.measure(posIn);
    }

    @Override
    public final double currentPosition() {
        return this.inner.currentPosition();
    }
}
