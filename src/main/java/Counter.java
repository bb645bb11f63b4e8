/**
 * Pairs a player's bankroll amount with the text buffer holding its name.
 */
final class Counter {
    public Amount bankroll;
    public TextBuffer name;

    Counter() {
        bankroll = new Amount();
        name = new TextBuffer();
    }
}
