package app.render;

import app.emphasis.DecorationBase;
import app.emphasis.UnknownCharMark;
import app.util.Point;
import app.util.Rect;
import font.GlyphPairMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** LineItem: a single glyph placed on a line.
 */
public final class LineItem {

    /**
     * Public mutable fields; layout code sets x, y and shape directly after construction.
     */
    public int codePoint;   // glyph identifier
    public GlyphCursor font; // font
    public int index;     // glyph index
    public double size;
    public double width;

    public double x;     // position
    public double y;     // position
    public double spacing;
    public List children = null; // marks
    public boolean breakable;
    public app.numeric.NumericOperation shape;
    private int mode;

    public LineItem(final int codePointIn,
                    final GlyphCursor fontIn,
                    final double sizeIn,
                    final double spacingIn) {

        // The sizeIn argument is the font size: it is stored in size and scales every metric,
        // while width is computed from the glyph.
        this.size = sizeIn;
        this.codePoint = codePointIn;
        this.font = fontIn;
        this.spacing = spacingIn;
        this.breakable = true;
        this.y = 0.0;

        // generate width
        this.computeMetrics();
    }

    /**
     * No font is set and no metrics are computed; reset supplies the font and runs them.
     */
    public LineItem() {
        this.breakable = true;
        this.y = 0.0;
    }

    /** Reinitialises this item with another font and spacing.
     */
    public final void reset(final GlyphCursor fontIn,
                            final double spacingIn) {
        this.y = 0.0;
        this.font = fontIn;
        this.spacing = spacingIn;
        this.breakable = true;

        // Remove placeholder marks
        if (this.children != null) {
            final Iterator iterator = this.children.iterator();
            while (iterator.hasNext()) {
                final DecorationBase mark = (DecorationBase) iterator.next();
                if (mark.isPlaceholder()) {
                    iterator.remove();
                }
            }
        }

        // compute lookup
        this.computeMetrics();
        // y was zeroed above, so the mode's shift is reapplied using the new font's ascent or
        // descent.
        this.shiftByMode();
    }

    private void computeMetrics() {
        this.index = this.font.toGlyphIndex(this.codePoint);
        // An index of -1 means the font has no glyph for the code point.
        if (this.index == -1) {
            // Glyph missing: use the fallback glyph and mark it
            this.index = this.font.findFallbackGlyph(this.codePoint);
            this.addChild(new UnknownCharMark());
        }
        this.width = this.font.getGlyphWidth(this.index, this.size);
    }

    public final void addChild(final DecorationBase mark) {
        if (this.children == null) {
            this.children = new ArrayList();
        }
        this.children.add(mark);
        mark.initTarget(this);
    }

    public final void addChildren(final DecorationBase[] marks) {
        for (final DecorationBase mark : marks) {
            if (mark != null) {
                // Null slots are skipped; each mark is attached through copy(), not directly.
                this.addChild(mark.copy());
            }
        }
    }

    /** Whether the code point lies below U+0200.
     * @param codePoint code point to test
     * @return true if below U+0200
     */
    public static boolean isNarrow(final int codePoint) {
        // Example: 'A' (0x41) and 'é' (0xE9) are narrow; 'あ' (0x3042) is not.
        return codePoint < 0x200;
    }

    public final void linkWith(final LineItem prevItem) throws IOException {

        // Breakable unless both characters are narrow and not whitespace
        this.breakable = (Character.isWhitespace(this.codePoint)
                       || Character.isWhitespace(prevItem.codePoint))
                       || !isNarrow(this.codePoint)
                       || !isNarrow(prevItem.codePoint);
        // Apply kerning
        boolean validAdjust = false;
        // Kerning uses glyph indices and scales by size, so it applies only when font and size
        // match the previous item.
        if (this.font.equals(prevItem.font)) {
            if (this.size == prevItem.size) {
                validAdjust = true;
            }
        }
        if (validAdjust) {
            final GlyphPairMap kerningTable = this.font.getKerningTable();
            if (kerningTable != null) {
                final Point delta = kerningTable.get(this.index, prevItem.index);
                // Deltas are per unit of size: a delta.x of -0.05 at size 10 reduces spacing by
                // 0.5.
                this.spacing += delta.x * this.size;
                prevItem.y += delta.y * this.size;
            }
        }
    }

    /**
     * For each bound, shape picks between an x-based and a y-based value; descent is taken below y
     * and ascent above it.
     */
    public final Rect bounds() {
        final Rect bounds = new Rect();
        // bounding box
        bounds.left = this.shape.selectFirst(
            this.x,
            this.y - this.font.scaledDescent(this.size));
        bounds.top = this.shape.selectSecond(
            this.x,
            this.y + this.font.scaledAscent(this.size));
        bounds.right = this.shape.selectFirst(
            this.x + this.width,
            this.y + this.font.scaledAscent(this.size));
        bounds.bottom = this.shape.selectSecond(
            this.x + this.width,
            this.y - this.font.scaledDescent(this.size));
        return bounds;
    }

    public final double ascent() {
        return this.font.scaledAscent(this.size);
    }

    public final double descent() {
        return this.font.scaledDescent(this.size);
    }

    /**
     * The right edge includes the trailing spacing; the left edge stops at the glyph width.
     */
    public final double rightEdge() {
        return this.x + this.width + this.spacing;
    }

    public final double leftEdge() {
        return this.x + this.width;
    }

    /**
     * Every call shifts y again, so setting mode 1 twice adds the ascent twice.
     */
    public final void setMode(final int modeIn) {
        this.mode = modeIn;
        this.shiftByMode();
    }

    /** Shifts y by the ascent (mode 1) or back by the descent (mode 2).
     */
    private void shiftByMode() {
        switch (this.mode) {
            case 0:
                break;
            case 1:
                this.y += this.ascent();
                break;
            case 2:
                this.y -= this.descent();
                break;
            default:
                break;
        }
    }
}
