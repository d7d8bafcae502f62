/*
 * A plain holder that groups a position, a width, page settings, a page renderer and a layout so
 * they are passed together.
 */
package app.diary.state;

import app.PageSettings;
import app.render.RunFactory;
import app.diary.pages.PageRenderer;

public final class PageContext {
    public double position;
    public double width;
    public PageSettings settings;
    public PageRenderer page;
    public RunFactory layout;
}
