package app.manuscript;

import util.IoUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Reads a manuscript text file line by line, extracting the title and credits from its
 * header.
 */
public class ManuscriptReader implements Closeable {
  /**
   * Set to null by close, so any read after that fails.
   */
  private LineNumberReader reader = null;

  /**
   * Lines that have been read ahead but not yet returned; used both as a queue and as a
   * stack.
   */
  private ArrayDeque pendingLines = new ArrayDeque();

  /**
   * Each field stays null when the header does not supply it.
   */
  private String title = null, romanName = null, author = null, fallbackCredit = null,
      editor = null, translator = null, editTranslator = null;

  private boolean skippingHeader = false;

  /**
   * This parser is static, so all readers share its state.
   */
  private static AnnotationParser annotationParser = new AnnotationParser();

  /** Separators for header and body */
  private static final Pattern separatorPattern = Pattern.compile("-{10,}");

  /** Original Japanese strings for credit roles */
  private static final Pattern creditRolePattern = Pattern.compile("(\u6821\u8a02|\u7de8|\u7de8\u96c6)$");

  /**
   * Returns a reader for reading a source file.
   *
   * @param file
   *          the file to be read
   * @param charset
   *          encoding of the file, or <code>null</code> if the default charset on the
   *          system is used
   * @throws FileNotFoundException
   *           when the file name denotes a non-existing file
   * @throws UnsupportedEncodingException
   *           when an unknown charset name was given
   */
  public ManuscriptReader(final File file, final String charset) throws IOException {
    if (charset == null) {
      reader = new LineNumberReader(new FileReader(file));
    } else {
      reader =
          new LineNumberReader(new InputStreamReader(new FileInputStream(file), charset));
    }

    // The header is read at construction, so the getters are ready at once and the first body
    // lines are already queued.
    readHeader();
  }

  /**
   * Closes this stream; once closed, methods of this stream cannot be used any more.
   *
   * @see java.io.Reader#close()
   */
  @Override
  public void close() {
    IoUtils.closeQuietly(reader);
    reader = null;
  }

  /**
   * Extract title and credits.
   *
   * @throws IOException
   *           if error.
   */
  private void readHeader() throws IOException {
    String line;
    do {
      // Leading blank lines are queued, so readNext returns them as well.
      if ((line = reader.readLine()) == null) {
        /* The document is vacant */
        return;
      }
      if (line.trim().equals("")) {
        /* Adds the empty line to the line queue */
        pendingLines.add(new TokenList(line, reader.getLineNumber()));
      } else {
        break;
      }
    } while (true);

    /* Collects header lines up to an empty line, a separator or line 10 */
    while (true) {
      // A separator ends the header at once. Credits come from the lines queued so far, and the
      // text up to the next separator is skipped.
      if (separatorPattern.matcher(line).matches()) {
        parseCreditLines();
        skipToBody();
        return;
      }
      final TokenList item = new TokenList(line, reader.getLineNumber());
      pendingLines.add(item);
      // Collection stops at an empty line or at line 10. For example, a header of 12 non-blank
      // lines stops after line 10.
      if (item.isEmpty() || reader.getLineNumber() >= 10) {
        break;
      }
      // At end of file credits are never parsed, so the title stays null.
      if ((line = reader.readLine()) == null) {
        return;
      }
    }

    // Later lines up to line 10 are queued as ordinary lines unless a separator appears.
    parseCreditLines();

    /*
     * Continues reading the header until a separator or line 10 is reached.
     */
    while (reader.getLineNumber() < 10) {
      if ((line = reader.readLine()) == null) {
        /* Reaches the end of the file */
        return;
      }
      if (separatorPattern.matcher(line).matches()) {
        skipToBody();
        return;
      }
      pendingLines.add(new TokenList(line, reader.getLineNumber()));
    }
  }

