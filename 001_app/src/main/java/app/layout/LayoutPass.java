/*
 * Base for passes that fill one output line at a time from a linked chain of segments. begin sets
 * the start segment; layoutAt resets the line and calls placeNode, whose seg.accept call routes
 * each segment kind to its visit method, and these append copies between lineHead and lineTail
 * while widening bounds. Where the line ends, pending and pendingCount record the segment and unit
 * offset to resume from. commit runs tasks deferred during the line, trims pending and makes it
 * current, isReady reports when nothing remains, and beginLayout and endLayout save and restore
 * column and line-start state.
 */
package app.layout;

import app.render.LineItem;
import app.emphasis.DecorationBase;
import app.diary.state.PrintState;
import app.diary.state.ReadState;
import java.util.ArrayList;
import java.util.List;

public abstract class LayoutPass {
    protected final PrintState state;
    protected Segment current;
    /**
     * Segment and unit offset where the next line resumes; a null pending means the line used up
     * the chain.
     */
    protected Segment pending;
    protected int pendingCount;
    /**
     * lineHead is the Stub made by reset and lineTail the last segment appended after it.
     */
    protected Segment lineHead;
    protected Segment lineTail;
    protected Extent bounds;
    protected double baseOffset;
    protected double lineWidth;
    /**
     * 1 for a fresh line's first segment and 0 afterwards; subclasses use it as a minimum unit
     * count so an empty line can take something.
     */
    protected int limit = 0;
    /**
     * Tasks queued while a line is laid out, run in commit and dropped by reset.
     */
    private List deferred = new ArrayList();

    public LayoutPass(PrintState state) {
        this.state = state;
    }

    public LayoutPass nextPass(ReadState readState) {
        int depth;
        // With a character-space level above zero, layout switches to a SingleLinePass of that
        // many units.
        if ((depth = this.state.getCharSpaceLevel()) > 0) {
            return new SingleLinePass(this.state, depth);
        }
        return this;
    }

    protected final boolean atLineEnd() {
        return this.lineHead.isAtEnd();
    }

    public final void begin(Segment next, double offset) {
        this.current = next;
        this.pending = null;
        this.pendingCount = 0;
        this.baseOffset = offset;
    }

    protected void reset(int limit, double lineWidth) {
        // A new stub and extent each time, so a retried line starts empty.
        this.lineHead = this.lineTail = new Stub(this.current.getContext());
        this.bounds = new Extent();
        this.limit = limit;
        this.deferred.clear();
        this.lineWidth = lineWidth;
    }

    public final boolean isReady() {
        // Ready when commit left no segment, or the current one is at its end.
        return this.current == null || this.current.isAtEnd();
    }

    public final void commit() {
        // Run deferred work, finish the pending segment, then make it current
        for (Runnable task : (List<Runnable>)this.deferred) {
            task.run();
        }
        this.deferred.clear();
        if (this.pending != null) {
            LineItem first;
            LineItem second;
            // Decorations on the last item before the split are told which item continues the next
            // line. This must happen before removeLeading shifts the indices.
            if ((first = this.pending.findCharBefore(this.pendingCount)) != null &&
                    (second = this.pending.itemAt(this.pendingCount)) != null) {
                if (first.children != null) {
                    for (DecorationBase decoration : (List<DecorationBase>)first.children) {
                        if (decoration != null) {
                            decoration.update(first, second, this.pending, this.pendingCount);
                        }
                    }
                }
            }
            // removeLeading drops the units already placed on the finished line; the segment is
            // then detached from its predecessor and empty segments are skipped.
            if (this.pendingCount > 0) {
                this.pending.removeLeading(0, this.pendingCount);
            }
            this.pending.prev = null;
            this.pending = this.pending.skipEmpty();
            this.pendingCount = 0;
        }
        // When nothing was pending, current becomes null and isReady turns true.
        this.current = this.pending;
    }

    public final void endLayout() {
        this.state.restoreCol();
        this.current.getContext().restoreLineStart();
    }

