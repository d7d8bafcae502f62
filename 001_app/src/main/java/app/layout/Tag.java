/*
 * Segment with no content, built from a FixedIndexState, whose accept forwards width and height to
 * the pass's visitBreak.
 */
package app.layout;

import app.diary.state.FixedIndexState;

/** 段落折返しオブジェクト */
public final class Tag
	extends Filler
{
	public Tag(FixedIndexState aReadState) {
		super( aReadState );
	}

	public final int accept(LayoutPass aPass, double aWidth, double aHeight) {
		return aPass.visitBreak( this, aWidth, aHeight );
	}
}
