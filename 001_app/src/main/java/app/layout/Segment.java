/*
 * Segments form a doubly linked chain, each holding LineItems and a vertical position, and many
 * operations walk from the receiver forward through next or back through prev. Items enter through
 * write. computeBreak or setPositions then places them along the line, and adjustBreak, alignItem
 * or a task from createJustifier refines those places. layoutAll or advance places them
 * vertically. getLines and iterateSpans read the whole chain, turning items into runs through
 * createLines or yielding the decorations attached to items. Subclasses supply accept and may
 * override write, isEmpty, measure, itemIterator and createLines.
 */
package app.layout;

import app.diary.state.ReadState;
import app.numeric.NumericOperation;
import app.render.LineItem;
import app.util.LineBreakUtils;
import app.util.Point;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Segment {
    /**
     * LineItems in line order. Other segments, ColumnBox and SpanIterator read and edit this list
     * directly.
     */
    protected final List items;
    protected final ReadState context;

    protected final NumericOperation metrics;
    /**
     * Set by layoutAll and advance. getCoordinates and buildLines pair it with an item's x.
     */
    protected double position;
    protected Segment next;
    protected Segment prev;
    /**
     * Only stored by setWidth and returned by getWidth.
     */
    private double width;

    private static boolean assertionsDisabled = !Segment.class.desiredAssertionStatus();

    public Segment(final ReadState context, final NumericOperation metrics) {
        this.items = new ArrayList();
        this.next = null;
        this.prev = null;
        this.position = 0.0;
        this.context = context;
        this.metrics = metrics;
    }

    public final ReadState getContext() {
        return this.context;
    }

    public final NumericOperation getMetrics() {
        return this.metrics;
    }

    /**
     * Requires this.next to be null. An empty segment that has a predecessor is bypassed: the
     * predecessor links straight to next, and this segment keeps only its prev link. Returning
     * next lets appends be chained.
     */
    public final Segment append(final Segment next) {
        if (!Segment.assertionsDisabled && this.next != null) {
            throw new AssertionError();
        }
        if (this.prev != null && this.isEmpty()) {
            this.prev.next = next;
            next.prev = this.prev;
        } else {
            this.next = next;
            next.prev = this;
        }
        return next;
    }

    public final Segment getNext() {
        return this.next;
    }

    public final int size() {
        return this.items.size();
    }

    public void moveItems(final Segment target, final int from, final int to, final Extent extent) {
        // Copies the first `to` items into target, growing extent by each. The items also stay in
        // this segment.
        for (int i = 0; i < to; ++i) {
            final LineItem item;
            target.items.add(item = (LineItem)this.items.get(i));
            extent.extendBy(item);
        }
    }

    public final LineItem findLastItem() {
        Segment segment = this;
        while (true) {
            // Walks backward and returns the last item of the nearest non-empty segment, or null
            // when all are empty. The assertion requires that the segment after each visited one
            // holds no items.
            if (!Segment.assertionsDisabled && segment.next != null && !segment.next.items.isEmpty()) {
                throw new AssertionError();
            }
            if (!segment.isEmpty()) {
                return (LineItem)segment.items.get(segment.items.size() - 1);
            }
            if (segment.prev == null) {
                break;
            }
            segment = segment.prev;
        }
        return null;
    }

    public final LineItem findCharBefore(int n) {
        // Looks back from index n (exclusive) for the nearest non-whitespace item. An n of 0, or a
        // prefix that is all whitespace, moves to the previous segment, whose last item is
        // returned whatever its code point. Example: items "a" and " " with n=2 skip the space and
        // return "a".
        Segment segment = this;
        while (true) {
            final int size = segment.items.size();
            if (size > 0 && n != 0) {
                if (n < 0) {
                    return (LineItem)segment.items.get(size - 1);
                }
                do {
                    final LineItem item = (LineItem)segment.items.get(n - 1);
                    if (!Character.isWhitespace(item.codePoint)) {
                        return item;
                    }
                } while (--n > 0);
            }
            if (segment.prev == null) {
                return null;
            }
            segment = segment.prev;
            n = -1;
        }
    }

    public final LineItem itemAt(int n) {
        // Returns item n of this segment. If this segment has too few items, it returns the first
        // item of the next non-empty segment, because the index is reset rather than carried over.
        // Returns null past the end of the chain.
        Segment segment = this;
        int size;
        while ((size = segment.items.size()) <= 0 || n >= size) {
            if (segment.next == null) {
                return null;
            }
            segment = segment.next;
            n = 0;
        }
        return (LineItem)segment.items.get(n);
    }

    public void write(final LineItem lineItem) throws IOException {
        // Decorations from the context's cells are attached to the new item. The previous last
        // item is then linked to it, and its shape is set to this segment's metrics.
        if (this.context != null) {
            lineItem.addChildren(this.context.getCells());
        }
        if (!this.items.isEmpty()) {
            ((LineItem)this.items.get(this.items.size() - 1)).linkWith(lineItem);
        }
        lineItem.shape = this.metrics;
        this.items.add(lineItem);
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    public final boolean isAtEnd() {
        // True when this segment and every later one are empty.
        Segment segment = this;
        while (segment.isEmpty()) {
            if (segment.next == null) {
                return true;
            }
            segment = segment.next;
        }
        return false;
    }

    public final Segment skipEmpty() {
        Segment segment;
        // Returns the first non-empty segment from here on, or null when all are empty. Skipped
        // segments must be chain heads, and each following prev is set to theirs, so the returned
        // segment becomes the new head.
        for (segment = this; segment.isEmpty(); segment = segment.next) {
            if (segment.next == null) {
                return null;
            }
            if (!Segment.assertionsDisabled && segment.prev != null) {
                throw new AssertionError();
            }
            segment.next.prev = segment.prev;
        }
        return segment;
    }

    public void removeLeading(final int n, final int count) {
        // Clears the first count items. ArrayList.subList throws IndexOutOfBoundsException when
        // count exceeds the size.
        this.items.subList(0, count).clear();
    }

    public final Point getCoordinates() {
        final LineItem firstItem;
        // Takes the first item of the first non-empty segment from here, but always pairs it with
        // this segment's position. The item's shape maps the pair into a point, and null is
        // returned when all segments are empty.
        if ((firstItem = this.firstNonEmptyItem()) == null) {
            return null;
        }
        final double x = firstItem.x;
        final double position = this.position;
        final NumericOperation shape = firstItem.shape;
        return new Point(shape.selectFirst(x, position), shape.selectSecond(x, position));
    }

    private LineItem firstNonEmptyItem() {
        Segment segment;
        for (segment = this; segment.items.isEmpty(); segment = segment.next) {
            if (segment.next == null) {
                return null;
            }
        }
        return (LineItem)segment.items.get(0);
    }

    // Returns the trailing whitespace items, or null if the segment does not end in whitespace.
    public List trailingItems() {
        // Scans back over whitespace, so n ends at the first trailing-whitespace index. The result
        // is a live view of items, so clearing it removes that whitespace from the segment. A
        // segment that is all whitespace returns the whole list.
        int n = this.items.size();
        while (--n >= 0 && Character.isWhitespace(((LineItem)this.items.get(n)).codePoint)) {}
        ++n;
        if (n >= this.items.size()) {
            return null;
        }
        return this.items.subList(n, this.items.size());
    }

    public abstract int accept(LayoutPass p0, double p1, double p2);

    /**
     * Places items from x=start until one would cross end. Widths 10, spacing 2, start=0, end=25
     * place items at 0 and 12; item 2 at 24 overflows, so the break is 2. Items after the break
     * keep their old x. The break is raised to at least minCount. Returns {size, size} when
     * everything fits.
     */
    public int[] computeBreak(final double start, final double end, final int range, final int minCount) {
        double x;
        int index;
        for (x = start, index = 0; index < this.items.size(); ++index) {
            final LineItem lineItem;
            (lineItem = (LineItem)this.items.get(index)).x = x;
            // The item that crosses end still receives its x. Raising the break to minCount means
            // a crossing at index 0 with minCount 1 still puts one item on the line.
            if (x + lineItem.width > end) {
                index = Math.max(minCount, index);
                break;
            }
            x += lineItem.width + lineItem.spacing;
        }
        if (index == this.items.size()) {
            return new int[] { index, index };
        }
        return this.adjustBreak(index, range);
    }

    /**
     * Result is {end of line without trailing whitespace, start of next line after whitespace}. An
     * invalid break is first moved forward, up to index+range, then backward down to 1. If neither search
     * succeeds, the original pair is kept.
     */
    public final int[] adjustBreak(final int index, final int range) {
        // The first pair trims whitespace around index. The first value moves back over spaces
        // that would end the line, and the second moves past spaces that would start the next
        // line.
        final int[] array = new int[] { this.skipWhitespaceBefore(index), this.skipWhitespaceAfter(index) };
        int[] result = array;
        if (!this.isValidBreak(array)) {
            final int[] breakLower = new int[2];
            search: {
                // Forward candidates end the line at i itself and start the next line after any
                // whitespace. Each step resumes one past the previous start, while i stays within
                // index+range.
                for (int i = array[1] + 1; i <= index + range; i = breakLower[1] + 1) {
                    breakLower[0] = i;
                    breakLower[1] = this.skipWhitespaceAfter(i);
                    if (this.isValidBreak(breakLower)) {
                        result = breakLower;
                        break search;
                    }
                }
                // Backward candidates start the next line at j and end the line before the
                // whitespace that precedes j, stopping once j reaches 0. Both searches reuse
                // breakLower, so result may refer to that array.
                for (int j = array[0] - 1; j > 0; j = breakLower[0] - 1) {
                    breakLower[0] = this.skipWhitespaceBefore(j);
                    breakLower[1] = j;
                    if (this.isValidBreak(breakLower)) {
                        result = breakLower;
                        break search;
                    }
                }
            }
        }
        // A line must take at least one item. Items " " and "a" broken at 1 give {0, 1}, which
        // becomes {1, 1} and keeps the space on the line.
        if (result[0] == 0 && result[1] > 0) {
            result[0] = 1;
        }
        return result;
    }

    private boolean isValidBreak(final int[] array) {
        // A break at the very start or end of items is always accepted. Otherwise the item that
        // starts the next line must be allowed to start one, and the item that ends this line must
        // be breakable and allowed to end one.
        if (array[0] > 0 && array[1] < this.items.size()) {
            final LineItem lineItem;
            if (LineBreakUtils.cannotStartLine((lineItem = (LineItem)this.items.get(array[1])).codePoint)) {
                return false;
            }
            final LineItem lineItem2;
            return (lineItem2 = (LineItem)this.items.get(array[0] - 1)).breakable && !LineBreakUtils.cannotEndLine(lineItem2.codePoint);
        }
        return true;
    }

    private int skipWhitespaceBefore(final int n) {
        // Returns the start of the whitespace run that ends just before n, or n itself when
        // items[n-1] is not whitespace.
        int i = n;
        while (i > 0 && Character.isWhitespace(((LineItem)this.items.get(i - 1)).codePoint)) {
            --i;
        }
        return i;
    }

    private int skipWhitespaceAfter(final int n) {
        int i = n;
        final int size = this.items.size();
        while (i < size && Character.isWhitespace(((LineItem)this.items.get(i)).codePoint)) {
            ++i;
        }
        return i;
    }

    /**
     * Mode 1 shifts the items along the line by the whole remaining space, mode 2 by half of it.
     * Any other mode is a no-op. With end=100 and leftEdge 80, mode 1 shifts 20 and mode 2 10.
     */
    public final void alignItem(final int mode, final LineItem lineItem, final double end) {
        if (lineItem == null) {
            return;
        }
        double shift;
        if (mode != 1) {
            if (mode != 2) {
                return;
            }
            shift = (end - lineItem.leftEdge()) / 2.0;
        }
        else {
            shift = end - lineItem.leftEdge();
        }
        // The shift applies to this segment and all later ones.
        this.shiftAll(shift);
    }

    public final Runnable createJustifier(final LineItem lineItem, final double end) {
        // Spreads the gap between end and lineItem's leftEdge evenly over the breakable items of
        // this and later segments. lineItem's flag is cleared only while counting, so lineItem
        // itself is not counted. Example: a gap of 12 with 4 breakable items gives 3 each. Returns
        // null for no item, no positive gap or no breakable item.
        if (lineItem == null) {
            return null;
        }
        double gap;
        if ((gap = end - lineItem.leftEdge()) <= 0.0) {
            return null;
        }
        final boolean breakable = lineItem.breakable;
        lineItem.breakable = false;
        final int countFlexible = this.countFlexible();
        lineItem.breakable = breakable;
        if (countFlexible <= 0) {
            return null;
        }
        return new ShiftTask(this, gap / countFlexible);
    }

    public final double widthUpTo(final int n, final LineItem lineItem) {
        // Sums width plus spacing from index n and finishes with lineItem's width alone,
        // continuing into later segments from index 0. Example: widths 10, spacing 2 and the
        // target at index 2 with n=0 give 12 + 12 + 10 = 34. If lineItem is absent, the result is
        // the total of everything.
        double n2 = 0.0;
        for (int size = this.items.size(), i = n; i < size; ++i) {
            final LineItem lineItem2;
            if ((lineItem2 = (LineItem)this.items.get(i)) == lineItem) {
                return n2 += lineItem2.width;
            }
            n2 += lineItem2.width + lineItem2.spacing;
        }
        if (this.next != null) {
            n2 += this.next.widthUpTo(0, lineItem);
        }
        return n2;
    }

    public final int countFlexible() {
        // The count covers this and all later segments through recursion.
        int n = 0;
        final Iterator<LineItem> iterator = this.items.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().breakable) {
                ++n;
            }
        }
        if (this.next != null) {
            n += this.next.countFlexible();
        }
        return n;
    }

    /**
     * offset is the running offset. Each breakable item widens its own spacing by amount and
     * pushes all later items amount further. With amount=3 and A(breakable), B, C(breakable), D,
     * the shifts are 0, 3, 3, 6.
     */
    public final void stretchAll(final double amount, double offset) {
        for (Segment segment = this; ; segment = segment.next) {
            for (final LineItem lineItem : (List<LineItem>) segment.items) {
                lineItem.x += offset;
                if (lineItem.breakable) {
                    offset += amount;
                    lineItem.spacing += amount;
                }
            }
            if (segment.next == null) {
                return;
            }
        }
    }

    public final void shiftAll(final double n) {
        for (Segment segment = this; ; segment = segment.next) {
            for (final LineItem lineItem : (List<LineItem>) segment.items) {
                lineItem.x += n;
            }
            if (segment.next == null) {
                return;
            }
        }
    }

    /**
     * Only positions change. Item coordinates are left as they are.
     */
    public final void advance(final double n) {
        Segment segment = this;
        while (true) {
            segment.position += n;
            if (segment.next == null) {
                break;
            }
            segment = segment.next;
        }
    }

    public final void layoutAll(final double n, final Extent extent) {
        // Gives every segment from here the same position. With an extent, each item's y also
        // moves by measure(extent), so a lower bound of -3 adds 3 by default. A null extent leaves
        // y unchanged.
        Segment segment = this;
        while (true) {
            segment.position = n;
            if (extent != null) {
                final double measure = segment.measure(extent);
                final Iterator<LineItem> iterator = segment.items.iterator();
                while (iterator.hasNext()) {
                    iterator.next().y += measure;
                }
            }
            if (segment.next == null) {
                break;
            }
            segment = segment.next;
        }
    }

    /**
     * Subclasses override this to choose the vertical offset that layoutAll applies.
     */
    protected double measure(final Extent extent) {
        return -extent.getLowerBound();
    }

    public final void setPositions(double x) {
        // Packs items edge to edge from x: each item starts at the previous item's rightEdge,
        // continuing across segments.
        for (Segment segment = this; ; segment = segment.next) {
            for (final LineItem lineItem : (List<LineItem>) segment.items) {
                lineItem.x = x;
                x = lineItem.rightEdge();
            }
            if (segment.next == null) {
                return;
            }
        }
    }

    public final void setWidth(final double width) {
        this.width = width;
    }

    public final double getWidth() {
        return this.width;
    }

    public final double getPosition() {
        return this.position;
    }

    public final Iterator iterateSpans() {
        // Yields the decorations of items from here to the end of the chain, reading each segment
        // through its itemIterator.
        return new SpanIterator(this, this);
    }

    protected Iterator itemIterator() {
        return this.items.iterator();
    }

    public final List getLines() {
        // Concatenates the runs of this and every later segment. Recursion depth grows with the
        // length of the chain.
        final List lines = this.createLines();
        if (this.next != null) {
            lines.addAll(this.next.getLines());
        }
        return lines;
    }

    protected List createLines() {
        return this.buildLines(false);
    }

    /**
     * Groups consecutive matching items into runs, each holding at least one item. An item whose
     * spacing, mapped by metrics, differs from the run's spacing is kept in the run and
     * then closes it.
     */
    protected final List buildLines(final boolean b) {
        final NumericOperation metrics = this.metrics;
        final ArrayList list = new ArrayList();
        int i = 0;
        while (i < this.items.size()) {
            final RunBuilder runBuilder = new RunBuilder(b);
            // Each run's first item is placed with this segment's position. Later items are only
            // tested with matches and then emitted.
            runBuilder.place((LineItem)this.items.get(i++), this.position, metrics);
            list.add(runBuilder);
            while (i < this.items.size()) {
                final LineItem lineItem;
                if (!runBuilder.matches(lineItem = (LineItem)this.items.get(i))) {
                    break;
                }
                runBuilder.emit(lineItem);
                if (runBuilder.spacing != metrics.unaryApply(lineItem.spacing)) {
                    ++i;
                    break;
                }
                ++i;
            }
        }
        return list;
    }
}
