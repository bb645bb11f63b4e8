/*
 * Runs background work every 50 ms until stopLoading is set. Each pass first runs a load step
 * handed over through pendingLoadStep, then starts any Player the sound manager has queued.
 * Exceptions from both are swallowed so the loop keeps going.
 */
import javax.microedition.media.Player;

final class SoundPlayerThread implements Runnable {
    private final CasinoMidlet owner;

    SoundPlayerThread(final CasinoMidlet midlet) {
        this.owner = midlet;
    }

    public final void run() {
        while (!this.owner.stopLoading) {
            if (this.owner.pendingLoadStep != 0) {
                try {
                    CasinoMidlet.getOwner(this.owner).menuState.runLoadStep(this.owner.pendingLoadStep);
                }
                catch (Exception ex) {}
                // The step is cleared after it runs even if it threw, so a failed step is not
                // retried.
                this.owner.pendingLoadStep = 0;
            }
            try {
                if (this.owner.soundManager != null) {
                    final AudioPlayer audio = this.owner.soundManager;
                    Player nativePlayer = null;
                    // The player is taken and its slot nulled under audio.lock, so each queued
                    // Player is started once. start() runs outside the lock, and locked stays true
                    // for that span.
                    synchronized (audio.lock) {
                        if (audio.player != null) {
                            nativePlayer = audio.player;
                            audio.locked = true;
                            audio.player = null;
                        }
                    }
                    if (nativePlayer != null) {
                        try {
                            nativePlayer.start();
                        }
                        catch (Exception ex) {}
                    }
                    audio.locked = false;
                }
            }
            catch (Exception ex) {}
            try {
                Thread.sleep(50L);
            }
            catch (Exception ex) {}
        }
    }
}
