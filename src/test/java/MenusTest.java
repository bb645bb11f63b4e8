/*
 * Holds the helpers the menu test classes share, and the Options tests. startToMainMenu starts the
 * game and answers the first-run lists, and choose and go move a list highlight down with '8' and
 * select with FIRE. field, setField, record and intAt read the private state and saved
 * record-store bytes that the asserts compare. stubPlayer gives the sound manager a Player that
 * logs its calls.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Options choices (language, sound, count display, hints, reset bankroll), each reached from the main menu of the started game. */
public class MenusTest {
	/**
	 * OPTIONS is a main-menu row; the others are rows of the Options list.
	 */
	static final int OPTIONS = 2, HINTS = 0, COUNT = 1, LANGUAGE = 2, SOUND = 3, RESET = 4;
	static CasinoMidlet game;

	/** Starts the game and answers the first-run questions (English, current sound choice) to reach the main menu. */
	static CasinoMidlet startToMainMenu() {
		game = GameDriver.start();
		// Up to 60 rounds of 100 ms, pressing FIRE on splashes, until a screen above id 3 is the
		// active menu screen.
		for (int n = 0; n < 60 && (game.menuState == null || game.menuState.activeScreenId <= 3); n++) {
			if (game.currentScreen instanceof SplashScreen) {
				GameDriver.key(GameDriver.FIRE); // skips each splash after its shortest time
			}
			GameDriver.pause(100);
		}
		// A saved language skips the language list (88) and starts at the sound list (64), so
		// either may show first.
		GameDriver.waitFor("the first-run questions", new GameDriver.Condition() {
			public boolean holds() {
				return (GameDriver.screen() == 88 || GameDriver.screen() == 64) && game.currentScreen instanceof ItemListWidget;
			}
		});
		GameDriver.waitForScreen(GameDriver.screen());
		if (GameDriver.screen() == 88) {
			choose(0);
			GameDriver.waitForScreen(64);
		}
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitForScreen(4);
		return game;
	}

	static void quitIfRunning() {
		if (game != null && game.menuState != null) {
			game.destroyApp(true);
		}
	}

	/** Moves the list's highlight to the row with the keypad's '8' (down) and selects it with FIRE. */
	static void choose(int index) {
		ItemListWidget list = (ItemListWidget) game.currentScreen;
		// At most 10 down presses; the assert fails the test when they don't land on the row.
		for (int n = 0; n < 10 && list.selectedIndex != index; n++) {
			GameDriver.key('8');
		}
		assertEquals(index, list.selectedIndex);
		GameDriver.key(GameDriver.FIRE);
	}

	static void go(int index, int screen) {
		choose(index);
		GameDriver.waitForScreen(screen);
	}

	/** A text screen takes keys from its second frame on. */
	static void waitForText(int screen) {
		GameDriver.waitForScreen(screen);
		GameDriver.pause(400);
	}

