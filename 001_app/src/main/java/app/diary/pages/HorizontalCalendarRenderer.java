/*
 * Calendar renderer that splits the content area into equal-width pages placed left to right, each
 * wrapped in a LinearStage.
 */
package app.diary.pages;

import app.PageSettings;
import app.render.FontConfig;
import app.render.SegmentBuffer;
import app.diary.state.PrintState;
import app.render.step.LinearStage;
import app.render.step.Stage;
import app.util.Rect;

// ページを横に並べて配置
public final class HorizontalCalendarRenderer extends CalendarRenderer  {

	public HorizontalCalendarRenderer(app.render2.PageRenderer document,
			SegmentBuffer segs, PrintState context) {
		super(document, segs, context);
	}
	
	@Override
	protected final Stage createPage(int pagePerSheet, int nextPage) {
		final PageSettings config = this.context.getSettings();
		Rect bounds = getContentRect();
		// For example, a width of 500, two pages and a columnSpace of 20 give (500 + 20) / 2 - 20
		// = 240 per page.
		final double w = computeCellWidth(bounds, pagePerSheet, config.columnSpace);
		// Moves this page right by nextPage cell-plus-gap widths; page 1 then starts at left +
		// 260.
		bounds.left += (w + config.columnSpace) * nextPage;
		bounds.right = bounds.left + w;

		if (FontConfig.isDrawRuler()) highlightRect(bounds);
		return new LinearStage(bounds, this.context.getSettings());
	}
	
}
