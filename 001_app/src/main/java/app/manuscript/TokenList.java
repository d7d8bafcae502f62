/*
 * Turns one manuscript line into a list in which plain characters are CharClass entries, and each
 * bracketed note, ruby, gaiji, kunoji mark or img tag becomes a TextNode whose codePoint is a code
 * built by code(). The constructor scans code points with a cursor and dispatches on the opening
 * character to the add* helpers. Range notes become a start node inserted before their target and
 * an end node appended at the tail. Parse errors are caught per token and kept as messages, so the
 * rest of the line is still read, and fillHeadings then copies the text after heading starts into
 * their reading.
 */
package app.manuscript;

import app.util.CodePointCursor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 原稿の一行を文字（{@link CharClass}）と注記（{@link TextNode}）の並びにしたもの。
 * 注記の符号は (形式&lt;&lt;28)|番号 で、形式は 8 単独、A ブロック開始、B ブロック終了、
 * C 一行、D 行内の一点、E 範囲開始、F 範囲終了。
 */
public class TokenList extends ArrayList<CharClass>
{
	/** 外字のコードポイントから説明文への表。 */
	public static final Map<Integer, String> names = new HashMap<Integer, String>();

	/** 原稿の行番号（1から）。 */
	private final int lineNumber;
	/** 解析や組版の警告文。 */
	private final List<String> messages = new ArrayList<String>();

	private static final int IMAGE = 0x11, RUBY = 0x12, GAIJI = 0x17, CAPTION = 0x2A;

	/**
	 * Index 0 is the empty string, so a plain 傍点 maps to shape 0.
	 */
	private static final String[] SHAPES = { "", "白ゴマ", "丸", "白丸", "黒三角", "白三角",
			"二重丸", "蛇の目", "ばつ" };
	private static final String[] LINES = { "傍線", "二重傍線", "鎖線", "破線", "波線" };
	private static final String[] LEVELS = { "大", "中", "小" };
	private static final String[] STYLES = { "太字", "斜体", "縦中横", "割り注", "行右小書き",
			"行左小書き", "上付き小文字", "下付き小文字", "罫囲み", "横組み", "キャプション" };
	/**
	 * STYLE_IDS runs parallel to STYLES: the name at index i has the id at index i, so 縦中横 at
	 * index 2 gives 0x18.
	 */
	private static final int[] STYLE_IDS = { 0x0F, 0x10, 0x18, 0x19, 0x1B, 0x1C, 0x1D, 0x1E,
			0x20, 0x21, 0x2A };
	/** ここから／ここで…終わり の形を持つ番号。 */
	private static final int[] BLOCK_IDS = { 0x08, 0x0F, 0x10, 0x20, 0x21, 0x22, 0x2A };
	/** JIS X 0213 第2面の区のうち、F0 から F4 の先頭バイトに二つずつ入るもの。 */
	private static final int[] PLANE2_ROWS = { 1, 8, 3, 4, 5, 12, 13, 14, 15 };

	/**
	 * N accepts ASCII and full-width digits; number() reads either, because Integer.parseInt
	 * accepts any Unicode decimal digit.
	 */
	private static final String N = "([0-9０-９]+)";
	private static final Pattern SIZE = Pattern.compile(N + "段階(大き|小さ)な文字");
	private static final Pattern INDENT = Pattern.compile("(?:天から)?" + N + "字下げ");
	private static final Pattern BLOCK_INDENT = Pattern.compile(
			"(?:" + N + "字下げ|改行天付き)(?:、折り返して" + N + "字下げ)?");
	private static final Pattern RAISE = Pattern.compile("地付き|地から" + N + "字上げ");
	private static final Pattern WIDTH = Pattern.compile(N + "字詰め");
	private static final Pattern IMAGE_NOTE = Pattern.compile(".*（([^（）、]+)(?:、[^（）]*)?）入る");
	private static final Pattern KAERITEN = Pattern.compile("[一二三四上中下甲乙丙天地人]?レ?");
	private static final Pattern OKURIGANA = Pattern.compile("（(.+)）");
	private static final Pattern QUOTED = Pattern.compile("「(.+)」の(ルビ|注記)");
	private static final Pattern JIS = Pattern.compile("(?<![0-9])([12])-([0-9]{1,2})-([0-9]{1,2})");
	private static final Pattern UCS = Pattern.compile("U\\+([0-9A-Fa-f]{4,6})");
	/**
	 * Removes notes, ruby readings and ｜ bars from target text so it can be compared with the
	 * plain characters in the list.
	 */
	private static final Pattern STRIP = Pattern.compile("※?［＃[^］]*］|《[^》]*》|｜");

