final class Painter {
  private gs60bjc2 midlet;
  public byte modeA;
  public byte modeB;
  public byte level;  // clamped to 0..1 when painting

  public final void setContext(gs60bjc2 midlet) {
    this.midlet = midlet;
    resetState();
  }

  public final void resetState() {
    this.modeA = 0;
    this.modeB = 0;
    this.level = 0;
  }

  public final void paint(Context ctx, BaccaratTable table) {
    if (this.level < 0) {
      this.level = 0;
    }
    if (this.level > 1) {
      this.level = 1;
    }
    // Draw the popup menu background along with menu text
    table.drawPopupMenu(180, 310, 0, " ", 0, this.midlet.strings.getString(0, 239), 97, this.midlet.strings.getString(0, 240), 97, this.midlet.strings.getString(0, 241), 97);
    table.drawHudBar(1);
  }

  public final void clear() {
    this.modeA = 0;
    this.modeB = 0;
    this.level = 0;
  }
}
