/*
 * Splits a line's token list around bracketed annotation markers that follow an image token, and
 * attaches the caption tokens to that token as its children. parse scans one TokenList from the
 * start. An image token becomes the pending node, and the open, reading or close marker after it
 * fills that node's children. If an opening marker has no partner on the line, pendingOpen is set
 * and the rest of the line goes into segments. feed is then called with each following line until
 * the closing marker appears, and the gathered segments become the pending node's children.
 * finished tells whether the annotation used up the whole input.
 */
package app.manuscript;

import java.util.ArrayList;
import app.util.IntHashSet;

/**
* ［＃...］形式の注記を解析する
**/
public class AnnotationParser
{
	/**
	 * Token lists left over from the line, or gathered while an annotation stays open; a fresh
	 * list replaces it after feed closes an annotation and at the start of parse.
	 */
	private ArrayList segments = new ArrayList();
	private TextNode pendingNode;
	private boolean finished;
	private boolean pendingOpen;

	public final boolean hasPendingNode()
	{
		return pendingNode != null;
	}

	public final boolean isFinished()
	{
		return finished;
	}

	public final boolean hasSegments()
	{
		return segments.size() > 0;
	}

	public final ArrayList getSegments()
	{
		return segments;
	}

	/**
	 * Requires a pending node left by parse or an earlier feed call. While an annotation is open,
	 * the first marker on the line must be the closing kind; any other marker is reported and the
	 * pending node is dropped.
	 */
	public final void feed(TokenList input)
	{
		assert pendingNode != null;
		if (pendingOpen) {
			assert pendingOpen;
			final int i = findMarker(input, 0);
			if (i == -1) {
				// まだ閉じない
				segments.add(input);
				return;
			} else {
				pendingOpen = false;
				CharClass cc = input.get(i);
				if (cc.codePoint != -1342177238)
				{
					input.addError(
						"注記［＃" + ((TextNode)input.get(i)).text +
						"］はキャプションの中に指定できません。");
					segments.add(input);
					pendingNode = null;
					return;
				}
				if (i > 0)
					segments.add(input.range(0, i));
				// Drops indices 0 through i, so with the marker at 3 four tokens go: the three now
				// held as children and the marker itself.
				input.removeRange(0, i + 1);
				pendingNode.children = segments;
				pendingNode = null;
				// The old list now belongs to the node as its children, so later lines need a new
				// one or they would join the caption.
				segments = new ArrayList();
				if (input.size() > 0) {
					segments.add(input);
					finished = false;
				} else {
					finished = true;
				}
				return;
			}
		}
		// Not inside an open annotation: only the first marker on the line matters, and a line
		// without one ends the wait for the pending node.
		final int i = findMarker(input, 0);
		if (i == -1) {
			pendingNode = null;
			segments.add(input);
			return;
		}

		final CharClass tag = input.get(i);
		switch (tag.codePoint) {
		case -1610612694:
			openAnnotation(input, i);
			if (input.size() > 0) {
				segments.add(input);
			}
			break;
		case -536870870:
			closeAnnotation(input, i);
			if (input.size() > 0) {
				segments.add(input);
			}
			break;
		case -1073741782:
			pendingNode.setChildren(new TokenList(
				((TextNode)tag).reading, input.getLineNumber()));
			pendingNode = null;
			// The caption node is used up here, so the line does not report it again.
			input.remove(i);
			if (input.size() > 0) {
				segments.add(input);
			} else {
				finished = true;
			}
			break;
		default:
			pendingNode = null;
			segments.add(input);
			break;
		}
	}

