/**
 * Runs the casino session: three LaneController tables of three lanes each, the shared AI player
 * stats, and the current level and mode. start clamps the level and mode, seeds a linear
 * congruential generator from the clock and calls setupTable. setupTable copies the level's rules
 * into a table's settings, fills its shoe and picks which lanes are computer-only; in mode 4 it
 * also seats both opponents and gives every lane's player the same bankroll. pickComputerPlayer
 * draws from the same seed, and fillState copies one hand into a RoundState. updatePlace ranks
 * lane id 45 against the two opponents by bankroll. init must be called before anything that reads
 * game.
 */
final class Table {
    private CasinoMidlet game;
    public AiStats aiState;
    public LaneController[] tables;
    /**
     * Generator state, masked to 31 bits. Both setupTable and pickComputerPlayer advance it.
     */
    public int seed;
    /**
     * Set to -1 by reset until start assigns it. The bet and bank lookups index game's arrays with
     * it.
     */
    public byte level;
    public byte mode;
    public byte round;
    public int credits;
    public byte firstOpponent;
    public byte secondOpponent;
    /**
     * Standing starting at 1, recomputed by updatePlace.
     */
    public int place;
    public boolean entryFeeUnpaid;
    /**
     * Two opponent slots per round for three rounds, at index round*2 and round*2+1; 0 marks an
     * empty slot.
     */
    public byte[] roundOpponents;
    /**
     * Hands played in rounds 0, 1 and 2: 10, 15 and 20.
     */
    public byte[] handsPerRound;

    Table() {
        aiState = new AiStats();
        tables = new LaneController[3];
        for (int index = 0; index < 3; index++) {
            tables[index] = new LaneController();
        }
        roundOpponents = new byte[6];
        handsPerRound = new byte[3];
    }

    public final void init(CasinoMidlet game) {
        // game is stored before the tables and aiState are initialised with it, and reset runs
        // last.
        this.game = game;
        for (int index = 0; index < 3; index++) {
            tables[index].init(this.game);
        }
        aiState.init(this.game);
        handsPerRound[0] = 10;
        handsPerRound[1] = 15;
        handsPerRound[2] = 20;
        firstOpponent = 0;
        secondOpponent = 0;
        place = 1;
        roundOpponents[0] = 0;
        roundOpponents[1] = 0;
        roundOpponents[2] = 0;
        roundOpponents[3] = 0;
        roundOpponents[4] = 0;
        roundOpponents[5] = 0;
        reset();
    }

    public final void reset() {
        aiState.reset();
        for (int index = 0; index < 3; index++) {
            tables[index].reset();
        }
        level = -1;
        mode = -1;
        round = 0;
        place = 1;
    }

    public final int feeAt(int index) {
        return game.casinoFees[index];
    }

    private int minBetAt(int index) {
        return game.casinoMinBet[index];
    }

    private int maxBetAt(int index) {
        return game.casinoMaxBet[index];
    }

    public final int minBank() {
        return game.casinoMinBank[level];
    }

    public final int minBet() {
        return minBetAt(level);
    }

    public final int maxBet() {
        return maxBetAt(level);
    }

    public final void configure(RenderSettings settings) {
        settings.setDefaults();
        // Deck count comes from the first table's column; setupTable reads each table's own
        // column.
        settings.deckCount = game.casinoDecks[level][0];
        // Each rule flag is one bit of a constant, chosen by level. For level 3, 120 >> 3 is 15,
        // so the flag is 1; for level 2, 120 >> 2 is 30, whose low bit is 0.
        settings.noHoleCard = (byte) ((120 >> level) & 1);
        settings.dealerHitsSoft17 = (byte) ((5 >> level) & 1);
        settings.insuranceOffered = (byte) ((31 >> level) & 1);
        settings.hasFlagE = (byte) ((3 >> level) & 1);
        // doubleRestriction takes two bits per level. Level 2 shifts 42272 by 4 to 2642, and 2642
        // & 3 is 2.
        settings.doubleRestriction = (byte) ((42272 >> (level << 1)) & 3);
        settings.hasFlagG = (byte) ((171 >> level) & 1);
        settings.minBet.value = minBetAt(level);
        settings.maxBet.value = maxBetAt(level);
    }

