/*
 * Stage that starts at the top like LinearStage but advances a fixed 40 per step and per placed
 * line, raising any line shorter than 20 by half the difference.
 */
package app.render.step;

import app.diary.state.PrintState;
import app.layout.Extent;
import app.layout.Segment;
import app.util.Rect;

/** CappedStage - Linear stage that centres each line in a 20-unit cell and steps by 40.
 */
public final class CappedStage extends LinearStage {

    public CappedStage(final Rect rectIn,
                       final app.PageSettings configIn) {
        super(rectIn, configIn);
    }

    @Override
    public final double stepLength(final PrintState printStateIn) {
        return 20 * 2;
    }

    @Override
    protected final void place(final Segment lineHead,
                               final Extent extent) {
        // Example: an extent resolving to 14 gives an offset of 3, so both bounds move up by 3; at
        // 20 or more no shift is applied.
        double offset = (20 - extent.resolve()) / 2;
        if (offset > 0.0) {
            extent.extendLower(extent.getLowerBound() + offset);
            extent.extendUpper(extent.getUpperBound() + offset);
        }
        lineHead.setWidth(extent.resolve());
        lineHead.layoutAll(this.position, extent);

        // Only an open extent advances the position, and always by 40, whatever the line's real
        // extent.
        if (extent.isOpen()) {
            this.position -= 20 * 2;
        }
    }
}
