/*
 * Base renderer that opens sheets, divides each into pages through the subclass's createPage, and
 * draws text segments, headers, footers, page numbers and queued images. getCurrentPage opens
 * pages lazily through advancePage. When no sheet is open or the current one is full, advancePage
 * calls beginSheet, which draws queued images and then calls startPass to count a new pass and
 * paint the background. finish closes the page and draws the header and footer. While the
 * context's flow is open, segments wait in pendingElements until finishDrawing shifts and draws
 * them, or flushPending draws them as they are. The parity of pass decides margin mirroring and
 * left/right alignment.
 */
package app.diary.pages;

import app.ContentStream;
import app.PageSettings;
import app.render.FontConfig;
import app.render.SegmentBuffer;
import app.render.LineItem;
import app.emphasis.DecorationBase;
import app.layout.RunBuilder;
import app.layout.Segment;
import app.markup.MarkupLayoutBuilder;
import app.diary.state.PageContext;
import app.diary.state.PrintState;
import app.render.step.Stage;
import app.render.step.WrapperStage;
import font.FontFormatException;
import app.manuscript.TextNode;
import app.manuscript.TokenList;
import pdf.PageStream;
import pdf.Painter;
import pdf.PdfImage;
import pdf.TextAnnotation;
import app.util.Point;
import app.util.Rect;
import app.util.Size2D;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

public abstract class PageRenderer {
	protected final app.render2.PageRenderer document;
	
	protected final PrintState context;
	
	private final SegmentBuffer segments;
	
	/**
	 * Current sheet's output; startPass sets it and finish clears it, so it is null between
	 * sheets.
	 */
	protected PageStream graphics = null;
	
	/**
	 * A null value means the next getCurrentPage call opens a new page.
	 */
	private Stage currentPage = null;
	
	/**
	 * Index of the open page within the sheet; it is -1 before the first page of each sheet.
	 */
	private int pageIndex;
	
	/**
	 * Counts every sheet started, including image sheets; it serves as the printed page number and
	 * as the odd/even switch.
	 */
	protected int pass;
	
	// フロー中に登録されたセグメントを保持
	private final List pendingElements = new ArrayList();
	
	/**
	 * Holds image TextNodes until drawQueued places them on sheets of their own.
	 */
	protected final Queue drawQueue = new ArrayDeque();
	
	private final MarkupLayoutBuilder textLayouter;
	
	private File baseDir;
	
	protected PageRenderer(app.render2.PageRenderer document, SegmentBuffer segs, PrintState context) {
		this.document = document;
		this.context = context;
		this.textLayouter = new MarkupLayoutBuilder(context);
		this.pageIndex = -1;
		this.pass = 0;
		this.segments = segs;
	}
	
	public final void refresh(boolean drawImages) throws FontFormatException, IOException {
		// Unclosed markup is checked before the final output, so warnings refer to the input as it
		// stands.
		this.context.checkUnclosedTags();
		
		render(drawImages);
	}
	
	// 出力を終了
	public final void render(boolean drawImages) throws FontFormatException, IOException {
		// 進行中のフローがある場合は終端処理を行う
		if (this.context.isOpen()) {
			this.finishDrawing();
		}
		
		// A true result from committing decorations with no shift means a box decoration was still
		// open and cannot be finished.
		if (this.context.getDecorations().commit(this, 0.0)) this.context.getPrinter().warn(this.context.getCursorLine() + ":注記「罫囲み」が終了していません。");
		
		// Draws the header and footer of the last sheet, since no later advancePage will do it.
		finish(false);
		
		// 画像を描画
		if (drawImages) {drawQueued(true);}
	}
	
	public final void setBaseDir(File baseDir) {
		this.baseDir = baseDir;
	}
	
	public final int getPass() {
		return this.pass;
	}
	
	public final Stage getCurrentPage() throws FontFormatException, IOException {
		// The first call on a sheet, or the first after closePage, opens a page.
		if (this.currentPage == null) advancePage();
		return this.currentPage;
	}
	
	// 現在のページを終了
	public final void closePage() throws FontFormatException, IOException {
		this.context.setItem(null, 0);
		
		// Links are drawn only when a page was actually open.
		if (this.currentPage != null) this.context.getDecorations().drawLinks(this);
		
		this.currentPage = null;
	}
	
