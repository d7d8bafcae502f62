/*
 * Lays out a line by width: words are broken with computeBreak against left and right x limits,
 * inline rows are placed only when their width fits, and text after a tag is tried in a sub-pass
 * starting at the last item's right edge. The start and end x are inset by the line start and line
 * index, each scaled by baseOffset plus charSpace, plus the read state's spacing. visitEnd ends
 * the line at a closer and hands the last item to the print state.
 */
package app.layout;

import app.render.LineItem;
import app.diary.state.PrintState;
import app.diary.state.ReadState;

public final class WrapPass extends LayoutPass {
    public WrapPass(PrintState state) {
        super(state);
    }

    @Override
    public final void layoutAt(double left, double right) {
        this.reset(1, right);
        ReadState readState = this.current.getContext();
        // Left 0, line start 2, baseOffset 10, charSpace 1 and spacing 3 give x 25.
        double x = left + readState.swapLineStart() * (this.baseOffset + this.state.getSettings().charSpace) + readState.getSpacing();
        if (this.state.hasItems()) {
            // When the print state holds an item, its value becomes the start x and limit 0 stops
            // any forced placement.
            this.limit = 0;
            x = this.state.consumeItem();
        }
        double xEnd = right - readState.getLineIndex() * (this.baseOffset + this.state.getSettings().charSpace) - readState.getSpacing();
        this.placeNode(this.current, x, xEnd);
    }

    @Override
    public final int visitWords(TextSegment words, double left, double right) {
        if (words.isEmpty()) {
            return 0;
        }
        this.lineTail = this.lineTail.append(new TextSegment(words.getContext(), words.getMetrics()));
        return this.wrapWords(words, left, right, this.bounds);
    }

    @Override
    public final int visitBreak(Tag tag, double left, double right) {
        if (this.atLineEnd()) {
            return 0;
        }
        LineItem last = this.lineTail.findLastItem();
        // The current line is aligned against the right limit before the rest is tried.
        this.lineHead.alignItem(this.lineHead.getContext().getLineMode(), last, right);
        Segment next;
        if ((next = tag.getNext()) == null) {
            return 0;
        }
        // The sub-pass has limit 0 and its own end limit from the tag's context, so it forces
        // nothing.
        WrapPass sub = new WrapPass(this.state);
        double rightEdge = last.rightEdge();
        double endLimit = this.lineWidth - tag.getContext().getLineIndex() * (this.baseOffset + this.state.getSettings().charSpace) - tag.getContext().getSpacing();
        sub.begin(next, this.baseOffset);
        sub.reset(0, this.lineWidth);
        sub.placeNode(next, rightEdge, endLimit);
        // Only a full fit is appended and merged; otherwise the tag's successor starts the next
        // line, and -1 reports that pending is set either way.
        if (sub.pending == null) {
            Segment next1;
            if ((next1 = sub.getLineHead()) != null) {
                this.lineTail.append(next1);
            }
            this.bounds.mergeFrom(sub.bounds);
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
        LineItem item = row.first();
        // With no forced unit, a row wider than the room left is refused and 0 units are taken.
        if (this.limit <= 0 && right - left < item.width) {
            return 0;
        }
        item.x = left;
        this.lineTail = this.lineTail.append(row.copy());
        this.bounds.extendBy(item);
        return row.size();
    }

    @Override
    public final int visitRun(Trailer trailer, double left, double right) {
        if (trailer.isEmpty()) {
            return 0;
        }
        this.lineTail = this.lineTail.append(new Trailer(trailer.getContext()));
        // Trailer items widen the chained extent made by ensureNext.
        return this.wrapWords(trailer, left, right, this.bounds.ensureNext());
    }

    @Override
    public final int visitEnd(Closer closer) {
        Segment next;
        if (!this.atLineEnd() && (next = closer.getNext()) != null) {
            // The last item is stored with 2 and the bounds are closed before the rest moves on;
            // unlike SingleLinePass no unit count is stored.
            this.state.setItem(this.lineTail.findLastItem(), 2);
            this.bounds.close();
            this.pending = next;
            this.pendingCount = 0;
            return -1;
        }
        return 0;
    }

    private int wrapWords(TextSegment words, double left, double right, Extent ext) {
        int[] fit = words.computeBreak(left, right, this.breakPriority(words.getContext()), this.limit);
        // fit[0] units move to the line and fit[1] is returned as the units consumed.
        words.moveItems(this.lineTail, 0, fit[0], ext);
        return fit[1];
    }
}
