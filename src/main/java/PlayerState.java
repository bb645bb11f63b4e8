/**
 * One box at a table: the seated player id, insurance and bet flags, a computer-player task and
 * answer, a level, and four hands with an insurance stake. leave clears only the seat and these
 * flags, while reset also clears computerOnly, every hand and the stake. isWaiting returns 1 while
 * a task is set and still has no answer. countHands counts the hands that hold at least one card.
 */
final class PlayerState {
    public byte computerOnly;
    public byte playerId;
    public byte insuranceDecided;
    public byte hasBet;
    public byte aiTask;
    public byte aiAnswer;
    public byte level;
    public Hand[] hands = new Hand[4];
    public Amount insuranceStake;

    public PlayerState() {
        for (int index = 0; index < 4; index++) {
            hands[index] = new Hand();
        }
        insuranceStake = new Amount();
    }

    public final void reset() {
        computerOnly = 0;
        leave();
        for (int index = 0; index < 4; index++) {
            hands[index].clear();
        }
        insuranceStake.value = 0;
    }

    public final void leave() {
        playerId = 0;
        insuranceDecided = 0;
        hasBet = 0;
        aiTask = 0;
        aiAnswer = 0;
        level = 0;
    }

    public final int isWaiting() {
        if (aiTask != 0 && aiAnswer == 0) {
            return 1;
        }
        return 0;
    }

    public final int countHands() {
        int count = 0;
        for (int index = 0; index < 4; index++) {
            if (hands[index].cardCount > 0) {
                count++;
            }
        }
        return count;
    }
}
