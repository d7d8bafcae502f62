package app.emphasis;

import app.render.LineItem;
import app.layout.Segment;
import app.numeric.NumericOperation;
import app.util.Rect;
import app.diary.state.PageContext;
import pdf.Painter;

public final class BracketMark extends LeafMark {
    private boolean initial;
    private boolean leftSide;

    public BracketMark() {
        initial = leftSide = true;
    }

    @Override
    public final void update(LineItem newAnchor, LineItem savedAnchor, Segment segment, int index) {
        // A changed anchor means this piece continues on the next line, so its right side is left
        // open.
        if (anchor != newAnchor) {
            leftSide = false;
        }
        super.update(newAnchor, savedAnchor, segment, index);
    }

    @Override
    protected final void paint(PageContext context) {
        NumericOperation spindle = target.shape;

        Painter painter = context.page.newGraphics();
        painter.save();
        painter.setLineWidth(0.5);

        // The box is padded 2 units past the span on every side, and each point is mapped through
        // target.shape.
        double leftX = target.x - 2;
        double rightX = anchor.leftEdge() + 2;
        double topY = context.position + 2;
        double bottomY = context.position - context.width - 2;

        // The whole span gets a closed box. A first piece is open on the right, and a last piece
        // closes on the right. A middle piece gets only top and bottom lines.
        if (initial) {
            if (leftSide) {
                painter.rect(new Rect(spindle.selectFirst(leftX, topY), spindle.selectSecond(leftX, topY),
                        spindle.selectFirst(rightX, bottomY), spindle.selectSecond(rightX, bottomY)));
            } else {
                painter.moveTo(spindle.selectFirst(rightX, topY), spindle.selectSecond(rightX, topY));
                painter.lineTo(spindle.selectFirst(leftX, topY), spindle.selectSecond(leftX, topY));
                painter.lineTo(spindle.selectFirst(leftX, bottomY), spindle.selectSecond(leftX, bottomY));
                painter.lineTo(spindle.selectFirst(rightX, bottomY), spindle.selectSecond(rightX, bottomY));
            }
        } else {
            if (leftSide) {
                painter.moveTo(spindle.selectFirst(leftX, topY), spindle.selectSecond(leftX, topY));
                painter.lineTo(spindle.selectFirst(rightX, topY), spindle.selectSecond(rightX, topY));
                painter.lineTo(spindle.selectFirst(rightX, bottomY), spindle.selectSecond(rightX, bottomY));
                painter.lineTo(spindle.selectFirst(leftX, bottomY), spindle.selectSecond(leftX, bottomY));
            } else {
                painter.moveTo(spindle.selectFirst(leftX, topY), spindle.selectSecond(leftX, topY));
                painter.lineTo(spindle.selectFirst(rightX, topY), spindle.selectSecond(rightX, topY));
                painter.moveTo(spindle.selectFirst(leftX, bottomY), spindle.selectSecond(leftX, bottomY));
                painter.lineTo(spindle.selectFirst(rightX, bottomY), spindle.selectSecond(rightX, bottomY));
            }
        }

        // Later pieces are continuations, each treated as closing unless update marks it
        // otherwise.
        initial = false;
        leftSide = true;
        painter.stroke();
        painter.restore();
    }
}
