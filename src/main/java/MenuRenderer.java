/**
 * Builds the basic-strategy chart from the table rules and draws it as a vertically scrolling
 * screen of headings and rows of green or red cells. drawMenu recomputes the masks with fillChart
 * on every call and lets the owner draw first. It then lays out rows 15 px apart, starting at
 * -scrollOffset, and hands each row that lands in the visible band to drawMenuItem. scrollOffset
 * is only read here and zeroed by reset. bottomReached and the arrow and soft-key images cached in
 * the owner's menuState carry over between frames. attach must run before drawMenu, since every
 * drawing and string call goes through owner.
 */
final class MenuRenderer {
    private CasinoMidlet owner;
    /**
     * Pixels the chart content is shifted up; 0 puts the first heading at screen y 32 and hides
     * the up arrow.
     */
    public int scrollOffset;
    /**
     * Latches once the closing heading row is within the visible band, which hides the down arrow;
     * only reset clears it, so it stays set if the chart is scrolled back up.
     */
    public boolean bottomReached;

    /**
     * Binds the midlet used for all drawing and strings, and starts the chart scrolled to the top.
     */
    public final void attach(final CasinoMidlet owner) {
        this.owner = owner;
        this.reset();
    }

    /**
     * Returns the view to the top of the chart and lets the down arrow show again.
     */
    public final void reset() {
        this.scrollOffset = 0;
        this.bottomReached = false;
    }

