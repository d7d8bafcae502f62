package app.layout;

import app.diary.state.ReadState;

/** 内容を持たない区切り要素 */
public final class Opener
	extends Filler
{
	public Opener(ReadState aReadState) {
		super( aReadState );
	}

	public final int accept(LayoutPass aPass, double aWidth, double aHeight) {
		// visitNewline receives neither width nor height.
		return aPass.visitNewline( this );
	}
}
