/*
 * Inline text segment built from a read state and a size operation; accept forwards both extents
 * to the pass's visitWords and returns the result.
 */
package app.layout;

import app.diary.state.ReadState;
import app.numeric.NumericOperation;

/** インライン段落 */
public class TextSegment
	extends Segment
{
	public TextSegment(ReadState aReadState, NumericOperation aSize) {
		super( aReadState, aSize );
	}

	public int accept(LayoutPass aPass, double aWidth, double aHeight) {
		return aPass.visitWords( this, aWidth, aHeight );
	}
}
