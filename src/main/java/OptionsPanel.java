final class OptionsPanel {
    private CasinoMidlet game;
    public byte active;
    public byte done;
    public byte choice;
    private byte confirmStage;
    public byte recommended;
    public String[] labels = new String[3];

    public final void init(CasinoMidlet game) {
        this.game = game;
        for (int i = 0; i < 3; i++) {
            this.labels[i] = this.game.strings.get(0, i + 253);
        }
        reset();
    }

    public final void reset() {
        this.active = 0;
        this.done = 0;
        this.choice = 0;
        this.recommended = 0;
        this.confirmStage = 1;
    }

    public final void paint(BaccaratTable baccaratTable) {
        int width = baccaratTable.hudInsurance.getWidth();
        int height = baccaratTable.hudInsurance.getHeight();
        int i = (360 - width) >> 1;
        int i2 = 213 - (height / 2);
        this.game.drawImageAt(baccaratTable.hudInsurance, i, i2);
        this.game.addButton(i, i2, width >> 1, height, 50, 24);
        this.game.addButton(180, i2, width >> 1, height, 49, 24);
        int i3 = i2 + 17;
        int width2 = baccaratTable.hudInsurance2.getWidth();
        int height2 = baccaratTable.hudInsurance2.getHeight();
        boolean highlighted = false;
        if (this.game.dragging && this.game.pointerY >= i3 && this.game.pointerY <= i3 + height2) {
            if (this.game.pointerX >= i + 2 && this.game.pointerX <= i + 2 + width2) {
                highlighted = true;
                i += 2;
            } else if (this.game.pointerX >= i + 62 && this.game.pointerX <= i + 62 + width2) {
                highlighted = true;
                i += 62;
            }
        }
        if (highlighted) {
            this.game.drawImageAt(baccaratTable.hudInsurance2, i, i3);
        }
    }

    public final void open() {
        byte b = this.game.gameState.currentSeat;
        if (b < 0) {
            b = 0;
        }
        Table table = this.game.gameState.table;
        CardShoe cardShoe = table.seats[b].score;
        if (this.active == 0) {
            if (table.mode != 1) {
                if (cardShoe.trueCount >= 2) {
                    this.recommended = 1;
                } else {
                    this.recommended = 0;
                }
            }
            if (this.game.gameState.hintLevel != 0) {
                this.choice = this.recommended;
            } else {
                this.choice = 0;
            }
        }
        this.active = 1;
    }

    public final void close() {
        this.active = 0;
        this.done = 0;
        this.choice = 0;
    }

    public final void onKey(int i) {
        if (this.active == 0 || this.done != 0) {
            return;
        }
        switch (i) {
            case 1001:
                this.choice = 0;
                this.done = 1;
                break;
            case 1002:
                this.choice = 1;
                this.done = 1;
                break;
            case 1100:
                this.choice = this.recommended;
                break;
            case 1500:
                if (this.choice == 0) {
                    this.choice = 1;
                    break;
                }
                break;
            case 1600:
                if (this.choice != 0) {
                    this.choice = 0;
                    break;
                }
                break;
            case 1800:
                if (this.confirmStage == 1) {
                    this.done = 1;
                    if (this.game.gameState.table.mode == 1 && this.choice != this.recommended) {
                        this.choice = this.recommended;
                        this.confirmStage = 2;
                        this.done = 0;
                        break;
                    }
                } else if (this.confirmStage == 2) {
                    this.confirmStage = 1;
                    break;
                }
                break;
        }
        if (this.done != 0) {
            this.active = 0;
        }
    }
}
