import javax.microedition.media.Player;

final class SoundPlayerThread implements Runnable {
    private final CasinoMidlet owner;

    SoundPlayerThread(final CasinoMidlet midlet) {
        this.owner = midlet;
    }

    public final void run() {
        while (!this.owner.stopLoading) {
            if (this.owner.frameCounter != 0) {
                try {
                    CasinoMidlet.getOwner(this.owner).menuState.onStep(this.owner.frameCounter);
                }
                catch (Exception ex) {}
                this.owner.frameCounter = 0;
            }
            try {
                if (this.owner.soundManager != null) {
                    final AudioPlayer owner = this.owner.soundManager;
                    Player nativePlayer = null;
                    synchronized (owner.lock) {
                        if (owner.player != null) {
                            nativePlayer = owner.player;
                            owner.locked = true;
                            owner.player = null;
                        }
                    }
                    if (nativePlayer != null) {
                        try {
                            nativePlayer.start();
                        }
                        catch (Exception ex2) {}
                    }
                    owner.locked = false;
                }
            }
            catch (Exception ex3) {}
            try {
                Thread.sleep(50L);
            }
            catch (Exception ex4) {}
        }
    }
}
