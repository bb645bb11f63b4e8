/**
 * Pulls XML tokens out of a byte buffer, one per call to next(), after setInput has loaded the
 * buffer and skipped the XML declaration. Characters are read as UTF-16 little-endian when the
 * data starts with a byte order mark and as one byte each otherwise, with comments skipped and
 * references replaced as they are read. Each token only records byte offsets, which matchesText,
 * getTextInto and getIntValue decode again from the buffer. skipSubTree runs a copy ahead to jump
 * to an element's closing tag.
 */
final class XmlTokenizer {
  /**
   * State codes returned by getState. END is also set when data runs out or input is malformed,
   * and next() leaves it unchanged, so it lasts until setInput is called again.
   */
  private static final int START = -1;
  private static final int END = 0;
  private static final int START_TAG = 1;
  private static final int END_TAG = 2;
  private static final int ATTRIBUTE = 3;
  private static final int START_TAG_END = 4;
  private static final int TEXT = 5;

  private byte[] data = null;
  private int length = 0;
  /**
   * True when the last character came from a reference, so a decoded "&lt;" is never taken for a
   * tag opener and "&quot;" never closes a quoted value.
   */
  private boolean escaped;
  private boolean done;
  /**
   * 2 means two bytes per character, low byte first; 1 means one byte per character.
   */
  private int bytesPerChar;
  /**
   * Byte offsets into data, start inclusive and end exclusive, for the tag name, attribute name,
   * and value or text spans.
   */
  private int tagStartOffset;
  private int tagEndOffset;
  private int attrOpenOffset;
  private int attrCloseOffset;
  private int valueStartOffset;
  private int valueEndOffset;
  private int state;
  /**
   * previousPosition is the committed read point; position is a scratch cursor that peeks advance.
   * readNextChar and next() both rewind position to previousPosition first, so any uncommitted
   * peek is dropped.
   */
  private int previousPosition;
  private int position;

  public XmlTokenizer() {
  }

  /**
   * Must be called before next(); it leaves state START, or END when the first non-whitespace
   * after the declaration is not '<'.
   */
  public final void setInput(byte[] buffer, int len) {
    data = buffer;
    length = len;
    position = 0;
    previousPosition = 0;
    done = false;
    bytesPerChar = 2;
    state = START;

    // detect encoding via BOM
    char firstChar = readChar();
    if (firstChar != 0xfeff) {
      bytesPerChar = 1;
      previousPosition = 0;
    }

    // skip past the "?>" that closes the XML declaration
    char prev = ' ';
    char curr;
    while ((curr = readNextChar()) != 0xffff && !(prev == '?' && curr == '>')) {
      prev = curr;
    }
    skipWhitespace();

    // the document has to go on with '<'
    if (readChar() != '<') {
      state = END;
    }
  }

  /**
   * Copies every cursor, offset and flag, sharing the same data array, so skipSubTree can run
   * ahead and later adopt the result.
   */
  private void copyFrom(XmlTokenizer other) {
    this.data = other.data;
    this.length = other.length;
    this.position = other.position;
    this.previousPosition = other.previousPosition;
    this.escaped = other.escaped;
    this.done = other.done;
    this.bytesPerChar = other.bytesPerChar;
    this.tagStartOffset = other.tagStartOffset;
    this.tagEndOffset = other.tagEndOffset;
    this.attrOpenOffset = other.attrOpenOffset;
    this.attrCloseOffset = other.attrCloseOffset;
    this.valueStartOffset = other.valueStartOffset;
    this.valueEndOffset = other.valueEndOffset;
    this.state = other.state;
  }

  /**
   * Reads one raw character at position. Past the end it returns 0xffff and sets END and done; in
   * two-byte mode a lone trailing byte gives the same result.
   */
  private char readChar() {
    char result;

    if (position >= length) {
      result = 0xffff;
      state = END;
      done = true;
    } else {
      result = (char)(data[position++] & 0xff);
      if (bytesPerChar == 2) {
        if (position >= length) {
          result = 0xffff;
          state = END;
          done = true;
        } else {
          result |= (data[position++] & 0xff) << 8;
        }
      }
    }

    return result;
  }

  /**
   * Commits previousPosition to the first character that is not space, tab, CR or LF. Because it
   * reads decoded characters, a comment followed by whitespace is consumed with it, while a
   * comment followed by other text is left in place.
   */
  private void skipWhitespace() {
    while (true) {
      int savedPosition = position;
      if (position < length) {
        // nothing to do
      } else {
        position = savedPosition;
        previousPosition = position;
        return;
      }

      char c = readDecodedChar();
      if (c != ' ' && c != '\t' && c != '\n' && c != '\r') {
        position = savedPosition;
        previousPosition = position;
        return;
      }
    }

  }

