/*
 * Segment with no content whose accept hands itself to the pass's visitEnd and returns that
 * result.
 */
package app.layout;

import app.diary.state.ReadState;

/** 内容を持たない終端要素 */
public final class Closer
	extends Filler
{
	public Closer(ReadState aReadState) {
		super( aReadState );
	}

	public final int accept(LayoutPass aPass, double aWidth, double aHeight) {
		return aPass.visitEnd( this );
	}
}