	// 現在の用紙を閉じ、ヘッダーとフッターを描画
	public final void finishPage() throws FontFormatException, IOException {
		finish(false);
	}
	
	public void finish(boolean branchPage) throws FontFormatException, IOException {
		closePage();
		
		// Image sheets pass branchPage true, so this path skips the header and footer; drawQueued
		// draws them itself when headerImage is set.
		if (!branchPage && this.graphics != null) {
			drawHeaderAndFooter();
		}
		
		this.graphics = null;
		this.context.setAutoCopy(true);
	}
	
	// 保留中のセグメントをすべて描画
	public final void flushPending() throws FontFormatException, IOException {
		for (Segment seg : (List<Segment>) this.pendingElements) {
			drawElement(seg);
		}
		this.pendingElements.clear();
	}
	
	// 保留中のセグメントをページに合わせてずらして描画し、フローを終了
	public final void finishDrawing() throws FontFormatException, IOException {
		double shift = 0.0;
		if (this.currentPage != null) {
			// The cast relies on advancePage having wrapped the page while the flow was open.
			// Pending segments are moved by the half extent it reports before drawing.
			shift = ((WrapperStage) this.currentPage).halfExtent(this.context);
			for (Segment seg : (List<Segment>) this.pendingElements) {
				seg.advance(shift);
				drawElement(seg);
			}
		}
		// The same shift is applied to the decorations; a true result means a box decoration spans
		// the centred block.
		if (this.context.getDecorations().commit(this, shift)) {
			this.context.getPrinter().warn(this.context.getCursorLine() + ":罫囲みを注記「左右中央」を跨いで指定することは出来ません。");
		}
		this.pendingElements.clear();
		this.context.endPrint();
	}
	
	public final void commitPage() throws FontFormatException, IOException {
		// Pending segments exist only while a flow is open.
		if (this.context.isOpen()) {
			flushPending();
		}
		closePage();
	}
	
	public final void rebuild() throws FontFormatException, IOException {
		// Closes the current sheet, opens a fresh sheet with one page, and closes it too, so one
		// new sheet is emitted with its header and footer.
		finish(false);
		advancePage();
		finish(false);
	}
	
	// 次のページを開く
	private void advancePage() throws FontFormatException, IOException {
		if (this.graphics == null) {
			beginSheet();
		}
		
		int rate = getPagesPerSheet();
		// With 2 columns, pageIndex goes -1, 0, 1; at 1 the sheet is full, so it is finished and a
		// new one begins.
		if (this.pageIndex + 1 >= rate) {
			finish(false);
			beginSheet();
		}
		
		// The pre-increment makes the first page on a sheet index 0.
		this.currentPage = createPage(rate, ++this.pageIndex);
		
		if (this.context.isOpen()) {
			// While a flow is open the page is wrapped, which finishDrawing needs for its cast.
			this.currentPage = this.currentPage.wrap();
		}
	}
	
	// キューの画像を描画してから新しい用紙を開く
	private void beginSheet() throws FontFormatException, IOException {
		// Queued images are drawn before the new sheet, so they come out ahead of it.
		drawQueued(false);
		startPass();
	}
	
	protected int getPagesPerSheet() {
		if (this.context.isOpen()) {
			// An open flow uses the whole sheet as one page.
			return 1;
		}
		return this.context.getSettings().columns;
	}
	
