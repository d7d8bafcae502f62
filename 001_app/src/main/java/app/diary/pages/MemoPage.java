/*
 * Draws a ruled memo sheet and places text in the columns DayPage computes, using a CappedStage in
 * place of the LinearStage. drawBackground paints three heavy rules, 34 light lines, tick marks
 * and a dashed number field on painter layer −2. It then writes the "No." and "Date" labels on the
 * secondary text stream. The whole layout mirrors left to right between even and odd passes.
 */
package app.diary.pages;

import app.ContentStream;
import app.render.RunFactory;
import app.render.SegmentBuffer;
import app.diary.state.PrintState;
import app.render.step.CappedStage;
import app.render.step.Stage;
import app.util.Point;
import app.util.Rect;
import font.FontFormatException;
import pdf.Painter;

import java.io.IOException;

public final class MemoPage extends DayPage {
    public MemoPage(app.render2.PageRenderer pdf, SegmentBuffer buffer, PrintState state) {
        super(pdf, buffer, state);
    }

    @Override
    protected final Stage createPage(int page, int offset) {
        // Unlike DayPage, no ruler outline is drawn here.
        final Rect bounds = cellRect(page, offset);
        return new CappedStage(bounds, context.getSettings());
    }

    @Override
    protected final void drawBackground() throws FontFormatException, IOException {
        Point shift = document.adjustOffset(new Point(0.0, 0.0));
        // left and right margins swap between even and odd passes
        final int leftMargin = (0 == pass % 2) ? 10 : 42;
        // rightMargin is always the other value of the 10/42 pair.
        final int rightMargin = ((42 == leftMargin) ? 10 : 42);
        // Pass 0: x = 10 and right = 595 − 42 = 553. Pass 1: x = 42 and right = 585. Both are
        // before shift is added.
        final double x = leftMargin + shift.x;
        // The three 1.5-wide rules sit at 772, 740 and 34, each plus shift.y.
        final double top = 774 - 2 + shift.y;
        final double right = 595 - rightMargin + shift.x;

        Painter g = graphics.getPainterAt(-2);
        g.save();

        g.setColor(150, 163, 230);
        g.setLineWidth(1.5);
        g.drawLine(x, top, right, top);
        g.drawLine(x, 740.0 + shift.y, right, 740.0 + shift.y);
        g.drawLine(x, 34.0 + shift.y, right, 34.0 + shift.y);
        g.stroke();

        g.setColor(204, 221, 255);
        g.setLineWidth(0.5);
        // The light lines start at 54 and step by 20, so the 34th lies at 54 + 33·20 = 714, below
        // the 740 rule.
        double y = 54.0 + shift.y;
        for (int i = 0; 34 > i; i++) {
            g.drawLine(x, y, right, y);
            y += 20.0;
        }
        g.stroke();

        g.setColor(150, 163, 230);
        g.setLineWidth(1.0);
        double ruler = x + 30.0;
        // 22 ticks, 23 apart, starting at x + 30, so the last lands at x + 513. Even i are 5 tall
        // and odd i are 3 tall. Each runs from 740 − height up to 739, and from 34 − height up to
        // 33.
        for (int i = 0; 22 > i; i++) {
            int height = ((0 == (i % 2)) ? 5 : 3);
            g.drawLine(ruler, 740.0 - height + shift.y, ruler, 738.0 + 1.0 + shift.y);
            g.drawLine(ruler, 34.0 - height + shift.y, ruler, 32.0 + 1.0 + shift.y);
            ruler += 23.0;
        }
        g.stroke();

        // Dashes are 3 on and 4 off with phase 0; the restore below drops the dash again.
        g.setDash(new double[] {3.0, 4.0}, 0);
        // The 111-wide dashed field goes at the left when rightMargin is 42 and at the right otherwise.
        // The labels below follow the same side.
        if (42 == rightMargin) {
            g.drawLine(x, 798.0 + shift.y, x + 111.0, 798.0 + shift.y);
        } else {
            g.drawLine(right - 111.0, 798.0 + shift.y, right, 798.0 + shift.y);
        }
        g.stroke();
        g.restore();

        ContentStream text = document.secondaryText();
        // The labels start at the dashed field's left edge. "No." sits at 802, just above the 798
        // line, and "Date" sits 26 lower at 776.
        double tx = (42 == rightMargin) ? x : right - 111.0;
        double ty = 802.0 + shift.y;
        RunFactory style = context.getLayout();
        text.setFont(style.getHorizontalTextFont().getMetrics(), 10.0);
        text.setCharSpacing(0.0);
        text.setColor(150, 163, 230);
        text.moveTo(tx, ty);
        text.showText("No.");
        ty -= 26.0;
        text.moveTo(tx, ty);
        text.showText("Date            ・      ・");
        // Back to black for later text on this stream.
        text.setColor(0, 0, 0);
    }
}
