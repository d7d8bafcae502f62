/*
 * Draws a line over or under the run from target to anchor in one of five styles, turning inline
 * and block positions into page points with the target's NumericOperation.
 */
package app.emphasis;

import app.numeric.NumericOperation;
import app.diary.state.PageContext;
import pdf.Painter;
import app.util.Point;

public final class LineMark extends LeafMark {
    private final int style;
    private final boolean above;
    
    public LineMark(int style, boolean above) {
        this.style = style;
        this.above = above;
    }

    @Override
    protected final void paint(PageContext context) {
        // In vertical settings the above flag is used as given; otherwise it is inverted, so the
        // same flag picks opposite sides.
        boolean useTop = context.settings.isVertical() ? above : !above;

        NumericOperation shape = target.shape;
        // The line sits 2 units beyond the line box: position + 2 on the top side, position -
        // width - 2 on the bottom side.
        double yOffset = context.position + (useTop ? 2 : -context.width - 2);
        Point pointL = new Point(shape.selectFirst(target.x, yOffset), shape.selectSecond(target.x, yOffset));
        Point pointR = new Point(shape.selectFirst(anchor.leftEdge(), yOffset), shape.selectSecond(anchor.leftEdge(), yOffset));

        Painter painter = context.page.newGraphics();
        painter.save();
        painter.setLineWidth(0.5);
        switch (style) {
        case 0:
            painter.drawLine(pointL.x, pointL.y, pointR.x, pointR.y);
            painter.stroke();
            break;

        case 1: {
            // Maps a unit step in the block direction to page x and y, so the two lines lie 1 unit
            // to each side of the base line.
            double widthAdjust = shape.selectFirst(0, 1);
            double heightAdjust = shape.selectSecond(0, 1);
            painter.drawLine(pointL.x + widthAdjust, pointL.y + heightAdjust, pointR.x + widthAdjust, pointR.y + heightAdjust);
            painter.drawLine(pointL.x - widthAdjust, pointL.y - heightAdjust, pointR.x - widthAdjust, pointR.y - heightAdjust);
            painter.stroke();
            break;
        }

        case 2:
            painter.setDash(new double[] {2}, 0);
            painter.drawLine(pointL.x, pointL.y, pointR.x, pointR.y);
            painter.stroke();
            break;

        case 3:
            painter.setDash(new double[] {6, 3}, 0);
            painter.drawLine(pointL.x, pointL.y, pointR.x, pointR.y);
            painter.stroke();
            break;

        // Style 4 leaves stroking to wave; a style outside 0 to 4 draws nothing.
        case 4: painter.wave(pointL, pointR, 4); break;
        }
        painter.restore();
    }
}
