package app.layout;

import app.diary.state.ReadState;
import app.render.LineItem;

/**
 * ReadStateのみを保持し、文字アイテムの連結を許さないコンテナ。
 */
public abstract class Filler
	extends Segment
{
	public Filler(ReadState aReadState) {
		// Fillers take no size operation, and write always throws.
		super( aReadState, null );
	}

	/**
	 * 空かどうかを返す.
	 * @return false
	 */
	public boolean isEmpty() {
		// Stub overrides this to return true.
		return false;
	}

	/**
	 * 文字アイテムの追加は不可.
	 * @param aItem 追加する文字アイテム
	 * @throws UnsupportedOperationException 常に例外を送出
	 */
	public final void write(LineItem aItem) {
		assert false;
		throw new UnsupportedOperationException();
	}
}
