/*
 * Plays a Riverside Club tournament to its end under the game lock, so the final round pays the
 * second-place prize and clears the saved tournament, then has a second tournament end early once
 * the human holds no chips.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The end of a tournament: the prize for the place after the final round, and the knock-out. */
public class TournamentEndTest extends TournamentSteps {
	@Before
	public void freshGame() {
		fresh();
	}

	@Test
	public void afterTheFinalRoundThePrizeIsPaidAndAKnockOutEndsTheTournament() {
		toMainMenu();
		Table table = game.gameState.table;
		openDetails(0);
		ok(77);
		playRound();
		synchronized (CasinoMidlet.getOwner(game)) {
			// With lastHand setting handsPlayed to handsPerRound[2], the hand in play ends round
			// 2, the final one.
			table.round = 2;
		}
		lastHand();
		// One opponent holds more than the human's 2500, so the human ranks second.
		setChips(3000, 2500, 1000);
		playUntilScreen(76);
		assertEquals(3, table.round);
		assertEquals("the table deals no more at the round limit", 2, table.tables[0].state);
		assertTrue(shownText(), shownText().startsWith("Final round is over!"));
		ok(78);
		assertTrue(shownText(), shownText().indexOf("place 2") >= 0 && shownText().indexOf("500") >= 0);
		// 5000 minus the 100 fee, plus the 500 prize for second place.
		assertEquals(4900 + 500, table.credits);
		assertEquals(0, game.gameState.tournamentSaved);
		ok(4);

		// a second tournament: the human loses every chip in round 1
		openDetails(0);
		ok(77);
		playRound();
		final LaneController seat = table.tables[0];
		waitForState("the end of the first hand", new GameDriver.Condition() {
			public boolean holds() {
				if (seat.state != 47) {
					return false;
				}
				// Zeroes the stakes in each of the human's four hands and its bankroll, so no
				// chips remain.
				for (int lane = 0; lane < 3; lane++) {
					if (seat.lanes[lane].playerId == 45) {
						for (int hand = 0; hand < 4; hand++) {
							seat.lanes[lane].hands[hand].stake.value = 0;
						}
					}
				}
				game.gameState.table.aiState.players[45].bankroll.value = 0;
				return true;
			}
		});
		playUntilScreen(61);
		assertEquals(0, game.gameState.tournamentSaved);
		// The second 100 fee is taken and no prize is paid.
		assertEquals(5400 - 100, table.credits);
		ok(4);
		down(1);
		GameDriver.key(GameDriver.FIRE);
		waitForScreen(50);
	}
}
