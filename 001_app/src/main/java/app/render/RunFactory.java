/*
 * Creates and caches the GlyphCursor for each font role named in PageSettings, loading the
 * underlying PdfFont into the shared PdfDocument on first use. Every getter checks its cached
 * field, builds the cursor once and returns the same object afterwards; the vertical flag follows
 * styles.isVertical() except for the page and header font. toHorizontal and toVertical make a
 * counterpart cursor in the other writing direction and link the two both ways, so later calls in
 * either direction reuse it. The third GlyphCursor argument is a style number from 0 to 3 (bold 1,
 * italic 2, both 3).
 */
package app.render;

import app.PdfSource;
import font.FontException;
import pdf.PdfDocument;
import pdf.PdfFont;

import java.io.IOException;

public class RunFactory {

    private final app.PageSettings styles;
    private final PdfDocument document;
    /**
     * Each cursor field stays null until its getter is first called; after that the same cursor is
     * returned, so font loading happens once per role.
     */
    private GlyphCursor textRun = null;
    private GlyphCursor rubyRun = null;
    private GlyphCursor pageRun = null;
    private GlyphCursor boldRun = null;
    private GlyphCursor italicRun = null;
    private GlyphCursor boldItalicRun = null;
    /**
     * One slot per section font; getSectionFont accepts only kinds 0 to 2.
     */
    private GlyphCursor[] runCache = {null, null, null};

    public RunFactory(final app.PageSettings layoutStylesIn,
                      final PdfDocument documentIn) {
        this.styles = layoutStylesIn;
        this.document = documentIn;
    }

    /**
     * The text cursor is always built with style 0, even when the text font source has bold or
     * italic set.
     */
    public final GlyphCursor getTextFont() throws FontException, IOException {
        if (this.textRun == null) {
            this.textRun = new GlyphCursor(
                this.styles.textFont,
                this.loadFont(this.styles.isVertical(), this.styles.textFont),
                0);
        }
        return this.textRun;
    }

    /**
     * Derives the horizontal form from the cached text cursor; the result is cached on that
     * cursor, not in this factory.
     */
    public final GlyphCursor getHorizontalTextFont() throws FontException, IOException {
        return this.toHorizontal(this.getTextFont());
    }

    /**
     * Same pattern as the text font, again with style 0 regardless of the source's flags.
     */
    public final GlyphCursor getRubyFont() throws FontException, IOException  {
        if (this.rubyRun == null) {
            this.rubyRun = new GlyphCursor(
                this.styles.rubyFont,
                this.loadFont(this.styles.isVertical(), this.styles.rubyFont),
                0);
        }
        return this.rubyRun;
    }

    /**
     * Always loaded with verticalIn false, whatever styles.isVertical() says; getHeaderFont returns
     * this same cursor.
     */
    public final GlyphCursor getPageFont() throws FontException, IOException {
        if (this.pageRun == null) {
            this.pageRun = new GlyphCursor(
                this.styles.pageFont,
                this.loadFont(false, this.styles.pageFont), //横組で
                0);
        }
        return this.pageRun;
    }

    /**
     * Each kind gets its own cached cursor whose style comes from runKind, so a bold and italic
     * section font gets 3.
     */
    public final GlyphCursor getSectionFont(final int kindIn) throws FontException, IOException {
        if (this.runCache[kindIn] == null) {
            this.runCache[kindIn] = new GlyphCursor(
                this.styles.sectionFonts[kindIn],
                this.loadFont(this.styles.isVertical(), this.styles.sectionFonts[kindIn]),
                this.runKind(this.styles.sectionFonts[kindIn]));
        }
        return this.runCache[kindIn];
    }

    public final GlyphCursor getHeaderFont() throws FontException, IOException {
        return this.getPageFont();
    }

    /**
     * Bold gives style 1 when the bold flag is set and 0 otherwise; an italic flag on this source
     * is ignored, unlike runKind.
     */
    public final GlyphCursor getBoldFont() throws FontException, IOException {
        if (this.boldRun == null) {
            this.boldRun = new GlyphCursor(
                this.styles.boldFont,
                this.loadFont(this.styles.isVertical(), this.styles.boldFont),
                this.styles.boldFont.bold ? 1 : 0);
        }
        return this.boldRun;
    }

