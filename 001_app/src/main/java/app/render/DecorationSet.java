/*
 * Tracks the nested box rules of one print state and moves each DecorationLine through its states
 * as ranges open and close, steps end and pages break. pushRange and pop follow the nesting.
 * finish fixes the top of new boxes and the bottom of closed ones, drawing closed boxes at once
 * unless the context is still open. drawLinks draws the parts that cross a page break, and commit
 * draws the rest and empties the set.
 */
package app.render;

import app.diary.pages.PageRenderer;
import app.diary.state.PrintState;
import font.FontFormatException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DecorationSet {

	/**
	 * @param context 印刷のステート
	 */
	public DecorationSet(final PrintState context) {
		super();

		this.context = context;
		this.fontSize = context.getFontSize();
	}

	/**
	 * フォントサイズの変更通知を受けます.
	 * サイズは常に固定値 22.5 になります.
	 */
	public final void setFontSize(final double fontSize) {
		this.fontSize = 22.5;
	}

	/**
	 * 現在線で埋められている領域の幅を返します.
	 */
	public final double totalWidth() {
		// Each level takes one character plus the character spacing. For example, level 2 with
		// fontSize 10 and charSpace 2 gives 24.
		return this.nestingLevel * (this.fontSize + this.context.getSettings().charSpace);
	}

	/**
	 * 現在の囲み罫の階層を返します.
	 *
	 * @return 現在の囲み罫の階層
	 */
	public final int getNestingLevel() {
		return this.nestingLevel;
	}

	/**
	 * 囲み罫を開始します.
	 *
	 * @param start 囲み罫を開始する位置（基本枠からの相対表記）
	 * @param end   囲み罫を終了する位置（基本枠からの相対表記）
	 */
	public final void pushRange(double start, double end) {
		// The level is raised first, so the offset below already includes the new box's own
		// column.
		++this.nestingLevel;

		// 新しい囲み罫を開始
		final DecorationLine line = new DecorationLine(this);
		final double offset = this.totalWidth();
		// Worked example: level 1, fontSize 10, charSpace 2 and start 0 give an offset of 12 and a
		// startOffset of 12 + 0 − 5 = 7.
		line.startOffset = offset + start - this.fontSize / 2.0;
		line.endOffset = offset + end - this.fontSize / 2.0;

		this.items.add(line);
	}

	/**
	 * 囲み罫を終了します.
	 *
	 * @return 囲み罫がネストしていた場合 true
	 */
	public final boolean pop() {
		// An unmatched pop keeps the level at zero and reports that nothing was open.
		if (--this.nestingLevel < 0) {
			this.nestingLevel = 0;

			// 開始されている囲み罫がない
			return false;
		}

		// Searching from the newest item closes the innermost box still open, skipping boxes
		// already closed.
		for (int i = this.items.size() - 1; i >= 0; --i) {
			final DecorationLine line = (DecorationLine) this.items.get(i);

			switch (line.state) {
				case DecorationLine.STARTED:
					// 開始位置が確定する前に終了した囲み罫は破棄
					this.items.remove(i);
					return true;

				case DecorationLine.ACTIVE:
				case DecorationLine.INACTIVE:
					// The bottom is fixed later, by finish or commit, once the step has been
					// applied to the page.
					line.state = DecorationLine.CLOSED_UNTIL_NEXT_STEP;
					return true;
			}
		}

		assert (false);

		this.nestingLevel = 0;

		// 囲み罫がネストしているのに未完了の囲み罫がない
		return false;
	}

	/**
	 * 囲み罫を描画します.
	 *
	 * @param renderer 囲み罫を描画するページ描画ユーティリティ
	 * @param xOffset  囲み罫の位置に加えるオフセット
	 * @return 未完了の囲み罫があった場合 true
	 * @throws IOException 書き込み時のエラー
	 */
	public final boolean commit(PageRenderer renderer, final double xOffset) throws FontFormatException, IOException {
		boolean pending = false;
		for (int i = this.items.size() - 1; i >= 0; --i) {
			final DecorationLine line = (DecorationLine) this.items.get(i);

			// The cases fall through on purpose. Open boxes are flagged pending, then, like boxes
			// closed this step, get their bottom measured. Boxes waiting for the parent already
			// have a bottom, so all three kinds are shifted by xOffset and drawn. STARTED boxes
			// are dropped by the clear below.
			switch (line.state) {
				case DecorationLine.ACTIVE:
				case DecorationLine.INACTIVE:
					pending = true;
				case DecorationLine.CLOSED_UNTIL_NEXT_STEP:
					renderer.getCurrentPage().step(this.context);
					line.bottomY = renderer.estimateDepth(fontSize);
				case DecorationLine.CLOSED_AT_PARENT_OVERFLOW:
					line.topY += xOffset;
					line.bottomY += xOffset;
					line.drawFirst(renderer.getCurrentPage(), this.context.getOrientation(), renderer.newGraphics());
					break;
			}
		}

		this.nestingLevel = 0;
		this.items.clear();

		// 一つでも完了していない囲み罫があった場合
		return pending;
	}


	// ---- ステップ終了時の処理 ----

	/**
	 * 囲み罫の終了処理を行います.
	 */
	public final void finish(PageRenderer renderer) throws FontFormatException, IOException {
		// ensured records whether the step was already applied to the page, so it is applied at
		// most once and applyState can skip it.
		boolean ensured = false;
		boolean ended = false;
		for (final Iterator i = this.items.iterator(); i.hasNext(); ) {
			final DecorationLine line = (DecorationLine) i.next();

			switch (line.state) {
				case DecorationLine.STARTED:
					ended = true;
					break;

				case DecorationLine.CLOSED_UNTIL_NEXT_STEP:
					if (!ensured) {
						// 最初の一度だけページにステートを適用する
						renderer.getCurrentPage().step(this.context);
						ensured = true;
					}

					line.bottomY = renderer.estimateDepth(fontSize);

					if (this.context.isOpen()) {
						// 描画は後で行う
						line.state = DecorationLine.CLOSED_AT_PARENT_OVERFLOW;
					} else {
						line.drawFirst(renderer.getCurrentPage(), this.context.getOrientation(), renderer.newGraphics());
						i.remove();
					}
					break;
			}
		}
		// Without a newly started box, nothing needs a top position, so the page-break check is
		// skipped.
		if (!ended) return;

		// 改ページするかどうかの確認
		boolean isOverflow = false;
		// Once the step is applied, the real fill is known; otherwise hasRoom predicts it.
		if (ensured) {
			// 適用してあるときは残スペースの確認
			if (renderer.getCurrentPage().isFull()) {
				// After renderer.commitPage() the context must be applied again to the page that
				// follows.
				ensured = false;
				renderer.commitPage();
				isOverflow = true;
			}
		} else if (!renderer.getCurrentPage().hasRoom(this.context)) {
			// 適用していないときは予測幅の確認
			renderer.commitPage();
			isOverflow = true;
		}

		// 開始直後の囲み罫の開始位置を確定する
		this.applyState(renderer, ensured, DecorationLine.STARTED,
				isOverflow ? DecorationLine.INACTIVE : DecorationLine.ACTIVE, false);

	}

	/**
	 * continuous makes every ACTIVE line after the first re-apply the step before taking its topY.
	 */
	public final void finishAll(PageRenderer renderer) throws FontFormatException, IOException {
		// ACTIVE な囲み罫をすべて INACTIVE 状態にする.
		this.applyState(renderer, false, DecorationLine.ACTIVE, DecorationLine.INACTIVE, true);
	}


	private void applyState(PageRenderer renderer,
			final boolean ensured,
			final int oldState,
			final int newState,
			final boolean continuous) throws FontFormatException, IOException {
		boolean applied = ensured;
		for (final Iterator i = this.items.iterator(); i.hasNext(); ) {
			final DecorationLine line = (DecorationLine) i.next();

			if (line.state == oldState) {
				if (!applied) {
					// 最初の一度だけページにステートを適用する
					renderer.getCurrentPage().step(this.context);
					applied = true;
				} else if (continuous) {
					// 強制再適用
					renderer.getCurrentPage().step(this.context);
				}

				line.topY = renderer.estimateHeight(fontSize);
				line.state = newState;
			}
		}
	}

	/**
	 * ACTIVE な囲み罫をすべて INACTIVE にします.
	 */
	public final void markPending() {
		for (final Iterator i = this.items.iterator(); i.hasNext(); ) {
			final DecorationLine line = (DecorationLine) i.next();

			switch (line.state) {
				case DecorationLine.ACTIVE:
					line.state = DecorationLine.INACTIVE;
					break;
			}
		}
	}

	/**
	 * 現在のページに分割線が描画可能かどうかを返します.
	 *
	 * @return 現在のページに分割線を描画可能な場合
	 */
	public final boolean isReady(PageRenderer renderer) throws FontFormatException, IOException {
		// On a full page, only a box whose top lies on this page (ACTIVE) blocks the split;
		// INACTIVE boxes already cross the break.
		if (renderer.getCurrentPage().hasRoom(this.context)) return true;

		// ACTIVE な罫線がないかチェック
		for (final Iterator i = this.items.iterator(); i.hasNext(); ) {
			final DecorationLine line = (DecorationLine) i.next();
			switch (line.state) {
				case DecorationLine.ACTIVE:
					return false;
			}
		}

		return true;
	}


	// ---- 分割状態の確認 ----

	/**
	 * 改ページをまたいでいる囲み罫を描画します.
	 *
	 * @param renderer 囲み罫を描画するページ描画ユーティリティ
	 * @throws IOException 書き込み時のエラー
	 */
	public final void drawLinks(PageRenderer renderer) throws FontFormatException, IOException {
		for (final Iterator i = this.items.iterator(); i.hasNext(); ) {
			final DecorationLine line = (DecorationLine) i.next();

			switch (line.state) {
				case DecorationLine.INACTIVE:
					line.drawEnd(renderer.getCurrentPage(), this.context.getOrientation(), renderer.newGraphics());
					break;
			}
		}
	}

	/**
	 * 終了していない囲み罫があるかどうかを返します.
	 *
	 * @return 終了していない囲み罫がある場合 true
	 */
	public final boolean hasActive() {
		boolean hasActive = false;
		for (final Iterator i = this.items.iterator(); i.hasNext(); ) {
			final DecorationLine line = (DecorationLine) i.next();

			switch (line.state) {
				case DecorationLine.ACTIVE:
				case DecorationLine.INACTIVE:
					hasActive = true;
					break;
			}
		}

		return hasActive;
	}


	// ---- データ ----

	private final PrintState context;
	private double fontSize;
	private int nestingLevel = 0;
	private List items = new ArrayList();

}
