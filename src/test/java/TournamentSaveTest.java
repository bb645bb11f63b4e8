import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Continuing a tournament: tournament.sav is written when leaving or quitting and Tournament > Continue brings it back. */
public class TournamentSaveTest extends TournamentSteps {
	@Before
	public void freshGame() {
		fresh();
	}

	@Test
	public void leavingOrQuittingSavesTheTournamentAndContinueBringsItBack() {
		toMainMenu();
		final Table table = game.gameState.table;
		// Golden Palms (25 minimum bet, 500 fee)
		openDetails(1);
		ok(77);
		playRound();
		GameDriver.key(GameDriver.FIRE);
		waitForActionButtons();
		// the pause menu saves the tournament; leave it
		GameDriver.key(GameDriver.BACK);
		waitForScreen(56);
		// The state as left at the pause menu, compared later with what Continue loads.
		String saved = snapshot();
		assertEquals(1, game.gameState.tournamentSaved);
		assertTrue(saved, saved.indexOf("resume 2") >= 0);
		down(5);
		GameDriver.key(GameDriver.FIRE);
		waitForMainMenu();
		// a casino table at Riverside Club in between
		GameDriver.key(GameDriver.FIRE);
		waitForScreen(33);
		GameDriver.key(GameDriver.FIRE);
		waitForScreen(83);
		GameDriver.key(GameDriver.BACK);
		waitForScreen(37);
		down(6);
		GameDriver.key(GameDriver.FIRE);
		waitForMainMenu();
		// Tournament > Continue
		down(1);
		GameDriver.key(GameDriver.FIRE);
		waitForScreen(45);
		// The key is sent and the state read under one lock, so the loaded tournament is seen
		// before the game advances.
		synchronized (CasinoMidlet.getOwner(game)) {
			GameDriver.key(GameDriver.FIRE);
			assertEquals(saved, snapshot());
		}
		waitForScreen(83);
		assertEquals(4, table.mode);
		assertEquals(1, game.gameState.buttons.active);

		// quitting the app at the table saves it too
		waitForActionButtons();
		GameDriver.key(GameDriver.FIRE);
		GameDriver.pause(300);
		String quit;
		synchronized (CasinoMidlet.getOwner(game)) {
			quit = snapshot();
			// Snapshot and close under one lock, so the save holds exactly what was read.
			game.destroyApp(true);
		}
		toMainMenu();
		down(1);
		GameDriver.key(GameDriver.FIRE);
		waitForScreen(45);
		synchronized (CasinoMidlet.getOwner(game)) {
			GameDriver.key(GameDriver.FIRE);
			String restored = snapshot();
			// Panel flags and resume fields are not part of the comparison after a quit.
			assertEquals(quit.substring(0, quit.indexOf("\npanels")), restored.substring(0, restored.indexOf("\npanels")));
		}
		waitForScreen(83);
		// Golden Palms' 500 fee taken from the 5000 start.
		assertEquals(4500, game.gameState.table.credits);
	}

	@Test
	public void tournamentSavRoundTripsATournamentInPlayWithTheBetDialOpen() {
		toMainMenu();
		Table table = game.gameState.table;
		openDetails(1);
		ok(77);
		playRound();
		synchronized (CasinoMidlet.getOwner(game)) {
			String before = snapshot();
			int bet = game.gameState.betDial.bet;
			// as destroyApp does when the app is closed at the table
			game.gameState.tournamentSaved = 1;
			game.saveOptions(1);
			assertEquals(1, game.gameState.resumeKind);
			// everything the load restores is cleared first, as a new app start would have it
			game.gameState.resetTables();
			table.round = 0;
			table.level = 0;
			table.firstOpponent = 0;
			table.secondOpponent = 0;
			table.aiState.reset();
			for (int k = 0; k < 6; k++) {
				table.roundOpponents[k] = 0;
			}
			game.gameState.resumeKind = 0;
			game.gameState.resumeValue = 0;
			table.start((byte) 0, (byte) 4);
			game.loadOptions();
			String after = snapshot();
			assertEquals(before.substring(0, before.indexOf("\npanels")), after.substring(0, after.indexOf("\npanels")));
			assertEquals(1, game.gameState.resumeKind);
			// The dial's bet is checked on its own because the snapshot does not contain it.
			assertEquals(bet, game.gameState.betDial.bet);
		}
	}
}
