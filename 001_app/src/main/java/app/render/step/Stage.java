/*
 * Base for rectangular areas that take lines along one axis: position moves down as lines are
 * placed, and a subclass's measure turns a position into the length still free. produce checks
 * that length, asks the layout pass for a line, places it and commits the pass, returning null
 * when nothing fits so the caller can move to a new page. step moves the position by the line-step
 * length and clears the print state's item.
 */
package app.render.step;

import app.diary.state.PrintState;
import app.layout.Extent;
import app.layout.LayoutPass;
import app.layout.Segment;
import app.util.Rect;

/** Stage - Layout area into which lines are placed.
 */
public abstract class Stage extends app.util.Rect {

    protected final app.PageSettings config;

    /**
     * Starting value is set by the subclass (top for LinearStage, right for OffsetStage); placing
     * and stepping only ever subtract from it.
     */
    protected double position;

    protected Stage(final Rect rectIn,
                    final app.PageSettings configIn) {
        super(rectIn);
        this.config = configIn;
    }

    public void step(final PrintState printStateIn) {
        this.position -= this.stepLength(printStateIn);

        // Clear for next use
        printStateIn.setItem(null, 0);
    }

    public boolean isFull() {
        return this.measure(this.currentPosition()) <= 0.0;
    }

    /**
     * Room means the free length is at least one step: lineSpace plus the current font size.
     */
    public boolean hasRoom(final PrintState printStateIn) {
        return this.measure(this.currentPosition()) >= this.stepLength(printStateIn); // check if we have room
    }

    protected double stepLength(final PrintState printStateIn) {
        return this.config.lineSpace + printStateIn.getFontSize();
    }

    public Segment produce(final LayoutPass layoutPassIn,
                           final PrintState printStateIn) {
        // The first check only rejects a stage with no free length left at all, before any layout
        // work starts.
        if (this.measure(this.position) <= 0.0) {
            return null;
        }

        layoutPassIn.beginLayout();
        final app.numeric.NumericOperation font = printStateIn.getOrientation();
        layoutPassIn.layoutAt(
            font.selectFirstOrNegated(this.left, this.top),
            font.selectFirstOrNegated(this.right, this.bottom));

        final Extent lineSpace = layoutPassIn.getBounds();

        // A line taller than the remaining length is handed back with endLayout instead of commit,
        // so the pass keeps it for the next page.
        if (this.measure(this.position) < lineSpace.resolve()) {
            layoutPassIn.endLayout();
            return null;
        }

        final Segment lineHead = layoutPassIn.getLineHead();

        this.place(lineHead, lineSpace);

        layoutPassIn.commit();

        printStateIn.setAutoCopy(false);
        return lineHead;
    }

    protected void place(final Segment lineHead,
                         final Extent extent) {
        lineHead.setWidth(extent.resolve());
        lineHead.layoutAll(this.position, extent);

        // Only an open extent moves the position, by the line's extent plus lineSpace; otherwise
        // the next line is laid out at the same position.
        if (extent.isOpen()) {
            this.position -= extent.resolve() + this.config.lineSpace;
        }
    }

    public double currentPosition() {
        return this.position;
    }

    protected abstract double measure(double posIn);

    public Stage wrap() {
        return new WrapperStage(this);
    }
}
