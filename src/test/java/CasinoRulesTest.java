import static org.junit.Assert.*;

import org.junit.Test;

/** The rules a casino round rests on: hand totals, the Hi-Lo count, where double and split are allowed, the dealer's play,
 *  the payouts and the reshuffle. */
public class CasinoRulesTest {
	static CasinoMidlet game;

	/** The human's table at Riverside Club (started once for the class: Casino, the first casino, a free seat, the bet dial up). */
	static LaneController seat() {
		if (game == null) {
			game = CasinoPlayTest.enterRiverside();
			// Changed under the game's lock so the game thread does not see a half-reset lane;
			// clearing lane 0 leaves a seat free.
			synchronized (CasinoMidlet.getOwner(game)) {
				// three computer players at the table: one leaves for good
				LaneController table = game.gameState.table.tables[game.gameState.currentTable];
				if (table.lanes[0].playerId != 0 && table.lanes[1].playerId != 0 && table.lanes[2].playerId != 0) {
					table.lanes[0].reset();
				}
			}
			CasinoMenuTest.sitDown();
			CasinoPlayTest.untilHumanDecides();
			synchronized (CasinoMidlet.getOwner(game)) {
				// sound off, as the option sets it: a playing sound holds the table's timers
				game.soundManager.stop();
				game.soundManager.setEnabled(false);
			}
		}
		return game.gameState.table.tables[game.gameState.currentTable];
	}

	static Counter bank() {
		return game.gameState.table.aiState.players[45];
	}

	/** Moves a card of a rank in lo..hi, from the undrawn part below, to the k-th place from the top of the shoe. */
	static void toTop(CardShoe shoe, int k, int lo, int hi) {
		// The top of the shoe is cards[size - 1]; with k = 0 the card found goes there, and places
		// above top, already filled for earlier k, are left alone.
		int top = shoe.size - 1 - k;
		int i = top;
		// The low four bits of a card hold its rank.
		while (i >= 0 && ((shoe.cards[i] & 15) < lo || (shoe.cards[i] & 15) > hi)) {
			i--;
		}
		assertTrue("a card of rank " + lo + ".." + hi + " left in the shoe", i >= 0);
		short card = shoe.cards[i];
		shoe.cards[i] = shoe.cards[top];
		shoe.cards[top] = card;
	}

	/**
	 * Starts a round at the seat as the bets close (state 9): only the human plays, the stake taken from the bankroll as the bet
	 * dial does, a fresh shoe with these ranks drawn first (in the order the cards are dealt). Call under the game's lock.
	 */
	static void deal(LaneController seat, int stake, int[] ranks) {
		Context ctx = game.gameState;
		// Every lane's hands are cleared, the human's too, and the other lanes are reset so only
		// the human plays.
		for (int i = 0; i < 3; i++) {
			PlayerState lane = seat.lanes[i];
			if (i != ctx.humanSeat) {
				lane.reset();
			}
			for (int j = 0; j < 4; j++) {
				lane.hands[j].clear();
			}
			lane.insuranceStake.value = 0;
			lane.insuranceDecided = 0;
		}
		PlayerState human = seat.lanes[ctx.humanSeat];
		human.playerId = 45;
		human.hasBet = 1;
		human.hands[0].stake.value = stake;
		bank().bankroll.value -= stake;
		// savedCredits follows the bankroll, as the bet dial keeps them.
		game.savedCredits -= stake;
		seat.dealerHand.clear();
		seat.shoe.newShoe(seat.rules.deckCount);
		// The k-th rank goes k places below the top, so the ranks come off in the order given:
		// {10, 1, 8, 6, 2} deals the human 10, the dealer ace, the human 8, the dealer 6, then 2
		// as the next card.
		for (int k = 0; ranks != null && k < ranks.length; k++) {
			toTop(seat.shoe, k, ranks[k], ranks[k]);
		}
		ctx.betDial.reset();
		ctx.insurancePanel.close();
		ctx.buttons.clearState();
		// prevState 8 and a zero timer make the table act as if the bets just closed.
		seat.state = 9;
		seat.prevState = 8;
		seat.timer = 0;
	}

