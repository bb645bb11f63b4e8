/**
 * Runs a three-seat blackjack table as a state machine that update advances on every call, through
 * betting, dealing, insurance, player turns, dealer play, settlement and cleanup, then back to the
 * next round. Each update lowers a shared timer by the elapsed time and then runs the state switch
 * for up to 33 passes. Steps that only change state chain within one call, while steps that wait
 * on the timer resume on later calls; the first pass in a new state sees entered set and does that
 * state's one-time setup. States 25 to 33 are handled by stepState and 34 to 52 by stepOutcome,
 * while table modes 1 and 2 instead replay scripted positions through parseScript. Stakes sit on
 * the hands during a round: wins are added to them, losses zero them, and state 49 returns
 * whatever remains to each player's bankroll.
 */
final class LaneController {

    /**
     * Bound in init; supplies the sound manager, menu state, saved credits, popups and the dirty
     * flag used by the steps below, so init must run before any update.
     */
    private CasinoMidlet game;

    /**
     * Current step of the round: 0 starts a new shoe, 1 to 24 run inside update, 25 to 33 in
     * stepState, 34 to 52 in stepOutcome, and 53 drives the scripted modes.
     */
    public byte state;

    /**
     * State seen on the previous pass; when it differs from state, the pass sets entered and the
     * case runs its one-time setup instead of its waiting logic.
     */
    public byte prevState;

    /**
     * Counts round starts since state 0; in mode 4 its value before the increment is compared with
     * the hands allowed for the current table round.
     */
    public byte handsPlayed;

    /**
     * Lane where the dealing and turn scans start, wrapping modulo 3; state 0 resets it, and state
     * 1 does so outside mode 4.
     */
    public byte cursor;

    /**
     * When nonzero, betting in state 8 cannot finish until bettingClosed is set, and the insurance
     * step closes the panel once no human lane is left; reset and state 4 clear it.
     */
    public byte humanJoined;

    /**
     * Set in state 8 once every lane not marked computerOnly has a bet or the prompt has been
     * confirmed; cleared at each round start.
     */
    public byte bettingClosed;

    /**
     * Set in state 34 when every hand holding cards is bust; state 37 then skips the dealer's draw
     * and goes straight to settlement.
     */
    public byte allBust;

    /**
     * Set in state 34 when the remaining hands are naturals or busts, so the dealer does not draw
     * in state 39.
     */
    public byte dealerSkip;

    /**
     * Lane whose insurance stake state 43 is settling; -1 when no lane holds insurance.
     */
    public byte currentLane;

    /**
     * Lane of the hand in focus for dealing, turns and settlement, or -1 when none; the scans in
     * states 25, 45 and 46 reset it before searching.
     */
    public byte activeLane;

    /**
     * Slot, 0 to 3, of the hand in focus within activeLane, or -1 when none.
     */
    public byte activeSlot;

    /**
     * Lane served by the bet dial or the insurance panel for player id 45, or -1 when there is
     * none.
     */
    public byte humanLane;

    /**
     * Lane that the current event refers to, or -1 for events about the dealer or the whole table.
     */
    public byte eventLane;

    /**
     * Slot that the current event refers to, paired with eventLane.
     */
    public byte eventSlot;

    public byte delay;

    /**
     * Countdown lowered by deltaTime at the start of each update and clamped at -1; while it is at
     * or below zero and a sound is still playing it is held at 1, so timed steps wait for the
     * audio. Steps test either timer <= 0 or timer < 0, and the second test can need one more
     * update after the timer reaches zero.
     */
    public int timer;

    /**
     * Stake the scripted modes put on any hand that has none; set to 50 in their state 0, and a
     * '+' in a script doubles it for one hand.
     */
    public int baseBet;

    /**
     * Text id of the current scripted step, running from context.firstTextId up to
     * context.lastTextId.
     */
    public int tutorialStep;

    /**
     * Step seen on the previous pass; a difference triggers the setup of state 53 just as a change
     * of state does, and -1 forces it for the first step.
     */
    public int prevStep;

    /**
     * Event code for this update, cleared at the start of each update and set again by the step
     * that owns it; in state 45, 247 leads to payWin, 248 to a zeroed stake and 249 to a kept
     * stake.
     */
    public int event;

    /**
     * Text ids of scripted steps already shown, kept in increasing order; the scripted state 0
     * fills all 60 entries with -1.
     */
    public int[] history = new int[60];

    /**
     * Number of entries in use in history; the next id is written at this index.
     */
    public int historyCount;

    /**
     * Bet multiplier taken from the shoe's true count and clamped to 1..10; e.g. a true count of 4
     * gives 4, -2 gives 1 and 13 gives 10.
     */
    public int betUnits;

    /**
     * amount through entered are scratch values shared by the state steps; update resets all of
     * them to 0 at the start of each call, so none carries meaning from one frame to the next.
     */
    private int amount;

    private byte playerId;

    private int value;

    private int dealerValue;

    private int canMove;

    private int hurry;

    private int loopGuard;

    private int loopDone;

    private int entered;

    /**
     * Cached from context at the start of update; roster is its aiState, whose players array is
     * indexed by player id to reach each bankroll.
     */
    private Table table;

    private AiStats roster;

    /**
     * Scratch references to the roster entry, lane and hand that the current step is working on;
     * each step reloads them before use.
     */
    private Counter entry;

    private PlayerState lane;

    private Hand currentHand;

    /**
     * Per-lane bet carried into the next round's betting: a positive value is the stake to prefill
     * the dial with, -1 marks the lane the dial is serving this round, 0 means none. State 9
     * records the opening stakes of id 45 here.
     */
    public int[] repeatBets = new int[3];

    /**
     * Per-lane base unit used when hints are on: the dial is prefilled with this unit times
     * betUnits, and state 8 raises it to table.minBet() when it is lower.
     */
    public int[] betUnitSize = new int[3];

    /**
     * Dealer cards for the current round; state 47 moves them to the discard and clears the hand.
     */
    public Hand dealerHand = new Hand();

    /**
     * Table rules read by the steps: deck count, whether a hole card is dealt, whether insurance
     * is offered and whether the dealer hits a soft 17.
     */
    public RenderSettings rules = new RenderSettings();

    /**
     * Supplies cards and keeps the running and true counts that drive betUnits, computer insurance
     * and the hole-card handling.
     */
    public CardShoe shoe = new CardShoe();

    /**
     * The three seats; each has four hand slots, so one opening hand can grow to four hands
     * through splits in state 29.
     */
    public PlayerState[] lanes = new PlayerState[3];

    /**
     * Creates the seat objects once; init and reset later reuse them rather than replacing them.
     */
    LaneController() {
        for (int i = 0; i < 3; i++)
            lanes[i] = new PlayerState();
    }

    /**
     * Binds the controller to the midlet, prepares the shoe, every hand and the dealer hand, then
     * runs reset; call it before the first update, since dealing and sound go through game.
     */
    public final void init(CasinoMidlet midlet) {
        game = midlet;
        rules.reset();
        shoe.init(game);
        for (int i = 0; i < 3; i++) {
            PlayerState lane = lanes[i];
            for (int j = 0; j < 4; j++)
                lane.hands[j].init();
            lane.insuranceStake.value = 0;
            lane.reset();
        }
        dealerHand.init();
        // Leaves the controller in state 0, so the first update builds a new shoe and starts
        // betting.
        reset();
    }

    /**
     * Returns the table to state 0 with no active or human lane and an empty dealer hand, so the
     * next update starts a new shoe. repeatBets, betUnitSize, the scripted step and the roster
     * bankrolls are left as they are.
     */
    public final void reset() {
        rules.reset();
        shoe.reset();
        for (int i = 0; i < 3; i++)
            lanes[i].reset();
        dealerHand.clear();
        humanJoined = 0;
        delay = 0;
        state = 0;
        prevState = 0;
        timer = 0;
        currentLane = 0;
        handsPlayed = 0;
        // -1 means no lane or slot is in focus; the scans in states 25, 45 and 46 and the bounds
        // checks in dealCard and payWin rely on that value.
        activeLane = -1;
        activeSlot = -1;
        humanLane = -1;
        event = 0;
        eventLane = -1;
        eventSlot = -1;
    }

    // Deals one face-up card from the shoe to the given hand.
    private void dealCard(int laneIndex, int slot) {
        Context context = game.gameState;
        Table tableRef = context.table;

        // An out-of-range lane or slot is ignored, so callers may pass activeLane or activeSlot
        // while they are -1 without dealing a card.
        if (laneIndex < 0) return;
        if (laneIndex >= 3) return;
        if (slot < 0) return;
        if (slot >= 4) return;

        boolean playSound = true;
        PlayerState lane = lanes[laneIndex];
        Hand hand = lane.hands[slot];

        int card = shoe.draw();
        // Setting 0x40 marks the card face up, the same bit dealDealerCard clears for the hole
        // card and a trailing '#' clears in parseScript.
        hand.addCard(card | 0x40);

        // A natural on the opening hand skips the deal sound; state 15 plays its own sound when
        // the second card makes 21.
        if (hand.isBlackjack() != 0 && slot == 0)
            playSound = false;

        // The deal sound plays only when table.findJoinedTable() returns an index, so deals on
        // other tables are silent.
        if (playSound && tableRef.findJoinedTable() != -1)
            game.soundManager.play(context.dealSound, 1, 0L);
    }

