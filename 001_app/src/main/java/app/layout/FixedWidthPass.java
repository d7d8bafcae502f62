/*
 * Lays text out on a grid of equal cells: each placed unit takes the next cell, whose x is origin
 * plus count times unitWidth, and a line is full at capacity cells. layoutAt works out the
 * starting cell and capacity from the read state, then walks the segment chain through placeNode,
 * which dispatches to the visit methods. Text goes through layoutWords, which asks adjustBreak for
 * a break when the words do not fit. A tag break opens a sub-pass on the same grid and keeps its
 * line only when everything after the tag fits. alignLine spreads unused cells according to the
 * line mode.
 */
package app.layout;

import app.render.LineItem;
import app.diary.state.PrintState;
import app.diary.state.ReadState;
import java.util.Iterator;

public class FixedWidthPass extends LayoutPass {
    /**
     * Cells per line before the read state's line index and nesting level are subtracted.
     */
    private final int lineLength;
    private final double unitWidth;
    /**
     * capacity is the cell count at which the line is full and count the next free cell, so their
     * difference is the room left.
     */
    private int capacity;
    private int count;
    private double origin;
    private static boolean assertionsDisabled = !FixedWidthPass.class.desiredAssertionStatus();

    public FixedWidthPass(PrintState state, int lineLength, double unitWidth) {
        super(state);
        this.lineLength = lineLength;
        this.unitWidth = unitWidth;
    }

    @Override
    public final LayoutPass nextPass(ReadState readState) {
        int depth;
        if ((depth = this.state.getCharSpaceLevel()) > 0) {
            // With a character-space level set, a new pass gets that level plus twice the nesting
            // level as its line length, e.g. level 20 and nesting 1 give 22 cells; otherwise this
            // pass is reused.
            return new FixedWidthPass(this.state, depth + (readState.getNestingLevel() << 1), this.unitWidth);
        }
        return this;
    }

    @Override
    protected final void reset(int limit, double lineWidth) {
        // reset always throws here, an AssertionError with assertions enabled and
        // UnsupportedOperationException otherwise; setup goes through initFixed.
        if (!FixedWidthPass.assertionsDisabled) {
            throw new AssertionError();
        }
        throw new UnsupportedOperationException();
    }

    private void initFixed(int limit, double origin, double lineWidth, int startCount, int maxCount) {
        // The base reset makes the new stub, extent and limit; the grid fields are set after it.
        super.reset(limit, lineWidth);
        this.origin = origin;
        this.count = startCount;
        this.capacity = maxCount;
    }

    @Override
    public final void layoutAt(double left, double right) {
        ReadState readState = this.current.getContext();
        // limit starts at 1 so an empty line can still take one unit; when the print state holds
        // an item, one is consumed, limit becomes 0 and the start cell moves on by the nest depth.
        int initialLimit = 1;
        int available = readState.swapLineStart() + readState.getNestingLevel();
        if (this.state.hasItems()) {
            initialLimit = 0;
            this.state.consumeItem();
            available += this.state.getNestDepth();
        }
        // Capacity shrinks by the line index and nesting level; line length 20, index 2 and
        // nesting 1 leave 17 cells.
        this.initFixed(initialLimit, left, right, available, this.lineLength - readState.getLineIndex() - readState.getNestingLevel());
        this.placeNode(this.current, 0.0, 0.0);
    }

    @Override
    protected final void placeNode(Segment seg, double x, double y) {
        int result;
        // With no forced unit left and the grid full, the whole segment moves to the next line
        // unplaced.
        if (this.limit <= 0 && this.count >= this.capacity) {
            this.pending = seg;
            this.pendingCount = 0;
            return;
        }
        if ((result = seg.accept(this, x, y)) >= seg.size()) {
            Segment next;
            if ((next = seg.getNext()) != null) {
                // Later segments get limit 0, so only the line's first segment can be forced in.
                this.limit = 0;
                this.placeNode(next, x, y);
                return;
            }
            // Unlike the base pass, lines here are aligned at once and no justification task is
            // queued.
            this.alignLine();
            this.pending = null;
            this.pendingCount = 0;
        } else if (result >= 0) {
            this.alignLine();
            this.pending = seg;
            this.pendingCount = result;
        }
    }

    @Override
    public final int visitWords(TextSegment words, double left, double right) {
        if (words.isEmpty()) {
            return 0;
        }
        // A fresh segment with the same context and metrics receives the moved items.
        this.lineTail = this.lineTail.append(new TextSegment(words.getContext(), words.getMetrics()));
        return this.layoutWords(words);
    }

