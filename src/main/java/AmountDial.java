/**
 * Holds the bet being typed or chipped in for the human seat and checks it when it is submitted.
 * onKey edits the bet, and key 1800 only raises a submit request. The next paint call tests that
 * request against the table minimum, the table maximum, the available bankroll and zero, in that
 * order. It then either confirms the bet or sets a warning that shows as a popup for a number of
 * paint calls. Callers open the dial, feed keys, call paint each frame and poll for confirmation.
 * reset or cancel must clear a confirmation before onKey accepts input again.
 */
final class AmountDial {
    private CasinoMidlet game;
    public byte active;
    /**
     * Set by key 1800 in onKey and consumed by the next paint call, so the limits are checked at
     * paint time, not in the key handler.
     */
    private byte submitRequested;
    /**
     * Once nonzero, onKey ignores every key and poll closes the dial; only reset and cancel clear
     * it again.
     */
    private byte confirmed;
    /**
     * Warning code: 1 below minimum, 2 above maximum, 3 above the bankroll, 4 zero bet; 0 means
     * the chip buttons are drawn instead of a popup.
     */
    private byte warning;
    /**
     * Counts down by one per paint call while a warning is up: 20 calls for codes 1 to 3, 5 for
     * code 4.
     */
    private byte warningTimer;
    /**
     * When set, the next digit key starts a new number instead of appending to the current bet.
     */
    private byte replaceOnDigit;
    public int bet;
    /**
     * Last bet that passed every check; cancel restores it.
     */
    private int lastBet;

    public final void init(CasinoMidlet game) {
        this.game = game;
        reset();
    }

    public final void reset() {
        this.active = 0;
        this.submitRequested = 0;
        this.confirmed = 0;
        this.bet = 0;
        this.warning = 0;
        this.warningTimer = 0;
        this.lastBet = 0;
        this.replaceOnDigit = 0;
    }

