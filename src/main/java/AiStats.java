final class AiStats {
    private CasinoMidlet game;
    public Counter[] players;   // 1..40 computer players, 45 the human

    AiStats() {
        // 46 entries let ids 1..40 and 45 index directly. Computer players never use entries 0 and
        // 41..44.
        players = new Counter[46];
        for (int index = 0; index < 46; index++) {
            players[index] = new Counter();
        }
    }

    public final void init(CasinoMidlet game) {
        this.game = game;
        for (int index = 0; index < 46; index++) {
            // Names are string ids 25..70, one per entry.
            players[index].name.setText(game.strings.get(0, 25 + index));
        }
    }

    // every computer player gets its standard bankroll back
    public final void reset() {
        for (int index = 1; index <= 40; index++) {
            players[index].bankroll.value = standardBankroll(index);
        }
    }

    // empties the entries that are not computer players (the human is funded by the game mode)
    public final void clear() {
        players[0].bankroll.value = 0;
        for (int index = 41; index < 46; index++) {
            players[index].bankroll.value = 0;
        }
    }

    // standard bankroll of a computer player: 1000 x 5^tier for the tier (id-1)/10, +25% per place in the tier
    public static int standardBankroll(int id) {
        if (id < 1 || id > 40) {
            return 0;
        }
        int base = 1000;
        for (int tier = (id - 1) / 10; tier > 0; tier--) {
            base *= 5;
        }
        // Example: id 23 is tier 2 (base 25000) and place 2, giving 25000 + 12500 = 37500. The
        // largest is id 40 with 406250.
        return base + base * ((id - 1) % 10) / 4;
    }
}