    // Deals one card to the dealer; the second card stays face down.
    private void dealDealerCard() {
        Context context = game.gameState;
        Table tableRef = context.table;

        boolean playSound = true;
        // The face-up bit is cleared first and set again unless the hand already holds exactly one
        // card, so only the second dealer card arrives face down; cards drawn later in state 39
        // are face up.
        int card = shoe.draw() & ~0x40;
        if (1 != dealerHand.cardCount)
            card |= 0x40;
        dealerHand.addCard(card);
        // A dealer natural on this card skips the deal sound, as states 23 and 38 play their own
        // voice for it.
        if (dealerHand.isBlackjack() != 0)
            playSound = false;
        if (playSound && tableRef.findJoinedTable() != -1)
            game.soundManager.play(context.dealSound, 1, 0L);
    }

    /**
     * Stores in humanLane the lowest lane seated by player id 45, or -1 when no lane has that id.
     */
    private void findHumanLane() {
        humanLane = -1;
        for (byte idx = 0; idx < 3; idx++) {
            if (45 == lanes[idx].playerId) {
                humanLane = idx;
                break;
            }
        }
    }

    /**
     * Returns the lowest lane seated by id 45 whose insurance decision is still open, or -1; state
     * 20 serves these lanes one at a time.
     */
    private byte findUndecidedInsuranceLane() {
        for (byte idx = 0; idx < 3; idx++) {
            PlayerState lane = lanes[idx];
            if (45 == lane.playerId && lane.insuranceDecided == 0)
                return idx;
        }
        return -1;
    }

    // Pays a winning hand; a natural pays 3:2.
    private void payWin(Context context, int laneIndex, int slot, int natural) {
        // Out-of-range lanes or slots pay nothing, so the call is harmless while activeLane or
        // activeSlot is -1.
        if (laneIndex < 0) return;
        if (laneIndex >= 3) return;
        if (slot < 0) return;
        if (slot >= 4) return;

        PlayerState lane = lanes[laneIndex];
        Hand hand = lane.hands[slot];
        // The winnings are added onto the stake, which stays on the hand until state 49 returns
        // it: a 100 win makes the stake 200, a 100 natural adds 100 * 3 / 2 = 150 and makes it
        // 250. Integer division rounds down, so a 25 natural adds 37.
        int payout = hand.stake.value;
        if (natural != 0)
            payout = payout * 3 / 2;
        context.amount.value = payout;
        hand.stake.add(context.amount);
        // Marking the hand settled stops state 45 from choosing it again.
        hand.settled = 1;
    }

    /**
     * Builds a scripted position for the active lane from a character script: each character
     * either switches the parsing mode or acts within the current mode, and '~' ends it. Mode 0
     * adds cards to the lane's current slot, which ';' advances; '-' sends cards to the dealer;
     * ':' then 'Y' or 'y' takes insurance; '%' sets the timer; '!' opens a control; '[' copies
     * caption text up to ']'. The loop has no length check, so the buffer must contain a '~'.
     */
    private void parseScript(StringBuffer buffer, Context context) {
        byte slot = 0;
        int mode = 0;
        AiStats players = context.table.aiState;
        // activeLane must already name a valid lane; state 53 sets it to context.humanSeat before
        // calling.
        PlayerState lane = lanes[activeLane];
        Counter counter = players.players[lane.playerId];
        // The event target starts empty and is only set at '~' when a slot was marked active.
        eventLane = -1;
        eventSlot = -1;
        int idx = 0;
        while (true) {
            char c = buffer.charAt(idx);

            if (c == '~') {
                // A '~' as the very first character ends parsing with no cards, stakes or bankroll
                // debit.
                if (idx == 0)
                    return;
                // The slot marked by '@' or '*' in mode 0 becomes the event target for this step.
                if (activeSlot != -1) {
                    eventLane = activeLane;
                    eventSlot = activeSlot;
                }
                // Everything the script staked, on all four hands plus insurance, is taken from
                // the player's bankroll, so the bankroll of 2000 set in state 53 reflects the
                // position shown.
                for (int j = 0; j < 4; j++) {
                    context.amount.value = lane.hands[j].stake.value;
                    counter.bankroll.subtract(context.amount);
                }
                context.amount.value = lane.insuranceStake.value;
                counter.bankroll.subtract(context.amount);
                return;
            }

            switch (c) {
                // ';' moves to the next hand slot and resets to mode 0, so "ab;cd" puts two cards
                // on slot 0 and two on slot 1.
                case ';':
                    mode = 0;
                    slot++;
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
                    Hand hand = lane.hands[slot];
                    if (mode == 1 || mode == 0) {
                        // Any character reaching the hand in mode 0 or 1 gives it baseBet if it
                        // has no stake yet, including in mode 1 where the cards themselves go to
                        // the dealer.
                        if (hand.stake.value == 0)
                            hand.stake.value = baseBet;

                        // '@' or '*' in mode 0 makes this slot the active one; in mode 1 it clears
                        // activeSlot.
                        if (c == '@' || c == '*') {
                            if (mode == 0)
                                activeSlot = slot;
                            else
                                activeSlot = -1;
                            break;
                        }

                        // '+' sets the stake to twice baseBet, e.g. 100 when baseBet is 50.
                        if (c == '+') {
                            hand.stake.value = baseBet << 1;
                            break;
                        }

                        // Letters map to card codes in four runs of 13 spaced 16 apart: 'a' to 'm'
                        // give 1 to 13, 'n' to 'z' give 17 to 29, 'A' to 'M' give 33 to 45 and 'N'
                        // to 'Z' give 49 to 61; e.g. 'c' is 3 and 'P' is 51. Any other character
                        // is skipped.
                        int code;
                        if (c >= 'a' && c <= 'm')
                            code = c - 'a' + 1;
                        else if (c >= 'n' && c <= 'z')
                            code = c - 'n' + 1 + 16;
                        else if (c >= 'A' && c <= 'M')
                            code = c - 'A' + 1 + 32;
                        else if (c >= 'N' && c <= 'Z')
                            code = c - 'N' + 1 + 48;
                        else
                            break;

                        char nextChar = ' ';
                        // Looks one character ahead only when one exists, so a card letter at the
                        // end of the buffer is taken face up.
                        if (idx < buffer.length() - 1)
                            nextChar = buffer.charAt(idx + 1);

                        // a trailing '#' places the card face down
                        int card;
                        if (nextChar == '#') {
                            // The '#' is consumed here so the main loop does not read it as a
                            // character of its own; removeCard gets 1 for this face-down case and
                            // 0 otherwise.
                            idx++;
                            card = shoe.removeCard(code, 1) & ~0x40;
                        } else {
                            card = shoe.removeCard(code, 0) | 0x40;
                        }

                        // Mode 0 places the card on the lane's current slot, mode 1 on the
                        // dealer's hand.
                        if (mode == 0)
                            hand.addCard(card);
                        else
                            dealerHand.addCard(card);

                    } else if (mode == 2) {
                        // Insurance is half the current hand's stake, rounded down; e.g. a stake
                        // of 50 insures 25, and 51 also insures 25.
                        if (c == 'Y' || c == 'y') {
                            int half = hand.stake.value / 2;
                            lane.insuranceStake.value = half;
                        }

                    } else if (mode == 3) {
                        // Digits give 0 to 9 and letters from 'A' give 10 upward, since 'A' - '0'
                        // is 17 and 7 is removed; the timer becomes that value times 100, so '5'
                        // gives 500 and 'A' gives 1000.
                        int tenths = c - '0';
                        if (tenths > 9) {
                            tenths -= 7;
                        }
                        timer = tenths * 100;

                    } else if (mode == 4) {
                        // A control is only opened when none of the buttons, insurance panel or
                        // bet dial is showing, so a script cannot stack a second one.
                        if (context.buttons.active == 0 && context.insurancePanel.active == 0
                                && context.betDial.active == 0) {
                            byte category = (byte) (c - '0');
                            char next = '1';
                            // Categories other than 2 read one more digit as the preset choice;
                            // the bet dial takes no choice and is set to baseBet instead.
                            if (category != 2) {
                                idx++;
                                next = buffer.charAt(idx);
                            }
                            byte choice = (byte) (next - '0');

                            if (category == 0) {
                                // The buttons are evaluated for the active hand first and then
                                // given the script's choice as both the selected and the
                                // recommended entry.
                                context.buttons.evaluate(context, 0, activeLane, activeSlot);
                                context.buttons.activate();
                                context.buttons.selected = choice;
                                context.buttons.recommended = choice;
                            } else if (category == 1) {
                                context.insurancePanel.open();
                                context.insurancePanel.choice = choice;
                                context.insurancePanel.recommended = choice;
                            } else if (category == 2) {
                                context.betDial.open();
                                context.betDial.bet = baseBet;
                            }
                        }

                    } else if (mode == 5) {
                        // Caption text is appended character by character up to the closing ']',
                        // and idx is left on the ']' so the increment below steps past it.
                        int pos = idx;
                        while (idx < buffer.length()) {
                            char ch = buffer.charAt(pos);
                            if (ch == ']') {
                                idx = pos;
                                break;
                            }
                            context.messages.captionBuffer.append(ch);
                            pos++;
                        }
                    }

                    break;
            }
            idx++;
        }
    }

