/*
 * Tints the target item's bounds with a backdrop colour and attaches a Help-icon text annotation
 * with the given text at the same spot; as a CloneableMark it covers exactly one item.
 */
package app.emphasis;

import app.diary.state.PageContext;
import pdf.TextAnnotation;
import app.util.Rect;

import java.io.IOException;

public final class HelpMark extends CloneableMark {
    private final String text;

    public HelpMark(String text) {
        this.text = text;
    }

    @Override
    protected final void paint(PageContext context) throws IOException {
        Rect rect = target.bounds();
        context.page.fillBackdrop(rect, 0xdd, 0xdd, 0xff);

        TextAnnotation tooltip = new TextAnnotation(text, rect, "外字");
        tooltip.setIcon("Help");
        tooltip.setFlags(288);

        context.page.emit(tooltip);
    }
}