    public final void fillState(int tableIndex, int laneIndex, int cardIndex, RoundState state) {
        Hand hand;

        // state is reset before the range checks, so invalid indices return it in its reset form.
        state.reset();
        if (tableIndex < 0) return;
        if (tableIndex >= 3) return;
        if (laneIndex < 0) return;
        if (laneIndex >= 3) return;
        if (cardIndex < 0) return;
        // cardIndex selects a hand within the lane, from 0 to 3.
        if (cardIndex >= 4) return;
        LaneController controller = tables[tableIndex];
        PlayerState lane = controller.lanes[laneIndex];
        controller.shoe.getTrueCount();
        // stateCode reports whether the dealer's hand is a blackjack with both cards face up.
        state.stateCode = controller.dealerHand.isFaceUpBlackjack();
        state.handCount = lane.countHands();
        if (cardIndex < lane.countHands()) {
            hand = lane.hands[cardIndex];
            state.cardCount = hand.cardCount;
            state.softTotal = hand.softTotal();
            state.hardTotal = hand.hardTotal();
            state.dealerUpRank = 0;
            if (controller.dealerHand.cardCount > 0) {
                state.dealerUpRank = controller.dealerHand.rankAt(0);
            }
            state.firstRank = 0;
            if (hand.cardCount > 0) {
                state.firstRank = hand.rankAt(0);
            }
            state.secondRank = 0;
            if (hand.cardCount > 1) {
                state.secondRank = hand.rankAt(1);
            }
            state.bust = hand.isBust();
            state.markedBlackjack = 0;
            if (0 != hand.isFaceUpBlackjack()) {
                // Only the lane's first hand can set markedBlackjack.
                if (cardIndex == 0) {
                    state.markedBlackjack = 1;
                }
            }
            state.doubledDown = hand.doubledDown;
            state.splitAces = 0;
            // splitAces is set for a split hand whose first card is an ace.
            if (hand.splitState != 0) {
                if (hand.cardCount > 0 && 1 == hand.rankAt(0)) {
                    state.splitAces = 1;
                }
            }
        } else {
            state.cardCount = 0;
            state.softTotal = 0;
            state.hardTotal = 0;
            state.dealerUpRank = 0;
            state.firstRank = 0;
            state.secondRank = 0;
            state.bust = 0;
            state.markedBlackjack = 0;
            state.doubledDown = 0;
            state.splitAces = 0;
        }
        state.betValue.value = 0;
        if (cardIndex < lane.countHands()) {
            hand = lane.hands[cardIndex];
            state.betValue.value = hand.stake.value;
        }
        // In mode 4, each call also refreshes place.
        if (4 == mode) {
            updatePlace();
        }
    }