  /**
   * Advances position but not previousPosition. An unknown or broken reference sets END and
   * returns 0xffff.
   */
  private char readDecodedChar() {
    char result;

    // skip comments
    escaped = false;
    int start = position;
    // A '<' followed by '!' starts a skipped section ending at the next '>', so "<!--x-->A" yields
    // 'A'; any other '<' is re-read and returned as is.
    if ((result = readChar()) == '<') {
      if (readChar() == '!') {
        char c;
        do {
          if ((c = readChar()) == '>') {
            break;
          }
        } while (c != 0xffff);
        if (c == 0xffff) {
          return 0xffff;
        }
        // read character after '>'
        result = readChar();
      } else {
        // no comment
        position = start;
        result = readChar();
      }
    }

    // handle escaped characters
    if (result == '&') {
      escaped = true;
      if ((result = readChar()) == 'a') {
        if ((result = readChar()) == 'm') {
          if (readChar() != 'p') {
            state = END;
            return 0xffff;
          }
          if (readChar() != ';') {
            state = END;
            return 0xffff;
          }
          // decode "&amp;"
          result = '&';
        } else if (result == 'p') {
          if (readChar() != 'o') {
            state = END;
            return 0xffff;
          }
          if (readChar() != 's') {
            state = END;
            return 0xffff;
          }
          if (readChar() != ';') {
            state = END;
            return 0xffff;
          }
          // decode "&apos;"
          result = '\'';
        } else {
          state = END;
          return 0xffff;
        }
      } else if (result == 'q') {
        if (readChar() != 'u') {
          state = END;
          return 0xffff;
        }
        if (readChar() != 'o') {
          state = END;
          return 0xffff;
        }
        if (readChar() != 't') {
          state = END;
          return 0xffff;
        }
        if (readChar() != ';') {
          state = END;
          return 0xffff;
        }
        // decode "&quot;"
        result = '"';
      } else if (result == 'l') {
        if (readChar() != 't') {
          state = END;
          return 0xffff;
        }
        if (readChar() != ';') {
          state = END;
          return 0xffff;
        }
        // decode "&lt;"
        result = '<';
      } else if (result == 'g') {
        if (readChar() != 't') {
          state = END;
          return 0xffff;
        }
        if (readChar() != ';') {
          state = END;
          return 0xffff;
        }
        // decode "&gt;"
        result = '>';
      } else if (result == '#') {
        // Digits after 'x' accumulate in base 16, others in base 10, up to ';': "&#65;" gives 65
        // and "&#x41;" gives 4*16+1 = 65, both 'A'. The char cast keeps only the low 16 bits.
        char nextChar = readChar();
        int accumulator = 0;
        char digit;
        if (nextChar == 'x') {
          digit = readChar();
          for (;;) {
            if (digit == ';') {
              break;
            }
            if (digit >= '0' && digit <= '9') {
              accumulator = (accumulator * 16) + (digit - '0');
            } else if (digit >= 'a' && digit <= 'f') {
              accumulator = (accumulator * 16) + (digit - 'a' + 10);
            } else {
              if (digit < 'A' || digit > 'F') {
                state = END;
                return 0xffff;
              }
              accumulator = (accumulator * 16) + (digit - 'A' + 10);
            }
            digit = readChar();
          }
        } else {
          digit = nextChar;
          for (;;) {
            if (digit == ';') {
              break;
            }
            if (digit < '0' || digit > '9') {
              state = END;
              return 0xffff;
            }
            accumulator = (accumulator * 10) + (digit - '0');
            digit = readChar();
          }
        }
        result = (char)accumulator;
      } else {
        state = END;
        return 0xffff;
      }
    }
    return result;
  }

  /**
   * The committing read: starts at previousPosition and saves where it ended as the new
   * previousPosition.
   */
  private char readNextChar() {
    position = previousPosition;
    char result = readDecodedChar();
    previousPosition = position;
    return result;
  }

  /**
   * Expects '<' at position, consumes it and any whitespace, then records the name up to the first
   * space, tab, CR, LF, '/' or '>'. For "<item id='3'>" the span is "item" and the cursor ends on
   * the 'i' of id.
   */
  private void readTagName() {
    if (readDecodedChar() != '<') {
      state = END;
      return;
    }

    readNextChar();
    skipWhitespace();
    tagStartOffset = previousPosition;

    // read tag name
    char c;
    while (true) {
      tagEndOffset = previousPosition;
      if ((c = readDecodedChar()) == ' ' || c == '\t' || c == '/' || c == '>' || c == '\r' || c == '\n') {
        break;
      }
      if (done) {
        return;
      }
      readNextChar();
    }

    position = previousPosition;
    state = START_TAG;
    skipWhitespace();
  }