	/**
	 * Used only by range; it builds an empty list without parsing anything.
	 */
	private TokenList(final int lineNumber)
	{
		this.lineNumber = lineNumber;
	}

	/**
	 * 一行を解析する。誤った注記は警告文になり、行の残りはそのまま読まれる。
	 * @param line 原稿の行
	 * @param lineNumber 行番号
	 */
	public TokenList(final String line, final int lineNumber)
	{
		this.lineNumber = lineNumber;
		// 空白だけの行は空行として扱う。
		if (line.trim().isEmpty())
			return;
		final CodePointCursor cursor = new CodePointCursor(line);
		// bar holds the index of the last ｜ so the following 《》 knows where its base text starts;
		// it is cleared after each ruby.
		int bar = -1;
		while (!cursor.atEnd()) {
			final int pos = cursor.getPosition();
			final int cp = cursor.codePointAt();
			cursor.next();
			// Each token is handled in its own try, so a ParseException only records a message and
			// the scan goes on from the cursor.
			try {
				if (cp == '［' && line.startsWith("＃", pos + 1)
						|| cp == '※' && line.startsWith("［＃", pos + 1)) {
					// Searching for ＃ from pos finds the note body for both ［＃ and ※［＃; findClose
					// then steps over nested brackets.
					final int start = line.indexOf('＃', pos) + 1;
					final int end = findClose(line, start);
					if (end < 0) {
						// With no closing bracket only the opening character is kept as text and
						// the scan resumes right after it, so the rest of the note is read as
						// ordinary characters.
						add(new CharClass(cp));
						throw new ParseException(this, "注記「" + line.substring(pos)
								+ "」に終わりの「］」がありません。");
					}
					cursor.setPosition(end + 1);
					final String text = line.substring(start, end);
					if (cp == '※')
						addGaiji(text);
					else
						addAnnotation(text);
				} else if (cp == '｜') {
					// 親文字の始まり。ルビが続かなければ文字のまま残る。
					bar = size();
					add(new CharClass(cp));
				} else if (cp == '《') {
					final int end = line.indexOf('》', pos);
					if (end < 0) {
						add(new CharClass(cp));
						throw new ParseException(this, "ルビ「" + line.substring(pos)
								+ "」に終わりの「》」がありません。");
					}
					cursor.setPosition(end + 1);
					addRuby(line.substring(pos + 1, end), bar);
					bar = -1;
				} else if (cp == '／' && (line.startsWith("＼", pos + 1)
						|| line.startsWith("″＼", pos + 1) || line.startsWith("゛＼", pos + 1))) {
					// くの字点
					final boolean voiced = !line.startsWith("＼", pos + 1);
					// The voiced form has one more character, ″ or ゛, between the slashes, so the
					// cursor moves three places instead of two.
					cursor.setPosition(pos + (voiced ? 3 : 2));
					add(new TextNode(code(0xD, voiced ? 0x26 : 0x25), line.substring(pos,
							cursor.getPosition())));
				} else if (cp == '<' && isImageTag(line, pos)) {
					// The cursor has already moved past '<', so it is set back for AttributeParser
					// to read the whole tag; the node keeps the raw tag text and its src as
					// reading.
					cursor.setPosition(pos);
					final AttributeParser tag = new AttributeParser(cursor);
					cursor.next();
					final String src = tag.getAttribute("src");
					if (src == null)
						throw new ParseException(this, "画像タグ"
								+ line.substring(pos, cursor.getPosition()) + "にsrc属性がありません。");
					final TextNode node = new TextNode(code(8, IMAGE),
							line.substring(pos, cursor.getPosition()));
					node.reading = src;
					add(node);
				} else {
					add(new CharClass(cp));
				}
			} catch (final ParseException e) {
				addError(e.getMessage());
			}
		}
		// With id 0, every heading start still lacking a reading gets the text up to the end of
		// the line.
		fillHeadings(0);
	}

