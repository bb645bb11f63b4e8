/*
 * Runs a scrollable, selectable list of ListItem rows for a host screen. Call addItem before event
 * 1 reaches onEvent. Event 1 computes the layout: row height, how many rows fit, list position,
 * and where the selection and scroll window start. onCommand and onPointerEvent move selectedIndex
 * and scrollOffset, activate items and switch screens. onTick then draws the visible window every
 * 50 ms from that shared state. The host is told of each selection change through
 * host.selectedRow.
 */
import java.util.Vector;

final class ItemListWidget extends EventHandler
{
    /**
     * Receives selection callbacks and screen changes, and draws each row's decoration. Its
     * selectedRow is kept equal to selectedIndex.
     */
    private ScreenBase host;
    /**
     * Entries in display order. selectedIndex, scrollOffset and checkedIndex all index into this
     * vector.
     */
    public Vector items;
    
    /**
     * Screen opened by commands 2 and 3 when nonzero. A value of -1 also makes onEvent set list
     * flag 0x80000, and makes onTick draw the arrow soft key with colour 0.
     */
    private int backScreen;
    /**
     * Y position of first visible row.
     */
    private int listY;
    /**
     * Index of first visible item.
     */
    public int scrollOffset;
    /**
     * Number of visible rows.
     */
    public int visibleCount;
    /**
     * X position of content block.
     */
    private int textX;
    /**
     * True if more items exist than fit on screen.
     */
    private boolean hasMore;
    /**
     * Total number of items.
     */
    private int itemCount;
    /**
     * Currently selected item index.
     */
    public int selectedIndex;
    /**
     * When nonzero, the selected row's circle colours depend on checkedIndex. When 1, a mark
     * column one font height minus 2 wide is also reserved and a circle is drawn in it.
     */
    private int radioMarks;
    /**
     * Where onEvent(1) starts looking for the first selectable item. Changing it takes effect only
     * on the next event 1.
     */
    private int startIndex;
    
    /**
     * Index of the item found by id lookup, or -1 if none.
     */
    private int checkedIndex;
    /**
     * Row height in pixels.
     */
    private int rowHeight;
    /**
     * Row height before spare space is spread over the rows.
     */
    private int baseRowHeight;
    /**
     * Content width in pixels.
     */
    private int iconHeight;
    /**
     * Extra width in pixels.
     */
    private int iconWidth;
    /**
     * Indent width in pixels.
     */
    private int indent;
    /**
     * Inner row height in pixels.
     */
    private int innerWidth;
    private int pad;
    /**
     * Cached HUD height for layout.
     */
    private int infoHeight;
    
    /**
     * Layout and flags.
     */
    private int flags;
    /**
     * True while the pointer is held and the list has not been dragged.
     */
    private boolean scrolling;
    private boolean ready;
    /**
     * Time the selection last changed.
     */
    private long selectionTime;
    /**
     * Title item shown in the header.
     */
    private ListItem headerItem;
    /**
     * Recomputed for every visible row in onTick, so after a tick it holds the value for the last
     * row drawn.
     */
    public boolean highlightSelection;

    /**
     * scrollOffset starts at -1 so that the first event 1 centres the window on the selection.
     * checkedIndex starts at 0, so the first item counts as checked until markChecked runs.
     */
    public ItemListWidget(CasinoMidlet game, ScreenBase hostScreen, String title, int backScreen, int radioMarks, int flags)
    {
        super(game);
        this.items = new Vector();
        this.flags = flags;
        this.host = hostScreen;
        this.backScreen = backScreen;
        this.radioMarks = radioMarks;
        this.checkedIndex = 0;
        this.startIndex = 0;
        this.scrollOffset = -1;
        this.headerItem = new ListItem(title, null, 0, 0, 0, this.flags | 0x1000);
        this.scrolling = false;
        this.ready = false;
    }

