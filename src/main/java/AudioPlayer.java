/*
 * Loads short audio clips and a music track from bundled assets, and decides which one is queued
 * for playback. loadPlayer turns an asset base name into a realized Player. play hands a track
 * over by writing it to the public player field under lock, while currentPlayer and priority
 * remember what holds the channel. isIdle reads player, locked and currentPlayer's state together,
 * so whatever empties player decides when the channel frees up. After loadMusic, update must be
 * called repeatedly: it requeues the music and stops it once looping or sound is switched off.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class AudioPlayer {
    /**
     * Priority of the track now holding the channel. stop resets it to 0, so afterwards any
     * non-negative priority is accepted.
     */
    private int priority;
    private boolean enabled;
    /**
     * Clock reading of the last accepted play call in milliseconds; 0 means no call has been
     * accepted yet.
     */
    private long lastPlayTime;
    private boolean looping;
    private boolean musicLoaded;
    /**
     * Set when update requeues the music, so that update later stops only music it started itself.
     */
    private boolean wasPlaying;
    private Player musicPlayer;
    private Player currentPlayer;
    public Object lock;
    public Player player;
    public boolean locked;

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setLooping(boolean looping) {
        this.looping = looping;
    }

    /**
     * Idle means nothing is waiting in player, locked is clear, and the last track is not in state
     * 400, which is Player.STARTED in the Mobile Media API.
     */
    public final boolean isIdle() {
        if (player == null && !locked) {
            if (currentPlayer != null && currentPlayer.getState() == 400) {
                return false;
            }
            return true;
        }
        return false;
    }

    public AudioPlayer(CasinoMidlet game) {
        lock = new Object();
        currentPlayer = null;
        priority = 0;
        enabled = true;
        looping = true;
        musicLoaded = false;
        lastPlayTime = 0;
    }

    public static Player loadPlayer(String assetName) {
        Player player = null;
        byte[] audio = null;
        String contentType = null;
        // Formats are tried in the order MP3, AMR, WAV, MIDI. The first file that exists is used,
        // and its matching content type goes to Manager.createPlayer.
        if (ImageLoader.exists(assetName + ".mp3")) {
            audio = ImageLoader.readBytes(assetName + ".mp3");
            contentType = "audio/mpeg";
        }
        if (audio == null && ImageLoader.exists(assetName + ".amr")) {
            audio = ImageLoader.readBytes(assetName + ".amr");
            contentType = "audio/amr";
        }
        if (audio == null && ImageLoader.exists(assetName + ".wav")) {
            audio = ImageLoader.readBytes(assetName + ".wav");
            contentType = "audio/x-wav";
        }
        if (audio == null && ImageLoader.exists(assetName + ".mid")) {
            audio = ImageLoader.readBytes(assetName + ".mid");
            contentType = "audio/midi";
        }
        if (audio != null) {
            try {
                player = Manager.createPlayer(new ByteArrayInputStream(audio), contentType);
            }
            catch (Exception e) {
                // ignore
            }
        }
        // A player that fails to realize is closed and dropped, so callers get either a realized
        // player or null.
        if (player != null) {
            try {
                player.realize();
            }
            catch (Exception e) {
                try {
                    player.close();
                }
                catch (Exception ex) {
                    // ignore
                }
                player = null;
            }
        }
        return player;
    }

    public static void closePlayer(Player player) {
        try {
            player.close();
        }
        catch (Exception e) {
            // ignore
        }
    }

    public final void play(Player track, int trackPriority, long delay) {
        long now = System.currentTimeMillis();
        if (!enabled) return;
        // While looping music is loaded, this gate drops every call; update clears musicLoaded
        // around its own call so that the music gets through.
        if (track != null && (!musicLoaded || !looping)) {
            // Calls whose clock reading is not later than the last accepted one are dropped, for
            // example two calls in the same millisecond. lastPlayTime is updated before the
            // priority check, so a refused low-priority call still counts.
            if (now - lastPlayTime > 0 || lastPlayTime == 0) {
                lastPlayTime = now;
                // While the channel is busy, a lower-priority track is refused; an equal or higher
                // priority replaces the current one.
                if (!isIdle() && trackPriority < priority) return;
                if (currentPlayer != null) {
                    try {
                        currentPlayer.stop();
                        currentPlayer.deallocate();
                    } catch (Exception e) {
                        // ignore
                    }
                }
                try {
                    // The handoff to player is made while holding lock, the same monitor stop uses
                    // when it clears the field.
                    synchronized (lock) {
                        player = track;
                    }
                    currentPlayer = track;
                    priority = trackPriority;
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    public final void stop() {
        // Does nothing when already idle. Otherwise it clears the pending handoff, halts and
        // deallocates the current track, and resets priority to 0.
        if (!isIdle()) {
            synchronized (lock) {
                player = null;
            }
            if (currentPlayer != null) {
                try {
                    currentPlayer.stop();
                } catch (Exception e) {
                    // ignore
                }
                try {
                    currentPlayer.deallocate();
                } catch (Exception e) {
                    // ignore
                }
            }
            currentPlayer = null;
            priority = 0;
        }
    }

    public final void update() {
        if (musicLoaded) {
            if (looping && enabled) {
                if (isIdle()) {
                    // Priority 100 is what the channel holds afterwards, so clips below 100 are
                    // refused while the music plays.
                    musicLoaded = false;
                    play(musicPlayer, 100, 0);
                    wasPlaying = true;
                    musicLoaded = true;
                }
            } else if (wasPlaying && !isIdle()) {
                stop();
                wasPlaying = false;
            }
        }
    }

    public final void loadMusic(String assetName) {
        // Only one music track is kept, and a second call is ignored while it is loaded. If no
        // format could be loaded, musicLoaded stays false.
        if (!musicLoaded) {
            musicPlayer = loadPlayer(assetName);
            if (musicPlayer != null) musicLoaded = true;
        }
    }

    public final void releaseMusic() {
        if (musicLoaded) {
            // The channel is stopped before the music player is closed, and the fields are cleared
            // afterwards.
            stop();
            closePlayer(musicPlayer);
            musicLoaded = false;
            musicPlayer = null;
        }
    }

}