    public final byte pickComputerPlayer() {
        int random;
        // The level picks a block of ten ids. Levels 0 to 2 give 1 to 10 and levels 3 and 4 give
        // 11 to 20; in Java, (0 - 1) / 2 is 0.
        int tier = (level - 1) / 2;
        int offset = 1 + tier * 10;
        int end = offset + 9;
        for (int attempt = 0; attempt < 200; attempt++) {
            // linear congruential step
            random = this.seed;
            this.seed = (random * 1664525 + 1013904223) & 0x7fffffff;
            // The draw uses the seed's bits above the lowest 8, reduced to 0 to 9.
            random = this.seed >> 8;
            random %= 10;
            int playerId = offset + random;
            // From the random start, the scan walks up to the block's end. If every id from there
            // on is taken, a new start is drawn, up to 200 times, after which 0 is returned.
            while (playerId <= end) {
                boolean conflict = false;
                for (int tableIndex = 0; tableIndex < 3 && !conflict; tableIndex++) {
                    LaneController controller = tables[tableIndex];
                    for (int lane = 0; lane < 3; lane++) {
                        // An id already seated at any lane of any table conflicts.
                        if (playerId == controller.lanes[lane].playerId) {
                            conflict = true;
                            break;
                        }
                    }
                }
                if (mode == 4) {
                    // In mode 4, an id already stored as a round opponent conflicts as well.
                    for (int idx = 0; idx < 6; idx++) {
                        if (roundOpponents[idx] == playerId) {
                            conflict = true;
                            break;
                        }
                    }
                }
                // In modes 0 and 3, every id examined, taken or not, whose bankroll is below five
                // minimum bets is set to the table maximum.
                if ((mode == 0 || 3 == mode) && aiState.players[playerId].bankroll.value < minBet() * 5) {
                    aiState.players[playerId].bankroll.value = maxBet();
                }
                if (!conflict) {
                    if (mode == 4) {
                        // The pick fills the round's first opponent slot, or the second slot if
                        // the first is already taken.
                        if (roundOpponents[round << 1] == 0) {
                            roundOpponents[round << 1] = (byte) playerId;
                        } else {
                            roundOpponents[(round << 1) + 1] = (byte) playerId;
                        }
                    }
                    return (byte) playerId;
                }
                playerId++;
            }
        }
        return 0;
    }

    public final int findJoinedTable() {
        // Stays -1 when no table has been joined.
        int tableIndex = -1;
        for (int index = 0; index < 3; index++) {
            if (tables[index].humanJoined != 0) {
                tableIndex = index;
                break;
            }
        }
        return tableIndex;
    }

    public final void joinTable(int tableIndex) {
        int occupied = 0;
        LaneController controller = tables[tableIndex];
        controller.humanJoined = 1;
        for (int idx = 0; idx < 3; idx++) {
            if (controller.lanes[idx].computerOnly == 0) {
                occupied++;
            }
        }
        // With exactly one open lane, that lane gets id 45 and becomes the human seat. Otherwise
        // lane 1 is chosen if open, else lane 0, and no id is assigned.
        if (occupied == 1) {
            for (int laneIndex = 0; laneIndex < 3; laneIndex++) {
                if (controller.lanes[laneIndex].computerOnly == 0) {
                    controller.lanes[laneIndex].playerId = 45;
                    game.gameState.humanSeat = (byte) laneIndex;
                }
            }
        } else {
            if (controller.lanes[1].computerOnly == 0) {
                game.gameState.humanSeat = 1;
            } else {
                game.gameState.humanSeat = 0;
            }
        }
    }