	/**
	 * 指定範囲の要素を持つ、同じ行番号の新しい行を返す。
	 */
	public final TokenList range(final int from, final int toExcl)
	{
		final TokenList list = new TokenList(lineNumber);
		list.addAll(subList(from, toExcl));
		return list;
	}

	/**
	 * Overridden to widen ArrayList's protected removeRange to public, so other code can cut
	 * entries out of a line.
	 */
	@Override
	public final void removeRange(final int from, final int toExcl)
	{
		super.removeRange(from, toExcl);
	}

	/** 警告文を追加する。 */
	public final void addError(final String message)
	{
		messages.add(message);
	}

	/** @return この行の警告文 */
	public final List<String> getMessages()
	{
		return messages;
	}

	/** @return 原稿の行番号（1から） */
	public final int getLineNumber()
	{
		return lineNumber;
	}

	/**
	 * @return 注記とルビを除いた行の文面。外字はその文字になる。
	 */
	public final String getText()
	{
		final StringBuilder buff = new StringBuilder();
		for (final CharClass cc : this) {
			// Nodes are left out, except gaiji, whose code point addGaiji stores in startOffset,
			// so the character keeps its place in the text.
			if (cc.isValid())
				buff.appendCodePoint(cc.codePoint);
			else if (cc.codePoint == code(0xD, GAIJI))
				buff.appendCodePoint(((TextNode) cc).startOffset);
		}
		return buff.toString();
	}

	private static int code(final int form, final int id)
	{
		// Forms 8 and above set the sign bit, e.g. code(0xD, 0x17) is 0xD0000017, which is why
		// fillHeadings reads the form with >>> instead of >>.
		return (form << 28) | id;
	}

	/** 入れ子の［］を数えて、対応する］の位置を返す。なければ-1。 */
	private static int findClose(final String line, final int from)
	{
		// For "a［＃b］c］" searched from 0, the inner ［ raises depth to 1, the first ］ brings it back
		// to 0 without returning, and the second ］ is returned.
		int depth = 0;
		for (int i = from; i < line.length(); i++) {
			final char ch = line.charAt(i);
			if (ch == '［')
				depth++;
			else if (ch == '］' && depth-- == 0)
				return i;
		}
		return -1;
	}

	private static boolean isImageTag(final String line, final int pos)
	{
		final AttributeParser tag = new AttributeParser(new CodePointCursor(line.substring(pos)));
		return tag.hasTagName() && tag.getTagName().equals("img");
	}

	private TextNode node(final int form, final int id, final int start, final String text)
	{
		final TextNode node = new TextNode(code(form, id), text);
		node.startOffset = start;
		return node;
	}

	/** ※［＃…］。文字は「U+XXXX」か「面-区-点」から求める。 */
	private void addGaiji(final String text)
	{
		// A U+ form takes priority over a JIS form; if neither resolves, 0x3013 stays, and such
		// unresolved gaiji are not added to the shared names table.
		int cp = 0x3013; // 〓
		final Matcher ucs = UCS.matcher(text);
		final Matcher jis = JIS.matcher(text);
		if (ucs.find()) {
			cp = Integer.parseInt(ucs.group(1), 16);
		} else if (jis.find()) {
			final int c = jisToUnicode(Integer.parseInt(jis.group(1)),
					Integer.parseInt(jis.group(2)), Integer.parseInt(jis.group(3)));
			if (c > 0)
				cp = c;
		}
		final TextNode node = node(0xD, GAIJI, cp, text);
		node.reading = text;
		if (cp != 0x3013)
			names.put(cp, text);
		add(node);
	}

