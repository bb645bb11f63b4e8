/**
 * Keeps three byte fields for a popup and draws a fixed popup with one soft button through a
 * BaccaratTable; setContext must come before paint, because the popup text is looked up through
 * the midlet it stores.
 */
final class Painter {
  private CasinoMidlet midlet;
  public byte shown;
  public byte confirmed;
  public byte level;  // clamped to 0..1 when painting

  public final void setContext(CasinoMidlet midlet) {
    this.midlet = midlet;
    resetState();
  }

  public final void resetState() {
    this.shown = 0;
    this.confirmed = 0;
    this.level = 0;
  }

  /**
   * level is clamped first, so 5 becomes 1 and -3 becomes 0.
   */
  public final void paint(Context ctx, BaccaratTable table) {
    if (this.level < 0) {
      this.level = 0;
    }
    if (this.level > 1) {
      this.level = 1;
    }
    // Draw the popup menu background along with menu text
    table.drawPopup(180, 310, 0, " ", 0, this.midlet.strings.get(0, 239), 97, this.midlet.strings.get(0, 240), 97, this.midlet.strings.get(0, 241), 97);
    table.drawSoftButton(1);
  }

  public final void clear() {
    this.shown = 0;
    this.confirmed = 0;
    this.level = 0;
  }
}
