/*
 * Base for screen controllers that turn numeric commands into screens. changeScreen records a
 * nonzero command as the active screen id and asks the subclass for a handler; -1 exits, and 0
 * only refreshes the timestamp. Subclasses supply item, loading and title-art callbacks.
 */
import javax.microedition.lcdui.Image;

abstract class ScreenBase {
    protected CasinoMidlet game;
    public int activeScreenId;
    public int selectedRow;
    public boolean running;
    public Image softKeyImage;
    public Image arrowImage;
    public int nextItemIcon;
    public long shownAt;

    public ScreenBase(CasinoMidlet game) {
        this.game = game;
        this.running = false;
    }

    public final void changeScreen(int command) {
        if (command != 0) {
            this.activeScreenId = command;
        }
        // shownAt is set ten seconds ahead on every call, including command 0.
        this.shownAt = System.currentTimeMillis() + 10000;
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

    public abstract void onItemSelected(int index, int action, int value);

    public abstract void runLoadStep(int step);

    public abstract void drawTitleArt(int screenId);

    public int drawItemDecoration(int screenId, boolean draw, int y, int index) {
        return 0;
    }
}
