/*
 * Bridges MIDP canvas callbacks to the game: show and hide are forwarded directly, while key,
 * pointer and paint callbacks run under a lock on the owner returned by getOwner, so these
 * handlers run one at a time. Key codes pass through mapKey before reaching the current screen.
 * paint lends its Graphics to the game only for the call and can paint twice when a queued screen
 * switch completes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
	private final CasinoMidlet game;

	public GameCanvas(CasinoMidlet game) {
		this.game = game;
	}

	protected final void showNotify() {
		this.game.onShow();
	}

	protected final void hideNotify() {
		this.game.onHide();
	}

	// digits, '#' and '*' pass through; soft keys, select, enter, backspace and directions map to fixed codes
	private int mapKey(int keyCode) {
		int mapped = -1;
		if ((keyCode < 48 || keyCode > 57) && keyCode != 35 && keyCode != 42) {
			// -6 and -7 are the usual soft key codes, mapped to 3 and 4; -5 and Enter (10) both
			// map to 1.
			if (keyCode == -6) {
				mapped = 3;
			} else if (keyCode == -7) {
				mapped = 4;
			} else if (keyCode == -5) {
				mapped = 1;
			} else if (keyCode == 10) {
				mapped = 1;
			} else if (keyCode == 8) {
				mapped = 2;
			} else {
				int gameAction;
				try {
					gameAction = getGameAction(keyCode);
				} catch (Exception e) {
					// Codes getGameAction rejects become 0.
					return 0;
				}
				// MIDP game actions UP 1, LEFT 2, RIGHT 5 and DOWN 6 become 10, 12, 13 and 11; any
				// other action, fire included, becomes 0.
				if (gameAction == 2) {
					mapped = 12;
				} else if (gameAction == 5) {
					mapped = 13;
				} else if (gameAction == 1) {
					mapped = 10;
				} else if (gameAction == 6) {
					mapped = 11;
				} else {
					mapped = 0;
				}
			}
		} else {
			mapped = keyCode;
		}
		return mapped;
	}

	protected final void keyPressed(int keyCode) {
		// Input arriving while the game is exiting is dropped.
		if (CasinoMidlet.getOwner(this.game).checkExit()) {
			return;
		}
		synchronized (CasinoMidlet.getOwner(this.game)) {
			// switchScreen runs before and after the key so a pending screen change takes effect
			// first and one requested by the handler takes effect at once.
			this.game.switchScreen(true);
			int mapped;
			if ((mapped = this.mapKey(keyCode)) != -1) {
				this.game.notifyCurrentScreen(mapped);
			}
			this.game.switchScreen(true);
		}
	}

	protected final void keyReleased(int keyCode) {
		if (CasinoMidlet.getOwner(this.game).checkExit()) {
			return;
		}
		synchronized (CasinoMidlet.getOwner(this.game)) {
			this.game.switchScreen(true);
			int mapped;
			if ((mapped = this.mapKey(keyCode)) != -1) {
				this.game.notifyKeyReleased(mapped);
			}
			this.game.switchScreen(true);
		}
	}

	public final void pointerPressed(int x, int y) {
		synchronized (CasinoMidlet.getOwner(this.game)) {
			CasinoMidlet.onPointerPressed(this.game, x, y);
		}
	}

	public final void pointerReleased(int x, int y) {
		synchronized (CasinoMidlet.getOwner(this.game)) {
			CasinoMidlet.onPointerReleased(this.game, x, y);
		}
	}

	public final void pointerDragged(int x, int y) {
		synchronized (CasinoMidlet.getOwner(this.game)) {
			CasinoMidlet.onPointerDragged(this.game, x, y);
		}
	}

	protected final void paint(Graphics graphics) {
		if (CasinoMidlet.getOwner(this.game).checkExit()) {
			return;
		}
		if (this.game.currentScreen != null && this.getWidth() != 360) { // show the canvas again when the width isn't 360
			this.game.showCloseNotice();
			return;
		}
		synchronized (CasinoMidlet.getOwner(this.game)) {
			this.game.graphics = graphics;
			this.game.switchScreen(false);
			if (this.game.currentScreen != null) {
				CasinoMidlet.getOwner(this.game).soundManager.update();
				CasinoMidlet.paintScreen(this.game, this.game.currentScreen);
				// inputBlockFrames counts down once per painted frame.
				if (CasinoMidlet.getOwner(this.game).inputBlockFrames != 0) --CasinoMidlet.getOwner(this.game).inputBlockFrames;
			}
			// When a queued screen becomes current, it is painted in the same callback.
			if (this.game.nextScreen != null && this.game.switchScreen(false)) {
				CasinoMidlet.paintScreen(this.game, this.game.currentScreen);
				if (CasinoMidlet.getOwner(this.game).inputBlockFrames != 0) --CasinoMidlet.getOwner(this.game).inputBlockFrames;
			}
			// graphics is valid only inside paint, so it is cleared before the lock is released.
			this.game.graphics = null;
		}
	}
}
