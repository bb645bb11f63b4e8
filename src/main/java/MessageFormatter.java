/**
 * Builds one string from a pattern and eleven argument buffers. format scans the pattern once: it
 * replaces %0 to %9 and %A with the argument texts and %% with a single %, and copies any other %
 * and a trailing % unchanged. result returns the last output, and clear empties both the arguments
 * and the output. For example, "%1 wins 50%%" with args[1] = "Box 2" gives "Box 2 wins 50%".
 */
final class MessageFormatter {
    public TextBuffer[] args;
    private StringBuffer output;

    MessageFormatter() {
        args = new TextBuffer[11];
        for (int index = 0; index < 11; index++) {
            args[index] = new TextBuffer();
        }
        output = new StringBuffer();
    }

    public final void clear() {
        for (int index = 0; index < 11; index++) {
            args[index].clear();
        }
        output.setLength(0);
    }

    // %0..%9 and %A (= 10) are replaced by the arguments, %% is a literal %
    public final void format(String pattern) {
        output.setLength(0);
        int length = pattern.length();
        for (int index = 0; index < length; index++) {
            char c = pattern.charAt(index);
            if (c != '%' || index + 1 >= length) {
                output.append(c);
                continue;
            }
            char next = pattern.charAt(index + 1);
            if (next >= '0' && next <= '9') {
                output.append(args[next - '0'].getText());
                index++;
            } else if (next == 'A') {
                output.append(args[10].getText());
                index++;
            } else if (next == '%') {
                output.append('%');
                index++;
            } else {
                output.append(c);
            }
        }
    }

    public final String result() {
        return output.toString();
    }
}