  /**
   * Extracts the title and credits from the queued header lines, depending on the number
   * of lines between the first and the last non-empty one.
   */
  private void parseCreditLines() {
    final TokenList lines[] =
        (TokenList[]) pendingLines.toArray(new TokenList[pendingLines.size()]);

    /* Skips preceding empty lines */
    int start = -1;
    for (int i = 0; i < lines.length; i++) {
      if (!lines[i].isEmpty()) {
        start = i;
        break;
      }
    }
    if (start == -1) {
      /* Empty lines only */
      return;
    }

    /* Retrieves the end of the last non-empty line */
    int end = -1;
    for (int i = lines.length - 1; i >= 0; i--) {
      if (!lines[i].isEmpty()) {
        end = i + 1;
        break;
      }
    }
    assert end != -1;

    title = lines[start].getText();
    // Blank lines inside the range are counted. For example, a first non-empty index of 1 and an
    // end of 5 gives a count of 4.
    final int nodeCount = end - start;
    switch (nodeCount) {
    // Counts of 1 or more than 6 set only the title.
    case 6:
      /*
       * title, romanName, author, (unused line), fallbackCredit, creditRole
       */
      romanName = lines[start + 1].getText();
      author = lines[start + 2].getText();
      // The fourth of six lines is read but not stored.
      lines[start + 3].getText();
      fallbackCredit = lines[start + 4].getText();

      classifyRole(lines[start + 5].getText());
      break;

    case 5:
      /*
       * title, romanName, author, fallbackCredit, creditRole
       */
      romanName = lines[start + 1].getText();
      author = lines[start + 2].getText();
      fallbackCredit = lines[start + 3].getText();

      classifyRole(lines[start + 4].getText());
      break;

    case 4:
      // The second line becomes the roman name if isAscii holds, otherwise the author.
      if (isAscii(lines[start + 1].getText())) {
        romanName = lines[start + 1].getText();
      } else {
        author = lines[start + 1].getText();
      }
      // classifyRole stores the fourth line in a credit field before the role is tested. The third
      // line then becomes the author only if the role is AUTHOR and the author is still unset.
      final CreditRole role = classifyRole(lines[start + 3].getText());
      if (role == CreditRole.AUTHOR) {
        if (author == null) {
          author = lines[start + 2].getText();
        }
      } else {
        assert fallbackCredit == null;
        fallbackCredit = lines[start + 2].getText();
      }
      break;

    case 3:
      final String sndline = lines[start + 1].getText();
      final CreditRole role3 = classifyRole(lines[start + 2].getText());

      if (isAscii(sndline)) {
        romanName = sndline;
      } else if (role3 == CreditRole.AUTHOR) {
        author = sndline;
      } else {
        assert fallbackCredit == null;
        fallbackCredit = sndline;
      }
      break;

    case 2:
      classifyRole(lines[start + 1].getText());
      break;
    }
  }

  /**
   * Classifies a credit line by its ending and stores it in the matching field if that is
   * still unset.
   *
   * @param creditRole
   *          the credit line
   * @return role
   */
  private CreditRole classifyRole(final String creditRole) {
    // The two-character ending is tested first because it ends with the one-character ending
    // tested next; otherwise it would classify as TRANSLATOR.
    if (creditRole.endsWith("\u7de8\u8a33")) {
      if (editTranslator == null) {
        editTranslator = creditRole;
      }
      return CreditRole.EDIT_TRANSLATOR;
    } else if (creditRole.endsWith("\u8a33")) {
      if (translator == null) {
        translator = creditRole;
      }
      return CreditRole.TRANSLATOR;
    } else if (creditRolePattern.matcher(creditRole).find()) {
      if (editor == null) {
        editor = creditRole;
      }
      return CreditRole.EDITOR;
    } else {
      // Unmatched lines count as AUTHOR. In every branch the first stored value wins.
      if (fallbackCredit == null) {
        fallbackCredit = creditRole;
      }
      return CreditRole.AUTHOR;
    }
  }

