/**
 * Shows a titled block of wrapped text that can scroll, with soft-key navigation, driven by the
 * screen's key, pointer and tick callbacks. onTick draws the frame, lays the text out through
 * wrapText and schedules the next tick 50 ms ahead. It also applies the scroll requests recorded
 * by onCommand, and the easing and fling momentum started by onPointerEvent. Text, arrows and
 * scrolling appear only once 200 ms have passed since the screen was shown. Commands are ignored
 * until two such frames have been drawn, and the second of them also runs the screen's load step.
 * scrollOffset may pass the content bounds during a drag and is eased back afterwards.
 */
final class ScrollView extends EventHandler {
    private ScreenBase screen;
    private ListItem header;
    private String text;
    private boolean scrollUpPressed;
    private boolean scrollDownPressed;
    /**
     * Bit 8192 selects the full-width layout and bit 32768 centres the text. The header receives
     * the same flags with bit 4096 set.
     */
    private int flags;
    /**
     * Pixels scrolled from the top. During drags and easing it may be negative or larger than
     * contentHeight - viewHeight.
     */
    private int scrollOffset;
    private int viewHeight;
    /**
     * Height reported by wrapText for the laid-out text. It starts at -1, so nothing can scroll
     * before the first layout.
     */
    private int contentHeight;
    private boolean dragging;
    /**
     * Fling speed in pixels per tick. It is set when the pointer is released and shrinks by 20%
     * each tick.
     */
    private int velocity;
    private boolean upHeld;
    private boolean downHeld;
    /**
     * The last four drag samples, oldest at index 0, used to compute the fling speed on release.
     */
    private int[] dragTimes = new int[4];
    private int[] dragPositions = new int[4];
    private int backTarget;
    private int selectTarget;
    private int selectLabel;
    private int backLabel;
    /**
     * Counts frames drawn after the 200 ms delay; commands wait until it reaches 2.
     */
    private int frameCount;
    private int hudHeight;

    /**
     * Any such event ends a drag and releases held scroll keys; fling velocity is kept.
     */
    public final void onEvent(int event) {
        dragging = false;
        downHeld = false;
        upHeld = false;
    }

    public final void onKeyReleased() {
        downHeld = false;
        upHeld = false;
    }

    public final void onCommand(int command) {
        if (frameCount < 2) return;
        // Raw codes are mapped onto the commands handled below. 50 and 56 scroll up and down, 53
        // selects, and 52 and 54 go to the header's left and right targets. On screen 76, 35 also
        // acts as back.
        if (screen.activeScreenId == 76 && command == 35) command = 2;
        if (command == 56) command = 11;
        if (command == 50) command = 10;
        if (command == 53) command = 1;
        if (command == 52) command = 12;
        if (command == 54) command = 13;
        // Soft keys 4 and 3 act as select and back only while that label is shown; -1 means no
        // label.
        if (command == 4) {
            if (selectLabel == -1) return;
            command = 1;
        }
        if (command == 3) {
            if (backLabel == -1) return;
            command = 2;
        }
        if (command == 2) {
            // A zero target leaves back, select and the header targets without effect.
            if (backTarget != 0) {
                screen.running = true;
                screen.changeScreen(backTarget);
                return;
            }
        } else if (command == 1) {
            if (selectTarget != 0) {
                screen.changeScreen(selectTarget);
                if (game.tableScreen != null) return;
            }
        } else if (command == 12) {
            if (header.leftMark != 0) {
                screen.changeScreen(header.leftMark);
                if (game.tableScreen != null) return;
            }
        } else if (command == 13) {
            if (header.rightMark != 0) {
                screen.changeScreen(header.rightMark);
                if (game.tableScreen != null) return;
            }
        } else if (command == 10) {
            // Scrolling happens in onTick, 32 pixels per tick while the key is held. The pressed
            // flag makes even a short tap move the text once.
            scrollUpPressed = true;
            upHeld = true;
            game.requestRedraw();
            return;
        } else if (command == 11) {
            scrollDownPressed = true;
            downHeld = true;
            game.requestRedraw();
            return;
        }
    }

