/*
 * Draws a one-page grid sheet with fourteen ruled strips and a vertical date and weather header,
 * and flows queued text into it. drawBackground works on painter layer −2 and the secondary text
 * stream, both moved by the document offset. createPage returns a CountedStage over the grid area
 * and ignores its offset. finish and drawQueued drain drawQueue. On the end call, drawQueued runs
 * startPass, drawItem and drawHeaderAndFooter once per item and then calls finish(true).
 */
package app.diary.pages;

import app.ContentStream;
import app.PageSettings;
import app.render.GlyphCursor;
import app.render.RunFactory;
import app.render.SegmentBuffer;
import app.diary.state.PrintState;
import app.render.step.CountedStage;
import app.render.step.Stage;
import app.manuscript.TextNode;
import app.util.Point;
import app.util.Rect;
import font.FontFormatException;
import pdf.Painter;

import java.io.IOException;

public final class TwoWeekPage extends GridPage {
    public TwoWeekPage(app.render2.PageRenderer pdf, SegmentBuffer contents, PrintState state) {
        super(pdf, contents, state);
    }

    @Override
    protected final void drawBackground() throws FontFormatException, IOException {
        Point shift = document.adjustOffset(new Point(0.0, 0.0));
        Painter g = graphics.getPainterAt(-2);
        g.save();
        g.setColor(150, 163, 230);
        final PageSettings s = context.getSettings();
        final double left = s.margin.left + shift.x;
        final double bottom = s.margin.bottom + shift.y;
        // The grid area is 420 wide and 360 tall. The frame adds 60 on the right for the header
        // column.
        final double top = bottom + 360.0, right = left + 420.0;
        Rect rect = new Rect(left, bottom, right + 60, top);
        g.setLineWidth(1.0);
        g.rect(rect);
        // The second outline keeps the same left, right and top, but its bottom moves to the
        // image-margin line at paperSize.height - imageMargin.top.
        rect.bottom = s.paperSize.height - s.imageMargin.top + shift.y;
        g.rect(rect);
        g.stroke();
        g.setLineWidth(0.5);
        // Fourteen 30-wide columns, each a 20-wide strip from x − 30 to x − 10 and then a 10 gap.
        // Fifteen rules at steps of 22.5 split the 360 height into 16 rows.
        for (int i = 1; 14 >= i; i++) {
            final double x = left + 30.0 * i;
            g.drawLine(x, bottom, x, top);
            g.drawLine(x - 10.0, bottom, x - 10.0, top);
            for (int j = 1; 16 > j; j++) {
                final double y = bottom + 22.5 * j;
                g.drawLine(x - 30.0, y, x - 10.0, y);
            }
        }
        g.stroke();
        g.restore();
        RunFactory style = context.getLayout();
        GlyphCursor date = style.toVertical(style.getHorizontalTextFont());
        ContentStream text = document.secondaryText();
        text.setColor(150, 163, 230);
        text.setFont(date.getMetrics(), 20.0);
        text.setCharSpacing(0.0);
        // The header uses the vertical form of the text font at 20 in the extra 60 strip. The date
        // line starts at right + 40, 10 below the top. The weather line starts at right + 15, 200
        // below the top.
        text.moveTo(right + 30.0 + 10.0, top - 10.0);
        text.showText("　　月　　日（　）");
        text.moveTo(right + 30.0 - 15.0, top - (180.0 + 20.0));
        text.showText("天気（　　　　）");
        // Back to black for later text on this stream.
        text.setColor(0, 0, 0);
    }

    @Override
    protected final int getPagesPerSheet() {
        // One page per sheet, so createPage is never asked for a second offset.
        return 1;
    }

    @Override
    protected final Stage createPage(int page, int offset) throws FontFormatException, IOException {
        final PageSettings s = context.getSettings();
        final double x = s.margin.left;
        final double b = s.margin.bottom;
        final double t = b + 360.0;
        final double r = x + 420.0;
        // The bounds end 10 short of the grid's right edge, leaving the last gap clear, and then
        // go through adjustBounds.
        Rect bounds = new Rect(x, t, r - 10, b);
        document.adjustBounds(bounds);
        // The same 14, 20 and 10 appear in the background as the strip count, strip width and gap.
        return new CountedStage(bounds, context, 14, 20.0, 10.0);
    }

    @Override
    public final double estimateHeight(double height) throws FontFormatException, IOException {
        // The argument is ignored; the result is the current position plus 20.
        return getCurrentPage().currentPosition() + 10.0 + 10.0;
    }

    @Override
    public final double estimateDepth(double depth) throws FontFormatException, IOException {
        return getCurrentPage().currentPosition() + 10.0 + 10.0;
    }

    @Override
    public final void finish(boolean all) throws FontFormatException, IOException {
        // At most one queued item is drawn here before the base finish. Queued entries are cast to
        // TextNode.
        if (!drawQueue.isEmpty()) {
            drawItem((TextNode) drawQueue.poll());
        }
        super.finish(all);
    }

    @Override
    protected final void drawQueued(boolean end) throws FontFormatException, IOException {
        // Only on the end call does each remaining item get its own pass with header and footer,
        // until the queue is empty. finish(true) then runs this class's finish, which finds the
        // queue empty and goes straight to super.finish.
        if (end && !drawQueue.isEmpty()) {
            do {
                startPass();
                drawItem((TextNode) drawQueue.poll());
                drawHeaderAndFooter();
            } while (!drawQueue.isEmpty());
            finish(true);
        }
    }
}
