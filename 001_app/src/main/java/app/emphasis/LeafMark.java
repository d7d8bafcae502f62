/*
 * copy returns this, so every copy shares one mutable mark.
 */
package app.emphasis;

public abstract class LeafMark extends DecorationBase {
    @Override
    public final DecorationBase copy() { return this; }
}