    /**
     * Only event 1 rebuilds the layout. It also sets textX to -1, so the next onTick measures the
     * text again.
     */
    public final void onEvent(int event)
    {
        long now = System.currentTimeMillis();
        if(event == 1)
        {
            itemCount = items.size();
            game.drawHeader(headerItem, headerItem.flags);
            infoHeight = game.drawCasinoInfo(false, 63);
            // Space left for rows below the casino info block.
            int contentHeight = 466 - infoHeight;
            rowHeight = CasinoMidlet.getLineHeight(game.largeText) + 6;
            innerWidth = rowHeight - 2;
            // Packed size: upper half is the extra width, lower half the content width.
            int textSize = host.drawItemDecoration(host.activeScreenId, false, 0, 0);
            // Arithmetic shift takes the upper 16 bits. The short cast on the next line
            // sign-extends the lower 16 bits.
            iconWidth = textSize >> 16;
            iconHeight = (short)textSize;
            // A decoration taller than the text row stretches the row. Example: line height 20
            // gives rowHeight 26; iconHeight 30 > 24, so indent = (30-26>>1)+1 = 3, rowHeight = 32
            // and innerWidth = 30.
            if(iconHeight > rowHeight - 2)
            {
                indent = (iconHeight - rowHeight >> 1) + 1;
                rowHeight = iconHeight + 2;
                innerWidth = iconHeight;
            } else
            {
                indent = 0;
            }
            // Adds 12 pixels of gap beside a non-empty decoration.
            if(iconWidth != 0)
                iconWidth += 12;
            visibleCount = contentHeight / rowHeight;
            hasMore = true;
            if(visibleCount >= itemCount)
            {
                visibleCount = itemCount;
                hasMore = false;
            }
            baseRowHeight = rowHeight;
            // When the list overflows, spare height is spread over the rows. Example:
            // contentHeight 466, rowHeight 32 gives 14 rows and 18 spare pixels; 18/15 adds 1, so
            // rowHeight = 33.
            if(visibleCount < itemCount)
            {
                int leftover = contentHeight - visibleCount * rowHeight;
                rowHeight += leftover / (visibleCount + 1);
            }
            // Centres the row block in the content area. With the numbers above: 65 +
            // ((466-462)>>1) = 67, plus infoHeight.
            listY = 65 + (contentHeight - visibleCount * rowHeight >> 1);
            listY += infoHeight;
            textX = -1;
            selectedIndex = startIndex;
            // Skips items carrying flag 0x20000, wrapping to index 0 past the end.
            while((((ListItem)items.elementAt(selectedIndex)).flags & 0x20000) != 0) 
                selectedIndex = (selectedIndex + 1) % itemCount;
            // Centres the selection only when no offset is kept. Example: selection 10 with 14
            // visible rows gives 10-6 = 4. The next loops then keep the window inside the list and
            // no lower than 0.
            if(scrollOffset < 0)
                scrollOffset = selectedIndex - (visibleCount - 1 >> 1);
            while(scrollOffset + visibleCount > itemCount) 
                scrollOffset--;
            if(scrollOffset < 0)
                scrollOffset = 0;
            selectionTime = now;
            host.selectedRow = selectedIndex;
        }
        if(backScreen == -1)
            flags |= 0x80000;
    }

