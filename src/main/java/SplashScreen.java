/*
 * Timed splash screen shown before a host ScreenBase takes over. onEvent loads the image, while
 * onTick redraws it, or the host's title art, and reschedules itself. onCommand turns back,
 * confirm and other input into one of three host actions once the minimum time has passed and
 * loading is idle. The first finished, armed tick writes the host's active screen id into the
 * game's pendingLoadStep. The splash ends with the success action once elapsed time passes
 * maxShowTime, ready is set and pendingLoadStep is 0.
 */
import javax.microedition.lcdui.Image;

final class SplashScreen extends EventHandler {
    private ScreenBase host;
    /**
     * Bit 0x10000 draws host title art instead of an image, 0x200 finishes by time instead of on
     * the second tick, and 0x100 top-aligns images taller than the screen.
     */
    private int flags;
    private int bgColor;
    private long minShowTime;
    private long maxShowTime;
    private int backAction;
    private int successAction;
    private int failAction;
    private String imagePath;
    private Image image;
    /**
     * Stays true unless an image is actually loaded, so drawing and release skip the image field.
     */
    private boolean imageMissing;
    private long startTime;
    private long elapsed;
    private int frameCount;
    private boolean ready;
    private boolean dismissRequested;
    private boolean armed;
    private int imageWidth;
    private int imageHeight;

    @Override
    public final void onEvent(int phase) {
        // Only .png paths are loaded, with a .jpg of the same name as fallback; other paths set
        // the size to zero and leave the image marked missing.
        if (phase == 1 && (this.flags & 0x10000) == 0) {
            if (this.imagePath.endsWith(".png")) {
                try {
                    this.image = ImageLoader.load(this.imagePath);
                } catch (Exception e) {
                }
                if (this.image == null) {
                    try {
                        this.image = ImageLoader.load(this.imagePath.substring(0, this.imagePath.length() - 4) + ".jpg");
                    } catch (Exception e) {
                    }
                }
                if (this.image == null) {
                    return;
                }
                this.imageWidth = this.image.getWidth();
                this.imageHeight = this.image.getHeight();
                this.imageMissing = false;
                return;
            }
            this.imageHeight = 0;
            this.imageWidth = 0;
        }
    }

    public final void onRelease(int force) {
        if (force != 0 && !this.imageMissing) {
            this.image = null;
        }
    }

    @Override
    public final void onCommand(int type) {
        // Every action waits for the minimum display time, a set ready flag and no pending load
        // step; only a back action of -1 skips this wait.
        boolean timeUp = System.currentTimeMillis() - this.startTime > this.minShowTime && this.ready && this.game.pendingLoadStep == 0;
        if (type == 2) {
            this.dismissRequested = true;
            if (timeUp || this.backAction == -1) {
                this.host.running = true;
                this.host.changeScreen(this.backAction);
                // Actions are zeroed after use, so a later command cannot fire them again.
                this.failAction = 0;
                this.successAction = 0;
                this.backAction = 0;
                return;
            }
            return;
        }
        if (type == 1) {
            this.dismissRequested = true;
            if (timeUp) {
                this.host.changeScreen(this.successAction);
                this.failAction = 0;
                this.successAction = 0;
                this.backAction = 0;
                return;
            }
            return;
        }
        if (this.failAction != 0) {
            this.dismissRequested = true;
            if (timeUp) {
                this.host.changeScreen(this.failAction);
                this.failAction = 0;
                this.successAction = 0;
                this.backAction = 0;
            }
        }
    }

    @Override
    public final void onTick() {
        int finished = 0;
        this.game.addButton(0, 0, 360, 640, 1, 24);
        // An early dismissal takes effect once the minimum time has passed: startTime moves back
        // by maxShowTime, so elapsed exceeds the maximum and the splash ends as soon as loading
        // allows.
        if (this.dismissRequested && this.elapsed >= this.minShowTime) {
            this.startTime -= this.maxShowTime;
            this.dismissRequested = false;
        }
        if ((this.flags & 0x200) != 0) {
            if (this.elapsed > this.maxShowTime) {
                finished = 1;
            }
        } else {
            // Without flag 0x200, the second tick counts as finished.
            if (this.frameCount++ == 1) {
                finished = 1;
            }
            this.armed = true;
        }
        if (finished != 0 && !this.ready && this.armed) {
            this.game.pendingLoadStep = this.host.activeScreenId;
            this.ready = true;
        }
        if ((this.flags & 0x10000) != 0) {
            this.host.drawTitleArt(this.host.activeScreenId);
        } else {
            int x = (360 - this.imageWidth) >> 1;
            // Tall images with flag 0x100 are drawn from the top; otherwise images are centred, so
            // a height of 800 without the flag gives y -80.
            int y = ((this.flags & 0x100) == 0 || 640 >= this.imageHeight) ? (640 - this.imageHeight) >> 1 : 0;
            this.game.setColor(this.bgColor);
            this.game.fillRect(0, 0, 360, 640);
            if (!this.imageMissing) {
                this.game.drawImageAt(this.image, x, y);
            }
        }
        // The clock starts on the first tick, so the first frame measures 0 elapsed.
        if (this.startTime == 0) {
            this.startTime = System.currentTimeMillis();
        }
        this.elapsed = System.currentTimeMillis() - this.startTime;
        // The tick is rescheduled until the maximum time has passed, ready is set and no load step
        // is pending; title-art mode uses the shorter delay.
        if (this.elapsed <= this.maxShowTime || !this.ready || this.game.pendingLoadStep != 0) {
            int delay = 200;
            if ((this.flags & 0x10000) != 0) {
                delay = 16;
            }
            this.game.scheduleTick(delay, true);
            return;
        }
        this.host.changeScreen(this.successAction);
    }

    public SplashScreen(CasinoMidlet game, ScreenBase next, int bgColor, long minTime, long maxTime, int defaultAction, int successAction, int failAction, String imagePath, int flags) {
        super(game);
        this.host = next;
        this.bgColor = bgColor;
        this.minShowTime = minTime;
        this.maxShowTime = maxTime;
        this.backAction = defaultAction;
        this.successAction = successAction;
        this.failAction = failAction;
        this.imagePath = imagePath;
        this.imageMissing = true;
        this.flags = flags;
        this.startTime = 0;
        this.elapsed = 0;
        this.dismissRequested = false;
        this.armed = false;
        this.frameCount = 0;
        this.ready = false;
    }
}
