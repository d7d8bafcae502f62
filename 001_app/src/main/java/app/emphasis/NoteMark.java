/*
 * Attaches a note annotation that covers the run from target to anchor; null or empty text emits
 * nothing.
 */
package app.emphasis;

import app.render.LineItem;
import app.layout.Segment;
import app.diary.state.PageContext;
import pdf.TextAnnotation;
import app.util.Rect;

import java.io.IOException;

public final class NoteMark extends LeafMark {
    private String text;

    public NoteMark(String text) { this.text = text; }

    @Override
    public final void update(LineItem newAnchor, LineItem savedAnchor, Segment segment, int index) {
        // Only the end is moved, so no split is recorded and one note spans up to the latest
        // anchor.
        anchor = newAnchor;
    }

    @Override
    protected final void paint(PageContext context) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        Rect rect = target.bounds();
        Rect right = anchor.bounds();
        // The target's rectangle is stretched to the anchor's right and bottom edges.
        rect.right = right.right;
        rect.bottom = right.bottom;

        TextAnnotation note = new TextAnnotation(text, rect, "編注");
        note.setIcon("Note");
        note.setFlags(32);
        context.page.emit(note);
    }
}
