/*
 * Prints ruby text as one line starting at the anchor's left edge, above or below the line box;
 * the text is never divided when the run is split.
 */
package app.emphasis;

import app.render.GlyphCursor;
import app.render.LineItem;
import app.layout.Segment;
import app.diary.state.PageContext;
import font.FontFormatException;

import java.io.IOException;

public final class TextMark extends LeafMark {
    private String text;
    private final boolean above;

    public TextMark(String text, boolean above) {
        this.text = text;
        this.above = above;
    }

    @Override
    public final void update(LineItem newAnchor, LineItem savedAnchor, Segment segment, int index) {
        // 終端が変化したときはターゲットを savedAnchor に置き換えるだけ
        if (anchor == newAnchor) {
            return;
        }
        target = savedAnchor;
    }

    @Override
    protected final void paint(PageContext context) throws FontFormatException, IOException {
        if (text == null || text.isEmpty()) { return; }

        double fontSize = context.settings.rubyFont.scale;
        GlyphCursor layout = context.layout.getRubyFont();
        // The start comes from anchor, not target, so the text follows the end of the run.
        double xBegin = anchor.leftEdge();
        // Unlike SplitTextMark, this adds no extra 0.5 gap.
        double yOffset = above ? context.position + layout.scaledDescent(fontSize)
                               : context.position - (context.width + layout.scaledAscent(fontSize));
        context.page.drawTextLine(text, xBegin, yOffset);
    }
}
