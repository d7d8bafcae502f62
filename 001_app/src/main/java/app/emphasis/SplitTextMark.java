/*
 * Ruby text that, when its run is broken, is divided between the two pieces in proportion to their
 * widths. paint draws the current part and then moves the held-back part into place for the next
 * piece.
 */
package app.emphasis;

import app.render.GlyphCursor;
import app.render.LineItem;
import app.layout.Segment;
import app.diary.state.PageContext;
import font.FontFormatException;

import java.io.IOException;

public final class SplitTextMark extends LeafMark {
    private String text;
    /**
     * Text held back for the piece after the split; null when there is none.
     */
    private String overflow;
    private final boolean above;

    public SplitTextMark(String text, boolean above) {
        this.text = text;
        this.above = above;
    }

    @Override
    public final void update(LineItem newAnchor, LineItem savedAnchor, Segment segment, int index) {
        if (anchor == newAnchor) {
            return;
        }

        // 文字列を横幅に比例して分割する
        double overflowWidth = newAnchor.leftEdge() - target.x;
        double restWidth = segment.widthUpTo(index, anchor);

        // Rounded share of characters for the first piece: length 6 with widths 20 and 40 gives
        // (int)(2 + 0.5) = 2. A zero total width gives NaN, which casts to 0.
        int stringSplit = (int) (text.length() * overflowWidth / (overflowWidth + restWidth) + 0.5);
        // When no characters fit, the whole text moves to start at savedAnchor; when all of them
        // fit, the text keeps newAnchor as its end and no split is recorded.
        if (stringSplit <= 0) {
            target = savedAnchor;
            return;
        } else if (stringSplit >= text.length()) {
            anchor = newAnchor;
            return;
        }

        // サロゲートペアの間で切らないようにする
        char c = text.charAt(stringSplit);
        // A low surrogate at the cut moves the cut one place further, so the surrogate pair stays
        // together.
        if (c >= 0xdc00 && c <= 0xdfff) {
            if (++stringSplit >= text.length()) {
                anchor = newAnchor;
                return;
            }
        }

        overflow = text.substring(stringSplit);
        text = text.substring(0, stringSplit);
        super.update(newAnchor, savedAnchor, segment, index);
    }

    @Override
    protected final void paint(PageContext context) throws FontFormatException, IOException {
        if (text != null && !text.isEmpty()) {
            double fontSize = context.settings.rubyFont.scale;
            GlyphCursor layout = context.layout.getRubyFont();
            double xBegin = target.x;
            double xEnd = anchor.leftEdge();
            double yOffset = above ? context.position + (layout.scaledDescent(fontSize) + 0.5)
                                   : context.position - (context.width + layout.scaledAscent(fontSize) + 0.5);
            context.page.drawTextBox(text, xBegin, xEnd, yOffset);
        }

        text = overflow;
        overflow = null;
    }
}
