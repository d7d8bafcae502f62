/*
 * Draws one box rule around a range of text, possibly split across pages, in coordinates that the
 * passed NumericOperation picks for the current orientation. The private started flag is shared by
 * both draw methods. The first piece drawn closes the top edge at topY, while later pieces draw
 * only the sides, plus the bottom edge at bottomY for the closing piece. DecorationSet sets state,
 * topY and bottomY and decides which method to call.
 */
package app.render;

import app.numeric.NumericOperation;
import app.render.step.Stage;
import app.util.Rect;
import pdf.Painter;

class DecorationLine {

    // ---- コンストラクタ ----

    /**
     * 囲み罫のオブジェクトを構築します.
     */
    public DecorationLine(DecorationSet owner) {
        super();
    }

    // ---- 描画 ----

    public void drawFirst(Stage stage, NumericOperation ops, Painter painter) {
        // The offsets move the sides in from the chosen frame edges. If those edges are 0 and 500,
        // startOffset 10 and endOffset 20 give left 10 and right 480.
        final double left = ops.selectFirstOrNegated(stage.left, stage.top) + startOffset;
        final double right = ops.selectFirstOrNegated(stage.right, stage.bottom) - endOffset;

        // save/restore keeps the 0.5 line width from leaking into later drawing.
        painter.save();
        painter.setLineWidth(0.5);
        // A box begun on an earlier page gets its two sides from frame edge s plus its bottom
        // edge, leaving the top open. Otherwise the whole box is one rectangle.
        if (started) {
            double s = ops.selectSecondOrNegated(stage.right, stage.top);
            painter.moveTo(ops.selectFirst(left, s), ops.selectSecond(left, s));
            painter.lineTo(ops.selectFirst(left, bottomY), ops.selectSecond(left, bottomY));
            painter.lineTo(ops.selectFirst(right, bottomY), ops.selectSecond(right, bottomY));
            painter.lineTo(ops.selectFirst(right, s), ops.selectSecond(right, s));
        } else {
            started = true;
            painter.rect(new Rect(
                    ops.selectFirst(left, topY),
                    ops.selectSecond(left, topY),
                    ops.selectFirst(right, bottomY),
                    ops.selectSecond(right, bottomY)
            ));
        }
        painter.stroke();
        painter.restore();
    }

    public void drawEnd(Stage stage, NumericOperation ops, Painter painter) {
        final double left = ops.selectFirstOrNegated(stage.left, stage.top) + startOffset;
        final double right = ops.selectFirstOrNegated(stage.right, stage.bottom) - endOffset;

        painter.save();
        painter.setLineWidth(0.5);

        // b is the frame edge where the box continues past the page break, so that end is left
        // open.
        double b = ops.selectSecondOrNegated(stage.left, stage.bottom);
        // A box already begun gets only its two sides. The first piece of a split box gets the top
        // edge at topY and both sides.
        if (started) {
            double t = ops.selectSecondOrNegated(stage.right, stage.top);
            painter.moveTo(ops.selectFirst(left, b), ops.selectSecond(left, b));
            painter.lineTo(ops.selectFirst(left, t), ops.selectSecond(left, t));
            painter.moveTo(ops.selectFirst(right, t), ops.selectSecond(right, t));
            painter.lineTo(ops.selectFirst(right, b), ops.selectSecond(right, b));
        } else {
            started = true;
            painter.moveTo(ops.selectFirst(left, b), ops.selectSecond(left, b));
            painter.lineTo(ops.selectFirst(left, topY), ops.selectSecond(left, topY));
            painter.lineTo(ops.selectFirst(right, topY), ops.selectSecond(right, topY));
            painter.lineTo(ops.selectFirst(right, b), ops.selectSecond(right, b));
        }
        painter.stroke();
        painter.restore();
    }

    // ---- データ ----

    /**
     * 囲み罫開始直後の状態です.
     * 開始位置の Y 座標は未確定です.
     */
    public static final int STARTED = 0;

    /**
     * 開始位置が確定した状態です.
     */
    public static final int ACTIVE = 1;

    /**
     * 改ページをまたぐ状態です.
     */
    public static final int INACTIVE = 2;

    /**
     * 終了したが終了位置が未確定の状態です.
     */
    public static final int CLOSED_UNTIL_NEXT_STEP = 3;

    /**
     * 終了位置が確定し、描画を待っている状態です.
     */
    public static final int CLOSED_AT_PARENT_OVERFLOW = 4;

    /**
     * 囲み罫の状態.
     */
    public int state = STARTED;

    /**
     * この囲み罫が開始する位置（基本枠からの相対表記）.
     */
    public double startOffset;

    /**
     * この囲み罫が終了する位置（基本枠からの相対表記）.
     */
    public double endOffset;

    /**
     * 囲み罫の表示範囲（開始位置）.
     */
    public double topY;

    /**
     * 囲み罫の表示範囲（終了位置）.
     */
    public double bottomY;

    /**
     * Set by whichever draw method runs first; after that, both methods omit the top edge.
     */
    private boolean started = false;

}
