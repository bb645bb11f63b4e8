/**
 * Holds one blackjack hand as up to 11 packed card values, plus per-hand flags and the stake. Each
 * card is a short whose low four bits are the rank (1 for ace, 11 to 13 for court cards) and whose
 * 64 bit marks it face up; 0 means no card. hardTotal counts every ace as 1, and softTotal lets
 * one ace count 11 when that keeps the total at 21 or less. bestTotal, isBust and isBlackjack are
 * built on these two. init must run before any other method, since only init allocates the card
 * array.
 */
final class Hand {
    public short[] cards;
    public byte done;
    public byte settled;
    public byte splitState;
    public byte doubledDown;
    public byte cardCount;
    public byte awaitsSplitCard;
    public byte winSoundPlayed;
    public Amount stake;

    public Hand() {
        stake = new Amount();
    }

    public final void init() {
        cards = new short[11];
        stake.value = 0;
        clear();
    }

    public final void clear() {
        for (int index = 0; index < 11; index++) {
            cards[index] = 0;
        }
        cardCount = 0;
        stake.value = 0;
        done = 0;
        settled = 0;
        splitState = 0;
        doubledDown = 0;
        awaitsSplitCard = 0;
        winSoundPlayed = 0;
    }

    /**
     * clear zeroes the stake, so the stake is saved beforehand and written back after the cards
     * and flags are reset.
     */
    public final void clearKeepStake() {
        int tally = stake.value;
        clear();
        stake.value = tally;
    }

    public final int isBust() {
        int total;
        // A hand of two cards or fewer is never bust: with aces counted as 1, the most two cards
        // can reach is 20.
        if (cardCount <= 2) {
            return 0;
        }
        total = hardTotal();
        if (total > 21) {
            return 1;
        }
        return 0;
    }

    public final int hardTotal() {
        int total = 0;
        for (int index = 0; index < cardCount; index++) {
            int rank = cards[index] & 0xF;
            // Ranks 11 to 13 count 10, and a rank outside 1 to 13 adds nothing.
            switch (rank) {
                case 1: total++; break;
                case 2: total += 2; break;
                case 3: total += 3; break;
                case 4: total += 4; break;
                case 5: total += 5; break;
                case 6: total += 6; break;
                case 7: total += 7; break;
                case 8: total += 8; break;
                case 9: total += 9; break;
                case 10: total += 10; break;
                case 11: total += 10; break;
                case 12: total += 10; break;
                case 13: total += 10; break;
                default: break;
            }
        }
        return total;
    }

    public final int softTotal() {
        boolean hasAce = false;
        int total = 0;
        for (int index = 0; index < cardCount; index++) {
            int rank = cards[index] & 0xF;
            switch (rank) {
                case 1: total++; hasAce = true; break;
                case 2: total += 2; break;
                case 3: total += 3; break;
                case 4: total += 4; break;
                case 5: total += 5; break;
                case 6: total += 6; break;
                case 7: total += 7; break;
                case 8: total += 8; break;
                case 9: total += 9; break;
                case 10: total += 10; break;
                case 11: total += 10; break;
                case 12: total += 10; break;
                case 13: total += 10; break;
                default: break;
            }
        }
        // Only one ace gets the extra 10, and only while the total is 11 or less. Ace and 6 gives
        // 7, raised to 17; ace, 6 and 9 gives 16, which stays 16.
        if (hasAce && total <= 11) {
            total += 10;
        }
        return total;
    }

    public final int bestTotal() {
        int hard = hardTotal();
        int soft = softTotal();
        // softTotal exceeds 21 only when no ace bonus was added, and in that case it equals the
        // hard total.
        if (soft <= 21) return soft;
        return hard;
    }

    /**
     * An out-of-range index returns 0, the same value an empty slot holds.
     */
    public final int cardAt(int index) {
        if (index < 0) return 0;
        if (index >= 11) return 0;
        if (index >= cardCount) return 0;
        return cards[index];
    }

    /**
     * The popped slot keeps its value; only cardCount shrinks, and a later addCard overwrites the
     * slot.
     */
    public final int popCard() {
        if (cardCount == 0) {
            return 0;
        }
        cardCount--;
        return cards[cardCount];
    }

    public final int rankAt(int index) {
        if (index < 0) return 0;
        if (index >= 11) return 0;
        if (index >= cardCount) return 0;
        return cards[index] & 0xF;
    }

    public final void addCard(int cardValue) {
        // 0 is treated as no card, and cards beyond the 11th are silently dropped.
        if (cardValue == 0) return;
        if (cardCount >= 11) return;
        cards[cardCount] = (short) cardValue;
        cardCount++;
    }

    /**
     * Both cards need the 64 face-up bit, so a face-down card keeps this at 0 even when the hand
     * totals 21.
     */
    public final int isFaceUpBlackjack() {
        if (isBlackjack() == 0) return 0;
        if (0 == (cardAt(0) & 64)) return 0;
        if (0 == (cardAt(1) & 64)) return 0;
        return 1;
    }

    public final int isBlackjack() {
        if (2 != cardCount) return 0;
        if (21 != bestTotal()) return 0;
        return 1;
    }

    public final void turnFaceUp() {
        for (int index = 0; index < cardCount; index++) {
            cards[index] = (short) (cards[index] | 64);
        }
    }

    public final void copyFrom(Hand other) {
        // clear runs first so that slots beyond other.cardCount are zeroed. The stake is copied by
        // value into this hand's own Amount.
        clear();
        for (int index = 0; index < other.cardCount; index++) {
            cards[index] = other.cards[index];
        }
        cardCount = other.cardCount;
        done = other.done;
        settled = other.settled;
        splitState = other.splitState;
        doubledDown = other.doubledDown;
        awaitsSplitCard = other.awaitsSplitCard;
        winSoundPlayed = other.winSoundPlayed;
        stake.value = other.stake.value;
    }

}
