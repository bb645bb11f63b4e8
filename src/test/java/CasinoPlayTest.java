/*
 * Plays the casino part the way a user does: menu keys, taps and swipes sent through GameDriver to
 * one game, which startAtMainMenu starts before the class. The steps run in name order (step0 to
 * step4), and each begins on the screen and seat the previous one left. The small static helpers
 * (show, until, tapSeat, closeMessages, untilHumanDecides, enterRiverside) serve the other casino
 * test classes too. playRound watches the table's settle events for the human's hands while
 * pressing the strategy's buttons, works out the expected bankroll from the stakes and results,
 * and waits for the game to reach it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Main menu > Casino, played as a user plays it: choose a casino, sit, bet, play whole rounds, use the pause menu, leave. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CasinoPlayTest {
	/**
	 * Shared by all steps and assigned once, so a step that fails can leave the next one on an
	 * unexpected screen.
	 */
	static CasinoMidlet game;

	static Context ctx() {
		return game.gameState;
	}

	static LaneController seat() {
		return ctx().table.tables[ctx().currentTable];
	}

	/**
	 * The 400 ms pause lets the screen's transition finish before the next key is sent.
	 */
	static void show(int screen) {
		GameDriver.waitForScreen(screen);
		GameDriver.pause(400);
	}

	/** Waits for a state of the table; a round with a blackjack has no turn to take, and the next round may be needed. */
	static void until(String what, GameDriver.Condition condition) {
		GameDriver.waitFor(what, condition, 60000);
	}

	/**
	 * One key press per character: "500" sends '5', '0', '0'.
	 */
	static void digits(String number) {
		for (int i = 0; i < number.length(); i++) {
			GameDriver.key(number.charAt(i));
		}
	}

	/**
	 * Maps a Canvas game action to the device key code, so the canvas reads the press as that
	 * action.
	 */
	static int direction(int gameAction) {
		return game.gameCanvas.getKeyCode(gameAction);
	}

	/** Taps the middle of a bet circle of the table shown. */
	static void tapSeat(int lane) {
		BaccaratTable view = game.tableScreen.view;
		// Bet circles sit right to left: lane 0 at x 300, lane 1 at 180, lane 2 at 60. y is the
		// middle of the circle on that lane's row.
		GameDriver.tap(300 - 120 * lane, view.seatY[lane] + view.betCircle.getHeight() / 2);
	}

	static void closeMessages() {
		// Has no limit: it ends only when every popup and message is gone.
		while (game.popups.size() != 0 || ctx().messages.active != 0) {
			GameDriver.key(GameDriver.FIRE);
		}
	}

	/** Waits for the human's next decision at the table (bet dial, insurance or action buttons). */
	static void untilHumanDecides() {
		until("the human's turn", new GameDriver.Condition() {
			public boolean holds() {
				return ctx().betDial.active != 0 || ctx().insurancePanel.active != 0 || ctx().buttons.active != 0;
			}
		});
	}

	/** From a first start: Casino, Riverside Club (the first casino), its table with the welcome closed. */
	static CasinoMidlet enterRiverside() {
		// FIRE opens Casino, then two FIREs on the list: the first highlights the row and the
		// second enters it. The game is also stored in CasinoMenuTest, whose helpers read it.
		startAtMainMenu();
		GameDriver.key(GameDriver.FIRE);
		show(33);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitForScreen(83);
		closeMessages();
		return CasinoMenuTest.game = game;
	}

	@BeforeClass
	public static void startAtMainMenu() {
		game = GameDriver.startAtMainMenu();
	}

	/** A tap on a casino's row shows its own minimum bank above the list. */
	@Test
	public void step0TapOnACasinoRowShowsItsMinimumBankInTheHeader() {
		GameDriver.key(GameDriver.FIRE);
		show(33);
		ItemListWidget list = (ItemListWidget) game.currentScreen;
		// listY and rowHeight are private, so they are read by reflection.
		int listY = ((Integer) MenusTest.field(list, "listY")).intValue();
		int rowHeight = ((Integer) MenusTest.field(list, "rowHeight")).intValue();
		// Taps the middle of row 2: listY plus two and a half row heights.
		GameDriver.tap(180, listY + rowHeight * 2 + rowHeight / 2);
		assertEquals(2, list.selectedIndex);
		GameDriver.waitFor("Silver Star's minimum bank in the header", new GameDriver.Condition() {
			public boolean holds() {
				return "10000".equals(game.menuState.labelBuffer.toString());
			}
		}, 3000);
		// Back to screen 4, where step1's first FIRE opens the list again.
		GameDriver.key(GameDriver.LEFT_SOFT);
		GameDriver.waitForScreen(4);
	}

	@Test
	public void step1ChooseCasinoListsTheCasinosAndRefusesOneAboveTheBankroll() {
		GameDriver.key(GameDriver.FIRE);
		show(33);
		assertArrayEquals(new String[] {"Riverside Club", "Golden Palms", "Silver Star", "Royal Crown"}, StartupTest.itemTexts());
		// Silver Star needs a bank of 10,000: first select highlights, the second enters and is refused
		GameDriver.key('8');
		GameDriver.key('8');
		GameDriver.key(GameDriver.FIRE);
		// The first FIRE only highlights, so the list stays on screen 33 with level 2 chosen.
		assertEquals(33, GameDriver.screen());
		assertEquals(2, ctx().table.level);
		GameDriver.key(GameDriver.FIRE);
		// Entering a casino whose minimum bank is above the bankroll shows screen 35, and
		// LEFT_SOFT returns to the list.
		show(35);
		GameDriver.key(GameDriver.LEFT_SOFT);
		show(33);
		// Riverside Club (bank 500, the row the list comes back on) lets the 5,000 credits in
		assertEquals(0, ((ItemListWidget) game.currentScreen).selectedIndex);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitForScreen(83);
		assertEquals(0, ctx().table.level);
		// Player 45 is the human, who enters with 5000 credits.
		assertEquals(3, ctx().table.mode);
		assertEquals(5000, ctx().table.aiState.players[45].bankroll.value);
	}

	@Test
	public void step2TablesSwitchByKeyAndSwipeAndTheHumanSitsOnAnEmptySeat() {
		// Not seated yet: humanSeat is -1 and the first table is shown.
		assertEquals(-1, ctx().humanSeat);
		assertEquals(0, ctx().currentTable);
		closeMessages();
		GameDriver.key(direction(Canvas.RIGHT));
		until("the second table", new GameDriver.Condition() {
			public boolean holds() {
				return ctx().rotating == 0 && ctx().currentTable == 1;
			}
		});
		// A table's deck count comes from casinoDecks[casino][table].
		assertEquals(game.casinoDecks[0][1], seat().rules.deckCount);
		// a swipe from right to left shows the third table (6 decks)
		game.gameCanvas.pointerPressed(300, 300);
		game.gameCanvas.pointerDragged(200, 300);
		game.gameCanvas.pointerReleased(100, 300);
		until("the third table", new GameDriver.Condition() {
			public boolean holds() {
				return ctx().rotating == 0 && ctx().currentTable == 2;
			}
		});
		assertEquals(game.casinoDecks[0][2], seat().rules.deckCount);
		GameDriver.key(direction(Canvas.LEFT));
		until("the table to stop", new GameDriver.Condition() {
			public boolean holds() {
				return ctx().rotating == 0;
			}
		});
		assertEquals(1, ctx().currentTable);
		GameDriver.key(direction(Canvas.LEFT));
		until("the first table", new GameDriver.Condition() {
			public boolean holds() {
				return ctx().rotating == 0 && ctx().currentTable == 0;
			}
		});
		int free = -1;
		for (int lane = 2; lane >= 0 && free < 0; lane--) {
			if (seat().lanes[lane].playerId == 0) {
				free = lane;
			}
		}
		assertTrue("a free seat at the first table", free >= 0);
		tapSeat(free);
		closeMessages();
		// After the tap, the human has joined table 0 and the lane holds player id 45.
		assertEquals(0, ctx().table.findJoinedTable());
		assertEquals(45, seat().lanes[free].playerId);
	}

	@Test
	public void step3BetDialWarnsAndTakesTheBet() {
		until("the bet dial", new GameDriver.Condition() {
			public boolean holds() {
				return ctx().betDial.active != 0;
			}
		});
		AmountDial dial = ctx().betDial;
		digits("2");
		assertEquals(2, dial.bet);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.pause(300);
		// Five is Riverside's minimum: 2 is raised to 5 rather than taken.
		assertEquals("below the minimum: raised to it", 5, dial.bet);
		GameDriver.key(GameDriver.FIRE);
		digits("9999");
		assertEquals("above the maximum: held at it", 500, dial.bet);
		// Only these two values are checked: DOWN lowers 500 to 400 and UP restores it.
		GameDriver.key(direction(Canvas.DOWN));
		assertEquals(400, dial.bet);
		GameDriver.key(direction(Canvas.UP));
		assertEquals(500, dial.bet);
		// chip buttons of the casino (chip 0: 1, 5, 25, 100) after a clear tap on the bet bubble
		GameDriver.key(direction(Canvas.LEFT));
		assertEquals(0, dial.bet);
		int chipW = game.tableScreen.view.hudChipButtons.getWidth() / 2;
		// Four chips spread over 260 px from x 50 with equal gaps; with chipW 50 the gap is 20 and
		// the second chip's middle is at x 145. The taps hit chips 1 and 2, so 5 + 25 = 30.
		int gap = (260 - chipW * 4) / 3;
		GameDriver.tap(50 + chipW + gap + chipW / 2, 610);
		GameDriver.tap(50 + (chipW + gap) * 2 + chipW / 2, 610);
		assertEquals(30, dial.bet);
		int before = ctx().table.aiState.players[45].bankroll.value;
		GameDriver.key(GameDriver.FIRE);
		until("the bet to be taken", new GameDriver.Condition() {
			public boolean holds() {
				return ctx().betDial.active == 0;
			}
		});
		// Taking the bet takes exactly its 30 credits from the bankroll.
		assertEquals(before - 30, ctx().table.aiState.players[45].bankroll.value);
	}

	/** Plays the human's decisions of one round by keys (insurance declined, the strategy's button pressed) and checks the settlement. */
	static void playRound() {
		final LaneController table = seat();
		int human = ctx().humanSeat;
		final PlayerState lane = table.lanes[human];
		Counter bank = ctx().table.aiState.players[45];
		int start = bank.bankroll.value;
		// The first stake was already paid out of start, so expected adds it back and then
		// subtracts every slot's stake, covering doubles and splits.
		int initial = lane.hands[0].stake.value;
		int[] stakes = new int[4];
		int[] results = new int[4];
		boolean[] naturals = new boolean[4];
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// Only the first event seen for a slot while the table is in state 45 is recorded.
			if (table.state == 45 && table.eventLane == human && table.eventSlot >= 0 && results[table.eventSlot] == 0) {
				Hand hand = lane.hands[table.eventSlot];
				results[table.eventSlot] = table.event;
				stakes[table.eventSlot] = hand.stake.value;
				// A natural pays only on an unsplit hand, that is, when the second hand has no
				// cards.
				naturals[table.eventSlot] = lane.hands[1].cardCount == 0 && hand.isFaceUpBlackjack() != 0;
			}
			if (ctx().insurancePanel.active != 0) {
				assertEquals("insurance only against a dealer ace", 1, table.dealerHand.rankAt(0));
				GameDriver.key('1');
			} else if (ctx().buttons.active != 0 && ctx().buttons.chosen == 0 && table.activeSlot >= 0) {
				Hand hand = lane.hands[table.activeSlot];
				// Ranks are capped at 10, so 10-K counts as a pair. Splitting needs the pair, a
				// bankroll covering another stake, and fewer than four hands.
				boolean pair = hand.cardCount == 2 && Math.min(hand.rankAt(0), 10) == Math.min(hand.rankAt(1), 10);
				boolean rich = bank.bankroll.value >= hand.stake.value;
				assertEquals("split only for a pair you can cover", pair && rich && lane.countHands() < 4, ctx().advice.canSplit != 0);
				if (ctx().advice.canDouble != 0) {
					assertTrue("double only on two cards you can cover", hand.cardCount == 2 && rich);
				}
				// Button n is pressed with the digit key '0' + n.
				GameDriver.key('0' + ctx().buttons.recommended);
			} else if (results[0] != 0 && (ctx().betDial.active != 0 || table.state <= 8)) {
				break;
			}
			GameDriver.pause(30);
		}
		assertTrue("the round was settled", results[0] != 0);
		// Example: start 4970, first stake 30. A win (247) gives 4970 + 30 − 30 + 60 = 5030, and
		// 5045 for a natural. A push (249) gives 5000, and a loss gives 4970.
		int expected = start + initial;
		for (int slot = 0; slot < 4; slot++) {
			expected -= stakes[slot];
			if (results[slot] == 247) {
				expected += stakes[slot] * 2 + (naturals[slot] ? stakes[slot] / 2 : 0);
			} else if (results[slot] == 249) {
				expected += stakes[slot];
			}
		}
		final int settled = expected;
		until("the credits to change by the result " + results[0], new GameDriver.Condition() {
			public boolean holds() {
				return ctx().table.aiState.players[45].bankroll.value == settled;
			}
		});
	}

	@Test
	public void step4RoundsAreDealtPlayedAndSettled() {
		// After the round, the next decision must be the bet dial. FIRE confirms its bet, and the
		// wait ends once the new stake is on hand 0.
		playRound();
		untilHumanDecides();
		assertTrue(ctx().betDial.active != 0);
		GameDriver.key(GameDriver.FIRE);
		until("the second bet", new GameDriver.Condition() {
			public boolean holds() {
				return ctx().betDial.active == 0 && seat().lanes[ctx().humanSeat].hands[0].stake.value > 0;
			}
		});
		playRound();
	}
}
