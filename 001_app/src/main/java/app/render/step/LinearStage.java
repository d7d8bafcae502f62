package app.render.step;

import app.util.Rect;

/** LinearStage - Stage that places lines from top downward to bottom.
 */
public class LinearStage extends Stage {

    public LinearStage(final Rect rectIn, final app.PageSettings configIn) {
        super(rectIn, configIn);
        this.position = this.top; // placement top
    }

    @Override
    protected final double measure(final double posIn) {
        // The room left is the distance down to the bottom: with top 700 and bottom 50, 650 at
        // start.
        return posIn - this.bottom;
    }
}
