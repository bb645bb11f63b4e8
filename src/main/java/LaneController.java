final class LaneController {

    private CasinoMidlet game;

    public byte state;

    public byte prevState;

    public byte moveCount;

    public byte cursor;

    public byte pending;

    public byte flag;

    public byte allBust;

    public byte dealerSkip;

    public byte currentLane;

    public byte activeLane;

    public byte activeSlot;

    public byte playerLane;

    public byte markLane;

    public byte markSlot;

    public byte delay;

    public int timer;

    public int baseBet;

    public int tutorialStep;

    public int prevStep;

    public int event;

    public int[] history = new int[60];

    public int historyCount;

    public int betUnits;

    private int amount;

    private byte laneType;

    private int value;

    private int dealerValue;

    private int canMove;

    private int hurry;

    private int loopGuard;

    private int loopDone;

    private int entered;

    private Table table;

    private AiStats roster;

    private Counter entry;

    private PlayerState lane;

    private Hand currentHand;

    public int[] pendingCounts = new int[3];

    public int[] pendingTimers = new int[3];

    public Hand reserve = new Hand();

    public RenderSettings gen = new RenderSettings();

    public CardShoe score = new CardShoe();

    public PlayerState[] lanes = new PlayerState[3];

    LaneController() {
        for (int i = 0; i < 3; i++)
            lanes[i] = new PlayerState();
    }

    public final void init(CasinoMidlet midlet) {
        game = midlet;
        gen.reset();
        score.init(game);
        for (int i = 0; i < 3; i++) {
            PlayerState lane = lanes[i];
            for (int j = 0; j < 4; j++)
                lane.slots[j].init();
            lane.buffer.value = 0;
            lane.reset();
        }
        reserve.init();
        reset();
    }

    public final void reset() {
        gen.reset();
        score.reset();
        for (int i = 0; i < 3; i++)
            lanes[i].reset();
        reserve.clear();
        pending = 0;
        delay = 0;
        state = 0;
        prevState = 0;
        timer = 0;
        currentLane = 0;
        moveCount = 0;
        activeLane = -1;
        activeSlot = -1;
        playerLane = -1;
        event = 0;
        markLane = -1;
        markSlot = -1;
    }

    // Deals one face-up card from the shoe to the given hand.
    private void setLaneFlag(int laneIdx, int slotIdx) {
        Context session = game.gameState;
        Table tableRef = session.table;

        if (laneIdx < 0) return;
        if (laneIdx >= 3) return;
        if (slotIdx < 0) return;
        if (slotIdx >= 4) return;

        boolean playSound = true;
        PlayerState lane = lanes[laneIdx];
        Hand hand = lane.slots[slotIdx];

        int card = score.draw();
        hand.addCard(card | 0x40);

        if (hand.isBlackjack() != 0 && slotIdx == 0)
            playSound = false;

        if (playSound && tableRef.findActiveSeat() != -1)
            game.soundManager.play(session.dealSound, 1, 0L);
    }

    // Deals one card to the dealer; the second card stays face down.
    private void updateReserve() {
        Context session = game.gameState;
        Table tableRef = session.table;

        boolean playSound = true;
        int card = score.draw() & ~0x40;
        if (1 != reserve.cardCount)
            card |= 0x40;
        reserve.addCard(card);
        if (reserve.isBlackjack() != 0)
            playSound = false;
        if (playSound && tableRef.findActiveSeat() != -1)
            game.soundManager.play(session.dealSound, 1, 0L);
    }

    private void findLane() {
        playerLane = -1;
        for (byte idx = 0; idx < 3; idx++) {
            if (45 == lanes[idx].lane) {
                playerLane = idx;
                break;
            }
        }
    }

    private byte findEmptyLane() {
        for (byte idx = 0; idx < 3; idx++) {
            PlayerState lane = lanes[idx];
            if (45 == lane.lane && lane.dirty == 0)
                return idx;
        }
        return -1;
    }

    // Pays a winning hand; a natural pays 3:2.
    private void transferItem(Context context, int laneIdx, int slotIdx, int natural) {
        if (laneIdx < 0) return;
        if (laneIdx >= 3) return;
        if (slotIdx < 0) return;
        if (slotIdx >= 4) return;

        PlayerState lane = lanes[laneIdx];
        Hand hand = lane.slots[slotIdx];
        int amount = hand.counter.value;
        if (natural != 0)
            amount = amount * 3 / 2;
        context.amount.value = amount;
        hand.counter.add(context.amount);
        hand.split = 1;
    }

    private void parseScript(StringBuffer buffer, Context context) {
        byte seg = 0;
        int mode = 0;
        AiStats players = context.table.aiState;
        PlayerState lane = lanes[activeLane];
        Counter counter = players.players[lane.lane];
        markLane = -1;
        markSlot = -1;
        int idx = 0;
        while (true) {
            char c = buffer.charAt(idx);

            if (c == '~') {
                if (idx == 0)
                    return;
                if (activeSlot != -1) {
                    markLane = activeLane;
                    markSlot = activeSlot;
                }
                for (int slot = 0; slot < 4; slot++) {
                    context.amount.value = lane.slots[slot].counter.value;
                    counter.bankroll.subtract(context.amount);
                }
                context.amount.value = lane.buffer.value;
                counter.bankroll.subtract(context.amount);
                return;
            }

            switch (c) {
                case ';':
                    mode = 0;
                    seg++;
                    break;
                case '-':
                    mode = 1;
                    break;
                case ':':
                    mode = 2;
                    break;
                case '%':
                    mode = 3;
                    break;
                case '!':
                    mode = 4;
                    break;
                case '[':
                    mode = 5;
                    break;

                default:
                    Hand hand = lane.slots[seg];
                    if (mode == 1 || mode == 0) {
                        if (hand.counter.value == 0)
                            hand.counter.value = baseBet;

                        if (c == '@' || c == '*') {
                            if (mode == 0)
                                activeSlot = seg;
                            else
                                activeSlot = -1;
                            break;
                        }

                        if (c == '+') {
                            hand.counter.value = baseBet << 1;
                            break;
                        }

                        int code;
                        if (c >= 'a' && c <= 'm')
                            code = c - 'a' + 1;
                        else if (c >= 'n' && c <= 'z')
                            code = ((c - 'n') + 1) + 16;
                        else if (c >= 'A' && c <= 'M')
                            code = (c - 'A') + 1 + 32;
                        else if (c >= 'N' && c <= 'Z')
                            code = ((c - 'N') + 1) + 48;
                        else
                            break;

                        char nextChar = ' ';
                        if (idx < buffer.length() - 1)
                            nextChar = buffer.charAt(idx + 1);

                        // a trailing '#' places the card face down
                        int hCode;
                        if (nextChar == '#') {
                            idx++;
                            hCode = score.removeCard(code, 1) & ~0x40;
                        } else {
                            hCode = score.removeCard(code, 0) | 0x40;
                        }

                        if (mode == 0)
                            hand.addCard(hCode);
                        else
                            reserve.addCard(hCode);

                    } else if (mode == 2) {
                        if ((c == 'Y') || (c == 'y')) {
                            int half = hand.counter.value / 2;
                            lane.buffer.value = half;
                        }

                    } else if (mode == 3) {
                        int val = c - '0';
                        if (val > 9) {
                            val -= 7;
                        }
                        timer = val * 100;

                    } else if (mode == 4) {
                        if (context.buttons.active == 0 && context.optionsPanel.active == 0
                                && context.betDial.active == 0) {
                            byte category = (byte) (c - '0');
                            char next = '1';
                            if (category != 2) {
                                idx++;
                                next = buffer.charAt(idx);
                            }
                            byte choice = (byte) (next - '0');

                            if (category == 0) {
                                context.buttons.evaluate(context, 0, activeLane, activeSlot);
                                context.buttons.activate();
                                context.buttons.selected = choice;
                                context.buttons.defaultSlot = choice;
                            } else if (category == 1) {
                                context.optionsPanel.open();
                                context.optionsPanel.choice = choice;
                                context.optionsPanel.recommended = choice;
                            } else if (category == 2) {
                                context.betDial.open();
                                context.betDial.bet = baseBet;
                            }
                        }

                    } else if (mode == 5) {
                        int pos = idx;
                        while (idx < buffer.length()) {
                            char ch = buffer.charAt(pos);
                            if (ch == ']') {
                                idx = pos;
                                break;
                            }
                            context.messages.scratchBuffer.append(ch);
                            pos++;
                        }
                    }

                    break;
            }
            idx++;
        }
    }

    public final void update(Context context, long deltaTime, int seat) {
        amount = 0;
        laneType = 0;
        value = 0;
        dealerValue = 0;
        canMove = 0;
        hurry = 0;
        loopGuard = 0;
        loopDone = 0;
        entered = 0;
        table = context.table;
        roster = table.aiState;

        if (table.mode == 1) {
            AiStats players = context.table.aiState;
            CasinoMidlet app = context.game;
            event = 0;
            timer -= (int) deltaTime;
            if (timer <= 0 && !app.soundManager.isIdle()) {
                timer = 1;
            }
            if (timer < -1) {
                timer = -1;
            }
            int guard = 0;
            boolean done = false;
            while (!done) {
                if (++guard > 32) {
                    done = true;
                }
                boolean changed = false;
                if (prevState != state || tutorialStep != prevStep) {
                    prevState = state;
                    prevStep = tutorialStep;
                    changed = true;
                }
                switch (state) {
                    case 0:
                        timer = 0;
                        prevState = 0;
                        state = 53;
                        activeLane = 1;
                        activeSlot = 0;
                        gen.hasFlagA = 1;
                        score.newShoe(gen.hasFlagA);
                        tutorialStep = context.firstTextId;
                        prevStep = -1;
                        for (int i = 0; i < 60; i++) {
                            history[i] = -1;
                        }
                        historyCount = 0;
                        baseBet = 50;
                        while (app.screenStack.size() != 0) {
                            app.loaded = true;
                            app.screenStack.removeElementAt(0);
                        }
                        context.betDial.reset();
                        context.optionsPanel.close();
                        context.buttons.clearState();
                        context.prompt.clear();
                        context.overlay.clear();
                        continue;

                    case 53:
                        if (changed) {
                            event = 0;
                            markLane = -1;
                            markSlot = -1;
                            timer = 1000;

                            if (context.messages.parseInput(0, tutorialStep)
                                    && (historyCount == 0 || history[historyCount - 1] < tutorialStep)) {
                                history[historyCount++] = tutorialStep;
                            }

                            activeLane = context.humanSeat;
                            activeSlot = 0;
                            context.betDial.cancel();
                            context.optionsPanel.close();
                            context.buttons.clearState();
                            score.restoreDecks(gen.hasFlagA);

                            PlayerState tutorialLane = lanes[activeLane];
                            tutorialLane.buffer.value = 0;
                            players.players[45].bankroll.value = 2000;

                            reserve.clear();
                            for (int j = 0; j < 4; j++) {
                                tutorialLane.slots[j].clear();
                            }
                            parseScript(context.messages.headBuffer, context);
                            continue;
                        }
                        if (context.messages.active == 0
                                && context.optionsPanel.active == 0
                                && context.buttons.active == 0
                                && (timer < 0
                                        || context.messages.finished != 0
                                        || context.optionsPanel.done != 0
                                        || context.buttons.pending != 0)) {
                            tutorialStep++;

                            if (tutorialStep > context.lastTextId) {
                                context.messages.clearBuffers();
                                app.menuState.changeScreen(context.helpMenuScreen);
                                return;
                            }
                        }
                        continue;

                    default:
                        continue;
                }
            }

            return;
        }

        if (table.mode == 2) {
            AiStats players = context.table.aiState;
            CasinoMidlet app = context.game;
            event = 0;
            timer -= (int) deltaTime;
            if (timer <= 0 && !app.soundManager.isIdle()) {
                timer = 1;
            }
            if (timer < -1) {
                timer = -1;
            }
            int guard = 0;
            boolean done = false;
            while (!done) {
                if (++guard > 32) {
                    done = true;
                }
                boolean changed = false;
                if (prevState != state || tutorialStep != prevStep) {
                    prevState = state;
                    prevStep = tutorialStep;
                    changed = true;
                }
                switch (state) {
                    case 0:
                        timer = 0;
                        prevState = 0;
                        if (context.drillIntroShown != 0) {
                            state = 54;
                        } else {
                            state = 53;
                            context.drillIntroShown = 1;
                        }
                        activeLane = 1;
                        activeSlot = 0;
                        gen.hasFlagA = 6;
                        score.newShoe(gen.hasFlagA);
                        app.menuState.counter = 0;
                        tutorialStep = context.firstTextId;
                        prevStep = -1;
                        for (int i = 0; i < 60; i++) {
                            history[i] = -1;
                        }
                        historyCount = 0;
                        baseBet = 50;
                        while (app.screenStack.size() != 0) {
                            app.loaded = true;
                            app.screenStack.removeElementAt(0);
                        }
                        context.betDial.reset();
                        context.optionsPanel.close();
                        context.buttons.clearState();
                        context.prompt.clear();
                        context.overlay.clear();
                        continue;

                    case 53:
                        if (changed) {
                            event = 0;
                            markLane = -1;
                            markSlot = -1;
                            timer = 1000;

                            if (context.messages.parseInput(0, tutorialStep)
                                    && (historyCount == 0 || history[historyCount - 1] < tutorialStep)) {
                                history[historyCount++] = tutorialStep;
                            }

                            activeLane = context.humanSeat;
                            activeSlot = 0;
                            context.betDial.cancel();
                            context.optionsPanel.close();
                            context.buttons.clearState();
                            score.restoreDecks(gen.hasFlagA);

                            PlayerState tutorialLane = lanes[activeLane];
                            tutorialLane.buffer.value = 0;
                            players.players[45].bankroll.value = 2000;

                            reserve.clear();
                            for (int j = 0; j < 4; j++) {
                                tutorialLane.slots[j].clear();
                            }
                            parseScript(context.messages.headBuffer, context);
                            continue;
                        }

                        if (context.messages.active == 0
                                && context.optionsPanel.active == 0
                                && context.buttons.active == 0
                                && (timer < 0
                                        || context.messages.finished != 0
                                        || context.optionsPanel.done != 0
                                        || context.buttons.pending != 0)) {
                            tutorialStep++;

                            if (tutorialStep > context.lastTextId) {
                                context.messages.clearBuffers();
                                state = 54;
                                return;
                            }
                        }
                        continue;

                    default:
                        continue;
                }
            }

            return;
        }

        if ((table.mode == 0 && context.basicHelpShown == 0
                || table.mode == 3 && context.speedSetting == 0
                || table.mode == 4 && context.speedSetting == 0)
                && table.findActiveSeat() >= 0) {
            int key;

            if (table.mode == 0) {
                key = 464;
                context.basicHelpShown = 1;
            } else {
                key = 462;
                context.speedSetting = 1;
                game.saveOptions(0);
            }
            context.messages.parseInput(0, key);
        }

        value = score.trueCount;
        if (value <= 1) {
            betUnits = 1;
        } else if (value >= 10) {
            betUnits = 10;
        } else {
            betUnits = value;
        }

        event = 0;
        markLane = -1;
        markSlot = -1;
        timer -= (int) deltaTime;
        if (timer <= 0 && !game.soundManager.isIdle()) {
            timer = 1;
        }
        if (timer < -1) {
            timer = -1;
        }

        loopGuard = 0;
        loopDone = 0;
        while (loopDone == 0) {
            loopGuard++;
            if (loopGuard > 32) {
                loopDone = 1;
            }

            entered = 0;
            if (prevState != state) {
                prevState = state;
                entered = 1;
            }

            switch (state) {
                case 0:
                    game.selectedIndex = -1;
                    timer = 0;
                    prevState = 0;
                    state = 1;
                    activeLane = -1;
                    activeSlot = -1;
                    cursor = 0;
                    moveCount = 0;
                    flag = 0;
                    context.resultOverride = 0;
                    for (int i = 0; i < 3; i++) {
                        pendingCounts[i] = 0;
                        pendingTimers[i] = 0;
                    }

                    score.newShoe(gen.hasFlagA);
                    context.betDial.reset();
                    context.optionsPanel.close();
                    context.buttons.clearState();
                    context.prompt.clear();
                    context.overlay.clear();
                    break;

                case 1:
                    if (entered != 0) {
                        timer = 0;
                        flag = 0;
                        allBust = 0;
                        dealerSkip = 0;
                        state = 3;

                        for (int i = 0; i < 3; i++) {
                            lanes[i].dirty = 0;
                            lanes[i].counter = 0;
                            lanes[i].level = 0;
                            flag = 0;
                        }

                        if (table.mode == 4) {
                            if (moveCount++ >= table.limits[table.cursor]
                                    || lanes[0].lane == 0 && lanes[2].lane == 0) {
                                table.cursor++;
                                state = 2;
                            }
                        } else {
                            cursor = 0;
                            moveCount++;
                        }

                        findLane();

                        if (-1 != playerLane) {
                            context.betDial.reset();
                            context.optionsPanel.close();
                            context.buttons.clearState();
                            context.prompt.clear();
                            context.overlay.clear();
                            context.messages.clearBuffers();
                        }

                        if (game.dirty) {
                            if (table.mode == 4) {
                                game.gameState.saveMode = 1;
                                game.saveOptions(1);
                                break;
                            }
                            game.saveOptions(0);
                        }
                        break;
                    }
                    state = 3;
                    break;

                case 2:
                    game.menuState.changeScreen(76);
                    return;

                case 3:
                    if (entered != 0) {
                        for (int i = 0; i < 3; i++) {
                            lane = lanes[i];
                            laneType = lane.lane;
                            lane.buffer.value = 0;

                            if (laneType != 0) {
                                entry = roster.players[laneType];
                                canMove = 0;

                                if (entry.bankroll.value < table.minBet()) {
                                    canMove = 1;
                                }

                                if (table.mode != 4 && canMove == 0 && laneType != 45) {
                                    // linear congruential step of the table's random seed
                                    table.seed = table.seed * 1664525 + 1013904223 & 0x7fffffff;
                                    if ((table.seed >> 8) % 100 > 75) {
                                        entry.bankroll.value = 0;
                                        canMove = 1;
                                    }
                                }

                                if (canMove != 0) {
                                    lane.leave();
                                    if (45 == laneType) {
                                        state = 4;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        state = 5;
                    }
                    break;

                case 4:
                    game.gameState.humanSeat = -1;
                    pending = 0;
                    if (table.mode == 4) {
                        if (table.cursor < 2) {
                            game.menuState.changeScreen(61);
                            return;
                        }
                        table.cursor++;
                        game.menuState.changeScreen(76);
                        return;
                    }
                    if (table.mode == 3) {
                        // what is left of the casino bankroll goes back to the credits, as on leaving the table
                        table.credits += roster.players[45].bankroll.value;
                        roster.players[45].bankroll.value = 0;
                    }
                    game.menuState.changeScreen(44);
                    return;

                case 5: {
                    if (entered != 0) {
                        timer = 0;
                        if (4 != table.mode) {
                            for (int i = 0; i < 3; i++) {
                                lane = lanes[i];
                                laneType = lane.lane;
                                canMove = lane.mode;
                                if (laneType == 0 && canMove != 0) {
                                    laneType = table.pickCard();
                                    lane.lane = laneType;
                                }
                            }
                            break;
                        }

                        int emptyLanes = 0;
                        for (int i = 0; i < 3; i++) {
                            lane = lanes[i];
                            laneType = lane.lane;
                            if (laneType == 0) {
                                emptyLanes++;
                            }
                        }

                        if (emptyLanes == 2) {
                            context.resultOverride = 3;
                            game.menuState.changeScreen(76);
                            return;
                        }
                        break;
                    }
                    state = 6;
                    break;
                }

                case 6:
                    if (entered != 0) {
                        timer = 0;

                        findLane();

                        if (-1 != playerLane) {
                            context.betDial.cancel();
                            context.optionsPanel.close();
                            context.buttons.clearState();
                        }
                        value = 0;
                        for (int i = 0; i < 3; i++) {
                            lane = lanes[i];
                            laneType = lane.lane;
                            if (laneType != 0) {
                                value++;
                            }
                        }

                        if (value <= 0) {
                            state = 0;
                        }
                        break;
                    }
                    state = 7;
                    break;

                case 7:
                    if (entered != 0) {
                        timer = 0;

                        clearLanes();
                        for (int i = 0; i < 3; i++) {
                            lane = lanes[i];
                            laneType = lane.lane;

                            if (laneType > 0 && laneType <= 40) {
                                lane.pending = 1;
                                lane.finished = 0;
                            }

                            if (45 == laneType) {
                                context.betDial.cancel();
                            }
                        }
                        break;
                    }
                    state = 8;
                    break;

                case 8: {
                    if (entered != 0) {
                        timer = 3000;
                        break;
                    }

                    playerLane = -1;
                    int i = 0;
                    while (i < 3) {
                        if (pendingCounts[i] == -1) {
                            playerLane = (byte) i;
                            break;
                        }

                        if (pendingCounts[i] <= 0) {
                            i++;
                            continue;
                        }

                        playerLane = (byte) i;
                        context.betDial.bet = pendingCounts[i];
                        int bankroll = roster.players[45].bankroll.value;
                        if (context.betDial.bet > bankroll) {
                            context.betDial.bet = bankroll;
                        }

                        pendingCounts[i] = -1;
                        if (pendingTimers[i] == 0) {
                            pendingTimers[i] = table.minBet();
                        }
                        if (pendingTimers[i] < table.minBet()) {
                            pendingTimers[i] = table.minBet();
                        }
                        if (context.hintLevel != 0) {
                            if (pendingTimers[i] == 0) {
                                pendingTimers[i] = context.betDial.bet;
                            }
                            if (pendingTimers[i] < table.minBet()) {
                                pendingTimers[i] = table.minBet();
                            }
                            context.betDial.bet = pendingTimers[i] * betUnits;
                            if (context.betDial.bet > table.maxBet()) {
                                context.betDial.bet = table.maxBet();
                            }
                        }
                        break;
                    }

                    if (playerLane == -1) {
                        byte found = -1;
                        for (byte idx = 0; idx < 3; idx++) {
                            PlayerState candidate = lanes[idx];
                            if (45 == candidate.lane && candidate.counter == 0) {
                                found = idx;
                                break;
                            }
                        }
                        playerLane = found;
                        if (playerLane >= 0 && context.hintLevel != 0) {
                            pendingTimers[playerLane] = table.minBet();
                            context.betDial.bet = pendingTimers[playerLane] * betUnits;
                            pendingCounts[playerLane] = -1;
                        }
                    }

                    if (playerLane >= 0) {
                        context.humanSeat = playerLane;

                        if (0 == context.betDial.poll()) {
                            if (context.prompt.modeA == 0) {
                                context.betDial.open();
                            }
                        } else {
                            pendingCounts[playerLane] = 0;
                            amount = context.betDial.bet;

                            if (amount <= 0) {
                                lanes[playerLane].lane = 0;

                                int waiting = 0;
                                for (int j = 0; j < 3; j++) {
                                    if (pendingCounts[j] > 0) {
                                        waiting++;
                                        break;
                                    }
                                }

                                if (waiting == 0) {
                                    int step = context.humanSeat == 2 ? -1 : 1;
                                    for (int j = playerLane + step; j < playerLane + step + 3; j++) {
                                        int laneIdx = (j + 3) % 3;
                                        if (lanes[laneIdx].counter != 0) {
                                            context.humanSeat = (byte) laneIdx;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                lanes[playerLane].lane = 45;
                                lanes[playerLane].counter = 1;
                                currentHand = lanes[playerLane].slots[0];
                                currentHand.counter.value = amount;
                                context.amount.value = amount;
                                roster.players[45].bankroll.subtract(context.amount);

                                if (table.mode == 3) {
                                    game.savedCredits -= amount;
                                }
                            }

                            context.betDial.cancel();
                        }
                    } else {
                        int joined = 0;
                        int idle = 0;
                        for (int j = 2; j >= 0; j--) {
                            if (lanes[j].counter != 0) {
                                joined++;
                            }
                            if (lanes[j].mode == 0) {
                                idle++;
                            }
                        }

                        if (joined > 0) {
                            context.betDial.cancel();
                            if (lanes[context.humanSeat].counter != 0) {
                                context.prompt.modeA = 1;
                            }

                            if (joined == idle) {
                                context.prompt.clear();
                                flag = 1;
                            }
                        }

                        if (context.prompt.modeB != 0) {
                            flag = 1;
                            context.prompt.clear();
                        }
                    }

                    for (int j = 0; j < 3; j++) {
                        lane = lanes[j];
                        laneType = lane.lane;

                        if (laneType > 0 && laneType <= 40 && 0 != lane.isWaiting()) {
                            canMove = 0;
                            if (hurry != 0) {
                                canMove = 1;
                            }
                            // computer players act at staggered times
                            if (timer < 2700 && 0 == laneType % 4) {
                                canMove = 1;
                            }
                            if (timer < 1800 && 1 == laneType % 4) {
                                canMove = 1;
                            }
                            if (timer < 900 && 2 == laneType % 4) {
                                canMove = 1;
                            }
                            if (timer < 100) {
                                canMove = 1;
                            }

                            if (canMove != 0) {
                                entry = roster.players[laneType];
                                table.fillState(seat, activeLane, activeSlot, context.handInfo);

                                lane.finished = 1;

                                amount = context.ai.computeDelay(laneType);
                                context.amount.value = amount;
                                entry.bankroll.subtract(context.amount);
                                lane.slots[0].counter.value = amount;
                            }
                        }
                    }

                    canMove = 1;
                    for (int j = 0; j < 3; j++) {
                        lane = lanes[j];
                        laneType = lane.lane;

                        if (laneType > 0 && laneType <= 40 && 0 != lane.isWaiting()) {
                            canMove = 0;
                        }
                    }

                    if (pending != 0 && flag == 0) {
                        canMove = 0;
                    }

                    if (canMove != 0) {
                        state = 9;
                    }
                    break;
                }

                case 9:
                    if (entered != 0) {
                        if (context.prompt.modeA != 0) {
                            context.prompt.clear();
                        }
                        timer = 0;
                        for (int i = 0; i < 3; i++) {
                            lane = lanes[i];
                            laneType = lane.lane;

                            if (laneType == 45) {
                                currentHand = lane.slots[0];
                                pendingCounts[i] = currentHand.counter.value;
                            }
                        }
                        clearLanes();
                        break;
                    }
                    state = 10;
                    break;

                case 10:
                    if (entered != 0) {
                        timer = 1000;
                        break;
                    }
                    if (timer < 0) {
                        state = 11;
                    }
                    break;

                case 11:
                    if (entered != 0) {
                        timer = 0;
                        break;
                    }
                    state = 12;
                    break;

                case 12: {
                    if (entered != 0) {
                        timer = 500;
                        break;
                    }

                    byte next = -1;
                    for (int pos = cursor; pos < cursor + 3; pos++) {
                        int seatIndex = pos % 3;
                        lane = lanes[seatIndex];
                        currentHand = lane.slots[0];
                        laneType = lane.lane;

                        if (laneType > 0) {
                            entry = roster.players[laneType];
                            amount = currentHand.counter.value;

                            if (amount > 0 && currentHand.cardCount <= 0) {
                                next = (byte) seatIndex;
                                break;
                            }
                        }
                    }

                    if (next == -1) {
                        state = 13;
                        break;
                    }

                    if (timer <= 0) {
                        setLaneFlag(next, 0);
                        timer = 500;
                        activeLane = next;
                        activeSlot = 0;
                    }
                    break;
                }

                case 13:
                    if (entered != 0) {
                        timer = 500;
                        break;
                    }

                    if (timer <= 0) {
                        activeLane = -1;

                        if (reserve.cardCount <= 0) {
                            updateReserve();
                        }
                        state = 14;
                    }
                    break;

                case 14: {
                    if (entered != 0) {
                        timer = 500;
                        break;
                    }

                    byte next = -1;
                    for (int pos = cursor; pos < cursor + 3; pos++) {
                        int seatIndex = pos % 3;
                        lane = lanes[seatIndex];
                        currentHand = lane.slots[0];
                        laneType = lane.lane;

                        if (laneType > 0) {
                            entry = roster.players[laneType];
                            amount = currentHand.counter.value;

                            if (amount > 0 && currentHand.cardCount < 2) {
                                next = (byte) seatIndex;
                                break;
                            }
                        }
                    }

                    if (next == -1) {
                        state = 16;
                        break;
                    }

                    if (timer <= 0) {
                        setLaneFlag(next, 0);
                        timer = 500;
                        activeLane = next;
                        activeSlot = 0;
                        lane = lanes[activeLane];
                        currentHand = lane.slots[activeSlot];
                        if (currentHand.bestTotal() == 21) {
                            state = 15;
                        }
                    }
                    break;
                }

                case 15:
                    if (entered != 0) {
                        timer = 1000;
                        if (table.findActiveSeat() != -1) {
                            game.soundManager.play(context.blackjackSound, 4, 0L);
                        }
                        break;
                    }

                    event = 237;
                    markLane = activeLane;
                    markSlot = activeSlot;
                    if (timer <= 0) {
                        state = 14;
                    }
                    break;

                case 16:
                    if (entered != 0) {
                        timer = 500;
                        break;
                    }

                    if (timer <= 0) {
                        activeLane = -1;

                        if (reserve.cardCount < 2 && 0 == gen.hasFlagB) {
                            // the hole card is kept out of the count until it is revealed
                            short running = score.runningCount;
                            short trueCount = score.trueCount;

                            updateReserve();

                            score.marker = (byte) (score.runningCount - running);
                            score.runningCount = running;
                            score.trueCount = trueCount;
                        }
                        state = 17;
                    }
                    break;

                case 17:
                    if (entered != 0) {
                        timer = 0;
                        break;
                    }
                    state = 18;
                    break;

                case 18:
                    if (entered != 0) {
                        timer = 0;
                        clearLanes();
                        break;
                    }

                    if (0 != gen.hasFlagD) {
                        state = 19;
                        break;
                    }
                    state = 21;
                    break;

                case 19:
                    if (entered != 0) {
                        timer = 0;
                        break;
                    }

                    if (reserve.rankAt(0) == 1) {
                        state = 20;
                        break;
                    }
                    state = 21;
                    break;

                case 20:
                    if (entered != 0) {
                        timer = 0;
                        activeLane = -1;
                        clearLanes();
                        for (int i = 0; i < 3; i++) {
                            lane = lanes[i];
                            currentHand = lane.slots[0];
                            laneType = lane.lane;

                            if (laneType > 0) {
                                entry = roster.players[laneType];
                                amount = currentHand.counter.value;

                                if (amount >= 2 && entry.bankroll.value >= amount / 2) {
                                    if (laneType > 0 && laneType <= 40) {
                                        lane.pending = 2;
                                        lane.finished = 0;
                                    }
                                    if (45 == laneType) {
                                        context.optionsPanel.close();
                                    }
                                }
                            }
                        }
                        break;
                    }

                    if (timer <= 0) {
                        activeLane = -1;
                        playerLane = findEmptyLane();
                        hurry = 0;

                        if (-1 != playerLane) {
                            lane = lanes[playerLane];
                            currentHand = lane.slots[0];
                            amount = currentHand.counter.value;
                            entry = roster.players[45];

                            if (amount >= 2 && entry.bankroll.value >= amount / 2) {
                                if (0 == context.optionsPanel.done) {
                                    activeLane = playerLane;
                                    context.optionsPanel.open();
                                } else {
                                    lane.dirty = 1;

                                    if (context.optionsPanel.choice == 1) {
                                        amount /= 2;

                                        if (roster.players[45].bankroll.value >= amount) {
                                            lane.buffer.value = amount;
                                            context.amount.value = amount;
                                            roster.players[45].bankroll.subtract(context.amount);

                                            if (table.mode == 3) {
                                                game.savedCredits -= amount;
                                            }
                                        }
                                    }
                                    context.optionsPanel.close();
                                    if (findEmptyLane() != -1) {
                                        timer = 500;
                                    }
                                }
                            } else {
                                lane.dirty = 1;
                            }
                        } else {
                            hurry = 1;
                            if (pending != 0) {
                                context.optionsPanel.close();
                            }
                        }
                    }

                    for (int i = 0; i < 3; i++) {
                        lane = lanes[i];
                        currentHand = lane.slots[0];
                        amount = currentHand.counter.value;
                        laneType = lane.lane;

                        if (laneType > 0 && laneType <= 40 && 0 != lane.isWaiting()) {
                            canMove = 0;
                            if (hurry != 0) {
                                canMove = 1;
                            }
                            if (timer < 2700 && 0 == laneType % 4) {
                                canMove = 1;
                            }
                            if (timer < 1800 && 1 == laneType % 4) {
                                canMove = 1;
                            }
                            if (timer < 900 && 2 == laneType % 4) {
                                canMove = 1;
                            }
                            if (timer < 100) {
                                canMove = 1;
                            }

                            if (canMove != 0) {
                                entry = roster.players[laneType];
                                table.fillState(seat, i, 0, context.handInfo);
                                context.advice.insurance = (byte) (score.trueCount >= 2 ? 1 : 0);

                                if (context.advice.insurance != 0) {
                                    lane.finished = 1;
                                } else {
                                    lane.finished = 2;
                                }

                                amount /= 2;

                                if (0 != context.advice.insurance) {
                                    canMove = 0;
                                    if (entry.bankroll.value < amount) {
                                        canMove = 1;
                                    }
                                    if (canMove == 0) {
                                        lane.buffer.value = amount;
                                        entry.bankroll.subtract(lane.buffer);
                                    }
                                }
                            }
                        }
                    }

                    canMove = 1;
                    for (int i = 0; i < 3; i++) {
                        lane = lanes[i];
                        currentHand = lane.slots[0];
                        amount = currentHand.counter.value;
                        laneType = lane.lane;

                        if (laneType > 0 && laneType <= 40 && 0 != lane.isWaiting()) {
                            canMove = 0;
                        }

                        if (45 == laneType && 0 == lane.dirty) {
                            canMove = 0;
                        }
                    }

                    if (canMove != 0) {
                        state = 21;
                    }
                    break;

                case 21:
                    if (entered != 0) {
                        timer = 0;
                        clearLanes();
                        break;
                    }
                    state = 22;
                    break;

                case 22:
                    if (entered != 0) {
                        timer = 0;

                        if (reserve.bestTotal() == 21 && reserve.cardCount == 2) {
                            state = 23;
                        }
                        break;
                    }
                    state = 24;
                    break;

                case 23:
                    if (entered != 0) {
                        activeLane = -1;
                        timer = 2800;

                        if (table.findActiveSeat() != -1) {
                            game.soundManager.play(context.dealerVoice, 4, 0L);
                        }
                        break;
                    }
                    if (timer <= 2000) {
                        event = 235;
                        markLane = -1;
                        markSlot = -1;
                        reserve.markCards();

                        if (score.marker != 0) {
                            score.runningCount += score.marker;
                            score.updateTrueCount();
                            score.marker = 0;
                        }
                    }
                    if (timer <= 0) {
                        state = 41;
                    }
                    break;

                case 24:
                    if (entered != 0) {
                        timer = 1000;
                        findLane();
                        if (-1 != playerLane) {
                            context.buttons.clearState();
                        }
                        break;
                    }
                    if (timer < 0) {
                        state = 25;
                    }
                    break;

                default:
                    if (!stepState(context, seat)) {
                        stepOutcome(context);
                    }
                    break;
            }
        }
    }

    private boolean stepState(Context context, int seat) {
        switch (state) {
            case 25: {
                if (entered != 0) {
                    timer = 0;
                    break;
                }

                activeLane = -1;
                activeSlot = -1;

                for (byte pos = cursor; pos < cursor + 3 && activeLane == -1; pos++) {
                    byte seatIndex = (byte) (pos % 3);
                    PlayerState candidate = lanes[seatIndex];
                    if (candidate.lane != 0) {
                        for (byte slot = 0; slot < 4; slot++) {
                            Hand hand = candidate.slots[slot];
                            if (hand.counter.value > 0 && hand.cardCount > 0 && hand.doubled == 0) {
                                activeLane = seatIndex;
                                activeSlot = slot;
                                break;
                            }
                        }
                    }
                }

                if ((-1 == activeLane || -1 == activeSlot) && timer <= 0) {
                    state = 32;
                }

                if (-1 != activeLane && -1 != activeSlot) {
                    lane = lanes[activeLane];
                    laneType = lane.lane;
                    entry = roster.players[laneType];
                    currentHand = lane.slots[activeSlot];

                    if (currentHand.insured == 1) {
                        currentHand.insured = 2;
                        setLaneFlag(activeLane, activeSlot);
                        if (currentHand.bestTotal() == 21 || currentHand.rankAt(0) == 1) {
                            currentHand.doubled = 1;
                        }
                        state = 31;
                        break;
                    }
                    if (currentHand.stood != 0) {
                        currentHand.stood = 0;
                        setLaneFlag(activeLane, activeSlot);
                        if (currentHand.bestTotal() == 21 || currentHand.rankAt(0) == 1) {
                            currentHand.doubled = 1;
                        }
                        state = 31;
                        break;
                    }

                    amount = currentHand.counter.value;
                    if (1 == currentHand.cardCount) {
                        setLaneFlag(activeLane, activeSlot);
                        state = 25;
                        break;
                    }
                    if (21 == currentHand.bestTotal()) {
                        currentHand.doubled = 1;
                        state = 25;
                        break;
                    }
                    if (0 != currentHand.isBust()) {
                        state = 30;
                        break;
                    }
                    if (0 != currentHand.surrendered) {
                        currentHand.doubled = 1;
                        state = 25;
                        break;
                    }

                    if (45 == laneType) {
                        context.buttons.evaluate(context, seat, activeLane, activeSlot);

                        if (0 == context.buttons.pending) {
                            context.buttons.activate();
                            break;
                        }

                        context.buttons.active = 0;
                        context.buttons.pending = 0;

                        if (1 == context.buttons.selected) {
                            state = 26;
                            break;
                        }
                        if (2 == context.buttons.selected) {
                            state = 27;
                            break;
                        }
                        if (3 == context.buttons.selected) {
                            state = 28;
                            break;
                        }
                        if (4 == context.buttons.selected) {
                            state = 29;
                            break;
                        }
                        state = 26;
                        break;
                    }

                    canMove = 0;
                    if (timer < 2700 && 0 == laneType % 4) {
                        canMove = 1;
                    }
                    if (timer < 1800 && 1 == laneType % 4) {
                        canMove = 1;
                    }
                    if (timer < 900 && 2 == laneType % 4) {
                        canMove = 1;
                    }
                    if (timer < 100) {
                        canMove = 1;
                    }
                    if (canMove != 0) {
                        table.fillState(seat, activeLane, activeSlot, context.handInfo);
                        context.ai.chooseAction(gen, entry, context.handInfo, context.advice);
                        table.seed = table.seed * 1664525 + 1013904223 & 0x7fffffff;
                        if (1 != context.advice.action) {
                            if (2 == context.advice.action) {
                                state = 27;
                                break;
                            }
                            if (3 == context.advice.action) {
                                state = 28;
                                break;
                            }
                            if (4 == context.advice.action) {
                                state = 29;
                                break;
                            }
                        }
                        state = 26;
                    }
                }
                break;
            }

            case 26:
                if (entered != 0) {
                    timer = 1000;
                    if (-1 != activeLane && -1 != activeSlot) {
                        lane = lanes[activeLane];
                        laneType = lane.lane;
                        entry = roster.players[laneType];
                        currentHand = lane.slots[activeSlot];
                        amount = currentHand.counter.value;
                        currentHand.doubled = 1;
                    }
                    break;
                }
                if (timer <= 0) {
                    state = 25;
                    break;
                }
                event = 245;
                markLane = activeLane;
                markSlot = activeSlot;
                break;

            case 27:
                if (entered != 0) {
                    timer = 500;
                    if (-1 != activeLane && -1 != activeSlot) {
                        lane = lanes[activeLane];
                        laneType = lane.lane;
                        entry = roster.players[laneType];
                        currentHand = lane.slots[activeSlot];
                        amount = currentHand.counter.value;
                        setLaneFlag(activeLane, activeSlot);

                        if (0 != currentHand.isBust()) {
                            state = 27;
                        }
                    }
                    break;
                }
                if (timer <= 0) {
                    state = 25;
                    break;
                }
                event = 244;
                markLane = activeLane;
                markSlot = activeSlot;
                break;

            case 28:
                if (entered != 0) {
                    timer = 500;
                    if (-1 != activeLane && -1 != activeSlot) {
                        lane = lanes[activeLane];
                        laneType = lane.lane;
                        entry = roster.players[laneType];
                        currentHand = lane.slots[activeSlot];
                        amount = currentHand.counter.value;

                        int extra = amount;
                        if (extra > entry.bankroll.value) {
                            extra = entry.bankroll.value;
                        }

                        context.amount.value = extra;
                        entry.bankroll.subtract(context.amount);

                        if (laneType == 45 && table.mode == 3) {
                            game.savedCredits -= extra;
                        }
                        currentHand.counter.value = amount + extra;
                        currentHand.surrendered = 1;
                        setLaneFlag(activeLane, activeSlot);

                        if (0 != currentHand.isBust()) {
                            state = 28;
                        }
                    }
                    break;
                }
                if (timer <= 0) {
                    state = 25;
                    break;
                }
                event = 243;
                markLane = activeLane;
                markSlot = activeSlot;
                break;

            case 29:
                if (entered != 0) {
                    timer = 1000;
                    if (-1 != activeLane && -1 != activeSlot) {
                        lane = lanes[activeLane];
                        laneType = lane.lane;
                        entry = roster.players[laneType];
                        currentHand = lane.slots[activeSlot];
                        amount = currentHand.counter.value;

                        byte laneIndex = activeLane;
                        byte slot = activeSlot;
                        AiStats players = context.table.aiState;
                        if (laneIndex >= 0 && laneIndex < 3 && slot >= 0 && slot < 4) {
                            PlayerState splitLane = lanes[laneIndex];
                            Counter owner = players.players[splitLane.lane];
                            if (0 == splitLane.slots[3].cardCount && slot < 3) {
                                Hand hand = splitLane.slots[slot];
                                int stake = hand.counter.value;

                                if (2 == hand.cardCount
                                        && (hand.rankAt(0) == hand.rankAt(1)
                                                || hand.rankAt(0) >= 10 && hand.rankAt(1) >= 10)) {
                                    int firstCard = hand.cardAt(0) | 0x40;
                                    int secondCard = hand.cardAt(1) | 0x40;

                                    if (owner.bankroll.value >= stake) {
                                        context.amount.value = stake;
                                        owner.bankroll.subtract(context.amount);
                                        if (splitLane.lane == 45 && table.mode == 3) {
                                            game.savedCredits -= stake;
                                        }

                                        hand.resetKeepTally();
                                        hand.addCard(firstCard);
                                        hand.insured = 1;

                                        // shift the following hands up to make room for the split hand
                                        if (slot == 0) {
                                            splitLane.slots[3].copyFrom(splitLane.slots[2]);
                                            splitLane.slots[2].copyFrom(splitLane.slots[1]);
                                            splitLane.slots[1].clear();
                                        } else if (1 == slot) {
                                            splitLane.slots[3].copyFrom(splitLane.slots[2]);
                                            splitLane.slots[2].clear();
                                        } else if (2 == slot) {
                                            splitLane.slots[3].clear();
                                        }

                                        Hand split = splitLane.slots[slot + 1];
                                        split.counter.value = stake;
                                        split.addCard(secondCard);
                                        split.stood = 1;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }

                if (timer <= 0) {
                    state = 25;
                    break;
                }

                event = 238;
                markLane = activeLane;
                markSlot = activeSlot;
                break;

            case 30:
                if (entered != 0) {
                    timer = 1100;
                    break;
                }

                if (timer <= 0) {
                    if (-1 != activeLane && -1 != activeSlot) {
                        lane = lanes[activeLane];
                        laneType = lane.lane;
                        entry = roster.players[laneType];
                        currentHand = lane.slots[activeSlot];
                        amount = currentHand.counter.value;
                        currentHand.doubled = 1;
                    }
                    state = 25;
                    break;
                }
                event = 246;
                markLane = activeLane;
                markSlot = activeSlot;
                break;

            case 31:
                if (entered != 0) {
                    timer = 800;
                    break;
                }

                if (timer <= 0) {
                    state = 25;
                }
                break;

            case 32:
                if (entered != 0) {
                    timer = 0;
                    break;
                }

                state = 33;
                break;

            case 33:
                if (entered != 0) {
                    timer = 0;
                    break;
                }

                state = 34;
                break;

            default:
                return false;
        }

        return true;
    }

    private boolean stepOutcome(Context context) {
        switch (state) {
            case 34:
                if (entered != 0) {
                    timer = 300;
                    int dealt = 0;
                    int busted = 0;
                    int firstHands = 0;
                    int naturals = 0;

                    for (int i = 0; i < 3; i++) {
                        for (int j = 0; j < 4; j++) {
                            Hand hand = lanes[i].slots[j];
                            if (hand.cardCount != 0) {
                                dealt++;
                            }
                            if (hand.isBust() != 0) {
                                busted++;
                            }
                        }
                    }

                    if (dealt == busted) {
                        allBust = 1;
                    }

                    for (int i = 0; i < 3; i++) {
                        if (lanes[i].slots[0].cardCount != 0) {
                            firstHands++;
                            if (lanes[i].slots[1].cardCount == 0 && lanes[i].slots[0].isMarkedBlackjack() == 1) {
                                naturals++;
                            }
                        }
                    }

                    if (firstHands == naturals) {
                        dealerSkip = 1;
                    }

                    if (dealt == busted + naturals) {
                        dealerSkip = 1;
                    }
                    break;
                }

                if (timer < 0) {
                    state = 35;
                }
                break;

            case 35:
                if (entered != 0) {
                    timer = 300;
                    if (gen.hasFlagB != 0) {
                        updateReserve();
                    }

                    reserve.markCards();
                    if (score.marker != 0) {
                        score.runningCount += score.marker;
                        score.updateTrueCount();
                        score.marker = 0;
                    }
                    break;
                }
                if (timer <= 0) {
                    state = 36;
                }
                break;

            case 36:
                if (entered != 0) {
                    timer = 0;
                    activeLane = -1;
                    break;
                }

                state = 37;
                break;

            case 37:
                if (entered != 0) {
                    timer = 0;
                    activeLane = -1;
                    break;
                }

                if (reserve.isMarkedBlackjack() != 0) {
                    state = 38;
                    break;
                }
                if (allBust == 0 && dealerSkip == 0) {
                    state = 39;
                    break;
                }

                state = 41;
                break;

            case 38:
                if (entered != 0) {
                    activeLane = -1;
                    timer = 2000;
                    if (table.findActiveSeat() != -1) {
                        game.soundManager.play(context.dealerVoice, 3, 0L);
                    }
                    break;
                }

                event = 235;
                markLane = -1;
                markSlot = -1;
                if (timer <= 0) {
                    state = 41;
                }
                break;

            case 39:
                // dealer draws to 17, optionally hitting a soft 17
                if (entered != 0) {
                    timer = 700;
                    activeLane = -1;
                    break;
                }

                if (0 != reserve.isBust()) {
                    state = 40;
                    break;
                }

                if (reserve.softTotal() < 17) {
                    if (timer <= 0) {
                        timer = 700;
                        updateReserve();
                    }
                    break;
                }

                if (reserve.softTotal() > 17) {
                    if (reserve.softTotal() <= 21) {
                        state = 41;
                        break;
                    }

                    if (reserve.hardTotal() < 17) {
                        if (timer <= 0) {
                            timer = 700;
                            updateReserve();
                        }
                        break;
                    }

                    state = 41;
                    break;
                }

                if (17 == reserve.softTotal() && 17 != reserve.hardTotal() && 0 != gen.hasFlagC) {
                    if (timer <= 0) {
                        timer = 700;
                        updateReserve();
                    }
                    break;
                }

                state = 41;
                break;

            case 40:
                if (entered != 0) {
                    activeLane = -1;
                    timer = 1000;
                    break;
                }

                event = 236;
                markLane = -1;
                markSlot = -1;

                if (timer <= 0) {
                    state = 41;
                }
                break;

            case 41:
                if (entered != 0) {
                    activeLane = -1;
                    timer = 800;
                    break;
                }

                if (timer < 0) {
                    state = 42;
                }
                break;

            case 42:
                if (entered != 0) {
                    timer = 0;
                    break;
                }

                state = 43;
                break;

            case 43:
                // settle insurance stakes lane by lane
                if (entered != 0) {
                    timer = 300;
                    currentLane = -1;

                    for (int i = 0; i < 3; i++) {
                        if (lanes[i].buffer.value > 0) {
                            currentLane = (byte) i;
                            break;
                        }
                    }
                    if (currentLane == -1) {
                        state = 45;
                    }
                    break;
                }
                lane = lanes[currentLane];

                if (lane.buffer.value > 0) {
                    if (timer <= 0) {
                        timer = 400;

                        if (reserve.isMarkedBlackjack() != 0) {
                            lane.buffer.value *= 3;
                        } else {
                            lane.buffer.value = 0;
                        }

                        if (++currentLane > 2) {
                            state = 44;
                        }
                    }
                    break;
                }

                if (++currentLane > 2) {
                    state = 44;
                }
                break;

            case 44:
                if (entered != 0) {
                    timer = 400;
                    break;
                }

                if (timer < 0) {
                    state = 45;
                }
                break;

            case 45: {
                if (entered != 0) {
                    timer = 600;
                    for (int i = 0; i < 3; i++) {
                        lane = lanes[i];
                        currentHand = lane.slots[0];
                        laneType = lane.lane;

                        if (laneType > 0) {
                            entry = roster.players[laneType];
                            amount = currentHand.counter.value;
                            if (amount > 0) {
                                currentHand.split = 0;
                            } else {
                                currentHand.split = 1;
                            }
                        }
                    }
                    break;
                }

                activeLane = -1;
                activeSlot = -1;
                for (byte i = 0; i < 3 && -1 == activeSlot; i++) {
                    PlayerState candidate = lanes[i];
                    if (candidate.lane != 0) {
                        for (byte j = 0; j < 4 && -1 == activeSlot; j++) {
                            Hand hand = candidate.slots[j];
                            if (hand.counter.value > 0 && hand.cardCount > 0 && hand.split == 0) {
                                activeLane = i;
                                activeSlot = j;
                            }
                        }
                    }
                }
                if ((-1 == activeLane || -1 == activeSlot) && timer <= 0) {
                    state = 46;
                }
                if (-1 != activeLane && -1 != activeSlot) {
                    lane = lanes[activeLane];
                    currentHand = lane.slots[activeSlot];

                    byte secondHandCards = lane.slots[1].cardCount;
                    value = currentHand.bestTotal();
                    dealerValue = reserve.bestTotal();

                    if (value > 21) {
                        value = -1;
                    }
                    if (dealerValue > 21) {
                        dealerValue = 0;
                    }

                    if (value > dealerValue) {
                        event = 247;
                    } else if (value < dealerValue) {
                        event = 248;
                    } else if (value == 21 && dealerValue == 21) {
                        if (reserve.isMarkedBlackjack() != 0) {
                            if (secondHandCards != 0) {
                                event = 248;
                            } else if (currentHand.isMarkedBlackjack() == 0) {
                                event = 248;
                            } else {
                                event = 249;
                            }
                        } else if (secondHandCards == 0) {
                            if (currentHand.isMarkedBlackjack() != 0) {
                                event = 247;
                            } else {
                                event = 249;
                            }
                        } else {
                            event = 249;
                        }
                    } else {
                        event = 249;
                    }

                    markLane = activeLane;
                    markSlot = activeSlot;
                    if (event == 247 && lane.lane == 45 && currentHand.blackjack == 0) {
                        game.soundManager.play(context.winSound, 3, 0L);
                        currentHand.blackjack = 1;
                    }
                    if (timer <= 0) {
                        currentHand.blackjack = 0;

                        if (event == 247) {
                            if (secondHandCards == 0 && currentHand.isMarkedBlackjack() != 0) {
                                transferItem(context, activeLane, activeSlot, 1);
                            } else {
                                transferItem(context, activeLane, activeSlot, 0);
                            }
                            if (pending != 0 && lanes[activeLane].lane == 45) {
                            }
                        } else if (event == 248) {
                            byte laneIndex = activeLane;
                            byte slot = activeSlot;
                            if (laneIndex >= 0 && laneIndex < 3 && slot >= 0 && slot < 4) {
                                Hand lost = lanes[laneIndex].slots[slot];
                                lost.counter.value = 0;
                                lost.doubled = 1;
                                lost.split = 1;
                            }

                            if (table.mode != 0 && pending != 0 && lanes[activeLane].lane == 45) {
                            }
                        } else if (event == 249) {
                            byte laneIndex = activeLane;
                            byte slot = activeSlot;
                            if (laneIndex >= 0 && laneIndex < 3 && slot >= 0 && slot < 4) {
                                Hand pushed = lanes[laneIndex].slots[slot];
                                pushed.doubled = 1;
                                pushed.split = 1;
                            }
                        }
                        timer = 600;
                    }
                }
                break;
            }

            case 46: {
                if (entered != 0) {
                    timer = 200;
                    break;
                }

                activeLane = -1;
                activeSlot = -1;
                for (byte i = 0; i < 3 && -1 == activeSlot; i++) {
                    PlayerState candidate = lanes[i];
                    if (candidate.lane != 0) {
                        for (byte j = 0; j < 4 && -1 == activeSlot; j++) {
                            if (candidate.slots[j].cardCount > 0) {
                                activeLane = i;
                                activeSlot = j;
                            }
                        }
                    }
                }
                if (-1 == activeLane || -1 == activeSlot) {
                    state = 47;
                }
                if (-1 != activeLane && -1 != activeSlot && timer <= 0) {
                    byte laneIndex = activeLane;
                    byte slot = activeSlot;
                    if (laneIndex >= 0 && laneIndex < 3 && slot >= 0 && slot < 4) {
                        Hand hand = lanes[laneIndex].slots[slot];
                        byte cards = hand.cardCount;
                        for (int i = 0; i < cards; i++) {
                            score.addPending(hand.cardAt(i));
                        }
                        hand.resetKeepTally();
                    }
                    timer = 200;
                }
                break;
            }

            case 47:
                if (entered != 0) {
                    timer = 300;
                    break;
                }

                if (timer <= 0) {
                    byte cards = reserve.cardCount;
                    for (int i = 0; i < cards; i++) {
                        score.addPending(reserve.cardAt(i));
                    }
                    reserve.clear();

                    state = 48;
                }
                break;

            case 48:
                if (entered != 0) {
                    timer = 0;
                    break;
                }

                state = 49;
                break;

            case 49: {
                // return all remaining stakes to their owners
                if (entered != 0) {
                    timer = 0;
                    boolean humanSeated = false;

                    for (int i = 0; i < 3; i++) {
                        lane = lanes[i];
                        laneType = lane.lane;

                        if (laneType != 0) {
                            if (laneType == 45) {
                                humanSeated = true;
                            }

                            entry = roster.players[laneType];
                            amount = lane.buffer.value;
                            lane.buffer.value = 0;

                            for (int j = 0; j < 4; j++) {
                                currentHand = lane.slots[j];
                                amount += currentHand.counter.value;
                                currentHand.counter.value = 0;
                            }

                            context.amount.value = amount;
                            if (laneType == 45 && table.mode == 3) {
                                game.savedCredits += amount;
                            }
                            entry.bankroll.add(context.amount);
                        }
                    }

                    if (humanSeated && table.mode == 4) {
                        table.updateBonus();
                    }
                    break;
                }

                state = 50;
                break;
            }

            case 50:
                if (entered != 0) {
                    timer = 0;
                    break;
                }
                score.consumeReshuffled();
                score.refillIfLow();
                value = score.consumeReshuffled();

                state = 52;
                if (value != 0) {
                    state = 51;
                    score.newShoe(gen.hasFlagA);
                }
                break;

            case 51:
                if (entered != 0) {
                    timer = 3000;
                    event = 234;
                    markLane = -1;
                    markSlot = -1;
                    if (table.findActiveSeat() != -1) {
                        game.soundManager.play(context.shuffleSound, 1, 0L);
                    }
                    break;
                }

                if (timer <= 0) {
                    state = 52;
                    break;
                }
                event = 234;
                markLane = -1;
                markSlot = -1;
                break;

            case 52:
                if (entered != 0) {
                    timer = 0;

                    if (table.findActiveSeat() != -1) {
                        game.dirty = true;
                    }
                    break;
                }

                state = 1;
                break;

            default:
                return false;
        }

        return true;
    }

    private void clearLanes() {
        for (int i = 0; i < 3; i++) {
            PlayerState lane = lanes[i];
            lane.pending = 0;
            lane.finished = 0;
        }
    }

}
