/*
 * Lays pages out as stacked rows: createPage cuts the content rectangle into horizontal cells
 * sized by computeCellHeight, outlines the cell when the ruler is drawn, and hands it to an
 * OffsetStage.
 */
package app.diary.pages;

import app.PageSettings;
import app.render.FontConfig;
import app.render.SegmentBuffer;
import app.diary.state.PrintState;
import app.render.step.OffsetStage;
import app.render.step.Stage;
import app.util.Rect;
import font.FontFormatException;

import java.io.IOException;

public class GridPage extends PageRenderer {
    public GridPage(app.render2.PageRenderer pdf, SegmentBuffer buffer, PrintState state) {
        super(pdf, buffer, state);
    }

    @Override
    protected Stage createPage(int page, int offset) throws FontFormatException, IOException {
        final PageSettings s = context.getSettings();
        Rect bounds = getContentRect();
        double cellHeight = computeCellHeight(bounds, page, s.columnSpace);
        double top = bounds.top;
        // y grows upward, so later rows sit lower. With height 100, gap 10 and offset 1, top =
        // content top − 110 and bottom = top − 100.
        top -= (cellHeight + s.columnSpace) * offset;
        bounds.top = top;
        bounds.bottom = top - cellHeight;
        if (FontConfig.isDrawRuler()) {
            highlightRect(bounds);
        }
        return new OffsetStage(bounds, s);
    }
}
