/**
 * Runs the table screen on a 100 ms tick and turns key and button codes into numbered game
 * actions. onTick advances the lane controllers by a clamped frame time and refills idle computer
 * bankrolls. It then paints the table, a table rotation or the renderer's phase 2 menu, updates
 * the front popup and schedules the next tick. onCommand routes keys to the front popup when it
 * owns input. A back command clears all popups and returns to the saved screen. Other keys map to
 * action codes on the game state.
 */
final class TickHandler extends EventHandler
{
    /**
     * Time of the previous tick, used to measure elapsed time.
     */
    public long lastFrame;
    public long now;
    public BaccaratTable view;
    
    /**
     * In phase 0, event 0 runs up to 19 passes while no next screen is pending. Each pass moves
     * the front popup's timestamp 101 ms back and sends command 2.
     */
    public final void onEvent(int event) {
        if (this.game.gameState.phase == 0) {
            if (event == 0) {
                int tries = 20;
                while (this.game.nextScreen == null && --tries > 0) {
                    if (this.game.popups.size() != 0) {
                        ((Popup)this.game.popups.firstElement()).timestamp = System.currentTimeMillis() - 101L;
                    }
                    this.onCommand(2);
                }
            }
            if (this.game.gameState.table.mode == 4) {
                this.game.tournamentActive = true;
            }
        }
    }
    
    public final void onRelease(int key) {
    }
    
    public final void onCommand(int command) {
        final Context gameState = this.game.gameState;
        // Keys go straight to the front popup when one is showing and the game is in phase 2, or
        // in phase 0 with table mode 0 or 3.
        if ((this.game.popups.size() == 0 || (gameState.table.mode != 0 && gameState.table.mode != 3 || gameState.phase != 0)) && (this.game.popups.size() == 0 || gameState.phase != 2)) {
            // In table mode 1, commands 2 and 3 act at once as action 1700.
            if (gameState.table.mode == 1 && (command == 2 || command == 3)) {
                gameState.handleAction(1700);
                return;
            }
            // Other keys go to a showing popup, and a positive reply sends action 1800.
            if (this.game.popups.size() != 0 && command != 3 && command != 2) {
                if (((Popup)this.game.popups.firstElement()).handleKey(command) > 0) {
                    gameState.handleAction(1800);
                }
                if (this.game.popupsChanged) {
                    this.game.requestRedraw();
                }
                return;
            }
            // Commands 2 and 3 stop any rotation, step helpItem back, empty the popup list and
            // return to the saved screen.
            if (command == 2 || command == 3) {
                gameState.rotating = 0;
                --gameState.helpItem;
                while (this.game.popups.size() != 0) {
                    this.game.popupsChanged = true;
                    this.game.popups.removeElementAt(0);
                }
                this.game.menuState.changeScreen(this.game.gameState.returnScreen);
                return;
            }
            // While the tables rotate, further commands are ignored.
            if (gameState.rotating != 0) {
                return;
            }
            // Keys 48..57 map in order to actions 1000..1009, e.g. 52 to 1004, and 10..13 map to
            // 1300..1600.
            switch (command) {
                case 10: {
                    gameState.handleAction(1300);
                    break;
                }
                case 11: {
                    gameState.handleAction(1400);
                    break;
                }
                case 12: {
                    gameState.handleAction(1500);
                    break;
                }
                case 13: {
                    gameState.handleAction(1600);
                    break;
                }
                case 35: {
                    gameState.handleAction(1200);
                    break;
                }
                case 48: {
                    gameState.handleAction(1000);
                    break;
                }
                case 49: {
                    gameState.handleAction(1001);
                    break;
                }
                case 50: {
                    gameState.handleAction(1002);
                    break;
                }
                case 51: {
                    gameState.handleAction(1003);
                    break;
                }
                case 52: {
                    gameState.handleAction(1004);
                    break;
                }
                case 53: {
                    gameState.handleAction(1005);
                    break;
                }
                case 54: {
                    gameState.handleAction(1006);
                    break;
                }
                case 55: {
                    gameState.handleAction(1007);
                    break;
                }
                case 56: {
                    gameState.handleAction(1008);
                    break;
                }
                case 57: {
                    gameState.handleAction(1009);
                    break;
                }
            }
            if (3 == command || 2 == command) {
                gameState.handleAction(1700);
            }
            // Commands 1 and 4 return to the saved screen in phase 2 and send action 1800
            // otherwise.
            if (4 == command || 1 == command) {
                if (gameState.phase == 2) {
                    this.game.menuState.changeScreen(this.game.gameState.returnScreen);
                    return;
                }
                gameState.handleAction(1800);
            }
            // Chip commands 1001..1008 select chip 0..7.
            if (command >= 1001 && command <= 1008) {
                this.game.pressedChip = command - 1001;
                return;
            }
            if (command == 1010 || (command >= 1011 && command <= 1013)) {
                gameState.handleAction(command);
            }
        }
        else {
            ((Popup)this.game.popups.firstElement()).handleKey(command);
        }
    }
    
    public final void onKeyReleased() {
    }
    
