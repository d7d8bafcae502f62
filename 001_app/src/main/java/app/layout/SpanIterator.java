/*
 * Walks a segment chain item by item and yields each decoration child whose isAt accepts the
 * current item. One result is kept ahead in span: the constructor primes it, next returns it and
 * looks ahead again, and hasNext checks it for null. Items come from each segment's itemIterator,
 * so a ColumnBox contributes its head and row items.
 */
package app.layout;

import app.emphasis.DecorationBase;
import app.render.LineItem;

import java.util.Iterator;

final class SpanIterator implements Iterator {
    /**
     * The segment currently being read. It moves to next when its items run out.
     */
    private Segment block;
    private DecorationBase span = null;
    private LineItem item;
    private Iterator itemIterator = null;
    private Iterator spanIterator;

    public SpanIterator(final Segment segment, final Segment block) {
        this.spanIterator = null;
        this.block = block;
        this.itemIterator = this.block.itemIterator();
        if (this.itemIterator.hasNext()) {
            this.item = (LineItem)this.itemIterator.next();
            if (this.item.children != null) {
                this.spanIterator = this.item.children.iterator();
            }
        }
        this.advance();
    }

    @Override
    public final boolean hasNext() {
        return this.span != null;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }

    private void advance() {
        while (true) {
            while (this.spanIterator != null && this.spanIterator.hasNext()) {
                this.span = (DecorationBase)this.spanIterator.next();
                // Children whose isAt rejects the current item are skipped.
                if (this.span.isAt(this.item)) {
                    return;
                }
            }
            this.span = null;
            while (true) {
                // Items without children are passed over. When a segment runs out, the walk
                // continues in its next segment, and a null block ends the iteration.
                if (!this.itemIterator.hasNext()) {
                    this.block = this.block.next;
                    if (this.block != null) {
                        this.itemIterator = this.block.itemIterator();
                    }
                    else {
                        this.span = null;
                        return;
                    }
                }
                else {
                    this.item = (LineItem)this.itemIterator.next();
                    if (this.item.children != null) {
                        this.spanIterator = this.item.children.iterator();
                        break;
                    }
                }
            }
        }
    }

    public final Object next() {
        final DecorationBase span = this.span;
        this.advance();
        return span;
    }
}
