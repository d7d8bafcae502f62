/*
 * Holds one set of page layout settings (paper, fonts, spacing, margins, heading positions, page
 * aggregation and calendar range) as public mutable fields, saves them to a DOM "property" element
 * and reads them back, and checks them. fromElement builds a new instance and fills each field the
 * stored version carries, supplying defaults for fields that older versions lack; toElement always
 * writes every field at the current version. validate is meant to run before the settings are
 * used: for formats 2 to 6 it first overwrites layout fields with fixed presets, then reports each
 * problem to the Logger without throwing, and it may also change rotate, imageMargin and some font
 * flags.
 */
package app;

import app.util.Rect;
import app.util.Size2D;

import app.xml.XmlHelper;

import font.FontFormatException;
import font.FontReader;
import font.TrueTypeFile;

import app.diary.pages.CalendarRenderer;
import app.ui2.Logger;

import util.IoUtils;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PageSettings {
	/**
	 * Defaults used when no XML is read: the bold font sets bold, the italic font sets italic,
	 * bold-italic sets both.
	 */
	public PageSettings() {
		// fromElement for versions below 3 replaces these objects with copies of textFont and then
		// sets the same bold/italic pattern again, so both paths end with matching flags.
		boldFont.bold = true;
		italicFont.italic = true;
		boldItalicFont.bold = true;
		boldItalicFont.italic = true;
	}
	
	/**
	 * Formats 1, 2, 3 and 6 are vertical and 0, 4 and 5 are horizontal. Any other value trips the
	 * assert when assertions are enabled and otherwise returns false. validate uses the result to
	 * swap width and height in the body-area check and to choose how fonts are checked.
	 */
	public final boolean isVertical() {
		switch (format) {
		case 0:
		case 4:
		case 5:
			return false;
		case 1:
		case 2:
		case 3:
		case 6:
			return true;
		default:
			assert false;
			return false;
		}
	}
		
	/**
	 * validate calls this preset for format 2, so it overwrites whatever was loaded. The assert is
	 * checked only when assertions are enabled.
	 */
	public final void applyLandscapeA4() {
		assert(format == 2);
		paperSize = new Size2D(842, 595);
		textFont.scale = 14;
		boldFont.scale = 14;
		italicFont.scale = 14;
		boldItalicFont.scale = 14;
		sectionFonts[0].scale = 14;
		sectionFonts[1].scale = 14;
		sectionFonts[2].scale = 14;
		rubyFont.scale = 7;
		pageFont.scale = 7;
		rotate = false;
		fitLine = false;
		charSpace = 0;
		lineSpace = 10;
		columns = 2;
		columnSpace = 30;
		// With the 842 by 595 paper, the second argument works out to 595 − 72 − 450 = 73 and the
		// third to 842 − 106 − 630 = 106.
		margin = new Rect(106, paperSize.height - 72 - 450, paperSize.width - 106 - 630, 72);
		mirrorMargin = false;
		mirrorTopMargin = false;
		useImageMargin = false;
		// This assignment makes both fields point to one Rect object, so a later change to either
		// field's contents shows in both.
		imageMargin = margin;
		image = 1;
		pageX = 3;
		pageY = 50;
		sectionX[0] = 0;
		sectionX[1] = 0;
		sectionX[2] = 0;
		sectionY[0] = 0;
		sectionY[1] = 0;
		sectionY[2] = 0;
		headerImage = true;
		outputOutline = false;
		outputOutlineLevel = 2;
	}
	
	/**
	 * The preset for format 3. Unlike the landscape preset, it keeps a separate image margin and
	 * turns useImageMargin on, so validate checks that margin instead of replacing it with margin.
	 */
	public final void applyPortraitA4() {
		assert(format == 3);
		paperSize = new Size2D(595, 842);
		textFont.scale = 14;
		boldFont.scale = 14;
		italicFont.scale = 14;
		boldItalicFont.scale = 14;
		sectionFonts[0].scale = 14;
		sectionFonts[1].scale = 14;
		sectionFonts[2].scale = 14;
		rubyFont.scale = 7;
		pageFont.scale = 7;
		rotate = false;
		fitLine = false;
		charSpace = 0;
		lineSpace = 10;
		columns = 1;
		columnSpace = 0;
		// On 595 by 842 paper the second argument is 842 − 418 = 424 and the third is 595 − 480 =
		// 115.
		margin = new Rect(60, paperSize.height - 418, paperSize.width - 480, 58);
		mirrorMargin = false;
		mirrorTopMargin = false;
		useImageMargin = true;
		imageMargin = new Rect(60, 60, 55, 418);
		image = 1;
		pageX = 0;
		pageY = 0;
		sectionX[0] = 0;
		sectionX[1] = 0;
		sectionX[2] = 0;
		sectionY[0] = 0;
		sectionY[1] = 0;
		sectionY[2] = 0;
		headerImage = true;
		outputOutline = false;
		outputOutlineLevel = 2;
	}
	
	/**
	 * The preset for format 4. Unlike the two other presets, it leaves fitLine, charSpace, image,
	 * outputOutline and outputOutlineLevel at their loaded values.
	 */
	public final void applyNotebookDefaults() {
		assert(format == 4);
		paperSize = new Size2D(595, 842);
		textFont.scale = 13;
		boldFont.scale = 13;
		italicFont.scale = 13;
		boldItalicFont.scale = 13;
		sectionFonts[0].scale = 13;
		sectionFonts[1].scale = 13;
		sectionFonts[2].scale = 13;
		rubyFont.scale = 5.5;
		pageFont.scale = 10;
		rotate = false;
		lineSpace = 20;
		columns = 1;
		columnSpace = 0;
		// The second argument is 842 − 734 = 108. The image margin below uses 108 + 10 = 118 in
		// the same position.
		margin = new Rect(68, paperSize.height - 734, 36, 34);
		mirrorMargin = true;
		mirrorTopMargin = false;
		useImageMargin = true;
		imageMargin = new Rect(55, paperSize.height - 734 + 10, 23, 44);
		pageX = 5;
		// At 802, pageY stays within validatePosition's limit of paperSize.height (842), so it
		// passes that check.
		pageY = 802;
		sectionX[0] = 0;
		sectionX[1] = 0;
		sectionX[2] = 0;
		sectionY[0] = 0;
		sectionY[1] = 0;
		sectionY[2] = 0;
		headerImage = true;
	}
	
	/**
	 * Shared by formats 5 and 6. It resets only the paper size, the mirror flags, the positions,
	 * headerImage and the outline settings; fonts, spacing and margins stay as loaded.
	 */
	public final void applyCalendarDefaults() {
		assert(format == 6 || format == 5);
		paperSize = new Size2D(595, 842);
		mirrorMargin = false;
		mirrorTopMargin = false;
		pageX = 0;
		pageY = 0;
		sectionX[0] = 0;
		sectionX[1] = 0;
		sectionX[2] = 0;
		sectionY[0] = 0;
		sectionY[1] = 0;
		sectionY[2] = 0;
		headerImage = true;
		outputOutline = false;
		outputOutlineLevel = 2;
	}
	
	/**
	 * The version attribute is always outputVersion. Booleans stored as attributes are written as
	 * "1" or "0", which fromElement reads back by treating anything except "0" as true.
	 */
	public final Element toElement(final Document parent) {
		Element e = parent.createElement("property");
		e.setAttributeNode(XmlHelper.createAttributeInt(parent, "version", outputVersion));
		e.setAttributeNode(XmlHelper.createAttribute(parent, "name", name));
		e.setAttributeNode(XmlHelper.createAttributeInt(parent, "type", format));
		e.setAttributeNode(XmlHelper.createAttribute(parent, "view", view ? "1" : "0"));
		e.setAttributeNode(XmlHelper.createAttribute(parent, "sample", sample ? "1" : "0"));
		e.setAttributeNode(XmlHelper.createAttribute(parent, "temp", temp ? "1" : "0"));
		e.setAttributeNode(XmlHelper.createAttribute(parent, "current", current ? "1" : "0"));
		e.appendChild(XmlHelper.createSizeElement(parent, "paper_size", paperSize));
		e.appendChild(XmlHelper.createBooleanElement(parent, "output_outline", outputOutline));
		e.appendChild(XmlHelper.createTextElementInt(parent, "output_outline_level", outputOutlineLevel));
		e.appendChild(XmlHelper.createBooleanElement(parent, "output_paper_mark", outputPaperMark));
		e.appendChild(XmlHelper.createBooleanElement(parent, "font_embedded", fontEmbedded));
		e.appendChild(fontToElement(parent, "text_font", textFont));
		e.appendChild(fontToElement(parent, "bold_font", boldFont));
		e.appendChild(fontToElement(parent, "italic_font", italicFont));
		e.appendChild(fontToElement(parent, "bold_italic_font", boldItalicFont));
		e.appendChild(fontToElement(parent, "section0_font", sectionFonts[0]));
		e.appendChild(fontToElement(parent, "section1_font", sectionFonts[1]));
		e.appendChild(fontToElement(parent, "section2_font", sectionFonts[2]));
		e.appendChild(fontToElement(parent, "ruby_font", rubyFont));
		e.appendChild(fontToElement(parent, "page_font", pageFont));
		e.appendChild(XmlHelper.createBooleanElement(parent, "rotate", rotate));
		e.appendChild(XmlHelper.createBooleanElement(parent, "fit_line", fitLine));
		e.appendChild(XmlHelper.createTextElementInt(parent, "column", columns));
		e.appendChild(XmlHelper.createDoubleElement(parent, "char_space", charSpace));
		e.appendChild(XmlHelper.createDoubleElement(parent, "line_space", lineSpace));
		e.appendChild(XmlHelper.createDoubleElement(parent, "column_space", columnSpace));
		e.appendChild(XmlHelper.createRectElement(parent, "margin", margin));
		e.appendChild(XmlHelper.createBooleanElement(parent, "mirror_margin", mirrorMargin));
		e.appendChild(XmlHelper.createBooleanElement(parent, "mirror_top_margin", mirrorTopMargin));
		e.appendChild(XmlHelper.createBooleanElement(parent, "use_image_margin", useImageMargin));
		e.appendChild(XmlHelper.createRectElement(parent, "image_margin", imageMargin));
		e.appendChild(XmlHelper.createTextElementInt(parent, "image", image));
		e.appendChild(XmlHelper.createTextElementInt(parent, "page_x", pageX));
		e.appendChild(XmlHelper.createDoubleElement(parent, "page_y", pageY));
		e.appendChild(XmlHelper.createTextElementInt(parent, "section0_x", sectionX[0]));
		e.appendChild(XmlHelper.createDoubleElement(parent, "section0_y", sectionY[0]));
		e.appendChild(XmlHelper.createTextElementInt(parent, "section1_x", sectionX[1]));
		e.appendChild(XmlHelper.createDoubleElement(parent, "section1_y", sectionY[1]));
		e.appendChild(XmlHelper.createTextElementInt(parent, "section2_x", sectionX[2]));
		e.appendChild(XmlHelper.createDoubleElement(parent, "section2_y", sectionY[2]));
		e.appendChild(XmlHelper.createBooleanElement(parent, "header_image", headerImage));
		e.appendChild(XmlHelper.createTextElementInt(parent, "page_aggregate", pageAggregate));
		e.appendChild(XmlHelper.createRectElement(parent, "aggregate_margin", aggregateMargin));
		e.appendChild(XmlHelper.createDoubleElement(parent, "aggregate_space", aggregateSpace));
		e.appendChild(XmlHelper.createBooleanElement(parent, "page_border", pageBorder));
		e.appendChild(XmlHelper.createTextElementInt(parent, "year_from", yearFrom));
		e.appendChild(XmlHelper.createTextElementInt(parent, "month_from", monthFrom));
		e.appendChild(XmlHelper.createTextElementInt(parent, "year_to", yearTo));
		e.appendChild(XmlHelper.createTextElementInt(parent, "month_to", monthTo));
		return e;
	}

	/**
	 * When font.file is null the "file" child is left out. fontFromElement then finds no text and
	 * sets file back to null, so a null file survives a save and load.
	 */
	private static Element fontToElement(final Document parent, final String name, final PdfSource font) {
		Element e = parent.createElement(name);
		
		if (font.file != null)
			e.appendChild(XmlHelper.createTextElement(parent, "file", font.file.getPath()));
		e.appendChild(XmlHelper.createTextElementInt(parent, "index", font.fontIndex));
		e.appendChild(XmlHelper.createDoubleElement(parent, "size", font.scale));
		e.appendChild(XmlHelper.createBooleanElement(parent, "gothic", font.gothic));
		e.appendChild(XmlHelper.createBooleanElement(parent, "bold", font.bold));
		e.appendChild(XmlHelper.createBooleanElement(parent, "italic", font.italic));
		return e;
	}
	
	/**
	 * The format parameter only feeds the defaults for versions below 3 (sample and current). The
	 * stored format comes from the "type" attribute.
	 */
	public static PageSettings fromElement(final Element e, int format) throws ConfigException {
		try {
			PageSettings page = new PageSettings();
			int version = XmlHelper.getIntAttribute(e, "version");
			// A stored version above outputVersion is rejected before any field is read.
			if (version > outputVersion)
				throw new ConfigException("新しいバージョンで作成されたプロパティです。");
			page.name = XmlHelper.getAttributeValue(e, "name");
			page.format = XmlHelper.getIntAttribute(e, "type");
			page.paperSize = XmlHelper.getChildSize(e, "paper_size");
			page.textFont = fontFromElement(e, "text_font", version);
			page.rubyFont = fontFromElement(e, "ruby_font", version);
			page.pageFont = fontFromElement(e, "page_font", version);
			page.rotate = XmlHelper.getChildBoolean(e, "rotate");
			page.fitLine = XmlHelper.getChildBoolean(e, "fit_line");
			page.columns = XmlHelper.getChildInt(e, "column");
			page.charSpace = XmlHelper.getChildDouble(e, "char_space");
			page.lineSpace = XmlHelper.getChildDouble(e, "line_space");
			page.columnSpace = XmlHelper.getChildDouble(e, "column_space");
			page.margin = XmlHelper.getChildRect(e, "margin");
			page.mirrorMargin = XmlHelper.getChildBoolean(e, "mirror_margin");
			page.useImageMargin = XmlHelper.getChildBoolean(e, "use_image_margin");
			page.imageMargin = XmlHelper.getChildRect(e, "image_margin");
			page.image = XmlHelper.getChildInt(e, "image");
			page.pageX = XmlHelper.getChildInt(e, "page_x");
			page.pageY = XmlHelper.getChildDouble(e, "page_y");
			page.sectionX[0] = XmlHelper.getChildInt(e, "section0_x");
			page.sectionY[0] = XmlHelper.getChildDouble(e, "section0_y");
			page.sectionX[1] = XmlHelper.getChildInt(e, "section1_x");
			page.sectionY[1] = XmlHelper.getChildDouble(e, "section1_y");
			page.sectionX[2] = XmlHelper.getChildInt(e, "section2_x");
			page.sectionY[2] = XmlHelper.getChildDouble(e, "section2_y");
			// Version 1 added font_embedded and output_paper_mark. Version 0 data gets embedding
			// on and the paper mark off.
			if (version > 0) {
				page.fontEmbedded = XmlHelper.getChildBoolean(e, "font_embedded");
				page.outputPaperMark = XmlHelper.getChildBoolean(e, "output_paper_mark");
			} else {
				page.fontEmbedded = true;
				page.outputPaperMark = false;
			}
			if (version >= 2) {
				page.outputOutline = XmlHelper.getChildBoolean(e, "output_outline");
				page.outputOutlineLevel = XmlHelper.getChildInt(e, "output_outline_level");
			} else {
				page.outputOutline = false;
				page.outputOutlineLevel = 2;
			}
			// Version 3 data carries the flag attributes, the per-style and heading fonts,
			// aggregation and the calendar range; anything older falls to the defaults below.
			if (version >= 3) {
				page.view = !"0".equals(XmlHelper.getAttributeValue(e, "view"));
				page.sample = !"0".equals(XmlHelper.getAttributeValue(e, "sample"));
				page.temp = !"0".equals(XmlHelper.getAttributeValue(e, "temp"));
				page.current = !"0".equals(XmlHelper.getAttributeValue(e, "current"));
				page.headerImage = XmlHelper.getChildBoolean(e, "header_image");
				page.mirrorTopMargin = XmlHelper.getChildBoolean(e, "mirror_top_margin");
				page.sectionFonts[0] = fontFromElement(e, "section0_font", version);
				page.sectionFonts[1] = fontFromElement(e, "section1_font", version);
				page.sectionFonts[2] = fontFromElement(e, "section2_font", version);
				page.boldFont = fontFromElement(e, "bold_font", version);
				page.italicFont = fontFromElement(e, "italic_font", version);
				page.boldItalicFont = fontFromElement(e, "bold_italic_font", version);
				page.pageAggregate = XmlHelper.getChildInt(e, "page_aggregate");
				page.aggregateMargin = XmlHelper.getChildRect(e, "aggregate_margin");
				page.aggregateSpace = XmlHelper.getChildDouble(e, "aggregate_space");
				page.pageBorder = XmlHelper.getChildBoolean(e, "page_border");
				page.yearFrom = XmlHelper.getChildInt(e, "year_from");
				page.monthFrom = XmlHelper.getChildInt(e, "month_from");
				page.yearTo = XmlHelper.getChildInt(e, "year_to");
				page.monthTo = XmlHelper.getChildInt(e, "month_to");
			} else {
				page.view = true;
				// For example, format 0 gives sample and current both true, format 3 gives sample
				// true and current false, and format 7 gives both false.
				page.sample = format >= 0 && format < 7;
				page.temp = false;
				page.current = format == 0;
				page.headerImage = true;
				page.mirrorTopMargin = false;
				// Older data stored only one body font, so the heading and styled fonts are filled
				// from textFont through copyTo and then have their bold/italic flags set
				// explicitly.
				page.textFont.copyTo(page.sectionFonts[0]);
				page.textFont.copyTo(page.sectionFonts[1]);
				page.textFont.copyTo(page.sectionFonts[2]);
				page.textFont.copyTo(page.boldFont);
				page.boldFont.bold = true;
				page.boldFont.italic = false;
				page.textFont.copyTo(page.italicFont);
				page.italicFont.bold = false;
				page.italicFont.italic = true;
				page.textFont.copyTo(page.boldItalicFont);
				page.boldItalicFont.bold = true;
				page.boldItalicFont.italic = true;
				page.pageAggregate = 0;
			}
			return page;
	    }
	    catch (NumberFormatException | NullPointerException e2) {
	    	throw new ConfigException("プロパティデータが不正です。");
	    }
	}

	/**
	 * A missing child element yields a default PdfSource rather than null, so fields filled from
	 * this method are never null.
	 */
	private static PdfSource fontFromElement(final Element parent, final String name, int version) {
		PdfSource font = new PdfSource();
		Element e;
		String text;
		if ((e = XmlHelper.getChildElement(parent, name)) == null)
			return font;
		if ((text = XmlHelper.getChildText(e, "file")) != null)
			font.file = new File(text);
		else
			font.file = null;
		font.fontIndex = XmlHelper.getChildInt(e, "index");
		font.scale = XmlHelper.getChildDouble(e, "size");
		// The gothic flag exists from version 1 and bold/italic from version 3; for older data
		// each defaults to false.
		if (version > 0)
			font.gothic = XmlHelper.getChildBoolean(e, "gothic");
		else
			font.gothic = false;
		if (version >= 3) {
			font.bold = XmlHelper.getChildBoolean(e, "bold");
			font.italic = XmlHelper.getChildBoolean(e, "italic");
		} else {
			font.bold = false;
			font.italic = false;
		}
		return font;
	}
	
	/**
	 * Checks continue after each error so that every problem is logged in one pass. A format
	 * outside 0 to 6 is logged, falls to the default branch of the switch below and gets no
	 * preset.
	 */
	public final void validate(Logger logger, boolean doValidateFont) {
		if (format < 0 || format >= 7) {
			logger.error("出力形式が異常です。");
		}

		// Presets are applied before any check, so the checks see the preset values rather than
		// the loaded ones.
		switch (format) {
		case 2:
			applyLandscapeA4();
			break;
		case 3:
			applyPortraitA4();
			break;
		case 4:
			applyNotebookDefaults();
			break;
		case 5:
			applyCalendarDefaults();
			break;
		case 6:
			applyCalendarDefaults();
			break;
		default:
			break;
		}

		boolean isVertical = isVertical();
		// Fonts are only checked when they will be embedded and the caller asks for it. The
		// page-number font is always checked as horizontal, and the three calls with true as the
		// last argument also clear that font's bold and italic flags.
		if (doValidateFont && fontEmbedded) {
			validateFont(logger, textFont, "本文フォント", isVertical, true);
			validateFont(logger, boldFont, "本文(太字)フォント", isVertical, false);
			validateFont(logger, italicFont, "本文(斜体)フォント", isVertical, false);
			validateFont(logger, boldItalicFont, "本文(太字斜体)フォント", isVertical, false);
			validateFont(logger, sectionFonts[0], "大見出しフォント", isVertical, false);
			validateFont(logger, sectionFonts[1], "中見出しフォント", isVertical, false);
			validateFont(logger, sectionFonts[2], "小見出しフォント", isVertical, false);
			validateFont(logger, rubyFont, "ルビフォント", isVertical, true);
			validateFont(logger, pageFont, "ページ番号フォント", false, true);
		}
		if (textFont.scale <= 0)
			logger.error("本文フォントサイズが不正です。");
		if (boldFont.scale <= 0)
			logger.error("本文(太字)フォントサイズが不正です。");
		if (italicFont.scale <= 0)
			logger.error("本文(斜体)フォントサイズが不正です。");
		if (boldItalicFont.scale <= 0)
			logger.error("本文(太字斜体)フォントサイズが不正です。");
		if (sectionFonts[0].scale <= 0)
			logger.error("大見出しフォントサイズが不正です。");
		if (sectionFonts[1].scale <= 0)
			logger.error("中見出しフォントサイズが不正です。");
		if (sectionFonts[2].scale <= 0)
			logger.error("小見出しフォントサイズが不正です。");
		if (rubyFont.scale <= 0)
			logger.error("ルビフォントサイズが不正です。");
		if (pageFont.scale <= 0)
			logger.error("ページ番号フォントサイズが不正です。");
		if (paperSize.width <= 0 || paperSize.height <= 0)
			logger.error("用紙サイズが不正です。");
		// Rotation applies only to vertical layouts, so it is forced off for horizontal formats
		// rather than reported.
		if (!isVertical)
			rotate = false;
		if (columns <= 0)
			logger.error("段組数が不正です。");
		// Limits scale with the body font: at textFont.scale 14, charSpace must be at least −3.5
		// and lineSpace at least −7.
		if (charSpace < -textFont.scale / 4)
			logger.error("文字間が不正です。");
		if (lineSpace < -textFont.scale / 2)
			logger.error("行間が不正です。");
		if (columnSpace < 0)
			logger.error("段組間が不正です。");
		if (margin.left < 0 || margin.top < 0 || margin.right < 0 || margin.bottom < 0) {
			logger.error("余白が不正です。");
		}
		if (useImageMargin) {
			if (imageMargin.left < 0 || imageMargin.top < 0 || imageMargin.right < 0 || imageMargin.bottom < 0)
				logger.error("挿絵の余白が不正です。");
		} else {
			// When the image margin is not used, it points at the same object as margin, so the
			// checks below measure the image area with the body margins.
			imageMargin = margin;
		}
		// Valid image positions are 0 to 3.
		if (image < 0 || image >= 4)
			logger.error("挿絵の出力位置が不正です。");
		validatePosition(logger, pageX, pageY, "ページ番号");
		validatePosition(logger, sectionX[0], sectionY[0], "大見出し");
		validatePosition(logger, sectionX[1], sectionY[1], "中見出し");
		validatePosition(logger, sectionX[2], sectionY[2], "小見出し");

		// Calendar formats check the body against the area CalendarRenderer derives from the
		// paper; the other formats use the paper size as is.
		Size2D areaSize = (format == 5 || format == 6)
				? CalendarRenderer.fitCalendarSize(paperSize)
				: paperSize;
		if (isVertical) {
			// Vertical text runs along the page height, so height is passed as the width along a
			// line and the top and bottom margins as its margin; horizontal layouts pass the
			// values unswapped.
			validateBodyArea(logger, areaSize.height, areaSize.width, margin.top + margin.bottom,	margin.left + margin.right);
		} else {
			validateBodyArea(logger, areaSize.width, areaSize.height,	margin.left + margin.right, margin.top + margin.bottom);
		}
		// The check uses the same area as the body check, so for calendar formats it uses the area
		// CalendarRenderer derives rather than the full paper.
		if (areaSize.width <= imageMargin.left + imageMargin.right
			|| areaSize.height <= imageMargin.top + imageMargin.bottom)
		{
			logger.error("挿絵を表示する領域が不足しています。");
		}

		// All three pairs of headings are compared; the page number is not compared with any
		// heading.
		validateOverlap(logger, sectionX[0], sectionY[0], "大見出し", sectionX[1], sectionY[1], "中見出し");
		validateOverlap(logger, sectionX[0], sectionY[0], "大見出し", sectionX[2], sectionY[2], "小見出し");
		validateOverlap(logger, sectionX[1], sectionY[1], "中見出し", sectionX[2], sectionY[2], "小見出し");

		if (outputOutlineLevel < 0 || outputOutlineLevel > 2) {
			logger.error("しおりに出力する見出しの指定が不正です。");
		}

		if (pageAggregate < 0 || pageAggregate > 1) {
			logger.error("ページ集約の指定が不正です。");
		}
		// The aggregate margin and spacing are checked only when aggregation is on. Otherwise they
		// are kept and written out but not validated.
		if (pageAggregate > 0) {
			if (aggregateMargin.left < 0 || aggregateMargin.top < 0 || aggregateMargin.right < 0 || aggregateMargin.bottom < 0)
				logger.error("ページ集約後の余白が不正です。");
			if (aggregateSpace < 0)
				logger.error("ページ集約時のページ間が不正です。");
		}

		// The calendar range is checked only when doValidateFont is true. A monthTo of 0 skips the
		// order check entirely.
		if (doValidateFont) {
			if (format == 5 || format == 6) {
				if (monthFrom > 12)
					logger.error("カレンダーの出力開始月が不正です。");
				if (monthTo > 12)
					logger.error("カレンダーの出力終了月が不正です。");
				if (monthTo > 0) {
					int since, until;
					if (monthFrom > 0) {
						// Year and month are combined as year × 100 + month, so plain integer
						// comparison orders them; month 12 of one year gives a smaller value than
						// month 1 of the next.
						since = yearFrom * 100 + monthFrom;
					} else {
						// current year and month in the same yyyymm form
						Calendar calendar = Calendar.getInstance();
						// Calendar.MONTH counts from 0, hence the + 1 to match the 1 to 12 months
						// stored in the settings.
						since = calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1;
					}
					until = yearTo * 100 + monthTo;
					if (since > until) {
						logger.error("カレンダーの出力終了月が開始月より前になっています。");
					}
				}
			}
		}
	}
	
	/**
	 * Each failure is logged and the method returns without throwing. When useGothicInfo is true,
	 * the bold and italic flags are cleared first, even if the file then turns out to be missing.
	 */
	private static void validateFont(
		Logger logger, PdfSource font,
		final String fontName, boolean isVertical, boolean useGothicInfo)
	{
		//一旦リセット
		if (useGothicInfo)
			font.bold = font.italic = false;
		
		// A missing file or an index below −1 is reported once and stops the check, so no file is
		// opened.
		if (font.file == null) {
			logger.error(fontName + "が指定されていません。");
			return;
		}
		if (font.fontIndex < -1) {
			logger.error(fontName + "のフォント番号が不正です。");
			return;
		}
		
		try {
			// fontIndex -1 means a single TrueType file; 0 or more selects an entry inside a font
			// collection; below -1 was rejected above.
			if (font.fontIndex != -1) {
				FontReader fontRef = null;
				try {
					fontRef = new FontReader(font.file);
					// For a collection file the index must also be below the entry count the
					// reader reports. For example, with 2 entries only 0 and 1 pass.
					if (font.fontIndex >= 0 && font.fontIndex < fontRef.getCount())
						fontRef.validateEntry(font.fontIndex, isVertical);
					else
						logger.error(fontName + "のフォント番号が不正です。");
				} finally {
					// fontRef is still null if the constructor threw, and the close happens in
					// finally so a failed validation does not leave the file open.
					IoUtils.closeQuietly(fontRef);
				}
			} else {
				TrueTypeFile ttfRef = null;
				try {
					ttfRef = new TrueTypeFile(font.file);
					ttfRef.validateFont(isVertical);
				} finally {
					IoUtils.closeQuietly(ttfRef);
				}
			}
		}
		catch (FontFormatException | EOFException tfe) {
			logger.error(fontName + "のフォントファイルが不正です。");
		}
		catch (FileNotFoundException fne) {
			logger.error(fontName + "のフォントファイルが存在しません。");
		}
		catch (IOException ioe) {
			logger.error(fontName + "のフォントファイル、アクセスエラー。");
		}
	}
	
	/**
	 * type must be 0 to 9. Type 0 skips the position check; any other type needs pos between 0 and
	 * paperSize.height, and height is used even for landscape paper.
	 */
	private void validatePosition(Logger logger, int type, double pos, final String sectionName) {
		if (type < 0 || type >= 10 || type != 0 && (pos < 0 || pos > paperSize.height)) {
			logger.error(sectionName + "の位置が不正です。");
		}
	}
	
	private void validateOverlap(Logger logger, int t1, double p1, final String n1, int t2, double p2, final String n2) {
		// A type outside 0..9 was already reported by validatePosition and has no row here. Row and
		// column 0 are all true, so type 0 never conflicts, while each non-zero type conflicts with
		// itself.
		if (t1 < 0 || t1 >= 10 || t2 < 0 || t2 >= 10 || overlapAllowed[t1][t2]) return;
		// Two headings conflict when their positions are closer than the page-number font size.
		// For example, with pageFont.scale 10, positions 50 and 55 differ by 5 and are reported.
		// The page-number size is used even when comparing headings.
		if (Math.abs(p1 - p2) < pageFont.scale)
			logger.error(n1 + "と" + n2 + "が重なります。");
	}
	
	/**
	 * pw and ph are the lengths along and across a line, and mw and mh are the margins taken from
	 * each.
	 */
	private void validateBodyArea(Logger logger, double pw, double ph, double mw, double mh) {
		// validate: 1 column, full line height
		double column_width = (pw - mw - (columns - 1) * columnSpace) / columns;
		if (column_width < textFont.scale || ph - mh < textFont.scale)
			logger.error("本文を表示する領域が不足しています。");
	}
	
    @Override
    public String toString() {
    	// Returns name as is, which is null until it is set or loaded.
    	return name;
    }
	
    public String name;
    /**
     * −1 marks a format that has not been set; validate logs it as invalid.
     */
    public int format = -1;
    public boolean view = true;
    public boolean sample = false;
    public boolean temp = false;
    public boolean current = false;
    public Size2D paperSize = new Size2D();
    public boolean fontEmbedded = true;
    public PdfSource textFont = new PdfSource();
    public PdfSource boldFont = new PdfSource();
    public PdfSource italicFont = new PdfSource();
    public PdfSource boldItalicFont = new PdfSource();
    /**
     * Indexes 0 to 2 match the entries of sectionX and sectionY and the section0 to section2 XML
     * names.
     */
    public PdfSource[] sectionFonts = { new PdfSource(), new PdfSource(), new PdfSource() };
    public PdfSource rubyFont = new PdfSource();
    public PdfSource pageFont = new PdfSource();
    public boolean rotate;
    public boolean fitLine;
    public int columns;
    public double charSpace;
    public double lineSpace;
    public double columnSpace;
    public boolean outputPaperMark = false;
    public Rect margin = new Rect();
    public boolean mirrorMargin;
    public boolean mirrorTopMargin;
    public boolean useImageMargin;
    /**
     * Starts null until a preset or fromElement sets it; validate points it at margin when
     * useImageMargin is false.
     */
    public Rect imageMargin;
    public int image;
    public int pageX;
    public double pageY;
    /**
     * Position types, limited to 0 to 9 by validatePosition, where 0 disables the matching
     * sectionY check.
     */
    public int[] sectionX = new int[3];
    public double[] sectionY = new double[3];
    public boolean headerImage;
    public boolean outputOutline;
    public int outputOutlineLevel;
    /**
     * Only 0 and 1 pass validate; a value above 0 enables the aggregate margin and spacing checks.
     */
    public int pageAggregate = 0;
    public Rect aggregateMargin = new Rect(100, 100, 100, 100);
    public double aggregateSpace = 85;
    public boolean pageBorder = true;
    public int yearFrom = 0;
    /**
     * A month of 0 means "not set": for monthFrom, validate uses the current month, and for
     * monthTo, the range check is skipped.
     */
    public int monthFrom = 0;
    public int yearTo = 0;
    public int monthTo = 0;
    
    /**
     * Indexed [t1][t2] by the position types of two headings; a true entry skips the distance
     * check for that pair.
     */
    private static boolean overlapAllowed[][]
    	= new boolean[][]{
		  { true,  true,  true,  true,  true,  true,  true,  true,  true,  true},
		  { true, false,  true,  true, false, false, false,  true,  true, false},
		  { true,  true, false,  true, false, false,  true, false, false,  true},
		  { true,  true,  true, false,  true,  true,  true,  true,  true,  true},
		  { true, false, false,  true, false,  true, false, false,  true,  true},
		  { true, false, false,  true,  true, false,  true,  true, false, false},
		  { true, false,  true,  true, false,  true, false,  true,  true,  true},
		  { true,  true, false,  true, false,  true,  true, false,  true,  true},
		  { true,  true, false,  true,  true, false,  true,  true, false,  true},
		  { true, false,  true,  true,  true, false,  true,  true,  true, false}
	    };

	/**
	 * Written by toElement and used by fromElement to reject newer data and to decide which fields
	 * older data carries.
	 */
	private static final int outputVersion = 3;
}