    private void setupTable(byte level, byte mode, int tableIndex) {
        LaneController controller = tables[tableIndex];
        RenderSettings settings = controller.rules;
        CardShoe shoe = controller.shoe;
        // Reads this.level, so the level as adjusted by start applies, together with this table's
        // own deck count.
        settings.deckCount = game.casinoDecks[this.level][tableIndex];
        settings.noHoleCard = (byte) ((120 >> this.level) & 1);
        settings.dealerHitsSoft17 = (byte) ((5 >> this.level) & 1);
        settings.insuranceOffered = (byte) ((31 >> this.level) & 1);
        settings.hasFlagE = (byte) ((3 >> this.level) & 1);
        settings.doubleRestriction = (byte) ((42272 >> (this.level << 1)) & 3);
        settings.hasFlagG = (byte) ((171 >> this.level) & 1);
        settings.minBet.value = minBetAt(this.level);
        settings.maxBet.value = maxBetAt(this.level);
        shoe.newShoe(settings.deckCount);
        this.seed = (this.seed * 1664525 + 1013904223) & 0x7fffffff;
        int variant = this.seed >> 8;
        // variant, from 0 to 2, is the only lane left open on tables 0 and 1; table 2's lanes are
        // not changed here.
        variant %= 3;
        if (tableIndex == 0) {
            for (int idx = 0; idx < 3; idx++) {
                if (idx != variant) {
                    controller.lanes[idx].computerOnly = 1;
                }
            }
        } else if (tableIndex == 1) {
            for (int idx = 0; idx < 3; idx++) {
                if (idx != variant) {
                    controller.lanes[idx].computerOnly = 1;
                }
            }
        }
        // Mode 1 opens all three lanes and gives table 0's middle lane id 45.
        if (this.mode == 1) {
            controller.lanes[0].computerOnly = 0;
            controller.lanes[1].computerOnly = 0;
            controller.lanes[2].computerOnly = 0;
            if (tableIndex == 0) {
                controller.lanes[1].playerId = 45;
            }
        }
        if (this.mode == 4) {
            // The first computer lane gets firstOpponent, and every later computer lane gets
            // secondOpponent. The open lanes then get 45.
            for (int laneIndex = 0; laneIndex < 3; laneIndex++) {
                if (controller.lanes[laneIndex].computerOnly == 0) {
                    continue;
                }
                controller.lanes[laneIndex].playerId = firstOpponent;
                for (int other = laneIndex + 1; other < 3; other++) {
                    if (controller.lanes[other].computerOnly != 0) {
                        controller.lanes[other].playerId = secondOpponent;
                    }
                }
                break;
            }
            for (int laneIndex = 0; laneIndex < 3; laneIndex++) {
                if (controller.lanes[laneIndex].computerOnly == 0) {
                    controller.lanes[laneIndex].playerId = 45;
                }
            }
            for (int laneIndex = 0; laneIndex < 3; laneIndex++) {
                // Every lane's player starts with 200 minimum bets, and at least 2000. A minimum
                // of 5 gives 2000; a minimum of 25 gives 5000.
                int scaled = minBetAt(this.level) * 200;
                if (scaled < 2000) {
                    scaled = 2000;
                }
                aiState.players[controller.lanes[laneIndex].playerId].bankroll.value = scaled;
            }
        }
        // Tables 0, 1 and 2 get delay 41, 42 and 43.
        controller.delay = (byte) (tableIndex + 41);
    }

    public final void start(byte level, byte mode) {
        // A negative level becomes 0 and the mode is clamped to 0 to 4. Mode 1 then plays at level
        // 0.
        if (level < 0) level = 0;
        if (mode < 0) mode = 0;
        if (mode > 4) mode = 4;
        this.level = level;
        this.mode = mode;
        if (this.mode == 1) {
            this.level = 0;
        }
        // The clock seed is masked to 31 bits, like every later generator step.
        seed = (int) (System.currentTimeMillis() & 0x7fffffff);
        aiState.reset();
        aiState.clear();
        setupTable(level, mode, 0);
        // Only modes 0 and 3 set up tables 1 and 2; in every other mode only table 0 is set up
        // here.
        if (this.mode == 0 || this.mode == 3) {
            setupTable(level, mode, 1);
            setupTable(level, mode, 2);
        }
    }

    public final void updatePlace() {
        byte[] playerIds = new byte[3];
        int[] bankrolls = new int[3];
        place = 1;
        playerIds[0] = firstOpponent;
        playerIds[1] = 45;
        playerIds[2] = secondOpponent;
        for (int index = 0; index < 3; index++) {
            bankrolls[index] = aiState.players[playerIds[index]].bankroll.value;
        }
        // Place is 1 plus the number of opponents with strictly more money, so a tie shares the
        // better place. Bankrolls 500, 400 and 300 give place 2 to the middle one.
        if (bankrolls[0] > bankrolls[1]) {
            place++;
        }
        if (bankrolls[2] > bankrolls[1]) {
            place++;
        }
    }

}