	/** JIS X 0213 の面区点を Shift_JIS-2004 を経てコードポイントにする。不明なら-1。 */
	private static int jisToUnicode(final int plane, final int row, final int cell)
	{
		if (row < 1 || row > 94 || cell < 1 || cell > 94)
			return -1;
		final int s1;
		final boolean odd;
		if (plane == 1) {
			// Plane 1, row 16, cell 1: s1 = (16 + 0x101) >> 1 = 0x88, the row is even, so s2 = 1 +
			// 0x9E = 0x9F.
			s1 = row <= 62 ? (row + 0x101) >> 1 : (row + 0x181) >> 1;
			odd = row % 2 == 1;
		} else if (row >= 78) {
			s1 = (row + 0x19B) >> 1;
			odd = row % 2 == 1;
		} else {
			// Other plane 2 rows are looked up in PLANE2_ROWS, two to a lead byte, and the first
			// of each pair takes the odd-row trail bytes; row 8 has k 1, lead byte 0xF0 and trail
			// byte cell + 0x9E.
			final int k = indexOf(PLANE2_ROWS, row);
			if (k < 0)
				return -1;
			s1 = 0xF0 + k / 2;
			odd = k % 2 == 0;
		}
		// In the odd-row range the trail byte skips one value from cell 64 on: cell 63 gives 0x7E
		// and cell 64 gives 0x80.
		final int s2 = odd ? cell + 0x3F + (cell >= 64 ? 1 : 0) : cell + 0x9E;
		try {
			final String s = new String(new byte[] { (byte) s1, (byte) s2 }, "x-SJIS_0213");
			// A replacement character, an empty result or a missing x-SJIS_0213 charset all give
			// -1, so the caller keeps its default.
			return s.isEmpty() || s.charAt(0) == '\uFFFD' ? -1 : s.codePointAt(0);
		} catch (final UnsupportedEncodingException e) {
			return -1;
		}
	}

	/** 《》のルビ。親文字は｜の後ろ、なければ直前の同じ字種の文字の並び。 */
	private void addRuby(final String reading, final int bar) throws ParseException
	{
		int from = size();
		// A bar counts only if a ｜ is still at that index; it is removed and the base text starts
		// where it was. Otherwise the base text is the run of preceding characters of one
		// charType, ending at a node or a character of another type.
		if (bar >= 0 && bar < size() && get(bar).codePoint == '｜') {
			remove(bar);
			from = bar;
		} else if (from > 0 && get(from - 1).isValid()) {
			final int type = get(from - 1).charType();
			while (from > 0 && get(from - 1).isValid() && get(from - 1).charType() == type)
				from--;
		}
		// With no base text the ruby is put back as literal characters before the error, so no
		// text from the line is lost.
		if (from == size()) {
			for (final int cp : ("《" + reading + "》").codePoints().toArray())
				add(new CharClass(cp));
			throw new ParseException(this, "ルビ《" + reading + "》の親文字がありません。");
		}
		final TextNode node = node(0xE, RUBY, 0, reading);
		node.reading = reading;
		// The start node goes before the base text and the end node after it, so the base text
		// lies between codes of form E and form F.
		add(from, node);
		add(node(0xF, RUBY, 0, reading));
	}

	/** 行頭（文字より前）かどうか。 */
	private boolean atLineStart()
	{
		for (final CharClass cc : this) {
			if (cc.isValid())
				return false;
		}
		return true;
	}

	/** ［＃…］の中身を符号にして追加する。 */
	private void addAnnotation(final String text) throws ParseException
	{
		Matcher m;
		switch (text) {
		case "改丁":
			add(node(8, 0x01, 0, text));
			return;
		case "改ページ":
			add(node(8, 0x02, 0, text));
			return;
		case "改段":
			add(node(8, 0x03, 0, text));
			return;
		case "改見開き":
			add(node(8, 0x29, 0, text));
			return;
		case "ページの左右中央":
		case "左右中央":
			add(node(8, 0x07, 0, text));
			return;
		case "改行":
			add(node(0xD, 0x1A, 0, text));
			return;
		}
		if ((m = INDENT.matcher(text)).matches()) {
			// A one-line indent uses form C and copies the indent to endOffset, so wrapped parts
			// get the same indent; the block form can set a different one.
			final TextNode node = node(0xC, 0x04, number(m.group(1)), text);
			node.endOffset = node.startOffset;
			add(node);
		} else if ((m = RAISE.matcher(text)).matches()) {
			// 行頭では行全体、行の途中ではそこから後ろを地に寄せる。
			add(node(atLineStart() ? 0xC : 0xD, 0x05, number(m.group(1)), text));
		} else if ((m = IMAGE_NOTE.matcher(text)).matches()) {
			final TextNode node = node(8, IMAGE, 0, text);
			node.reading = m.group(1);
			add(node);
		} else if (!text.isEmpty() && KAERITEN.matcher(text).matches()) {
			final TextNode node = node(0xD, 0x27, 0, text);
			node.reading = text;
			add(node);
		} else if ((m = OKURIGANA.matcher(text)).matches()) {
			final TextNode node = node(0xD, 0x28, 0, text);
			node.reading = m.group(1);
			add(node);
		} else if (text.startsWith("ここから")) {
			addBlockStart(text, text.substring(4));
		} else if (text.startsWith("ここで") && text.endsWith("終わり")) {
			// Cutting three characters from each end removes ここで and 終わり, so ここで字下げ終わり leaves 字下げ.
			final String name = text.substring(3, text.length() - 3);
			final int[] style = endStyle(name);
			if (name.equals("字下げ"))
				add(node(0xB, 0x04, 0, text));
			else if (name.equals("地付き") || name.equals("字上げ"))
				add(node(0xB, 0x05, 0, text));
			else if (name.equals("字詰め"))
				add(node(0xB, 0x1F, 0, text));
			else if (style != null && indexOf(BLOCK_IDS, style[0]) >= 0)
				add(node(0xB, style[0], style[1], text));
			else
				throw unknown(text);
		} else if (text.startsWith("「")) {
			addTargeted(text);
		} else if (text.endsWith("終わり")) {
			final int[] style = endStyle(text.substring(0, text.length() - 3));
			if (style == null)
				throw unknown(text);
			add(node(0xF, style[0], style[1], text));
			// Only heading starts with this id get a reading here; ids outside 0x08 to 0x0A change
			// nothing.
			fillHeadings(style[0]);
		} else {
			final int[] style = style(text);
			if (style == null)
				throw unknown(text);
			add(node(0xE, style[0], style[1], text));
		}
	}

