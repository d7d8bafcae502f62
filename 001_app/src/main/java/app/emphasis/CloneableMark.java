/*
 * Marks a single item that can be duplicated: copy clones the object and clears both ends,
 * setTarget points target and anchor at the same item, and line splits are ignored.
 */
package app.emphasis;

import app.render.LineItem;
import app.layout.Segment;

public abstract class CloneableMark extends DecorationBase {
    @Override
    public final DecorationBase copy() {
        try {
            DecorationBase copy;
            copy = (DecorationBase) clone();
            // The clone starts unattached, so initTarget can bind it to a new item.
            copy.target = copy.anchor = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public final void setTarget(LineItem anchor) {
        this.anchor = this.target = anchor;
    }

    @Override
    public final void setAnchor(LineItem anchor) {
        assert false;
    }

    @Override
    public final void update(LineItem newAnchor, LineItem savedAnchor, Segment segment, int index) {}
}
