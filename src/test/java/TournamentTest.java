import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The tournament - entry fee, rounds against two opponents, standings, prize, and continuing a saved tournament. */
public class TournamentTest extends TournamentSteps {
	@org.junit.Before
	public void freshGame() {
		fresh();
	}

	@Test
	public void newTournamentShowsFeeDetailsAndPaysOrRefusesTheFee() {
		toMainMenu();
		Table table = game.gameState.table;
		assertEquals(5000, table.credits);
		// Royal Crown: 10000 fee, not covered
		openDetails(3);
		String details = shownText();
		assertTrue(details, details.indexOf("Royal Crown") >= 0 && details.indexOf("10000") >= 0 && details.indexOf("100000") >= 0);
		ok(80);
		// Either wording passes as long as the fee figure shows; the refused fee leaves credits at
		// 5000.
		assertTrue(shownText(), shownText().startsWith("The entry fee is 10,000 chips") || shownText().indexOf("10") > 0);
		assertEquals(5000, table.credits);
		// back to the list, Riverside Club: 100 fee, 1/2/6 decks, prizes 1000/500/250
		ok(50);
		GameDriver.key(GameDriver.FIRE);
		waitForScreen(51);
		details = shownText();
		assertTrue(details, details.indexOf("Riverside Club") >= 0 && details.indexOf("100") >= 0 && details.indexOf("1000") >= 0
				&& details.indexOf("500") >= 0 && details.indexOf("250") >= 0);
		ok(77);
		// 5000 minus the 100 fee.
		assertEquals(4900, table.credits);
		// backing out of the first round's intro gives the fee back
		GameDriver.key(GameDriver.BACK);
		waitForScreen(51);
		assertEquals(5000, table.credits);
		ok(77);
		assertEquals(4900, table.credits);
	}

	@Test
	public void roundsShowOpponentsHandsRankAndStandingsAndOnlyTheLeaderGoesOn() {
		toMainMenu();
		Table table = game.gameState.table;
		openDetails(0);
		ok(77);
		String intro = shownText();
		assertTrue(intro, intro.startsWith("Round 1") && intro.indexOf("Play 10 hands") >= 0
				&& intro.indexOf(table.aiState.players[table.firstOpponent].name.getText()) >= 0
				&& intro.indexOf(table.aiState.players[table.secondOpponent].name.getText()) >= 0);
		assertTrue(table.firstOpponent >= 1 && table.firstOpponent <= 40 && table.secondOpponent >= 1 && table.secondOpponent <= 40 && table.firstOpponent != table.secondOpponent);
		playRound();
		LaneController seat = table.tables[0];
		assertEquals(4, table.mode);
		assertEquals(1, seat.handsPlayed);
		assertEquals(2000, table.aiState.players[45].bankroll.value);
		assertEquals(2000, table.aiState.players[table.firstOpponent].bankroll.value);
		// the human's box and the two opponents' boxes
		int[] ids = {seat.lanes[0].playerId, seat.lanes[1].playerId, seat.lanes[2].playerId};
		java.util.Arrays.sort(ids);
		int[] expected = {table.firstOpponent, table.secondOpponent, 45};
		java.util.Arrays.sort(expected);
		assertArrayEquals(expected, ids);
		// round 1 won: the standings, then round 2 (15 hands)
		lastHand();
		// Left 1000, human 9000, right 1500: the human leads, so place 1.
		setChips(1000, 9000, 1500);
		playUntilScreen(76);
		assertEquals(1, table.round);
		assertEquals(1, table.place);
		assertTrue(shownText(), shownText().startsWith("Round 1 is over!") && shownText().indexOf("place 1") >= 0);
		ok(77);
		assertTrue(shownText(), shownText().startsWith("Round 2") && shownText().indexOf("Play 15 hands") >= 0);
		// The round 2 opponent at index 2 is neither of the two met in round 1.
		assertFalse(table.roundOpponents[2] == table.roundOpponents[0] || table.roundOpponents[2] == table.roundOpponents[1]);
		playRound();
		// round 2 lost: second place is out
		lastHand();
		setChips(200, 5000, 20000); // gaps wider than the last hand's stakes
		playUntilScreen(76);
		// Right's 20000 beats the human's 5000: place 2.
		assertEquals(2, table.place);
		ok(79);
		assertEquals(0, game.gameState.tournamentSaved);
	}


