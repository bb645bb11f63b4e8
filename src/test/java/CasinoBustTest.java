import static org.junit.Assert.*;

import org.junit.Test;

/** A player whose table bankroll falls below the minimum bet is sent out of the casino with text 167. */
public class CasinoBustTest {
	@Test
	public void bankrollBelowTheMinimumBetEndsTheVisit() {
		final CasinoMidlet game = CasinoPlayTest.enterRiverside();
		CasinoMenuTest.sitDown();
		CasinoPlayTest.untilHumanDecides();
		// bet all but 4 credits (Riverside's minimum bet is 5) and lose it
		final Counter human = game.gameState.table.aiState.players[45];
		// 504 less the 500 bet leaves 4, one below the minimum of 5, so losing this hand is what
		// has to end the visit.
		human.bankroll.value = 504;
		synchronized (CasinoMidlet.getOwner(game)) {
			// a shoe of tens: no natural ends the round before the human's turn
			CardShoe shoe = game.gameState.table.tables[game.gameState.currentTable].shoe;
			for (int k = 0; k < shoe.size; k++) {
				// Keeps each card's upper bits and sets the low four bits, the rank, to 10; done
				// under the game's lock so the game does not draw a card halfway through the
				// rewrite.
				shoe.cards[k] = (short) ((shoe.cards[k] & ~15) | 10);
			}
		}
		CasinoPlayTest.digits("500");
		GameDriver.key(GameDriver.FIRE);
		GameDriver.waitFor("the bet", new GameDriver.Condition() {
			public boolean holds() {
				return game.gameState.betDial.active == 0;
			}
		});
		LaneController seat = game.gameState.table.tables[game.gameState.currentTable];
		Hand hand = seat.lanes[game.gameState.humanSeat].hands[0];
		assertEquals(500, hand.stake.value);
		assertEquals(4, human.bankroll.value);
		GameDriver.waitFor("the dealt cards", new GameDriver.Condition() {
			public boolean holds() {
				// Any decision panel, or leaving screen 83, means the cards are out and can be
				// overwritten.
				return game.gameState.buttons.active != 0 || game.gameState.insurancePanel.active != 0 || GameDriver.screen() != 83;
			}
		});
		// the dealer's cards say the human loses: a stand on a hand below the dealer's 20
		seat.dealerHand.clear();
		seat.dealerHand.addCard(10);
		seat.dealerHand.addCard(0x40 | 10);
		hand.clear();
		hand.stake.value = 500;
		// 0x40 marks a card face up; the dealer's first card is added without it.
		hand.addCard(0x40 | 10);
		hand.addCard(0x40 | 6);
		// '1' declines insurance and then stands, until neither panel is left.
		while (game.gameState.insurancePanel.active != 0 || game.gameState.buttons.active != 0) {
			GameDriver.key('1');
		}
		CasinoPlayTest.show(44);
		GameDriver.key(GameDriver.FIRE);
		CasinoMenuTest.untilMainMenu();
		// The 4 credits the bankroll kept are what the table hands back on the way out.
		assertEquals(4, game.gameState.table.credits);
	}
}
