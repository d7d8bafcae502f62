/*
 * Draws a month calendar grid as the background of every sheet and confines page content to the
 * area left beside and below it. The constructor centres the 525-unit-wide grid from the paper
 * width and sets the starting month and an optional end month from the settings. Each new sheet
 * calls startPass here, which stops with PageExhaustedException once the month passes endMonth. It
 * then calls the base startPass, which calls drawBackground to paint the grid, the month label and
 * the day numbers. drawBackground then moves currentMonth on by one, so consecutive sheets show
 * consecutive months.
 */
package app.diary.pages;

import app.ContentStream;
import app.PageExhaustedException;
import app.PageSettings;
import app.render.GlyphCursor;
import app.render.SegmentBuffer;
import app.diary.state.PrintState;
import font.FontFormatException;
import pdf.Painter;
import app.util.Point;
import app.util.Rect;
import app.util.Size2D;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public abstract class CalendarRenderer extends PageRenderer {
	/**
	 * Horizontal gap between the paper edge and the grid; it is also used as the top inset.
	 */
	private double leftOffset;
	/**
	 * Distance that the content area's bottom edge is raised: the top inset plus the 375-unit grid
	 * height.
	 */
	private double topOffset;
	
	private final Calendar currentMonth;
	private Calendar endMonth;
	
	public CalendarRenderer(app.render2.PageRenderer document,
			SegmentBuffer segs, PrintState context) {
		super(document, segs, context);
		
		PageSettings config = context.getSettings();
		
		// The grid is 7 columns of 75 units (525 wide), so this centres it; for example, a paper
		// width of 595 gives an offset of 35 and a topOffset of 410.
		this.leftOffset = (config.paperSize.width - 525)/2;
		this.topOffset = this.leftOffset + 375;
		
		// A month outside 1..12, such as 0, means no start was given and falls back to the current
		// month.
		if (config.monthFrom > 0 && config.monthFrom <= 12) {
			this.currentMonth = new GregorianCalendar(config.yearFrom, config.monthFrom-1, 1);
		} else {
			this.currentMonth = GregorianCalendar.getInstance();
			// Day 1 is required because drawBackground reads DAY_OF_WEEK to place the 1st in the
			// correct column.
			this.currentMonth.set(Calendar.DAY_OF_MONTH, 1);
		}

		if (config.monthTo > 0 && config.monthTo <= 12) {
			this.endMonth = new GregorianCalendar(config.yearTo, config.monthTo-1, 1);
		} else {
			// With no end month, startPass never throws here, so sheets continue until the caller
			// stops.
			this.endMonth = null;
		}
		
	}

	/**
	 * The height removes the top and bottom insets (paper.width - 525, twice the side offset), the
	 * 375-unit grid and the 30-unit label band; for example, 595x842 paper gives 842 - 70 - 375 -
	 * 30 = 367.
	 */
	public static Size2D fitCalendarSize(Size2D paper) {
		return new Size2D(525, paper.height - (paper.width - 525) - 375 - 30);
	}

	@Override
	protected final Rect toPageBounds(Rect margin) {
		final PageSettings config = this.context.getSettings();
		final Rect oriented = orientRect(margin);
		// Adds leftOffset to the left, right and top insets on top of the (possibly mirrored)
		// margin, and raises the bottom by the grid height plus the 30-unit band.
		final Rect bounds = new Rect(oriented.left + this.leftOffset, config.paperSize.height - oriented.top - this.leftOffset,
				config.paperSize.width - oriented.right - this.leftOffset, oriented.bottom + this.topOffset + 30);
		this.document.adjustBounds(bounds);
		return bounds;
	}

	// 各ページの背景として月のカレンダーを描画
	@Override
	protected final void drawBackground() throws FontFormatException, IOException {
		final Point origin = this.document.adjustOffset(new Point(0, 0));
		final double left = origin.x + this.leftOffset, right = left + 525,
				top = origin.y + this.leftOffset, bottom = top + 375;
		final Painter g = this.graphics.getPainterAt(-2);
		g.save();
		g.setColor(230, 150, 163);
		g.setLineWidth(1.5);
		g.rect(new Rect(left, top, right, bottom));
		g.stroke();
		
		g.setLineWidth(0.5);
		// Four inner horizontal lines make five 75-unit rows, and six vertical lines make seven
		// columns.
		for (int i=1;i<5;i++) {
			g.drawLine(left, top + 75 * i , right, top + 75 * i);
		}
		for (int i=1;i<7;i++) {
			g.drawLine(left + 75 * i , top, left + 75 * i, bottom);
		}
		g.stroke();
		
		g.setLineWidth(1);
		// A dashed rule 30 units past the grid edge bounds the band where the month, its name and
		// the year are written.
		g.setDash(new double[] {25, 4, 4, 3, 4, 4}, 14);
		g.drawLine(left, bottom + 30, right, bottom + 30);
		g.stroke();
		g.restore();
		
		ContentStream c = this.document.secondaryText();
		GlyphCursor gc = this.context.getLayout().getPageFont();
		c.setCharSpacing(0);
		c.setColor(0, 0, 0);
		double segmentLeft = left + 3;
		
		c.setFont(gc.getMetrics(), 26); //月を出力
		String s = gc.mapString(Integer.toString(this.currentMonth.get(Calendar.MONTH)+1));
		c.moveTo(segmentLeft, bottom + 2 + gc.scaledDescent(26));
		c.writeRaw(s);
		// Each label part advances segmentLeft by its measured width, so the month name and year
		// follow without overlapping.
		segmentLeft += gc.measureString(s, 26);
		
		c.setFont(gc.getMetrics(), 10); //月の英語名を出力
		s = gc.mapString(this.currentMonth.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH));
		c.moveTo(segmentLeft, bottom + 2 + gc.scaledDescent(10));
		c.writeRaw(s);
		segmentLeft += gc.measureString(s, 10) + 4;
		
		c.setFont(gc.getMetrics(), 16); //年
		c.moveTo(segmentLeft, bottom + 2 + gc.scaledDescent(16));
		c.showText(Integer.toString(this.currentMonth.get(Calendar.YEAR)));
		//下のマスに日を付ける
		c.setFont(gc.getMetrics(), 20);
		// Calendar.SUNDAY is 1, so dayIndex 0 is the Sunday column and 6 is the Saturday column.
		int dayIndex = currentMonth.get(Calendar.DAY_OF_WEEK) - 1;
		int week = 0;
		int monthSize = this.currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i=1;i<=monthSize;i++) {
			// Only Sunday, Monday and Saturday set a colour; Tuesday to Friday keep the black set
			// on Monday.
			switch (dayIndex) {
			case 0:
				c.setColor(255, 0, 0); // red
				break;
			case 1:
				c.setColor(0, 0, 0); // black
				break;
			case 6:
				c.setColor(0, 0, 255); // blue for saturday
				break;
			}
			
			// Five rows hold weeks 0-4. A sixth week shares the cell one row back, split by a
			// diagonal; for example, a 31-day month starting on Friday puts the 31st at week 5,
			// column 0.
			if (week < 5) { // under 5th week
				c.moveTo(left + 75 * dayIndex + 5, bottom - 75 * week - 22);
				c.showText(Integer.toString(i));
			} else { // the 6th week drawn with a slant line
				s = gc.mapString(Integer.toString(i));
				c.moveTo(left + 75 * (dayIndex+1) - gc.measureString(s, 20) - 5, bottom - 75 * week + 5);
				c.writeRaw(s);
				g.save();
				g.setLineWidth(0.5);
				g.setColor(230, 150, 163);
				g.drawLine(left + 75 * dayIndex, bottom - 75 * week,
						left + 75 * (dayIndex+1), bottom - 75 * (week-1));
				g.stroke();
				g.restore();
			}
			dayIndex ++;
			// After Saturday the column wraps to Sunday and the row advances.
			if (dayIndex > 6) { // new week starts
				dayIndex = 0; 
				week ++;
			}
		}

		// Reset to black so that later text on this stream is not left red or blue.
		c.setColor(0, 0, 0);

		// 次月のカレンダーを用意
		this.currentMonth.add(Calendar.MONTH , 1);
	}
	
	// 終了月を過ぎた場合は例外をスローする
	@Override
	protected final void startPass() throws FontFormatException, IOException {
		if (this.endMonth != null) {
			Calendar end = this.endMonth;
			Calendar current = this.currentMonth;
			// The sheet is rejected when the year is later, or the year is the same and the day of
			// the year is later. For example, an end of March 1 stops at April 1 but still draws
			// March, so the end month is inclusive.
			boolean terminal = end.get(Calendar.YEAR) < current.get(Calendar.YEAR) 
			|| end.get(Calendar.YEAR) <= current.get(Calendar.YEAR) && end.get(Calendar.DAY_OF_YEAR) < current.get(Calendar.DAY_OF_YEAR);
			if (terminal) throw new PageExhaustedException();
		}
		super.startPass();
	}
	
}
