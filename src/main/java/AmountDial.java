final class AmountDial {
    private CasinoMidlet game;
    public byte active;
    private byte submitRequested;
    private byte confirmed;
    private byte warning;
    private byte warningTimer;
    private byte replaceOnDigit;
    public int bet;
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
        laneController = table.seats[context.currentSeat];
        Amount tableLimit = table.aiState.players[45].bankroll;
        int i = tableLimit.value;
        if (this.warning == 0) {
            if (this.submitRequested != 0) {
                this.submitRequested = 0;
                this.confirmed = 1;
                int auLevel = table.minBet();
                int i2 = 0;
                for (int i3 = 0; i3 < 3; i3++) {
                    if (laneController.lanes[i3].mode == 0) {
                        i2++;
                    }
                }
                if (this.confirmed != 0 && ((this.bet <= 0 && (4 == table.mode || i2 < 2)) || (this.bet > 0 && this.bet < auLevel))) {
                    this.warningTimer = 20;
                    this.warning = 1;
                    this.bet = auLevel;
                    this.confirmed = 0;
                }
                int avLevel = table.maxBet();
                if (this.confirmed != 0 && this.bet > 0 && this.bet > avLevel) {
                    this.warningTimer = 20;
                    this.warning = 2;
                    this.bet = avLevel;
                    this.confirmed = 0;
                }
                if (this.confirmed != 0 && this.bet > 0 && this.bet > i) {
                    this.warningTimer = 20;
                    this.warning = 3;
                    this.bet = i;
                    this.confirmed = 0;
                }
                if (this.confirmed != 0 && this.bet == 0) {
                    this.warningTimer = 5;
                    this.warning = 4;
                    this.bet = 0;
                    this.confirmed = 0;
                }
                if (this.confirmed != 0) {
                    this.lastBet = this.bet;
                    byte b = context.humanSeat;
                    PlayerState playerState = laneController.lanes[b];
                    if (context.hintLevel != 0 || playerState.level != 0) {
                        playerState.level = 0;
                        if (this.bet != laneController.pendingTimers[b] * laneController.betUnits) {
                            laneController.pendingTimers[b] = this.bet / laneController.betUnits;
                            if (laneController.pendingTimers[b] < table.minBet()) {
                                laneController.pendingTimers[b] = table.minBet();
                            }
                        }
                    }
                }
            }
        } else {
            this.warningTimer--;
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
        int i4 = context.humanSeat;
        int i5 = 2 == i4 ? 60 : 1 == i4 ? 180 : 300;
        int i6 = (2 == i4 ? this.game.tournamentState.input.seatY[2] : 1 == i4 ? this.game.tournamentState.input.seatY[1] : this.game.tournamentState.input.seatY[0]) - 16;
        int width = baccaratTable.hudSetBet.getWidth() / 2;
        if (i5 < width) {
            i5 = width;
        } else if (i5 > 360 - width) {
            i5 = 360 - width;
        }
        if (this.warning == 0) {
            int width2 = baccaratTable.hudChipButtons.getWidth() >> 1;
            int height = baccaratTable.hudChipButtons.getHeight() / 8;
            int i7 = (260 - (width2 << 2)) / 3;
            for (int i8 = 0; i8 < 4; i8++) {
                int i9 = 50 + ((width2 + i7) * i8);
                this.game.drawImageClipped(baccaratTable.hudChipButtons, i9, 606, width2, height, i9 - (this.game.selectedIndex == (this.game.casinoChips[table.level] + i8) ? width2 : 0), 606 - (height * (this.game.casinoChips[table.level] + i8)));
                this.game.addButton(i9, 606, width2, height, 1001 + this.game.casinoChips[table.level] + i8, 24);
            }
            if (this.game.selectedIndex != -1) {
                this.bet += this.game.slotValues[this.game.selectedIndex];
                if (this.bet > this.game.gameState.table.maxBet()) {
                    this.bet = this.game.gameState.table.maxBet();
                }
                this.game.selectedIndex = -1;
            }
            if (baccaratTable.hudSb == null) {
                try {
                    baccaratTable.hudSb = ImageLoader.load("/hud_sb.png");
                } catch (Exception e) {
                }
                if (baccaratTable.hudSb == null) {
                    try {
                        baccaratTable.hudSb = ImageLoader.load(new StringBuffer().append("/hud_sb.png".substring(0, "/hud_sb.png".length() - 4)).append(".jpg").toString());
                    } catch (Exception e2) {
                    }
                }
            }
            int width3 = baccaratTable.hudSb.getWidth() / 3;
            int height2 = baccaratTable.hudSb.getHeight();
            int i10 = 360 - width3;
            this.game.drawImageClipped(baccaratTable.hudSb, i10, 640 - height2, width3, height2, i10 - (width3 * 1), 640 - height2);
            this.game.addButton(i10, 640 - height2, width3, height2, 1, 24);
            this.game.drawImageAt(baccaratTable.hudSetBet, i5 - (baccaratTable.hudSetBet.getWidth() >> 1), i6 - (baccaratTable.hudSetBet.getHeight() >> 1));
            int width4 = baccaratTable.hudSetBet.getWidth();
            int height3 = baccaratTable.hudSetBet.getHeight();
            this.game.addButton(i5 - (width4 >> 1), i6 - (height3 >> 1), width4, height3, 1010, 24);
            context.amount.value = this.bet;
            context.amount.appendTo(context.text, this.bet > 9999 ? 1 : 0, true);
            this.game.smallText.selectSlot(0, 16777215, 0);
            this.game.drawTextAt(context.text.getText(), i5 + 23, i6 - 9, 24);
            return;
        }
        if (1 == this.warning) {
            context.amount.value = table.minBet();
            context.amount.appendTo(context.text, 0, false);
            baccaratTable.drawPopup(i5, i6, 0, this.game.strings.get(0, 226), 97, this.game.strings.get(0, 227), 97, context.text.getText(), 33, " ", 0);
            return;
        }
        if (2 == this.warning) {
            context.amount.value = table.maxBet();
            context.amount.appendTo(context.text, 0, false);
            baccaratTable.drawPopup(i5, i6, 0, this.game.strings.get(0, 228), 97, this.game.strings.get(0, 227), 97, context.text.getText(), 33, " ", 0);
            return;
        }
        if (3 == this.warning) {
            context.amount.value = i;
            context.amount.appendTo(context.text, 0, false);
            baccaratTable.drawPopup(i5, i6, 0, this.game.strings.get(0, 229), 97, this.game.strings.get(0, 230), 97, context.text.getText(), 33, " ", 0);
        } else if (4 == this.warning) {
            baccaratTable.drawPopup(i5, i6, 0, this.game.strings.get(0, 231), 97, this.game.strings.get(0, 232), 97, " ", 0, " ", 0);
        }
    }

    public final void open() {
        if (this.active == 0) {
            this.replaceOnDigit = 1;
        }
        this.active = 1;
    }

    public final void cancel() {
        this.active = 0;
        this.submitRequested = 0;
        this.confirmed = 0;
        this.bet = this.lastBet;
        this.warning = 0;
        this.warningTimer = 0;
        this.replaceOnDigit = 0;
    }

    public final int poll() {
        if (this.confirmed != 0) {
            this.active = 0;
        }
        return this.confirmed;
    }

    public final void onKey(int i) {
        int[] iArr = {0, 1, 5, 25, 100, 500, 1000, 5000, 25000, 100000, 500000};
        int i2 = 0;
        int i3 = 0;
        int i4 = 0;
        if (this.active == 0 || this.confirmed != 0) {
            return;
        }
        switch (i) {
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
                int i5 = i - 1000;
                if (this.replaceOnDigit != 0) {
                    this.bet = 0;
                    this.replaceOnDigit = 0;
                }
                this.bet = (this.bet * 10) + i5;
                break;
            case 1010:
                this.bet = 0;
                break;
            case 1300:
                // round up to the next multiple of the current step on the scale
                this.replaceOnDigit = 1;
                this.bet++;
                while (true) {
                    if (this.bet > iArr[i2 + 1]) {
                        i2++;
                    } else {
                        if (this.bet == iArr[i2 + 1]) {
                            i4 = this.bet;
                        } else {
                            i3 = 1;
                            while (i3 * iArr[i2] < this.bet) {
                                i3++;
                            }
                            i4 = i3 * iArr[i2];
                        }
                        this.bet = i4;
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
                    while (true) {
                        if (this.bet >= iArr[i2 + 1]) {
                            i2++;
                        } else {
                            int i6 = 10;
                            while (i6 * iArr[i2] > this.bet) {
                                i6--;
                            }
                            this.bet = i6 * iArr[i2];
                            break;
                        }
                    }
                }
                if (this.bet < this.game.gameState.table.minBet()) {
                    this.bet = 0;
                    break;
                }
                break;
            case 1500:
                this.bet = 0;
                break;
            case 1800:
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
        if (this.bet > this.game.gameState.table.maxBet()) {
            this.bet = this.game.gameState.table.maxBet();
        }
    }
}