	protected void startPass() throws FontFormatException, IOException {
		// pass is increased before the background is drawn, so parity-dependent code sees the new
		// sheet's number.
		this.pass++;
		this.pageIndex = -1;
		this.graphics = this.document.render();
		
		drawBackground();
		
		// Ruler marks: short ticks every 10 units and long ones every 100, in blue from the origin
		// corner and in red from the opposite corner.
		if (FontConfig.isDrawRuler()) {
			Point origin = this.document.adjustOffset(new Point(0,0));
			Size2D paper = this.context.getSettings().paperSize;
			final Painter g = this.graphics.getPainterAt(3);
			g.save();
			g.setLineWidth(1);
			g.setColor(0, 0, 255);
			for (double i=0;i<paper.width;i+=10) {
				g.drawLine(origin.x + i, origin.y, origin.x + i, origin.y + 5);
			}
			for (double i=0;i<paper.height;i+=10) {
				g.drawLine(origin.x, origin.y + i, origin.x + 5, origin.y + i);
			}
			g.stroke();
			g.setLineWidth(2);
			for (double i=0;i<paper.width;i+=100) {
				g.drawLine(origin.x + i, origin.y, origin.x + i, origin.y + 10);
			}
			for (double i=0;i<paper.height;i+=100) {
				g.drawLine(origin.x, origin.y + i, origin.x + 10, origin.y + i);
			}
			g.stroke();
			g.setColor(255, 0, 0);
			for (double i=paper.width;i>0;i-=100) {
				g.drawLine(origin.x+i, origin.y+paper.height, origin.x+i, origin.y+paper.height-10);
			}
			for (double i=paper.height;i>0;i-=100) {
				g.drawLine(origin.x+paper.width, origin.y+i, origin.x+paper.width-10, origin.y+i);
			}
			g.stroke();
			g.setLineWidth(1);
			for (double i=paper.width;i>0;i-=10) {
				g.drawLine(origin.x+i, origin.y+paper.height, origin.x+i, origin.y+paper.height-5);
			}
			for (double i=paper.height;i>0;i-=10) {
				g.drawLine(origin.x+paper.width, origin.y+i, origin.x+paper.width-5, origin.y+i);
			}
			g.stroke();
			g.restore();
		}
	}
	
	protected void drawBackground() throws FontFormatException, IOException {}
	
	protected final void highlightRect(Rect r) {
		Painter g = this.graphics.getPainterAt(3);
		g.save();
		g.setColor(0, 255, 0);
		g.setLineWidth(1);
		g.rect(r);
		g.stroke();
		g.restore();
	}

	protected void drawQueued(boolean forceDraw) throws FontFormatException, IOException {
		if (this.drawQueue.isEmpty()) return;
		
		final PageSettings config = this.context.getSettings();
		// Forcing sets mode 1, which ignores the image setting and draws every queued image.
		int mode = forceDraw? 1 : config.image;
		 
		// Mode 2 stops once the last pass is odd and mode 3 once it is even. For example, mode 2
		// at pass 4 starts pass 5, draws one image and stops, leaving any others queued; other
		// modes draw one image per sheet until the queue is empty.
		while (!(mode == 2 && this.pass % 2 == 1
				|| mode == 3 && this.pass % 2 == 0)) {
			startPass();
			drawItem((TextNode) this.drawQueue.poll());
			if (config.headerImage) drawHeaderAndFooter();
			if (this.drawQueue.isEmpty()) break;
		}
		// Closes the last image sheet without the header path in finish.
		finish(true);
	}
	
