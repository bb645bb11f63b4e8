import static org.junit.Assert.*;

import org.junit.Test;

/** The game starts, asks language and sound on the first run, reaches its main menu, and on a second start goes past the language list to the sound question. */
public class StartupTest {
	/**
	 * Labels of the current list screen in row order; fails with a ClassCastException if the
	 * screen is not an ItemListWidget.
	 */
	static String[] itemTexts() {
		ItemListWidget list = (ItemListWidget) GameDriver.game.currentScreen;
		String[] texts = new String[list.items.size()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = ((ListItem) list.items.elementAt(i)).text;
		}
		return texts;
	}

	@Test
	public void firstRunAsksLanguageAndSoundThenShowsMainMenuAndSecondRunSkipsLanguage() {
		CasinoMidlet game = GameDriver.start();
		GameDriver.waitForScreen(88);
		assertArrayEquals(new String[] {"English", "Français", "Deutsch", "Español"}, itemTexts());
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitForScreen(64);
		assertEquals("On", itemTexts()[0]);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitForScreen(4);
		assertArrayEquals(new String[] {"Casino", "Tournament", "Options", "More games", "Help", "About", "Quit"}, itemTexts());
		// the row the keys move to is drawn highlighted, its label set scrolling
		GameDriver.key('8');
		GameDriver.pause(800);
		assertTrue(((ListItem) ((ItemListWidget) game.currentScreen).items.elementAt(1)).startTime != 0);

		game.destroyApp(true);
		game = GameDriver.start();
		// The second start may show either question, so both end the wait, and the assert below
		// reports a language list as a failure instead of a timeout.
		GameDriver.waitFor("the sound question", new GameDriver.Condition() {
			public boolean holds() {
				return GameDriver.screen() == 64 || GameDriver.screen() == 88;
			}
		});
		assertEquals(64, GameDriver.screen());
	}
}