    public final void paint(Context context, BaccaratTable baccaratTable) {
        LaneController laneController;
        Table table = context.table;
        laneController = table.tables[context.currentTable];
        Amount bankroll = table.aiState.players[45].bankroll;
        int available = bankroll.value;
        if (this.warning == 0) {
            // confirmed is set first and each check below runs only while it is still set, so only
            // the first failing rule raises a warning and adjusts the bet.
            if (this.submitRequested != 0) {
                this.submitRequested = 0;
                this.confirmed = 1;
                int minBet = table.minBet();
                // Counts lanes not marked computerOnly; with fewer than two, a non-positive bet is
                // handled as below the minimum rather than as a zero bet.
                int openLanes = 0;
                for (int laneIndex = 0; laneIndex < 3; laneIndex++) {
                    if (laneController.lanes[laneIndex].computerOnly == 0) {
                        openLanes++;
                    }
                }
                // Example: minBet 10 and bet 5 give warning 1 and bet 10; bet 0 in mode 4 also
                // gives warning 1, while bet 0 in another mode with two or more open lanes falls
                // through to warning 4.
                if (this.confirmed != 0 && ((this.bet <= 0 && (4 == table.mode || openLanes < 2)) || (this.bet > 0 && this.bet < minBet))) {
                    this.warningTimer = 20;
                    this.warning = 1;
                    this.bet = minBet;
                    this.confirmed = 0;
                }
                int maxBet = table.maxBet();
                if (this.confirmed != 0 && this.bet > 0 && this.bet > maxBet) {
                    this.warningTimer = 20;
                    this.warning = 2;
                    this.bet = maxBet;
                    this.confirmed = 0;
                }
                // Example: bankroll 300, maxBet 1000 and bet 500 pass the maximum check but fail
                // here, leaving bet 300 and warning 3.
                if (this.confirmed != 0 && this.bet > 0 && this.bet > available) {
                    this.warningTimer = 20;
                    this.warning = 3;
                    this.bet = available;
                    this.confirmed = 0;
                }
                // A zero bet that reaches here gets the short code-4 notice; when its timer runs
                // out, the else branch below confirms the zero bet.
                if (this.confirmed != 0 && this.bet == 0) {
                    this.warningTimer = 5;
                    this.warning = 4;
                    this.bet = 0;
                    this.confirmed = 0;
                }
                if (this.confirmed != 0) {
                    this.lastBet = this.bet;
                    byte humanSeat = context.humanSeat;
                    PlayerState playerState = laneController.lanes[humanSeat];
                    // With hints on, or a nonzero level on the human seat, the level is reset and
                    // the seat's bet unit is rederived from the confirmed bet unless the bet
                    // already equals unit size times betUnits.
                    if (context.hintLevel != 0 || playerState.level != 0) {
                        playerState.level = 0;
                        if (this.bet != laneController.betUnitSize[humanSeat] * laneController.betUnits) {
                            // Integer division with a floor at the table minimum: bet 250 with
                            // betUnits 4 gives 62, which is raised to 100 if minBet is 100.
                            laneController.betUnitSize[humanSeat] = this.bet / laneController.betUnits;
                            if (laneController.betUnitSize[humanSeat] < table.minBet()) {
                                laneController.betUnitSize[humanSeat] = table.minBet();
                            }
                        }
                    }
                }
            }
        } else {
            this.warningTimer--;
            // Codes 1 to 3 clear themselves when the timer runs out; code 4 stays set and marks
            // the bet confirmed instead.
            if (this.warningTimer <= 0) {
                this.warningTimer = 0;
                this.submitRequested = 0;
                if (4 == this.warning) {
                    this.confirmed = 1;
                } else {
                    this.warning = 0;
                }
            }
        }
        int humanSeat = context.humanSeat;
        // Each seat has a fixed centre x; the set-bet image is then clamped to stay inside the
        // 360-pixel width, so a halfWidth of 80 moves seat 2 from 60 to 80.
        int x = 2 == humanSeat ? 60 : 1 == humanSeat ? 180 : 300;
        int y = (2 == humanSeat ? this.game.tableScreen.view.seatY[2] : 1 == humanSeat ? this.game.tableScreen.view.seatY[1] : this.game.tableScreen.view.seatY[0]) - 16;
        int halfWidth = baccaratTable.hudSetBet.getWidth() / 2;
        if (x < halfWidth) {
            x = halfWidth;
        } else if (x > 360 - halfWidth) {
            x = 360 - halfWidth;
        }
        if (this.warning == 0) {
            // The chip sheet is split into two columns and eight rows; four consecutive rows are
            // drawn, starting at casinoFirstChip for the table level.
            int chipWidth = baccaratTable.hudChipButtons.getWidth() >> 1;
            int chipHeight = baccaratTable.hudChipButtons.getHeight() / 8;
            // Spreads four chips across 260 pixels starting at x 50: chipWidth 50 gives gap 20 and
            // chips at 50, 120, 190 and 260.
            int gap = (260 - (chipWidth << 2)) / 3;
            for (int chip = 0; chip < 4; chip++) {
                int chipX = 50 + ((chipWidth + gap) * chip);
                // The image offset moves one chip width over when this chip is the pressed one and
                // down by the chip's row index to pick its picture.
                this.game.drawImageClipped(baccaratTable.hudChipButtons, chipX, 606, chipWidth, chipHeight, chipX - (this.game.pressedChip == (this.game.casinoFirstChip[table.level] + chip) ? chipWidth : 0), 606 - (chipHeight * (this.game.casinoFirstChip[table.level] + chip)));
                this.game.addButton(chipX, 606, chipWidth, chipHeight, 1001 + this.game.casinoFirstChip[table.level] + chip, 24);
            }
            // A pending chip press adds its value once, capped at the table maximum, and
            // pressedChip goes back to -1 so the next frame does not add it again.
            if (this.game.pressedChip != -1) {
                this.bet += this.game.chipValues[this.game.pressedChip];
                if (this.bet > this.game.gameState.table.maxBet()) {
                    this.bet = this.game.gameState.table.maxBet();
                }
                this.game.pressedChip = -1;
            }
            // Loaded on first use, trying PNG and then JPEG; load exceptions are swallowed and
            // leave the field null.
            if (baccaratTable.hudSb == null) {
                try {
                    baccaratTable.hudSb = ImageLoader.load("/hud_sb.png");
                } catch (Exception e) {
                }
                if (baccaratTable.hudSb == null) {
                    try {
                        baccaratTable.hudSb = ImageLoader.load("/hud_sb.jpg");
                    } catch (Exception e) {
                    }
                }
            }
            // The sheet holds three frames side by side, and the offset of one frame width draws
            // the middle one.
            int sbWidth = baccaratTable.hudSb.getWidth() / 3;
            int sbHeight = baccaratTable.hudSb.getHeight();
            int sbX = 360 - sbWidth;
            this.game.drawImageClipped(baccaratTable.hudSb, sbX, 640 - sbHeight, sbWidth, sbHeight, sbX - (sbWidth * 1), 640 - sbHeight);
            this.game.addButton(sbX, 640 - sbHeight, sbWidth, sbHeight, 1, 24);
            this.game.drawImageAt(baccaratTable.hudSetBet, x - (baccaratTable.hudSetBet.getWidth() >> 1), y - (baccaratTable.hudSetBet.getHeight() >> 1));
            int setBetWidth = baccaratTable.hudSetBet.getWidth();
            int setBetHeight = baccaratTable.hudSetBet.getHeight();
            // Uses id 1010, the same value onKey handles by clearing the bet.
            this.game.addButton(x - (setBetWidth >> 1), y - (setBetHeight >> 1), setBetWidth, setBetHeight, 1010, 24);
            context.amount.value = this.bet;
            context.amount.appendTo(context.text, this.bet > 9999 ? 1 : 0, true);
            this.game.smallText.selectSlot(0, 16777215, 0);
            this.game.drawTextAt(context.text.getText(), x + 23, y - 9, 24);
            return;
        }
        // Popups for codes 1 to 3 show the limit that was broken, which is also the value the bet
        // was clamped to.
        if (1 == this.warning) {
            context.amount.value = table.minBet();
            context.amount.appendTo(context.text, 0, false);
            baccaratTable.drawPopup(x, y, 0, this.game.strings.get(0, 226), 97, this.game.strings.get(0, 227), 97, context.text.getText(), 33, " ", 0);
            return;
        }
        if (2 == this.warning) {
            context.amount.value = table.maxBet();
            context.amount.appendTo(context.text, 0, false);
            baccaratTable.drawPopup(x, y, 0, this.game.strings.get(0, 228), 97, this.game.strings.get(0, 227), 97, context.text.getText(), 33, " ", 0);
            return;
        }
        if (3 == this.warning) {
            context.amount.value = available;
            context.amount.appendTo(context.text, 0, false);
            baccaratTable.drawPopup(x, y, 0, this.game.strings.get(0, 229), 97, this.game.strings.get(0, 230), 97, context.text.getText(), 33, " ", 0);
        } else if (4 == this.warning) {
            // Code 4 has no figure to show, so both value slots are blank.
            baccaratTable.drawPopup(x, y, 0, this.game.strings.get(0, 231), 97, this.game.strings.get(0, 232), 97, " ", 0, " ", 0);
        }
    }

