import org.microemu.app.Headless;

/** Starts the game in MicroEmulator's headless mode (360x640, the JAD's properties, memory RMS) and plays it by keys and taps. */
final class GameDriver {
	static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, BACK = 8;
	static CasinoMidlet game;

	interface Condition {
		boolean holds();
	}

	/** A fresh record-store folder for this test JVM; a second start in it finds what the first one saved. */
	static {
		try {
			// createTempFile gives a name no other run uses; deleting that file and making a
			// folder of the same name gives an empty folder.
			java.io.File home = java.io.File.createTempFile("casino-rms", "");
			home.delete();
			home.mkdirs();
			System.setProperty("user.home", home.getPath());
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	static CasinoMidlet start() {
		// Cleared so the wait below can only be met by the instance this start creates, not by one
		// left from an earlier start.
		CasinoMidlet.instance = null;
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--resizableDevice", "360", "640",
				"--propertiesjad", "src/main/jad/CasinoMidlet.jad", "CasinoMidlet"});
		waitFor("the MIDlet to start", new Condition() {
			public boolean holds() {
				return CasinoMidlet.instance != null && CasinoMidlet.instance.gameCanvas != null;
			}
		});
		game = CasinoMidlet.instance;
		return game;
	}

	/** Starts a first run: English, sound on, and on to the main menu. */
	static CasinoMidlet startAtMainMenu() {
		start();
		// Screen 88 asks for the language and 64 for sound; FIRE takes the row highlighted on
		// each.
		waitForScreen(88);
		key(FIRE);
		waitForScreen(64);
		key(FIRE);
		waitForScreen(4);
		return game;
	}

	static void waitFor(String what, Condition condition) {
		waitFor(what, condition, 20000);
	}

	static void waitFor(String what, Condition condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + " (screen " + screen() + ", " + (game == null ? null : game.currentScreen + " next " + game.nextScreen + " hidden " + game.hidden) + ")");
			}
			pause(20);
		}
	}

	/** The id of the menu screen shown last, or 83 while the table is up. */
	static int screen() {
		if (game == null || game.menuState == null) {
			return -1;
		}
		return game.currentScreen instanceof TickHandler ? 83 : game.menuState.activeScreenId;
	}

	static void waitForScreen(final int id) {
		waitFor("screen " + id, new Condition() {
			public boolean holds() {
				// Keys are only sent once no transition is pending and no splash is up, so they
				// reach the screen itself.
				return screen() == id && game.nextScreen == null && !(game.currentScreen instanceof SplashScreen);
			}
		});
		pause(150);
	}

	static void key(int keyCode) {
		// Press and release both go straight to the canvas; the pause gives the game time to take
		// the key before the next one comes.
		game.gameCanvas.keyPressed(keyCode);
		game.gameCanvas.keyReleased(keyCode);
		pause(120);
	}

	static void tap(int x, int y) {
		game.gameCanvas.pointerPressed(x, y);
		game.gameCanvas.pointerReleased(x, y);
		pause(120);
	}

	static void pause(long ms) {
		try {
			// An interrupt becomes unchecked so that no caller needs a throws clause.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
