package app.manuscript;

import app.util.CodePointCursor;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses the name and the attributes of a tag.
 *
 */
public class AttributeParser {
	/**
	 * Null when the tag is malformed.
	 */
	private String tagName;

	/** The information table containing the analysis result */
	private final Map attributes = new HashMap();

	/**
	 * Analyzes the argument to create an instance of the class.
	 *
	 * @param line
	 *            The line to be analyzed, where the cursor points to the left bracket at
	 *            the tag start
	 * @exception AssertionError
	 *                when this method is called for a line that does not point to a tag
	 */
	public AttributeParser(final CodePointCursor line) {
		// Helpers signal malformed input with IllegalArgumentException, caught below. Attributes
		// stored before the failure remain.
		try {
			assert line != null;
			// These are only assertions. With them off, the first character is skipped whatever it
			// is.
			assert line.codePointAt() == '<';

			line.next();
			tagName = readTagName(line);

			/* Extracts the attributes list */
			while (true) {
				skipWhitespace(line);
				// The loop ends only at '>'. A line ending inside the tag makes skipWhitespace
				// throw, so an unclosed tag fails.
				if (line.codePointAt() == '>') {
					break;
				}

				final String key = readAttributeName(line);

				/* No value when '=' isn't appeared */
				skipWhitespace(line);
				// An attribute without '=' is stored with a null value; for example, "<img alt>"
				// maps alt to null.
				if (line.codePointAt() != '=') {
					putAttribute(key, null);
					continue;
				}
				/* Reads the value */
				line.next();
				skipWhitespace(line);
				final String value = readAttributeValue(line);

				/* Preserves the key/value pair */
				putAttribute(key, value);
			}

		} catch (final IllegalArgumentException ex) {
			/* Not a well-formed tag */
			tagName = null;
		}
	}

	/**
	 * Returns whether the tag was parsed successfully.
	 */
	public final boolean hasTagName() {
		return tagName != null;
	}

	/**
	 * Returns the tag name in this analyzer.
	 *
	 * @return the tag name in lower case, or <code>null</code> when the tag could not be
	 *         parsed
	 */
	public final String getTagName() {
		return tagName;
	}

	/**
	 * Returns the attribute value that corresponds to the given key, or <code>null</code>
	 * if no such attribute exists on the tag.
	 *
	 * @param name
	 *            The name that uniquely identifies the sought attribute
	 * @return the attribute value; <code>null</code> when no such attribute exists
	 */
	public final String getAttribute(final String name) {
		return (String) attributes.get(name);
	}

	/**
	 * Returns whether this analyzer contains the attribue that corresponds to the specified
	 * attribute name.
	 *
	 * @param name
	 *            The name that uniquely identifies the sought attribute
	 * @return <code>true</code> when and only when the specified name is found in the
	 *         attributes list, <code>false</code> otherwise
	 */
	public final boolean hasAttribute(final String name) {
		return attributes.containsKey(name);
	}

	/**
	 * Associates the specified value with the specified key in this attribute table. An
	 * existing value for the key is never overwritten.
	 *
	 * @param key
	 *            key with which the specified value is to be associated
	 * @param value
	 *            value to be associated with the specified key, or <code>null</code>
	 */
	private void putAttribute(final String key, String value) {
		/* Existing key check should be processed first */
		if (!attributes.containsKey(key)) {
			// Reached only for a new key, so the first occurrence wins: "<a x=1 x=2>" keeps "1".
			// Values are trimmed, so x=" a " stores "a".
			if (value != null) {
				/* Removes enclosing blanks */
				value = value.trim();
			}
			/* When value is null, valueless attribute is stored */
			attributes.put(key, value);
		}
	}

	/**
	 * Extracts the tag name from the given line.
	 *
	 * @param line
	 *            The line to be analyzed, where the cursor points to the position
	 *            immediately after the left bracket at the tag start
	 * @return A tag name in lower case
	 * @exception IllegalArgumentException
	 *                if the line contains a faulty template
	 */
	private static String readTagName(final CodePointCursor line) {
		final int left = line.getPosition();

		while (!line.atEnd()) {
			/* >, whitespace, or end-of-string is found */
			final int ch = line.codePointAt();
			// A name ends only at '>', a space or a tab. The cursor stays on the terminator.
			if (ch == '>' || ch == ' ' || ch == '\t') {
				final int right = line.getPosition();

				/* Rejects if this tag doesn't contain a tag name */
				if (left == right) {
					throw new IllegalArgumentException();
				}

				return line.substring(left, right).toLowerCase();
			}
			line.next();
		}
		// Reaching the line end without a terminator rejects the tag.
		throw new IllegalArgumentException();
	}

	/**
	 * Finds an attribute name from the given line.
	 *
	 * @param line
	 *            The line to be analyzed, where the cursor points to the start of the
	 *            attribute
	 * @return The name of this attribute in lower case
	 * @exception IllegalArgumentException
	 *                if the line contains a faulty template
	 */
	private static String readAttributeName(final CodePointCursor line) {
		final int left = line.getPosition();

		/* Loops until any of the separators are found */
		while (!line.atEnd()) {
			/* When >, whitespace, =, or end-of-string has appeared (as attribute delimiters) */
			final int ch = line.codePointAt();
			// '=' also ends a name, so "a=1" and "a = 1" both read the key "a".
			if (ch == '>' || ch == ' ' || ch == '\t' || ch == '=') {
				final int right = line.getPosition();

				/* When the attribute name is empty */
				if (left == right) {
					throw new IllegalArgumentException();
				}

				return line.substring(left, right).toLowerCase();
			}
			line.next();
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Decides the attribute value from the specified line.
	 *
	 * @param line
	 *            The line to be analyzed, where the cursor points to the start of the value
	 * @return The value of this attribute
	 * @exception IllegalArgumentException
	 *                if the line contains a faulty template
	 */
	private static String readAttributeValue(final CodePointCursor line) {
		// A value starting with '>' is rejected. Unquoted values reuse the tag-name reader, so
		// they end at '>', a space or a tab and are lowercased: x=ABC stores "abc".
		final int index = line.codePointAt();

		/* When attribute doesn't have a value */
		if (index == '>') {
			throw new IllegalArgumentException();
		}

		/* When the value is not quoted */
		if (index != '\"' && index != '\'') {
			/* Always terminated when reached to > */
			return readTagName(line);
		}

		// Quoted values keep their case and may contain spaces, '>' or the other quote character.
		line.next();
		final int left = line.getPosition();
		while (!line.atEnd()) {
			/* Matching quote is found (end of this literal) */
			int ch;
			if ((ch = line.codePointAt()) == index) {
				final String value = line.substring(left, line.getPosition());
				line.next();
				return value;
			}
			line.next();
		}
		throw new IllegalArgumentException();
	}

	/**
	 * Forwards the cursor at the given line, skipping all consecutive whitespace chars
	 * (space or tab).
	 *
	 * @param line
	 *            The line to be analyzed
	 * @exception IllegalArgumentException
	 *                when the end of the line is reached
	 */
	private static void skipWhitespace(final CodePointCursor line) {
		// This throws at the line end, so callers need not check atEnd afterwards.
		while (!line.atEnd()) {
			final int ch = line.codePointAt();
			if (ch != ' ' && ch != '\t') {
				return;
			}
			line.next();
		}
		throw new IllegalArgumentException();
	}
}