    public final void onCommand(int command)
    {
        long now = System.currentTimeMillis();
        // Several incoming codes are folded into the five handled cases below.
        if(command == 56)
            command = 11;
        if(command == 50)
            command = 10;
        if(command == 53)
            command = 1;
        if(command == 52)
            command = 12;
        if(command == 54)
            command = 13;
        ListItem item = (ListItem)items.elementAt(selectedIndex);

        game.requestRedraw();
        
        switch(command)
        {
        // Only enabled items react. The host callback runs before any screen change to the item's
        // targetScreen.
        case 1:
        case 4:
            if(item.enabled)
            {
                host.onItemSelected(selectedIndex, item.actionCode, item.id);
                if(item.targetScreen != 0)
                    host.changeScreen(item.targetScreen);
            }
            break;

        case 2:
        case 3:
            if(backScreen != 0)
            {
                // host.running is set before leaving for the back screen.
                host.running = true;
                host.changeScreen(backScreen);
            }
            break;

        // The header's left and right marks are used as screen ids for commands 12 and 13.
        case 12:
            if(headerItem.leftMark != 0)
                host.changeScreen(headerItem.leftMark);
            break;

        case 13:
            if(headerItem.rightMark != 0)
                host.changeScreen(headerItem.rightMark);
            break;

        case 10:
        case 11:
            // Loops until it lands on an item without flag 0x20000. Moving past either end wraps:
            // going up from 0 selects the last item with the window at the bottom, and going down
            // from the last item selects 0 with the window at the top.
            do
            {
                if(command == 10)
                {
                    // With list flag 0x20000 the highlight is hidden, and each key scrolls the
                    // window by one row. Example: offset 3 with 5 rows; up sets the selection to 2
                    // and the offset to 2.
                    if((flags & 0x20000) != 0)
                        selectedIndex = scrollOffset;
                    selectedIndex--;
                    if(selectedIndex < 0)
                    {
                        selectedIndex = itemCount - 1;
                        scrollOffset = itemCount - visibleCount;
                    } else
                    if(selectedIndex < scrollOffset)
                        scrollOffset--;
                } else
                {
                    // Example for the flagged case going down: offset 3 with 5 rows sets the
                    // selection to 7, then 8, which is past the window, so the offset becomes 4.
                    if((flags & 0x20000) != 0)
                        selectedIndex = scrollOffset + visibleCount - 1;
                    selectedIndex++;
                    if(selectedIndex >= itemCount)
                    {
                        selectedIndex = 0;
                        scrollOffset = 0;
                    } else
                    if(selectedIndex >= scrollOffset + visibleCount)
                        scrollOffset++;
                }
            } while((((ListItem)items.elementAt(selectedIndex)).flags & 0x20000) != 0);
            // Resetting selectionTime and startTime makes onTick wait another 500 ms, then restart
            // drawLabel for the new item.
            selectionTime = now;
            ((ListItem)items.elementAt(selectedIndex)).startTime = 0L;
            host.selectedRow = selectedIndex;
            break;
        }
    }

    public final void onPointerEvent(int event)
    {
        // scrolling stays true while the pointer is held. A drag step below clears it, which hides
        // the highlight in onTick.
        scrolling = event != 2 && game.pressed;
        long now = System.currentTimeMillis();
        // Touches in the first 200 ms after the host screen is shown are ignored.
        if(now - host.shownAt >= 200L)
        {
            // Division truncates toward zero, so a touch slightly above listY would give row 0.
            // That is why the raw difference is also checked for being negative.
            int row = (game.lastTouchY - listY) / rowHeight;
            // Touches outside x 42..318 or outside the rows clear game.pressed, so the later
            // release does not activate anything.
            if(row >= visibleCount || game.lastTouchY - listY < 0 || game.touchDownX < 42 || game.touchDownX > 318)
            {
                row = -1;
                game.pressed = false;
            }
            if(event == 0 && row >= 0)
                host.selectedRow = selectedIndex = row + scrollOffset;
            // Release activates only if the press stayed on the list. It tests the selected item,
            // not the released row.
            if(event == 2 && game.pressed && row >= 0 && (((ListItem)items.elementAt(selectedIndex)).flags & 0x20000) == 0)
                game.notifyBoth(1);
            if(event == 1)
            {
                int dy;
                // A finger moving down by a full row scrolls the window up one row and keeps the
                // selection inside it. At the top, the selection moves down instead. lastTouchY
                // advances by one row, so each row of motion gives one step.
                if((dy = game.pointerY - game.lastTouchY) >= rowHeight)
                {
                    if(scrollOffset > 0)
                    {
                        scrollOffset--;
                        if(selectedIndex >= scrollOffset + visibleCount)
                            selectedIndex--;
                    } else
                    if(selectedIndex < itemCount - 1 && selectedIndex < (scrollOffset + visibleCount) - 1)
                        selectedIndex++;
                    game.lastTouchY += rowHeight;
                    scrolling = false;
                } else
                if(dy <= -rowHeight)
                {
                    if(scrollOffset < itemCount - visibleCount)
                    {
                        scrollOffset++;
                        if(selectedIndex < scrollOffset)
                            selectedIndex++;
                    } else
                    if(selectedIndex > 0 && selectedIndex > scrollOffset)
                        selectedIndex--;
                    game.lastTouchY -= rowHeight;
                    scrolling = false;
                }
            }
        }
    }