	// キューに登録された画像ノードを、現在のページに描画
	protected final void drawItem(TextNode n) throws FontFormatException, IOException {
		final String fileName = n.reading;

		Rect bounds = toPageBounds(this.context.getSettings().imageMargin);
		if (FontConfig.isDrawRuler()) highlightRect(bounds);
		
		try {
			// Relative names are resolved against baseDir when one is set; otherwise they resolve
			// against the working directory.
			PdfImage image = this.document.load(new File(fileName).isAbsolute() || this.baseDir == null? new File(fileName) : new File(this.baseDir, fileName));
			this.graphics.addResource(image);
			
			//矩形が上下左右反転などの異形になっているときに補正
			if (bounds.top > bounds.bottom) {
				double t = bounds.top; bounds.top = bounds.bottom; bounds.bottom = t;
			}
			if (bounds.left > bounds.right) {
				double t = bounds.left; bounds.left = bounds.right; bounds.right = t;
			}
			//画像サイズから拡大率を求めて縦横比を保つように矩形を調整
			Size2D size = image.getSize();
			double width  = bounds.width();
			double height = bounds.height();
			double r1 = width / size.width;
			double r2 = height / size.height;
			// The smaller scale wins and the other axis is centred. For example, a 400x300 box
			// with an 800x400 image gives r1 = 0.5 and r2 = 0.75, so the image height becomes 200
			// and 50 is trimmed from the top and from the bottom.
			if (r1 <= r2) {
				double d = (height - r1 * size.height)/2;
				bounds.top += d;
				bounds.bottom -= d;
			} else {
				double d = (width - r2 * size.width)/2;
				bounds.left += d;
				bounds.right -= d;
			}
			Painter g = this.graphics.getPainterAt(2);
			g.drawImage(image, bounds);
		} catch (IOException e) {
			this.context.getPrinter().warn("画像ファイル["+fileName+"]が表示できません。");
			// When the image cannot be loaded, the box is marked with a red outline and diagonals,
			// and the file name is written twice the font size from the edge.
			Painter g = this.graphics.getPainterAt(-1);
			g.setLineWidth(5);
			g.setColor(255,0,0);
			g.moveTo(bounds.left, bounds.top);
			g.lineTo(bounds.right, bounds.top);
			g.lineTo(bounds.right, bounds.bottom);
			g.lineTo(bounds.left, bounds.bottom);
			g.lineTo(bounds.left, bounds.top);
			g.lineTo(bounds.right, bounds.bottom);
			g.drawLine(bounds.right, bounds.top, bounds.left, bounds.bottom);
			g.stroke();

			double fontSize = this.context.getSettings().textFont.scale;
			Segment seg = this.textLayouter.layoutText(fileName, fontSize);
			drawLabel(seg, fontSize * 2, 2, -1, bounds.left, bounds.right);
		}
		
		//キャプションテキスト部分の描画処理
		if (n.children != null && !n.children.isEmpty()) {
			StringBuilder buff = new StringBuilder();
			for (TokenList l : (List<TokenList>) n.children) {
				if (buff.length() > 0) buff.append('\n');
				buff.append(l.getText());
			}
			TextAnnotation c = new TextAnnotation(buff.toString(), bounds, "図の説明");
			c.setIcon("Comment");
			c.setFlags(32);
			emit(c);
			return;
		}
	}
	
	protected abstract Stage createPage(int pagePerSheet, int nextPage) throws FontFormatException, IOException;
	
	protected final Rect getContentRect() {
		return toPageBounds(this.context.getSettings().margin);
	}
	
	protected static double computeCellWidth(Rect rect, int rate, double gap) {
			// Cells and gaps fill the width exactly. For example, a width of 500, rate 3 and gap
			// 10 give 170 per cell, since 3*170 + 2*10 = 510... that is (500 + 10) / 3 - 10 = 160,
			// and 3*160 + 2*10 = 500.
			return (Math.abs(rect.width()) + gap) / rate - gap; 
	}
	
	protected static double computeCellHeight(Rect rect, int rate, double gap) {
		return (Math.abs(rect.height()) + gap) / rate - gap; 
	}
	
	protected Rect toPageBounds(Rect margin) {
		final Rect oriented = orientRect(margin);
		final PageSettings config = this.context.getSettings();
		// The top edge is measured from the paper height and the bottom from 0, which puts y
		// upward from the bottom edge.
		final Rect bounds = new Rect(oriented.left, config.paperSize.height - oriented.top, config.paperSize.width - oriented.right, oriented.bottom); //座標系調整
		
		this.document.adjustBounds(bounds);
		return bounds;
	}
	
	//偶数パスでは設定に応じて矩形の左右・上下を入れ替える
	protected final Rect orientRect(Rect rect) { //元の矩形
		final PageSettings config = this.context.getSettings();
		// On even passes with mirroring enabled, the margin rectangle is swapped left/right and/or
		// top/bottom; odd passes use it as given.
		if (this.pass % 2 == 0 && (config.mirrorMargin || config.mirrorTopMargin)) {
			return new Rect(
					config.mirrorMargin? rect.right : rect.left,
							config.mirrorTopMargin? rect.bottom : rect.top,
									config.mirrorMargin? rect.left : rect.right, 
											config.mirrorTopMargin? rect.top : rect.bottom);
		}
		return rect;
	}
	
	// フロー中はセグメントを保留し、それ以外はすぐに描画
	public final void addElement(Segment seg) throws FontFormatException, IOException {
		// During a flow the final position is not known until finishDrawing, so segments wait
		// there.
		if (this.context.isOpen()) {
			this.pendingElements.add(seg);
		} else {
			drawElement(seg);
		}
	}
	
