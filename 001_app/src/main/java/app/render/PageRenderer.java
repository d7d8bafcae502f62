/*
 * Drives one PDF output job: the constructor opens the PdfDocument, a RunFactory that loads fonts
 * into it, and a PrintState that every later collaborator shares, then picks a page stage, a
 * markup handler and a layout pass by the format setting. Callers feed token lists to
 * renderTokens: the handler turns tokens into a Segment, the layout pass splits it into lines, and
 * the stage's current page places them, committing the page whenever it returns no line. An empty
 * token list marks end of input and flushes the last page. applyMetadata fills the document info
 * fields, and close closes the PDF.
 */
package app.render;

import app.DocumentInfo;
import app.PageSettings;
import app.diary.state.PrintState;
import app.layout.LayoutPass;
import app.layout.Segment;
import app.manuscript.ManuscriptReader;
import app.manuscript.TokenList;
import app.markup.BaseLayoutHandler;
import app.markup.MarkupStateMachine;
import app.render2.ColumnRenderer;
import app.ui2.Logger;
import font.FontException;
import pdf.PdfDocument;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public final class PageRenderer implements Closeable {

    /**
     * The one PDF document that the RunFactory, the output renderer and the segment buffer all
     * write into; only close() closes it.
     */
    private final PdfDocument engine;

    private final RunFactory runFactory;
    /**
     * Shared state passed to every stage, handler and pass built below; renderTokens reads its
     * decoration set and font size from here.
     */
    private final PrintState context;

    private final BaseLayoutHandler runs;
    private final app.diary.pages.PageRenderer stage;
    private final LayoutPass layout;

    public PageRenderer(final PageSettings settingsIn,
                        final File outputIn,
                        final File devdirIn,
                        final Logger loggerIn,
                        final String highlightIn) throws IOException {

        this.engine = new PdfDocument(outputIn);
        this.runFactory = new RunFactory(settingsIn, this.engine);
        this.context = new PrintState(settingsIn, this.runFactory, loggerIn);

        // output stage
        app.render2.PageRenderer pageRenderer;
        // A pageAggregate of 0 selects the plain page renderer; any other value selects
        // ColumnRenderer.
        if (settingsIn.pageAggregate == 0) {
            pageRenderer = new app.render2.PageRenderer(this.context, this.engine);
        } else {
            pageRenderer = new ColumnRenderer(this.context, this.engine);
        }
        // Any non-null highlight argument, whatever its text, makes the renderer clear its title.
        if (highlightIn != null) {
            pageRenderer.clearTitle();
        }
        this.engine.setProducer("略して「青Ｐ」 v.3.10");
        // The segment buffer is attached to the engine before any stage gets it, and every stage
        // below receives this same buffer and page renderer.
        final SegmentBuffer segmentBuffer = new SegmentBuffer(this.context);
        segmentBuffer.attachTo(this.engine);

        // Create appropriate stage
        switch (settingsIn.format) {
            // Each format sets stage, handler and layout together; formats 2 and 3 differ only in
            // the page class and the first FixedWidthPass argument (20 against 16), and both also
            // set the decoration font size to 22.5.
            case 0:
                this.stage = new app.diary.pages.DayPage(pageRenderer, segmentBuffer, this.context);
                this.runs = new app.markup.HorizontalLayoutHandler(this.context, this.stage);
                this.layout = new app.layout.WrapPass(this.context);
                break;
            case 1:
                this.stage = new app.diary.pages.GridPage(pageRenderer, segmentBuffer, this.context);
                this.runs = new MarkupStateMachine(this.context, this.stage, this.runFactory);
                this.layout = new app.layout.WrapPass(this.context);
                break;
            case 2:
                this.stage = new app.diary.pages.HalfMonthPage(pageRenderer, segmentBuffer, this.context);
                this.runs = new app.markup.SimpleLayoutHandler(this.context, this.stage, this.runFactory);
                this.layout = new app.layout.FixedWidthPass(this.context, 20, 22.5);
                this.context.getDecorations().setFontSize(22.5);
                break;
            case 3:
                this.stage = new app.diary.pages.TwoWeekPage(pageRenderer, segmentBuffer, this.context);
                this.runs = new app.markup.SimpleLayoutHandler(this.context, this.stage, this.runFactory);
                this.layout = new app.layout.FixedWidthPass(this.context, 16, 22.5);
                this.context.getDecorations().setFontSize(22.5);
                break;
            case 4:
                this.stage = new app.diary.pages.MemoPage(pageRenderer, segmentBuffer, this.context);
                this.runs = new app.markup.HorizontalLayoutHandler(this.context, this.stage);
                this.layout = new app.layout.WrapPass(this.context);
                break;
            case 5:
                this.stage = new app.diary.pages.HorizontalCalendarRenderer(pageRenderer, segmentBuffer, this.context);
                this.runs = new app.markup.HorizontalLayoutHandler(this.context, this.stage);
                this.layout = new app.layout.WrapPass(this.context);
                break;
            case 6:
                this.stage = new app.diary.pages.VerticalCalendarRenderer(pageRenderer, segmentBuffer, this.context);
                this.runs = new app.markup.MarkupStateMachine(this.context, this.stage, this.runFactory);
                this.layout = new app.layout.WrapPass(this.context);
                break;
            default:
                this.stage = null;
                this.runs = null;
                this.layout = null;
                break;
        }

        // Set base directory
        this.stage.setBaseDir(devdirIn);
    }

    /**
     * Each field prefers the explicit DocumentInfo value and otherwise falls back to the
     * manuscript: title to the reader's title, author to its credit, subject to its author and
     * then its roman name; keywords and creator come only from DocumentInfo, so they stay unset
     * when it has none.
     */
    public final void applyMetadata(final DocumentInfo infoIn,
                                    final ManuscriptReader readerIn) {
        if (infoIn.hasTitle()) {
            this.engine.setTitle(infoIn.title);
        } else if (readerIn.getTitle() != null) {
            this.engine.setTitle(readerIn.getTitle());
        }

        if (infoIn.hasAuthor()) {
            this.engine.setAuthor(infoIn.author);
        } else if (readerIn.getCredit() != null) {
            this.engine.setAuthor(readerIn.getCredit());
        }

        if (infoIn.hasSubject()) {
            this.engine.setSubject(infoIn.subject);
        } else if (readerIn.getAuthor() != null) {
            this.engine.setSubject(readerIn.getAuthor());
        } else if (readerIn.getRomanName() != null) {
            this.engine.setSubject(readerIn.getRomanName());
        }

        if (infoIn.hasKeyword()) {
            this.engine.setKeywords(infoIn.keyword);
        }

        if (infoIn.hasCreator()) {
            this.engine.setCreator(infoIn.creator);
        }
    }

    @Override
    public final void close() throws IOException {
        this.engine.close();
    }

    /**
     * Passes the flag straight to the stage; the meaning of a full refresh is left to the stage.
     */
    public final void refresh(final boolean fullIn) throws FontException, IOException {
        this.stage.refresh(fullIn);
    }

    /**
     * For an empty list, the page is committed and all decorations finished only when the
     * decoration set is not ready for the stage; otherwise decorations are only marked pending. In
     * both cases the current page then takes one step, and nothing is laid out.
     */
    public final void renderTokens(final TokenList tokensIn) throws FontException, IOException {

        final DecorationSet decorationSet = this.context.getDecorations();

        // End of Input, run last layout routine
        if (tokensIn.isEmpty()) {
            if (!decorationSet.isReady(this.stage)) {
                this.stage.commitPage();
                decorationSet.finishAll(this.stage);
            } else {
                decorationSet.markPending();
            }
            this.stage.getCurrentPage().step(this.context);
            return;
        }

        // Convert to layout
        final Segment segment = this.runs.layout(tokensIn);

        // Decorations are finished against the stage before the null check, so they are finished
        // even when the handler produced no segment.
        decorationSet.finish(this.stage);

        if (segment == null) {
            return;
        }

        // Layout line and translate
        final LayoutPass layoutPass = this.layout.nextPass(segment.getContext());

        // The pass starts with the context's current font size, so a size set by the format switch
        // or by earlier tokens governs these lines.
        layoutPass.begin(segment, this.context.getFontSize());
        while (!layoutPass.isReady()) {

            // The current page may change inside this loop, so it is fetched again on every
            // iteration rather than held in a local.
            final Segment production = this.stage.getCurrentPage().produce(layoutPass, this.context);

            if (production == null) {
                // this page or column ends
                this.stage.commitPage();
                decorationSet.finishAll(this.stage);

                // The same pass is retried against whatever page getCurrentPage returns after the
                // commit; isReady is checked again first.
                continue;
            }

            // Each placed line marks decorations pending before the line is handed to the stage.
            decorationSet.markPending();

            this.stage.addElement(production);
        }
    }

}