    public final Segment getLineHead() {
        return this.lineHead.skipEmpty();
    }

    public final Extent getBounds() {
        return this.bounds;
    }

    public final void beginLayout() {
        this.state.saveCol();
        this.current.getContext().saveLineStart();
    }

    /**
     * Returns 1 only when lines are not justified (fitLine), the line mode is 0 and no frame is
     * active. The value is handed to adjustBreak and computeBreak.
     */
    protected final int breakPriority(ReadState readState) {
        if (!this.state.getSettings().fitLine && readState.getLineMode() == 0 &&
                !this.state.getDecorations().hasActive()) {
            return 1;
        }
        return 0;
    }

    public abstract void layoutAt(double left, double right);

    /**
     * accept returns units consumed. A value of at least size() means the whole segment fit. A
     * smaller non-negative value means the line breaks inside seg at that count. A negative value
     * means the visitor already set pending.
     */
    protected void placeNode(Segment seg, double x, double y) {
        int result;
        if ((result = seg.accept(this, x, y)) >= seg.size()) {
            Segment next;
            if ((next = seg.getNext()) != null) {
                LineItem last;
                // The next segment starts at the right edge of the last item placed, or at the
                // same x when the line has no item yet.
                if ((last = this.lineTail.findLastItem()) != null) {
                    x = last.rightEdge();
                }
                // Only the line's first segment may use the forced limit.
                this.limit = 0;
                this.placeNode(next, x, y);
                return;
            }
            // The chain ended inside this line, so the line is aligned now and nothing is pending.
            this.lineHead.alignItem(this.lineHead.getContext().getLineMode(), this.lineTail.findLastItem(), y);
            this.pending = null;
            this.pendingCount = 0;
        } else if (result >= 0) {
            // With fitLine the justification runs in commit instead. A null justifier queues
            // nothing.
            if (this.state.getSettings().fitLine) {
                LineItem last = this.lineTail.findLastItem();
                Runnable task;
                if ((task = this.lineHead.createJustifier(last, y)) != null) {
                    this.deferred.add(task);
                }
            } else {
                this.lineHead.alignItem(this.lineHead.getContext().getLineMode(),
                    this.lineTail.findLastItem(), y);
            }
            // The rest of seg, from unit result onward, starts the next line.
            this.pending = seg;
            this.pendingCount = result;
        }
    }

    public abstract int visitWords(TextSegment words, double left, double right);
    public abstract int visitBreak(Tag tag, double left, double right);

    public int visitBox(Fork box, double x) {
        LineItem item;
        (item = box.first()).x = x;
        this.lineTail = this.lineTail.append(box.copy());
        // The box is placed at x and widens the bounds by its ascent and descent.
        this.bounds.extendLower(box.ascent());
        this.bounds.extendUpper(box.descent());
        return box.size();
    }

    public int visitSoft(ColumnBox column, double x, double right) {
        int[] breaks;
        // Breaks come from the width still free; null means nothing fits and 0 units are reported.
        if ((breaks = column.computeBreaks(right - x)) == null) {
            return 0;
        }
        ColumnBox part = column.splitAt(breaks);
        this.lineTail = this.lineTail.append(part);
        LineItem item;
        (item = part.first()).y = 0.0;
        item.x = x;
        this.bounds.extendBy(item);
        if (column.isLastBreak(breaks)) {
            return column.size();
        }
        // The column is trimmed only in commit, which runs deferred tasks before handling pending,
        // so it is already trimmed when it becomes current again at offset 0.
        this.deferred.add(new ColumnTrimTask(this, column, breaks));
        this.pending = column;
        this.pendingCount = 0;
        return -1;
    }

    public abstract int visitInline(Row row, double left, double right);

    public int visitNewline(Opener opener) {
        if (!this.lineHead.isAtEnd()) {
            this.pending = opener.getNext();
            this.pendingCount = 0;
            return -1;
        }
        return 0;
    }

    public abstract int visitRun(Trailer trailer, double left, double right);

    public abstract int visitEnd(Closer closer);
}
