/**
 * Keeps a shoe of one to six 52-card decks as codes with rank in bits 0-3 and suit in bits 4-5,
 * held in cards[0..size) with the next card at size - 1. draw and removeCard take cards out and
 * update a running count and a per-deck true count, while addCard puts one back and undoes its
 * count. Cards given to addToDiscard are appended back and reshuffled by refillIfLow or a nearly
 * empty draw, which sets reshuffled for consumeReshuffled to report once; newShoe saves its
 * shuffled order for restoreDecks.
 */
final class CardShoe {
	private CasinoMidlet game;
	private int seed;
	public byte deckCount;
	private byte reshuffled;
	/**
	 * Set by draw after an emergency reshuffle so the next refillIfLow reshuffles again; shuffle
	 * clears it.
	 */
	private byte exhausted;
	public short size;
	public short discardCount;
	public short runningCount;
	public short trueCount;
	public byte holeCardCount;
	public short[] cards = new short[312];
	public short[] discard = new short[312];
	private short[] saved = new short[312];

	public final void init(CasinoMidlet game) {
		this.game = game;
		this.seed = (int) (System.currentTimeMillis() & 2147483647L);
		this.reset();
	}

	public final void reset() {
		this.reshuffled = 0;
		this.runningCount = 0;
		this.trueCount = 0;
		this.holeCardCount = 0;
		this.fillDecks((byte) 1);
		this.shuffle();
	}

	private void fillDecks(byte decks) {
		int sameCard = this.game.getIntProperty("DEBUG_ALL_SAME_CARD", 0);
		int suit = 0;
		int rank = 0;
		for (int index = 0; index < 312; index++) {
			this.cards[index] = 0;
		}
		this.size = 0;
		this.deckCount = 0;
		this.runningCount = 0;
		this.trueCount = 0;
		this.holeCardCount = 0;
		for (int index = 0; index < 312; index++) {
			this.discard[index] = 0;
		}
		this.discardCount = 0;
		// Clamping to 1..6 keeps every deck inside the 312-entry arrays.
		if (decks <= 0) {
			decks = 1;
		}
		if (decks > 6) {
			decks = 6;
		}
		for (int deck = 0; deck < decks; ++deck) {
			for (int index = 0; index < 52; ++index) {
				// Suits 2 and 0 list ranks 1 to 13, suits 1 and 3 list 13 down to 1; e.g. index 30
				// gives suit 1, rank 9, code 25.
				if (index >= 0 && index < 13) {
					suit = 2;
					rank = index + 1;
				} else if (index >= 13 && index < 26) {
					suit = 0;
					rank = 1 + (index - 13);
				} else if (index >= 26 && index < 39) {
					suit = 1;
					rank = 39 - index;
				} else if (index >= 39 && index < 52) {
					suit = 3;
					rank = 52 - index;
				}
				if (sameCard != 0) {
					rank = sameCard;
				}
				// suit in bits 4-5, rank in bits 0-3
				int position = deck * 52 + index;
				int card = 0 | (suit & 3) << 4 | rank & 15;
				this.cards[position] = (short) card;
			}
		}
		this.size = (short) (52 * decks);
		this.deckCount = decks;
		this.runningCount = 0;
		this.trueCount = 0;
		this.holeCardCount = 0;
	}

	private void shuffle() {
		this.exhausted = 0;
		if (this.size <= 2) {
			return;
		}
		// Fisher-Yates from the top down; seed >> 8 is non-negative thanks to the 31-bit mask, so
		// other lies in 0..index.
		for (int index = this.size - 1; index > 0; --index) {
			this.seed = this.seed * 1664525 + 1013904223 & 2147483647;
			int other = (this.seed >> 8) % (index + 1);
			if (index >= 0 && index < this.size && other >= 0 && other < this.size && index != other) {
				short card = this.cards[index];
				this.cards[index] = this.cards[other];
				this.cards[other] = card;
			}
		}
	}

	private void returnDiscards() {
		int index = 0;
		// Discards go after the live cards unshuffled; every caller shuffles afterwards.
		while (index < this.discardCount) {
			this.cards[this.size + index] = this.discard[index];
			this.discard[index] = 0;
			++index;
		}
		this.size += this.discardCount;
		this.discardCount = 0;
		this.runningCount = 0;
		this.trueCount = 0;
		this.holeCardCount = 0;
	}

	public final void newShoe(byte decks) {
		this.fillDecks(decks);
		this.shuffle();
		int index = 0;
		// restoreDecks copies this snapshot back and must be given the same deck count used here.
		while (index < 312) {
			this.saved[index] = this.cards[index];
			++index;
		}
		this.runningCount = 0;
		this.trueCount = 0;
		this.holeCardCount = 0;
		this.reshuffled = 1;
	}

	public final void restoreDecks(byte decks) {
		for (int index = 0; index < 312; index++) {
			this.cards[index] = this.saved[index];
		}
		this.discardCount = 0;
		this.size = (short) (decks * 52);
		this.deckCount = decks;
		this.runningCount = 0;
		this.trueCount = 0;
		this.holeCardCount = 0;
	}