    /**
     * Italic gives style 2 when the italic flag is set and 0 otherwise; a bold flag on this source
     * is ignored.
     */
    public final GlyphCursor getItalicFont() throws FontException, IOException {
        if (this.italicRun == null) {
            this.italicRun = new GlyphCursor(
                this.styles.italicFont,
                this.loadFont(this.styles.isVertical(), this.styles.italicFont),
                this.styles.italicFont.italic ? 2 : 0);
        }
        return this.italicRun;
    }

    public final GlyphCursor getBoldItalicFont() throws FontException, IOException {
        if (this.boldItalicRun == null) {
            this.boldItalicRun = new GlyphCursor(
                this.styles.boldItalicFont,
                this.loadFont(this.styles.isVertical(), this.styles.boldItalicFont),
                this.runKind(this.styles.boldItalicFont));
        }
        return this.boldItalicRun;
    }

    /**
     * bold and italic give 3, bold alone gives 1, italic alone gives 2, neither gives 0.
     */
    private static int runKind(final PdfSource sourceIn) {
        if (sourceIn.bold) {
            return sourceIn.italic ? 3 : 1;
        }
        if (sourceIn.italic) {
            return 2;
        }
        return 0;
    }

    /**
     * Picks one of three loaders: with embedding off, a built-in font chosen only by the gothic
     * flag (file and index ignored); with embedding on, either a single font file or one face of a
     * collection. Both embedded paths take the mode from FontConfig.getFontEmbedMode().
     */
    private PdfFont loadFont(final boolean verticalIn,
                                 final PdfSource sourceIn) throws FontException, IOException {

        // The assert only runs when assertions are enabled; without them a null source fails on
        // the first field access below.
        assert sourceIn != null;

        // embedded font
        if (!this.styles.fontEmbedded) {
            return this.document.loadBuiltInFont(sourceIn.gothic, verticalIn);
        }
        // A fontIndex of -1 means a single font file; any other value indexes into a font
        // collection.
        if (sourceIn.fontIndex == -1) {
            return this.document.loadFont(
                sourceIn.file,
                verticalIn,
                FontConfig.getFontEmbedMode()
            );
        }
        return this.document.loadFontFromCollection(
            sourceIn.file,
            sourceIn.fontIndex,
            verticalIn,
            FontConfig.getFontEmbedMode()
        );
    }

    /**
     * Builds the cursor with verticalIn false and caches it through origIn's horizontal link, so a
     * repeated call returns the same cursor.
     */
    public final GlyphCursor toHorizontal(final GlyphCursor origIn) throws FontException, IOException {

        // A counterpart built earlier, here or by toVertical, is reused, so the font is loaded at
        // most once per cursor pair.
        final GlyphCursor horizontal = origIn.getHorizontal();
        if (horizontal != null) return horizontal;

        final PdfSource sourceIn = origIn.getFontInfo();
        final GlyphCursor nFont = new GlyphCursor(
            sourceIn,
            this.loadFont(false, sourceIn),
            origIn.getIndex());
        // Linking both ways means toVertical on the new cursor returns origIn rather than loading
        // again.
        origIn.setHorizontal(nFont);
        nFont.setVertical(origIn);
        return nFont;
    }

    /**
     * Returns getVertical() when non-null; otherwise builds a cursor with verticalIn true and
     * links it as origIn's vertical counterpart.
     */
    public final GlyphCursor toVertical(final GlyphCursor origIn) throws FontException, IOException {

        // Mirror of toHorizontal: an existing link is reused, and otherwise the font is loaded
        // with verticalIn true.
        final GlyphCursor vertical = origIn.getVertical();
        if (vertical != null) return vertical;

        final PdfSource sourceIn = origIn.getFontInfo();
        final GlyphCursor vFont = new GlyphCursor(
            sourceIn,
            this.loadFont(true, sourceIn),
            origIn.getIndex());
        // After this link, toHorizontal(vFont) returns origIn itself, which CountedStage relies on
        // to get back the text cursor.
        origIn.setVertical(vFont);
        vFont.setHorizontal(origIn);
        return vFont;
    }

}
