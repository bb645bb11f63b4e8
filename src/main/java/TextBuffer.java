/**
 * Builds text in one StringBuffer that it owns. append, appendInt and appendDigit add to the end,
 * while setText and setNumber clear it first. appendDigit adds the character '0' + digit, so only
 * 0..9 give a single digit. getText returns the current contents as a String.
 */
final class TextBuffer {
    private StringBuffer buffer = new StringBuffer();

    public final void clear() {
        buffer.setLength(0);
    }

    public final void append(char c) {
        buffer.append(c);
    }

    public final void append(String text) {
        buffer.append(text);
    }

    public final void appendInt(int value) {
        buffer.append(value);
    }

    public final void appendDigit(int digit) {
        buffer.append((char)('0' + digit));
    }

    public final String getText() {
        return buffer.toString();
    }

    public final void setText(String text) {
        buffer.setLength(0);
        buffer.append(text);
    }

    public final void setNumber(int value) {
        buffer.setLength(0);
        buffer.append(value);
    }
}