	/**
	 * Runs the seat's round as the game's tick does (100 ms a step) until it reaches the state, answering the human's decisions by
	 * keys: the insurance question with insuranceKey, the action buttons with the next of actionKeys ('1' stand once they run out).
	 * Returns the events the table showed on the way. Call under the game's lock.
	 */
	static String play(LaneController seat, int until, char insuranceKey, String actionKeys) {
		Context ctx = game.gameState;
		StringBuffer events = new StringBuffer();
		int next = 0;
		long end = System.currentTimeMillis() + 15000;
		do {
			assertTrue("state " + until + " in time (at " + seat.state + ", events" + events + ")", System.currentTimeMillis() < end);
			if (ctx.insurancePanel.active != 0) {
				GameDriver.key(insuranceKey);
				assertEquals("insurance answered", 0, ctx.insurancePanel.active);
			} else if (ctx.buttons.active != 0 && ctx.buttons.chosen == 0) {
				// Once actionKeys runs out every decision stands with '1'.
				GameDriver.key(next < actionKeys.length() ? actionKeys.charAt(next++) : '1');
				assertEquals("action taken", 1, ctx.buttons.chosen);
			}
			seat.update(ctx, 100, ctx.currentTable);
			String event = " " + seat.event;
			// An event is recorded once however many steps it stays set; the same event returning
			// right after itself is not recorded twice.
			if (seat.event != 0 && !events.toString().endsWith(event)) {
				events.append(event);
			}
			// State 8 is the next bet dial, so reaching it before the target state means the round
			// ended first.
			assertTrue("the round ended before state " + until + ":" + events, seat.state != 8 || until == 8);
		} while (seat.state != until);
		return events.toString();
	}

	static String cards(Hand hand) {
		StringBuffer ranks = new StringBuffer();
		for (int i = 0; i < hand.cardCount; i++) {
			ranks.append(i == 0 ? "" : ",").append(hand.rankAt(i));
		}
		return ranks.toString();
	}

	static void rules(LaneController seat, int noHoleCard, int hitSoft17, int insurance) {
		seat.rules.noHoleCard = (byte) noHoleCard;
		seat.rules.dealerHitsSoft17 = (byte) hitSoft17;
		seat.rules.insuranceOffered = (byte) insurance;
	}

	static Hand hand(int... cards) {
		Hand hand = new Hand();
		hand.init();
		for (int i = 0; i < cards.length; i++) {
			// Every card is added face up, with 0x40 set.
			hand.addCard(cards[i] | 0x40);
		}
		return hand;
	}

	static Advice advise(RenderSettings rules, int bankroll, int hands, int first, int second) {
		RoundState state = new RoundState();
		Hand hand = hand(first, second);
		state.cardCount = 2;
		state.handCount = hands;
		state.dealerUpRank = 6;
		state.firstRank = first;
		state.secondRank = second;
		state.hardTotal = hand.hardTotal();
		state.softTotal = hand.softTotal();
		// A stake of 100 means a bankroll of 50 cannot cover a double or a split.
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
		// Two aces make 12: one counts 11, the other 1.
		assertEquals(12, hand(1, 1).bestTotal());
		assertEquals(21, hand(1, 13).bestTotal());
		assertEquals(1, hand(1, 13).isFaceUpBlackjack());
		assertEquals(0, hand(1, 5, 5).isBlackjack());
		assertEquals(1, hand(10, 6, 8).isBust());
		assertEquals(0, hand(10, 6, 5).isBust());
	}

	@Test
	public void doubleAndSplitOnlyWhereTheRulesAndTheBankrollAllow() {
		RenderSettings rules = new RenderSettings();
		rules.deckCount = 6;
		// any two cards may double, pairs split, while the bankroll covers another bet
		assertEquals(1, advise(rules, 1000, 1, 5, 4).canDouble);
		assertEquals(1, advise(rules, 1000, 1, 8, 8).canSplit);
		assertEquals(1, advise(rules, 1000, 1, 10, 13).canSplit);
		assertEquals(0, advise(rules, 1000, 1, 8, 9).canSplit);
		assertEquals(0, advise(rules, 50, 1, 5, 4).canDouble);
		assertEquals(0, advise(rules, 50, 1, 8, 8).canSplit);
		// up to four hands
		assertEquals(1, advise(rules, 1000, 3, 8, 8).canSplit);
		assertEquals(0, advise(rules, 1000, 4, 8, 8).canSplit);
		// no double after split without the rule
		rules.hasFlagG = 0;
		assertEquals(0, advise(rules, 1000, 2, 5, 6).canDouble);
		rules.hasFlagG = 1;
		assertEquals(1, advise(rules, 1000, 2, 5, 6).canDouble);
		// double on 10-11 only
		rules.doubleRestriction = 2;
		assertEquals(0, advise(rules, 1000, 1, 5, 4).canDouble);
		assertEquals(1, advise(rules, 1000, 1, 5, 5).canDouble);
		assertEquals(0, advise(rules, 1000, 1, 1, 6).canDouble);
	}