    public final void onTick()
    {
        long now = System.currentTimeMillis();
        boolean allowSelect = now - host.shownAt >= 200L;
        
        // If the clock has gone backwards, shownAt is reset so the 200 ms wait cannot stall
        // forever.
        if(now - host.shownAt < 0L)
            host.shownAt = now;
        
        game.largeText.selectSlot(0xffffff, 0, 0);
        int markTextWidth = 0;
        if(radioMarks == 1)
            markTextWidth = game.getFontHeight() - 2;
        game.clearScreen();
        // Measured once after each layout. textX is the left edge of the text, from the widest
        // text or subtext.
        if(textX < 0)
        {
            pad = 0;
            int maxTitleWidth = 0;
            for(int i = 0; i < itemCount; i++)
            {
                ListItem item = (ListItem)items.elementAt(i);
                int mainWidth;
                if((mainWidth = game.measureString(item.text)) > maxTitleWidth)
                    maxTitleWidth = mainWidth;
                int subWidth;
                if((subWidth = game.measureString(item.subtext)) > maxTitleWidth)
                    maxTitleWidth = subWidth;
            }

            // With flag 0x200000 the text block is centred, but never left of the mark and
            // decoration columns. Example: widest 200, no mark or icon gives (276-200+24)>>1 = 50,
            // and adding 42 gives 92. Without the flag it is 24+42 = 66.
            textX = (276 - maxTitleWidth + 24 + markTextWidth + iconWidth) >> 1;
            if(textX < markTextWidth + 24 + iconWidth || (flags & 0x200000) == 0)
                textX = markTextWidth + 24 + iconWidth;
            textX += 42;
        }
        if(allowSelect)
        {
            game.drawCasinoInfo(true, 63);
            game.largeText.selectSlot(0xffffff, 0, 0);
            int rowY = this.listY;
            int circlePenColor = 0;
            int circleFillColor = 0;
            // Text width is limited to the right edge at x 316.
            int maxWidth = 264 - (textX - 42);
            for(int i = this.scrollOffset; i < this.scrollOffset + this.visibleCount; i++)
            {
                int columnW = maxWidth;
                ListItem item = (ListItem)this.items.elementAt(i);

                highlightSelection = true;
                // While the pointer is down, the highlight shows only if the press is still held
                // without a drag.
                if(game.pointerDown && (!game.pressed || !scrolling))
                    highlightSelection = false;
                if((item.flags & 0x20000) != 0)
                    highlightSelection = false;
                if((flags & 0x20000) != 0)
                    highlightSelection = false;
                // The decoration is centred vertically within the row height before spare space
                // was added.
                host.drawItemDecoration(host.activeScreenId, true, rowY + (baseRowHeight - iconHeight >> 1), i);
                if(textX + columnW > 316)
                    columnW = 316 - textX;
                if(selectedIndex == i && highlightSelection)
                {
                    if(radioMarks != 0)
                        if(checkedIndex == i)
                        {
                            // Colour -1 means the circle is drawn unfilled, as the last argument
                            // to drawCircle shows.
                            circleFillColor = 0xdebe39;
                            circlePenColor = 0xdebe39;
                        } else
                        {
                            circleFillColor = -1;
                            circlePenColor = 0xffffff;
                        }
                    game.largeText.selectSlot(item.selectedBack, item.selectedText, 0);
                    // For the first 500 ms after a selection change, plain truncated text is
                    // drawn. After that, drawLabel is used with startTime and frame set on its
                    // first call.
                    if(now - selectionTime > 500L)
                    {
                        if(item.startTime == 0L) {
                            item.startTime = now;
                            item.frame = 0;
                        }
                        game.drawLabel(item, textX, rowY + 3 + indent, columnW, 0x14);
                    } else
                    {
                        game.drawTruncatedText(item.text, textX, rowY + 3 + indent, columnW, 0x14);
                    }
                } else
                {
                    if(checkedIndex == i)
                    {
                        circleFillColor = 0xdebe39;
                        circlePenColor = 0;
                    } else
                    {
                        circleFillColor = -1;
                        circlePenColor = 0;
                    }
                    game.largeText.selectSlot(item.normalBack, item.normalText, 0);
                    game.drawTruncatedText(item.text, textX, rowY + 3 + indent, columnW, 0x14);
                }
                // The circle sits in the mark column, left of the text by 12 pixels plus the
                // decoration width.
                if(radioMarks == 1)
                {
                    int circleCenterX = (textX - 12 - (markTextWidth >> 1)) - iconWidth;
                    int circleCenterY = rowY + (baseRowHeight >> 1);
                    game.drawCircle(circleCenterX, circleCenterY, (markTextWidth >> 1) - 1, circlePenColor, circleFillColor, circleFillColor != -1);
                }
                rowY += rowHeight;
            }
        }
        int hudArrowColor = -1;
        // Arrow soft key colour is 0 only when backScreen is set, and -1 otherwise.
        if(backScreen != 0)
        {
            hudArrowColor = 0;
        }
        items.elementAt(selectedIndex);
        int hudSeparatorColor = -1;
        int titleColor;
        // A positive marker on the selected item becomes the separator colour; list flag 0x10
        // overrides it with 1.
        if((titleColor = ((ListItem)items.elementAt(selectedIndex)).marker) > 0)
            hudSeparatorColor = titleColor;
        if((flags & 0x10) != 0)
            hudSeparatorColor = 1;
        game.drawSoftKeys(0xffffff, hudArrowColor, hudSeparatorColor, 0);
    
        if(allowSelect)
        {
            // The header is drawn again with 0x4000 added. Side arrows appear only when the list
            // overflows.
            game.drawHeader(headerItem, headerItem.flags | 0x4000);
            if(hasMore)
                game.drawSideArrows(itemCount, scrollOffset, visibleCount, 180, 64 + infoHeight, 468 - infoHeight);
        }
        
        // Asks for the next tick in 50 ms, which keeps this drawing loop running.
        game.scheduleTick(50L, true);
    }

    public final void setItemColors(int index, int selectedText, int normalText)
    {
        ListItem item = (ListItem)items.elementAt(index);
        item.selectedText = selectedText;
        item.normalText = normalText;
    }

    /**
     * Sets checkedIndex to the first item whose id equals group, or -1 when none matches. onTick
     * gives that row the filled gold circle.
     */
    public final void markChecked(int group)
    {
        checkedIndex = 0;
        ListItem item;
        for(; checkedIndex < items.size(); checkedIndex++)
        {
            item = (ListItem)items.elementAt(checkedIndex);
            if(item.id == group)
                return;
        }

        checkedIndex = -1;
    }

    public final void addItem(ListItem item)
    {
        items.addElement(item);
        // Each item takes the icon index current in game.menuState at the moment it is added.
        item.iconIndex = game.menuState.nextItemIcon;
    }

    public final void setStartIndex(int index)
    {
        startIndex = index;
    }

    public final void onRelease(int releaseEvent)
    {
    }

}