    @Override
    public final int visitBreak(Tag tag, double left, double right) {
        // A break at the very start of the line takes nothing.
        if (this.atLineEnd()) {
            return 0;
        }
        this.alignLine();
        Segment next;
        if ((next = tag.getNext()) == null) {
            return 0;
        }
        int width;
        int spare;
        // The text after the tag is measured against the grid width of the tag's own context,
        // starting one cell past the current one; with no spare cell it goes whole to the next
        // line.
        if ((spare = (width = this.lineLength - tag.getContext().getLineIndex() -
            tag.getContext().getNestingLevel()) - (this.count + 1)) <= 0) {
            this.pending = next;
            this.pendingCount = 0;
            return -1;
        }
        FixedWidthPass sub;
        (sub = new FixedWidthPass(this.state, this.lineLength, this.unitWidth)).begin(next, this.baseOffset);
        sub.initFixed(0, this.origin, this.lineWidth, this.count + 1, width);
        sub.placeNode(next, left, right);
        // Only a complete fit is merged; otherwise the sub-pass line is dropped and the tag's
        // successor starts the next line, and -1 reports that pending is already set.
        if (sub.pending == null) {
            Segment next1;
            if ((next1 = sub.getLineHead()) != null) {
                this.lineTail.append(next1);
            }
            this.pending = null;
            this.pendingCount = 0;
            return -1;
        }
        this.pending = next;
        this.pendingCount = 0;
        return -1;
    }

    @Override
    public final int visitInline(Row row, double left, double right) {
        // An inline row takes one cell, centred, and counts as fully placed.
        this.centerItem(row.first());
        this.lineTail = this.lineTail.append(row.copy());
        return row.size();
    }

    @Override
    public final int visitRun(Trailer trailer, double left, double right) {
        if (trailer.isEmpty()) {
            return 0;
        }
        this.lineTail = this.lineTail.append(new Trailer(trailer.getContext()));
        return this.layoutWords(trailer);
    }

    @Override
    public final int visitEnd(Closer closer) {
        if (!FixedWidthPass.assertionsDisabled) {
            throw new AssertionError();
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public final int visitBox(Fork box, double x) {
        LineItem item = box.first();
        LineItem prev;
        // A box shares the position of the last item already on the line; only on an empty line
        // does it take a cell of its own.
        if ((prev = this.lineTail.findLastItem()) != null) {
            item.x = prev.leftEdge();
        } else {
            item.x = this.origin + this.count++ * this.unitWidth;
        }
        this.lineTail = this.lineTail.append(box.copy());
        return box.size();
    }

    @Override
    public final int visitSoft(ColumnBox column, double left, double right) {
        if (!FixedWidthPass.assertionsDisabled) {
            throw new AssertionError();
        }
        throw new UnsupportedOperationException();
    }

    @Override
    public final int visitNewline(Opener opener) {
        if (!FixedWidthPass.assertionsDisabled) {
            throw new AssertionError();
        }
        throw new UnsupportedOperationException();
    }

    private int layoutWords(TextSegment words) {
        int fullCount = words.size();
        int max;
        int[] fit;
        // max is the free cells, raised to limit on an empty line; capacity 10, count 7 and limit
        // 0 give max 3, so 5 words go through adjustBreak with 3.
        if ((max = Math.max(this.capacity - this.count, this.limit)) >= fullCount) {
            fit = new int[] { fullCount, fullCount };
        } else {
            fit = words.adjustBreak(max, this.breakPriority(words.getContext()));
        }
        // fit[0] units move to the line and fit[1] is returned as the units consumed, which
        // placeNode compares with the segment size.
        words.moveItems(this.lineTail, 0, fit[0], this.bounds);
        Iterator iterator;
        // Each item on lineTail takes the next cell, and each item's spacing becomes the gap from
        // its left edge to the next item's x.
        if ((iterator = this.lineTail.itemIterator()).hasNext()) {
            LineItem prev = (LineItem)iterator.next();
            this.centerItem(prev);
            while (iterator.hasNext()) {
                LineItem next;
                // U+3033..U+3035: halves of the vertical kana repeat mark
                switch ((next = (LineItem)iterator.next()).codePoint) {
                // The first two halves sit against the right side of their cell and the last
                // against the left side instead of being centred.
                case 12339:
                case 12340:
                    next.x = this.origin + this.count++ * this.unitWidth + (this.unitWidth - next.width);
                    break;
                case 12341:
                    next.x = this.origin + this.count++ * this.unitWidth;
                    break;
                default:
                    this.centerItem(next);
                }
                prev.spacing = next.x - prev.leftEdge();
                prev = next;
            }
        }
        return fit[1];
    }

    private void centerItem(LineItem item) {
        // Centres the item in the next cell and advances count; origin 0, unitWidth 10, count 2
        // and width 6 give x 22 and count 3.
        item.x = this.origin + this.count++ * this.unitWidth + (this.unitWidth - item.width) / 2.0;
    }

    private void alignLine() {
        int slack;
        // Mode 1 shifts the line by all unused cells, mode 2 by half of them rounded down, any
        // other mode not at all; 3 unused cells in mode 2 shift by one unitWidth.
        switch (this.lineHead.getContext().getLineMode()) {
        case 1:
            slack = this.capacity - this.count;
            break;
        case 2:
            slack = (this.capacity - this.count) / 2;
            break;
        default:
            return;
        }
        this.lineHead.shiftAll(slack * this.unitWidth);
    }
}
