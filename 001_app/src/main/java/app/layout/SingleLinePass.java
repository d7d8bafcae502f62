/*
 * Lays out a line counted in units rather than widths: remaining starts at fullLength on reset,
 * each word or inline row placed uses one, and placement stops once it reaches 0 with no forced
 * unit left. x positions come from setPositions from the left edge, and text after a tag is tried
 * in a sub-pass given the units still free. visitEnd passes the last item and the units used to
 * the print state.
 */
package app.layout;

import app.render.LineItem;
import app.diary.state.PrintState;
import app.diary.state.ReadState;

public final class SingleLinePass extends LayoutPass {
    private final int fullLength;
    private int remaining;

    public SingleLinePass(PrintState state, int fullLength) {
        super(state);
        this.fullLength = fullLength;
    }

    @Override
    protected final void reset(int limit, double lineWidth) {
        super.reset(limit, lineWidth);
        this.remaining = this.fullLength;
    }

    @Override
    public final void layoutAt(double left, double right) {
        // Limit 1 lets the first unit through even when remaining is 0.
        this.reset(1, right);
        ReadState readState = this.current.getContext();
        // The start is offset by the line start times (baseOffset plus charSpace), plus spacing.
        // Overflow replaces it with the carried position and deducts the carried width.
        double x = left + readState.swapLineStart() * (this.baseOffset + this.state.getSettings().charSpace) + readState.getSpacing();
        if (this.state.hasItems()) {
            this.limit = 0;
            x = this.state.consumeItem();
            // A consumed item means part of the budget is already used; visitEnd stores that count
            // as fullLength minus remaining.
            this.remaining -= this.state.getNestDepth();
        }
        double xEnd = right - readState.getLineIndex() * (this.baseOffset + this.state.getSettings().charSpace) - readState.getSpacing();
        this.placeNode(this.current, x, xEnd);
    }

    @Override
    protected final void placeNode(Segment seg, double x, double y) {
        // Nothing may be placed, so the whole segment goes to the next line.
        if (this.limit <= 0 && this.remaining <= 0) {
            this.pending = seg;
            this.pendingCount = 0;
            return;
        }
        super.placeNode(seg, x, y);
    }

    @Override
    public final int visitWords(TextSegment words, double left, double right) {
        if (words.isEmpty()) {
            return 0;
        }
        this.lineTail = this.lineTail.append(new TextSegment(words.getContext(), words.getMetrics()));
        int placed = this.fillWords(words, this.bounds);
        // Items are moved first and only then given x positions from the left edge.
        this.lineTail.setPositions(left);
        return placed;
    }

    @Override
    public final int visitBreak(Tag tag, double left, double right) {
        if (this.atLineEnd()) {
            return 0;
        }
        LineItem last = this.lineTail.findLastItem();
        this.lineHead.alignItem(this.lineHead.getContext().getLineMode(), last, right);
        Segment next;
        if ((next = tag.getNext()) == null) {
            return 0;
        }
        // The sub-pass budget is the units still free, and it starts at the right edge of the last
        // item on this line.
        SingleLinePass sub = new SingleLinePass(this.state, this.remaining);
        double rightEdge = last.rightEdge();
        double endLimit = this.lineWidth - tag.getContext().getLineIndex() * (this.baseOffset + this.state.getSettings().charSpace) - tag.getContext().getSpacing();
        sub.begin(next, this.baseOffset);
        sub.reset(0, this.lineWidth);
        sub.placeNode(next, rightEdge, endLimit);
        if (sub.pending == null) {
            Segment next1;
            if ((next1 = sub.getLineHead()) != null) {
                this.lineTail.append(next1);
            }
            // Only a complete fit is kept, and its bounds, chained extents included, are merged
            // in.
            this.bounds.mergeFrom(sub.bounds);
            this.pending = null;
            this.pendingCount = 0;
            return -1;
        }
        // Otherwise the sub-pass result is dropped and everything after the tag starts the next
        // line.
        this.pending = next;
        this.pendingCount = 0;
        return -1;
    }

    @Override
    public final int visitInline(Row row, double left, double right) {
        if (this.limit <= 0 && this.remaining <= 0) {
            return 0;
        }
        // An inline row uses one unit and sits at the left edge.
        --this.remaining;
        LineItem item;
        (item = row.first()).x = left;
        this.bounds.extendBy(item);
        this.lineTail = this.lineTail.append(row.copy());
        return row.size();
    }

    @Override
    public final int visitRun(Trailer trailer, double left, double right) {
        if (trailer.isEmpty()) {
            return 0;
        }
        this.lineTail = this.lineTail.append(new Trailer(trailer.getContext()));
        // Trailer items widen the chained extent, not the main one.
        int placed = this.fillWords(trailer, this.bounds.ensureNext());
        this.lineTail.setPositions(left);
        return placed;
    }

    @Override
    public final int visitEnd(Closer closer) {
        Segment next;
        if (!this.atLineEnd() && (next = closer.getNext()) != null) {
            this.state.setItem(this.lineTail.findLastItem(), 2);
            // fullLength 20 with 5 remaining stores 15, which layoutAt subtracts from the next
            // budget when the print state holds an item.
            this.state.setNestDepth(this.fullLength - this.remaining);
            this.bounds.close();
            this.pending = next;
            this.pendingCount = 0;
            return -1;
        }
        return 0;
    }

    private int fillWords(TextSegment words, Extent ext) {
        // max is at least limit, so a line's first unit can be forced; remaining 5 and 3 words
        // place all 3 and leave 2.
        int max = Math.max(this.limit, this.remaining);
        int count;
        // The comparison is strict, so an exact fit still goes through adjustBreak. After fitting,
        // remaining is 0 even when fewer units fit.
        if ((count = words.size()) < max) {
            this.remaining -= count;
            words.moveItems(this.lineTail, 0, count, ext);
            return count;
        } else {
            int[] fit = words.adjustBreak(max, this.breakPriority(words.getContext()));
            words.moveItems(this.lineTail, 0, fit[0], ext);
            this.remaining = 0;
            return fit[1];
        }
    }
}