	@Test
	public void recommendationsFollowBasicStrategyAgainstADealerSix() {
		RenderSettings rules = new RenderSettings();
		rules.deckCount = 6;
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
		seat();
		shoe.init(game);
		shoe.newShoe((byte) 2);
		// Two decks of 52.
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
			// Hi-Lo: 2 to 6 count +1, 7 to 9 count 0, tens, faces and aces count -1; these twelve
			// cards come to +3.
			expected += ranks[i] >= 2 && ranks[i] <= 6 ? 1 : ranks[i] >= 7 && ranks[i] <= 9 ? 0 : -1;
		}
		assertEquals(expected, shoe.runningCount);
		assertEquals(92, shoe.size);
		// With +3 and 92 cards left: 52 * 3 / 92 = 156 / 92 = 1, by integer division.
		assertEquals(52 * expected / 92, shoe.getTrueCount());
		// the shoe reshuffles (and the count restarts) when fewer than 17 cards a deck are left
		while (shoe.size >= 34) {
			shoe.removeCard(shoe.cards[0] & 63, 1);
		}
		// With 33 cards left, under 17 a deck for two decks, this clears any reshuffle flag
		// already raised, so the one asserted next comes from the next removal.
		shoe.consumeReshuffled();
		shoe.removeCard(shoe.cards[0] & 63, 1);
		assertEquals(1, shoe.consumeReshuffled());
		assertEquals(0, shoe.runningCount);
		// a lesson step deals again from the shoe its lesson began with, whatever was played and set aside since
		shoe.newShoe((byte) 1);
		short[] lesson = new short[52];
		// Keeps the order of the first 52 cards as the lesson's shoe began.
		System.arraycopy(shoe.cards, 0, lesson, 0, 52);
		shoe.addToDiscard(shoe.draw());
		shoe.addToDiscard(shoe.draw());
		shoe.restoreDecks((byte) 1);
		short[] restored = new short[52];
		System.arraycopy(shoe.cards, 0, restored, 0, 52);
		assertArrayEquals(lesson, restored);
		assertEquals(52, shoe.size);
	}

	@Test
	public void dealerDrawsToSeventeenHitsSoft17OnlyByTheRuleAndWithoutHoleCardTakesHisSecondCardAfterThePlayers() {
		LaneController seat = seat();
		synchronized (CasinoMidlet.getOwner(game)) {
			Hand dealer = seat.dealerHand;
			Hand human = seat.lanes[game.gameState.humanSeat].hands[0];
			// hits soft 17: A-6 face up and face down before the human's turn, then a 2 for 19
			rules(seat, 0, 1, 0);
			// The human gets 10-8 and the dealer A-6; the 2 gives the dealer 19 against 18, a
			// loss, event 248.
			deal(seat, 100, new int[] {10, 1, 8, 6, 2});
			play(seat, 25, '1', "");
			assertEquals("10,8", cards(human));
			assertEquals("1,6", cards(dealer));
			assertEquals("the hole card face down", 0, dealer.cardAt(1) & 0x40);
			assertTrue(play(seat, 45, '1', "").endsWith(" 248"));
			assertEquals("1,6,2", cards(dealer));
			// stands on soft 17 without the rule, on hard 17 with it, draws to 16 either way
			int[][] rounds = {{0, 10, 1, 8, 6, 2}, {1, 10, 10, 8, 7, 2}, {0, 10, 10, 8, 6, 5}};
			String[] dealt = {"1,6", "10,7", "10,6,5"};
			for (int r = 0; r < rounds.length; r++) {
				rules(seat, 0, rounds[r][0], 0);
				int[] ranks = new int[5];
				System.arraycopy(rounds[r], 1, ranks, 0, 5);
				deal(seat, 100, ranks);
				play(seat, 45, '1', "");
				assertEquals("hits soft 17: " + rounds[r][0], dealt[r], cards(dealer));
			}
			// no hole card: one dealer card while the human hits 10-2 with the 6 and stands, the 8 comes after
			rules(seat, 1, 0, 0);
			// The human gets 10 and 2, the dealer 9, the human hits the 6 for 18, and the 8
			// reaches the dealer only after that.
			deal(seat, 100, new int[] {10, 9, 2, 6, 8});
			play(seat, 25, '1', "");
			assertEquals("9", cards(dealer));
			String events = play(seat, 45, '1', "2");
			assertEquals("10,2,6", cards(human));
			assertEquals("9,8", cards(dealer));
			// 18 against the dealer's 17 is a win, event 247.
			assertTrue(events, events.indexOf(" 244") >= 0 && events.endsWith(" 247"));
		}
	}

	/** Plays a round with a stake of 100 and checks the human's bankroll from before the bet to the next bet dial. */
	static String settle(LaneController seat, int[] ranks, char insuranceKey, String actionKeys, int change) {
		int before = bank().bankroll.value;
		deal(seat, 100, ranks);
		String events = play(seat, 8, insuranceKey, actionKeys);
		assertEquals("bankroll change after" + events, change, bank().bankroll.value - before);
		assertTrue("no reshuffle with a fresh shoe" + events, events.indexOf(" 234") < 0);
		return events;
	}

	@Test
	public void roundsPayWinsEvenPushesTheStakeNaturalsThreeToTwoAndInsuranceTwoToOne() {
		LaneController seat = seat();
		synchronized (CasinoMidlet.getOwner(game)) {
			rules(seat, 0, 1, 1);
			// The cards go human, dealer, human, dealer: 10-9 against 10-8 wins 100, 10-8 pushes,
			// 10-7 loses 100, A-10 pays 150, 3:2 on 100.
			assertTrue(settle(seat, new int[] {10, 10, 9, 8}, '1', "", 100).endsWith(" 247"));
			assertTrue(settle(seat, new int[] {10, 10, 8, 8}, '1', "", 0).endsWith(" 249"));
			assertTrue(settle(seat, new int[] {10, 10, 7, 8}, '1', "", -100).endsWith(" 248"));
			String natural = settle(seat, new int[] {1, 10, 10, 8}, '1', "", 150);
			assertTrue(natural, natural.startsWith(" 237") && natural.endsWith(" 247"));
			// a doubled 11 and two split eights win their doubled stakes
			assertTrue(settle(seat, new int[] {5, 10, 6, 8, 10}, '1', "3", 200).endsWith(" 247"));
			int credits = game.savedCredits;
			// The eights split against 10-7, each draws a 10 for 18, and both win 100.
			String split = settle(seat, new int[] {8, 10, 8, 7, 10, 10}, '1', "4", 200);
			assertTrue(split, split.indexOf(" 238") >= 0 && split.endsWith(" 247"));
			assertEquals("the saved credits follow the bankroll through the split", 200, game.savedCredits - credits);
			// a natural against the dealer's natural is a push (insurance declined)
			assertTrue(settle(seat, new int[] {1, 1, 10, 10}, '1', "", 0).endsWith(" 249"));
			// insurance costs half the stake: against the dealer's natural it pays 2:1, the hand is lost
			int before = bank().bankroll.value;
			// The dealer shows an ace and has a 10 under it.
			deal(seat, 100, new int[] {10, 1, 8, 10});
			play(seat, 23, '2', "");
			// Insurance is half of the 100 stake.
			assertEquals(50, seat.lanes[game.gameState.humanSeat].insuranceStake.value);
			assertEquals(before - 150, bank().bankroll.value);
			String events = play(seat, 8, '2', "");
			assertTrue(events, events.startsWith(" 235") && events.endsWith(" 248"));
			// Insurance pays 2:1, 50 back with 100 more, which covers the lost hand's 100: no
			// change.
			assertEquals(before, bank().bankroll.value);
			// declined, the hand alone is lost; taken against no natural, it is lost and the hand wins
			settle(seat, new int[] {10, 1, 8, 10}, '1', "", -100);
			// Taken against 10-1 with no natural: the 50 is lost, the 9-7 hand wins 100 against
			// 17, net +50.
			assertTrue(settle(seat, new int[] {10, 1, 9, 7}, '2', "", 50).endsWith(" 247"));
		}
	}

	@Test
	public void aShoeBelowSeventeenCardsADeckIsReshuffledAfterTheRoundWithMessage234AndTheCountRestarts() {
		LaneController seat = seat();
		synchronized (CasinoMidlet.getOwner(game)) {
			rules(seat, 0, 1, 0);
			deal(seat, 100, null);
			CardShoe shoe = seat.shoe;
			// Discarding down to 17 a deck plus 3 lets the round's four cards leave one card below
			// 17 a deck.
			int decks = shoe.deckCount;
			// the round's four cards take the shoe below 17 a deck
			while (shoe.size > 17 * decks + 3) {
				shoe.addToDiscard(shoe.draw());
			}
			// A running count that is already 0 could not show the restart, so one low card is
			// drawn to make it +1.
			if (shoe.runningCount == 0) {
				toTop(shoe, 0, 2, 6);
				shoe.addToDiscard(shoe.draw());
			}
			assertTrue(shoe.runningCount != 0);
			String events = play(seat, 51, '1', "");
			assertTrue(events, events.endsWith(" 234"));
			assertEquals("Shuffling...", game.strings.get(0, seat.event));
			assertEquals(0, shoe.runningCount);
			assertEquals(0, shoe.getTrueCount());
			assertEquals(52 * decks, shoe.size);
			// shown for three seconds, then the next bets
			int shown = 0;
			while (seat.state == 51) {
				assertEquals(234, seat.event);
				seat.update(game.gameState, 100, game.gameState.currentTable);
				shown += 100;
			}
			// Three seconds in 100 ms steps, allowing one step either way.
			assertTrue("shown " + shown + " ms", shown >= 2900 && shown <= 3100);
			assertEquals(8, seat.state);
			assertEquals(52 * decks, shoe.size);
		}
	}
}
