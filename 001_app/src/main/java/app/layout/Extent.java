/*
 * Holds the largest lower and upper bounds reported for a line, with line items supplying their
 * ascent and descent, plus an optional chained extent made by ensureNext for a second band. Bounds
 * only grow, and resolve evens out each link against the rest of the chain.
 */
package app.layout;

import app.render.LineItem;

public final class Extent {
    private double lowerBound = 0.0;
    private double upperBound = 0.0;
    private boolean open = true;
    private Extent next = null;

    public final boolean isOpen() { return this.open; }
    public final void close() { this.open = false; }

    public final void extendLower(double lower) {
        // Bounds start at 0, so negative values never change them.
        if (this.lowerBound < lower) this.lowerBound = lower;
    }

    public final double getLowerBound() { return this.lowerBound; }

    public final void extendUpper(double upper) {
        if (this.upperBound < upper) this.upperBound = upper;
    }

    public final double getUpperBound() { return this.upperBound; }

    public final double resolve() {
        if (this.next != null) {
            double total = this.lowerBound + this.upperBound;
            double nextSize = this.next.resolve();
            double diff;
            // The smaller of this link and the rest of the chain is padded by half the difference
            // on each side, and the larger size is returned; e.g. 10 here and 6 after gives the
            // next link 2 more each way and returns 10.
            if ((diff = total - nextSize) > 0.0) {
                this.next.lowerBound += diff / 2.0;
                this.next.upperBound += diff / 2.0;
                return total;
            } else {
                this.lowerBound -= diff / 2.0;
                this.upperBound -= diff / 2.0;
                return nextSize;
            }
        } else {
            return this.lowerBound + this.upperBound;
        }
    }

    public final Extent ensureNext() {
        if (this.next == null) this.next = new Extent();
        return this.next;
    }

    public final void mergeFrom(Extent other) {
        if (this == other) return;
        this.extendLower(other.lowerBound);
        this.extendUpper(other.upperBound);
        if (this.next != null) {
            if (other.next != null) this.next.mergeFrom(other.next);
        } else if (other.next != null) {
            // With no chain of its own, this extent takes the other's chain object itself, not a
            // copy.
            this.next = other.next;
        }
    }

    public final void extendBy(LineItem item) {
        this.extendLower(item.ascent());
        this.extendUpper(item.descent());
    }
}
