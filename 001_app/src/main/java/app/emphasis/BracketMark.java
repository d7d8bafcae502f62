/*
 * Draws a thin box around a marked run of items and splits it into open-ended pieces when the run
 * is broken. update notes that a piece is cut at its end, and each paint picks one of four
 * outlines from two flags, then resets them for the next piece. Positions are worked out in inline
 * and block terms and turned into page points through the target's NumericOperation.
 */
package app.emphasis;

import app.render.LineItem;
import app.layout.Segment;
import app.numeric.NumericOperation;
import app.util.Rect;
import app.diary.state.PageContext;
import pdf.Painter;

public final class BracketMark extends LeafMark {
    /**
     * True until the first paint, so it tells the first piece of a run apart from later pieces.
     */
    private boolean initial;
    /**
     * Cleared when update sees a new anchor, meaning this piece is cut at its end; every paint
     * sets it back to true.
     */
    private boolean leftSide;

    public BracketMark() {
        initial = leftSide = true;
    }

    @Override
    public final void update(LineItem newAnchor, LineItem savedAnchor, Segment segment, int index) {
        if (anchor != newAnchor) {
            leftSide = false;
        }
        super.update(newAnchor, savedAnchor, segment, index);
    }

    @Override
    protected final void paint(PageContext context) {
        NumericOperation shape = target.shape;

        Painter painter = context.page.newGraphics();
        painter.save();
        painter.setLineWidth(0.5);

        // The box sides stand 2 units outside the run; e.g. target.x 100, anchor left edge 130,
        // position 500 and width 10 give 98, 132, 502 and 488.
        double leftX = target.x - 2;
        double rightX = anchor.leftEdge() + 2;
        double topY = context.position + 2;
        double bottomY = context.position - context.width - 2;

        // An unsplit run gets a closed rectangle, the first piece of a split is left open at the
        // anchor end, the last piece is open at the target end, and a middle piece gets only its
        // top and bottom lines.
        if (initial) {
            if (leftSide) {
                painter.rect(new Rect(shape.selectFirst(leftX, topY), shape.selectSecond(leftX, topY),
                        shape.selectFirst(rightX, bottomY), shape.selectSecond(rightX, bottomY)));
            } else {
                painter.moveTo(shape.selectFirst(rightX, topY), shape.selectSecond(rightX, topY));
                painter.lineTo(shape.selectFirst(leftX, topY), shape.selectSecond(leftX, topY));
                painter.lineTo(shape.selectFirst(leftX, bottomY), shape.selectSecond(leftX, bottomY));
                painter.lineTo(shape.selectFirst(rightX, bottomY), shape.selectSecond(rightX, bottomY));
            }
        } else {
            if (leftSide) {
                painter.moveTo(shape.selectFirst(leftX, topY), shape.selectSecond(leftX, topY));
                painter.lineTo(shape.selectFirst(rightX, topY), shape.selectSecond(rightX, topY));
                painter.lineTo(shape.selectFirst(rightX, bottomY), shape.selectSecond(rightX, bottomY));
                painter.lineTo(shape.selectFirst(leftX, bottomY), shape.selectSecond(leftX, bottomY));
            } else {
                painter.moveTo(shape.selectFirst(leftX, topY), shape.selectSecond(leftX, topY));
                painter.lineTo(shape.selectFirst(rightX, topY), shape.selectSecond(rightX, topY));
                painter.moveTo(shape.selectFirst(leftX, bottomY), shape.selectSecond(leftX, bottomY));
                painter.lineTo(shape.selectFirst(rightX, bottomY), shape.selectSecond(rightX, bottomY));
            }
        }

        // After this reset the next piece counts as a continuation, and its end is closed unless
        // update clears leftSide again.
        initial = false;
        leftSide = true;
        painter.stroke();
        painter.restore();
    }
}
