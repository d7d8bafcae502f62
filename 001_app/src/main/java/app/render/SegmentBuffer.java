/*
 * Builds the PDF outline from headings as they are printed. addSegment hangs each entry under the
 * latest entry one level up, and flush later gives every entry added since the previous flush one
 * shared destination. levelSegments holds the current parent for each level from 0 to 2, with the
 * root at index 0. attachTo hands the finished tree to the document only when outline output is
 * enabled.
 */
package app.render;

import app.diary.state.PrintState;
import pdf.Destination;
import pdf.OutlineEntry;
import pdf.PdfDocument;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 出力時のアウトラインを管理するクラスです.
 */
public class SegmentBuffer {

	/**
	 * アウトラインのルート.
	 */
	private final OutlineEntry rootSegment;

	/**
	 * 印刷のステート.
	 */
	private PrintState renderContext;

	/**
	 * 各階層で親となるセグメント.
	 */
	private OutlineEntry[] levelSegments;

	/**
	 * 出力先がまだ設定されていないセグメント.
	 */
	private ArrayList pending;

	/**
	 * アウトラインを出力するクラスを構築します.
	 *
	 * @param renderContext 印刷のステート
	 */
	public SegmentBuffer(PrintState renderContext) {
		this.renderContext = renderContext;
		this.rootSegment = new OutlineEntry();
		// Only the root exists at first, so a level 1 or 2 heading before any level 0 heading gets
		// placeholder parents.
		this.levelSegments = new OutlineEntry[]{this.rootSegment, null, null};
		this.pending = new ArrayList();
	}

	/**
	 * 溜め込んだアウトラインを指定したドキュメントに対してセットします.
	 *
	 * @param doc PDF ドキュメント
	 */
	public final void attachTo(final PdfDocument doc) {
		if (!renderContext.getSettings().outputOutline) return;

		doc.setOutline(rootSegment);

		// 表示状態の設定
		if (!FontConfig.isDefaultOutlineOn()) {
			rootSegment.setOpen(false);
		}
	}

	/**
	 * 新しい階層セグメントを追加します.
	 *
	 * @param level 新しい階層
	 * @param text  セグメントのタイトル
	 */
	public final void addSegment(final int level, final String text) {
		// 出力する階層の上限
		if (level > renderContext.getSettings().outputOutlineLevel) return;

		// 親セグメントの作成
		if (levelSegments[level] == null) {
			// 親を自動で作成する前に警告を出す
			renderContext.getPrinter().warn("見出しレベルが正しく指定されていません。");
			// Example: a level 2 heading with only the root present creates an untitled entry
			// under the root for level 1, then another under it for level 2.
			ensureLevel(level);
		}

		assert (levelSegments[level] != null);

		// セグメントの作成
		final OutlineEntry segment = new OutlineEntry(text);
		pending.add(segment);
		levelSegments[level].addChild(segment);

		// 次の階層を保存
		if (level + 1 < levelSegments.length) levelSegments[level + 1] = segment;

		// Deeper parents are cleared, so a later deeper heading cannot attach under an older
		// branch.
		for (int i = level + 2; i < levelSegments.length; i++) {
			levelSegments[i] = null;
		}
	}

	private void ensureLevel(final int level) {
		assert ((levelSegments[level] == null) && (level > 0));
		if (levelSegments[level - 1] == null) ensureLevel(level - 1);
		assert (levelSegments[level - 1] != null);

		OutlineEntry segment = new OutlineEntry();
		pending.add(segment);
		levelSegments[level - 1].addChild(segment);
		levelSegments[level] = segment;
	}

	/**
	 * すべての階層セグメントをフラッシュします.
	 *
	 * @param destination セグメントの出力先
	 */
	public final void flush(final Destination destination) {
		for (Iterator i = pending.iterator(); i.hasNext(); ) {
			OutlineEntry next = (OutlineEntry) i.next();
			next.setDestination(destination);
		}
		// Clearing means each entry gets a destination once, at the first flush after it was
		// added.
		pending.clear();
	}

	/**
	 * フラッシュされていない階層セグメントがあるかどうかを返します.
	 *
	 * @return フラッシュされていない階層セグメントがある場合
	 */
	public final boolean hasPending() {
		return !pending.isEmpty();
	}
}