    public final void onTick() {
        long currentTime = System.currentTimeMillis();
        // The flag turns true once 200 ms have passed since shownAt. A clock reading earlier than
        // shownAt resets shownAt to now.
        boolean isFirstRender = currentTime - screen.shownAt >= 200L;
        if (currentTime - screen.shownAt < 0L) {
            screen.shownAt = currentTime;
        }
        // frameCount counts only visible frames, and the load step runs on the second of them.
        if (isFirstRender && ++frameCount == 2) {
            screen.runLoadStep(screen.activeScreenId);
        }
        int headerHeight = game.drawHeader(header, header.flags);
        // The full-width layout paints the whole 360 by 640 area and puts the casino info under
        // the header. The other layout places it at a fixed top of 63.
        if ((flags & 8192) != 0) {
            game.setColor(16777215);
            game.fillRect(0, 0, 360, 640);
            hudHeight = game.drawCasinoInfo(true, headerHeight);
        } else {
            game.clearScreen();
            if (isFirstRender) hudHeight = game.drawCasinoInfo(true, 63);
        }
        if (isFirstRender) {
            game.smallText.selectSlot(16777215, 0, 0);
            // Key scrolling applies only when the text is taller than the view.
            if (contentHeight > viewHeight) {
                if (upHeld || scrollUpPressed) {
                    scrollOffset -= 32;
                    scrollUpPressed = false;
                }
                if (downHeld || scrollDownPressed) {
                    scrollOffset += 32;
                    scrollDownPressed = false;
                }
            }
            game.smallText.selectSlot(16777215, 0, 0);
            int left;
            int top;
            int width;
            int height;
            // The full-width text area lies between the header plus info bar and the soft-key bar.
            // Otherwise it is a fixed 270-pixel column starting at x 45.
            if ((flags & 8192) != 0) {
                left = 3;
                top = headerHeight + hudHeight + 2;
                width = 354;
                height = 640 - hudHeight - headerHeight - game.softKeyBarHeight - 2;
            } else {
                left = 45;
                top = 65 + hudHeight;
                width = 270;
                height = 466 - hudHeight;
            }
            game.wrapped = true;
            // 20 and 17 are the MIDP anchors TOP|LEFT and TOP|HCENTER. Centring moves x to 180,
            // the middle of the 360-pixel width.
            int anchor = 20;
            // centred text
            if ((flags & 32768) != 0) {
                anchor = 17;
                left = 180;
            }
            viewHeight = height;
            // wrapText draws at the current offset and returns the full text height, which the
            // bounds checks below compare against viewHeight.
            contentHeight = game.wrapText(true, text, left, top, width, height, scrollOffset, 0, 4, 0, anchor, -1);
        }
        game.drawSoftKeys(16777215, backLabel, selectLabel, 0);
        if (isFirstRender) {
            game.drawHeader(header, header.flags | 16384);
            int arrowTop;
            int arrowBottom;
            if ((flags & 8192) != 0) {
                arrowTop = headerHeight + 1;
                arrowBottom = 640 - game.softKeyBarHeight - headerHeight - 2;
            } else {
                arrowTop = 64;
                arrowBottom = 468;
            }
            // The first argument is 3 when the text can scroll and 1 otherwise. The second is 0 at
            // the top, 2 at or past the bottom, and 1 in between.
            game.drawSideArrows(contentHeight > viewHeight ? 3 : 1,
                    scrollOffset <= 0 ? 0 : scrollOffset + viewHeight >= contentHeight ? 2 : 1,
                    1, 180, arrowTop + hudHeight, arrowBottom - hudHeight);
        }
        // ease back inside the bounds and apply fling momentum
        if (!dragging && contentHeight > viewHeight) {
            int overshoot = 0;
            if (scrollOffset < 0) overshoot = -scrollOffset;
            // Overshoot is positive above the top and negative past the bottom. With content 1000,
            // view 400 and offset 650, it is -50.
            if (scrollOffset > contentHeight - viewHeight) overshoot = -(scrollOffset - contentHeight + viewHeight);
            if (overshoot != 0) {
                // Each tick closes 40% of the gap, at least one pixel: an offset of 650 moves to
                // 630, then to 618.
                int delta = overshoot * 40 / 100;
                if (delta == 0) delta = overshoot < 0 ? -1 : 1;
                scrollOffset += delta;
            }
            if (velocity != 0) {
                int oldVel = velocity;
                // Momentum keeps 80% per tick, truncated toward zero: 25, 20, 16, 12, 9.
                velocity = velocity * 80 / 100;
                if (oldVel == velocity) velocity = 0;
                scrollOffset += velocity;
            }
        }
        game.scheduleTick(50L, true);
    }

