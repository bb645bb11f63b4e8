/**
 * Holds one hand's situation for a strategy query: card count, hand count, soft and hard totals,
 * the dealer's up rank, the first two ranks, several 0/1 markers and the bet. The constructor
 * allocates the Amount once, and reset zeroes every int and the bet's value so the instance can be
 * reused.
 */
final class RoundState {
    public int stateCode;
    public int handCount;
    public int cardCount;
    public int softTotal;
    public int hardTotal;
    public int dealerUpRank;
    public int firstRank;
    public int secondRank;
    public int bust;
    public int markedBlackjack;
    public int doubledDown;
    public int splitAces;
    public Amount betValue;

    RoundState() {
        betValue = new Amount();
    }

    public final void reset() {
        stateCode = 0;
        handCount = 0;
        cardCount = 0;
        softTotal = 0;
        hardTotal = 0;
        dealerUpRank = 0;
        firstRank = 0;
        secondRank = 0;
        bust = 0;
        markedBlackjack = 0;
        doubledDown = 0;
        splitAces = 0;
        betValue.value = 0;
    }
}
