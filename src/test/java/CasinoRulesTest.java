import static org.junit.Assert.*;

import org.junit.Test;

/** Issue 5: the rules a casino round rests on: hand totals, the Hi-Lo count, where double and split are allowed. */
public class CasinoRulesTest {
	static Hand hand(int... cards) {
		Hand hand = new Hand();
		hand.init();
		for (int i = 0; i < cards.length; i++) {
			hand.addCard(cards[i] | 0x40);
		}
		return hand;
	}

	static Advice advise(RenderSettings rules, int bankroll, int hands, int first, int second) {
		RoundState state = new RoundState();
		Hand hand = hand(first, second);
		state.cardCount = 2;
		state.occupiedSeats = hands;
		state.reserveRank = 6;
		state.firstRank = first;
		state.secondRank = second;
		state.hardTotal = hand.hardTotal();
		state.softTotal = hand.softTotal();
		state.betValue.value = 100;
		Counter player = new Counter();
		player.bankroll.value = bankroll;
		Advice advice = new Advice();
		new StepCalculator().chooseAction(rules, player, state, advice);
		return advice;
	}

	@Test
	public void handTotalsCountAcesAsOneOrElevenAndMarkNaturals() {
		assertEquals(17, hand(1, 6).bestTotal());
		assertEquals(7, hand(1, 6).hardTotal());
		assertEquals(17, hand(1, 6, 10).bestTotal());
		assertEquals(12, hand(1, 1).bestTotal());
		assertEquals(21, hand(1, 13).bestTotal());
		assertEquals(1, hand(1, 13).isMarkedBlackjack());
		assertEquals(0, hand(1, 5, 5).isBlackjack());
		assertEquals(1, hand(10, 6, 8).isBust());
		assertEquals(0, hand(10, 6, 5).isBust());
	}

	@Test
	public void doubleAndSplitOnlyWhereTheRulesAndTheBankrollAllow() {
		RenderSettings rules = new RenderSettings();
		rules.hasFlagA = 6;
		// any two cards may double, pairs split, while the bankroll covers another bet
		assertEquals(1, advise(rules, 1000, 1, 5, 4).thirdEnabled);
		assertEquals(1, advise(rules, 1000, 1, 8, 8).fourthEnabled);
		assertEquals(1, advise(rules, 1000, 1, 10, 13).fourthEnabled);
		assertEquals(0, advise(rules, 1000, 1, 8, 9).fourthEnabled);
		assertEquals(0, advise(rules, 50, 1, 5, 4).thirdEnabled);
		assertEquals(0, advise(rules, 50, 1, 8, 8).fourthEnabled);
		// up to four hands
		assertEquals(1, advise(rules, 1000, 3, 8, 8).fourthEnabled);
		assertEquals(0, advise(rules, 1000, 4, 8, 8).fourthEnabled);
		// no double after split without the rule
		rules.hasFlagG = 0;
		assertEquals(0, advise(rules, 1000, 2, 5, 6).thirdEnabled);
		rules.hasFlagG = 1;
		assertEquals(1, advise(rules, 1000, 2, 5, 6).thirdEnabled);
		// double on 10-11 only
		rules.hasFlagF = 2;
		assertEquals(0, advise(rules, 1000, 1, 5, 4).thirdEnabled);
		assertEquals(1, advise(rules, 1000, 1, 5, 5).thirdEnabled);
		assertEquals(0, advise(rules, 1000, 1, 1, 6).thirdEnabled);
	}

	@Test
	public void recommendationsFollowBasicStrategyAgainstADealerSix() {
		RenderSettings rules = new RenderSettings();
		rules.hasFlagA = 6;
		rules.hasFlagG = 1;
		assertEquals("split 8-8", 4, advise(rules, 1000, 1, 8, 8).action);
		assertEquals("stand on T-T", 1, advise(rules, 1000, 1, 10, 10).action);
		assertEquals("double 11", 3, advise(rules, 1000, 1, 5, 6).action);
		assertEquals("double A-6", 3, advise(rules, 1000, 1, 1, 6).action);
		assertEquals("stand on 12", 1, advise(rules, 1000, 1, 10, 2).action);
		assertEquals("hit 8 against a six in a shoe", 2, advise(rules, 1000, 1, 5, 3).action);
		assertEquals("without the money to double 11, hit", 2, advise(rules, 50, 1, 5, 6).action);
	}

	@Test
	public void hiLoCountRunsWithTheCardsAndTheTrueCountDividesByDecksLeft() {
		CardShoe shoe = new CardShoe();
		shoe.init(GameDriver.start());
		shoe.newShoe((byte) 2);
		assertEquals(104, shoe.size);
		int expected = 0;
		int[] ranks = {2, 3, 4, 5, 6, 10, 12, 1, 7, 8, 9, 5};
		for (int i = 0; i < ranks.length; i++) {
			int card = 0;
			for (int k = 0; k < shoe.size && card == 0; k++) {
				if ((shoe.cards[k] & 15) == ranks[i]) {
					card = shoe.cards[k] & 63;
				}
			}
			assertEquals(1, shoe.removeCard(card, 0) != 0 ? 1 : 0);
			expected += ranks[i] >= 2 && ranks[i] <= 6 ? 1 : ranks[i] >= 7 && ranks[i] <= 9 ? 0 : -1;
		}
		assertEquals(expected, shoe.runningCount);
		assertEquals(92, shoe.size);
		assertEquals(52 * expected / 92, shoe.getTrueCount());
		// the shoe reshuffles (and the count restarts) when fewer than 17 cards a deck are left
		while (shoe.size >= 34) {
			shoe.removeCard(shoe.cards[0] & 63, 1);
		}
		shoe.consumeReshuffled();
		shoe.removeCard(shoe.cards[0] & 63, 1);
		assertEquals(1, shoe.consumeReshuffled());
		assertEquals(0, shoe.runningCount);
	}
}
