/**
 * Holds table rule flags as bytes and a bet range as two Amount objects, created in the
 * constructor so the other methods can write their value fields.
 */
final class RenderSettings {
  public byte deckCount;
  public byte noHoleCard;
  public byte dealerHitsSoft17;
  public byte insuranceOffered;
  public byte hasFlagE;
  public byte doubleRestriction;
  public byte hasFlagG;
  public Amount minBet;
  public Amount maxBet;

  public RenderSettings() {
    this.minBet = new Amount();
    this.maxBet = new Amount();
  }

  public final void reset() {
    this.minBet.value = 0;
    this.maxBet.value = 0;
    this.setDefaults();
  }

  /**
   * Zeroes both bets, sets the rule defaults, then sets a bet range of 1 to 500.
   */
  public final void setDefaults() {
    this.minBet.value = 0;
    this.maxBet.value = 0;
    deckCount = 1;
    noHoleCard = 0;
    dealerHitsSoft17 = 1;
    insuranceOffered = 1;
    hasFlagE = 1;
    doubleRestriction = 0;
    hasFlagG = 0;
    this.minBet.value = 1;
    this.maxBet.value = 500;
  }
}
