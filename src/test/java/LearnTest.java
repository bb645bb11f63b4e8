import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Learn (Help > Learn, screen 14): the lessons (mode 1), the practice table (mode 0) and the strategy advisor (mode 2). */
public class LearnTest {
	static CasinoMidlet game;

	@BeforeClass
	public static void startAtMainMenu() {
		game = GameDriver.startAtMainMenu();
	}

	/** From the main menu: Help > Learn. */
	static void openLearn() {
		// Already on Learn, as after backing out of a list, so no keys are sent.
		if (GameDriver.screen() == 14) {
			return;
		}
		GameDriver.waitForScreen(4);
		// Four rows down from the top of the main menu is Help; Help's first row opens Learn.
		for (int i = 0; i < 4; i++) {
			GameDriver.key('8');
		}
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitForScreen(257);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitForScreen(14);
	}

	/** Learn > item (0 basic strategy, 1 counting, 2 practice, 3 advisor). */
	static void pickLearnItem(int item) {
		openLearn();
		for (int i = 0; i < item; i++) {
			GameDriver.key('8');
		}
		GameDriver.key(GameDriver.FIRE);
	}

	/** Picks lesson `index` of the list on screen (66 or 67) and waits for its first entry. */
	static void startLesson(int index) {
		// Only moves down from the current row, so `index` must not be above the row already
		// selected.
		int from = ((ItemListWidget) game.currentScreen).selectedIndex;
		for (int i = from; i < index; i++) {
			GameDriver.key('8');
		}
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitForScreen(83);
	}

	static LaneController lesson() {
		return game.gameState.table.tables[0];
	}

	/** Waits until lesson entry `id` shows its text popup. */
	static void waitForEntry(final int id) {
		GameDriver.waitFor("lesson entry " + id, new GameDriver.Condition() {
			public boolean holds() {
				return GameDriver.screen() == 83 && lesson().tutorialStep == id && game.popups.size() == 1;
			}
		});
		// A popup ignores keys in its first 100 ms, so this wait keeps the next key from being
		// lost.
		GameDriver.pause(150);
	}

	/** OK on each entry from `from` until entry `to` shows; where the entry asks for a play, OK again takes the one highlighted. */
	static void advanceTo(int from, int to) {
		for (int id = from; id < to; id++) {
			waitForEntry(id);
			GameDriver.key(GameDriver.FIRE);
			// The first FIRE closes the text; an entry that asks for a play leaves buttons or the
			// insurance panel open for a second FIRE.
			if (game.gameState.buttons.active != 0 || game.gameState.insurancePanel.active != 0) {
				GameDriver.key(GameDriver.FIRE);
			}
		}
		waitForEntry(to);
	}

	static String body(int id) {
		String entry = game.strings.get(0, id);
		// Drops everything up to and including the '~' and the one character after it; with no
		// '~', only the first character is dropped.
		return entry.substring(entry.indexOf('~') + 2);
	}

	static Hand player() {
		LaneController lc = lesson();
		return lc.lanes[game.gameState.humanSeat].hands[0];
	}

	static void assertCards(String what, Hand hand, int[] codes) {
		assertEquals(what + " card count", codes.length, hand.cardCount);
		for (int i = 0; i < codes.length; i++) {
			// The top bit of the stored byte is masked off before comparing.
			assertEquals(what + " card " + i, codes[i], hand.cards[i] & 0x7f);
		}
	}

	static void settle() {
		GameDriver.waitFor("the screen to settle", new GameDriver.Condition() {
			public boolean holds() {
				return game.nextScreen == null;
			}
		});
		GameDriver.pause(250);
	}

	/** Back until a list shows (a lesson steps back entry by entry first). */
	static void backToList(int id) {
		// Bounded at 60 presses; if the list is still not shown, the wait below fails with the
		// screen it got stuck on.
		for (int i = 0; i < 60 && GameDriver.screen() != id; i++) {
			GameDriver.key(GameDriver.LEFT_SOFT);
			settle();
		}
		GameDriver.waitForScreen(id);
	}

	static void leaveToMainMenu() {
		for (int i = 0; i < 80 && GameDriver.screen() != 4; i++) {
			GameDriver.key(GameDriver.LEFT_SOFT);
			settle();
		}
		GameDriver.waitForScreen(4);
	}

	@Before
	public void fromMainMenu() {
		// Each test starts from the main menu wherever the one before it ended.
		leaveToMainMenu();
	}

