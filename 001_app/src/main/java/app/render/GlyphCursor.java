package app.render;

import app.PdfSource;
import app.util.CodePointCursor;
import font.GlyphPairMap;
import pdf.IdentityVFont;
import pdf.PdfFont;

import java.io.IOException;

public class GlyphCursor {

    private final PdfSource fontInfo;

    private final PdfFont metrics;

    /**
     * equals compares this index together with the metrics.
     */
    private final int index;

    private final boolean isVertical;

    private GlyphCursor counterpart = null;

    /**
     * One cache slot per width class: 0 for narrow code points, 1 for others. -1 means not looked
     * up yet.
     */
    private int[] cachedIndices = {-1, -1};

    /**
     * Row 0 serves narrow code points and row 1 the others. Within a row, the first character the
     * font maps wins.
     */
    private static final char[][] fallbackChars = new char[][]{
            {(char) 0xFF65, '_', ' '},
            {(char) 0x3013, (char) 0x203B, (char) 0x3000, (char) 0xFF65, '_', ' '}
    };

    public GlyphCursor(final PdfSource fontInfo, final PdfFont metrics, final int index) {
        super();

        this.fontInfo = fontInfo;
        this.metrics = metrics;
        this.index = index;

        // Whether this is a vertical font is fixed at construction. It decides ascent, descent, kerning
        // table and which link is kept.
        this.isVertical = metrics instanceof IdentityVFont;
    }


    // ---- フォント ----

    /**
     * フォントのメトリクスを返します.
     */
    public final PdfFont getMetrics() {
        return this.metrics;
    }

    /**
     * インデックスを返します.
     */
    public final int getIndex() {
        return this.index;
    }

    public final int toGlyphIndex(final int codePoint) {
        return metrics.toGlyphIndex(codePoint);
    }


    /**
     * 指定された文字に対応するグリフの幅を返します.
     */
    public final double getGlyphWidth(final int codePoint, final double emSize) {
        return metrics.getScaledWidth(codePoint, emSize);
    }

    /**
     * 指定された文字の代わりに使う記号のグリフを返します.
     * 結果は文字幅の種類ごとにキャッシュされます.
     */
    public final int findFallbackGlyph(final int codePoint) {
        final int index = LineItem.isNarrow(codePoint) ? 0 : 1;
        // After the first lookup the slot is never -1 again, so each width class is searched at
        // most once.
        if (cachedIndices[index] == -1) {
            cachedIndices[index] = 0;    // 該当するグリフが無い場合
            for (final char ch : fallbackChars[index]) {
                final int glyph = metrics.toGlyphIndex(ch);
                if (glyph != -1) {
                    cachedIndices[index] = glyph;
                    break;
                }
            }
        }
        return cachedIndices[index];
    }

    /**
     * Missing glyphs, reported as -1, fall back to a substitute glyph of matching width class.
     */
    private int resolveGlyph(int codePoint) {
        int newIndex = toGlyphIndex(codePoint);
        if (newIndex == -1) newIndex = findFallbackGlyph(codePoint);
        return newIndex;
    }

    /**
     * Each resolved glyph index is stored as one char, so the result is a glyph-index string, not
     * text.
     */
    public final String mapString(String text) {
        assert (text != null);
        final StringBuilder mappedString = new StringBuilder(text.length());
        for (final CodePointCursor cursor = new CodePointCursor(text); !cursor.atEnd(); cursor.next()) {
            int newIndex = resolveGlyph(cursor.codePointAt());
            if (newIndex != -1) mappedString.append((char) newIndex);
        }
        return mappedString.toString();
    }

    // ---- 測定 ----

    /**
     * 指定された文字列を描画した場合にかかる幅を返します.
     */
    public final double measureString(String text, double emSize) {
        double textWidth = 0.0;
        for (int i = 0; i < text.length(); ++i) {
            textWidth += getGlyphWidth(text.charAt(i), emSize);
        }
        return textWidth;
    }

    /**
     * このフォントのグリフの上端を返します.
     */
    public final double scaledAscent(double emSize) {
        // A vertical font splits the em evenly: emSize 12 gives ascent 6 and descent 6.
        return isVertical ? emSize / 2.0 : metrics.getAscender() * emSize;
    }

    /**
     * このフォントのグリフの下端を返します.
     */
    public final double scaledDescent(double emSize) {
        // The descender is negated, so a font reporting it below the baseline yields a positive
        // depth.
        return isVertical ? emSize / 2.0 : -metrics.getDescender() * emSize;
    }

    public final GlyphPairMap getKerningTable() throws IOException {
        // Table 1 is used for vertical fonts and table 0 otherwise.
        return metrics.getTables()[isVertical ? 1 : 0];
    }

    /**
     * For a vertical font this is the link set by setHorizontal, and null until that is called.
     */
    public final GlyphCursor getHorizontal() {
        return isVertical ? counterpart : this;
    }

    /**
     * The call is ignored for horizontal fonts. Both setters share one field, and the font type
     * decides which one has effect.
     */
    public final void setHorizontal(GlyphCursor link) {
        if (isVertical) this.counterpart = link;
    }

    public final void setVertical(GlyphCursor link) {
        if (!isVertical) this.counterpart = link;
    }

    public final GlyphCursor getVertical() {
        return isVertical ? this : counterpart;
    }

    public final GlyphCursor withIndex(int newIndex) {
        // Returns this cursor unchanged when the index already matches.
        return (this.index == newIndex) ? this : new GlyphCursor(fontInfo, metrics, newIndex);
    }

    public final PdfSource getFontInfo() {
        return fontInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof GlyphCursor)) return false;
        GlyphCursor other = (GlyphCursor) obj;
        return index == other.index && metrics.equals(other.metrics);
    }

}
