import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules the options rest on: the first-run answers and later choices go to options.sav and language.sav and come back on the next start; a record of another version is not read. */
public class MenusStoreTest {
	static CasinoMidlet game;

	static void write(String store, byte[] data) throws Exception {
		try {
			// Deleting a store that does not exist throws; that is ignored so the first write
			// works too.
			RecordStore.deleteRecordStore(store);
		} catch (Exception e) {
		}
		RecordStore rs = RecordStore.openRecordStore(store, true);
		rs.addRecord(data, 0, data.length);
		rs.closeRecordStore();
	}

	@Test
	public void firstRunAnswersAreKeptAndAnOptionsRecordOfAnotherVersionGivesTheDefaults() throws Exception {
		game = GameDriver.start();
		GameDriver.waitForScreen(88);
		MenusTest.game = game;
		// Row 2 of the language list (88) is Deutsch.
		MenusTest.go(2, 64); // Deutsch
		assertArrayEquals(new String[] {"An", "Aus"}, MenusTest.texts());
		MenusTest.go(1, 4); // Aus
		assertEquals("Optionen", MenusTest.texts()[2]);
		assertEquals(Boolean.FALSE, MenusTest.field(game.soundManager, "enabled"));
		// Ended here and started again with the same user.home, so the next start reads what this
		// one saved.
		game.destroyApp(true);

		game = GameDriver.start();
		GameDriver.waitForScreen(64); // language known: straight to the sound question, marked on "Aus"
		MenusTest.game = game;
		assertEquals("ger", game.strings.suffix);
		assertArrayEquals(new String[] {"An", "Aus"}, MenusTest.texts());
		assertEquals(new Integer(1), MenusTest.field(game.currentScreen, "checkedIndex"));
		assertEquals(0, game.gameState.soundOn);
		assertEquals(Boolean.FALSE, MenusTest.field(game.soundManager, "enabled"));
		assertEquals(2, game.languageIndex);
		game.destroyApp(true);

		byte[] options = MenusTest.record("options.sav");
		// The saved records carry 12 in byte 0; 11 marks another version. Count mode 0 is written
		// so that reading the default 2 below shows the record was not read.
		options[0] = 11;
		options[10] = 0;
		write("options.sav", options);
		// Laid out like the language record the game writes, but with 11 in place of 12 and "fra".
		write("language.sav", new byte[] {11, 0, 'f', 0, 'r', 0, 'a', 0, 0});
		game = GameDriver.start();
		GameDriver.waitForScreen(88); // nothing read: first run again, in English
		assertEquals("eng", game.strings.suffix);
		assertEquals(2, game.gameState.countMode);
		assertEquals(1, game.gameState.soundOn);
		assertEquals(5000, game.gameState.table.credits);
		// The defaults are saved again with this version's byte.
		assertEquals(12, MenusTest.record("options.sav")[0]);
		game.destroyApp(true);
	}
}