	private void drawElement(Segment seg) throws FontFormatException, IOException {
		final Point c;
		// Buffered segment markers are flushed to a destination at this segment's coordinates, but
		// only when some are waiting and the segment has coordinates.
		if (this.segments.hasPending() && (c = seg.getCoordinates()) != null) {
			this.segments.flush(this.graphics.newDestination(c));
		}
		drawTextRuns(seg, this.document.primaryText());
	}
	
	private void drawTextRuns(Segment seg, ContentStream output) throws FontFormatException, IOException {
		Iterator runItr = seg.getLines().iterator();
		while (runItr.hasNext()) {
			final RunBuilder run = (RunBuilder) runItr.next();
			// Reversed runs are positioned with rotated coordinates.
			if (run.reversed) {
				output.moveToRotated(run.x, run.y);
			} else {
				output.moveTo(run.x, run.y);
			}
			output.setFontStyle(run.font.getMetrics(), run.size, run.font.getIndex());
			output.setCharSpacing(run.spacing);
			output.writeRaw(run.text.toString());
		}
		// Decorations are rendered after the text runs, with the segment's position, width and
		// this renderer.
		final PageContext ctx = new PageContext();
		ctx.position = seg.getPosition();
		ctx.width = seg.getWidth();
		ctx.settings = this.context.getSettings();
		ctx.page = this;
		ctx.layout = this.context.getLayout();
		final Iterator tIter = seg.iterateSpans();
		while (tIter.hasNext()) {
			((DecorationBase)tIter.next()).renderAndSwap(ctx);
		}
	}
	
	// 指定位置に1行でテキストを出力
	public final void drawTextLine(String text, double left, double position) throws FontFormatException, IOException {
		if (text.isEmpty()) return;
		
		final Segment elem = this.textLayouter.layoutDefault(text);
		// The text is laid out from 0 and then shifted so that the last line's left edge lands on
		// left.
		elem.setPositions(0.0);
		elem.layoutAll(position, null);
		final LineItem line = elem.findLastItem();
		// Text that produces no line item draws nothing.
		if (line == null) return;
		
		elem.shiftAll(left - line.leftEdge());
		drawTextRuns(elem, this.document.secondaryText());
	}
	
	// 指定領域に、位置調節つきでテキストを出力
	public final void drawTextBox(String text, double left, double right, double position) throws FontFormatException, IOException {
		if (text.isEmpty()) return;
		
		final Segment elem = this.textLayouter.layoutDefault(text);
		elem.setPositions(left);
		elem.layoutAll(position, null);
		final LineItem line = elem.findLastItem();
		if (line == null) return;
		
		// Leftover space is spread across the flexible points: half a share shifts the text in and
		// each point stretches by one share. Text too wide is shifted back by half the overflow.
		final double remain = right - line.leftEdge();
		if (remain >= 0) {
			final double rate = remain / elem.countFlexible();
			elem.shiftAll(rate / 2.0);
			elem.stretchAll(rate, 0.0);
		} else {
			elem.shiftAll(remain / 2.0);
		}
		drawTextRuns(elem, this.document.secondaryText());
	}

	// ノンブル、ヘッダー、フッダー描画
	protected final void drawHeaderAndFooter() throws FontFormatException, IOException {
		final PageSettings config = this.context.getSettings();
		
		final Rect r = getContentRect();
		double left = r.left;
		double right = r.right;
		
		// The page-number alignment is also passed as "other" for the three labels, so drawLabel
		// can keep them clear of the number.
		final int pageAlignment = mapAlignment(config.pageX);
		
		{
			// The page number printed is the pass count.
			final Segment seg = this.textLayouter.layoutNumber(this.pass);
			drawLabel(seg, config.pageY, pageAlignment, -1, left, right);
		}

		for (int i=0;i<3;i++) {
			Segment seg = this.textLayouter.layoutIndented(this.context.getText(i), i);
			drawLabel(seg, config.sectionY[i], mapAlignment(config.sectionX[i]), pageAlignment, left, right);
		}
		this.context.copyText();
	}
	