  /**
   * Recognises "</name>" at the committed point; for "</item >" the name span is "item", ending at
   * the first space or tab or else at '>'. Without an unescaped '<' then '/', it restores
   * previousPosition and returns false; reaching the end before '>' sets END.
   */
  private boolean readEndTag() {
    int saved = previousPosition;
    if (readDecodedChar() != '<' || escaped) {
      previousPosition = saved;
      return false;
    }

    readNextChar();
    skipWhitespace();

    // check for closing tag '/'
    if (readNextChar() == '/') {
      tagStartOffset = previousPosition;
      char c;
      tagEndOffset = 0;
      do {
        int current = previousPosition;
        if ((c = readNextChar()) == ' ' || c == '\t') {
          if (tagEndOffset == 0) {
            tagEndOffset = current;
          }
        }
        if (c == '>') {
          if (tagEndOffset == 0) {
            tagEndOffset = current;
          }
          skipWhitespace();
          state = END_TAG;
          return true;
        }
      } while (c != 0xffff);
      state = END;
      return false;
    } else {
      previousPosition = saved;
      return false;
    }
  }

  /**
   * Reads the next item inside a start tag and always returns true. For id="7" the name span runs
   * from the saved offset to before '=' and the value span lies between the quotes; '>' gives
   * START_TAG_END. Running out of data before '=', or a character other than ' or " after it, sets
   * END.
   */
  private boolean readAttribute() {
    int saved = previousPosition;
    char c = readNextChar();

    // check for "/>"
    if (c == '/') {
      if (readNextChar() == '>') {
        if (state != START_TAG_END) {
          // report the end of the start tag first, the "/>" is read again on the next call
          state = START_TAG_END;
          previousPosition = saved;
          return true;
        }
        state = END_TAG;
      } else {
        state = END;
      }
    } else if (c != '>') {
      state = ATTRIBUTE;
      attrOpenOffset = saved;

      while (true) {
        attrCloseOffset = previousPosition;
        if ((c = readNextChar()) == '=') {
          break;
        }
        if (c == 0xffff) {
          state = END;
          return true;
        }
      }

      char quote;
      if ((quote = readNextChar()) != '\'' && quote != '"') {
        state = END;
        return true;
      }
      valueStartOffset = previousPosition;

      do {
        valueEndOffset = previousPosition;
        if ((c = readNextChar()) == quote && !escaped) {
          skipWhitespace();
          return true;
        }
      } while (c != 0xffff);
      state = END;
      return true;
    } else {
      state = START_TAG_END;
    }
    skipWhitespace();
    return true;
  }

  /**
   * Peeks for an unescaped '<' not followed by '/'; on success it rewinds and parses the tag name,
   * otherwise it rewinds and returns false, leaving end tags for readEndTag.
   */
  private boolean tryStartTag() {
    if (readDecodedChar() != '<' || escaped || readDecodedChar() == '/') {
      position = previousPosition;
      return false;
    } else {
      position = previousPosition;
      this.readTagName();
      return true;
    }
  }

  /**
   * Start tags go through START_TAG, one ATTRIBUTE per attribute, then START_TAG_END; "<a/>" then
   * gives END_TAG, while "<a>" goes on to an end tag, a child start tag or text. After TEXT only a
   * tag may follow, otherwise END.
   */
  public final void next() {
    position = previousPosition;

    switch (state) {
      case START:
        readTagName();
        break;
      case START_TAG:
      case ATTRIBUTE:
        readAttribute();
        break;
      case TEXT:
        if (!readEndTag()) {
          position = previousPosition;
          if (!tryStartTag()) {
            state = END;
          }
        }
        break;
      case START_TAG_END: {
        int tmpPos = previousPosition;

        boolean match = false;
        if (readNextChar() == '/') {
          if (readNextChar() == '>') {
            state = END_TAG;
            skipWhitespace();
            match = true;
          } else {
            state = END;
            previousPosition = tmpPos;
          }
        } else {
          previousPosition = tmpPos;
        }

        if (match) {
          break;
        }
        position = previousPosition;
      }
        // fall through
      case END_TAG:
        if (readEndTag()) {
          break;
        }
        position = previousPosition;

        if (tryStartTag()) {
          break;
        }
        position = previousPosition;

        // Anything else is text up to the next unescaped '<'; if data ends first, state becomes
        // END and no text is reported.
        valueStartOffset = previousPosition;
        char c;
        do {
          valueEndOffset = previousPosition;
          if ((c = readNextChar()) == 0xffff) {
            state = END;
            break;
          }
          if (c == '<' && !escaped) {
            state = TEXT;
            position = previousPosition = valueEndOffset;

            // cut the text off at its first line break
            int tmpStart = valueStartOffset;
            int tmpEnd = valueEndOffset;
            int tmpPos = previousPosition;
            position = tmpStart;
            previousPosition = tmpStart;

            int textEnd;
            // Rescans the span from its start, so "Hello\nWorld" before '<' is cut to "Hello",
            // then puts the committed point back on the '<'.
            while (true) {
              if (previousPosition >= tmpEnd) {
                position = tmpPos;
                previousPosition = tmpPos;
                textEnd = tmpEnd;
                break;
              }
              int lineEnd = previousPosition;
              char lineChar = readNextChar();
              if (lineChar == '\r' || lineChar == '\n') {
                position = tmpPos;
                previousPosition = tmpPos;
                textEnd = lineEnd;
                break;
              }
            }
            valueEndOffset = textEnd;
            break;
          }
        } while (c != 0xffff);
        break;
      default:
        break;
    }

    if (state != END) {
      skipWhitespace();
    }
  }

