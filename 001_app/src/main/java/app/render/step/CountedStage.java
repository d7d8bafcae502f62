/*
 * Stage that places at most count lines at a fixed pitch of 30 (unit length 20 plus spacing 10),
 * leftward from the right edge. Progress is the placed counter instead of a measured position, so
 * isFull, hasRoom, produce, place and currentPosition are overridden, and the measuring methods
 * stepLength and measure throw. The constructor builds one shared two-level extent, pen, from the
 * vertical and horizontal forms of the text font scaled to 20, and every line is laid out with it.
 * wrap returns a CountedWrapperStage that bases its half extent on remaining().
 */
package app.render.step;

import app.diary.state.PrintState;
import app.layout.Extent;
import app.layout.LayoutPass;
import app.layout.Segment;
import app.render.GlyphCursor;
import app.render.RunFactory;
import app.util.Rect;
import font.FontException;

import java.io.IOException;

/** CountedStage - Stage that places a fixed number of lines at a fixed pitch.
 */
public class CountedStage extends Stage {

    private final double unitLength = 20.0;
    private final double unitSpacing = 10.0;

    private final int count;
    /**
     * Both step and place increment this counter, and it alone decides fullness and the next
     * position.
     */
    private int placed = 0;

    // Cached extent used for every placed line
    private Extent pen = new Extent();

    public CountedStage(final Rect rectIn,
                        final PrintState printStateIn,
                        final int countIn,
                        final double shiftIn,
                        final double highlightIn) throws FontException, IOException {
        super(rectIn, printStateIn.getSettings());
        this.count = countIn;

        final RunFactory runFactory = printStateIn.getLayout();
        // toVertical caches the vertical cursor on the text cursor, so building several counted
        // stages loads the vertical font only once.
        final GlyphCursor verticalFont = runFactory.toVertical(runFactory.getTextFont());

        // The outer level takes the vertical font's ascent and descent at the 20-unit size.
        this.pen.extendLower(verticalFont.scaledAscent(this.unitLength));
        this.pen.extendUpper(verticalFont.scaledDescent(this.unitLength));

        // toVertical linked the text cursor as this vertical cursor's horizontal counterpart, so
        // this call returns the text cursor itself.
        final GlyphCursor baseFont = runFactory.toHorizontal(verticalFont);

        // The nested level holds the horizontal metrics at the same 20-unit size.
        final Extent baseLine = this.pen.ensureNext();
        baseLine.extendLower(baseFont.scaledAscent(this.unitLength));
        baseLine.extendUpper(baseFont.scaledDescent(this.unitLength));
    }

    @Override
    public final void step(final PrintState printStateIn) {
        // discrete step count
        this.placed++;
    }

    @Override
    public final boolean isFull() {
        return this.placed >= this.count;
    }

    @Override
    public final boolean hasRoom(final PrintState printStateIn) {
        return this.placed < this.count;
    }

    @Override
    protected final double stepLength(final PrintState printStateIn) {
        // Progress here is counted, never measured; produce, hasRoom and isFull are overridden so
        // this base path is not used.
        assert false;
        throw new UnsupportedOperationException();
    }

    @Override
    public final Segment produce(final LayoutPass layoutPassIn,
                                 final PrintState printStateIn) {
        // Only the counter decides when the stage is full; no line height is checked, unlike
        // Stage.produce.
        if (this.isFull()) {
            return null;
        }

        layoutPassIn.beginLayout();
        final app.numeric.NumericOperation font = printStateIn.getOrientation();
        layoutPassIn.layoutAt(
            font.selectFirstOrNegated(this.left, this.top),
            font.selectFirstOrNegated(this.right, this.bottom));

        final Segment lineHead = layoutPassIn.getLineHead();

        // A null extent is passed because this class's place ignores it and lays out with pen.
        this.place(lineHead, null);

        layoutPassIn.commit();

        printStateIn.setAutoCopy(false);
        return lineHead;
    }

    @Override
    protected final void place(final Segment lineHead,
                               final Extent extent) {
        // Each line gets the fixed width 20 whatever its content.
        lineHead.setWidth(this.unitLength);
        lineHead.layoutAll(this.currentPosition(), this.pen);
        this.placed++;
    }

    @Override
    public final double currentPosition() {
        // Example: right 500 with 3 lines placed gives 500 - 3 * 30 = 410.
        return this.right - this.placed * this.pitch();
    }

    @Override
    protected final double measure(final double posIn) {
        assert false;
        throw new UnsupportedOperationException();
    }

    @Override
    public final Stage wrap() {
        return new CountedWrapperStage(this);
    }

    public final int remaining() {
        return this.count - this.placed;
    }

    public final double pitch() {
        return this.unitLength + this.unitSpacing;
    }
}
