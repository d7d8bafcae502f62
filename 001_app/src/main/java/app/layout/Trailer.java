/*
 * Text segment that uses the identity unary size operation and dispatches to visitRun. Its lines
 * come from buildLines(true), and measure returns the negated lower bound of the work extent's
 * next entry.
 */
package app.layout;

import app.diary.state.ReadState;
import app.numeric.NumericOperation;

import java.util.List;

/** 文論段落 */
public final class Trailer
	extends TextSegment
{
	public Trailer(ReadState aReadState) {
		super( aReadState, NumericOperation.getIdentityUnaryOp() );
	}

	public final int accept(LayoutPass aPass, double aWidth, double aHeight) {
		return aPass.visitRun( this, aWidth, aHeight );
	}

	protected final List createLines() {
		return buildLines( true );
	}

	protected final double measure(Extent aWork) {
		return - aWork.ensureNext().getLowerBound();
	}
}
