/**
 * Makes choices for computer players at a blackjack table. chooseBet picks a stake for entry 1 to
 * 40. The entry's position sets a betting style. The style sets a base unit, taken from the shoe's
 * true count or from a random spread, and also sets flags for pressing. Standings against the
 * other lanes, the hands left and the table and bankroll limits then adjust that stake.
 * chooseAction fills an Advice with double and split permission and with a stand, hit, double or
 * split action read from the strategy chart. The press fields are written and read within one
 * chooseBet call; reset clears them.
 */
final class StepCalculator
{
    private CasinoMidlet game;
    private int pressFactor;
    private int betUnit;
    private int pressLateWhenClose;
    private int pressUnlessWellAhead;
    private int betsByCount;
    private MenuFlags chart = new MenuFlags();
    
    public final void init(CasinoMidlet game) {
        this.game = game;
        this.reset();
    }
    
    public final void reset() {
        this.pressFactor = 0;
        this.betUnit = 0;
        this.pressLateWhenClose = 0;
        this.pressUnlessWellAhead = 0;
        this.betsByCount = 0;
    }
    
    /**
     * Returns a stake for entry index, whose bankroll comes from aiState; entries outside 1..40
     * get style 1.
     */
    public final int chooseBet(int index) {
        Table table = this.game.gameState.table;
        LaneController lane = table.tables[this.game.gameState.currentTable];
        RenderSettings settings = lane.rules;
        int limitA = table.aiState.players[index].bankroll.value;
        int limitB = settings.maxBet.value;
        int limitC = settings.minBet.value;
        int mult = 1;
        // Entries 1..40 form four rows of ten; e.g. index 17 gives row 1, col 6, which falls
        // through to style 6.
        final int row = (index - 1) / 10;
        final int col = (index - 1) % 10;
        if (index > 0 && index <= 40) {
            switch (row) {
                case 0: {
                    if (col < 2) {
                        mult = 4;
                        break;
                    }
                    if (col < 5) {
                        mult = 5;
                        break;
                    }
                    if (col >= 8) {
                        mult = 7;
                        break;
                    }
                    mult = 6;
                    break;
                }
                case 1: {
                    if (col == 0) {
                        mult = 1;
                        break;
                    }
                    if (col == 1) {
                        mult = 3;
                        break;
                    }
                    if (col <= 3) {
                        mult = 4;
                        break;
                    }
                    if (col <= 5) {
                        mult = 5;
                        break;
                    }
                    if (col > 7) {
                        mult = 7;
                        break;
                    }
                    mult = 6;
                    break;
                }
                case 2: {
                    if (col <= 1) {
                        mult = 1;
                        break;
                    }
                    if (col <= 2) {
                        mult = 2;
                        break;
                    }
                    if (col <= 3) {
                        mult = 3;
                        break;
                    }
                    if (col <= 5) {
                        mult = 4;
                        break;
                    }
                    if (col <= 7) {
                        mult = 5;
                        break;
                    }
                    if (col > 8) {
                        mult = 7;
                        break;
                    }
                    mult = 6;
                    break;
                }
                case 3: {
                    if (col <= 2) {
                        mult = 1;
                        break;
                    }
                    if (col <= 5) {
                        mult = 2;
                        break;
                    }
                    if (col <= 7) {
                        mult = 3;
                        break;
                    }
                    if (col <= 8) {
                        mult = 5;
                        break;
                    }
                    mult = 6;
                    break;
                }
            }
        }
        else {
            mult = 1;
        }
        CardShoe shoe = lane.shoe;
        short capped;
        // The true count is clamped to 1..10, so count-based units are 1 to 10 minimum bets.
        if (shoe.trueCount <= 1) {
            capped = 1;
        }
        else if (shoe.trueCount >= 10) {
            capped = 10;
        }
        else {
            capped = shoe.trueCount;
        }
        final int step = settings.minBet.value;
        // ratio is how many minimum bets fit in the maximum; e.g. min 5 and max 500 give 100.
        final int ratio = settings.maxBet.value / step;
        // A linear congruential step on the table seed, masked to stay non-negative, so every call
        // draws a new value.
        table.seed = table.seed * 1664525 + 1013904223 & Integer.MAX_VALUE;
        final int roll = table.seed >> 8;
        final int rolled;
        // spread is drawn below ratio/10 and raised to at least 2; with ratio 100, the draws 0..9
        // become 2..9. ratio/10 must be at least 1 for the modulo.
        int spread = rolled = roll % (ratio / 10);
        if (rolled < 2) {
            spread = 2;
        }
        int strategy = mult;
        if (strategy <= 0 || strategy > 7) {
            strategy = 1;
        }
        // Styles 1 to 3 base the unit on the count and styles 4 to 7 on the spread. Styles 2 and 5
        // press late when close, and styles 3 and 6 press unless well ahead.
        switch (strategy) {
            case 1: {
                this.pressFactor = 1;
                this.betUnit = step * capped;
                this.pressLateWhenClose = 0;
                this.pressUnlessWellAhead = 0;
                this.betsByCount = 1;
                break;
            }
            case 2: {
                this.pressFactor = 2;
                this.betUnit = step * capped;
                this.pressLateWhenClose = 1;
                this.pressUnlessWellAhead = 0;
                this.betsByCount = 1;
                break;
            }
            case 3: {
                this.pressFactor = 2;
                this.betUnit = step * capped;
                this.pressLateWhenClose = 0;
                this.pressUnlessWellAhead = 1;
                this.betsByCount = 1;
                break;
            }
            case 4: {
                this.pressFactor = 1;
                this.betUnit = step * spread;
                this.pressLateWhenClose = 0;
                this.pressUnlessWellAhead = 0;
                this.betsByCount = 0;
                break;
            }
            case 5: {
                this.pressFactor = 5;
                this.betUnit = step * spread;
                this.pressLateWhenClose = 1;
                this.pressUnlessWellAhead = 0;
                this.betsByCount = 0;
                break;
            }
            case 6: {
                this.pressFactor = 5;
                this.betUnit = step * spread;
                this.pressLateWhenClose = 0;
                this.pressUnlessWellAhead = 1;
                this.betsByCount = 0;
                break;
            }
            case 7: {
                this.pressFactor = 1;
                this.betUnit = step * spread;
                this.pressLateWhenClose = 0;
                this.pressUnlessWellAhead = 0;
                this.betsByCount = 0;
                break;
            }
        }
        // -1 means no rule has fixed the bet yet; each later rule applies only while result is
        // still negative.
        int result = -1;
        final int stepSize = settings.minBet.value;
        final int targetSize = settings.maxBet.value;
        int bestTotal = -1;
        int secondTotal = -1;
        int ownTotal = -1;
        final byte tick = lane.handsPlayed;
        final byte max = table.handsPerRound[table.round];
        // A lane's total is its first hand's stake plus its player's bankroll. A tie with the best
        // total counts as second best. ownTotal stays -1 if the entry sits in no lane.
        for (int laneIndex = 0; laneIndex < 3; ++laneIndex) {
            PlayerState laneState = lane.lanes[laneIndex];
            final int sum = laneState.hands[0].stake.value + table.aiState.players[laneState.playerId].bankroll.value;
            if (sum > bestTotal) {
                secondTotal = bestTotal;
                bestTotal = sum;
            }
            else if (sum > secondTotal) {
                secondTotal = sum;
            }
            if (laneState.playerId == index) {
                ownTotal = sum;
            }
        }
        // On the last hand of the round, an entry that trails bets the maximum.
        if (tick == max && bestTotal > ownTotal) {
            result = targetSize;
        }
        // A leader on the last hand bets the minimum when more than 1.5 maximum bets ahead of
        // second. Otherwise it bets enough to get that far ahead: max 100, own 500 and second 450
        // give 101, later capped to 100.
        if (tick == max && bestTotal == ownTotal && result < 0) {
            if (ownTotal - secondTotal > targetSize * 3 / 2) {
                result = stepSize;
            }
            else {
                result = secondTotal + targetSize * 3 / 2 - ownTotal + 1;
            }
        }
        // A trailing entry bets the maximum when its gap, counted in maximum bets, is at least the
        // hands left; e.g. best 900, own 500, max 100 and 3 hands left give 4 >= 3.
        if (bestTotal > ownTotal && (bestTotal - ownTotal) / targetSize >= max - tick && result < 0) {
            result = targetSize;
        }
        if (this.pressLateWhenClose != 0 && result < 0) {
            // Late means at least three quarters of the round's hands; with 12 hands, that is from
            // hand 9.
            if (tick >= max * 3 / 4 && (ownTotal < bestTotal || ownTotal == bestTotal && ownTotal - secondTotal < targetSize)) {
                result = this.betUnit * this.pressFactor;
            }
            else {
                result = this.betUnit;
            }
        }
        if (this.pressUnlessWellAhead != 0 && result < 0) {
            // Since ownTotal never exceeds bestTotal, well ahead means holding the best total with
            // second at least one maximum bet behind.
            if (ownTotal >= bestTotal && (ownTotal != bestTotal || ownTotal - secondTotal >= targetSize)) {
                result = this.betUnit;
            }
            else {
                result = this.betUnit * this.pressFactor;
            }
        }
        if (this.betsByCount != 0 && result < 0) {
            result = this.betUnit;
        }
        if (result < 0) {
            result = this.betUnit;
        }
        // The clamps run max, then min, then bankroll, so the bankroll cap wins even below the
        // table minimum.
        if (result > limitB) {
            result = limitB;
        }
        if (result < limitC) {
            result = limitC;
        }
        if (result > limitA) {
            result = limitA;
        }
        return result;
    }