    public final void onPointerEvent(int event) {
        switch (event) {
            case 0:
                if (contentHeight > viewHeight) {
                    dragging = true;
                    // All four samples start at the touch point, so a release without any moves
                    // gives zero fling.
                    for (int index = 0; index < 4; ++index) {
                        dragTimes[index] = (int) game.lastEventTime;
                        dragPositions[index] = game.pointerY;
                    }
                }
                break;
            case 1:
                if (dragging) {
                    int diff = game.pointerY - game.prevTouchY;
                    // Beyond the bounds, the text moves half as far as the finger, like a rubber
                    // band.
                    if (scrollOffset < 0 || scrollOffset > contentHeight - viewHeight) diff /= 2;
                    scrollOffset -= diff;
                    for (int index = 1; index < 4; ++index) {
                        dragTimes[index - 1] = dragTimes[index];
                        dragPositions[index - 1] = dragPositions[index];
                    }
                    dragTimes[3] = (int) game.lastEventTime;
                    dragPositions[3] = game.pointerY;
                }
                break;
            case 2:
            case 3:
                if (dragging) {
                    // Speed is in pixels per 50 ms tick. A 100-pixel downward drag over 200 ms
                    // gives -25, scrolling back toward the top.
                    int elapsed = (int) System.currentTimeMillis() - dragTimes[0];
                    int moved = dragPositions[3] - dragPositions[0];
                    if (elapsed > 0) velocity = -moved * 50 / elapsed;
                    dragging = false;
                }
                break;
            default:
                break;
        }
        // On a release with no press and no vertical swipe, a horizontal swipe sends 13 for swipeX
        // -1 and 12 otherwise. These are the codes onCommand uses for the header's right and left
        // targets.
        if (event == 2) {
            if (!game.pressed && game.swipeY == 0) {
                if (game.swipeX != 0) {
                    if (game.swipeX == -1) {
                        game.notifyBoth(13);
                    } else {
                        game.notifyBoth(12);
                    }
                }
            }
        }
    }

    public ScrollView(CasinoMidlet game, ScreenBase screen, String title, String text, int backTarget, int backLabel, int selectTarget, int selectLabel, int flags) {
        super(game);
        // A backTarget or selectTarget of 0 means no navigation, and a label of -1 disables that
        // soft key's command.
        this.flags = flags;
        this.screen = screen;
        this.header = new ListItem(title, null, 0, 0, 0, this.flags | 4096);
        this.text = text;
        this.backTarget = backTarget;
        this.selectTarget = selectTarget;
        this.scrollOffset = 0;
        this.contentHeight = -1;
        this.dragging = false;
        this.velocity = 0;
        this.scrollUpPressed = false;
        this.scrollDownPressed = false;
        this.selectLabel = selectLabel;
        this.backLabel = backLabel;
        this.frameCount = 0;
    }
}