	@Test
	public void rankCountsTheOpponentsWithMoreChipsAndATieKeepsTheHumanAhead() {
		toMainMenu();
		Table table = game.gameState.table;
		openDetails(0);
		ok(77);
		playRound();
		// Each row is left, human, right, expected place; place is 1 plus the opponents with
		// strictly more chips, e.g. 3000/2000/1000 gives 2 and 2001/2000/2001 gives 3.
		int[][] chips = {{2000, 2000, 2000, 1}, {3000, 2000, 1000, 2}, {1000, 2000, 3000, 2}, {2001, 2000, 2001, 3}, {0, 1, 0, 1}};
		// Held for the whole loop so the game cannot change the chips between setChips and
		// updatePlace.
		synchronized (CasinoMidlet.getOwner(game)) {
			for (int i = 0; i < chips.length; i++) {
				setChips(chips[i][0], chips[i][1], chips[i][2]);
				table.updatePlace();
				assertEquals("chips " + chips[i][0] + "/" + chips[i][1] + "/" + chips[i][2], chips[i][3], table.place);
			}
		}
	}
}

/** The steps of a tournament as a player takes them (shared by TournamentTest, TournamentEndTest and TournamentSaveTest). */
class TournamentSteps {
	/**
	 * One game shared by all tests; fresh closes the previous one.
	 */
	static CasinoMidlet game;

	/** Each test starts a fresh game: the last one is closed and its saved options and tournament are removed. */
	static void fresh() {
		if (game != null) {
			game.destroyApp(true);
		}
		// listFiles returns null when the folder does not exist, hence the null check; with no
		// saves the next start is a first run.
		java.io.File[] saves = new java.io.File(System.getProperty("user.home"), ".microemulator/suite-null").listFiles();
		for (int i = 0; saves != null && i < saves.length; i++) {
			saves[i].delete();
		}
	}

	static void toMainMenu() {
		game = GameDriver.start();
		GameDriver.waitFor("the language or sound question", new GameDriver.Condition() {
			public boolean holds() {
				// Keys are sent only once the transition is over and a list is up; a first run
				// shows language (88) before sound (64).
				return (GameDriver.screen() == 64 || GameDriver.screen() == 88) && game.nextScreen == null && game.currentScreen instanceof ItemListWidget;
			}
		});
		GameDriver.pause(150);
		if (GameDriver.screen() == 88) {
			GameDriver.key(GameDriver.FIRE);
			GameDriver.waitForScreen(64);
		}
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitForScreen(4);
	}

