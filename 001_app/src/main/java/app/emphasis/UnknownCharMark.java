/*
 * Outlines an item whose character is flagged as unknown, attaches an annotation that names the
 * character, and reports itself as a placeholder.
 */
package app.emphasis;

import app.diary.state.PageContext;
import app.manuscript.TokenList;
import pdf.TextAnnotation;
import app.util.Rect;

import java.io.IOException;

public final class UnknownCharMark extends CloneableMark {
    @Override
    protected final void paint(PageContext context) throws IOException {
        Rect rect = target.bounds();
        context.page.drawOutline(rect);

        String desc = TokenList.names.get(target.codePoint);
        if (desc == null) {
            // Used when TokenList has no name for the code point; e.g. 0x3042 gives "あ (U+3042)".
            desc = String.format("%c (U+%04x)", target.codePoint, target.codePoint);
        }

        TextAnnotation tooltip = new TextAnnotation(desc, rect, "不明な文字");
        tooltip.setIcon("Help");
        tooltip.setFlags(288);
        context.page.emit(tooltip);
    }

    /**
     * Returns true, unlike the base default of false.
     */
    @Override
    public final boolean isPlaceholder() { return true; }
}
