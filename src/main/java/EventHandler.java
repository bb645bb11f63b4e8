class EventHandler {
  public gs60bjc2 game;

  private EventHandler() {
  }

  public EventHandler(gs60bjc2 game) {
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

  public void onIdle() {
  }

  public void onRepeat(int key) {
  }
}
