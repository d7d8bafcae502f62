/*
 * Draws one emphasis mark beside a single non-whitespace item. Shapes 0 and 1 are printed as
 * ruby-font text, and shapes 2 to 8 are drawn as circles, triangles or a cross sized from the ruby
 * font scale. The mark sits above or below the line box according to above, and its centre is
 * mapped to page coordinates through the target's NumericOperation.
 */
package app.emphasis;

import app.render.GlyphCursor;
import app.numeric.NumericOperation;
import app.diary.state.PageContext;
import font.FontFormatException;
import pdf.Painter;
import app.util.Point;

import java.io.IOException;

public final class ShapeMark extends CloneableMark {
    /**
     * Selects the mark; values outside 0 to 8 draw nothing.
     */
    private final int shape;
    private final boolean above;

    public ShapeMark(int shape, boolean above) {
        this.shape = shape;
        this.above = above;
    }

    private void drawLabel(String s, PageContext context) throws FontFormatException, IOException {
        double fontSize = context.settings.rubyFont.scale;
        GlyphCursor layout = context.layout.getRubyFont();
        // Above the line, the text sits the font's scaled descent past position; below it, the
        // text sits the line width plus the scaled ascent before position.
        double yOffset = above ? context.position + layout.scaledDescent(fontSize)
                : context.position - (context.width + layout.scaledAscent(fontSize));
        context.page.drawTextBox(s, target.x, target.leftEdge(), yOffset);
    }

    @Override
    protected final void paint(PageContext context) throws FontFormatException, IOException {
        if (Character.isWhitespace(target.codePoint)) {
            return;
        }

        // Here shape is still the int field; the local NumericOperation declared below hides it,
        // which is why the second switch reads this.shape.
        switch (shape) {
            case 0: drawLabel("・", context); return;
            case 1: drawLabel("、", context); return;
        }

        double fontSize = context.settings.rubyFont.scale;
        double cx = target.x + target.width / 2;
        // The centre lies half a ruby size outside the line box; e.g. fontSize 6, position 500 and
        // width 10 give cy 503 above or 487 below.
        double cy = context.position + (above ? fontSize / 2 : -context.width - fontSize / 2);
        NumericOperation shape = target.shape;
        Point centroid = new Point(shape.selectFirst(cx, cy), shape.selectSecond(cx, cy));

        Painter painter = context.page.newGraphics();
        painter.save();
        painter.setLineWidth(0.5);
        switch (this.shape) {
            case 2:
                painter.circle(centroid, fontSize/4);
                painter.fill();
                break;
            case 3:
                painter.circle(centroid, fontSize/4);
                painter.stroke();
                break;
            case 4:
                // The apex is fontSize/2 above the centre and the base corners are 1.73·fontSize/4
                // to each side and fontSize/4 below it, each about fontSize/2 from the centre,
                // which gives an equilateral triangle.
                painter.moveTo(centroid.x,                     centroid.y + fontSize/2);
                painter.lineTo(centroid.x + 1.73 * fontSize/4, centroid.y - fontSize/4);
                painter.lineTo(centroid.x - 1.73 * fontSize/4, centroid.y - fontSize/4);
                painter.fill();
                break;
            case 5:
                painter.moveTo(centroid.x,                     centroid.y + fontSize/2);
                painter.lineTo(centroid.x + 1.73 * fontSize/4, centroid.y - fontSize/4);
                painter.lineTo(centroid.x - 1.73 * fontSize/4, centroid.y - fontSize/4);
                painter.lineTo(centroid.x,                     centroid.y + fontSize/2);
                painter.stroke();
                break;
            case 6:
                painter.circle(centroid, fontSize / 2.5);
                painter.circle(centroid, fontSize / 5);
                painter.stroke();
                break;
            case 7:
                // The outer ring is stroked before the inner circle is started, so only the inner
                // circle is filled.
                painter.circle(centroid, fontSize / 3);
                painter.stroke();
                painter.circle(centroid, fontSize / 5);
                painter.fill();
                break;
            case 8:
                painter.moveTo(centroid.x-fontSize/3, centroid.y-fontSize/3);
                painter.lineTo(centroid.x+fontSize/3, centroid.y+fontSize/3);
                painter.moveTo(centroid.x-fontSize/3, centroid.y+fontSize/3);
                painter.lineTo(centroid.x+fontSize/3, centroid.y-fontSize/3);
                painter.stroke();
                break;
        }
        painter.restore();
    }
}
