final class RoundState {
    public int stateCode;
    public int occupiedSeats;
    public int cardCount;
    public int softTotal;
    public int hardTotal;
    public int reserveRank;
    public int firstRank;
    public int secondRank;
    public int bust;
    public int markedBlackjack;
    public int surrendered;
    public int insuranceEligible;
    public Amount betValue;

    RoundState() {
        betValue = new Amount();
    }

    public final void reset() {
        stateCode = 0;
        occupiedSeats = 0;
        cardCount = 0;
        softTotal = 0;
        hardTotal = 0;
        reserveRank = 0;
        firstRank = 0;
        secondRank = 0;
        bust = 0;
        markedBlackjack = 0;
        surrendered = 0;
        insuranceEligible = 0;
        betValue.value = 0;
    }
}
