/*
 * Tests the main menu's info entries and the app's life cycle, each on a fresh start through
 * MenusTest.startToMainMenu. That start also sets MenusTest.game, so MenusTest.quitIfRunning ends
 * the same app after the test. Text screens get MenusTest.waitForText before any key, since they
 * ignore keys in their first frame.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.MessageListener;

/** Help, About, More games, Quit and suspend/resume, each reached from the main menu of the started game. */
public class MenusInfoTest {
	/**
	 * Row indexes of the main menu list, counted from 0, as MenusTest.choose takes them.
	 */
	static final int CASINO = 0, MORE_GAMES = 3, HELP = 4, ABOUT = 5;
	static CasinoMidlet game;

	/**
	 * Reads the current screen's private field text by reflection; getDeclaredField sees only the
	 * screen's own class, so a screen without that field fails the test with a RuntimeException.
	 */
	static String shownText() {
		return (String) MenusTest.field(game.currentScreen, "text");
	}

	@Before
	public void setUp() {
		game = MenusTest.startToMainMenu();
	}

	@After
	public void tearDown() {
		MenusTest.quitIfRunning();
	}

	@Test
	public void helpListsTopicsAndShowsEachTopicsTextAndAboutShowsVersion() {
		MenusTest.go(HELP, 257);
		assertArrayEquals(new String[] {MenusTest.text(79), MenusTest.text(93), MenusTest.text(94), MenusTest.text(95), MenusTest.text(96)}, MenusTest.texts());
		MenusTest.go(4, 259);
		assertEquals(MenusTest.text(100), shownText());
		MenusTest.waitForText(259);
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.waitForScreen(257);
		MenusTest.go(1, 259);
		assertEquals(MenusTest.text(97), shownText());
		MenusTest.waitForText(259);
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.waitForScreen(257);
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.waitForScreen(4);

		MenusTest.go(ABOUT, 12);
		// The About text is two strings around the version, and that version must match the
		// MIDlet-Version the JAD gave at start.
		assertEquals(MenusTest.text(108) + "1.0.25" + MenusTest.text(109), shownText());
		assertEquals(game.getAppProperty("MIDlet-Version"), "1.0.25");
		MenusTest.waitForText(12);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitForScreen(4);
	}

	@Test
	public void moreGamesRequestsTheJadUrlAndReturnsToTheMenuWhenThePhoneNeedNotExit() {
		final StringBuffer requests = new StringBuffer();
		org.microemu.app.ui.Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				requests.append(text);
			}
		});
		assertEquals(MenusTest.text(83), MenusTest.texts()[MORE_GAMES]);
		MenusTest.go(MORE_GAMES, 84);
		assertEquals(MenusTest.text(475), shownText());
		MenusTest.waitForText(84);
		GameDriver.key(GameDriver.FIRE); // MicroEmulator hands the URL on and answers false: no need to exit
		GameDriver.waitForScreen(4);
		// The URL arrives as a MicroEmulator message text, so it is polled for rather than checked
		// once.
		GameDriver.waitFor("the URL request", new GameDriver.Condition() {
			public boolean holds() {
				return requests.toString().indexOf("http://localhost:8000/") >= 0;
			}
		});
		assertNotNull(game.menuState);
	}

	@Test
	public void quitAsksFirstThenEndsTheAppSavingOptionsThatARestartLoads() {
		// Neither value has been saved yet, so the restart reading 4321 and 0 shows that quitting
		// wrote them.
		game.gameState.table.credits = 4321; // won at the tables since the last save
		game.gameState.countMode = 0; // as the options screen sets it
		// LEFT_SOFT on the main menu opens the quit question (303), and a second LEFT_SOFT cancels
		// it; row 6 then reaches the same question and FIRE confirms.
		GameDriver.key(GameDriver.LEFT_SOFT);
		MenusTest.waitForText(303);
		assertEquals(MenusTest.text(7), shownText());
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.waitForScreen(4);
		MenusTest.go(6, 303);
		MenusTest.waitForText(303);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the app to end", new GameDriver.Condition() {
			public boolean holds() {
				return game.menuState == null && game.gameState == null;
			}
		});

		game = MenusTest.startToMainMenu();
		assertEquals(4321, game.gameState.table.credits);
		assertEquals(0, game.gameState.countMode);
	}

	@Test
	public void hidingStopsSoundAndShowingAgainKeepsTheMenuOrOpensThePauseMenuAtTheTable() {
		StringBuffer effect = new StringBuffer();
		game.soundManager.play(MenusTest.stubPlayer(effect), 1, 0L);
		game.gameCanvas.hideNotify();
		assertTrue(game.hidden);
		assertTrue(game.soundManager.isIdle());
		GameDriver.pause(200);
		assertTrue(effect.toString(), effect.toString().endsWith("stop deallocate "));
		game.gameCanvas.showNotify();
		assertFalse(game.hidden);
		GameDriver.waitForScreen(4);
		// Keys sent while inputBlockFrames is above 0 would be ignored, and the next MenusTest.go
		// would then miss its row.
		GameDriver.waitFor("keys to be taken again", new GameDriver.Condition() {
			public boolean holds() {
				return game.inputBlockFrames == 0; // a shown app ignores keys for its first frames
			}
		});

		MenusTest.go(CASINO, 33);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitForScreen(83);
		GameDriver.pause(500);
		// Hidden and shown again at the table, the app opens the pause menu (37) with text 187 on
		// its first row.
		game.gameCanvas.hideNotify();
		GameDriver.pause(200);
		game.gameCanvas.showNotify();
		GameDriver.waitForScreen(37);
		assertEquals(MenusTest.text(187), MenusTest.texts()[0]);
	}
}
