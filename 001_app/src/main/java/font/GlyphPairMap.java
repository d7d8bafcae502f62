/*
 * Stores a pair of x and y values for each ordered pair of glyph ids, with zero for any missing
 * pair.
 */
package font;

import app.util.Point;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class GlyphPairMap {
    private static final Point defaultValue;

    /**
     * Holds a table of left to right points
     */
    private Map values;

    static {
        defaultValue = new Point(0.0, 0.0);
    }

   public GlyphPairMap() {
        this.values = new HashMap();
    }


    /**
     * Divides every stored value by n. For example, 500 with n 1000 becomes 0.5.
     */
    public final void scale(final double n) {
        for (final Map.Entry entry : (Set<Map.Entry>) this.values.entrySet()) {
            final Point point = (Point) entry.getValue();
            point.x /= n;
            point.y /= n;
        }
    }

    public final Point get(final int left, final int right) {
        final Point value;
        // The key puts left in the high 16 bits and right in the low 16. For example, left 3 and
        // right 5 give 196613. A missing pair returns the one shared static zero point.
        if ((value = (Point) this.values.get(left << 16 | right)) == null) {
            return GlyphPairMap.defaultValue;
        }
        return value;
    }


    /**
     * setFirst and setSecond each create the entry on demand, so x and y can be set independently,
     * and the other value stays 0.
     */
    final void setFirst(final int left, final int right, final int amount) {
        final Integer key = left << 16 | right;
        Point value;
        if ((value = (Point) this.values.get(key)) == null) {
            value = new Point(0.0, 0.0);
            this.values.put(key, value);
        }
        value.x = amount;
    }

    final void setSecond(final int left, final int right, final int amount) {
        final Integer key = left << 16 | right;
       Point value;
        if ((value = (Point) this.values.get(key)) == null) {
            value = new Point(0.0, 0.0);
            this.values.put(key, value);
        }
        value.y = amount;
    }
}
