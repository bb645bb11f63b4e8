/**
 * Base for the game's input and timer handlers: keeps the game and supplies empty callbacks for
 * subclasses to override.
 */
class EventHandler {
  public CasinoMidlet game;

  private EventHandler() {
  }

  public EventHandler(CasinoMidlet game) {
    this.game = game;
  }

  public void onEvent(int event) {
  }

  public void onRelease(int key) {
  }

  public void onTick() {
  }

  public void onCommand(int command) {
  }

  public void onKeyReleased() {
  }

  public void onPointerEvent(int key) {
  }
}
