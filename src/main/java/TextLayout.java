/**
 * A mutable bag of twelve public int fields: a result group, position, size limits, font kind,
 * alignment, color and a measureOnly flag. reset zeroes every one of them so one instance can be
 * reused.
 */
final class TextLayout {
  public int resultX;
  public int resultY;
  public int resultRight;
  public int resultBottom;
  public int measureOnly;
  public int x;
  public int y;
  public int maxWidth;
  public int maxHeight;
  public int fontKind;
  public int align;
  public int color;

  public TextLayout() {
  }

  public final void reset() {
    this.resultX = 0;
    this.resultY = 0;
    this.resultRight = 0;
    this.resultBottom = 0;
    this.measureOnly = 0;
    this.x = 0;
    this.y = 0;
    this.maxWidth = 0;
    this.maxHeight = 0;
    this.fontKind = 0;
    this.align = 0;
    this.color = 0;
  }
}
