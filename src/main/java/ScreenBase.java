import javax.microedition.lcdui.Image;

abstract class ScreenBase {
    protected CasinoMidlet game;
    public int command;
    public int counter;
    public boolean running;
    public Image scrollbarImage;
    public Image arrowImage;
    public int nextItemIcon;
    public long timeoutAt;

    public ScreenBase(CasinoMidlet game) {
        this.game = game;
        this.running = false;
    }

    public final void changeScreen(int command) {
        if (command != 0) {
            this.command = command;
        }
        this.timeoutAt = System.currentTimeMillis() + 10000;
        if (command == -1) {
            this.running = false;
            game.requestExit();
        } else if (command != 0) {
            EventHandler screen;
            if ((screen = createScreen(command)) != null) {
                game.setScreen(screen);
            } else {
                game.clearImages();
            }
        }
        if (this.running) {
            this.running = false;
        }
    }

    protected abstract EventHandler createScreen(int command);

    public abstract void onItemSelected(int x, int y, int id);

    public abstract void onStep(int step);

    public abstract void onAction(int action);

    public int measure(int eventType, boolean selected, int layoutHint, int index) {
        return 0;
    }
}