    // The basic-strategy chart for the rules: one bit mask a row, bit 0x200 = dealer 2 ... 0x2 = T, 0x1 = A.
    public static void fillChart(final RenderSettings rs, final MenuFlags f) {
        // reset runs first because every step below only ORs bits in; fields this method never
        // assigns, such as doubleHard10 and hitSoft12 to hitSoft17, keep whatever reset leaves.
        f.reset();
        if (1 == rs.deckCount) {
            f.flagA |= 2;
        }
        if (1 == rs.deckCount && rs.dealerHitsSoft17 != 0) {
            f.flagA |= 1;
        }
        // The flagB bit needs dealerHitsSoft17 plus either three or more decks, or exactly two
        // decks with hasFlagG clear; a single deck never sets it.
        if (rs.dealerHitsSoft17 != 0 && (rs.deckCount >= 3 || (2 == rs.deckCount && rs.hasFlagG == 0))) {
            f.flagB |= 1;
        }
        f.flagC |= 2;
        if (rs.dealerHitsSoft17 != 0) {
            f.flagC |= 1;
        }
        if (rs.deckCount >= 4) {
            f.flagD |= 4;
        }
        f.flagD |= 2;
        f.flagD |= 1;
        if (rs.dealerHitsSoft17 != 0) {
            f.flagE |= 1;
        }
        // hasFlagG opens most split cells. With it clear, the split rows can only get splitTwos
        // 0x100 on one deck, splitSixes 0x200 on up to two decks, and the splitEights and
        // splitAces bits.
        if (rs.hasFlagG != 0) {
            f.splitTwos |= 0x200;
        }
        if (rs.hasFlagG != 0 || 1 == rs.deckCount) {
            f.splitTwos |= 0x100;
        }
        if (rs.hasFlagG != 0) {
            f.splitThrees |= 0x200;
        }
        if (rs.hasFlagG != 0) {
            f.splitThrees |= 0x100;
        }
        // Worked: with hasFlagG set and one deck, splitThrees ends as 0x200|0x100|0x8 = 0x308,
        // marked in the dealer 2, 3 and 8 columns (bit 3 is column 6, headed '8').
        if (rs.hasFlagG != 0 && 1 == rs.deckCount) {
            f.splitThrees |= 8;
        }
        if (rs.hasFlagG != 0 && 1 == rs.deckCount) {
            f.splitFours |= 0x80;
        }
        if (rs.hasFlagG != 0) {
            f.splitFours |= 0x40;
        }
        if (rs.hasFlagG != 0) {
            f.splitFours |= 0x20;
        }
        if (rs.hasFlagG != 0 || rs.deckCount <= 2) {
            f.splitSixes |= 0x200;
        }
        if (rs.hasFlagG != 0 && rs.deckCount <= 2) {
            f.splitSixes |= 0x10;
        }
        if (rs.hasFlagG != 0 && rs.deckCount <= 2) {
            f.splitSevens |= 8;
        }
        // splitEights bits 2 and 1 are the T and A columns and splitAces bit 1 is the A column;
        // all three depend only on noHoleCard being 0.
        if (rs.noHoleCard == 0) {
            f.splitEights |= 2;
        }
        if (rs.noHoleCard == 0) {
            f.splitEights |= 1;
        }
        if (1 == rs.deckCount && rs.hasFlagG != 0 && rs.dealerHitsSoft17 != 0) {
            f.splitNines |= 1;
        }
        if (rs.noHoleCard == 0) {
            f.splitAces |= 1;
        }
        // Only doubleRestriction 0 sets soft-double bits; any other value leaves every doubleSoft
        // row unmarked.
        if (rs.doubleRestriction == 0 && 1 == rs.deckCount) {
            f.doubleSoft13 |= 0x80;
            f.doubleSoft17 |= 0x200;
        }
        if (rs.doubleRestriction == 0) {
            f.doubleSoft13 |= 0x40;
        }
        if (rs.doubleRestriction == 0) {
            f.doubleSoft13 |= 0x20;
            f.doubleSoft14 |= 0x60;
            f.doubleSoft15 |= 0x60;
            // 0xE0 is bits 7 to 5, the dealer 4, 5 and 6 columns; 0x1E0 adds bit 8 for dealer 3.
            f.doubleSoft16 |= 0xE0;
            f.doubleSoft17 |= 0x1E0;
            f.doubleSoft18 |= 0x1E0;
        }
        if (rs.doubleRestriction == 0 && (1 == rs.deckCount || (2 == rs.deckCount && rs.dealerHitsSoft17 != 0))) {
            f.doubleSoft14 |= 0x80;
        }
        if (rs.doubleRestriction == 0) {
            f.doubleSoft15 |= 0x80;
        }
        if (rs.doubleRestriction == 0 && rs.deckCount >= 2 && rs.dealerHitsSoft17 != 0) {
            f.doubleSoft18 |= 0x200;
        }
        if (rs.doubleRestriction == 0 && (1 == rs.deckCount || (rs.deckCount >= 2 && rs.dealerHitsSoft17 != 0))) {
            f.doubleSoft19 |= 0x20;
        }
        if (rs.doubleRestriction == 0 && 1 == rs.deckCount) {
            f.doubleHard8 |= 0x40;
        }
        if (rs.doubleRestriction == 0 && 1 == rs.deckCount) {
            f.doubleHard8 |= 0x20;
        }
        // Hard 9 is open for doubleRestriction 0 or 1 and hard 11 for 0, 1 or 2. So 2 marks only
        // the hard-11 row, and a value outside 0 to 2 marks no double row at all.
        if ((rs.doubleRestriction == 1 || rs.doubleRestriction == 0) && rs.deckCount <= 2) {
            f.doubleHard9 |= 0x200;
        }
        if (rs.doubleRestriction == 1 || rs.doubleRestriction == 0) {
            f.doubleHard9 |= 0x100;
            f.doubleHard9 |= 0x80;
            f.doubleHard9 |= 0x40;
            f.doubleHard9 |= 0x20;
        }
        if ((rs.doubleRestriction == 1 || rs.doubleRestriction == 2 || rs.doubleRestriction == 0) && rs.noHoleCard == 0) {
            f.doubleHard11 |= 2;
        }
        // Bit 1 (dealer A) also needs two or fewer decks or dealerHitsSoft17, while bit 2 (dealer
        // T) needs only the restriction and noHoleCard checks.
        if ((rs.doubleRestriction == 1 || rs.doubleRestriction == 2 || rs.doubleRestriction == 0) && rs.noHoleCard == 0 && (rs.deckCount <= 2 || rs.dealerHitsSoft17 != 0)) {
            f.doubleHard11 |= 1;
        }
        // Worked: four decks without dealerHitsSoft17 still set this bit, since deckCount >= 2
        // alone suffices; one deck needs dealerHitsSoft17.
        if ((rs.dealerHitsSoft17 != 0 && 1 == rs.deckCount) || rs.deckCount >= 2) {
            f.hitSoft18 |= 1;
        }
    }