    /**
     * Advances the table by one frame. It resets the scratch fields, then either runs the scripted
     * loop for table modes 1 and 2 or plays live rounds for the other modes. Live play shows a
     * one-time intro text, derives betUnits from the true count, ticks the timer and runs the
     * state switch for up to 33 passes, handing states 25 to 52 to stepState and stepOutcome.
     * tableIndex is passed on when hand information is filled in for the computer players.
     */
    public final void update(Context context, long deltaTime, int tableIndex) {
        // Clearing the scratch values here means no step can rely on a value left by the previous
        // frame.
        amount = 0;
        playerId = 0;
        value = 0;
        dealerValue = 0;
        canMove = 0;
        hurry = 0;
        loopGuard = 0;
        loopDone = 0;
        entered = 0;
        table = context.table;
        roster = table.aiState;

        // Table mode 1 replays scripted steps on one deck and changes to context.helpMenuScreen
        // after the last text id; it returns before reaching any live state.
        if (table.mode == 1) {
            AiStats players = context.table.aiState;
            CasinoMidlet app = context.game;
            event = 0;
            timer -= (int) deltaTime;
            // Holding the timer at 1 while a sound plays keeps timed steps from advancing over it;
            // the clamp at -1 stops a long frame from building a debt that would shorten later
            // waits.
            if (timer <= 0 && !app.soundManager.isIdle()) {
                timer = 1;
            }
            if (timer < -1) {
                timer = -1;
            }
            int guard = 0;
            boolean done = false;
            while (!done) {
                // The guard ends the loop after the 33rd pass; with no other exit besides the
                // returns, each call runs that many passes.
                if (++guard > 32) {
                    done = true;
                }
                boolean changed = false;
                // A change of step counts like a change of state, so raising tutorialStep reruns
                // the setup of state 53 for the new step on the next pass.
                if (prevState != state || tutorialStep != prevStep) {
                    prevState = state;
                    prevStep = tutorialStep;
                    changed = true;
                }
                switch (state) {
                    case 0:
                        timer = 0;
                        prevState = 0;
                        // State 53 is entered on the next pass with prevStep at -1, so its setup
                        // runs for context.firstTextId.
                        state = 53;
                        activeLane = 1;
                        activeSlot = 0;
                        rules.deckCount = 1;
                        shoe.newShoe(rules.deckCount);
                        tutorialStep = context.firstTextId;
                        prevStep = -1;
                        for (int i = 0; i < 60; i++) {
                            history[i] = -1;
                        }
                        historyCount = 0;
                        baseBet = 50;
                        // Pending popups are removed from the front one at a time, flagging
                        // popupsChanged for each removal.
                        while (app.popups.size() != 0) {
                            app.popupsChanged = true;
                            app.popups.removeElementAt(0);
                        }
                        context.betDial.reset();
                        context.insurancePanel.close();
                        context.buttons.clearState();
                        context.prompt.clear();
                        context.overlay.clear();
                        continue;

                    case 53:
                        if (changed) {
                            event = 0;
                            eventLane = -1;
                            eventSlot = -1;
                            timer = 1000;

                            // The step is added to history only when parseInput returns true and
                            // the step is later than the last recorded one, which keeps history
                            // increasing with no repeats.
                            if (context.messages.parseInput(0, tutorialStep)
                                    && (historyCount == 0 || history[historyCount - 1] < tutorialStep)) {
                                history[historyCount++] = tutorialStep;
                            }

                            activeLane = context.humanSeat;
                            activeSlot = 0;
                            context.betDial.cancel();
                            context.insurancePanel.close();
                            context.buttons.clearState();
                            // Each step rebuilds its position from a fresh shoe for
                            // rules.deckCount, a bankroll of 2000 for id 45 and empty hands, so
                            // the script's debits and cards start from the same point every time.
                            shoe.restoreDecks(rules.deckCount);

                            PlayerState tutorialLane = lanes[activeLane];
                            tutorialLane.insuranceStake.value = 0;
                            players.players[45].bankroll.value = 2000;

                            dealerHand.clear();
                            for (int j = 0; j < 4; j++) {
                                tutorialLane.hands[j].clear();
                            }
                            parseScript(context.messages.scriptBuffer, context);
                            continue;
                        }
                        // The step advances only once no message, insurance panel or buttons are
                        // active and either the 1000 timer has run out or one of them reports
                        // completion.
                        if (context.messages.active == 0
                                && context.insurancePanel.active == 0
                                && context.buttons.active == 0
                                && (timer < 0
                                        || context.messages.finished != 0
                                        || context.insurancePanel.done != 0
                                        || context.buttons.chosen != 0)) {
                            tutorialStep++;

                            // Passing context.lastTextId ends the script: the message buffers are
                            // cleared and the menu changes screen, returning at once.
                            if (tutorialStep > context.lastTextId) {
                                context.messages.clearBuffers();
                                app.menuState.changeScreen(context.helpMenuScreen);
                                return;
                            }
                        }
                        continue;

                    // Any other state, such as 54, does nothing until the guard stops the loop.
                    default:
                        continue;
                }
            }

            return;
        }

        // Table mode 2 runs the same scripted loop on six decks; its steps play only while
        // context.advisorIntroShown is still 0, after which state 54 does nothing, which is also
        // where the last step leaves it.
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
                        // The flag is set the first time through, so a later visit skips straight
                        // to state 54.
                        if (context.advisorIntroShown != 0) {
                            state = 54;
                        } else {
                            state = 53;
                            context.advisorIntroShown = 1;
                        }
                        activeLane = 1;
                        activeSlot = 0;
                        rules.deckCount = 6;
                        shoe.newShoe(rules.deckCount);
                        // The menu's selected row is reset along with the step, so the screen
                        // starts at its first row.
                        app.menuState.selectedRow = 0;
                        tutorialStep = context.firstTextId;
                        prevStep = -1;
                        for (int i = 0; i < 60; i++) {
                            history[i] = -1;
                        }
                        historyCount = 0;
                        baseBet = 50;
                        while (app.popups.size() != 0) {
                            app.popupsChanged = true;
                            app.popups.removeElementAt(0);
                        }
                        context.betDial.reset();
                        context.insurancePanel.close();
                        context.buttons.clearState();
                        context.prompt.clear();
                        context.overlay.clear();
                        continue;

                    case 53:
                        if (changed) {
                            event = 0;
                            eventLane = -1;
                            eventSlot = -1;
                            timer = 1000;

                            if (context.messages.parseInput(0, tutorialStep)
                                    && (historyCount == 0 || history[historyCount - 1] < tutorialStep)) {
                                history[historyCount++] = tutorialStep;
                            }

                            activeLane = context.humanSeat;
                            activeSlot = 0;
                            context.betDial.cancel();
                            context.insurancePanel.close();
                            context.buttons.clearState();
                            shoe.restoreDecks(rules.deckCount);

                            PlayerState tutorialLane = lanes[activeLane];
                            tutorialLane.insuranceStake.value = 0;
                            players.players[45].bankroll.value = 2000;

                            dealerHand.clear();
                            for (int j = 0; j < 4; j++) {
                                tutorialLane.hands[j].clear();
                            }
                            parseScript(context.messages.scriptBuffer, context);
                            continue;
                        }

                        if (context.messages.active == 0
                                && context.insurancePanel.active == 0
                                && context.buttons.active == 0
                                && (timer < 0
                                        || context.messages.finished != 0
                                        || context.insurancePanel.done != 0
                                        || context.buttons.chosen != 0)) {
                            tutorialStep++;

                            if (tutorialStep > context.lastTextId) {
                                context.messages.clearBuffers();
                                // Unlike mode 1, finishing the steps stays on this screen and
                                // parks the machine in state 54.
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

        // Modes 0, 3 and 4 show an intro text once a table is joined; mode 0 uses its own flag and
        // text 464, modes 3 and 4 share a flag and text 462, and only the shared flag is saved
        // through saveOptions(0).
        if ((table.mode == 0 && context.practiceIntroShown == 0
                || table.mode == 3 && context.casinoIntroShown == 0
                || table.mode == 4 && context.casinoIntroShown == 0)
                && table.findJoinedTable() >= 0) {
            int textId;

            if (table.mode == 0) {
                textId = 464;
                context.practiceIntroShown = 1;
            } else {
                textId = 462;
                context.casinoIntroShown = 1;
                game.saveOptions(0);
            }
            context.messages.parseInput(0, textId);
        }

        // betUnits is recomputed every frame from the current true count, so the hint-driven bet
        // in state 8 follows the count at the moment the dial is prefilled.
        value = shoe.trueCount;
        if (value <= 1) {
            betUnits = 1;
        } else if (value >= 10) {
            betUnits = 10;
        } else {
            betUnits = value;
        }

        // The event target is cleared before the passes, so only the step that runs this frame can
        // set it.
        event = 0;
        eventLane = -1;
        eventSlot = -1;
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

            // entered is 1 only on the first pass after state changes, which is where each case
            // does its one-time setup.
            entered = 0;
            if (prevState != state) {
                prevState = state;
                entered = 1;
            }

            switch (state) {
                case 0:
                    // Starts a new session: clears the pressed chip, counters, repeat bets and
                    // units, builds a new shoe and closes every control, then moves to state 1
                    // within the same call.
                    game.pressedChip = -1;
                    timer = 0;
                    // prevState 0 against state 1 makes the next pass count as an entry, so the
                    // round-start setup runs.
                    prevState = 0;
                    state = 1;
                    activeLane = -1;
                    activeSlot = -1;
                    cursor = 0;
                    handsPlayed = 0;
                    bettingClosed = 0;
                    context.roundEndReason = 0;
                    for (int i = 0; i < 3; i++) {
                        repeatBets[i] = 0;
                        betUnitSize[i] = 0;
                    }

                    shoe.newShoe(rules.deckCount);
                    context.betDial.reset();
                    context.insurancePanel.close();
                    context.buttons.clearState();
                    context.prompt.clear();
                    context.overlay.clear();
                    break;

                case 1:
                    // Round start: clears the per-lane insurance, bet and level flags, decides in
                    // mode 4 whether the table round is over, clears the human controls and saves
                    // when the game is dirty.
                    if (entered != 0) {
                        timer = 0;
                        bettingClosed = 0;
                        allBust = 0;
                        dealerSkip = 0;
                        state = 3;

                        for (int i = 0; i < 3; i++) {
                            lanes[i].insuranceDecided = 0;
                            lanes[i].hasBet = 0;
                            lanes[i].level = 0;
                            bettingClosed = 0;
                        }

                        if (table.mode == 4) {
                            // The value before the increment is compared: with 10 hands allowed,
                            // handsPlayed goes 0, 1, …, 9 as rounds start and the 11th start sees
                            // 10 >= 10, so ten hands are played. A round also ends when lanes 0
                            // and 2 are both empty.
                            if (handsPlayed++ >= table.handsPerRound[table.round]
                                    || lanes[0].playerId == 0 && lanes[2].playerId == 0) {
                                table.round++;
                                state = 2;
                            }
                        } else {
                            cursor = 0;
                            handsPlayed++;
                        }

                        findHumanLane();

                        if (-1 != humanLane) {
                            context.betDial.reset();
                            context.insurancePanel.close();
                            context.buttons.clearState();
                            context.prompt.clear();
                            context.overlay.clear();
                            context.messages.clearBuffers();
                        }

                        // Mode 4 sets tournamentSaved and saves through saveOptions(1); other
                        // modes save through saveOptions(0).
                        if (game.dirty) {
                            if (table.mode == 4) {
                                game.gameState.tournamentSaved = 1;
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
                    // Changing to screen 76 ends the table round, and the return stops the
                    // remaining passes.
                    game.menuState.changeScreen(76);
                    return;

                case 3:
                    // Removes players whose bankroll is below table.minBet(), and outside mode 4
                    // may also drop each computer player at random, zeroing its bankroll.
                    if (entered != 0) {
                        for (int i = 0; i < 3; i++) {
                            lane = lanes[i];
                            playerId = lane.playerId;
                            lane.insuranceStake.value = 0;

                            if (playerId != 0) {
                                entry = roster.players[playerId];
                                canMove = 0;

                                if (entry.bankroll.value < table.minBet()) {
                                    canMove = 1;
                                }

                                if (table.mode != 4 && canMove == 0 && playerId != 45) {
                                    // linear congruential step of the table's random seed
                                    table.seed = table.seed * 1664525 + 1013904223 & 0x7fffffff;
                                    // The seed is kept non-negative, so (seed >> 8) % 100 lies in
                                    // 0..99 and values 76 to 99 remove the player: 24 chances in
                                    // 100.
                                    if ((table.seed >> 8) % 100 > 75) {
                                        entry.bankroll.value = 0;
                                        canMove = 1;
                                    }
                                }

                                if (canMove != 0) {
                                    // If id 45 has to leave, the break ends the lane scan and
                                    // state 4 handles the departure.
                                    lane.leave();
                                    if (45 == playerId) {
                                        state = 4;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // The pass after the setup moves on to filling the seats.
                        state = 5;
                    }
                    break;

                case 4:
                    // humanSeat -1 and humanJoined 0 record that nobody is seated; mode 4 changes
                    // to screen 61 while table.round is below 2 and otherwise advances the round
                    // and changes to 76, other modes change to screen 44.
                    game.gameState.humanSeat = -1;
                    humanJoined = 0;
                    if (table.mode == 4) {
                        if (table.round < 2) {
                            game.menuState.changeScreen(61);
                            return;
                        }
                        table.round++;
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
                        // Outside mode 4, each empty lane marked computerOnly is filled from
                        // table.pickComputerPlayer(); mode 4 fills nothing and ends the round with
                        // reason 3 when exactly two lanes are empty.
                        if (4 != table.mode) {
                            for (int i = 0; i < 3; i++) {
                                lane = lanes[i];
                                playerId = lane.playerId;
                                canMove = lane.computerOnly;
                                if (playerId == 0 && canMove != 0) {
                                    playerId = table.pickComputerPlayer();
                                    lane.playerId = playerId;
                                }
                            }
                            break;
                        }

                        int emptyLanes = 0;
                        for (int i = 0; i < 3; i++) {
                            lane = lanes[i];
                            playerId = lane.playerId;
                            if (playerId == 0) {
                                emptyLanes++;
                            }
                        }

                        if (emptyLanes == 2) {
                            context.roundEndReason = 3;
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

                        // Controls of id 45 are closed before betting; with nobody seated the
                        // machine goes back to state 0, which builds a new shoe.
                        findHumanLane();

                        if (-1 != humanLane) {
                            context.betDial.cancel();
                            context.insurancePanel.close();
                            context.buttons.clearState();
                        }
                        value = 0;
                        for (int i = 0; i < 3; i++) {
                            lane = lanes[i];
                            playerId = lane.playerId;
                            if (playerId != 0) {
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

                        // Computer players with ids 1 to 40 get task 1 with no answer yet, and the
                        // dial of id 45 is closed so that state 8 can open it again.
                        clearAiTasks();
                        for (int i = 0; i < 3; i++) {
                            lane = lanes[i];
                            playerId = lane.playerId;

                            if (playerId > 0 && playerId <= 40) {
                                lane.aiTask = 1;
                                lane.aiAnswer = 0;
                            }

                            if (45 == playerId) {
                                context.betDial.cancel();
                            }
                        }
                        break;
                    }
                    state = 8;
                    break;

                case 8: {
                    // Betting: the 3000 timer set on entry starts the staggered computer bets.
                    // Each later pass serves at most one human lane through the bet dial, places
                    // computer bets when their time comes, and moves to state 9 once no computer
                    // lane is waiting and, if humanJoined is set, betting is closed.
                    if (entered != 0) {
                        timer = 3000;
                        break;
                    }

                    humanLane = -1;
                    int i = 0;
                    while (i < 3) {
                        // A lane marked -1 is already being served and takes precedence; otherwise
                        // the first lane with a positive repeat bet is prefilled and marked -1, so
                        // the dial shows last round's stake cut down to the bankroll of id 45.
                        if (repeatBets[i] == -1) {
                            humanLane = (byte) i;
                            break;
                        }

                        if (repeatBets[i] <= 0) {
                            i++;
                            continue;
                        }

                        humanLane = (byte) i;
                        context.betDial.bet = repeatBets[i];
                        int bankroll = roster.players[45].bankroll.value;
                        if (context.betDial.bet > bankroll) {
                            context.betDial.bet = bankroll;
                        }

                        repeatBets[i] = -1;
                        // A zero or too-small unit is raised to table.minBet(), so the hint
                        // multiplication below starts from a legal bet.
                        if (betUnitSize[i] == 0) {
                            betUnitSize[i] = table.minBet();
                        }
                        if (betUnitSize[i] < table.minBet()) {
                            betUnitSize[i] = table.minBet();
                        }
                        // With hints on, the dial shows unit times betUnits, capped at
                        // table.maxBet(); e.g. a unit of 10 and betUnits of 4 give 40.
                        if (context.hintLevel != 0) {
                            if (betUnitSize[i] == 0) {
                                betUnitSize[i] = context.betDial.bet;
                            }
                            if (betUnitSize[i] < table.minBet()) {
                                betUnitSize[i] = table.minBet();
                            }
                            context.betDial.bet = betUnitSize[i] * betUnits;
                            if (context.betDial.bet > table.maxBet()) {
                                context.betDial.bet = table.maxBet();
                            }
                        }
                        break;
                    }

                    // With no repeat bet, the first lane of id 45 still without a bet is served;
                    // hints prefill it with table.minBet() times betUnits.
                    if (humanLane == -1) {
                        byte found = -1;
                        for (byte idx = 0; idx < 3; idx++) {
                            PlayerState candidate = lanes[idx];
                            if (45 == candidate.playerId && candidate.hasBet == 0) {
                                found = idx;
                                break;
                            }
                        }
                        humanLane = found;
                        if (humanLane >= 0 && context.hintLevel != 0) {
                            betUnitSize[humanLane] = table.minBet();
                            context.betDial.bet = betUnitSize[humanLane] * betUnits;
                            repeatBets[humanLane] = -1;
                        }
                    }

                    if (humanLane >= 0) {
                        context.humanSeat = humanLane;

                        // A poll result of 0 means the dial has no answer yet; the dial is opened
                        // unless the prompt is already shown.
                        if (0 == context.betDial.poll()) {
                            if (context.prompt.shown == 0) {
                                context.betDial.open();
                            }
                        } else {
                            repeatBets[humanLane] = 0;
                            amount = context.betDial.bet;

                            // A bet of zero gives up the lane and, if no other repeat bet is
                            // waiting, moves humanSeat to another lane that has a bet.
                            if (amount <= 0) {
                                lanes[humanLane].playerId = 0;

                                int waiting = 0;
                                for (int j = 0; j < 3; j++) {
                                    if (repeatBets[j] > 0) {
                                        waiting++;
                                        break;
                                    }
                                }

                                if (waiting == 0) {
                                    // The search steps backwards from seat 2 and forwards
                                    // otherwise, visiting j from humanLane + step to humanLane +
                                    // step + 2 wrapped modulo 3; from lane 0 stepping +1 it checks
                                    // lanes 1, 2 and 0.
                                    int step = context.humanSeat == 2 ? -1 : 1;
                                    for (int j = humanLane + step; j < humanLane + step + 3; j++) {
                                        int laneIndex = (j + 3) % 3;
                                        if (lanes[laneIndex].hasBet != 0) {
                                            context.humanSeat = (byte) laneIndex;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // A positive bet seats id 45 in the lane, puts the stake on hand 0
                                // and takes it from the bankroll; mode 3 also lowers savedCredits
                                // by the same amount.
                                lanes[humanLane].playerId = 45;
                                lanes[humanLane].hasBet = 1;
                                currentHand = lanes[humanLane].hands[0];
                                currentHand.stake.value = amount;
                                context.amount.value = amount;
                                roster.players[45].bankroll.subtract(context.amount);

                                if (table.mode == 3) {
                                    game.savedCredits -= amount;
                                }
                            }

                            context.betDial.cancel();
                        }
                    } else {
                        // Once no human lane needs the dial, betting closes when every lane not
                        // marked computerOnly has a bet or the prompt is confirmed; while some
                        // lanes have bets, the prompt is shown if the human's seat is among them.
                        int joined = 0;
                        int openLanes = 0;
                        for (int j = 2; j >= 0; j--) {
                            if (lanes[j].hasBet != 0) {
                                joined++;
                            }
                            if (lanes[j].computerOnly == 0) {
                                openLanes++;
                            }
                        }

                        if (joined > 0) {
                            context.betDial.cancel();
                            if (lanes[context.humanSeat].hasBet != 0) {
                                context.prompt.shown = 1;
                            }

                            if (joined == openLanes) {
                                context.prompt.clear();
                                bettingClosed = 1;
                            }
                        }

                        if (context.prompt.confirmed != 0) {
                            bettingClosed = 1;
                            context.prompt.clear();
                        }
                    }

                    for (int j = 0; j < 3; j++) {
                        lane = lanes[j];
                        playerId = lane.playerId;

                        // A computer lane that is still waiting bets once its threshold passes
                        // after the 3000 set on entry: id % 4 == 0 below 2700, 1 below 1800, 2
                        // below 900 and any id below 100. E.g. id 6 bets when the timer drops
                        // below 900, about 2100 after entry.
                        if (playerId > 0 && playerId <= 40 && 0 != lane.isWaiting()) {
                            canMove = 0;
                            if (hurry != 0) {
                                canMove = 1;
                            }
                            // computer players act at staggered times
                            if (timer < 2700 && 0 == playerId % 4) {
                                canMove = 1;
                            }
                            if (timer < 1800 && 1 == playerId % 4) {
                                canMove = 1;
                            }
                            if (timer < 900 && 2 == playerId % 4) {
                                canMove = 1;
                            }
                            if (timer < 100) {
                                canMove = 1;
                            }

                            if (canMove != 0) {
                                entry = roster.players[playerId];
                                // The hand information is filled in before chooseBet; aiAnswer 1
                                // records the answer, and the chosen bet leaves the bankroll and
                                // goes onto hand 0.
                                table.fillState(tableIndex, activeLane, activeSlot, context.handInfo);

                                lane.aiAnswer = 1;

                                amount = context.ai.chooseBet(playerId);
                                context.amount.value = amount;
                                entry.bankroll.subtract(context.amount);
                                lane.hands[0].stake.value = amount;
                            }
                        }
                    }

                    // Betting ends only when no computer lane is still waiting and, with
                    // humanJoined set, bettingClosed has been raised.
                    canMove = 1;
                    for (int j = 0; j < 3; j++) {
                        lane = lanes[j];
                        playerId = lane.playerId;

                        if (playerId > 0 && playerId <= 40 && 0 != lane.isWaiting()) {
                            canMove = 0;
                        }
                    }

                    if (humanJoined != 0 && bettingClosed == 0) {
                        canMove = 0;
                    }

                    if (canMove != 0) {
                        state = 9;
                    }
                    break;
                }

                case 9:
                    if (entered != 0) {
                        // Records each stake of id 45 as next round's repeat bet and clears every
                        // computer task before the pause in state 10.
                        if (context.prompt.shown != 0) {
                            context.prompt.clear();
                        }
                        timer = 0;
                        for (int i = 0; i < 3; i++) {
                            lane = lanes[i];
                            playerId = lane.playerId;

                            if (playerId == 45) {
                                currentHand = lane.hands[0];
                                repeatBets[i] = currentHand.stake.value;
                            }
                        }
                        clearAiTasks();
                        break;
                    }
                    state = 10;
                    break;

                case 10:
                    if (entered != 0) {
                        timer = 1000;
                        break;
                    }
                    // A one-second pause between betting and the deal; the strict test can take
                    // one more update after the timer reaches zero.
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
                    // Deals the first card to each betting lane, 500 apart, scanning from cursor;
                    // a lane qualifies while hand 0 has a stake and no cards. When none qualifies,
                    // state 13 gives the dealer a card.
                    if (entered != 0) {
                        timer = 500;
                        break;
                    }

                    byte next = -1;
                    for (int pos = cursor; pos < cursor + 3; pos++) {
                        int laneIndex = pos % 3;
                        lane = lanes[laneIndex];
                        currentHand = lane.hands[0];
                        playerId = lane.playerId;

                        if (playerId > 0) {
                            entry = roster.players[playerId];
                            amount = currentHand.stake.value;

                            if (amount > 0 && currentHand.cardCount <= 0) {
                                next = (byte) laneIndex;
                                break;
                            }
                        }
                    }

                    if (next == -1) {
                        state = 13;
                        break;
                    }

                    if (timer <= 0) {
                        dealCard(next, 0);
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

                        // The dealer is dealt only when the hand is still empty, so the up card is
                        // dealt once per round.
                        if (dealerHand.cardCount <= 0) {
                            dealDealerCard();
                        }
                        state = 14;
                    }
                    break;

                case 14: {
                    // Second card round in the same order, for hand 0 holding a stake and fewer
                    // than two cards; a hand that reaches 21 pauses in state 15 for 1000 with
                    // event 237 before dealing goes on.
                    if (entered != 0) {
                        timer = 500;
                        break;
                    }

                    byte next = -1;
                    for (int pos = cursor; pos < cursor + 3; pos++) {
                        int laneIndex = pos % 3;
                        lane = lanes[laneIndex];
                        currentHand = lane.hands[0];
                        playerId = lane.playerId;

                        if (playerId > 0) {
                            entry = roster.players[playerId];
                            amount = currentHand.stake.value;

                            if (amount > 0 && currentHand.cardCount < 2) {
                                next = (byte) laneIndex;
                                break;
                            }
                        }
                    }

                    if (next == -1) {
                        state = 16;
                        break;
                    }

                    if (timer <= 0) {
                        dealCard(next, 0);
                        timer = 500;
                        activeLane = next;
                        activeSlot = 0;
                        lane = lanes[activeLane];
                        currentHand = lane.hands[activeSlot];
                        if (currentHand.bestTotal() == 21) {
                            state = 15;
                        }
                    }
                    break;
                }

                case 15:
                    if (entered != 0) {
                        timer = 1000;
                        if (table.findJoinedTable() != -1) {
                            game.soundManager.play(context.blackjackSound, 4, 0L);
                        }
                        break;
                    }

                    event = 237;
                    eventLane = activeLane;
                    eventSlot = activeSlot;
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

                        // With rules.noHoleCard set no second dealer card is dealt here; state 35
                        // deals it before the reveal.
                        if (dealerHand.cardCount < 2 && 0 == rules.noHoleCard) {
                            // the hole card is kept out of the count until it is revealed
                            short running = shoe.runningCount;
                            short trueCount = shoe.trueCount;

                            dealDealerCard();

                            // The count change caused by the hole card is parked in holeCardCount
                            // and the earlier running and true counts restored; states 23 and 35
                            // add it back when the card is turned up. E.g. a running count of 3
                            // before and 2 after stores -1 and puts back 3.
                            shoe.holeCardCount = (byte) (shoe.runningCount - running);
                            shoe.runningCount = running;
                            shoe.trueCount = trueCount;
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
                        clearAiTasks();
                        break;
                    }

                    // Insurance is only asked when rules.insuranceOffered is set and, in state 19,
                    // the dealer's first card has rank 1.
                    if (0 != rules.insuranceOffered) {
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

                    if (dealerHand.rankAt(0) == 1) {
                        state = 20;
                        break;
                    }
                    state = 21;
                    break;

                case 20:
                    // Entry: for each seat whose opening stake is at least 2 and whose bankroll
                    // covers half of it, computer players get task 2 and the panel of id 45 is
                    // closed, ready to be opened for the first undecided lane.
                    if (entered != 0) {
                        timer = 0;
                        activeLane = -1;
                        clearAiTasks();
                        for (int i = 0; i < 3; i++) {
                            lane = lanes[i];
                            currentHand = lane.hands[0];
                            playerId = lane.playerId;

                            if (playerId > 0) {
                                entry = roster.players[playerId];
                                amount = currentHand.stake.value;

                                if (amount >= 2 && entry.bankroll.value >= amount / 2) {
                                    if (playerId > 0 && playerId <= 40) {
                                        lane.aiTask = 2;
                                        lane.aiAnswer = 0;
                                    }
                                    if (45 == playerId) {
                                        context.insurancePanel.close();
                                    }
                                }
                            }
                        }
                        break;
                    }

                    // After the timer, each pass serves the first undecided lane of id 45: it
                    // opens the panel and, once the panel reports done, takes half the stake as
                    // insurance when choice is 1 and the bankroll covers it. Lanes that cannot
                    // afford it are marked decided without asking; with no human lane left, hurry
                    // lets waiting computer players act at once.
                    if (timer <= 0) {
                        activeLane = -1;
                        humanLane = findUndecidedInsuranceLane();
                        hurry = 0;

                        if (-1 != humanLane) {
                            lane = lanes[humanLane];
                            currentHand = lane.hands[0];
                            amount = currentHand.stake.value;
                            entry = roster.players[45];

                            // Both halves round down: a stake of 101 needs a bankroll of 50 and
                            // insures 50.
                            if (amount >= 2 && entry.bankroll.value >= amount / 2) {
                                if (0 == context.insurancePanel.done) {
                                    activeLane = humanLane;
                                    context.insurancePanel.open();
                                } else {
                                    lane.insuranceDecided = 1;

                                    if (context.insurancePanel.choice == 1) {
                                        amount /= 2;

                                        if (roster.players[45].bankroll.value >= amount) {
                                            lane.insuranceStake.value = amount;
                                            context.amount.value = amount;
                                            roster.players[45].bankroll.subtract(context.amount);

                                            if (table.mode == 3) {
                                                game.savedCredits -= amount;
                                            }
                                        }
                                    }
                                    context.insurancePanel.close();
                                    if (findUndecidedInsuranceLane() != -1) {
                                        // A 500 pause separates one human lane's panel from the
                                        // next.
                                        timer = 500;
                                    }
                                }
                            } else {
                                lane.insuranceDecided = 1;
                            }
                        } else {
                            hurry = 1;
                            if (humanJoined != 0) {
                                context.insurancePanel.close();
                            }
                        }
                    }

                    for (int i = 0; i < 3; i++) {
                        lane = lanes[i];
                        currentHand = lane.hands[0];
                        amount = currentHand.stake.value;
                        playerId = lane.playerId;

                        // Computer players follow the same staggered timing; they insure when the
                        // true count is at least 2, paying half their opening stake if their
                        // bankroll covers it, and aiAnswer 1 or 2 records a yes or a no.
                        if (playerId > 0 && playerId <= 40 && 0 != lane.isWaiting()) {
                            canMove = 0;
                            if (hurry != 0) {
                                canMove = 1;
                            }
                            if (timer < 2700 && 0 == playerId % 4) {
                                canMove = 1;
                            }
                            if (timer < 1800 && 1 == playerId % 4) {
                                canMove = 1;
                            }
                            if (timer < 900 && 2 == playerId % 4) {
                                canMove = 1;
                            }
                            if (timer < 100) {
                                canMove = 1;
                            }

                            if (canMove != 0) {
                                entry = roster.players[playerId];
                                table.fillState(tableIndex, i, 0, context.handInfo);
                                context.advice.insurance = (byte) (shoe.trueCount >= 2 ? 1 : 0);

                                if (context.advice.insurance != 0) {
                                    lane.aiAnswer = 1;
                                } else {
                                    lane.aiAnswer = 2;
                                }

                                amount /= 2;

                                if (0 != context.advice.insurance) {
                                    canMove = 0;
                                    if (entry.bankroll.value < amount) {
                                        canMove = 1;
                                    }
                                    if (canMove == 0) {
                                        lane.insuranceStake.value = amount;
                                        entry.bankroll.subtract(lane.insuranceStake);
                                    }
                                }
                            }
                        }
                    }

                    // Insurance ends when no computer lane is waiting and every lane of id 45 has
                    // decided.
                    canMove = 1;
                    for (int i = 0; i < 3; i++) {
                        lane = lanes[i];
                        currentHand = lane.hands[0];
                        amount = currentHand.stake.value;
                        playerId = lane.playerId;

                        if (playerId > 0 && playerId <= 40 && 0 != lane.isWaiting()) {
                            canMove = 0;
                        }

                        if (45 == playerId && 0 == lane.insuranceDecided) {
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
                        clearAiTasks();
                        break;
                    }
                    state = 22;
                    break;

                case 22:
                    if (entered != 0) {
                        timer = 0;

                        // Peek: a dealer two-card 21 goes to state 23, which reveals it and jumps
                        // to state 41, skipping all player turns.
                        if (dealerHand.bestTotal() == 21 && dealerHand.cardCount == 2) {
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

                        if (table.findJoinedTable() != -1) {
                            game.soundManager.play(context.dealerVoice, 4, 0L);
                        }
                        break;
                    }
                    // From timer 2000 on, 800 after entry, the hole card is turned up and its
                    // parked count added back; zeroing holeCardCount keeps later passes from
                    // adding it twice. The 2800 wait ends in state 41.
                    if (timer <= 2000) {
                        event = 235;
                        eventLane = -1;
                        eventSlot = -1;
                        dealerHand.turnFaceUp();

                        if (shoe.holeCardCount != 0) {
                            shoe.runningCount += shoe.holeCardCount;
                            shoe.updateTrueCount();
                            shoe.holeCardCount = 0;
                        }
                    }
                    if (timer <= 0) {
                        state = 41;
                    }
                    break;

                case 24:
                    if (entered != 0) {
                        timer = 1000;
                        // Clears the human buttons and waits 1000 before the first turn.
                        findHumanLane();
                        if (-1 != humanLane) {
                            context.buttons.clearState();
                        }
                        break;
                    }
                    if (timer < 0) {
                        state = 25;
                    }
                    break;

                default:
                    if (!stepState(context, tableIndex)) {
                        stepOutcome(context);
                    }
                    break;
            }
        }
    }

    /**
     * Runs player turns, states 25 to 33, and returns false for any other state so update can try
     * stepOutcome. State 25 picks the next unfinished hand and either deals to it, finishes it, or
     * asks the buttons or the computer for an action; states 26 to 29 carry out stand, hit, double
     * and split, each returning to 25 after its pause.
     */
    private boolean stepState(Context context, int tableIndex) {
        switch (state) {
            case 25: {
                if (entered != 0) {
                    timer = 0;
                    break;
                }

                activeLane = -1;
                activeSlot = -1;

                // Scans lanes from cursor and, in each, slots 0 to 3 for the first hand with a
                // stake and cards that is not done; with cursor 1 the lanes are checked as 1, 2,
                // 0.
                for (byte pos = cursor; pos < cursor + 3 && activeLane == -1; pos++) {
                    byte laneIndex = (byte) (pos % 3);
                    PlayerState candidate = lanes[laneIndex];
                    if (candidate.playerId != 0) {
                        for (byte slot = 0; slot < 4; slot++) {
                            Hand hand = candidate.hands[slot];
                            if (hand.stake.value > 0 && hand.cardCount > 0 && hand.done == 0) {
                                activeLane = laneIndex;
                                activeSlot = slot;
                                break;
                            }
                        }
                    }
                }

                // With no playable hand left, turns end once the timer has run out.
                if ((-1 == activeLane || -1 == activeSlot) && timer <= 0) {
                    state = 32;
                }

                if (-1 != activeLane && -1 != activeSlot) {
                    lane = lanes[activeLane];
                    playerId = lane.playerId;
                    entry = roster.players[playerId];
                    currentHand = lane.hands[activeSlot];

                    // The hand kept by a split gets its second card here; a split hand whose first
                    // card has rank 1, or which makes 21, is finished at once, then state 31
                    // pauses.
                    if (currentHand.splitState == 1) {
                        currentHand.splitState = 2;
                        dealCard(activeLane, activeSlot);
                        if (currentHand.bestTotal() == 21 || currentHand.rankAt(0) == 1) {
                            currentHand.done = 1;
                        }
                        state = 31;
                        break;
                    }
                    // The new hand made by state 29, marked awaitsSplitCard, gets its second card
                    // the same way when the scan reaches it.
                    if (currentHand.awaitsSplitCard != 0) {
                        currentHand.awaitsSplitCard = 0;
                        dealCard(activeLane, activeSlot);
                        if (currentHand.bestTotal() == 21 || currentHand.rankAt(0) == 1) {
                            currentHand.done = 1;
                        }
                        state = 31;
                        break;
                    }

                    amount = currentHand.stake.value;
                    // A hand holding one card is dealt another before any decision is asked.
                    if (1 == currentHand.cardCount) {
                        dealCard(activeLane, activeSlot);
                        state = 25;
                        break;
                    }
                    // A 21 finishes the hand, a bust goes to state 30, and a doubled hand is
                    // finished after its one extra card.
                    if (21 == currentHand.bestTotal()) {
                        currentHand.done = 1;
                        state = 25;
                        break;
                    }
                    if (0 != currentHand.isBust()) {
                        state = 30;
                        break;
                    }
                    if (0 != currentHand.doubledDown) {
                        currentHand.done = 1;
                        state = 25;
                        break;
                    }

                    // For id 45 the buttons are evaluated and shown until one is chosen;
                    // selections 1 to 4 lead to states 26 to 29 and any other value stands.
                    if (45 == playerId) {
                        context.buttons.evaluate(context, tableIndex, activeLane, activeSlot);

                        if (0 == context.buttons.chosen) {
                            context.buttons.activate();
                            break;
                        }

                        context.buttons.active = 0;
                        context.buttons.chosen = 0;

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

                    // Computer players use the same staggered thresholds as in betting, without
                    // hurry; an action of 2, 3 or 4 leads to states 27 to 29, and 1 or any other
                    // value stands.
                    canMove = 0;
                    if (timer < 2700 && 0 == playerId % 4) {
                        canMove = 1;
                    }
                    if (timer < 1800 && 1 == playerId % 4) {
                        canMove = 1;
                    }
                    if (timer < 900 && 2 == playerId % 4) {
                        canMove = 1;
                    }
                    if (timer < 100) {
                        canMove = 1;
                    }
                    if (canMove != 0) {
                        table.fillState(tableIndex, activeLane, activeSlot, context.handInfo);
                        context.ai.chooseAction(rules, entry, context.handInfo, context.advice);
                        // The table seed is stepped once per computer decision, so the random
                        // sequence later used by state 3 depends on how many decisions were made.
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
                // Stand: marks the hand done on entry, shows event 245 for 1000, then goes back to
                // state 25.
                if (entered != 0) {
                    timer = 1000;
                    if (-1 != activeLane && -1 != activeSlot) {
                        lane = lanes[activeLane];
                        playerId = lane.playerId;
                        entry = roster.players[playerId];
                        currentHand = lane.hands[activeSlot];
                        amount = currentHand.stake.value;
                        currentHand.done = 1;
                    }
                    break;
                }
                if (timer <= 0) {
                    state = 25;
                    break;
                }
                event = 245;
                eventLane = activeLane;
                eventSlot = activeSlot;
                break;

            case 27:
                // Hit: one card on entry, then event 244 for 500; state 25 then decides whether
                // the hand is bust, at 21 or still playable.
                if (entered != 0) {
                    timer = 500;
                    if (-1 != activeLane && -1 != activeSlot) {
                        lane = lanes[activeLane];
                        playerId = lane.playerId;
                        entry = roster.players[playerId];
                        currentHand = lane.hands[activeSlot];
                        amount = currentHand.stake.value;
                        dealCard(activeLane, activeSlot);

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
                eventLane = activeLane;
                eventSlot = activeSlot;
                break;

            case 28:
                if (entered != 0) {
                    timer = 500;
                    if (-1 != activeLane && -1 != activeSlot) {
                        lane = lanes[activeLane];
                        playerId = lane.playerId;
                        entry = roster.players[playerId];
                        currentHand = lane.hands[activeSlot];
                        amount = currentHand.stake.value;

                        // Doubling adds at most what the bankroll holds: a stake of 100 with 60
                        // left adds 60, making the stake 160.
                        int extra = amount;
                        if (extra > entry.bankroll.value) {
                            extra = entry.bankroll.value;
                        }

                        context.amount.value = extra;
                        entry.bankroll.subtract(context.amount);

                        // Mode 3 lowers savedCredits by the extra stake of id 45, matching the
                        // bankroll debit.
                        if (playerId == 45 && table.mode == 3) {
                            game.savedCredits -= extra;
                        }
                        currentHand.stake.value = amount + extra;
                        // doubledDown makes state 25 finish the hand after this card, unless it is
                        // bust, which goes through state 30 first.
                        currentHand.doubledDown = 1;
                        dealCard(activeLane, activeSlot);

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
                eventLane = activeLane;
                eventSlot = activeSlot;
                break;

            case 29:
                if (entered != 0) {
                    timer = 1000;
                    if (-1 != activeLane && -1 != activeSlot) {
                        lane = lanes[activeLane];
                        playerId = lane.playerId;
                        entry = roster.players[playerId];
                        currentHand = lane.hands[activeSlot];
                        amount = currentHand.stake.value;

                        // A split needs a free fourth slot, the hand in slot 0 to 2, exactly two
                        // cards of equal rank or both ranked 10 or higher, and a bankroll covering
                        // a second equal stake; otherwise only the pause and event 238 happen.
                        if (activeLane >= 0 && activeLane < 3 && activeSlot >= 0 && activeSlot < 4) {
                            PlayerState splitLane = lanes[activeLane];
                            Counter owner = roster.players[splitLane.playerId];
                            if (0 == splitLane.hands[3].cardCount && activeSlot < 3) {
                                Hand hand = splitLane.hands[activeSlot];
                                int stake = hand.stake.value;

                                if (2 == hand.cardCount
                                        && (hand.rankAt(0) == hand.rankAt(1)
                                                || hand.rankAt(0) >= 10 && hand.rankAt(1) >= 10)) {
                                    // Both cards get the face-up bit before the hand is cleared
                                    // and rebuilt with the first card.
                                    int firstCard = hand.cardAt(0) | 0x40;
                                    int secondCard = hand.cardAt(1) | 0x40;

                                    if (owner.bankroll.value >= stake) {
                                        context.amount.value = stake;
                                        owner.bankroll.subtract(context.amount);
                                        if (splitLane.playerId == 45 && table.mode == 3) {
                                            game.savedCredits -= stake;
                                        }

                                        hand.clearKeepStake();
                                        hand.addCard(firstCard);
                                        hand.splitState = 1;

                                        // shift the following hands up to make room for the split hand
                                        if (activeSlot == 0) {
                                            splitLane.hands[3].copyFrom(splitLane.hands[2]);
                                            splitLane.hands[2].copyFrom(splitLane.hands[1]);
                                            splitLane.hands[1].clear();
                                        } else if (1 == activeSlot) {
                                            splitLane.hands[3].copyFrom(splitLane.hands[2]);
                                            splitLane.hands[2].clear();
                                        } else if (2 == activeSlot) {
                                            splitLane.hands[3].clear();
                                        }

                                        // E.g. splitting slot 0 with hands 1 and 2 in use moves
                                        // them to 2 and 3; the second card then starts the new
                                        // hand 1 with an equal stake.
                                        Hand split = splitLane.hands[activeSlot + 1];
                                        split.stake.value = stake;
                                        split.addCard(secondCard);
                                        split.awaitsSplitCard = 1;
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
                eventLane = activeLane;
                eventSlot = activeSlot;
                break;

            case 30:
                // Bust: shows event 246 for 1100, then marks the hand done; its stake is taken in
                // state 45.
                if (entered != 0) {
                    timer = 1100;
                    break;
                }

                if (timer <= 0) {
                    if (-1 != activeLane && -1 != activeSlot) {
                        lane = lanes[activeLane];
                        playerId = lane.playerId;
                        entry = roster.players[playerId];
                        currentHand = lane.hands[activeSlot];
                        amount = currentHand.stake.value;
                        currentHand.done = 1;
                    }
                    state = 25;
                    break;
                }
                event = 246;
                eventLane = activeLane;
                eventSlot = activeSlot;
                break;

            case 31:
                // Pauses 800 after a split hand's second card before the next turn.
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

    /**
     * Runs states 34 to 52 for update: decides whether the dealer must draw, reveals and plays the
     * dealer hand, settles insurance and each hand, clears the cards, returns stakes to bankrolls,
     * reshuffles when needed and loops back to state 1. Returns false for any other state.
     */
    private boolean stepOutcome(Context context) {
        switch (state) {
            case 34:
                if (entered != 0) {
                    timer = 300;
                    // Counts hands with cards, bust hands, opening hands and unsplit opening
                    // naturals across all lanes.
                    int dealt = 0;
                    int busted = 0;
                    int firstHands = 0;
                    int naturals = 0;

                    for (int i = 0; i < 3; i++) {
                        for (int j = 0; j < 4; j++) {
                            Hand hand = lanes[i].hands[j];
                            if (hand.cardCount != 0) {
                                dealt++;
                            }
                            if (hand.isBust() != 0) {
                                busted++;
                            }
                        }
                    }

                    // allBust needs every dealt hand to be bust.
                    if (dealt == busted) {
                        allBust = 1;
                    }

                    for (int i = 0; i < 3; i++) {
                        if (lanes[i].hands[0].cardCount != 0) {
                            firstHands++;
                            if (lanes[i].hands[1].cardCount == 0 && lanes[i].hands[0].isFaceUpBlackjack() == 1) {
                                naturals++;
                            }
                        }
                    }

                    // dealerSkip is set when every lane's opening hand is an unsplit natural,
                    // which also holds when no lane has cards since both counts are 0.
                    if (firstHands == naturals) {
                        dealerSkip = 1;
                    }

                    // dealerSkip is also set when every dealt hand is bust or such a natural: one
                    // bust lane and one natural lane give dealt 2 = 1 + 1.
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
                    // Reveal: with noHoleCard the dealer's second card is drawn now, then all
                    // dealer cards are turned up and the parked hole-card count is added back
                    // once.
                    if (rules.noHoleCard != 0) {
                        dealDealerCard();
                    }

                    dealerHand.turnFaceUp();
                    if (shoe.holeCardCount != 0) {
                        shoe.runningCount += shoe.holeCardCount;
                        shoe.updateTrueCount();
                        shoe.holeCardCount = 0;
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

                // A dealer natural goes to state 38; otherwise the dealer draws in state 39 unless
                // allBust or dealerSkip is set, and every path ends in state 41.
                if (dealerHand.isFaceUpBlackjack() != 0) {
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
                    if (table.findJoinedTable() != -1) {
                        game.soundManager.play(context.dealerVoice, 3, 0L);
                    }
                    break;
                }

                event = 235;
                eventLane = -1;
                eventSlot = -1;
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

                // A bust dealer shows event 236 in state 40 before settlement.
                if (0 != dealerHand.isBust()) {
                    state = 40;
                    break;
                }

                // Draws are spaced 700 apart by the timer, one card per expiry.
                if (dealerHand.softTotal() < 17) {
                    if (timer <= 0) {
                        timer = 700;
                        dealDealerCard();
                    }
                    break;
                }

                if (dealerHand.softTotal() > 17) {
                    if (dealerHand.softTotal() <= 21) {
                        state = 41;
                        break;
                    }

                    // A softTotal over 21 falls back to hardTotal, which draws below 17: cards of
                    // rank 1, 6 and 9 with hardTotal 16 draw again.
                    if (dealerHand.hardTotal() < 17) {
                        if (timer <= 0) {
                            timer = 700;
                            dealDealerCard();
                        }
                        break;
                    }

                    state = 41;
                    break;
                }

                // With softTotal 17 and a different hardTotal, e.g. rank 1 and 6 giving hardTotal
                // 7, the dealer draws only under dealerHitsSoft17; otherwise it stands.
                if (17 == dealerHand.softTotal() && 17 != dealerHand.hardTotal() && 0 != rules.dealerHitsSoft17) {
                    if (timer <= 0) {
                        timer = 700;
                        dealDealerCard();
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
                eventLane = -1;
                eventSlot = -1;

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
                    // Entry finds the first lane holding insurance and goes to state 45 when none
                    // does.
                    currentLane = -1;

                    for (int i = 0; i < 3; i++) {
                        if (lanes[i].insuranceStake.value > 0) {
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

                if (lane.insuranceStake.value > 0) {
                    if (timer <= 0) {
                        timer = 400;

                        // A dealer natural triples the stake, so state 49 returns it plus a 2 to 1
                        // win: 50 insured becomes 150; otherwise the stake is lost.
                        if (dealerHand.isFaceUpBlackjack() != 0) {
                            lane.insuranceStake.value *= 3;
                        } else {
                            lane.insuranceStake.value = 0;
                        }

                        // Lanes are visited in order, 400 apart for lanes holding insurance and at
                        // once for the others; passing lane 2 ends in state 44.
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
                    // Entry marks each seated lane's opening hand settled when it has no stake, so
                    // only staked hands are compared.
                    timer = 600;
                    for (int i = 0; i < 3; i++) {
                        lane = lanes[i];
                        currentHand = lane.hands[0];
                        playerId = lane.playerId;

                        if (playerId > 0) {
                            entry = roster.players[playerId];
                            amount = currentHand.stake.value;
                            if (amount > 0) {
                                currentHand.settled = 0;
                            } else {
                                currentHand.settled = 1;
                            }
                        }
                    }
                    break;
                }

                activeLane = -1;
                activeSlot = -1;
                // Picks the first unsettled hand with a stake and cards, lane by lane and slot by
                // slot; the loop conditions stop at the first match.
                for (byte i = 0; i < 3 && -1 == activeSlot; i++) {
                    PlayerState candidate = lanes[i];
                    if (candidate.playerId != 0) {
                        for (byte j = 0; j < 4 && -1 == activeSlot; j++) {
                            Hand hand = candidate.hands[j];
                            if (hand.stake.value > 0 && hand.cardCount > 0 && hand.settled == 0) {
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
                    currentHand = lane.hands[activeSlot];

                    byte secondHandCards = lane.hands[1].cardCount;
                    value = currentHand.bestTotal();
                    dealerValue = dealerHand.bestTotal();

                    // A bust player counts as -1 and a bust dealer as 0, so a bust hand loses even
                    // when the dealer also busts: 23 against 24 compares -1 with 0.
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
                        if (dealerHand.isFaceUpBlackjack() != 0) {
                            if (secondHandCards != 0) {
                                event = 248;
                            } else if (currentHand.isFaceUpBlackjack() == 0) {
                                event = 248;
                            } else {
                                event = 249;
                            }
                        } else if (secondHandCards == 0) {
                            if (currentHand.isFaceUpBlackjack() != 0) {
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

                    eventLane = activeLane;
                    eventSlot = activeSlot;
                    // The win sound plays once per hand while event 247 is shown; winSoundPlayed
                    // is cleared when the hand is settled.
                    if (event == 247 && lane.playerId == 45 && currentHand.winSoundPlayed == 0) {
                        game.soundManager.play(context.winSound, 3, 0L);
                        currentHand.winSoundPlayed = 1;
                    }
                    // Settlement waits for the timer, so each outcome is shown for 600 before the
                    // next hand: wins go through payWin at 3:2 for an unsplit natural, losses zero
                    // the stake, pushes keep it, and each marks the hand settled.
                    if (timer <= 0) {
                        currentHand.winSoundPlayed = 0;

                        if (event == 247) {
                            if (secondHandCards == 0 && currentHand.isFaceUpBlackjack() != 0) {
                                payWin(context, activeLane, activeSlot, 1);
                            } else {
                                payWin(context, activeLane, activeSlot, 0);
                            }
                            if (humanJoined != 0 && lanes[activeLane].playerId == 45) {
                            }
                        } else if (event == 248) {
                            if (activeLane >= 0 && activeLane < 3 && activeSlot >= 0 && activeSlot < 4) {
                                Hand lost = lanes[activeLane].hands[activeSlot];
                                lost.stake.value = 0;
                                lost.done = 1;
                                lost.settled = 1;
                            }

                            if (table.mode != 0 && humanJoined != 0 && lanes[activeLane].playerId == 45) {
                            }
                        } else if (event == 249) {
                            if (activeLane >= 0 && activeLane < 3 && activeSlot >= 0 && activeSlot < 4) {
                                Hand pushed = lanes[activeLane].hands[activeSlot];
                                pushed.done = 1;
                                pushed.settled = 1;
                            }
                        }
                        timer = 600;
                    }
                }
                break;
            }

            case 46: {
                if (entered != 0) {
                    // Discards the cards of one hand every 200, lowest lane and slot first,
                    // keeping the stakes for state 49; when no hand holds cards, state 47 follows.
                    timer = 200;
                    break;
                }

                activeLane = -1;
                activeSlot = -1;
                for (byte i = 0; i < 3 && -1 == activeSlot; i++) {
                    PlayerState candidate = lanes[i];
                    if (candidate.playerId != 0) {
                        for (byte j = 0; j < 4 && -1 == activeSlot; j++) {
                            if (candidate.hands[j].cardCount > 0) {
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
                    if (activeLane >= 0 && activeLane < 3 && activeSlot >= 0 && activeSlot < 4) {
                        Hand hand = lanes[activeLane].hands[activeSlot];
                        byte cards = hand.cardCount;
                        for (int i = 0; i < cards; i++) {
                            shoe.addToDiscard(hand.cardAt(i));
                        }
                        hand.clearKeepStake();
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
                    // After a 300 pause the dealer's cards go to the discard and the hand is
                    // cleared.
                    byte cards = dealerHand.cardCount;
                    for (int i = 0; i < cards; i++) {
                        shoe.addToDiscard(dealerHand.cardAt(i));
                    }
                    dealerHand.clear();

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
                        playerId = lane.playerId;

                        if (playerId != 0) {
                            if (playerId == 45) {
                                humanSeated = true;
                            }

                            entry = roster.players[playerId];
                            // Insurance and all four hand stakes are summed and credited in one
                            // add; in mode 3 the amount for id 45 also goes back to savedCredits.
                            amount = lane.insuranceStake.value;
                            lane.insuranceStake.value = 0;

                            for (int j = 0; j < 4; j++) {
                                currentHand = lane.hands[j];
                                amount += currentHand.stake.value;
                                currentHand.stake.value = 0;
                            }

                            context.amount.value = amount;
                            if (playerId == 45 && table.mode == 3) {
                                game.savedCredits += amount;
                            }
                            entry.bankroll.add(context.amount);
                        }
                    }

                    // In mode 4, table.updatePlace() runs only when id 45 was seated this round.
                    if (humanSeated && table.mode == 4) {
                        table.updatePlace();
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
                // The value tested is the one consumeReshuffled returns after refillIfLow has run;
                // when it is nonzero a new shoe is built and state 51 shows the shuffle.
                shoe.consumeReshuffled();
                shoe.refillIfLow();
                value = shoe.consumeReshuffled();

                state = 52;
                if (value != 0) {
                    state = 51;
                    shoe.newShoe(rules.deckCount);
                }
                break;

            case 51:
                if (entered != 0) {
                    // Shows event 234 for 3000 with the shuffle sound when a table is joined, then
                    // moves on to state 52.
                    timer = 3000;
                    event = 234;
                    eventLane = -1;
                    eventSlot = -1;
                    if (table.findJoinedTable() != -1) {
                        game.soundManager.play(context.shuffleSound, 1, 0L);
                    }
                    break;
                }

                if (timer <= 0) {
                    state = 52;
                    break;
                }
                event = 234;
                eventLane = -1;
                eventSlot = -1;
                break;

            case 52:
                if (entered != 0) {
                    timer = 0;

                    // Setting dirty makes the next round start in state 1 save the game.
                    if (table.findJoinedTable() != -1) {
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

    /**
     * Clears every lane's computer task and answer; called on entry to states 7, 9, 18, 20 and 21.
     */
    private void clearAiTasks() {
        for (int i = 0; i < 3; i++) {
            PlayerState lane = lanes[i];
            lane.aiTask = 0;
            lane.aiAnswer = 0;
        }
    }

}
