import static org.junit.Assert.*;

import org.junit.Test;

/** Every basic-strategy lesson entry's script deals real cards (each card once: the lesson shoe is one deck), and where it opens
 * the action buttons it recommends the play the game's basic strategy (StepCalculator.chooseAction) gives at the lesson table. */
public class LearnScriptsTest {
	static CasinoMidlet game;

	static void checkCards(int id, Hand hand, boolean[] seen) {
		for (int i = 0; i < hand.cardCount; i++) {
			// The low six bits index `seen`, hence its 64 slots; of those, the low four must be a
			// rank from 1 to 13.
			int code = hand.cards[i] & 0x3f;
			assertTrue("entry " + id + ": card " + i + " is not a card the shoe had", (code & 15) >= 1 && (code & 15) <= 13);
			assertFalse("entry " + id + ": card " + Integer.toHexString(code) + " dealt twice", seen[code]);
			seen[code] = true;
		}
	}

	/** Plays every entry of the lessons of the list on screen (66 or 67) from `first` to `last`. */
	static void playAll(int lessons, int first, int last) {
		GameDriver.key(GameDriver.FIRE);
		for (int id = first; id <= last; id++) {
			long end = System.currentTimeMillis() + 20000;
			// An entry counts as shown only on the table screen, at that step, with exactly its
			// one text popup open.
			while (!(GameDriver.screen() == 83 && game.gameState.table.tables[0].tutorialStep == id && game.popups.size() == 1)) {
				assertTrue("timed out waiting for lesson entry " + id, System.currentTimeMillis() < end);
				if (GameDriver.screen() == lessons && game.nextScreen == null) {
					GameDriver.pause(200);
					GameDriver.key(GameDriver.FIRE); // the list selected the next lesson
				}
				GameDriver.pause(20);
			}
			Context ctx = game.gameState;
			LaneController lc = ctx.table.tables[0];
			PlayerState box = lc.lanes[ctx.humanSeat];
			// One `seen` per entry, so a card may appear in many entries but only once across the
			// dealer and the four hands of one entry.
			boolean[] seen = new boolean[64];
			checkCards(id, lc.dealerHand, seen);
			for (int h = 0; h < 4; h++) {
				checkCards(id, box.hands[h], seen);
			}
			if (ctx.buttons.active != 0) {
				RoundState hand = new RoundState();
				Advice advice = new Advice();
				ctx.table.fillState(0, lc.activeLane, lc.activeSlot, hand);
				// The same player entry whose bankroll and name the other tests read.
				ctx.ai.chooseAction(lc.rules, ctx.table.aiState.players[45], hand, advice);
				assertEquals("entry " + id + ": the recommended play", advice.action, ctx.buttons.recommended);
			}
			if (ctx.insurancePanel.active != 0) {
				// insurance: counters take it from a true count of +2
				assertEquals("entry " + id + ": insurance", lc.shoe.getTrueCount() >= 2 ? 1 : 0, ctx.insurancePanel.recommended);
			}
			GameDriver.pause(110); // a popup ignores keys in its first 100 ms
			// No pause after this press: key() below, or the wait at the top of the loop, gives
			// the game its time.
			game.gameCanvas.keyPressed(GameDriver.FIRE);
			game.gameCanvas.keyReleased(GameDriver.FIRE);
			if (ctx.buttons.active != 0 || ctx.insurancePanel.active != 0) {
				GameDriver.key(GameDriver.FIRE); // takes the play highlighted
			}
		}
		// After the last entry the lesson list shows again.
		GameDriver.waitForScreen(lessons);
	}

	@Test
	public void everyBasicStrategyLessonDealsRealCardsAndRecommendsTheBasicStrategyPlay() {
		game = LearnTest.game = GameDriver.startAtMainMenu();
		LearnTest.pickLearnItem(0);
		GameDriver.waitForScreen(66);
		// The basic-strategy lessons run from entry 275 to entry 417.
		playAll(66, 275, 417);
	}
}
