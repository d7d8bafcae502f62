/*
 * Collects consecutive line items into one text run: place starts the run from an item and records
 * its font, size, spacing and mapped position, matches tells whether a later item shares font,
 * size and original y offset, and emit appends each item's index as a character.
 */
package app.layout;

import app.render.GlyphCursor;
import app.render.LineItem;
import app.numeric.NumericOperation;

public final class RunBuilder {
    public StringBuilder text = new StringBuilder();
    public GlyphCursor font;
    public double size;
    public double x;
    public double y;
    public double spacing;
    public final boolean reversed;
    private double lastStart;
    private double currentPos;

    public RunBuilder(boolean reversed) {
        this.reversed = reversed;
    }

    public final void place(LineItem item, double baseX, NumericOperation ops) {
        this.font = item.font;
        this.size = item.size;
        this.currentPos = baseX + item.y;
        this.x = ops.selectFirst(item.x, this.currentPos);
        this.y = ops.selectSecond(item.x, this.currentPos);
        this.spacing = ops.unaryApply(item.spacing);
        // lastStart is read before emit overwrites item.y with currentPos, so matches compares
        // against the original offset.
        this.lastStart = item.y;
        this.emit(item);
    }

    public final boolean matches(LineItem item) {
        return this.font.equals(item.font) && this.size == item.size && this.lastStart == item.y;
    }

    public final void emit(LineItem item) {
        item.y = this.currentPos;
        this.text.append((char)item.index);
    }
}