    /**
     * Each block is drawn at screen y + 32 only when its content y lies in -10 to 511. The advance
     * of y happens either way, so later rows keep their place when earlier ones are skipped.
     */
    public final void drawMenu(final Context context, final BaccaratTable table) {
        final RenderSettings rs = context.chartRules;
        final MenuFlags f = context.chart;
        final TextBuffer tb = context.valueText;
        // The chart is rebuilt from chartRules on every frame, so a rule change shows on the next
        // draw with no extra call.
        fillChart(rs, f);
        // shownAt is backdated 2000 ms, and owner.drawMenu() runs before any chart drawing, so
        // everything below is painted after it.
        this.owner.menuState.shownAt = System.currentTimeMillis() - 2000L;
        this.owner.drawMenu();
        // The arrow sheet is loaded once and cached in menuState. The PNG is tried first and the
        // JPEG only if that left it null; load exceptions are swallowed.
        if (this.owner.menuState.arrowImage == null) {
            try {
                this.owner.menuState.arrowImage = ImageLoader.load("/menu_arrows.png");
            }
            catch (Exception ex) {}
            if (this.owner.menuState.arrowImage == null) {
                try {
                    this.owner.menuState.arrowImage = ImageLoader.load("/menu_arrows.jpg");
                }
                catch (Exception ex) {}
            }
        }
        // Each arrow drawn uses half the sheet's width and half its height.
        final int arrowHalfW = this.owner.menuState.arrowImage.getWidth() >> 1;
        final int arrowHalfH = this.owner.menuState.arrowImage.getHeight() >> 1;
        final long now = System.currentTimeMillis();
        // The up arrow shows whenever the view is scrolled at all. (360 - w) >> 1 centres it on
        // the 360 px screen, because >> binds looser than -; w = 40 gives x = 160. Its bottom sits
        // one pixel above the content top at y 32. In the second half of every second the image
        // origin drops by arrowHalfH, which swaps the clipped frame and makes it blink.
        if (this.scrollOffset > 0) {
            this.owner.drawImageClipped(this.owner.menuState.arrowImage, 360 - arrowHalfW >> 1, 32 - arrowHalfH - 1, arrowHalfW, arrowHalfH, 360 - arrowHalfW >> 1, 32 - arrowHalfH - 1 - ((now % 1000L < 500L) ? 0 : arrowHalfH));
            // Registers the arrow's rectangle as a button with code 10; the down arrow uses 11.
            this.owner.addButton(360 - arrowHalfW >> 1, 32 - arrowHalfH - 1, arrowHalfW, arrowHalfH, 10, 24);
        }
        // rowH defaults to 15 so the advance stays one row when the heading is off-screen and
        // wrapText is not called.
        int y = -this.scrollOffset;
        int rowH = 15;
        if (y >= -10 && y <= 511) {
            tb.clear();
            tb.append(this.owner.strings.get(0, 210));
            this.owner.smallText.selectSlot(16448250, 0, 0);
            // The heading wraps to width 276 centred on x 180. The returned height is what y
            // advances by, so a heading that wraps onto more lines pushes every later row down.
            rowH = this.owner.wrapText(true, tb.getText(), 180, y + 32, 276, 640, 0, 0, 15, 0, 17, -1);
        }
        // Column captions: string 260 is centred on x 180 and string 261 starts at x 85 above the
        // hand labels. 17 and 20 match MIDP's HCENTER|TOP and LEFT|TOP anchors.
        if ((y += rowH) >= -10 && y <= 511) {
            this.owner.smallText.selectSlot(16448250, 0, 0);
            tb.clear();
            tb.append(this.owner.strings.get(0, 260));
            this.owner.drawTextAt(tb.getText(), 180, y + 32, 17);
            tb.clear();
            tb.append(this.owner.strings.get(0, 261));
            this.owner.drawTextAt(tb.getText(), 85, y + 32, 20);
        }
        // Type 0 rows repeat the dealer up-card headings 2 to A over the cell columns.
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 0, y + 32, '0', '0', 0);
        }
        if ((y += 15) >= -10 && y <= 511) {
            // Pair rows: the two chars label the hand and the mask picks the marked cells. Rows
            // passed 0, like 5-5 and T-T, draw all red.
            this.drawMenuItem(context, table, 1, y + 32, '2', '2', f.splitTwos);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 1, y + 32, '3', '3', f.splitThrees);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 1, y + 32, '4', '4', f.splitFours);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 1, y + 32, '5', '5', 0);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 1, y + 32, '6', '6', f.splitSixes);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 1, y + 32, '7', '7', f.splitSevens);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 1, y + 32, '8', '8', f.splitEights);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 1, y + 32, '9', '9', f.splitNines);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 1, y + 32, 'T', 'T', 0);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 1, y + 32, 'A', 'A', f.splitAces);
        }
        // Two advances leave one blank 15 px row between the pairs section and the next heading.
        y += 15;
        y += 15;
        int rowH2 = 15;
        if (y >= -10 && y <= 511) {
            tb.clear();
            tb.append(this.owner.strings.get(0, 211));
            this.owner.smallText.selectSlot(16448250, 0, 0);
            rowH2 = this.owner.wrapText(true, tb.getText(), 180, y + 32, 276, 640, 0, 0, 15, 0, 17, -1);
        }
        if ((y += rowH2) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 0, y + 32, '0', '0', 0);
        }
        if ((y += 15) >= -10 && y <= 511) {
            // Soft-double rows A-2 to A-8, each marked from its doubleSoft mask.
            this.drawMenuItem(context, table, 2, y + 32, 'A', '2', f.doubleSoft13);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 2, y + 32, 'A', '3', f.doubleSoft14);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 2, y + 32, 'A', '4', f.doubleSoft15);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 2, y + 32, 'A', '5', f.doubleSoft16);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 2, y + 32, 'A', '6', f.doubleSoft17);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 2, y + 32, 'A', '7', f.doubleSoft18);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 2, y + 32, 'A', '8', f.doubleSoft19);
        }
        // A 4 px gap plus one row separates the soft and hard parts, and a fresh heading row
        // starts the hard rows. A blank first label char puts single-digit totals under the second
        // digit of 10 and 11.
        y = y + 15 + 4;
        if (y >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 0, y + 32, '0', '0', 0);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 2, y + 32, ' ', '8', f.doubleHard8);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 2, y + 32, ' ', '9', f.doubleHard9);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 2, y + 32, '1', '0', f.doubleHard10);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 2, y + 32, '1', '1', f.doubleHard11);
        }
        y += 15;
        y += 15;
        int rowH3 = 15;
        if (y >= -10 && y <= 511) {
            tb.clear();
            tb.append(this.owner.strings.get(0, 212));
            this.owner.smallText.selectSlot(16448250, 0, 0);
            rowH3 = this.owner.wrapText(true, tb.getText(), 180, y + 32, 276, 640, 0, 0, 15, 0, 17, -1);
        }
        if ((y += rowH3) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 0, y + 32, '0', '0', 0);
        }
        // The hit rows A-8 to A-T and 17 to 21 are passed mask 0, so they show no marked cell.
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, 'A', '2', f.hitSoft13);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, 'A', '3', f.hitSoft14);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, 'A', '4', f.hitSoft15);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, 'A', '5', f.hitSoft16);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, 'A', '6', f.hitSoft17);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, 'A', '7', f.hitSoft18);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, 'A', '8', 0);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, 'A', '9', 0);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, 'A', 'T', 0);
        }
        if ((y += 15) >= -10 && y <= 511) {
            // A-A is listed last among the soft hit rows and reads hitSoft12.
            this.drawMenuItem(context, table, 3, y + 32, 'A', 'A', f.hitSoft12);
        }
        y = y + 15 + 4;
        if (y >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 0, y + 32, '0', '0', 0);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, ' ', '2', f.hitHard2);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, ' ', '3', f.hitHard3);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, ' ', '4', f.hitHard4);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, ' ', '5', f.hitHard5);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, ' ', '6', f.hitHard6);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, ' ', '7', f.hitHard7);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, ' ', '8', f.hitHard8);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, ' ', '9', f.hitHard9);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, '1', '0', f.hitHard10);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, '1', '1', f.hitHard11);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, '1', '2', f.hitHard12);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, '1', '3', f.hitHard13);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, '1', '4', f.hitHard14);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, '1', '5', f.hitHard15);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, '1', '6', f.hitHard16);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, '1', '7', 0);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, '1', '8', 0);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, '1', '9', 0);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, '2', '0', 0);
        }
        if ((y += 15) >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 3, y + 32, '2', '1', 0);
        }
        y = y + 15 + 4;
        if (y >= -10 && y <= 511) {
            this.drawMenuItem(context, table, 0, y + 32, '0', '0', 0);
        }
        // bottomReached is set once the closing heading's content y is at or above 511, meaning
        // the end of the chart is in view.
        if (y <= 511) {
            this.bottomReached = true;
        }
        if (!this.bottomReached) {
            // The down arrow clips from the sheet's other half, with the origin moved left by
            // arrowHalfW, and sits at y 548 + arrowHalfH. It blinks the same way as the up arrow.
            this.owner.drawImageClipped(this.owner.menuState.arrowImage, 360 - arrowHalfW >> 1, arrowHalfH + 547 + 1, arrowHalfW, arrowHalfH, (360 - arrowHalfW >> 1) - arrowHalfW, arrowHalfH + 547 + 1 - ((now % 1000L < 500L) ? 0 : arrowHalfH));
            this.owner.addButton(360 - arrowHalfW >> 1, arrowHalfH + 547 + 1, arrowHalfW, arrowHalfH, 11, 24);
        }
        // The soft-key sheet is cached the same way, PNG first and then JPEG.
        if (this.owner.menuState.softKeyImage == null) {
            try {
                this.owner.menuState.softKeyImage = ImageLoader.load("/menu_sb.png");
            }
            catch (Exception ex) {}
            if (this.owner.menuState.softKeyImage == null) {
                try {
                    this.owner.menuState.softKeyImage = ImageLoader.load("/menu_sb.jpg");
                }
                catch (Exception ex) {}
            }
        }
        // The soft-key sheet holds four frames side by side, so each key is a quarter of its
        // width. normalX puts the right key flush with the 360 px edge, and both keys sit flush
        // with the 640 px bottom.
        final int sbW = this.owner.menuState.softKeyImage.getWidth() / 4;
        final int sbH = this.owner.menuState.softKeyImage.getHeight();
        final int normalX = 360 - sbW;
        // The right key shows frame 1 (origin shifted left by one frame width) as button 1; the
        // left key shows frame 0 at x 0 as button 2.
        this.owner.drawImageClipped(this.owner.menuState.softKeyImage, normalX, 640 - sbH, sbW, sbH, normalX - sbW * 1, 640 - sbH);
        this.owner.addButton(normalX, 640 - sbH, sbW, sbH, 1, 24);
        this.owner.drawImageClipped(this.owner.menuState.softKeyImage, 0, 640 - sbH, sbW, sbH, 0 - sbW * 0, 640 - sbH);
        this.owner.addButton(0, 640 - sbH, sbW, sbH, 2, 24);
    }

    /**
     * Draws one 15 px row at screen y. Rows whose top is above the content area (y < 32) are
     * skipped entirely, even though drawMenu lets them through down to content y -10.
     */
    private void drawMenuItem(final Context context, final BaccaratTable table, final int type, final int y, final char firstChar, final char secondChar, final int linkMask) {
        if (y < 32) {
            return;
        }
        final TextBuffer tb = context.valueText;
        // Heading labels 2 to 9, T and A run 15 px apart from x 116, one pixel right of each
        // cell's left edge, so each sits over its column.
        if (0 == type) {
            tb.clear();
            tb.append('2');
            table.drawText(116, y, 360, 0, 1, tb.getText());
            tb.clear();
            tb.append('3');
            table.drawText(131, y, 360, 0, 1, tb.getText());
            tb.clear();
            tb.append('4');
            table.drawText(146, y, 360, 0, 1, tb.getText());
            tb.clear();
            tb.append('5');
            table.drawText(161, y, 360, 0, 1, tb.getText());
            tb.clear();
            tb.append('6');
            table.drawText(176, y, 360, 0, 1, tb.getText());
            tb.clear();
            tb.append('7');
            table.drawText(191, y, 360, 0, 1, tb.getText());
            tb.clear();
            tb.append('8');
            table.drawText(206, y, 360, 0, 1, tb.getText());
            tb.clear();
            tb.append('9');
            table.drawText(221, y, 360, 0, 1, tb.getText());
            tb.clear();
            tb.append('T');
            table.drawText(236, y, 360, 0, 1, tb.getText());
            tb.clear();
            tb.append('A');
            table.drawText(251, y, 360, 0, 1, tb.getText());
        }
        // Every nonzero type is drawn the same way: two label chars, then ten cells.
        if (0 != type) {
            tb.clear();
            tb.append(firstChar);
            table.drawText(85, y, 360, 0, 1, tb.getText());
            tb.clear();
            tb.append(secondChar);
            table.drawText(100, y, 360, 0, 1, tb.getText());
            for (int col = 0; col <= 9; ++col) {
                // Cells run from x 115 (col 0, dealer 2) to x 250 (col 9, dealer A).
                final int cx = 85 + (2 + col) * 15;
                // bit (9 - col) of the mask selects the marked cell for this column
                if (((linkMask >> 9 - col) & 0x1) != 0x0) {
                    this.owner.drawImageAt(this.owner.tableScreen.view.chartGreenSquare, cx, y);
                    final int imgW = this.owner.tableScreen.view.chartYes.getWidth();
                    final int imgH = this.owner.tableScreen.view.chartYes.getHeight();
                    // The tick is centred in the 15 px cell, rounding up: a 9 px wide image gives
                    // an offset of (15 - 9 + 1) / 2 = 3.
                    this.owner.drawImageAt(this.owner.tableScreen.view.chartYes, cx + (15 - imgW + 1) / 2, y + (15 - imgH + 1) / 2);
                }
                else {
                    // Clear bits, including every cell of a row passed mask 0, get only the red
                    // square.
                    this.owner.drawImageAt(this.owner.tableScreen.view.chartRedSquare, cx, y);
                }
            }
        }
    }
}