    // Basic strategy for the table rules, read from the chart MenuRenderer draws: 1 stand, 2 hit, 3 double, 4 split.
    // Double (third button) and split (fourth button) are offered only when the rules and the bankroll allow them.
    public final void chooseAction(RenderSettings rules, Counter counter, RoundState hand, Advice advice) {
        // The hand is soft when softTotal, used as its total, differs from hardTotal.
        int total = hand.softTotal;
        boolean soft = hand.softTotal != hand.hardTotal;
        boolean affordable = counter.bankroll.value >= hand.betValue.value;
        advice.action = 0;
        advice.canDouble = 0;
        advice.canSplit = 0;
        // A double needs a two-card hand that is not bust or from split aces and a bankroll
        // covering the bet. It also needs either no split or rules.hasFlagG set, and a total in
        // range; e.g. doubleRestriction 1 allows only totals 9 to 11.
        if (hand.cardCount == 2 && hand.bust == 0 && hand.splitAces == 0 && affordable
                && (hand.handCount <= 1 || rules.hasFlagG != 0)
                && (rules.doubleRestriction == 0 || (total >= 8 + rules.doubleRestriction && total <= 11))) {
            advice.canDouble = 1;
        }
        // A split needs two equal ranks or two ten-valued cards, fewer than four hands, and a
        // bankroll covering the bet.
        if (hand.cardCount == 2 && affordable && hand.handCount < 4
                && (hand.firstRank == hand.secondRank || (hand.firstRank >= 10 && hand.secondRank >= 10))) {
            advice.canSplit = 1;
        }
        // With fewer than two cards or no dealer card, only the permission flags are set and
        // action stays 0.
        if (hand.cardCount < 2 || hand.dealerUpRank == 0) {
            return;
        }
        // The chart is rebuilt from the rules on every call.
        MenuRenderer.fillChart(rules, chart);
        MenuFlags f = chart;
        // dealer column 2..9, T, A -> bit 0x200 .. 0x1, as in the chart
        int column = hand.dealerUpRank == 1 ? 9 : (hand.dealerUpRank >= 10 ? 8 : hand.dealerUpRank - 2);
        // e.g. a dealer 6 gives column 4 and bit 0x20; an ace gives column 9 and bit 0x1.
        int bit = 0x200 >> column;
        // Indexed by rank; pairs of fives and ten-valued pairs read 0 and fall through to the
        // double and hit tables.
        int[] pairs = {0, f.splitAces, f.splitTwos, f.splitThrees, f.splitFours, 0, f.splitSixes, f.splitSevens, f.splitEights, f.splitNines, 0};
        int[] softDoubles = {f.doubleSoft13, f.doubleSoft14, f.doubleSoft15, f.doubleSoft16, f.doubleSoft17, f.doubleSoft18, f.doubleSoft19};
        int[] hardDoubles = {f.doubleHard8, f.doubleHard9, f.doubleHard10, f.doubleHard11};
        int[] softHits = {f.hitSoft12, f.hitSoft13, f.hitSoft14, f.hitSoft15, f.hitSoft16, f.hitSoft17, f.hitSoft18};
        int[] hardHits = {f.hitHard2, f.hitHard3, f.hitHard4, f.hitHard5, f.hitHard6, f.hitHard7, f.hitHard8, f.hitHard9,
                f.hitHard10, f.hitHard11, f.hitHard12, f.hitHard13, f.hitHard14, f.hitHard15, f.hitHard16};
        int pair = hand.firstRank >= 10 ? 10 : hand.firstRank;
        // Totals outside a table read 0; e.g. soft 17 reads softDoubles[4] and hard 11 reads
        // hardDoubles[3].
        int doubles = soft ? (total >= 13 && total <= 19 ? softDoubles[total - 13] : 0) : (total >= 8 && total <= 11 ? hardDoubles[total - 8] : 0);
        // Hard 17 and up, or soft 19 and up, read 0 and therefore stand.
        int hits = soft ? (total >= 12 && total <= 18 ? softHits[total - 12] : 0) : (total >= 2 && total <= 16 ? hardHits[total - 2] : 0);
        // Split outranks double, double outranks hit, and stand is the default.
        if (advice.canSplit != 0 && (pairs[pair] & bit) != 0) {
            advice.action = 4;
        } else if (advice.canDouble != 0 && (doubles & bit) != 0) {
            advice.action = 3;
        } else if ((hits & bit) != 0) {
            advice.action = 2;
        } else {
            advice.action = 1;
        }
    }
}
