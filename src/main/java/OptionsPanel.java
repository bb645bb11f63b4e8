/**
 * Two-option choice panel in which choice is 0 or 1, picked by direct keys or moved and then
 * confirmed. When a pick is final, done is set and active drops to 0. open derives a recommended
 * option from the current shoe's true count, and paint draws the panel with a pointer highlight.
 * close clears the result, so callers read choice and done before calling it.
 */
final class OptionsPanel {
    private CasinoMidlet game;
    public byte active;
    public byte done;
    public byte choice;
    /**
     * 1 before a confirm; 2 after a confirm in mode 1 was redirected to the recommended option.
     */
    private byte confirmStage;
    /**
     * 1 when the shoe's true count is at least 2, otherwise 0; in mode 1, open leaves it
     * unchanged, and it is 0 after reset.
     */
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
        int x = (360 - width) >> 1;
        int y = 213 - (height / 2);
        this.game.drawImageAt(baccaratTable.hudInsurance, x, y);
        // The left half of the panel is button 50 and the right half button 49, each half as wide
        // as the image.
        this.game.addButton(x, y, width >> 1, height, 50, 24);
        this.game.addButton(180, y, width >> 1, height, 49, 24);
        int rowY = y + 17;
        int highlightWidth = baccaratTable.hudInsurance2.getWidth();
        int highlightHeight = baccaratTable.hudInsurance2.getHeight();
        boolean highlighted = false;
        // While the pointer is down inside the row band, the highlight is drawn over whichever of
        // the two slots, 2 or 62 pixels from the panel's left edge, contains the pointer.
        if (this.game.pointerDown && this.game.pointerY >= rowY && this.game.pointerY <= rowY + highlightHeight) {
            if (this.game.pointerX >= x + 2 && this.game.pointerX <= x + 2 + highlightWidth) {
                highlighted = true;
                x += 2;
            } else if (this.game.pointerX >= x + 62 && this.game.pointerX <= x + 62 + highlightWidth) {
                highlighted = true;
                x += 62;
            }
        }
        if (highlighted) {
            this.game.drawImageAt(baccaratTable.hudInsurance2, x, rowY);
        }
    }

    public final void open() {
        byte tableIndex = this.game.gameState.currentTable;
        if (tableIndex < 0) {
            tableIndex = 0;
        }
        Table table = this.game.gameState.table;
        CardShoe cardShoe = table.tables[tableIndex].shoe;
        // Recommendation and choice are set only when a closed panel opens, so reopening keeps the
        // current selection.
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

    public final void onKey(int key) {
        if (this.active == 0 || this.done != 0) {
            return;
        }
        switch (key) {
            // Keys 1001 and 1002 pick an option and finish at once, 1100 selects the
            // recommendation, and 1500 and 1600 only move the selection.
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
                // In mode 1, a confirm that disagrees with the recommendation is redirected: the
                // choice becomes the recommended one and stage 2 starts. The next confirm only
                // returns to stage 1, and a further confirm finishes.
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