	@Test
	public void lessonRunsFromFirstToLastEntryThenTheListSelectsTheNextLesson() {
		pickLearnItem(0);
		GameDriver.waitForScreen(66);
		startLesson(0);
		assertEquals(1, game.gameState.table.mode);
		for (int id = 275; id <= 278; id++) {
			waitForEntry(id);
			assertEquals("text of entry " + id, body(id), game.gameState.messages.bodyBuffer.toString());
			if (id == 277) {
				// "An ace and a ten-value card ... is a blackjack": ace and king of the script aM
				assertEquals(1, player().isBlackjack());
			}
			GameDriver.key(GameDriver.FIRE);
		}
		GameDriver.waitForScreen(66);
		// Finishing lesson 0 leaves the list on lesson 1.
		assertEquals(1, ((ItemListWidget) game.currentScreen).selectedIndex);
	}

	@Test
	public void backStepsToThePreviousEntryThenLeavesTheLessonOnItsListItem() {
		pickLearnItem(0);
		GameDriver.waitForScreen(66);
		startLesson(1);
		// Lesson 1 begins at entry 279; the back key steps from 280 to 279.
		advanceTo(279, 280);
		GameDriver.key(GameDriver.LEFT_SOFT);
		waitForEntry(279);
		backToList(66);
		assertEquals(1, ((ItemListWidget) game.currentScreen).selectedIndex);
	}

	@Test
	public void scriptCommandsSetHandsDealerBetsInsuranceAndPanels() {
		pickLearnItem(0);
		GameDriver.waitForScreen(66);
		startLesson(1);
		// 282 "jg-WM#!01": player 10 and 7; dealer 10 up and a face-down king; buttons open with Stand (1) recommended
		advanceTo(279, 282);
		LaneController lc = lesson();
		assertCards("player", player(), new int[] {0x4a, 0x47});
		// Because + binds tighter than |, 0x40 | 48 + 10 is 0x40 | 58, which is 0x7a; of these
		// four cards only the face-down king, 32 + 13, lacks the 0x40 bit.
		assertCards("dealer", lc.dealerHand, new int[] {0x40 | 48 + 10, 32 + 13});
		// With tens at -1 and a 7 at 0, the two tens shown give -1 + -1 + 0 = -2.
		assertEquals(-2, lc.shoe.runningCount); // the face-down king is not counted
		assertEquals(1, game.gameState.buttons.active);
		assertEquals(1, game.gameState.buttons.recommended);
		// The lesson bankroll of 2000, less the 50 staked on this hand.
		assertEquals(2000 - 50, game.gameState.table.aiState.players[45].bankroll.value);
		backToList(66);
		startLesson(2);
		// 300 ":Y": insurance of half the bet; 301 "!10": insurance offer with No recommended
		advanceTo(299, 300);
		// Half of the 50 bet.
		assertEquals(25, lesson().lanes[game.gameState.humanSeat].insuranceStake.value);
		GameDriver.key(GameDriver.FIRE);
		waitForEntry(301);
		assertEquals(1, game.gameState.insurancePanel.active);
		assertEquals(0, game.gameState.insurancePanel.recommended);
		backToList(66);
		startLesson(4);
		// 347 "afj;@NSP-IZ#": two hands, the second one active
		advanceTo(346, 347);
		lc = lesson();
		PlayerState box = lc.lanes[game.gameState.humanSeat];
		assertEquals(17, box.hands[0].bestTotal());
		assertEquals(20, box.hands[1].bestTotal());
		// Slot 1 is the second hand.
		assertEquals(1, lc.eventSlot);
		backToList(66);
		startLesson(5);
		// 391 "+fej-HZ#": a doubled bet
		waitForEntry(391);
		// The 50 base bet doubled.
		assertEquals(100, player().stake.value);
		backToList(66);
		// Back to Learn, then one row down to the counting lessons (screen 67).
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.waitForScreen(14);
		GameDriver.key('8');
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitForScreen(67);
		startLesson(1);
		// 430 "bcdef[+5]": 2 to 6 count +5, shown in a label over the hand
		waitForEntry(430);
		// Five cards from 2 to 6 at +1 each.
		assertEquals(5, lesson().shoe.runningCount);
		assertEquals("+5", game.gameState.messages.captionBuffer.toString());
		backToList(67);
		startLesson(4);
		// 446 "!2": the bet dial opens with the lesson's base bet
		waitForEntry(446);
		assertEquals(1, game.gameState.betDial.active);
		assertEquals(50, game.gameState.betDial.bet);
	}

