/*
 * Calendar renderer that splits the content area into equal-height pages stacked top to bottom,
 * each wrapped in an OffsetStage.
 */
package app.diary.pages;

import app.PageSettings;
import app.render.FontConfig;
import app.render.SegmentBuffer;
import app.diary.state.PrintState;
import app.render.step.OffsetStage;
import app.render.step.Stage;
import app.util.Rect;

public final class VerticalCalendarRenderer extends CalendarRenderer {

	public VerticalCalendarRenderer(app.render2.PageRenderer document,
			SegmentBuffer segs, PrintState context) {
		super(document, segs, context);
	}

	// ページを縦に並べて配置
	@Override
	protected final Stage createPage(int pagePerSheet, int nextPage) {
		final PageSettings config = this.context.getSettings();
		Rect bounds = getContentRect();
		// For example, a height of 400, two pages and a gap of 20 give (400 + 20) / 2 - 20 = 190
		// per page.
		final double h = computeCellHeight(bounds, pagePerSheet, config.columnSpace);
		// y grows upward in these bounds, so later pages start lower by a cell height plus the
		// gap.
		bounds.top -= (h + config.columnSpace) * nextPage;
		bounds.bottom = bounds.top - h;
		
		if (FontConfig.isDrawRuler()) highlightRect(bounds);
		return new OffsetStage(bounds, config);
	}
	
}