	private void addBlockStart(final String text, final String name) throws ParseException
	{
		Matcher m;
		final int[] style = style(name);
		if ((m = BLOCK_INDENT.matcher(name)).matches()) {
			final TextNode node = node(0xA, 0x04, number(m.group(1)), text);
			// For ここから2字下げ、折り返して3字下げ the node gets startOffset 2 and endOffset 3; 改行天付き leaves
			// group 1 null, which number turns into 0.
			node.endOffset = m.group(2) != null ? number(m.group(2)) : node.startOffset;
			add(node);
		} else if ((m = RAISE.matcher(name)).matches()) {
			add(node(0xA, 0x05, number(m.group(1)), text));
		} else if ((m = WIDTH.matcher(name)).matches()) {
			add(node(0xA, 0x1F, number(m.group(1)), text));
		} else if (style != null && indexOf(BLOCK_IDS, style[0]) >= 0) {
			add(node(0xA, style[0], style[1], text));
		} else {
			throw unknown(text);
		}
	}

	/**
	 * ［＃「対象」は…］の形。直前の対象の文字を E と F の符号で囲む。
	 */
	private void addTargeted(final String text) throws ParseException
	{
		// Each 」 is tried in turn as the end of the target, so a target that itself contains 」 can
		// still match at a later one.
		for (int k = text.indexOf('」'); k > 0; k = text.indexOf('」', k + 1)) {
			final String target = text.substring(1, k);
			final String rest = text.substring(k + 1);
			final String name;
			if (rest.startsWith("の左に"))
				name = "左に" + rest.substring(3);
			else if (rest.startsWith("は") || rest.startsWith("に"))
				name = rest.substring(1);
			else
				continue;
			final int[] style;
			String reading = null;
			// The 「…」のルビ or 注記 form is looked for after the first に; a ruby gives 0x12 and a note
			// 0x14, one higher when it is on the left.
			final Matcher m = QUOTED.matcher(rest.substring(rest.indexOf('に') + 1));
			if (!rest.startsWith("は") && m.matches()) {
				final boolean left = rest.startsWith("の左に");
				style = new int[] { (m.group(2).equals("ルビ") ? 0x12 : 0x14) + (left ? 1 : 0), 0 };
				reading = m.group(1);
			} else if (rest.startsWith("は底本では「") && rest.endsWith("」")) {
				style = new int[] { 0x16, 0 };
			} else {
				style = style(name);
			}
			if (style == null)
				continue;
			final int from = findTarget(target);
			if (from < 0) {
				if (style[0] == CAPTION) {
					// 本文に無いキャプションは注記の文面を使う。
					final TextNode node = node(0xC, CAPTION, 0, text);
					node.reading = target;
					add(node);
					return;
				}
				throw new ParseException(this,
						"注記［＃" + text + "］の対象「" + target + "」が直前にありません。");
			}
			final TextNode start = node(0xE, style[0], style[1], text);
			start.reading = reading;
			// Headings take the stripped target as their reading here, so fillHeadings later
			// leaves them as they are.
			if (reading == null && (style[0] >= 0x08 && style[0] <= 0x0A))
				start.reading = STRIP.matcher(target).replaceAll("");
			add(from, start);
			add(node(0xF, style[0], style[1], text));
			return;
		}
		throw unknown(text);
	}