	@Test
	public void aWrongChoiceIsReplacedByTheRecommendedOneWithCoaching() {
		pickLearnItem(0);
		GameDriver.waitForScreen(66);
		startLesson(1);
		advanceTo(279, 282);
		GameDriver.key(GameDriver.FIRE); // closes the text
		GameDriver.pause(200);
		// Closing the text does not move on: the entry waits for a play.
		assertEquals("the question stays until it is answered", 282, lesson().tutorialStep);
		GameDriver.key('2'); // Hit: wrong, 10+7 against a 10 stands
		assertEquals(282, lesson().tutorialStep);
		// After the wrong key the buttons stay open, with the highlight back on Stand (1).
		assertEquals(1, game.gameState.buttons.selected);
		assertEquals(1, game.gameState.buttons.active);
		GameDriver.key(GameDriver.FIRE); // closes the coaching
		assertEquals(282, lesson().tutorialStep);
		// Takes the highlighted Stand, which lets the lesson go on to 283.
		GameDriver.key(GameDriver.FIRE);
		waitForEntry(283);
	}

	@Test
	public void practiceTableShowsItsWelcomeAndLeavingReturnsToLearn() {
		pickLearnItem(2);
		GameDriver.waitForScreen(83);
		assertEquals(0, game.gameState.table.mode);
		GameDriver.key(GameDriver.FIRE); // sit down at the table shown
		GameDriver.waitFor("the practice welcome", new GameDriver.Condition() {
			public boolean holds() {
				return game.popups.size() == 1;
			}
		});
		assertEquals(body(464), game.gameState.messages.bodyBuffer.toString());
		GameDriver.pause(150);
		GameDriver.key(GameDriver.FIRE);
		// Back at the table opens the pause menu (37), whose last row is Leave.
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.waitForScreen(37);
		ItemListWidget menu = (ItemListWidget) game.currentScreen;
		for (int i = 0; i < menu.items.size() - 1; i++) {
			GameDriver.key('8');
		}
		GameDriver.key(GameDriver.FIRE);
		// Leave (screen 43) goes on to the Learn list (FlowScreen builds 14 in its place)
		GameDriver.waitFor("the Learn list", new GameDriver.Condition() {
			public boolean holds() {
				return game.currentScreen instanceof ItemListWidget && game.nextScreen == null;
			}
		});
		ItemListWidget learn = (ItemListWidget) game.currentScreen;
		assertEquals(game.strings.get(0, 110), ((ListItem) learn.items.elementAt(0)).text);
		assertEquals(game.strings.get(0, 113), ((ListItem) learn.items.elementAt(3)).text);
	}

	@Test
	public void advisorShowsItsIntroOnceAndRecommendsAPlayForEnteredCards() {
		// The second visit checks that the intro seen on the first one is not shown again.
		for (int visit = 0; visit < 2; visit++) {
			pickLearnItem(3);
			GameDriver.waitForScreen(83);
			assertEquals(2, game.gameState.table.mode);
			if (visit == 0) {
				for (int id = 418; id <= 419; id++) {
					waitForEntry(id);
					assertEquals(body(id), game.gameState.messages.bodyBuffer.toString());
					GameDriver.key(GameDriver.FIRE);
				}
			}
			GameDriver.pause(300);
			assertEquals("no intro on visit " + visit, 0, game.popups.size());
			// dealer 6, player 10 and 6: hard 16 against a 6 stands
			GameDriver.key('6');
			GameDriver.key('0');
			GameDriver.key('6');
			GameDriver.pause(300);
			LaneController lc = game.gameState.table.tables[game.gameState.currentTable];
			assertEquals(6, lc.dealerHand.rankAt(0));
			assertEquals(16, lc.lanes[game.gameState.humanSeat].hands[0].bestTotal());
			// Action 1 is Stand, the value the buttons also use; 2 is Hit.
			assertEquals(1, game.gameState.advice.action);
			// player 10 and 5 against a dealer 10: hit
			GameDriver.key(GameDriver.FIRE);
			GameDriver.key('0');
			GameDriver.key('0');
			GameDriver.key('5');
			GameDriver.pause(300);
			assertEquals(2, game.gameState.advice.action);
			GameDriver.key(GameDriver.LEFT_SOFT);
			GameDriver.waitForScreen(14);
		}
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.waitForScreen(257);
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.waitForScreen(4);
	}
}