  /**
   * Call while on a start tag, which depth 1 stands for. For "<a>5<b/></a>" the copy sees text "5"
   * at depth 1, b raising depth to 2, its END_TAG back to 1 and </a> to 0. This tokenizer then
   * takes the copy's state on that end tag, with the value span set to the last text directly
   * inside, or 0..0 if there was none. If END comes first, this tokenizer is left unchanged.
   */
  public final void skipSubTree() {
    // copy tokenizer so we can dig deeper without affecting the caller's state
    XmlTokenizer lookAhead = new XmlTokenizer();
    lookAhead.copyFrom(this);
    int depth = 1;

    // offsets of the last text directly inside the skipped element
    int lastTextStart = 0;
    int lastTextEnd = 0;

    do {
      lookAhead.next();

      switch (lookAhead.state) {
        case START_TAG:
          depth++;
          break;
        case END_TAG:
          depth--;
          if (depth == 0) {
            copyFrom(lookAhead);
            valueStartOffset = lastTextStart;
            valueEndOffset = lastTextEnd;
            return;
          }
          break;
        case TEXT:
          if (depth == 1) {
            lastTextStart = lookAhead.valueStartOffset;
            lastTextEnd = lookAhead.valueEndOffset;
          }
          break;
        default:
          break;
      }
    } while (lookAhead.state != END);
  }

  /**
   * Compares the decoded tag name span with compare and then restores the cursors. Length and
   * characters must both agree: "item" fails against "items" because only 4 of 5 characters are
   * consumed, and against "ite" because the span is longer.
   */
  public final boolean matchesText(String compare) {
    int textStart = tagStartOffset;
    int textEnd = tagEndOffset;

    // store original offsets
    boolean ret = true;
    int compareLength = compare.length();
    int savedPosition = previousPosition;
    position = textStart;
    previousPosition = textStart;

    int i;
    for (i = 0; previousPosition < textEnd; i++) {
      if (i >= compareLength) {
        ret = false;
        break;
      }

      char c;
      if ((c = readNextChar()) != compare.charAt(i)) {
        ret = false;
        break;
      }
    }

    position = savedPosition;
    previousPosition = savedPosition;

    if (i != compareLength) {
      ret = false;
    }
    return ret;
  }

  /**
   * Replaces target's contents with the decoded value span, so attribute values, text tokens and
   * skipSubTree results come out with references resolved.
   */
  public final void getTextInto(StringBuffer target) {
    target.setLength(0);

    // store current read pos
    int savedPosition = previousPosition;
    previousPosition = position = valueStartOffset;

    // read through text
    while (previousPosition < valueEndOffset) {
      char c = readNextChar();
      target.append(c);
    }

    position = savedPosition;
    previousPosition = savedPosition;
  }

  /**
   * Parses the value span as a decimal int with an optional leading '-': "-42" gives -42, while
   * "4a" or an empty span gives 0. Larger numbers wrap in int arithmetic without error, and the
   * cursors are restored afterwards.
   */
  public final int getIntValue(int ignored) {
    if (valueEndOffset <= valueStartOffset) {
      return 0;
    }

    int value = 0;
    int savedPreviousPosition = previousPosition;
    previousPosition = position = valueStartOffset;

    // parse digits
    boolean isNegative = false;
    boolean first = true;
    while (previousPosition < valueEndOffset) {
      char c = readNextChar();
      if (first && c == '-') {
        isNegative = true;
        continue;
      }
      if (c < '0' || c > '9') {
        value = 0;
        break;
      }
      first = false;
      value = value * 10 + (c - '0');
    }

    position = savedPreviousPosition;
    previousPosition = savedPreviousPosition;

    return isNegative ? -value : value;
  }

  public final int getState() {
    return state;
  }
}