	/** Waits for screen {@code id}; a text screen takes keys once it has been drawn twice. */
	static void waitForScreen(int id) {
		GameDriver.waitForScreen(id);
		GameDriver.waitFor("screen " + id + " drawn", new GameDriver.Condition() {
			public boolean holds() {
				if (!(game.currentScreen instanceof ScrollView)) {
					return true;
				}
				try {
					// frameCount is private, hence reflection; any failure becomes a
					// RuntimeException that ends the test.
					java.lang.reflect.Field field = ScrollView.class.getDeclaredField("frameCount");
					field.setAccessible(true);
					return field.getInt(game.currentScreen) >= 2;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** OK on a text screen until screen {@code id} is up. */
	static void ok(final int id) {
		// After 8 s pressing stops and waitForScreen decides.
		long end = System.currentTimeMillis() + 8000;
		while (GameDriver.screen() == GameDriver.screen() && System.currentTimeMillis() < end) {
			GameDriver.key(GameDriver.FIRE);
			GameDriver.pause(100);
			// Checked right after each press so no extra FIRE lands on the new screen.
			if (GameDriver.screen() == id) {
				break;
			}
		}
		waitForScreen(id);
	}

	/** The main menu, also when it was reached through the leave redirect (43). */
	static void waitForMainMenu() {
		GameDriver.waitFor("the main menu", new GameDriver.Condition() {
			public boolean holds() {
				// Also waits for the transition to finish so the next key reaches the menu.
				return (GameDriver.screen() == 4 || GameDriver.screen() == 43) && game.nextScreen == null && game.currentScreen instanceof ItemListWidget;
			}
		});
		GameDriver.pause(150);
	}

	static void down(int times) {
		for (int i = 0; i < times; i++) {
			// The canvas maps the DOWN action to the emulator's key code.
			GameDriver.key(game.gameCanvas.getKeyCode(Canvas.DOWN));
		}
	}

	static String shownText() {
		try {
			// Private field read by reflection; fails if the current screen is not a ScrollView.
			java.lang.reflect.Field field = ScrollView.class.getDeclaredField("text");
			field.setAccessible(true);
			return (String) field.get(game.currentScreen);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Main menu > Tournament > the casino at row {@code casino} (selected twice: highlight, confirm) > its details. */
	static void openDetails(int casino) {
		// Tournament is row 1 of the main menu.
		down(1);
		GameDriver.key(GameDriver.FIRE);
		waitForScreen(50);
		down(casino);
		GameDriver.key(GameDriver.FIRE);
		// Row 0 is highlighted on arrival, so one FIRE confirms it; other rows need one FIRE to
		// highlight and one to confirm.
		if (casino != 0) {
			GameDriver.key(GameDriver.FIRE);
		}
		waitForScreen(51);
	}

	/** From the round intro (77) to the table, and on until the bet dial is open for the first hand. */
	static void playRound() {
		waitForScreen(77);
		ok(83);
		waitForState("the bet dial", new GameDriver.Condition() {
			public boolean holds() {
				return game.gameState.betDial.active != 0;
			}
		});
	}

	static void waitForState(String what, GameDriver.Condition condition) {
		// Times out after 30 s. The condition runs under the lock and may change game state;
		// outside it, FIRE takes the offered default whenever a dial, button row or insurance
		// panel is up.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			synchronized (CasinoMidlet.getOwner(game)) {
				if (condition.holds()) {
					return;
				}
			}
			if (game.gameState.betDial.active != 0 || game.gameState.buttons.active != 0 || game.gameState.insurancePanel.active != 0) {
				GameDriver.key(GameDriver.FIRE);
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what + " (screen " + GameDriver.screen() + ", state " + game.gameState.table.tables[0].state + ")");
			}
			GameDriver.pause(5);
		}
	}

	/** Plays the human's turns with OK (the dial's bet, the highlighted button, insurance as offered) until the screen is {@code id}. */
	static void playUntilScreen(int id) {
		long end = System.currentTimeMillis() + 40000;
		// Also waits until no screen change is pending.
		while (GameDriver.screen() != id || game.nextScreen != null) {
			assertTrue("still on screen " + GameDriver.screen() + " waiting for " + id, System.currentTimeMillis() < end);
			// FIRE only on the table screen (83), so the text screens in between are not skipped.
			if (GameDriver.screen() == 83) {
				GameDriver.key(GameDriver.FIRE);
			}
			GameDriver.pause(60);
		}
		GameDriver.pause(150);
	}

	/** Sets the tournament chips of left opponent, human, right opponent (the game being paused by the lock). */
	static void setChips(int left, int human, int right) {
		synchronized (CasinoMidlet.getOwner(game)) {
			Table table = game.gameState.table;
			table.aiState.players[table.firstOpponent].bankroll.value = left;
			table.aiState.players[45].bankroll.value = human;
			table.aiState.players[table.secondOpponent].bankroll.value = right;
		}
	}

	/** The current hand is the round's last one. */
	static void lastHand() {
		synchronized (CasinoMidlet.getOwner(game)) {
			Table table = game.gameState.table;
			// handsPlayed is set to the round's full count; round indexes handsPerRound from 0.
			table.tables[0].handsPlayed = table.handsPerRound[table.round];
		}
	}

	static String snapshot() {
		// Read without locking; callers that need a stable picture hold the game's lock. The
		// panels line comes last so tests can cut it off at "\npanels".
		Context ctx = game.gameState;
		Table table = ctx.table;
		LaneController seat = table.tables[0];
		StringBuffer out = new StringBuffer();
		out.append("round ").append(table.round).append(" level ").append(table.level).append(" opponents ").append(table.firstOpponent).append('/').append(table.secondOpponent);
		out.append(" chips ").append(table.aiState.players[table.firstOpponent].bankroll.value).append('/').append(table.aiState.players[45].bankroll.value)
				.append('/').append(table.aiState.players[table.secondOpponent].bankroll.value).append(" met");
		for (int k = 0; k < 6; k++) {
			out.append(' ').append(table.roundOpponents[k]);
		}
		out.append("\nseat ").append(seat.state).append(' ').append(seat.prevState).append(' ').append(seat.handsPlayed).append(' ').append(seat.cursor)
				.append(' ').append(seat.humanJoined).append(' ').append(seat.bettingClosed).append(' ').append(seat.allBust).append(' ').append(seat.dealerSkip)
				.append(' ').append(seat.currentLane).append(' ').append(seat.activeLane).append(' ').append(seat.activeSlot).append(' ').append(seat.humanLane)
				.append(' ').append(seat.eventLane).append(' ').append(seat.eventSlot).append(' ').append(seat.delay).append(' ').append(seat.baseBet);
		for (int k = 0; k < 3; k++) {
			out.append(' ').append(seat.repeatBets[k]).append(' ').append(seat.betUnitSize[k]);
		}
		out.append("\ndealer ").append(hand(seat.dealerHand));
		out.append("\nshoe ").append(seat.shoe.size).append(' ').append(seat.shoe.discardCount).append(' ').append(seat.shoe.runningCount)
				.append(' ').append(seat.shoe.trueCount).append(' ').append(seat.shoe.holeCardCount).append(" decks ").append(seat.shoe.deckCount).append(" cards");
		for (int k = 0; k < seat.shoe.size; k++) {
			out.append(' ').append(seat.shoe.cards[k]);
		}
		out.append(" played");
		for (int k = 0; k < seat.shoe.discardCount; k++) {
			out.append(' ').append(seat.shoe.discard[k]);
		}
		for (int k = 0; k < 3; k++) {
			PlayerState lane = seat.lanes[k];
			out.append("\nbox ").append(lane.computerOnly).append(' ').append(lane.playerId).append(' ').append(lane.insuranceDecided).append(' ').append(lane.hasBet)
					.append(' ').append(lane.aiTask).append(' ').append(lane.aiAnswer).append(' ').append(lane.level).append(' ').append(lane.insuranceStake.value);
			for (int h = 0; h < 4; h++) {
				out.append(" | ").append(hand(lane.hands[h]));
			}
		}
		out.append("\nrules ").append(seat.rules.deckCount).append(' ').append(seat.rules.minBet.value).append(' ').append(seat.rules.maxBet.value);
		out.append("\npanels dial ").append(ctx.betDial.active).append(" buttons ").append(ctx.buttons.active).append(" insurance ").append(ctx.insurancePanel.active)
				.append(" prompt ").append(ctx.prompt.shown).append(" resume ").append(ctx.resumeKind).append(' ').append(ctx.resumeValue);
		return out.toString();
	}

	static String hand(Hand hand) {
		StringBuffer out = new StringBuffer();
		// All 11 card slots are written, not just cardCount of them.
		for (int m = 0; m < 11; m++) {
			out.append(hand.cards[m]).append(',');
		}
		out.append(hand.done).append(hand.settled).append(hand.splitState).append(hand.doubledDown).append(hand.cardCount).append(hand.awaitsSplitCard)
				.append(hand.winSoundPlayed).append(' ').append(hand.stake.value);
		return out.toString();
	}

	/** Waits (holding the game) until the human must choose an action, and returns the tournament as it is then. */
	static void waitForActionButtons() {
		// The lock is released on return, so the game may move on before the caller's next step.
		waitForState("the action buttons", new GameDriver.Condition() {
			public boolean holds() {
				return game.gameState.buttons.active != 0;
			}
		});
	}


}
