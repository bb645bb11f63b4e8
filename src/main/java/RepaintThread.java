/**
 * Paces frames on its own thread. Whenever the owner's nextTickTime has passed and the app is
 * shown with a canvas, it records the frame time and requests a repaint under the owner's lock;
 * otherwise it sleeps 15 ms.
 */
final class RepaintThread implements Runnable {
    private final CasinoMidlet owner;

    RepaintThread(final CasinoMidlet midlet) {
        this.owner = midlet;
    }

    public final void run() {
        while (!this.owner.shuttingDown) {
            final long now = System.currentTimeMillis();
            long delay = this.owner.nextTickTime - now;
            if (delay < 1L && !this.owner.hidden && this.owner.gameCanvas != null) {
                synchronized (CasinoMidlet.getOwner(this.owner)) {
                    CasinoMidlet.setLastFrameTime(this.owner, System.currentTimeMillis());
                    // now + Long.MAX_VALUE wraps negative, but the later nextTickTime - now wraps
                    // back to Long.MAX_VALUE minus the elapsed time. So no further repaint happens
                    // until nextTickTime is set again.
                    this.owner.nextTickTime = now + Long.MAX_VALUE;
                    this.owner.gameCanvas.repaint();
                }
            }
            else {
                // Together the two clamps make every sleep exactly 15 ms.
                if (delay > 15L) {
                    delay = 15L;
                }
                if (delay < 15L) {
                    delay = 15L;
                }
                try {
                    Thread.sleep(delay);
                }
                catch (Exception ex) {}
            }
        }
    }
}
