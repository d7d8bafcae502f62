/*
 * Lays pages out as side-by-side columns: createPage takes the column rectangle from cellRect,
 * outlines it when the ruler is drawn, and wraps it in a LinearStage built from the page settings.
 */
package app.diary.pages;

import app.PageSettings;
import app.render.FontConfig;
import app.render.SegmentBuffer;
import app.diary.state.PrintState;
import app.render.step.LinearStage;
import app.render.step.Stage;
import app.util.Rect;

public class DayPage extends PageRenderer {
    public DayPage(app.render2.PageRenderer pdf, SegmentBuffer buffer, PrintState state) {
        super(pdf, buffer, state);
    }

    @Override
    protected Stage createPage(int page, int offset) {
        Rect bounds = cellRect(page, offset);
        // The cell is outlined for the ruler only when the ruler is drawn.
        if (FontConfig.isDrawRuler()) {
            highlightRect(bounds);
        }
        return new LinearStage(bounds, context.getSettings());
    }

    /**
     * Moves the content rectangle's left edge by offset columns plus gaps, and keeps its top and
     * bottom. With width 100, gap 10 and offset 2, left becomes content left + 220 and right
     * becomes left + 100.
     */
    protected final Rect cellRect(int page, int offset) {
        final PageSettings s = context.getSettings();
        Rect bounds = getContentRect();
        double cellWidth = computeCellWidth(bounds, page, s.columnSpace);
        double left = bounds.left;
        left += (cellWidth + s.columnSpace) * offset;
        bounds.left = left;
        bounds.right = left + cellWidth;
        return bounds;
    }
}
