/*
 * Segment that always reports empty; accept returns 0 without calling the pass.
 */
package app.layout;

import app.diary.state.ReadState;

/** 常に空の要素 */
public final class Stub
	extends Filler
{
	public Stub(ReadState aReadState) {
		super( aReadState );
	}

	public final boolean isEmpty() {
		return true;
	}

	public final int accept(LayoutPass aPass, double aWidth, double aUnit) {
		return 0;
	}
}
