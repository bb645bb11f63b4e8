final class PlayerState {
    public byte mode;
    public byte lane;
    public byte dirty;
    public byte counter;
    public byte pending;
    public byte finished;
    public byte level;
    public Hand[] slots = new Hand[4];
    public Amount buffer;

    public PlayerState() {
        for (int index = 0; index < 4; index++) {
            slots[index] = new Hand();
        }
        buffer = new Amount();
    }

    public final void reset() {
        mode = 0;
        leave();
        for (int index = 0; index < 4; index++) {
            slots[index].clear();
        }
        buffer.value = 0;
    }

    public final void leave() {
        lane = 0;
        dirty = 0;
        counter = 0;
        pending = 0;
        finished = 0;
        level = 0;
    }

    public final int isWaiting() {
        if (pending != 0 && finished == 0) {
            return 1;
        }
        return 0;
    }

    public final int countOccupied() {
        int count = 0;
        for (int index = 0; index < 4; index++) {
            if (slots[index].cardCount > 0) {
                count++;
            }
        }
        return count;
    }
}
