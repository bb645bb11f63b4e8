/*
 * Drives the casino table's pause menu by keys and taps through GameDriver, on one game that
 * CasinoPlayTest.enterRiverside starts before the class and stores in the static field. The tests
 * run in name order, so the options test plays at the seat before the menu test changes seat and
 * leaves the table. sitDown, pick and untilMainMenu are static so other test classes can reuse
 * them. assertChartMatchesStrategy compares each bit of the chart's row masks with the action the
 * AI chooses for the same hand, which it gets through advise.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The casino table's pause menu (chart, rules, options, change seat, leave), the count and hints options, and going bust. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CasinoMenuTest {
	/**
	 * Set as a side effect of CasinoPlayTest.enterRiverside, so the helpers here only work after
	 * that call.
	 */
	static CasinoMidlet game;

	static Context ctx() {
		return game.gameState;
	}

	static LaneController seat() {
		return ctx().table.tables[ctx().currentTable];
	}

	/**
	 * Takes the highest-numbered lane whose playerId is 0, taps its bet circle, clears the popups
	 * and waits up to 60 s until the human has joined a table.
	 */
	static void sitDown() {
		int free = -1;
		// The free < 0 test stops the scan at the first empty lane; for example, with lane 2 taken
		// and lane 1 empty, the human taps lane 1.
		for (int lane = 2; lane >= 0 && free < 0; lane--) {
			if (seat().lanes[lane].playerId == 0) {
				free = lane;
			}
		}
		CasinoPlayTest.tapSeat(free);
		CasinoPlayTest.closeMessages();
		CasinoPlayTest.until("the seat", new GameDriver.Condition() {
			public boolean holds() {
				return ctx().table.findJoinedTable() >= 0;
			}
		});
	}

	/**
	 * The item must be on the current list screen. The selection is moved with '8' until it
	 * reaches the item, then FIRE chooses it.
	 */
	static void pick(String text) {
		String[] texts = StartupTest.itemTexts();
		int index = java.util.Arrays.asList(texts).indexOf(text);
		assertTrue(text + " in " + java.util.Arrays.asList(texts), index >= 0);
		ItemListWidget list = (ItemListWidget) game.currentScreen;
		// The loop has no limit: it ends only when '8' brings selectedIndex to the wanted index.
		while (list.selectedIndex != index) {
			GameDriver.key('8');
		}
		GameDriver.key(GameDriver.FIRE);
	}

	/** The main menu (the leave and bust redirects keep their own screen id). */
	static void untilMainMenu() {
		// Recognises the main menu by its first item text, because the screen id alone does not
		// identify it.
		CasinoPlayTest.until("the main menu", new GameDriver.Condition() {
			public boolean holds() {
				return game.currentScreen instanceof ItemListWidget && "Casino".equals(StartupTest.itemTexts()[0]);
			}
		});
	}

	/**
	 * Both tests start seated at Riverside's first table with the welcome closed.
	 */
	@BeforeClass
	public static void sitAtRiverside() {
		CasinoPlayTest.enterRiverside();
		sitDown();
	}

	@Test
	public void countDisplayAndHintsFromTheOptions() {
		// Pause menu (37), then Options (5). The first row's sub-screen (11) turns hints on, and
		// the second row's sub-screen (10) leaves countMode at 0.
		GameDriver.key(GameDriver.LEFT_SOFT);
		CasinoPlayTest.show(37);
		pick("Options");
		CasinoPlayTest.show(5);
		GameDriver.key(GameDriver.FIRE);
		CasinoPlayTest.show(11);
		GameDriver.key(GameDriver.FIRE);
		CasinoPlayTest.show(5);
		assertEquals(1, ctx().hintLevel);
		GameDriver.key('8');
		GameDriver.key(GameDriver.FIRE);
		CasinoPlayTest.show(10);
		GameDriver.key(GameDriver.FIRE);
		CasinoPlayTest.show(5);
		assertEquals(0, ctx().countMode);
		GameDriver.key(GameDriver.LEFT_SOFT);
		CasinoPlayTest.show(37);
		pick("Resume");
		GameDriver.waitForScreen(83);
		CasinoPlayTest.untilHumanDecides();
		CardShoe shoe = seat().shoe;
		// The label shows the running count with a sign: 3 gives "R+3", -2 gives "R-2" and 0 gives
		// "R+0".
		assertEquals("R" + (shoe.runningCount >= 0 ? "+" : "") + shoe.runningCount, ctx().labelText.getText());
		// hints: the bet of the count, then the strategy's button, preselected
		assertEquals(Math.min(seat().betUnitSize[ctx().humanSeat] * seat().betUnits, ctx().table.maxBet()), ctx().betDial.bet);
		GameDriver.key(GameDriver.FIRE);
		// The condition also plays: it checks that insurance is preselected as recommended and
		// confirms it. It confirms any new bet dial too, for when a natural ended the round first.
		CasinoPlayTest.until("the action buttons", new GameDriver.Condition() {
			public boolean holds() {
				if (ctx().insurancePanel.active != 0) {
					assertEquals(ctx().insurancePanel.recommended, ctx().insurancePanel.choice);
					GameDriver.key(GameDriver.FIRE);
				}
				if (ctx().betDial.active != 0) {
					GameDriver.key(GameDriver.FIRE);
				}
				return ctx().buttons.active != 0;
			}
		});
		assertEquals(ctx().buttons.recommended, ctx().buttons.selected);
		// Action codes start at 1, so a recommendation of 0 would mean no advice was given.
		assertTrue(ctx().buttons.recommended >= 1);
	}

	@Test
	public void pauseMenuChartRulesChangeSeatAndLeave() {
		GameDriver.key(GameDriver.LEFT_SOFT);
		CasinoPlayTest.show(37);
		assertArrayEquals(new String[] {"Resume", "Change seat", "Strategy chart", "Table rules", "Options", "Help", "Leave table"}, StartupTest.itemTexts());
		pick("Strategy chart");
		GameDriver.waitForScreen(83);
		CasinoPlayTest.closeMessages();
		// The chart opens on the table screen (83) with phase 2, not on its own screen id.
		assertEquals(2, ctx().phase);
		assertChartMatchesStrategy(ctx());
		GameDriver.key(game.gameCanvas.getKeyCode(Canvas.DOWN));
		assertTrue(ctx().renderer.scrollOffset > 0);
		// scrolled down as far as it goes, the chart's last row (the dealer's cards, 2 to A) is drawn
		for (int n = 0, offset = -1; n < 40 && offset != ctx().renderer.scrollOffset; n++) {
			offset = ctx().renderer.scrollOffset;
			GameDriver.key(game.gameCanvas.getKeyCode(Canvas.DOWN));
		}
		// The pause gives the renderer time to draw the last row before valueText is read.
		GameDriver.pause(300);
		assertEquals("A", ctx().valueText.getText());
		GameDriver.key(GameDriver.FIRE);
		CasinoPlayTest.show(37);
		pick("Table rules");
		CasinoPlayTest.show(41);
		GameDriver.key(GameDriver.LEFT_SOFT);
		CasinoPlayTest.show(37);
		pick("Change seat");
		GameDriver.waitForScreen(83);
		// Change seat leaves the seat, so no joined table remains until sitDown runs again.
		assertEquals(-1, ctx().table.findJoinedTable());
		sitDown();
		GameDriver.key(GameDriver.LEFT_SOFT);
		CasinoPlayTest.show(37);
		// Player 45 is the human. The bankroll at the table must come back unchanged as the casino
		// credits.
		int bank = ctx().table.aiState.players[45].bankroll.value;
		pick("Leave table");
		untilMainMenu();
		assertEquals(bank, ctx().table.credits);
	}

	/** The chart MenuRenderer draws for the table's rules holds exactly the cells where the strategy recommends split, double or hit. */
	static void assertChartMatchesStrategy(Context c) {
		// Each mask has 10 bits, one per dealer card: column 0 (dealer 2) is bit 0x200 and column
		// 9 (ace) is bit 1, so dealer 6 is column 4, bit 0x20. Rows given as 0 (pairs of fives and
		// tens, soft 19 to 21, hard 17 to 21) must never get that advice.
		MenuFlags f = c.chart;
		int[] pairs = {f.splitTwos, f.splitThrees, f.splitFours, 0, f.splitSixes, f.splitSevens, f.splitEights, f.splitNines, 0, f.splitAces};
		int[] softDoubles = {f.doubleSoft13, f.doubleSoft14, f.doubleSoft15, f.doubleSoft16, f.doubleSoft17, f.doubleSoft18, f.doubleSoft19};
		int[] hardDoubles = {f.doubleHard8, f.doubleHard9, f.doubleHard10, f.doubleHard11};
		int[] softHits = {f.hitSoft12, f.hitSoft13, f.hitSoft14, f.hitSoft15, f.hitSoft16, f.hitSoft17, f.hitSoft18, 0, 0, 0};
		int[] hardHits = {f.hitHard2, f.hitHard3, f.hitHard4, f.hitHard5, f.hitHard6, f.hitHard7, f.hitHard8, f.hitHard9, f.hitHard10, f.hitHard11,
				f.hitHard12, f.hitHard13, f.hitHard14, f.hitHard15, f.hitHard16, 0, 0, 0, 0, 0};
		for (int column = 0; column < 10; column++) {
			int dealer = column == 9 ? 1 : column + 2;
			int bit = 0x200 >> column;
			for (int pair = 0; pair < 10; pair++) {
				int rank = pair == 9 ? 1 : pair + 2;
				// Aces count 1 in the hard total, so A-A is hard 2 and soft 12; for any other pair
				// both totals are rank × 2, for example 16 for 8-8.
				int hard = rank == 1 ? 2 : rank * 2;
				assertEquals("split " + rank + "-" + rank + " v " + dealer, (pairs[pair] & bit) != 0, advise(c, dealer, rank, rank, 2, hard, rank == 1 ? 12 : hard) == 4);
			}
			for (int row = 0; row < 7; row++) {
				// Soft doubles A-2 to A-8: row 0 is ranks 1 and 2, with hard 3 and soft 13. Code 3
				// is double.
				assertEquals("double A-" + (row + 2) + " v " + dealer, (softDoubles[row] & bit) != 0, advise(c, dealer, 1, row + 2, 2, row + 3, row + 13) == 3);
			}
			for (int row = 0; row < 4; row++) {
				int total = row + 8;
				// Hard doubles 8 to 11 use ranks 2 and total−2, for example 2 and 9 for 11, which
				// is never a pair.
				assertEquals("double " + total + " v " + dealer, (hardDoubles[row] & bit) != 0, advise(c, dealer, 2, total - 2, 2, total, total) == 3);
			}
			for (int row = 0; row < 10; row++) {
				// Three cards are passed so the answer can only be hit (2) or stand. Row 0 is soft
				// 12 with hard 2.
				assertEquals("hit A-" + (row + 1) + " v " + dealer, (softHits[row] & bit) != 0, advise(c, dealer, 2, 3, 3, row + 2, row + 12) == 2);
			}
			for (int row = 0; row < 20; row++) {
				int total = row + 2;
				assertEquals("hit " + total + " v " + dealer, (hardHits[row] & bit) != 0, advise(c, dealer, 2, 3, 3, total, total) == 2);
			}
		}
	}

	/** The strategy's button for a hand of one player who can cover any bet, at a table with one hand. */
	static int advise(Context c, int dealer, int first, int second, int cards, int hard, int soft) {
		RoundState hand = new RoundState();
		hand.cardCount = cards;
		hand.handCount = 1;
		hand.dealerUpRank = dealer;
		hand.firstRank = first;
		hand.secondRank = second;
		hand.hardTotal = hard;
		hand.softTotal = soft;
		hand.betValue.value = 10;
		Counter rich = new Counter();
		rich.bankroll.value = 1000;
		Advice advice = new Advice();
		c.ai.chooseAction(c.chartRules, rich, hand, advice);
		return advice.action;
	}
}
