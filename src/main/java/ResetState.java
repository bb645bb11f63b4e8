final class ResetState {
  public int left;
  public int top;
  public int right;
  public int bottom;
  public byte flag;

  public ResetState() {
  }

  public final void reset() {
    this.left = 0;
    this.top = 0;
    this.right = 0;
    this.bottom = 0;
    this.flag = 0;
  }
}
