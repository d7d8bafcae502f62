/*
 * Holds the start (target) and end (anchor) items of a decoration and carries the decoration
 * across a break. update records a split, paint draws the current piece, and renderAndSwap then
 * moves the ends to the remaining piece. At most one split may be pending between two renders.
 */
package app.emphasis;

import app.render.LineItem;
import app.layout.Segment;
import app.diary.state.PageContext;
import font.FontFormatException;

import java.io.IOException;

public abstract class DecorationBase implements Cloneable {
    protected LineItem target; // ターゲットを指すアイテム
    protected LineItem anchor; // 対応する終端を指すアイテム

    public final boolean isAt(LineItem g) { return target == g; }

    protected DecorationBase() {
        target = anchor = null;
    }

    public void setTarget(LineItem target) {
        this.target = target;
    }

    public void setAnchor(LineItem anchor) {
        this.anchor = anchor;
    }

    public final void initTarget(LineItem g) {
        if (target == null) {
            setTarget(g);
        }
    }

    public boolean isPlaceholder() { return false; }

    //----
    // 実行時データ
    //----

    private LineItem pendingAnchor = null; // update により修飾対象が変化すると返却される値を一時保存しておく
    private LineItem pendingTarget = null; // update により修飾対象が変化すると返却される値を一時保存しておく

    /**
     * On a new end, the piece drawn next runs to newAnchor, and the rest runs from savedAnchor to
     * the old anchor.
     */
    public void update(LineItem newAnchor, LineItem savedAnchor, Segment segment, int index) {
        assert pendingTarget == null && pendingAnchor == null;
        if (anchor == newAnchor) {
            return;
        }

        pendingTarget = anchor;
        anchor = newAnchor;
        pendingAnchor = savedAnchor;
    }

    public final void renderAndSwap(PageContext context) throws FontFormatException, IOException {
        paint(context);

        // When no split was recorded, both pending values are null, so target and anchor end as
        // null after painting.
        target = pendingAnchor;
        anchor = pendingTarget;
        pendingTarget = pendingAnchor = null;
    }

    abstract protected void paint(PageContext context) throws FontFormatException, IOException;
    public abstract DecorationBase copy();
}
