package app.render;

import app.PdfSource;
import font.FontException;
import pdf.PdfDocument;
import pdf.PdfFont;

import java.io.IOException;

/**
 * Each getter creates its GlyphCursor on first use and returns the same instance afterwards.
 */
public class RunFactory {

    private final app.PageSettings styles;
    private final PdfDocument layoutSource;
    private GlyphCursor fixedRun = null;
    private GlyphCursor flowRun = null;
    private GlyphCursor rubyRun = null;
    private GlyphCursor boldRun = null;
    private GlyphCursor italicRun = null;
    private GlyphCursor symbolRun = null;
    /**
     * One slot per section font; findCharBefore accepts only kinds 0 to 2.
     */
    private GlyphCursor[] runCache = {null, null, null};

    public RunFactory(final app.PageSettings layoutStylesIn,
                      final PdfDocument layoutSourceIn) {
        this.styles = layoutStylesIn;
        this.layoutSource = layoutSourceIn;
    }

    public final GlyphCursor getContext() throws FontException, IOException {
        if (this.fixedRun == null) {
            this.fixedRun = new GlyphCursor(
                this.styles.textFont,
                this.lookupGlyphs(this.styles.isVertical(), this.styles.textFont),
                0);
        }
        return this.fixedRun;
    }

    public final GlyphCursor getMetrics() throws FontException, IOException {
        return this.measure(this.getContext());
    }

    public final GlyphCursor getNext() throws FontException, IOException  {
        if (this.flowRun == null) {
            this.flowRun = new GlyphCursor(
                this.styles.rubyFont,
                this.lookupGlyphs(this.styles.isVertical(), this.styles.rubyFont),
                0);
        }
        return this.flowRun;
    }

    /**
     * Always loaded with verticalIn false, whatever styles.isVertical() says; findLastItem returns
     * this same cursor.
     */
    public final GlyphCursor size2() throws FontException, IOException {
        if (this.rubyRun == null) {
            this.rubyRun = new GlyphCursor(
                this.styles.pageFont,
                this.lookupGlyphs(false, this.styles.pageFont), //横組で
                0);
        }
        return this.rubyRun;
    }

    public final GlyphCursor findCharBefore(final int kindIn) throws FontException, IOException {
        if (this.runCache[kindIn] == null) {
            this.runCache[kindIn] = new GlyphCursor(
                this.styles.sectionFonts[kindIn],
                this.lookupGlyphs(this.styles.isVertical(), this.styles.sectionFonts[kindIn]),
                this.runKind(this.styles.sectionFonts[kindIn]));
        }
        return this.runCache[kindIn];
    }

    public final GlyphCursor findLastItem() throws FontException, IOException {
        return this.size2();
    }

    public final GlyphCursor isEmpty() throws FontException, IOException {
        if (this.boldRun == null) {
            this.boldRun = new GlyphCursor(
                this.styles.boldFont,
                this.lookupGlyphs(this.styles.isVertical(), this.styles.boldFont),
                this.styles.boldFont.bold ? 1 : 0);
        }
        return this.boldRun;
    }

    public final GlyphCursor isAtEnd() throws FontException, IOException {
        if (this.italicRun == null) {
            this.italicRun = new GlyphCursor(
                this.styles.italicFont,
                this.lookupGlyphs(this.styles.isVertical(), this.styles.italicFont),
                this.styles.italicFont.italic ? 2 : 0);
        }
        return this.italicRun;
    }

    public final GlyphCursor skipEmpty() throws FontException, IOException {
        if (this.symbolRun == null) {
            this.symbolRun = new GlyphCursor(
                this.styles.boldItalicFont,
                this.lookupGlyphs(this.styles.isVertical(), this.styles.boldItalicFont),
                this.runKind(this.styles.boldItalicFont));
        }
        return this.symbolRun;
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

    private PdfFont lookupGlyphs(final boolean verticalIn,
                                 final PdfSource sourceIn) throws FontException, IOException {

        assert sourceIn != null;

        // embedded font
        if (!this.styles.fontEmbedded) {
            return this.layoutSource.loadBuiltInFont(sourceIn.gothic, verticalIn);
        }
        // A fontIndex of -1 means a single font file; any other value indexes into a font
        // collection.
        if (sourceIn.fontIndex == -1) {
            return this.layoutSource.loadFont(
                sourceIn.file,
                verticalIn,
                FontConfig.getFontEmbedMode()
            );
        }
        return this.layoutSource.loadFontFromCollection(
            sourceIn.file,
            sourceIn.fontIndex,
            verticalIn,
            FontConfig.getFontEmbedMode()
        );
    }

    /**
     * Builds the cursor with verticalIn false and caches it through origIn's primary link, so a
     * repeated call returns the same cursor.
     */
    public final GlyphCursor measure(final GlyphCursor origIn) throws FontException, IOException {

        final GlyphCursor primary = origIn.getPrimary();
        if (primary != null) return primary;

        final PdfSource sourceIn = origIn.getFontInfo();
        final GlyphCursor nFont = new GlyphCursor(
            sourceIn,
            this.lookupGlyphs(false, sourceIn),
            origIn.getIndex());
        origIn.setPrimaryLink(nFont);
        nFont.setSecondaryLink(origIn);
        return nFont;
    }

    /**
     * Returns getRootFont() when non-null; otherwise builds a cursor with verticalIn true and
     * links it as origIn's secondary.
     */
    public final GlyphCursor before(final GlyphCursor origIn) throws FontException, IOException {

        final GlyphCursor root = origIn.getRootFont();
        if (root != null) return root;

        final PdfSource sourceIn = origIn.getFontInfo();
        final GlyphCursor vFont = new GlyphCursor(
            sourceIn,
            this.lookupGlyphs(true, sourceIn),
            origIn.getIndex());
        origIn.setSecondaryLink(vFont);
        vFont.setPrimaryLink(origIn);
        return vFont;
    }

}