  /**
   * Returns whether all characters of this string are below U+2030.
   *
   * @param s
   *          the string to be judged
   * @return whether the string contains only characters below U+2030
   * @exception NullPointerException
   *              when the argument is <code>null</code>
   */
  private static boolean isAscii(final String s) {
    // This compares UTF-16 units. Surrogates of supplementary characters fail, while U+00E9
    // passes.
    final int length = s.length();
    for (int i = 0; i < length; i++) {
      if (s.charAt(i) >= '\u2030')
        return false;
    }
    return true;
  }

  /**
   * Skips the lines up to the next separator, then queues the first non-empty line after
   * it.
   */
  private void skipToBody() throws IOException {
    // The flag stays true if the file ends before a closing separator.
    skippingHeader = true;

    /*
     * Reads forward until a separator is found.
     */
    String line;
    // Reading starts after the separator that opened the skip, so the next separator closes the
    // header.
    if ((line = reader.readLine()) == null) {
      return;
    }

    while (!separatorPattern.matcher(line).matches()) {
      if ((line = reader.readLine()) == null) {
        return;
      }
    }

    skippingHeader = false;

    // Blank lines after the closing separator are dropped, unlike leading blanks in readHeader.
    do {
      if ((line = reader.readLine()) == null) {
        return;
      }
    } while (line.trim().equals("")); /* Skips blank lines */

    /* Saves the current line as the pending line */
    pendingLines.add(new TokenList(line, reader.getLineNumber()));
  }

  /**
   * Reads the next line, letting the annotation parser join following lines to it where it
   * needs them.
   *
   * @return the line; <code>null</code> when end of the file is detected
   * @exception IOException
   *              When errors occured while reading
   */
  public final TokenList readNext() throws IOException {
    final TokenList first = pollLine();
    if (first == null) {
      return null;
    }
    // While the parser asks for more, following lines are fed to it. At end of file the first line
    // is returned as it is.
    annotationParser.parse(first);

    while (annotationParser.hasPendingNode()) {
      final TokenList node = pollLine();
      if (node == null) {
        /* End of file */
        return first;
      }
      annotationParser.feed(node);
    }

    if (annotationParser.hasSegments()) {
      final ArrayList list = annotationParser.getSegments();
      // Segments are pushed in reverse so the first one is polled first.
      for (int i = list.size() - 1; i >= 0; i--) {
        pendingLines.push(list.get(i));
      }
    }

    // After a finished annotation, one following empty line is consumed. A non-empty line is
    // pushed back.
    if (annotationParser.isFinished()) {
      final TokenList next = pollLine();
      if (next == null || next.isEmpty()) {
        /* This line is over; empty line */
        return first;
      }
      pendingLines.push(next);
    }
    return first;
  }

  /**
   * Returns a line from the pending lines, or when it is empty, a newly-read line.
   *
   * @return a line or <code>null</code> when the stream has reached its end
   * @exception IOException
   *              when errors occured while reading
   */
  private TokenList pollLine() throws IOException {
    TokenList line;
    // Queued and pushed-back lines take precedence over reading from the file.
    if ((line = (TokenList) pendingLines.poll()) != null) {
      return line;
    } else {
      String s;
      if ((s = reader.readLine()) == null) {
        /* Ends scanning */
        return null;
      }
      // After readLine, the reader's line number is the 1-based number of the line just read.
      return new TokenList(s, reader.getLineNumber());
    }
  }

  /**
   * Returns the title name on the header.
   *
   * @return the title; or <code>null</code> when the header has none
   */
  public final String getTitle() {
    return title;
  }

  public final String getRomanName() {
    return romanName;
  }

  /**
   * Returns the author name on the header.
   *
   * @return the author of this document; <code>null</code> when the header has none
   */
  public final String getAuthor() {
    return author;
  }

  /**
   * Returns the credit on the header.
   *
   * @return the credit of this document; <code>null</code> when the header has none
   */
  public final String getCredit() {
    return fallbackCredit;
  }

  /**
   * @return whether the header was not followed by a closing separator
   */
  public final boolean isSkippingHeader() {
    return skippingHeader;
  }
}