    public final void onTick() {
        final Context gameState = this.game.gameState;
        final Table table = gameState.table;
        // A negative elapsed time, or one over a second, becomes 100 ms. That covers the first
        // tick, when lastFrame is 0, so lanes never jump by a huge step.
        final long now = this.now = System.currentTimeMillis();
        long elapsed = now - this.lastFrame;
        if (elapsed < 0L) {
            elapsed = 100L;
        }
        if (elapsed > 1000L) {
            elapsed = 100L;
        }
        this.lastFrame = now;
        if (gameState.phase == 2) {
            gameState.renderer.drawMenu(gameState, this.view);
            // The first tick in phase 2 marks the intro as shown, saves options and queues message
            // 463 once.
            if (gameState.chartIntroShown == 0) {
                gameState.chartIntroShown = 1;
                this.game.saveOptions(0);
                gameState.messages.parseInput(0, 463);
            }
            if (0 != gameState.messages.active && 0 == gameState.messages.finished) {
                gameState.messages.showMessage();
            }
        }
        if (gameState.phase == 0) {
            // If any table has a joined human, only the first such table updates; otherwise all
            // three do.
            int active = -1;
            for (int tableIndex = 0; tableIndex < 3; ++tableIndex) {
                if (table.tables[tableIndex].humanJoined != 0) {
                    active = tableIndex;
                    break;
                }
            }
            for (int tableIndex = 0; tableIndex < 3; ++tableIndex) {
                if (active == -1 || tableIndex == active) {
                    table.tables[tableIndex].update(gameState, elapsed, tableIndex);
                }
            }
            if (table.mode != 4) {
                // Entries no lane holds recover a twentieth of their maximum while below it
                for (int i = 1; i <= 40; ++i) {
                    boolean held = false;
                    for (int tableIndex = 0; tableIndex < 3; ++tableIndex) {
                        final LaneController controller = table.tables[tableIndex];
                        for (int k = 0; k < 3; ++k) {
                            if (i == controller.lanes[k].playerId) {
                                held = true;
                            }
                        }
                    }
                    if (!held) {
                        final AiStats aiStats = table.aiState;
                        if (i >= 0 && i != 0 && i < 41) {
                            final int standard = AiStats.standardBankroll(i);
                            // e.g. a standard of 1000 adds 50 per tick while below it, so 990
                            // becomes 1040.
                            final int increment = standard / 20;
                            final int value = aiStats.players[i].bankroll.value;
                            if (value < standard) {
                                aiStats.players[i].bankroll.value = value + increment;
                            }
                        }
                    }
                }
            }
            if (this.game.nextScreen == null) {
                // A table with a joined human is painted unrotated; otherwise the bet controls are
                // hidden and currentTable is clamped to 0..2.
                final int index = table.findJoinedTable();
                if (index >= 0 && index < 3) {
                    if (this.game.getNextScreen() != null) {
                        return;
                    }
                    this.view.paint(0, index);
                }
                else {
                    gameState.buttons.active = 0;
                    gameState.betDial.active = 0;
                    gameState.insurancePanel.active = 0;
                    gameState.prompt.shown = 0;
                    byte tableIndex = gameState.currentTable;
                    if (tableIndex < 0) {
                        tableIndex = 0;
                    }
                    if (tableIndex > 2) {
                        tableIndex = 2;
                    }
                    gameState.currentTable = tableIndex;
                    // A rotation lasts four ticks and paints both tables at each step. In the
                    // first branch, step 1 paints the old table at -270 and the new at 90; step 4
                    // paints them at 0 and 360.
                    if (gameState.rotating != 0) {
                        ++gameState.rotationStep;
                        final int fromAngle;
                        final int toAngle;
                        // Moving from rotateFrom down by one, or from 0 to 2, uses the reverse
                        // angles; e.g. step 1 gives 270 and -90.
                        if (gameState.rotateFrom - gameState.rotateTo != 1 && (gameState.rotateFrom != 0 || gameState.rotateTo != 2)) {
                            fromAngle = gameState.rotationStep * 90 - 360;
                            toAngle = fromAngle + 360;
                        }
                        else {
                            fromAngle = (byte)(4 - gameState.rotationStep) * 90;
                            toAngle = fromAngle - 360;
                        }
                        this.view.paint(fromAngle, gameState.rotateFrom);
                        this.view.paint(toAngle, gameState.rotateTo);
                        if (gameState.rotationStep == 4) {
                            gameState.rotating = 0;
                        }
                        this.view.drawSelector(-1);
                    }
                    else {
                        this.view.paint(0, tableIndex);
                        this.view.drawSelector(tableIndex);
                    }
                }
            }
        }
        // Buttons are cleared before the front popup updates.
        if (this.game.popups.size() != 0) {
            this.game.clearButtons();
            ((Popup)this.game.popups.firstElement()).update();
        }
        // Asks the game for the next tick in 100 ms.
        this.game.scheduleTick(100L, true);
    }
    
    /**
     * Each handler creates its own table view.
     */
    public TickHandler(final CasinoMidlet game) {
        super(game);
        this.view = new BaccaratTable();
    }
}