    /**
     * The replace flag is set only when a closed dial opens, so reopening an open dial keeps
     * appending to the digits typed so far.
     */
    public final void open() {
        if (this.active == 0) {
            this.replaceOnDigit = 1;
        }
        this.active = 1;
    }

    /**
     * Drops any pending submit, warning and confirmation and puts back the last confirmed bet,
     * which is 0 if none was confirmed since reset.
     */
    public final void cancel() {
        this.active = 0;
        this.submitRequested = 0;
        this.confirmed = 0;
        this.bet = this.lastBet;
        this.warning = 0;
        this.warningTimer = 0;
        this.replaceOnDigit = 0;
    }

    /**
     * Closes the dial when a bet is confirmed, but the flag itself stays set until reset or
     * cancel.
     */
    public final int poll() {
        if (this.confirmed != 0) {
            this.active = 0;
        }
        return this.confirmed;
    }

    public final void onKey(int key) {
        // Ladder for the step keys: a bet is rounded to a multiple of the entry just below the
        // first entry at or above it.
        int[] scale = {0, 1, 5, 25, 100, 500, 1000, 5000, 25000, 100000, 500000};
        int step = 0;
        int factor = 0;
        int rounded = 0;
        if (this.active == 0 || this.confirmed != 0) {
            return;
        }
        switch (key) {
            case 1000:
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 1008:
            case 1009:
                int digit = key - 1000;
                if (this.replaceOnDigit != 0) {
                    this.bet = 0;
                    this.replaceOnDigit = 0;
                }
                // Decimal append: bet 12 with key 1003 gives 123, and the cap at the end of the
                // method bounds the result by maxBet.
                this.bet = (this.bet * 10) + digit;
                break;
            case 1010:
                this.bet = 0;
                break;
            case 1300:
                // round up to the next multiple of the current step on the scale
                this.replaceOnDigit = 1;
                this.bet++;
                // Example: bet 7 becomes 8, which lies above 5 and at most 25, so it rounds up to
                // 2 times 5, giving 10; 25 becomes 26 and rounds to 50; 0 becomes 1, an exact
                // ladder entry, and is then raised to minBet.
                while (true) {
                    if (this.bet > scale[step + 1]) {
                        step++;
                    } else {
                        if (this.bet == scale[step + 1]) {
                            rounded = this.bet;
                        } else {
                            factor = 1;
                            while (factor * scale[step] < this.bet) {
                                factor++;
                            }
                            rounded = factor * scale[step];
                        }
                        this.bet = rounded;
                        if (this.bet < this.game.gameState.table.minBet()) {
                            this.bet = this.game.gameState.table.minBet();
                        }
                        break;
                    }
                }
                break;
            case 1400:
                // round down to the previous multiple of the current step on the scale
                this.replaceOnDigit = 1;
                this.bet--;
                if (this.bet > 0) {
                    // Example: bet 50 becomes 49, which is at least 25 and below 100, so it rounds
                    // down to 25; with minBet 10, bet 10 becomes 9, rounds to 5 and is then
                    // cleared to 0.
                    while (true) {
                        if (this.bet >= scale[step + 1]) {
                            step++;
                        } else {
                            int downFactor = 10;
                            while (downFactor * scale[step] > this.bet) {
                                downFactor--;
                            }
                            this.bet = downFactor * scale[step];
                            break;
                        }
                    }
                }
                // Stepping down below the minimum clears the bet instead of holding it at minBet.
                if (this.bet < this.game.gameState.table.minBet()) {
                    this.bet = 0;
                    break;
                }
                break;
            case 1500:
                this.bet = 0;
                break;
            case 1800:
                // Confirm dismisses a popup for codes 1 to 3; otherwise, including while code 4
                // shows, it requests a submit for the next paint.
                if (1 == this.warning || 2 == this.warning || 3 == this.warning) {
                    this.warning = 0;
                    break;
                } else {
                    this.submitRequested = 1;
                    break;
                }
            default:
                break;
        }
        // Every key path ends capped at the table maximum.
        if (this.bet > this.game.gameState.table.maxBet()) {
            this.bet = this.game.gameState.table.maxBet();
        }
    }
}
