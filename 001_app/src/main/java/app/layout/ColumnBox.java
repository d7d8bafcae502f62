/*
 * Lays out two rows of reduced-size items against a head item, whose width becomes that of the
 * wider row. Every write goes to the most recently added row, scaled to 0.45 and marked
 * non-breakable. createLines places row 0 from the head's ascent and row 1 from its descent, both
 * starting at the head's x. To break a line, computeBreaks picks the items that fit a width,
 * splitAt copies them into a new two-row box that shares the same head item, and trimStart removes
 * the taken items from this box.
 */
package app.layout;

import app.diary.state.ReadState;
import app.emphasis.DecorationBase;
import app.numeric.NumericOperation;
import app.render.LineItem;
import app.util.IterableChain;
import font.FontFormatException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ColumnBox extends Chain {
    /**
     * TextSegment rows in order. write fills the last row, and createLines requires exactly two.
     */
    private List parts;
    /**
     * The row added most recently by addPart, which receives every write.
     */
    private TextSegment tail;

    private static boolean assertionsDisabled = !ColumnBox.class.desiredAssertionStatus();

    public ColumnBox(final ReadState readState, final NumericOperation numericOperation, final double n) throws FontFormatException, IOException {
        super(readState, numericOperation);
        this.parts = new ArrayList();
        this.addPart();
        // The head item starts with zero width and carries the given spacing. splitAt later sets
        // its width to that of the wider row.
        final LineItem lineItem;
        (lineItem = new LineItem()).width = 0.0;
        lineItem.spacing = n;
        lineItem.font = this.context.getStyle();
        this.attach(lineItem);
    }

    /**
     * Used by splitAt: reuses the given attached item and starts with exactly two empty parts.
     * The item was attached and decorated by the public constructor, so it is only added here.
     */
    private ColumnBox(final ReadState readState, final NumericOperation numericOperation, final LineItem lineItem) {
        super(readState, numericOperation);
        this.parts = new ArrayList();
        // splitAt passes its own first() here, so the new box holds the same head object, and the
        // width splitAt then sets is seen by both boxes.
        this.items.add(lineItem);
        this.addPart();
        this.addPart();
    }

    @Override
    public final int accept(final LayoutPass layoutPass, final double n, final double n2) {
        return layoutPass.visitSoft(this, n, n2);
    }

    @Override
    public final void write(final LineItem lineItem) throws IOException {
        // Row items are scaled down here, before they reach tail. Clearing breakable means
        // isValidBreak rejects a break after them and countFlexible skips them.
        lineItem.size *= 0.45;
        lineItem.width *= 0.45;
        lineItem.breakable = false;
        lineItem.spacing = 0.0;
        this.tail.write(lineItem);
    }

    @Override
    public final boolean isEmpty() {
        // Only the rows are checked. The head item in this.items does not make the box non-empty.
        final Iterator<Segment> iterator = this.parts.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The size of this item sets how far the lower row sits from the head in createLines.
     */
    private LineItem findFirstItem() {
        for (final TextSegment segment : (List<TextSegment>) this.parts) {
            if (!segment.isEmpty()) {
                return (LineItem)segment.items.get(0);
            }
        }
        return null;
    }

    @Override
    public final List createLines() {
        if (!ColumnBox.assertionsDisabled && this.parts.size() != 2) {
            throw new AssertionError();
        }
        final ArrayList list = new ArrayList();
        final LineItem first = this.first();
        LineItem lineItem;
        // When no row holds an item, an empty list is returned before super.createLines runs.
        if ((lineItem = this.findFirstItem()) == null) {
            return list;
        }
        final Extent extent;
        (extent = new Extent()).extendBy(lineItem);
        // Example: position 100, first.y 0, ascent 8, descent 2 and row item size 5 give an upper
        // row at 108 and a lower row at 100 + 0 - 2 + 5 = 103.
        final double n = this.position + first.y + first.ascent();
        final double n2 = this.position + first.y - first.descent() + lineItem.size;
        final TextSegment segment;
        (segment = (TextSegment) this.parts.get(0)).setPositions(first.x);
        segment.layoutAll(n, extent);
        final TextSegment segment2;
        (segment2 = (TextSegment) this.parts.get(1)).setPositions(first.x);
        segment2.layoutAll(n2, extent);
        super.createLines();
        // The returned list holds only the runs of the two rows.
        list.addAll(segment.createLines());
        list.addAll(segment2.createLines());
        return list;
    }

    @Override
    protected final Iterator itemIterator() {
        // Head items come first, then each row's items, so SpanIterator visits the head's
        // decorations before those of the rows.
        final IterableChain iterableChain;
        (iterableChain = new IterableChain()).add(this.items);
        final Iterator<Segment> iterator = this.parts.iterator();
        while (iterator.hasNext()) {
            iterableChain.add(iterator.next().items);
        }
        return iterableChain;
    }

    @Override
    protected final void firstItem() {
        final LineItem first = this.first();
        final DecorationBase[] cells;
        for (int length = (cells = this.context.getCells()).length, i = 0; i < length; ++i) {
            // the first two cells are not copied onto the first item
            switch (i) {
                case 0: {
                    continue;
                }
                case 1: {
                    continue;
                }
                default: {
                    // Null cells are skipped. The rest are added as copy() results rather than as
                    // the cell objects themselves.
                    if (cells[i] != null) {
                        first.addChild(cells[i].copy());
                        continue;
                    }
                    continue;
                }
            }
        }
    }

    public final void addPart() {
        // Each call starts a new row, and later writes go to it instead of the previous row.
        this.parts.add(this.tail = new TextSegment(null, this.metrics));
    }

    // Returns {part, index, part, index} of the break for the given width, or null if nothing fits.
    public final int[] computeBreaks(final double n) {
        // Empty rows are pruned first, so the part numbers in the result refer to the pruned list.
        // With only empty rows there is nothing to break, and null is returned.
        int i = 0;
        while (i < this.parts.size()) {
            if (((TextSegment) this.parts.get(i)).isEmpty()) {
                this.parts.remove(i);
            }
            else {
                ++i;
            }
        }
        if (this.parts.isEmpty()) {
            return null;
        }
        // With one row, the items are either balanced between two rows or, when even the text
        // after the first overflow is wider than n, split into a full first row and the next
        // stretch of width n.
        if (this.parts.size() == 1) {
            final TextSegment segment2;
            (segment2 = (TextSegment) this.parts.get(0)).setPositions(0.0);
            final List items;
            final int size = (items = segment2.items).size();
            // When the first item alone is wider than n, no break can fit.
            if (((LineItem)items.get(0)).width > n) {
                return null;
            }
            double end = ((LineItem)items.get(size - 1)).leftEdge();
            double overflow = 0.0;
            int breakIndex = size;
            int endIndex = size;
            // breakIndex is the first item after index 0 whose leftEdge passes n. overflow is how
            // far the remaining items extend beyond that item's x.
            for (int j = 1; j < size; ++j) {
                if (((LineItem)items.get(j)).leftEdge() > n) {
                    overflow = end - ((LineItem)items.get(j)).x;
                    end = ((LineItem)items.get(j - 1)).leftEdge();
                    breakIndex = j;
                    break;
                }
            }
            // The remainder would not fit in a second row either. Row two therefore runs from
            // breakIndex up to the first item whose leftEdge passes n beyond breakIndex's x, and
            // the rest is left for a later box.
            if (overflow > n) {
                final double limit = n + ((LineItem)items.get(breakIndex)).x;
                for (int j = breakIndex + 1; j < size; ++j) {
                    if (((LineItem)items.get(j)).leftEdge() > limit) {
                        endIndex = j;
                        break;
                    }
                }
                return new int[] { 0, breakIndex, 0, endIndex };
            }
            // Items move from the end of row one to row two until row two is longer than row one,
            // and the item that tips the balance stays in row one. Example: size 4 with no
            // overflow, stopping at index 2, gives {0, 3, 0, 4}. If it never stops, breakIndex
            // reaches 0 and row one keeps item 0.
            while (--breakIndex > 0) {
                final LineItem lineItem = (LineItem)items.get(breakIndex);
                end -= lineItem.width + ((LineItem)items.get(breakIndex - 1)).spacing;
                if ((overflow += lineItem.width + lineItem.spacing) > end) {
                    break;
                }
            }
            return new int[] { 0, breakIndex + 1, 0, size };
        }
        // With two rows, a row one that fits is kept whole, and row two is cut at the first item
        // after index 0 whose leftEdge passes n.
        final TextSegment segment2 = (TextSegment) this.parts.get(0);
        final TextSegment segment3 = (TextSegment) this.parts.get(1);
        segment2.setPositions(0.0);
        final List items;
        final int size = (items = segment2.items).size();
        if (((LineItem)items.get(0)).width > n) {
            return null;
        }
        if (((LineItem)items.get(size - 1)).leftEdge() <= n) {
            segment3.setPositions(0.0);
            final List items2;
            final int otherSize = (items2 = segment3.items).size();
            for (int j = 1; j < otherSize; ++j) {
                if (((LineItem)items2.get(j)).leftEdge() > n) {
                    return new int[] { 0, size, 1, j };
                }
            }
            return new int[] { 0, size, 1, otherSize };
        }
        // Row one itself overflows n, so both result rows come from it and the second row stays
        // for later.
        int breakIndex = size;
        int endIndex = size;
        for (int j = 1; j < size; ++j) {
            if (((LineItem)items.get(j)).leftEdge() > n) {
                breakIndex = j;
                break;
            }
        }
        final double limit = n + ((LineItem)items.get(breakIndex)).x;
        for (int j = breakIndex + 1; j < size; ++j) {
            if (((LineItem)items.get(j)).leftEdge() > limit) {
                endIndex = j;
                break;
            }
        }
        return new int[] { 0, breakIndex, 0, endIndex };
    }

    public final ColumnBox splitAt(final int[] array) {
        // array[1] and array[3] are end indices, and array[2] selects the source of row two.
        // Example: {0, 5, 0, 9} gives row one items 0-4 and row two items 5-8 of part 0. {0, 6, 1,
        // 3} gives part 0's first six items and part 1's first three.
        final ColumnBox columnBox = new ColumnBox(this.context, this.metrics, this.first());
        final double n = copyRange((TextSegment) columnBox.parts.get(0), ((TextSegment) this.parts.get(0)).items, 0, array[1]);
        double width;
        if (array[2] == 0) {
            width = copyRange((TextSegment) columnBox.parts.get(1), ((TextSegment) this.parts.get(0)).items, array[1], array[3]);
        }
        else {
            width = copyRange((TextSegment) columnBox.parts.get(1), ((TextSegment) this.parts.get(1)).items, 0, array[3]);
        }
        this.first().width = Math.max(n, width);
        return columnBox;
    }

    /**
     * addAll copies the references, so a later trimStart that clears the source range leaves the
     * new rows intact. Returns the leftEdge of the last copied item after repacking from 0, or 0
     * for an empty range.
     */
    private static double copyRange(final TextSegment segment2, final List list, final int n, final int n2) {
        if (n >= n2) {
            return 0.0;
        }
        final List items;
        (items = segment2.items).addAll(list.subList(n, n2));
        segment2.setPositions(0.0);
        return ((LineItem)items.get(items.size() - 1)).leftEdge();
    }

    public final boolean isLastBreak(final int[] array) {
        // True when the break ends exactly at the end of the last row, leaving nothing after it.
        return array[2] == this.parts.size() - 1 && array[3] == ((TextSegment) this.parts.get(array[2])).items.size();
    }

    /**
     * Removes the first n rows, then the first n2 items of the new first row, and drops that row
     * if it becomes empty. At least one row must remain after the first step, and n2 must not
     * exceed its size.
     */
    public final void trimStart(final int n, final int n2) {
        if (n > 0) {
            this.parts.subList(0, n).clear();
        }
        final List items;
        (items = ((TextSegment) this.parts.get(0)).items).subList(0, n2).clear();
        if (items.isEmpty()) {
            this.parts.remove(0);
        }
    }
}