	/** 対象の文字列が直前にあればその先頭の位置を、なければ-1を返す。注記と外字は読み飛ばす。 */
	private int findTarget(final String target)
	{
		final int[] cps = STRIP.matcher(target).replaceAll("").codePoints().toArray();
		if (cps.length == 0)
			return -1;
		// j walks back from the end, skipping entries that are not valid characters, and each
		// target code point must match the next valid one, so the match passes over nodes between
		// characters; j ends at the first matched character.
		int j = size();
		for (int i = cps.length - 1; i >= 0; i--) {
			do {
				j--;
			} while (j >= 0 && get(j).isInvalid());
			if (j < 0 || get(j).codePoint != cps[i])
				return -1;
		}
		return j;
	}

	/** 範囲終了の名前。「大きな文字」「小さな文字」は段階を持たない。 */
	private static int[] endStyle(final String name)
	{
		if (name.equals("大きな文字") || name.equals("小さな文字"))
			return new int[] { 0x22, 0 };
		return style(name);
	}

	/**
	 * 範囲を持つ注記の名前を {番号, 引数} にする。知らない名前は null。
	 */
	private static int[] style(final String name)
	{
		final boolean left = name.startsWith("左に");
		final String n = left ? name.substring(2) : name;
		// The shape is the text before 傍点, so 白丸傍点 gives 3 and a plain 傍点 gives 0.
		if (n.endsWith("傍点")) {
			final int shape = indexOf(SHAPES, n.substring(0, n.length() - 2));
			if (shape >= 0)
				return new int[] { left ? 0x0C : 0x0B, shape };
		}
		final int line = indexOf(LINES, n);
		if (line >= 0)
			return new int[] { left ? 0x0E : 0x0D, line };
		// Only side marks and lines have left-hand forms, so any other name with 左に is unknown.
		if (left)
			return null;
		for (int level = 0; level < LEVELS.length; level++) {
			if (n.equals(LEVELS[level] + "見出し"))
				return new int[] { 0x08, level };
			if (n.equals("同行" + LEVELS[level] + "見出し"))
				return new int[] { 0x09, level };
			if (n.equals("窓" + LEVELS[level] + "見出し"))
				return new int[] { 0x0A, level };
		}
		final int style = indexOf(STYLES, n);
		if (style >= 0)
			return new int[] { STYLE_IDS[style], 0 };
		final Matcher m = SIZE.matcher(n);
		// The size step keeps its sign in the argument: 2段階大きな文字 gives {0x22, 2} and 1段階小さな文字
		// gives {0x22, -1}.
		if (m.matches())
			return new int[] { 0x22, m.group(2).equals("大き") ? number(m.group(1))
					: -number(m.group(1)) };
		return null;
	}

	/**
	 * 見出しの範囲開始に文面が無ければ、範囲終了（id が 0 なら行末）までの文面を入れる。
	 */
	private void fillHeadings(final int id)
	{
		for (int i = size() - 1; i >= 0; i--) {
			final int c = get(i).codePoint;
			// The top four bits pick start nodes of form E and the low 16 bits the id; a non-zero
			// id limits the fill to that heading kind.
			if (c >>> 28 != 0xE || (c & 0xFFFF) < 0x08 || (c & 0xFFFF) > 0x0A
					|| id != 0 && (c & 0xFFFF) != id)
				continue;
			final TextNode node = (TextNode) get(i);
			if (node.reading == null)
				node.reading = range(i + 1, size()).getText();
		}
	}

	private static int indexOf(final String[] names, final String name)
	{
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name))
				return i;
		}
		return -1;
	}

	private static int indexOf(final int[] values, final int value)
	{
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value)
				return i;
		}
		return -1;
	}

	/** 半角・全角の数字を読む。null は 0。 */
	private static int number(final String digits)
	{
		return digits == null ? 0 : Integer.parseInt(digits);
	}

	private ParseException unknown(final String text)
	{
		return new ParseException(this, "不明な注記［＃" + text + "］を無視します。");
	}
}
