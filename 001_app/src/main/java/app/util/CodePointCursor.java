/*
 * Walks a string by code point, and a high surrogate followed by a low one counts as one step in
 * either direction. position is a char index that may go past the end or one below the start,
 * which atEnd and beforeStart detect. setPosition clamps to those same limits.
 */
package app.util;

/**
 * サロゲートペアを取り扱うことができる文字列カーソルです。
 */
public class CodePointCursor
{
	private String text;
	private int startIndex;
	private int length;
	private int position;

	/**
	 * パラメータで指定された文字列をカーソルの対象とします。
	 * @param text カーソルの対象
	 */
	public CodePointCursor(String text)
	{
		assert text != null;
		startIndex = 0;
		this.length = text.length();
		position = 0;
		this.text = text;
	}

	/**
	 * カーソルの位置がインデックスの最大値を超えたかどうかを示します。
	 * @return 最大値を超えればtrue、そうでなければfalse
	 */
	public final boolean atEnd()
	{
		return position >= length;
	}

	/**
	 * カーソルの位置がインデックスの最小値未満になったかを返します。
	 * @return 最小値未満ならtrue、そうでなければfalse
	 */
	public final boolean beforeStart()
	{
		return position < startIndex;
	}

	/**
	 * カーソルの位置のコードポイントを返します。
	 * @return カーソルの位置のコードポイント
	 */
	public final int codePointAt()
	{
		// At an unpaired surrogate this returns the lone char. position must lie inside the text,
		// or charAt throws.
		if (isSurrogatePairAt(text, position)) {
			return Character.toCodePoint(text.charAt(position),
								  		 text.charAt(position + 1));
		} else {
			return text.charAt(position);
		}
	}

	/**
	 * カーソルを1文字進めます。サロゲートペアは1文字として扱います。
	 * @see #previous()
	 */
	public final void next()
	{
		if (isSurrogatePairAt(text, position)) {
			position += 2;
		} else {
			++position;
		}
	}

	/**
	 * カーソルを1文字戻します。サロゲートペアは1文字として扱います。
	 * @see #next()
	 */
	public final void previous()
	{
		// Looks two chars back for a pair. Example: "a" plus a pair has length 3; from position 3
		// the pair at 1 moves the cursor to 1.
		if (isSurrogatePairAt(text, position - 2)) {
			position -= 2;
		} else {
			--position;
		}
	}

	/**
	 * カーソルの位置を返します。
	 * @return カーソルの位置
	 */
	public final int getPosition()
	{
		return position;
	}

	/**
	 * カーソルの位置を設定します。
	 * @param index カーソルの位置
	 */
	public final void setPosition(int index)
	{
		// Clamps to the range atEnd and beforeStart report: anything above length becomes length, and
		// anything below startIndex becomes startIndex-1.
		if (index >= length) {
			index = length;
		} else if (index < startIndex) {
			index = startIndex - 1;
		}

		position = index;
	}

	public final void moveToEnd() {
		position = length;
	}

	private static boolean isSurrogatePairAt(String text, int index)
	{
		assert text != null;
		// Both halves must lie in the text, so the last index or a negative one never starts a
		// pair.
		if (index < 0 || index + 1 >= text.length()) {
			return false;
		}
		if (Character.isHighSurrogate(text.charAt(index))
			&& Character.isLowSurrogate(text.charAt(index + 1))) {
			return true;
		}
		return false;
	}

	/**
	 * 現在位置から指定のコードポイントを探し、その位置を返します。
	 * 見つからなければ-1を返します。カーソルの位置は変わりません。
	 */
	public final int indexOfCodePoint(int codePoint)
	{
		// The saved position is put back in finally, so the cursor ends where it started even
		// after an early return.
		int i = position;
		try {
			while (!atEnd()) {
				if (codePointAt() == codePoint)
					return position;
				next();
			}
			return -1;
		} finally {
			position = i;
		}
	}

	public final String substring(int startIndex, int endIndex)
	{
		return text.substring(startIndex, endIndex);
	}
}