	private void drawLabel(Segment seg, double y, int self, int other, double left, double right) throws FontFormatException, IOException {
		// An alignment of -1 hides the label, as does a null segment.
		if (self == -1 || seg == null) return;

		final PageSettings config = this.context.getSettings();

		// When a label shares the number's alignment and lies within one page-font size of its
		// line, that side is narrowed by four font sizes; for example, a scale of 10 leaves 40
		// units for the number.
		if (self == other && Math.abs(y - config.pageY) <= config.pageFont.scale) {
			switch (self) {
			case 0:
				left += config.pageFont.scale * 4;
				break;
			case 1:
				right -= config.pageFont.scale * 4;
				break;
			}
		}

		// y is converted through the document offset in the same way as the background grid.
		double v = this.document.adjustOffset(new Point(0,y)).y;
		seg.setPositions(left);
		seg.layoutAll(v, null);
		final LineItem line = seg.findLastItem();
		seg.alignItem(self, line, right);
		drawTextRuns(seg, this.document.secondaryText());
	}
	
	//設定値を描画位置に変換する(偶数パスと奇数パスで左右が入れ替わるものを含む)
	private int mapAlignment(int align) {
		// Codes 1-3 map to fixed positions 0, 1 and 2. Codes 4-9 depend on pass parity, and -1
		// hides the label on that side; for example, code 4 gives 1 on even passes and 0 on odd
		// ones. Unknown codes hide the label.
		switch (align) {
		case 1:
			align = 0;
			break;
		case 2:
			align = 1;
			break;
		case 3:
			align = 2;
			break;
		case 4:
			align = this.pass % 2 == 0 ? 1 : 0;
			break;
		case 5:
			align = this.pass % 2 == 0 ? 0 : 1;
			break;
		case 6:
			align = this.pass % 2 == 0 ? -1 : 0;
			break;
		case 7:
			align = this.pass % 2 == 0 ? 1 : -1;
			break;
		case 8:
			align = this.pass % 2 == 0 ? 0 : -1;
			break;
		case 9:
			align = this.pass % 2 == 0 ? -1 : 1;
			break;
		default:
			align = -1;
		}
		return align;
	}
	
	public final void reportProgress(int level, String id) {
		// The same level and id are recorded in the segment buffer and as pending text in the
		// context.
		this.segments.addSegment(level, id);
		this.context.setPendingText(level, id);
	}
	
	/**
	 * 画像ノードをキューに登録する。
	 * 描画は後でまとめて行われる。
	 */
	public final void enqueue(TextNode node) {
		// The check runs only with assertions enabled; otherwise any node is queued.
		assert node.codePoint == -2147483631;

		this.drawQueue.add(node);
	}
	
	// 矩形を枠線で描画
	public final void drawOutline(Rect r) {
		Painter g = this.graphics.getPainterAt(-2);
		g.save();
		g.setColor(255, 0, 0);
		g.moveTo(r.left, r.top);
		g.lineTo(r.right, r.top);
		g.lineTo(r.right, r.bottom);
		g.lineTo(r.left, r.bottom);
		g.lineTo(r.left, r.top);
		// Besides the outline, one diagonal runs from the top left to the bottom right.
		g.lineTo(r.right, r.bottom);
		g.stroke();
		g.restore();
	}
	
	// 矩形を着色して描画
	public final void fillBackdrop(Rect r, int red, int g, int b) {
		Painter p = this.graphics.getPainterAt(-1);
		p.save();
		p.fillColor(red, g, b);
		p.rect(r);
		p.fill();
		p.restore();
	}
	
	// コメントとして出力
	public final void emit(TextAnnotation annotation) throws IOException {
		this.document.draw(annotation);
	}

	// 描画用のPainterを返す
	public final Painter newGraphics() {
		return this.graphics.getPainterAt(-1);
	}
	
	public double estimateHeight(double length) throws FontFormatException, IOException {
		// Adds three quarters of the length to the current position; for example, a length of 20
		// adds 15. This may open a page.
		return getCurrentPage().currentPosition() + length * 0.75;
	}

	public double estimateDepth(double length) throws FontFormatException, IOException {
		// Adds a quarter of the length plus two line spaces, so a length of 20 adds 5 +
		// 2*lineSpace.
		return getCurrentPage().currentPosition() + length * 0.25 + this.context.getSettings().lineSpace * 2;
	}
	
}
