/*
 * Draws a two-page grid sheet and places text into one half at a time. drawBackground paints the
 * frame, the ruled strips and a bracket pair on painter layer −2 and the secondary text stream,
 * all moved by the document offset. createPage returns a CountedStage over the right half for
 * offset 0 and over the left half for any other offset. Both estimate methods ignore their
 * argument and return the current page position plus 20.
 */
package app.diary.pages;

import app.ContentStream;
import app.render.GlyphCursor;
import app.render.LineItem;
import app.render.RunFactory;
import app.render.SegmentBuffer;
import app.diary.state.PrintState;
import app.render.step.CountedStage;
import app.render.step.Stage;
import app.util.Point;
import app.util.Rect;
import font.FontFormatException;
import pdf.Painter;

import java.io.IOException;

public final class HalfMonthPage extends GridPage {
    public HalfMonthPage(app.render2.PageRenderer pdf, SegmentBuffer contents, PrintState state) {
        super(pdf, contents, state);
    }

    @Override
    protected final void drawBackground() throws FontFormatException, IOException {
        // Shift of the origin; it is added to every coordinate drawn below.
        Point shift = document.adjustOffset(new Point(0.0, 0.0));
        Painter g = graphics.getPainterAt(-2);
        // save and restore bracket the color, line width and cap changes, so they stay local to
        // this block on the painter.
        g.save();

        g.setColor(150, 163, 230);
        final double left = context.getSettings().margin.left + shift.x;
        final double bottom = context.getSettings().margin.bottom + shift.y;
        final double top = bottom + 450.0;
        // The frame is 630 wide, made of twenty 30-wide columns plus a 30 gutter between the
        // halves, and 450 tall. The second, 3-wide outline is the same rect grown by 6 on each
        // side.
        Rect rect = new Rect(left, bottom, left + 600.0 + 30, top);
        g.setLineWidth(1.0);
        g.rect(rect);
        g.stroke();
        g.setLineWidth(3.0);
        rect.inflate(6.0);
        g.rect(rect);
        g.stroke();
        g.setLineWidth(1.0);
        g.setLineCap(2.0);
        // Left half: for each i the strip runs from x − 30 to x − 10, which is 20 wide followed by
        // a 10 gap. i = 1 gives the strip from left to left + 20. Nineteen rules at steps of 22.5
        // split the 450 height into 20 rows.
        for (int i = 1; 10 >= i; i++) {
            final double x = left + 30.0 * i;
            g.drawLine(x, bottom, x, top);
            g.drawLine(x - 10.0, bottom, x - 10.0, top);
            for (int j = 1; 20 > j; j++) {
                final double y = bottom + 22.5 * j;
                g.drawLine(x - 30.0, y, x - 10.0, y);
            }
        }
        // Right half, one 30 gutter later: i = 0 gives x = left + 330 and a strip to left + 350.
        // The last strip ends at left + 620, 10 inside the frame.
        for (int i = 0; 10 > i; i++) {
            final double x = left + 30.0 * (i + 10) + 30.0;
            g.drawLine(x, bottom, x, top);
            g.drawLine(x + 20.0, bottom, x + 20.0, top);
            for (int j = 1; 20 > j; j++) {
                final double y = bottom + 22.5 * j;
                g.drawLine(x, y, x + 20.0, y);
            }
        }
        g.stroke();
        g.restore();
        RunFactory style = context.getLayout();
        GlyphCursor date = style.toVertical(style.getHorizontalTextFont());
        LineItem l = new LineItem('【', date, 26.0, 0.0);
        LineItem r = new LineItem('】', date, 26.0, 0.0);
        // spread the bracket pair evenly over the frame height
        double step = (450.0 - (l.width + r.width)) / 3.0;
        ContentStream space = document.secondaryText();
        space.setColor(150, 163, 230);
        space.setFont(date.getMetrics(), 26.0);
        space.setCharSpacing(-step);
        // Horizontally centred on the paper. The pen starts step below the frame top, and the char
        // spacing of −step is set from the same value. The font is the vertical form of the text
        // font, so the two brackets run down the page.
        space.moveTo(context.getSettings().paperSize.width / 2.0 + shift.x, top - step);
        StringBuilder text = new StringBuilder(2);
        // The LineItems' index values are cast to char and written through writeRaw, not the
        // bracket characters as text.
        text.append((char) l.index).append((char) r.index);
        space.writeRaw(text.toString());
        // Back to black, so later text on this stream is not tinted.
        space.setColor(0, 0, 0);
    }

    @Override
    protected final int getPagesPerSheet() {
        // Two pages per sheet, matching the two offset cases in createPage.
        return 2;
    }

    @Override
    protected final Stage createPage(int page, int offset) throws FontFormatException, IOException {
        final double x = context.getSettings().margin.left;
        final double b = context.getSettings().margin.bottom;
        final double t = b + 450.0;
        final Rect bounds;
        // Offset 0 takes the right half, x + 330 to x + 620 less 10. Any other offset takes the
        // left half, x to x + 290. The result then goes through adjustBounds.
        if (0 == offset) {
            bounds = new Rect(x + 300.0 + 30, t, x + 600.0 + 30 - 10, b);
        } else {
            bounds = new Rect(x, t, x + 300 - 10, b);
        }
        document.adjustBounds(bounds);
        // The same 10, 20 and 10 appear in the background as the strip count, strip width and gap.
        return new CountedStage(bounds, context, 10, 20.0, 10.0);
    }

    @Override
    public final double estimateHeight(double height) throws FontFormatException, IOException {
        // The height argument is ignored; the result is the current position plus 10 + 10.
        return getCurrentPage().currentPosition() + 10.0 + 10.0;
    }

    @Override
    public final double estimateDepth(double depth) throws FontFormatException, IOException {
        return getCurrentPage().currentPosition() + 10.0 + 10.0;
    }
}
