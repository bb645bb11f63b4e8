final class RenderSettings {
  public byte hasFlagA;
  public byte hasFlagB;
  public byte hasFlagC;
  public byte hasFlagD;
  public byte hasFlagE;
  public byte hasFlagF;
  public byte hasFlagG;
  public Amount primary;
  public Amount secondary;

  public RenderSettings() {
    this.primary = new Amount();
    this.secondary = new Amount();
  }

  public final void reset() {
    this.primary.value = 0;
    this.secondary.value = 0;
    this.setDefaults();
  }

  public final void setDefaults() {
    this.primary.value = 0;
    this.secondary.value = 0;
    hasFlagA = 1;
    hasFlagB = 0;
    hasFlagC = 1;
    hasFlagD = 1;
    hasFlagE = 1;
    hasFlagF = 0;
    hasFlagG = 0;
    this.primary.value = 1;
    this.secondary.value = 500;
  }
}