	/**
	 * Resets all state so each call starts clean. i is advanced before the switch, so i - 1 is the
	 * marker's index handed to the helpers, and their return value is where the scan resumes.
	 */
	public final void parse(TokenList input)
	{
		pendingNode = null;
		finished = false;
		pendingOpen = false;
		segments = new ArrayList();
		for (int i = 0; i < input.size();) {
			final CharClass tag = input.get(i++);
			switch (tag.codePoint) {
			case -2147483631:
				// 画像。後続の注記の対象になる
				pendingNode = (TextNode)tag;
				break;
			case -1610612694:
			case -1073741782:
			case -536870870:
				assert tag.isInvalid();
				// A marker with no image before it is reported and skipped, and it stays in the
				// list.
				if (pendingNode == null) {
					input.addError(
						"注記［＃" + ((TextNode)tag).text + "］に対応する画像がありません。");
					continue;
				}
				switch (tag.codePoint) {
				case -1610612694:
					i = openAnnotation(input, i - 1);
					break;
				case -1073741782:
					pendingNode.setChildren(new TokenList(
						((TextNode)tag).reading, input.getLineNumber()));
					pendingNode = null;
					finished = i >= input.size();
					break;
				case -536870870:
					i = closeAnnotation(input, i - 1);
					break;
				default:
					assert false;
					break;
				}
				break;
			}
		}
	}

	/**
	 * Looks for the next marker after the close marker at i. If there is none, the scan ends; if
	 * it is the wrong kind, the scan resumes at it. Example: markers at 2 and 5 make tokens 3 and
	 * 4 the only child list, indices 2 to 5 are removed, and 2 is returned.
	 */
	private int closeAnnotation(TokenList input, int i)
	{
		assert input.get(i).codePoint == -536870870;
		int n = findMarker(input, i + 1);
		if (n == -1) {
			pendingNode = null;
			return input.size();
		} else if (input.get(n).codePoint != -268435414) {
			input.addError("注記［＃" + ((TextNode)input.get(n)).text + "］はキャプションの中に指定できません。");
			pendingNode = null;
			return n;
		}
		if (i + 1 < n) {
			pendingNode.setChildren(input.range(i + 1, n));
		}
		input.removeRange(i, n + 1);
		pendingNode = null;
		finished = i >= input.size();
		return i;
	}

	/**
	 * Same shape as closeAnnotation, except that with no later marker on the line it sets
	 * pendingOpen, moves the tokens after i into segments, cuts the input at i and returns the new
	 * size to stop the scan.
	 */
	private int openAnnotation(TokenList input, int i)
	{
		assert input.get(i).codePoint == -1610612694;
		final int n = findMarker(input, i + 1);
		if (n == -1) {
			// まだ閉じない
			pendingOpen = true;
			if (i + 1 < input.size())
				segments.add(input.range(i + 1, input.size()));
			input.removeRange(i, input.size());
			return input.size();
		} else {
			pendingOpen = false;
		}
		if (input.get(n).codePoint != -1342177238) {
			input.addError("注記［＃" + ((TextNode)input.get(n)).text + "］はキャプションの中に指定できません。");
			pendingNode = null;
			return n;
		}
		if (i + 1 < n)
			pendingNode.setChildren(input.range(i + 1, n));
		input.removeRange(i, n + 1);
		pendingNode = null;
		finished = i >= input.size();
		return i;
	}

	/**
	 * Codes findMarker accepts, compared after its mask.
	 */
	private static final IntHashSet markerChars = new IntHashSet();
	static {
		markerChars.add(-2147483647);
		markerChars.add(-2147483646);
		markerChars.add(-2147483645);
		markerChars.add(-2147483607);
		markerChars.add(-2147483641);
		markerChars.add(-2147483640);
		markerChars.add(-2147483639);
		markerChars.add(-2147483638);
		markerChars.add(-2147483631);
		markerChars.add(-2147483606);
		markerChars.add(-2147483613);
		markerChars.add(-2147483612);
	}

	// i以降で最初の注記記号の位置を返す。なければ-1
	private static int findMarker(TokenList input, int i)
	{
		for (; i < input.size();) {
			final CharClass cc = input.get(i++);
			if (cc.isValid())
				continue;
			// The mask keeps the sign bit and the low 16 bits, so codes that differ only in bits
			// 16 to 30 match the same entry.
			final int dc = cc.codePoint & 0x8000ffff;
			if (markerChars.contains(dc))
				return i - 1;
		}
		return -1;
	}
}