	public final void refillIfLow() {
		// Reshuffles when fewer than 17 cards per deck remain, e.g. under 102 for six decks, or
		// after draw ran out.
		if (this.exhausted != 0 || this.size < this.deckCount * 17) {
			this.returnDiscards();
			this.shuffle();
			this.reshuffled = 1;
			this.runningCount = 0;
			this.trueCount = 0;
			this.holeCardCount = 0;
		}
	}

	public final int consumeReshuffled() {
		if (this.reshuffled != 0) {
			this.reshuffled = 0;
			return 1;
		}
		return 0;
	}

	public final int draw() {
		// Fewer than two cards left brings the discards back mid-deal; if the shoe is still empty,
		// 0 is returned.
		if (this.size < 2) {
			this.returnDiscards();
			this.shuffle();
			this.reshuffled = 1;
			this.exhausted = 1;
			this.runningCount = 0;
			this.trueCount = 0;
			this.holeCardCount = 0;
		}
		if (this.size > 0) {
			this.size = (short) (this.size - 1);
			short card = this.cards[this.size];
			// running count: 2-6 count +1, 10-K and aces count -1
			if (2 == (card & 15)) {
				++this.runningCount;
			}
			if (3 == (card & 15)) {
				++this.runningCount;
			}
			if (4 == (card & 15)) {
				++this.runningCount;
			}
			if (5 == (card & 15)) {
				++this.runningCount;
			}
			if (6 == (card & 15)) {
				++this.runningCount;
			}
			if (10 == (card & 15)) {
				--this.runningCount;
			}
			if (11 == (card & 15)) {
				--this.runningCount;
			}
			if (12 == (card & 15)) {
				--this.runningCount;
			}
			if (13 == (card & 15)) {
				--this.runningCount;
			}
			if (1 == (card & 15)) {
				--this.runningCount;
			}
			this.updateTrueCount();
			return card;
		}
		return 0;
	}

	public final int removeCard(int card, int skipCount) { // skipCount == 0 updates the running count
		this.refillIfLow();
		short found = 0;
		if (this.size > 0) {
			int index;
			// Matches on the low six bits, suit and rank; 0 is returned when the card is absent,
			// and the last card fills the gap.
			for (index = 0; index < this.size && ((found = this.cards[index]) & 63) != card; ++index) {
				;
			}
			if (index == this.size) {
				return 0;
			}
			this.size = (short) (this.size - 1);
			this.cards[index] = this.cards[this.size];
			if (skipCount == 0) {
				if (2 == (found & 15)) {
					++this.runningCount;
				}
				if (3 == (found & 15)) {
					++this.runningCount;
				}
				if (4 == (found & 15)) {
					++this.runningCount;
				}
				if (5 == (found & 15)) {
					++this.runningCount;
				}
				if (6 == (found & 15)) {
					++this.runningCount;
				}
				if (10 == (found & 15)) {
					--this.runningCount;
				}
				if (11 == (found & 15)) {
					--this.runningCount;
				}
				if (12 == (found & 15)) {
					--this.runningCount;
				}
				if (13 == (found & 15)) {
					--this.runningCount;
				}
				if (1 == (found & 15)) {
					--this.runningCount;
				}
				this.updateTrueCount();
			}
			return found;
		}
		return 0;
	}

	/**
	 * Pushes the card back on top and reverses the count change a draw of it made.
	 */
	public final void addCard(int card) {
		this.cards[this.size++] = (short) card;
		if (2 == (card & 15)) {
			--this.runningCount;
		}
		if (3 == (card & 15)) {
			--this.runningCount;
		}
		if (4 == (card & 15)) {
			--this.runningCount;
		}
		if (5 == (card & 15)) {
			--this.runningCount;
		}
		if (6 == (card & 15)) {
			--this.runningCount;
		}
		if (10 == (card & 15)) {
			++this.runningCount;
		}
		if (11 == (card & 15)) {
			++this.runningCount;
		}
		if (12 == (card & 15)) {
			++this.runningCount;
		}
		if (13 == (card & 15)) {
			++this.runningCount;
		}
		if (1 == (card & 15)) {
			++this.runningCount;
		}
		this.updateTrueCount();
	}

	public final void updateTrueCount() {
		if (this.size > 0) {
			short remaining;
			// The divisor is floored at 13 cards, so the scale factor is at most four; e.g.
			// running count 6 with 104 cards left gives 52 * 6 / 104 = 3.
			if ((remaining = this.size) < 13) {
				remaining = 13;
			}
			this.trueCount = (short) (52 * this.runningCount / remaining);
		} else {
			this.trueCount = (short) (52 * this.runningCount);
		}
	}

	public final void addToDiscard(int card) {
		// Codes of 0 or above 127 are ignored, and the pile holds at most one shoe's worth of
		// cards.
		if (card <= 0) {
			return;
		}
		if (card > 127) {
			return;
		}
		if (this.discardCount < 52 * this.deckCount) {
			this.discard[this.discardCount] = (short) card;
			++this.discardCount;
		}
	}

	public final int getTrueCount() {
		this.updateTrueCount();
		return this.trueCount;
	}
}
