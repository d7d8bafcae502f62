package app.render.step;

import app.util.Rect;

/** OffsetStage - Horizontal stage offset from right to left, starting at right.
 */
public final class OffsetStage extends Stage {

    public OffsetStage(final Rect rectIn, final app.PageSettings configIn) {
        super(rectIn, configIn);
        // Lines advance from the right toward the left.
        this.position = this.right; // placement offset
    }

    @Override
    protected final double measure(final double posIn) {
        // Example: right 600 and left 100 leave 500 of room at start.
        return posIn - this.left; // length offset
    }
}