	static String[] texts() {
		Vector items = ((ItemListWidget) game.currentScreen).items;
		String[] texts = new String[items.size()];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = ((ListItem) items.elementAt(i)).text;
		}
		return texts;
	}

	static String text(int id) {
		return game.strings.get(0, id);
	}

	static Object field(Object owner, String name) {
		try {
			// Only fields declared by the object's own class are found; private ones are opened
			// with setAccessible, and any failure is rethrown unchecked.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void setField(Object owner, String name, Object value) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(owner, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static byte[] record(String store) {
		try {
			// Reads record 1, the first record added to the store; a store that doesn't exist
			// fails the test, since it is not created here.
			RecordStore rs = RecordStore.openRecordStore(store, false);
			byte[] data = rs.getRecord(1);
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static int intAt(byte[] b, int off) {
		// Big-endian: bytes 00 00 13 88 give 0x1388 = 5000, the bankroll the reset test finds at
		// offset 16.
		return (b[off] & 255) << 24 | (b[off + 1] & 255) << 16 | (b[off + 2] & 255) << 8 | (b[off + 3] & 255);
	}

	/** A Player that only notes which of its methods were called (this machine has no audio device, so real players are null). */
	static Player stubPlayer(final StringBuffer calls) {
		return (Player) Proxy.newProxyInstance(MenusTest.class.getClassLoader(), new Class[] {Player.class}, new InvocationHandler() {
			// Each call's method name goes into calls with a space; int results are PREFETCHED,
			// long results are 0 and all others null.
			public Object invoke(Object proxy, Method m, Object[] args) {
				calls.append(m.getName()).append(' ');
				if (m.getReturnType() == Integer.TYPE) {
					return new Integer(Player.PREFETCHED);
				}
				return m.getReturnType() == Long.TYPE ? (Object) new Long(0) : null;
			}
		});
	}

	static int labelsColour() {
		int[] rgb = new int[1];
		// Takes the top-left pixel of the action labels image with alpha masked off, which the
		// language test expects to differ between English and German.
		game.tableScreen.view.actionLabelsImage.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Before
	public void setUp() {
		startToMainMenu();
	}

	@After
	public void tearDown() {
		quitIfRunning();
	}

	@Test
	public void languageSwitchesTextsAndButtonLabelsAndIsSaved() {
		go(OPTIONS, 5);
		go(LANGUAGE, 87);
		go(2, 5);
		assertEquals("ger", game.strings.suffix);
		assertArrayEquals(new String[] {"Tipps", "Zählstand", "Sprache", "Ton", "Guthaben zurücksetzen"}, texts());
		assertEquals("Ja", game.gameState.insurancePanel.labels[1]);
		assertEquals("Du", game.gameState.table.aiState.players[45].name.getText());
		assertEquals(0xC8AAC8, labelsColour());
		// language.sav begins with 12, the same first byte as options.sav; byte 15 of options.sav
		// holds the language row, 2 here and 0 once English is chosen again.
		byte[] language = record("language.sav");
		assertArrayEquals(new byte[] {12, 0, 'g', 0, 'e', 0, 'r', 0, 0}, language);
		assertEquals(2, record("options.sav")[15]);

		go(LANGUAGE, 87);
		go(0, 5);
		assertEquals("Hints", texts()[0]);
		assertEquals(0xC8C8AA, labelsColour());
		assertEquals(0, record("options.sav")[15]);
	}

	@Test
	public void soundOffMutesMusicAndEffectsAndIsSavedAndOnPlaysEffects() {
		StringBuffer music = new StringBuffer();
		StringBuffer effect = new StringBuffer();
		AudioPlayer audio = game.soundManager;
		// With a loaded music player in place, turning sound off has one to close; the asserts
		// expect close and musicLoaded cleared.
		setField(audio, "musicPlayer", stubPlayer(music)); // as /menu loads on a phone with sound
		setField(audio, "musicLoaded", Boolean.TRUE);
		go(OPTIONS, 5);
		go(SOUND, 6);
		go(1, 5);
		assertEquals(0, game.gameState.soundOn);
		assertEquals(Boolean.FALSE, field(audio, "enabled"));
		assertTrue(music.toString(), music.toString().indexOf("close") >= 0);
		assertEquals(Boolean.FALSE, field(audio, "musicLoaded"));
		assertEquals(0, record("options.sav")[11]);
		// With sound off, play must not touch the effect's player at all; the 200 ms pause gives
		// any call time to show up.
		audio.play(stubPlayer(effect), 1, 0L);
		GameDriver.pause(200);
		assertEquals("", effect.toString());

		go(SOUND, 6);
		go(0, 5);
		assertEquals(1, game.gameState.soundOn);
		assertEquals(Boolean.TRUE, field(audio, "enabled"));
		assertEquals(1, record("options.sav")[11]);
		audio.play(stubPlayer(effect), 1, 0L);
		GameDriver.pause(200);
		assertTrue(effect.toString(), effect.toString().indexOf("start") >= 0);
	}

	@Test
	public void countDisplayChoiceIsSaved() {
		go(OPTIONS, 5);
		go(COUNT, 10);
		assertArrayEquals(new String[] {text(103), text(104), text(105)}, texts());
		go(1, 5);
		assertEquals(1, game.gameState.countMode);
		assertEquals(1, record("options.sav")[10]);
		go(COUNT, 10);
		go(0, 5);
		assertEquals(0, game.gameState.countMode);
		assertEquals(0, record("options.sav")[10]);
	}

	@Test
	public void hintsChoiceIsSaved() {
		go(OPTIONS, 5);
		go(HINTS, 11);
		// Row 0 sets hintLevel 1 and row 1 sets 0, so saved byte 12 is the reverse of the row; the
		// reopened list highlights row 0 for level 1.
		go(0, 5);
		assertEquals(1, game.gameState.hintLevel);
		assertEquals(1, record("options.sav")[12]);
		go(HINTS, 11);
		assertEquals(0, ((ItemListWidget) game.currentScreen).selectedIndex);
		go(1, 5);
		assertEquals(0, game.gameState.hintLevel);
		assertEquals(0, record("options.sav")[12]);
	}

	@Test
	public void resetBankrollConfirmsAndSetsCreditsTo5000() {
		game.gameState.table.credits = 1234; // the bankroll after some losses
		// Reset keeps 1234 until FIRE on its confirm screen. It then sets 5000, adds 5000 - 1234 =
		// 3766 to savedCredits, and saves 5000 in options.sav bytes 16 to 19.
		int paidBefore = game.savedCredits;
		go(OPTIONS, 5);
		go(RESET, 8);
		waitForText(8);
		assertEquals(1234, game.gameState.table.credits);
		GameDriver.key(GameDriver.FIRE);
		waitForText(9);
		assertEquals(5000, game.gameState.table.credits);
		assertEquals(paidBefore + 3766, game.savedCredits);
		assertEquals(5000, intAt(record("options.sav"), 16));
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitForScreen(5);
	}
}
