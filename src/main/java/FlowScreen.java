/*
 * Drives the menu and screen flow of a blackjack game: createScreen turns a numeric screen id into
 * a splash, list menu or scrolling text view. Some ids only change game state and then hand off to
 * another id, either through changeScreen or by looping with a new id. onItemSelected applies the
 * action code and value carried by the ListItem the user picks, often setting fields that the next
 * createScreen pass reads. drawItemDecoration and drawItemIcon paint each list row, and
 * drawTitleArt paints the title backdrop. runLoadStep builds the shared Context that most screens
 * rely on, so its step 2 must have run before any screen past the splashes is created.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

final class FlowScreen extends ScreenBase {

    /**
     * Holds the id chosen by case 52, which charges the entry fee and picks 77 or 80; every
     * createScreen pass resets it to 0.
     */
    private int nextScreen;
    /**
     * Cached from game.gameState at the start of each pass, together with the next three fields;
     * all four stay null until runLoadStep step 2 has created the Context.
     */
    private Context ctx;
    private Table table;
    private AiStats stats;
    private LaneController playerSeat;
    /**
     * Scratch reference to a player record from stats.players; index 45 is the record this class
     * treats as the human player, as its lanes are vacated when the human leaves a table.
     */
    private Counter playerEntry;
    /**
     * Rules of the table currently shown, read only when building the rule summary screen (41).
     */
    private RenderSettings rules;
    /**
     * Cleared on every createScreen pass; it collects the about text and the tournament info page,
     * so its contents only last until the next screen is built.
     */
    public StringBuffer labelBuffer;
    /**
     * Used only to measure a label plus its value when padding the tournament info lines; it never
     * reaches the screen itself.
     */
    public StringBuffer valueBuffer;
    /**
     * Screen history, shifted on every createScreen pass including redirect passes: current
     * becomes previous and previous becomes older, so olderScreenId is always two screens back.
     */
    private int currentScreenId;
    private int previousScreenId;
    private int olderScreenId;
    /**
     * Last of the root screens 4, 37, 56 or 161 that was entered; the options menu returns here,
     * and it decides whether main-menu-only items and menu music appear.
     */
    private int menuRootScreen;
    /**
     * Screen that the quit confirmation (303) goes back to; set by the main menu (4) and the
     * first-run sound menu (64).
     */
    private int quitReturnScreen;
    /**
     * Back target of the help index (257), set by whichever menu last offered a help item.
     */
    private int helpReturnScreen;
    /**
     * Target of the pause menu's resume item: 38 for a casino table and 57 for a tournament.
     */
    private int resumeScreen;
    private int exitScreen;
    /**
     * Help topic index set by action 65; screen 259 shows title string 93 plus this value and body
     * string 97 plus this value.
     */
    private int helpTopic;
    /**
     * True only while the more-games screen (84) offers to continue to screen 85.
     */
    private boolean moreGamesEnabled;
    /**
     * Row highlighted in the casino picker. A tap on a different row moves it there, and a second
     * tap on the same row confirms; drawItemDecoration keeps it inside the visible window.
     */
    public int selectedIndex;
    /**
     * Screen that a confirmed casino choice opens, picked by table mode in cases 22, 33 and 50: 34
     * for modes 0 and 3, 51 for mode 4.
     */
    private int confirmScreen;

    /**
     * Adds a plain navigation item whose action code is 0, so onItemSelected changes no state for
     * it.
     */
    private void addItem(ItemListWidget menu, int textId, int targetScreen) {
        this.addItemWithAction(menu, textId, targetScreen, 0);
    }

    /**
     * Label text comes from string table 0. Callers assign nextItemIcon right before each call,
     * and every createScreen pass resets it to -1.
     */
    private void addItemWithAction(ItemListWidget menu, int textId, int targetScreen, int actionCode) {
        ListItem item = new ListItem(this.game.strings.get(0, textId), null, targetScreen, actionCode, 0, 4);
        menu.addItem(item);
    }

    /**
     * The item leads back to the options menu (screen 5) and carries itemId as its value; callers
     * pass the setting index, 0 to 2, there.
     */
    private void addOptionItem(ItemListWidget menu, int textId, int targetScreen, int actionCode, int itemId) {
        ListItem item = new ListItem(this.game.strings.get(0, textId), null, 5, actionCode, itemId, 4);
        menu.addItem(item);
    }

    /* Builds the screen for the given id. Ids that only redirect restart the loop with a new id. */
    protected final EventHandler createScreen(int screenId) {
        // Each iteration handles one screen id. Cases that redirect assign a new screenId and
        // continue, so the reset and history shift below run again for the new id. A null return
        // means the case handed control on through changeScreen or game.setScreen.
        while (true) {
            // Per-pass defaults; individual cases override menuShown or the cached references
            // where they need to.
            this.nextScreen = 0;
            this.ctx = null;
            this.table = null;
            this.stats = null;
            this.playerSeat = null;
            this.game.menuShown = false;
            this.game.titleShown = true;
            // -1 is the icon value the row drawing code treats as no icon, so a menu that sets no
            // icon gets none instead of the previous menu's last one.
            nextItemIcon = -1;

            // Before runLoadStep step 2 there is no Context and these references stay null. The
            // splash cases work without them, but most later cases dereference ctx and table
            // unchecked.
            if (this.game.gameState != null) {
                this.ctx = this.game.gameState;
                this.table = this.ctx.table;
                this.stats = this.table.aiState;
                this.playerSeat = this.table.tables[0];
                // Clears the message arguments so formatted text from the previous screen cannot
                // fill a placeholder of this one.
                this.ctx.message.clear();
            }

            // Example: going 4, then 5, then 8 leaves current 8, previous 5 and older 4; cases 8,
            // 9, 41 and 51 use these ids as back targets or to detect where the user came from.
            this.olderScreenId = this.previousScreenId;
            this.previousScreenId = this.currentScreenId;
            this.currentScreenId = screenId;
            this.activeScreenId = screenId;
            this.game.tournamentActive = false;

            // Only these ids become the menu root; submenus such as options (5) keep the root of
            // the menu they were opened from.
            if (screenId == 4 || screenId == 37 || screenId == 56 || screenId == 161) {
                this.menuRootScreen = screenId;
            }

            // Both buffers are emptied before any case appends to them.
            this.labelBuffer.setLength(0);
            this.valueBuffer.setLength(0);

            switch (screenId) {
                // First splash. It places the loading spinner and starts it, and runLoadStep step
                // 3 stops it; the id arguments chain this splash to screen 2.
                case 1:
                    this.game.spinnerX = 8192;
                    this.game.spinnerY = 14745;
                    this.game.spinning = true;
                    return new SplashScreen(this.game, this.game.menuState, 16777215, 1000L, 3000L, -1, 2, 2, "/c2m_logo.png", 256);
                case 2:
                    return new SplashScreen(this.game, this.game.menuState, 16777215, 1000L, 3000L, -1, 3, 3, "/gs60logo.png", 256);
                case 3:
                    // The last splash goes to 63 when a language was already chosen and to the
                    // language picker 88 on a first run.
                    return new SplashScreen(this.game, this.game.menuState, 16148238, 1000L, 3000L, -1, this.game.languageChosen ? 63 : 88, this.game.languageChosen ? 63 : 88, null, 65536);
                case 4: {
                    // Both the quit confirmation and the main menu's back target are 303, and 303
                    // returns here.
                    this.quitReturnScreen = screenId;
                    this.game.menuShown = true;
                    this.game.soundManager.loadMusic("/menu");
                    ItemListWidget mainMenu = new ItemListWidget(this.game, this.game.menuState, null, 303, 0, 0);
                    // Mode -1 means no mode is chosen yet. The play items set one through
                    // onItemSelected: action 37 gives mode 3 (37 - 34) and action 38 gives mode 4.
                    this.table.mode = -1;

                    nextItemIcon = 0;
                    this.addItemWithAction(mainMenu, 77, 33, 37);

                    nextItemIcon = 12;
                    this.addItemWithAction(mainMenu, 78, 45, 38);

                    nextItemIcon = 1;
                    this.addItem(mainMenu, 80, 5);

                    // The more-games item appears only when the application property is exactly
                    // "yes". Its icon is 4 or 7 depending on bit 0 of pendingReward, which screens
                    // 84 and 85 clear.
                    if ("yes".equals(this.game.getAppProperty("PROJ_GetMoreGames"))) {
                        nextItemIcon = ((this.game.pendingReward & 1) == 0) ? 4 : 7;
                        this.addItem(mainMenu, 83, 84);
                    }

                    this.helpReturnScreen = screenId;
                    nextItemIcon = 25;
                    this.addItem(mainMenu, 92, 257);

                    nextItemIcon = 30;
                    this.addItem(mainMenu, 81, 12);

                    nextItemIcon = 34;
                    this.addItem(mainMenu, 82, 303);

                    return mainMenu;
                }
                case 5: {
                    // The back target is the menu root, so options opened from a pause menu return
                    // to that pause menu.
                    ItemListWidget optionsMenu = new ItemListWidget(this.game, this.game.menuState,
                        this.game.strings.get(0, 80), this.menuRootScreen, 0, 8);

                    nextItemIcon = 26;
                    this.addItem(optionsMenu, 86, 11);

                    nextItemIcon = 27;
                    this.addItem(optionsMenu, 85, 10);

                    nextItemIcon = 1;
                    this.addItem(optionsMenu, 71, 87);

                    nextItemIcon = 8;
                    this.addItem(optionsMenu, 84, 6);

                    // The credit reset entry (screen 8) is offered only from the main menu, not
                    // while a game is paused.
                    if (this.menuRootScreen == 4) {
                        nextItemIcon = 29;
                        this.addItem(optionsMenu, 87, 8);
                    }

                    return optionsMenu;
                }
                case 6:
                // 64 is the first-run variant reached after choosing a language: its items lead to
                // the main menu and it has no back target. 6 is the normal variant inside options.
                case 64: {
                    int itemScreen;
                    int backScreen;
                    if (screenId == 64) {
                        this.quitReturnScreen = screenId;
                        backScreen = 0;
                        itemScreen = 4;
                    } else {
                        backScreen = 5;
                        itemScreen = 5;
                    }
                    ItemListWidget soundMenu = new ItemListWidget(this.game, this.game.menuState,
                        this.game.strings.get(0, 84), backScreen, 1, 8);

                    // Icon 6 marks the row that matches the current setting and 5 the other rows;
                    // the same pattern is used in the count mode, hint and language menus.
                    nextItemIcon = (this.ctx.soundOn != 0) ? 6 : 5;
                    soundMenu.addItem(new ListItem(this.game.strings.get(0, 90), null, itemScreen, 4, 1, 4));

                    nextItemIcon = (this.ctx.soundOn == 0) ? 6 : 5;
                    soundMenu.addItem(new ListItem(this.game.strings.get(0, 91), null, itemScreen, 5, 0, 4));

                    // The argument equals the value carried by the row matching the setting: 1 for
                    // the sound-on row (action 4), 0 for the sound-off row.
                    if (this.ctx.soundOn != 0) {
                        soundMenu.markChecked(1);
                    } else {
                        soundMenu.markChecked(0);
                    }

                    return soundMenu;
                }
                case 8:
                    // Credits are clamped to 2,000,000,000 before display so the formatted amount
                    // stays within that bound.
                    if (this.table.credits > 2000000000) {
                        this.table.credits = 2000000000;
                    }
                    // Argument 0 is the current balance and argument 1 is the fixed 5000 reset
                    // amount; both go through amount and text so they get the amount's formatting.
                    this.ctx.amount.setValue(this.table.credits);
                    this.ctx.amount.appendTo(this.ctx.text, 0, false);
                    this.ctx.message.args[0].setText(this.ctx.text.getText());

                    this.ctx.amount.setValue(5000);
                    this.ctx.amount.appendTo(this.ctx.text, 0, false);
                    this.ctx.message.args[1].setText(this.ctx.text.getText());

                    this.ctx.message.format(this.game.strings.get(0, 101));
                    // Shows the reset warning with previousScreenId and 9 as its two screen
                    // targets, so confirming goes on to screen 9, where the reset is done.
                    return new ScrollView(this.game, this.game.menuState,
                        this.game.strings.get(0, 87), this.ctx.message.result(), this.previousScreenId, 0, 9, 1, 200);
                case 9: {
                    // The confirmation view is built first, with olderScreenId as its target.
                    // Example: 5, then 8, then 9 makes olderScreenId 5, so the user lands back in
                    // options.
                    this.ctx.amount.setValue(5000);
                    this.ctx.amount.appendTo(this.ctx.text, 0, false);
                    this.ctx.message.args[0].setText(this.ctx.text.getText());

                    this.ctx.message.format(this.game.strings.get(0, 102));
                    ScrollView screen = new ScrollView(this.game, this.game.menuState,
                        null, this.ctx.message.result(), this.olderScreenId, 0, this.olderScreenId, 1, 192);

                    // The reset keeps savedCredits in step with the balance change. Example: a
                    // balance of 12000 lowers savedCredits by 7000, and a balance of 3000 raises
                    // it by 2000. In mode 3 the balance is held in player 45's bankroll, the same
                    // place cases 22 and 43 read it from.
                    if (this.table.mode == 3) {
                        int lockedCredits = this.table.aiState.players[45].bankroll.getValue();
                        this.game.savedCredits -= lockedCredits - 5000;
                        this.table.aiState.players[45].bankroll.setValue(5000);
                    } else {
                        this.game.savedCredits -= this.table.credits - 5000;
                        this.table.credits = 5000;
                    }
                    // The new balance is persisted before the view is returned.
                    this.game.saveOptions(0);
                    return screen;
                }
                case 10: {
                    // Its three rows carry actions 1 to 3, which onItemSelected maps to countMode
                    // 0 to 2.
                    ItemListWidget countModeMenu = new ItemListWidget(this.game, this.game.menuState,
                        this.game.strings.get(0, 85), 5, 1, 8);

                    nextItemIcon = (0 == this.ctx.countMode) ? 6 : 5;
                    this.addOptionItem(countModeMenu, 103, 5, 1, 0);

                    nextItemIcon = (1 == this.ctx.countMode) ? 6 : 5;
                    this.addOptionItem(countModeMenu, 104, 5, 2, 1);

                    nextItemIcon = (2 == this.ctx.countMode) ? 6 : 5;
                    this.addOptionItem(countModeMenu, 105, 5, 3, 2);

                    countModeMenu.markChecked(this.ctx.countMode);
                    return countModeMenu;
                }
                case 11: {
                    ItemListWidget hintMenu = new ItemListWidget(this.game, this.game.menuState,
                        this.game.strings.get(0, 86), 5, 1, 232);

                    // The first row (action 6) turns hints on and the second (action 7) turns them
                    // off; icon 6 goes to whichever matches hintLevel.
                    nextItemIcon = (0 == this.ctx.hintLevel) ? 5 : 6;
                    hintMenu.addItem(new ListItem(this.game.strings.get(0, 106), null, 5, 6, 1, 4));

                    nextItemIcon = (0 == this.ctx.hintLevel) ? 6 : 5;
                    hintMenu.addItem(new ListItem(this.game.strings.get(0, 107), null, 5, 7, 0, 4));

                    if (0 != this.ctx.hintLevel) {
                        hintMenu.markChecked(1);
                    } else {
                        hintMenu.markChecked(0);
                    }

                    return hintMenu;
                }
                case 12:
                    // The about text is string 108, then the version literal, then string 109, all
                    // in labelBuffer.
                    this.game.strings.readInto(this.labelBuffer, 0, 108);
                    this.labelBuffer.append("1.0.25");
                    this.game.strings.readInto(this.labelBuffer, 0, 109);
                    return new ScrollView(this.game, this.game.menuState,
                        this.game.strings.get(0, 81), this.labelBuffer.toString(), 4, 0, 4, 1, 232);
                case 14: {
                    // Restores the default chart rules each time this menu opens; screen 62 later
                    // configures the table from them.
                    this.ctx.chartRules.setDefaults();
                    ItemListWidget infoMenu = new ItemListWidget(this.game, this.game.menuState,
                        this.game.strings.get(0, 79), 257, 0, 8);

                    // Rows 66 and 67 carry action 35 (mode 1), the row leading to 36 with action
                    // 34 sets mode 0, and the last row (action 36) sets mode 2.
                    nextItemIcon = 21;
                    this.addItemWithAction(infoMenu, 110, 66, 35);

                    nextItemIcon = 22;
                    this.addItemWithAction(infoMenu, 111, 67, 35);

                    nextItemIcon = 24;
                    this.addItemWithAction(infoMenu, 112, 36, 34);

                    nextItemIcon = 25;
                    this.addItemWithAction(infoMenu, 113, 36, 36);

                    // Set to -1 so the help submenus, which pre-increment it, start on row 0.
                    this.ctx.helpItem = -1;
                    return infoMenu;
                }
                case 22:
                case 33:
                case 50: {
                    // Casino picker, shared by three ids; the table mode chosen earlier decides
                    // where back and confirm lead.
                    int backScreen = 0;
                    int confirmTarget = 0;

                    // Coming back from the pause menu in mode 3 moves player 45's bankroll into
                    // credits. Coming from the main menu only zeroes that bankroll.
                    if (this.previousScreenId == 37 && this.table.mode == 3) {
                        this.playerEntry = this.stats.players[45];
                        this.table.credits = this.playerEntry.bankroll.getValue();
                        this.playerEntry.bankroll.setValue(0);
                    } else if (this.previousScreenId == 4) {
                        this.playerEntry = this.stats.players[45];
                        this.playerEntry.bankroll.setValue(0);
                    }

                    // Mode 0 backs out to the info menu (14); mode 3 backs out to the main menu.
                    // Mode 4 returns to the tournament menu only when a tournament is saved, and
                    // confirms to the tournament info screen 51. Any other mode leaves both
                    // targets at 0.
                    switch (this.table.mode) {
                        case 0:
                            backScreen = 14;
                            confirmTarget = 34;
                            break;
                        case 3:
                            backScreen = 4;
                            confirmTarget = 34;
                            break;
                        case 4:
                            backScreen = (this.ctx.tournamentSaved == 0) ? 4 : 45;
                            confirmTarget = 51;
                            break;
                        default:
                            break;
                    }

                    ItemListWidget casinoMenu = new ItemListWidget(this.game, this.game.menuState,
                        this.game.strings.get(0, 149), backScreen, 0, 24);

                    nextItemIcon = 0;
                    // Stored for onItemSelected, which opens this screen when the highlighted row
                    // is tapped again.
                    this.confirmScreen = confirmTarget;
                    this.selectedIndex = 0;

                    // only casinos whose bit is set in the ownership mask are listed
                    for (int i = 0; i < this.game.itemCounts[1]; i++) {
                        // Example: casino 37 is tested against word 1, bit 5. Each listed row
                        // carries action 63 with the casino index as its value, which
                        // onItemSelected stores in table.level.
                        if ((this.game.ownedBitmask[1][i / 32] & (1 << (i % 32))) != 0) {
                            casinoMenu.addItem(new ListItem(this.game.itemNames[1][i], null, 0, 63, i, 0));
                        }
                    }

                    this.ctx.resetTables();
                    return casinoMenu;
                }
                case 34: {
                    // Enters the table (36) unless a mode 3 player cannot cover minBank. Example:
                    // credits 40 against a minimum of 50 routes to 35 instead.
                    int target = 36;
                    this.resumeScreen = 33;

                    if (this.table.mode == 3 && this.table.credits < this.table.minBank()) {
                        target = 35;
                    }
                    changeScreen(target);
                    return null;
                }
                case 35:
                    // Shows string 167 and returns to the casino picker (33).
                    return new ScrollView(this.game, this.game.menuState,
                        null, this.game.strings.get(0, 167), 33, 0, 0, -1, 160);
                case 36:
                case 48:
                    // Menu music is released and stopped before the table screen takes over.
                    this.game.soundManager.releaseMusic();
                    this.game.soundManager.stop();

                    // 48 resumes a saved tournament, so it forces mode 4 before the mode switch
                    // below.
                    if (screenId == 48) {
                        this.table.mode = 4;
                    }

                    // Each mode sets the table phase to 0 and chooses where the table returns: the
                    // pause menu 37 for modes 0 and 3, the tournament pause menu 56 for mode 4, or
                    // the calling screen for modes 1 and 2. Mode 2 also sets text range 418 to
                    // 419.
                    switch (this.table.mode) {
                        case 0:
                        case 3:
                            this.ctx.phase = 0;
                            this.ctx.returnScreen = 37;
                            break;
                        case 1:
                            this.ctx.phase = 0;
                            this.ctx.returnScreen = this.previousScreenId;
                            this.table.level = 0;
                            break;
                        case 2:
                            this.ctx.phase = 0;
                            this.ctx.firstTextId = 418;
                            this.ctx.lastTextId = 419;
                            this.ctx.returnScreen = this.previousScreenId;
                            break;
                        case 4:
                            this.ctx.phase = 0;
                            this.ctx.returnScreen = 56;
                            break;
                        default:
                            break;
                    }

                    // Setting loadedCasino to -1 makes the view hold no casino as loaded before
                    // the tables are reset and prepared.
                    this.game.tableScreen.view.loadedCasino = -1;
                    this.ctx.resetTables();
                    this.ctx.prepareTable();

                    // A resumed tournament reloads saved options. If table 0 is in state 2 it goes
                    // straight to the standings screen 76 instead of the table.
                    if (screenId == 48) {
                        this.game.loadOptions();
                        if (this.table.tables[0].state == 2) {
                            changeScreen(76);
                            return null;
                        }
                    }
                    changeScreen(83);
                    return null;
                case 37:
                // Pause menus: 37 for casino play, 56 for a tournament. 56 marks the tournament as
                // saved and writes with saveOptions(1); 37 writes with saveOptions(0). Both exit
                // through 43.
                case 56: {
                    if (screenId == 56) {
                        this.ctx.tournamentSaved = 1;
                        this.game.saveOptions(1);
                        this.exitScreen = 43;
                        this.resumeScreen = 57;
                    } else {
                        this.game.saveOptions(0);
                        this.exitScreen = 43;
                        this.resumeScreen = 38;
                    }

                    // The back target equals the resume screen, so backing out of the pause menu
                    // resumes play.
                    ItemListWidget pauseMenu = new ItemListWidget(this.game, this.game.menuState,
                        this.game.strings.get(0, 155), this.resumeScreen, 0, 8);

                    nextItemIcon = 31;
                    this.addItem(pauseMenu, 187, this.resumeScreen);

                    // Leaving the table (42) is offered only in casino play.
                    if (screenId == 37) {
                        nextItemIcon = 33;
                        this.addItem(pauseMenu, 161, 42);
                    }

                    nextItemIcon = 32;
                    this.addItem(pauseMenu, 190, 62);

                    nextItemIcon = 22;
                    this.addItem(pauseMenu, 191, 41);

                    nextItemIcon = 1;
                    this.addItem(pauseMenu, 192, 5);

                    // Help appears only in modes 3 and 4; this menu then becomes the help index's
                    // back target.
                    if (this.table.mode >= 3) {
                        this.helpReturnScreen = screenId;
                        nextItemIcon = 25;
                        this.addItem(pauseMenu, 92, 257);
                    }

                    nextItemIcon = 34;
                    // The last row exits through screenId 43, labelled with string 162 in casino
                    // play and 193 in a tournament.
                    this.addItem(pauseMenu, screenId == 37 ? 162 : 193, this.exitScreen);

                    return pauseMenu;
                }
                case 38:
                    // Resume path for casino play: phase 0, return to 37, then hand over to the
                    // table screen (83).
                    this.ctx.phase = 0;
                    this.ctx.returnScreen = 37;
                    changeScreen(83);
                    return null;
                case 41: {
                    // Builds the house rules summary for the current table into message arguments.
                    this.rules = this.table.tables[this.ctx.currentTable].rules;
                    // The offset moves every argument one slot down when a joined table is found,
                    // because argument 0 then holds the deck count. Example: without one, the
                    // minimum bet goes to argument 0; with one, to argument 1.
                    int offset = -2;

                    if (this.table.findJoinedTable() >= 0) {
                        offset++;
                        this.ctx.message.args[0].setNumber(this.rules.deckCount);
                    }

                    this.rules.minBet.appendTo(this.ctx.text, 0, false);
                    this.ctx.message.args[offset + 2].setText(this.ctx.text.getText());
                    this.rules.maxBet.appendTo(this.ctx.text, 0, false);
                    this.ctx.message.args[offset + 3].setText(this.ctx.text.getText());

                    // Each rule flag picks one of adjacent strings; for example, noHoleCard 1
                    // gives string 215 and 0 gives 214.
                    int holeCardText = 214 + this.rules.noHoleCard;
                    this.ctx.message.args[offset + 4].setText(this.game.strings.get(0, holeCardText));

                    int soft17Text = 216 + this.rules.dealerHitsSoft17;
                    this.ctx.message.args[offset + 5].setText(this.game.strings.get(0, soft17Text));

                    int insuranceText = 218 + this.rules.insuranceOffered;
                    this.ctx.message.args[offset + 6].setText(this.game.strings.get(0, insuranceText));

                    int doubleAfterSplitText = 220 + this.rules.hasFlagE;
                    this.ctx.message.args[offset + 7].setText(this.game.strings.get(0, doubleAfterSplitText));

                    // Split hands shown as 4 when hasFlagG is set, otherwise 2.
                    int splitHands = (this.rules.hasFlagG != 0) ? 4 : 2;
                    this.ctx.message.args[offset + 8].setNumber(splitHands);

                    int doubleText = 223 + this.rules.doubleRestriction;
                    this.ctx.message.args[offset + 9].setText(this.game.strings.get(0, doubleText));

                    // Format 165 expects the deck count in argument 0; 164 does not.
                    this.ctx.message.format(this.game.strings.get(0, this.table.findJoinedTable() >= 0 ? 165 : 164));
                    return new ScrollView(this.game, this.game.menuState,
                        this.game.strings.get(0, 163), this.ctx.message.result(), this.previousScreenId, 0, this.previousScreenId, 1, 200);
                }
                case 42:
                    // Leaving the table: the human seat is cleared and lanes holding player 45 are
                    // vacated. Repeat bets are cleared for all three lanes, and play goes back to
                    // the table screen.
                    this.playerEntry = this.stats.players[45];
                    this.playerSeat = this.table.tables[this.ctx.currentTable];
                    this.playerSeat.humanJoined = 0;
                    this.ctx.humanSeat = -1;

                    for (int laneIndex = 0; laneIndex < 3; laneIndex++) {
                        PlayerState lane = this.playerSeat.lanes[laneIndex];
                        if (lane.playerId == 45) {
                            lane.leave();
                        }
                        this.playerSeat.repeatBets[laneIndex] = 0;
                    }
                    this.ctx.phase = 0;
                    changeScreen(83);
                    return null;
                case 43:
                    // In mode 3 the bankroll goes back into credits. A negative value is also
                    // replaced by 2,000,000,000, as is anything above that bound, and the bankroll
                    // is zeroed.
                    if (this.table.mode == 3) {
                        this.playerEntry = this.stats.players[45];
                        this.table.credits = this.playerEntry.bankroll.getValue();
                        if (this.table.credits > 2000000000 || this.table.credits < 0) {
                            this.table.credits = 2000000000;
                        }
                        this.playerEntry.bankroll.setValue(0);
                    }

                    // Mode 0 returns to the info menu with the main menu as root. Every other mode
                    // returns to the main menu; both redirect by continuing the loop rather than
                    // through changeScreen.
                    if (this.table.mode == 0) {
                        this.menuRootScreen = 4;
                        screenId = 14;
                        continue;
                    }
                    screenId = 4;
                    continue;
                case 44:
                    // Saves with saveOptions(0), then shows string 167 with the main menu as both
                    // targets.
                    this.game.saveOptions(0);
                    return new ScrollView(this.game, this.game.menuState,
                        null, this.game.strings.get(0, 167), 4, 0, 4, 1, 224);
                case 45: {
                    // With no saved tournament there is nothing to resume, so this goes straight
                    // to the casino picker (50).
                    if (this.ctx.tournamentSaved == 0) {
                        changeScreen(50);
                        return null;
                    }

                    ItemListWidget tournamentMenu = new ItemListWidget(this.game, this.game.menuState,
                        this.game.strings.get(0, 168), 4, 0, 8);

                    // Mode 4 is set here so the picker and info screens behave as tournament
                    // screens.
                    this.table.mode = 4;
                    nextItemIcon = 31;
                    if (this.ctx.tournamentSaved != 0) {
                        tournamentMenu.addItem(new ListItem(this.game.strings.get(0, 170), null, 48, 0, 0, 4));
                    }
                    nextItemIcon = 12;
                    // New tournament: it needs the confirmation screen 49 when a saved one would
                    // be replaced, otherwise it goes to the picker 50.
                    tournamentMenu.addItem(new ListItem(this.game.strings.get(0, 169), null,
                        (this.ctx.tournamentSaved != 0) ? 49 : 50, 0, 0, 4));

                    // Round counter and the six opponent slots are cleared whenever this menu
                    // opens.
                    this.ctx.resetTables();
                    this.table.round = 0;
                    for (int k = 0; k < 6; k++) {
                        this.table.roundOpponents[k] = 0;
                    }
                    return tournamentMenu;
                }
                case 49:
                    // Reloads saved options, then warns that starting over discards the saved
                    // tournament. Argument 0 is the casino name for table.level and argument 1 is
                    // its entry fee.
                    this.game.loadOptions();
                    this.table.round = 0;
                    for (int k = 0; k < 6; k++) {
                        this.table.roundOpponents[k] = 0;
                    }

                    this.ctx.message.args[0].setText(this.game.itemNames[1][this.table.level]);
                    this.ctx.amount.setValue(this.table.feeAt(this.table.level));
                    this.ctx.amount.appendTo(this.ctx.text, 0, false);
                    this.ctx.message.args[1].setText(this.ctx.text.getText());
                    this.ctx.message.format(this.game.strings.get(0, 182));

                    return new ScrollView(this.game, this.game.menuState,
                        null, this.ctx.message.result(), 45, 0, 50, 1, 192);
                case 51: {
                    // Example: paying at 52 leads to 77, and backing out of round 0's intro
                    // returns here with olderScreenId 52. A paid fee is then refunded to credits
                    // and savedCredits, while an unpaid one only has its flag cleared.
                    if (this.olderScreenId == 52) {
                        if (this.table.entryFeeUnpaid) {
                            this.table.entryFeeUnpaid = false;
                        } else {
                            this.table.credits += this.table.feeAt(this.table.level);
                            this.game.savedCredits += this.table.feeAt(this.table.level);
                        }
                    }

                    // Picks the casino's smallest deck count among its three entries; a tie keeps
                    // the lowest index, and the 1000 start means any count below 1000 replaces it.
                    // Example: {6, 2, 2} gives index 1 and 2 decks.
                    int minDecks = 1000;
                    int minIndex = 0;
                    for (int i = 0; i < 3; i++) {
                        if (this.game.casinoDecks[this.table.level][i] < minDecks) {
                            minDecks = this.game.casinoDecks[this.table.level][i];
                            minIndex = i;
                        }
                    }

                    byte deckCount = this.game.casinoDecks[this.table.level][minIndex];
                    // The table is configured from betLimits, and the chosen deck count is written
                    // into betLimits after that call.
                    this.table.configure(this.ctx.betLimits);
                    this.playerSeat = this.table.tables[0];
                    this.ctx.betLimits.deckCount = deckCount;

                    // labelBuffer is rebuilt here: strings 174 and 175 around the casino name form
                    // the heading.
                    this.labelBuffer.setLength(0);
                    this.game.strings.readInto(this.labelBuffer, 0, 174);
                    this.labelBuffer.append(this.game.itemNames[1][this.table.level]);
                    this.game.strings.readInto(this.labelBuffer, 0, 175);
                    this.labelBuffer.append("\\");

                    // values are right-aligned at 270 pixels by padding with spaces
                    int spaceWidth = this.game.measureString("  ") - this.game.measureString(" ");
                    int gap;
                    int spaces;
                    int s;

                    this.valueBuffer.setLength(0);
                    this.game.strings.readInto(this.valueBuffer, 0, 176);
                    this.valueBuffer.append(this.table.feeAt(this.table.level));
                    // Example: the label with its fee measures 200 px and a space is 5 px, so 70 /
                    // 5 = 14 spaces go between label and fee. A value wider than 270 px gives a
                    // negative count, and no spaces are added.
                    gap = 270 - this.game.measureString(this.valueBuffer.toString());
                    spaces = gap / spaceWidth;
                    this.game.strings.readInto(this.labelBuffer, 0, 176);
                    for (s = 0; s < spaces; s++) {
                        this.labelBuffer.append(" ");
                    }
                    this.labelBuffer.append(this.table.feeAt(this.table.level));

                    this.valueBuffer.setLength(0);
                    this.game.strings.readInto(this.valueBuffer, 0, 177);
                    this.valueBuffer.append(deckCount);
                    gap = 270 - this.game.measureString(this.valueBuffer.toString());
                    spaces = gap / spaceWidth;
                    this.game.strings.readInto(this.labelBuffer, 0, 177);
                    for (s = 0; s < spaces; s++) {
                        this.labelBuffer.append(" ");
                    }
                    this.labelBuffer.append(deckCount);

                    // Strings 178 to 180 each precede the prize for one finishing place; case 78
                    // reads the same table at place - 1.
                    for (int n = 0; n < 3; n++) {
                        this.game.strings.readInto(this.labelBuffer, 0, n + 178);
                        this.labelBuffer.append(this.game.casinoPayouts[this.table.level][n]);
                    }

                    // Backing out returns to the picker (50); confirming goes to 52, which charges
                    // the fee.
                    return new ScrollView(this.game, this.game.menuState, null,
                        this.labelBuffer.toString(), 50, 0, 52, 1, 32992);
                }
                case 52: {
                    // Charges the fee when affordable and goes to the round intro (77). Otherwise
                    // it sets entryFeeUnpaid and shows the shortfall screen 80. Example: credits
                    // 900 against a fee of 1000 leads to 80.
                    int entryFee = this.table.feeAt(this.table.level);

                    if (this.table.credits >= entryFee) {
                        this.nextScreen = 77;
                        this.table.credits -= entryFee;
                        this.game.savedCredits -= entryFee;
                        this.table.entryFeeUnpaid = false;
                    } else {
                        this.nextScreen = 80;
                        this.table.entryFeeUnpaid = true;
                    }
                    changeScreen(this.nextScreen);
                    return null;
                }
                case 57:
                    // Resume path for tournaments: phase 0, return to 56, then the table screen.
                    this.ctx.phase = 0;
                    this.ctx.returnScreen = 56;
                    changeScreen(83);
                    return null;
                case 59:
                    // Reason 1 makes the standings screen route on to the tournament pause menu
                    // (56).
                    this.ctx.roundEndReason = 1;
                    changeScreen(76);
                    return null;
                case 61: {
                    // The view is built before the tournament state is cleared and saved with
                    // saveOptions(1).
                    ScrollView screen = new ScrollView(this.game, this.game.menuState,
                        null, this.game.strings.get(0, 197), 4, 0, 4, 1, 224);
                    this.ctx.resetTables();
                    this.ctx.tournamentSaved = 0;
                    this.table.round = 0;
                    for (int k = 0; k < 6; k++) {
                        this.table.roundOpponents[k] = 0;
                    }
                    this.game.saveOptions(1);
                    return screen;
                }
                case 62:
                    // The table is configured from the chart rules, phase 2 is set, and the table
                    // returns to the menu root.
                    this.table.configure(this.ctx.chartRules);
                    this.ctx.phase = 2;
                    this.ctx.returnScreen = this.menuRootScreen;
                    changeScreen(83);
                    return null;
                case 63:
                    // The title images are dropped after the splash, and drawTitleArt reloads any
                    // that are null.
                    this.game.languageChosen = true;
                    this.game.titleTableImage = null;
                    this.game.titleBetLimitsImage = null;
                    this.game.titleShoeBaseImage = null;
                    this.game.titleShoeFrameImage = null;
                    this.game.titleShoeCardBackImage = null;
                    this.game.titleShoeCardsImage = null;
                    this.game.titleShoeCardsImage = null;
                    this.game.titleLogoImage = null;
                    // storageError is set by runLoadStep when the first save failed; in that case
                    // string 195 is shown instead of the first-run sound menu.
                    if (this.ctx.storageError == 0) {
                        changeScreen(64);
                        return null;
                    }
                    return new ScrollView(this.game, this.game.menuState,
                        null, this.game.strings.get(0, 195), -1, 0, -1, 1, 224);
                case 66: {
                    // Help topics for the first info entry. Each row's action (42 to 49) sets
                    // helpItem and a text range, then opens screen 36.
                    ItemListWidget helpMenu = new ItemListWidget(this.game, this.game.menuState,
                        this.game.strings.get(0, 110), 14, 0, 8);
                    this.ctx.helpMenuScreen = 66;
                    nextItemIcon = 26;
                    this.addItemWithAction(helpMenu, 114, 36, 42);
                    this.addItemWithAction(helpMenu, 115, 36, 43);
                    this.addItemWithAction(helpMenu, 116, 36, 44);
                    this.addItemWithAction(helpMenu, 117, 36, 45);
                    this.addItemWithAction(helpMenu, 118, 36, 46);
                    this.addItemWithAction(helpMenu, 119, 36, 47);
                    this.addItemWithAction(helpMenu, 120, 36, 48);
                    this.addItemWithAction(helpMenu, 121, 36, 49);
                    // Pre-increment moves the selection to the row after the last one viewed.
                    // Example: after reading row 3 the menu starts on row 4; after row 7, (7 + 1)
                    // % 8 wraps to 0.
                    helpMenu.setStartIndex(++this.ctx.helpItem % 8);
                    return helpMenu;
                }
                case 67: {
                    // Same layout as screen 66 with seven rows, actions 51 to 57, so the wrap uses
                    // % 7.
                    ItemListWidget helpMenu = new ItemListWidget(this.game, this.game.menuState,
                        this.game.strings.get(0, 111), 14, 0, 8);
                    this.ctx.helpMenuScreen = 67;
                    nextItemIcon = 26;
                    this.addItemWithAction(helpMenu, 122, 36, 51);
                    this.addItemWithAction(helpMenu, 123, 36, 52);
                    this.addItemWithAction(helpMenu, 124, 36, 53);
                    this.addItemWithAction(helpMenu, 125, 36, 54);
                    this.addItemWithAction(helpMenu, 126, 36, 55);
                    this.addItemWithAction(helpMenu, 127, 36, 56);
                    this.addItemWithAction(helpMenu, 128, 36, 57);
                    helpMenu.setStartIndex(++this.ctx.helpItem % 7);
                    return helpMenu;
                }
                case 76: {
                    // Round standings. Place starts at 1 and rises by one for each opponent whose
                    // total beats the player's, so it ends between 1 and 3.
                    int resultOffset = 0;
                    byte[] playerIds = new byte[3];
                    int[] totals = new int[3];
                    this.table.place = 1;
                    playerIds[0] = this.table.firstOpponent;
                    playerIds[1] = 45;
                    playerIds[2] = this.table.secondOpponent;
                    this.playerSeat = this.table.tables[0];

                    // Bets count as pending when table 0 is in state 8 or any lane reports
                    // waiting.
                    int pending = this.playerSeat.state == 8 ? 1 : 0;
                    for (int i = 0; i < 3; i++) {
                        if (this.playerSeat.lanes[i].isWaiting() != 0) {
                            pending = 1;
                        }
                    }

                    // bets still on the table count towards their target's total
                    for (int i = 0; i < 3; i++) {
                        this.playerEntry = this.stats.players[playerIds[i]];
                        totals[i] = this.playerEntry.bankroll.getValue();
                        if (pending != 0) {
                            int j;
                            // Linear search for the lane seating this participant; j ends at 3
                            // when they are not seated.
                            for (j = 0; j < 3 && playerIds[i] != this.playerSeat.lanes[j].playerId; j++) {}
                            if (j < 3 && this.playerSeat.lanes[j].isWaiting() == 0) {
                                // Example: a bankroll of 800 with 200 staked on the first hand
                                // totals 1000, so an opponent at 1200 pushes the player to place
                                // 2.
                                totals[i] += this.playerSeat.lanes[j].hands[0].stake.getValue();
                            }
                        }
                    }

                    if (totals[0] > totals[1]) {
                        this.table.place++;
                    }
                    if (totals[2] > totals[1]) {
                        this.table.place++;
                    }

                    // Routing: from round 3 on, the final prize screen 78. Otherwise reason 1
                    // leads to pause 56 and reason 2 to resume 57. Reason 3 advances the round and
                    // gives 78 once it reaches 3, else the next intro 77. With no reason, any
                    // place worse than first eliminates (79), and first place continues to 77.
                    int next = 77;
                    if (this.table.round >= 3) {
                        next = 78;
                    } else if (this.ctx.roundEndReason > 0) {
                        if (this.ctx.roundEndReason == 1) {
                            this.ctx.roundEndReason = 0;
                            next = 56;
                        } else if (this.ctx.roundEndReason == 2) {
                            this.ctx.roundEndReason = 0;
                            next = 57;
                        } else if (this.ctx.roundEndReason == 3) {
                            this.ctx.roundEndReason = 0;
                            if (++this.table.round >= 3) {
                                next = 78;
                            } else {
                                next = 77;
                            }
                        }
                    } else if (this.table.place > 1) {
                        next = 79;
                    }

                    // Result screens use the next string after the round's base string.
                    if (next == 77 || next == 78 || next == 79) {
                        resultOffset = 1;
                    }

                    // Example: round 0 with offset 1 gives string 275, and round 2 with offset 0
                    // gives string 272; reason 3 has already advanced the round at this point.
                    this.ctx.text.setText(this.game.strings.get(0, 274 - this.table.round + resultOffset));
                    this.ctx.message.args[0].setText(this.ctx.text.getText());
                    // Arguments 1 to 6 hold name and total pairs for first opponent, player and
                    // second opponent; for example, i = 2 fills 5 and 6.
                    for (int i = 0; i < 3; i++) {
                        this.playerEntry = this.stats.players[playerIds[i]];
                        this.ctx.message.args[(i << 1) + 1].setText(this.playerEntry.name.getText());
                        this.ctx.amount.setValue(totals[i]);
                        this.ctx.amount.appendTo(this.ctx.text, 0, false);
                        this.ctx.message.args[(i << 1) + 2].setText(this.ctx.text.getText());
                    }
                    this.ctx.message.args[7].setNumber(this.table.place);
                    this.ctx.message.args[8].setNumber(this.table.tables[0].handsPlayed);

                    int textId;
                    // A round left mid-way (56 or 57) uses text 205, which also shows the hands
                    // allowed this round and string 206.
                    if (next != 56 && next != 57) {
                        textId = 204;
                    } else {
                        textId = 205;
                        this.ctx.message.args[9].setNumber(this.table.handsPerRound[this.table.round]);
                        this.ctx.message.args[10].setText(this.game.strings.get(0, 206));
                    }
                    this.ctx.message.format(this.game.strings.get(0, textId));

                    ScrollView screen = new ScrollView(this.game, this.game.menuState,
                        null, this.ctx.message.result(), 0, -1, next, 1, 32832);
                    // Elimination ends the tournament: tables, saved flag, opponents and round are
                    // cleared.
                    if (next == 79) {
                        this.ctx.resetTables();
                        this.ctx.tournamentSaved = 0;
                        for (int k = 0; k < 6; k++) {
                            this.table.roundOpponents[k] = 0;
                        }
                        this.table.round = 0;
                    }
                    // State is saved with saveOptions(1) except when pausing or resuming
                    // mid-round.
                    if (next != 56 && next != 57) {
                        this.game.saveOptions(1);
                    }
                    return screen;
                }
                case 77: {
                    // Round intro: all three lanes are emptied, and two computer opponents are
                    // picked. Only the first opponent is seated here, in lane 0.
                    for (int i = 0; i < 3; i++) {
                        this.table.tables[0].lanes[i].playerId = 0;
                    }
                    System.currentTimeMillis();
                    this.table.firstOpponent = this.table.pickComputerPlayer();
                    this.table.tables[0].lanes[0].playerId = this.table.firstOpponent;
                    this.table.secondOpponent = this.table.pickComputerPlayer();

                    this.ctx.text.setText(this.game.strings.get(0, 274 - this.table.round));
                    this.ctx.message.args[0].setText(this.ctx.text.getText());
                    this.ctx.message.args[1].setText(this.stats.players[this.table.firstOpponent].name.getText());
                    this.ctx.message.args[2].setText(this.stats.players[45].name.getText());
                    this.ctx.message.args[3].setText(this.stats.players[this.table.secondOpponent].name.getText());
                    this.ctx.message.args[4].setNumber(this.table.handsPerRound[this.table.round]);
                    this.ctx.message.format(this.game.strings.get(0, 185));

                    // Only round 0 has a back target (51), where backing out refunds the entry
                    // fee; later rounds cannot be left this way. Confirming starts the table
                    // through 36.
                    return new ScrollView(this.game, this.game.menuState, this.game.strings.get(0, 184),
                        this.ctx.message.result(), this.table.round == 0 ? 51 : 0,
                        this.table.round == 0 ? 0 : -1, 36, 1,
                        (this.table.round == 0 ? 128 : 0) | 8 | 0x40 | 0x8000);
                }
                case 78: {
                    int prize = 0;
                    // Place 1 to 3 maps to payout index 0 to 2. Example: second place takes
                    // casinoPayouts[level][1].
                    if (this.table.place <= 3) {
                        prize = this.game.casinoPayouts[this.table.level][this.table.place - 1];
                    }
                    this.table.credits += prize;
                    this.game.savedCredits += prize;
                    // A negative credit total is replaced by 2,000,000,000, as is anything above
                    // that bound.
                    if (this.table.credits > 2000000000 || this.table.credits < 0) {
                        this.table.credits = 2000000000;
                    }

                    this.ctx.message.args[0].setNumber(this.table.place);
                    this.ctx.amount.setValue(prize);
                    this.ctx.amount.appendTo(this.ctx.text, 0, false);
                    this.ctx.message.args[1].setText(this.ctx.text.getText());
                    this.ctx.message.format(this.game.strings.get(0, 208));

                    // The prize view is built before the tournament state is cleared and saved.
                    ScrollView screen = new ScrollView(this.game, this.game.menuState,
                        null, this.ctx.message.result(), 4, 0, 4, 1, 32960);
                    this.ctx.resetTables();
                    this.ctx.tournamentSaved = 0;
                    for (int k = 0; k < 6; k++) {
                        this.table.roundOpponents[k] = 0;
                    }
                    this.table.round = 0;
                    this.game.saveOptions(1);
                    return screen;
                }
                case 79:
                    // Elimination message, continuing to the main menu.
                    return new ScrollView(this.game, this.game.menuState,
                        null, this.game.strings.get(0, 209), 0, -1, 4, 1, 32864);
                case 80: {
                    // Shortfall message with the entry fee in argument 0; both targets return to
                    // the picker (50).
                    int entryFee = this.table.feeAt(this.table.level);
                    this.ctx.amount.setValue(entryFee);
                    this.ctx.amount.appendTo(this.ctx.text, 0, false);
                    this.ctx.message.args[0].setText(this.ctx.text.getText());
                    this.ctx.message.format(this.game.strings.get(0, 202));
                    return new ScrollView(this.game, this.game.menuState,
                        null, this.ctx.message.result(), 50, 0, 50, 1, 192);
                }
                case 83:
                    // Hands the display to the table screen created in runLoadStep step 3.
                    this.game.setScreen(this.game.tableScreen);
                    return null;
                case 84: {
                    this.moreGamesEnabled = false;
                    int flags = 168;
                    // Bit 0 of pendingReward is cleared, which switches the main menu's more-games
                    // icon.
                    this.game.pendingReward &= ~1;
                    int textId;
                    // Only with the property set to "yes" does this screen use text 475 and offer
                    // to continue to 85; otherwise it shows 474 with the main menu as its only
                    // target.
                    if ("yes".equals(this.game.getAppProperty("PROJ_GetMoreGames"))) {
                        textId = 475;
                        this.moreGamesEnabled = true;
                        flags = 232;
                    } else {
                        textId = 474;
                    }
                    return new ScrollView(this.game, this.game.menuState, this.game.strings.get(0, 469),
                        this.game.strings.get(0, textId), 4, 0, this.moreGamesEnabled ? 85 : 0,
                        this.moreGamesEnabled ? 1 : -1, flags);
                }
                case 85: {
                    this.game.pendingReward &= ~1;
                    // platformRequest returning false means the request can proceed while the
                    // MIDlet keeps running, so the user goes back to the main menu. True means the
                    // MIDlet must exit first, hence requestExit. A missing handler also returns to
                    // the main menu.
                    String url = this.game.getAppProperty("PROJ_GetMoreGames_URL");
                    try {
                        if (!this.game.platformRequest(url)) {
                            changeScreen(4);
                            return null;
                        }
                    } catch (ConnectionNotFoundException e) {
                        changeScreen(4);
                        return null;
                    }
                    this.game.requestExit();
                    return null;
                }
                case 87:
                case 88: {
                    // 88 is the first-run picker: no back target, and items lead to 63. 87 comes
                    // from options and returns to 5.
                    int backScreen = screenId == 88 ? 0 : 5;
                    int itemScreen = screenId == 88 ? 63 : 5;
                    ItemListWidget languageMenu = new ItemListWidget(this.game, this.game.menuState, null, backScreen, 1, 224);
                    // Four languages, strings 72 to 75; each row carries action 58 with its index,
                    // which onItemSelected applies.
                    for (int i = 0; i < 4; i++) {
                        nextItemIcon = this.game.languageIndex == i ? 6 : 5;
                        languageMenu.addItem(new ListItem(this.game.strings.get(0, i + 72), null, itemScreen, 58, i, 4));
                    }
                    return languageMenu;
                }
                case 257: {
                    ItemListWidget helpIndex = new ItemListWidget(this.game, this.game.menuState,
                        this.game.strings.get(0, 92), this.helpReturnScreen, 0, 8);
                    // The info menu (14) is listed only when the help index was reached from the
                    // main menu.
                    if (this.menuRootScreen == 4) {
                        nextItemIcon = 2;
                        this.addItem(helpIndex, 79, 14);
                    }
                    nextItemIcon = 25;
                    // Four topics, titled by strings 93 to 96; each row carries action 65 with its
                    // topic index for screen 259.
                    for (int i = 0; i <= 3; i++) {
                        helpIndex.addItem(new ListItem(this.game.strings.get(0, i + 93), null, 259, 65, i, 4));
                    }
                    return helpIndex;
                }
                case 259:
                    // Topic text viewer that returns to the help index.
                    return new ScrollView(this.game, this.game.menuState, this.game.strings.get(0, 93 + this.helpTopic),
                        this.game.strings.get(0, 97 + this.helpTopic), 257, 0, 0, -1, 168);
                case 303:
                    // Quit confirmation with string 7, returning to whichever screen set
                    // quitReturnScreen.
                    return new ScrollView(this.game, this.game.menuState,
                        null, this.game.strings.get(0, 7), this.quitReturnScreen, 0, -1, 1, 224);
                default:
                    return null;
            }
        }
    }

    /**
     * Builds the game in stages driven by stepId. Step 2 creates the shared Context, loads sounds
     * and initialises its parts, loads or creates saved options, and loads the language's text.
     * Step 3 loads fonts and catalogs, creates the table screen and stops the loading spinner.
     * Other ids do nothing.
     */
    public final void runLoadStep(int stepId) {
        switch(stepId) {
            case 2: {
                // The new Context is published on game.gameState before anything else, so later
                // createScreen passes can cache it.
                this.game.gameState = new Context(this.game);
                Context ctx = this.game.gameState;
                ctx.dealerVoice = AudioPlayer.loadPlayer("/dlr_bj");
                ctx.blackjackSound = AudioPlayer.loadPlayer("/blackjack");
                ctx.dealSound = AudioPlayer.loadPlayer("/dealcard");
                ctx.shuffleSound = AudioPlayer.loadPlayer("/shuffle");
                ctx.winSound = AudioPlayer.loadPlayer("/win");
                ctx.victorySound = AudioPlayer.loadPlayer("/victory");
                ctx.table.init(ctx.game);
                ctx.amount.value = 0;
                ctx.text.clear();
                ctx.labelText.clear();
                ctx.valueText.clear();
                ctx.titleText.clear();
                ctx.hintText.clear();
                ctx.footerText.clear();
                ctx.message.clear();
                ctx.betLimits.reset();
                ctx.messages.init(ctx.game);
                ctx.chart.reset();
                ctx.chartRules.reset();
                ctx.handInfo.betValue.value = 0;
                ctx.handInfo.reset();
                ctx.ai.init(ctx.game);
                ctx.betDial.init(ctx.game);
                ctx.buttons.attach(ctx.game);
                ctx.insurancePanel.init(ctx.game);
                ctx.overlay.setContext(ctx.game);
                ctx.prompt.setContext(ctx.game);
                ctx.renderer.attach(ctx.game);
                ctx.resetRound();
                ctx.storageError = 0;
                // When no saved options load, defaults are written: 5000 credits, count mode 2,
                // sound on, hints off, English, no tournament. A failed save sets storageError,
                // which screen 63 reports. Loaded options are saved again unchanged.
                if (!ctx.game.loadOptions()) {
                    ctx.countMode = 2;
                    ctx.soundOn = 1;
                    ctx.hintLevel = 0;
                    ctx.casinoIntroShown = 0;
                    ctx.chartIntroShown = 0;
                    ctx.table.credits = 5000;
                    ctx.game.savedCredits = 0;
                    ctx.table.entryFeeUnpaid = false;
                    ctx.tournamentSaved = 0;
                    ctx.game.languageIndex = 0;
                    if (!ctx.game.saveOptions(1)) {
                        ctx.storageError = 1;
                    }
                } else {
                    ctx.game.saveOptions(1);
                }
                // These two intro flags are set after loading, so they start at 0 on every launch.
                ctx.practiceIntroShown = 0;
                ctx.advisorIntroShown = 0;
                // Language index 0 to 3 maps to a file suffix; any other value keeps "eng".
                String lang = "eng";
                if (ctx.game.languageIndex == 0) {
                    lang = "eng";
                } else if (ctx.game.languageIndex == 1) {
                    lang = "fra";
                } else if (ctx.game.languageIndex == 2) {
                    lang = "ger";
                } else if (ctx.game.languageIndex == 3) {
                    lang = "spa";
                }
                // The suffix is set before the index is loaded and the text pack opened, the same
                // order used when the language changes in onItemSelected.
                ctx.game.strings.setSuffix(lang);
                ctx.game.strings.loadIndex(0, "/huffman_data_");
                ctx.game.strings.openPack(0, 0, "/text_global_");
                return;
            }
            case 3:
                // Both fonts fall back to the same system font when their bitmap font is not used.
                this.game.smallText.load(this.game, "menu_font_regular.fnt", Font.getFont(64, 1, 0), 7);
                this.game.largeText.load(this.game, "menu_font_bold.fnt", Font.getFont(64, 1, 0), 7);
                this.game.largeText.addColors(2102313, 16753245, 0);
                this.game.largeText.addColors(16777215, 0, 0);
                this.game.largeText.addColors(13816495, 36089, 0);
                this.game.loadCatalogs();
                // The table screen is created here. Screen 83 switches to it, so it must exist
                // before any table is entered.
                this.game.tableScreen = new TickHandler(this.game);
                this.game.tableScreen.view.game = this.game.tableScreen.game;
                this.game.tableScreen.view.init();
                // Both frame timestamps start equal, so the first measured frame interval starts
                // from this moment.
                this.game.tableScreen.lastFrame = System.currentTimeMillis();
                this.game.tableScreen.now = this.game.tableScreen.lastFrame;
                this.game.smallText.addColors(16448250, 0, 0);
                this.game.smallText.addColors(16184777, 0, 0);
                this.game.smallText.addColors(36089, 16777215, 0);
                this.game.smallText.addColors(0, 16777215, 1);
                // Stops the spinner that the first splash screen started.
                this.game.spinning = false;
                break;
            default:
                break;
        }
    }

    /**
     * Applies the action code of the chosen list row; index is the row position and value is the
     * number the row carries. Settings changes are persisted with saveOptions(0) at once, and
     * codes with no case are ignored.
     */
    public final void onItemSelected(int index, int action, int value) {
        Context ctx = this.game.gameState;
        Table table = ctx.table;

        switch(action) {
            case 1:
            case 2:
            case 3:
                // Action 1 gives countMode 0, 2 gives 1, and 3 gives 2.
                ctx.countMode = (byte)(action - 1);
                this.game.saveOptions(0);
                return;
            case 4:
                ctx.soundOn = 1;
                this.game.soundManager.setEnabled(ctx.soundOn != 0);
                this.game.soundManager.setLooping(ctx.soundOn != 0);
                // Menu music restarts only under the main menu; pause menus stay silent.
                if (this.menuRootScreen == 4) {
                    this.game.soundManager.loadMusic("/menu");
                }
                this.game.saveOptions(0);
                return;
            case 5:
                // Music is released and stopped before sound is disabled, so nothing keeps
                // playing.
                this.game.soundManager.releaseMusic();
                this.game.soundManager.stop();
                ctx.soundOn = 0;
                this.game.soundManager.setEnabled(ctx.soundOn != 0);
                this.game.soundManager.setLooping(ctx.soundOn != 0);
                this.game.saveOptions(0);
                return;
            case 6:
                ctx.hintLevel = 1;
                this.game.saveOptions(0);
                return;
            case 7:
                ctx.hintLevel = 0;
                this.game.saveOptions(0);
                return;
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
                // actions 34..38 select table modes 0..4
                ctx.resetRound();
                table.mode = (byte)(action - 34);
                return;
            case 42:
                // Each help row records its position, read back by screens 66 and 67, and the
                // first and last text ids of its pages for the help text shown next.
                ctx.helpItem = index;
                ctx.firstTextId = 275;
                ctx.lastTextId = 278;
                return;
            case 43:
                ctx.helpItem = index;
                ctx.firstTextId = 279;
                ctx.lastTextId = 298;
                return;
            case 44:
                ctx.helpItem = index;
                ctx.firstTextId = 299;
                ctx.lastTextId = 302;
                return;
            case 45:
                ctx.helpItem = index;
                ctx.firstTextId = 303;
                ctx.lastTextId = 345;
                return;
            case 46:
                ctx.helpItem = index;
                ctx.firstTextId = 346;
                ctx.lastTextId = 390;
                return;
            case 47:
                ctx.helpItem = index;
                ctx.firstTextId = 391;
                ctx.lastTextId = 402;
                return;
            case 48:
                ctx.helpItem = index;
                ctx.firstTextId = 403;
                ctx.lastTextId = 406;
                return;
            case 49:
                ctx.helpItem = index;
                ctx.firstTextId = 407;
                ctx.lastTextId = 417;
                return;
            case 51:
                ctx.helpItem = index;
                ctx.firstTextId = 420;
                ctx.lastTextId = 429;
                return;
            case 52:
                ctx.helpItem = index;
                ctx.firstTextId = 430;
                ctx.lastTextId = 435;
                return;
            case 53:
                ctx.helpItem = index;
                ctx.firstTextId = 436;
                ctx.lastTextId = 439;
                return;
            case 54:
                ctx.helpItem = index;
                ctx.firstTextId = 440;
                ctx.lastTextId = 445;
                return;
            case 55:
                ctx.helpItem = index;
                ctx.firstTextId = 446;
                ctx.lastTextId = 449;
                return;
            case 56:
                ctx.helpItem = index;
                ctx.firstTextId = 450;
                ctx.lastTextId = 455;
                return;
            case 57:
                ctx.helpItem = index;
                ctx.firstTextId = 456;
                ctx.lastTextId = 461;
                return;
            case 58:
                // Choosing the language already in use does nothing. A change first drops the
                // current button label image so the old one is not referenced while the new one
                // loads.
                if (this.game.languageIndex != (byte)value) {
                    this.game.languageIndex = (byte)value;

                    this.game.tableScreen.view.actionLabelsImage = null;

                    Image loadedImg;
                    if (this.game.languageIndex == 1) {
                        /* French */
                        loadedImg = null;
                        try {
                            // The png is tried first and the jpg as a fallback; if both fail the
                            // labels image stays null.
                            loadedImg = ImageLoader.load("/hud_button_labels_fr.png");
                        } catch (Exception e) { loadedImg = null; }
                        if (loadedImg == null) {
                            try {
                                loadedImg = ImageLoader.load("/hud_button_labels_fr.jpg");
                            } catch (Exception e) { loadedImg = null; }
                        }
                        this.game.tableScreen.view.actionLabelsImage = loadedImg;
                    } else if (this.game.languageIndex == 2) {
                        /* German */
                        loadedImg = null;
                        try {
                            loadedImg = ImageLoader.load("/hud_button_labels_ge.png");
                        } catch (Exception e) { loadedImg = null; }
                        if (loadedImg == null) {
                            try {
                                loadedImg = ImageLoader.load("/hud_button_labels_ge.jpg");
                            } catch (Exception e) { loadedImg = null; }
                        }
                        this.game.tableScreen.view.actionLabelsImage = loadedImg;
                    } else if (this.game.languageIndex == 3) {
                        /* Spanish */
                        loadedImg = null;
                        try {
                            loadedImg = ImageLoader.load("/hud_button_labels_sp.png");
                        } catch (Exception e) { loadedImg = null; }
                        if (loadedImg == null) {
                            try {
                                loadedImg = ImageLoader.load("/hud_button_labels_sp.jpg");
                            } catch (Exception e) { loadedImg = null; }
                        }
                        this.game.tableScreen.view.actionLabelsImage = loadedImg;
                    } else {
                        /* English (default HUD labels) */
                        loadedImg = null;
                        try {
                            loadedImg = ImageLoader.load("/hud_button_labels.png");
                        } catch (Exception e) { loadedImg = null; }
                        if (loadedImg == null) {
                            try {
                                loadedImg = ImageLoader.load("/hud_button_labels.jpg");
                            } catch (Exception e) { loadedImg = null; }
                        }
                        this.game.tableScreen.view.actionLabelsImage = loadedImg;
                    }

                    this.game.languageIndex = (byte)value;
                    String lang = "eng";
                    if (this.game.languageIndex == 0) {
                        lang = "eng";
                    } else if (this.game.languageIndex == 1) {
                        lang = "fra";
                    } else if (this.game.languageIndex == 2) {
                        lang = "ger";
                    } else if (this.game.languageIndex == 3) {
                        lang = "spa";
                    }
                    // Text is reloaded in the same order as at startup, with the choice saved
                    // through saveLanguage in between.
                    this.game.strings.setSuffix(lang);
                    this.game.saveLanguage();
                    this.game.strings.loadIndex(0, "/huffman_data_");
                    this.game.strings.openPack(0, 0, "/text_global_");

                    // The insurance panel's three labels are refreshed from strings 253 to 255 in
                    // the new language.
                    for (int slot = 0; slot < 3; slot++) {
                        this.game.gameState.insurancePanel.labels[slot] = null;
                        this.game.gameState.insurancePanel.labels[slot] = this.game.strings.get(0, slot + 253);
                    }
                    // The AI state is initialised again after the new text has loaded.
                    this.game.gameState.table.aiState.init(this.game);

                    this.game.saveOptions(0);
                    return;
                }
                break;
            case 63: {
                // table.level follows every tap, so a confirmed choice always uses the tapped
                // casino. Example: with row 0 highlighted, tapping row 2 restores row 0's colours
                // and highlights 2; tapping row 2 again opens confirmScreen.
                table.level = (byte)value;
                if (this.selectedIndex == index) {
                    this.changeScreen(this.confirmScreen);
                    return;
                }
                // This cast requires the current screen to be the casino list.
                ItemListWidget activeMenu = (ItemListWidget)this.game.currentScreen;
                activeMenu.setItemColors(this.selectedIndex, 16753245, 0);
                this.selectedIndex = index;
                return;
            }
            case 65:
                this.helpTopic = value;
                break;
            default:
                break;
        }
    }

    /**
     * Paints the background bar of one list row and returns the row metrics from drawItemIcon, or
     * 80 on screen 122. The bar height is the large font's line height plus 18, or 36 more on
     * screen 122; a 20 px line height gives 38.
     */
    public final int drawItemDecoration(int screenId, boolean draw, int y, int index) {
        ItemListWidget list = (ItemListWidget)this.game.currentScreen;
        ListItem item = (ListItem)list.items.elementAt(index);
        // Rows with an icon reserve 35 px on the left for it.
        int iconSpace = item.iconIndex == -1 ? 0 : 35;
        int barHeight = CasinoMidlet.getLineHeight(this.game.largeText) + 6 + 12;
        if (screenId == 122) {
            barHeight += 36;
        }

        // Rows with flag 0x20000 get no bar.
        if (draw && (item.flags & 0x20000) == 0) {
            // These screens use this class's selectedIndex instead of the list's own selection;
            // the casino picker ids are among them.
            boolean tracksSelection = screenId == 33 || screenId == 22 || screenId == 130 || screenId == 120 || screenId == 50;
            if (tracksSelection) {
                // keep the tracked selection inside the visible window
                int oldIndex = this.selectedIndex;
                // Example: scrolled to offset 5 with 4 rows visible, the valid rows are 5 to 8, so
                // a selection of 2 becomes 5 and one of 10 becomes 8.
                if (list.scrollOffset > this.selectedIndex) {
                    this.selectedIndex = list.scrollOffset;
                } else if (list.scrollOffset + list.visibleCount <= this.selectedIndex) {
                    this.selectedIndex = list.scrollOffset + list.visibleCount - 1;
                }
                if (oldIndex != this.selectedIndex) {
                    list.setItemColors(oldIndex, 16753245, 0);
                }
                list.setItemColors(this.selectedIndex, 16753245, 16753245);
            }

            boolean highlighted = (tracksSelection && index == this.selectedIndex)
                || (!tracksSelection && index == list.selectedIndex && list.highlightSelection);
            Image barImage;
            if (!highlighted) {
                // Each bar image is loaded once and cached on the game, png first and jpg as
                // fallback.
                if (this.game.plainBarImage == null) {
                    try {
                        this.game.plainBarImage = ImageLoader.load("/menu_bar2.png");
                    } catch (Exception e) {
                        this.game.plainBarImage = null;
                    }
                    if (this.game.plainBarImage == null) {
                        try {
                            this.game.plainBarImage = ImageLoader.load("/menu_bar2.jpg");
                        } catch (Exception e) {
                            this.game.plainBarImage = null;
                        }
                    }
                }
                barImage = this.game.plainBarImage;
            } else {
                if (this.game.highlightBarImage == null) {
                    try {
                        this.game.highlightBarImage = ImageLoader.load("/menu_bar.png");
                    } catch (Exception e) {
                        this.game.highlightBarImage = null;
                    }
                    if (this.game.highlightBarImage == null) {
                        try {
                            this.game.highlightBarImage = ImageLoader.load("/menu_bar.jpg");
                        } catch (Exception e) {
                            this.game.highlightBarImage = null;
                        }
                    }
                }
                barImage = this.game.highlightBarImage;
            }
            // The bar starts after the icon space and always ends at x 320. Example: with an icon
            // it starts at 77 and is 243 px wide.
            this.game.drawNineSlice(barImage, iconSpace + 42, y, 278 - iconSpace, barHeight, 30, 30, 10, 10);
        }

        if (screenId == 122) {
            return 80;
        }
        return this.drawItemIcon(42, y, item.iconIndex, index, index == list.selectedIndex, draw);
    }

    /**
     * Draws the icon for a row from a horizontal strip, lit when selected and dim otherwise. It
     * returns the icon width plus 1 in the upper 16 bits and the height plus 4 in the lower bits.
     * Example: a 700 px by 24 px strip gives 20 px icons and (21 << 16) + 28.
     */
    private int drawItemIcon(int x, int y, int iconIndex, int index, boolean selected, boolean draw) {
        if (iconIndex != -1) {
            // Both strips are loaded once and cached on the game; the lit strip supplies the
            // measurements.
            if (this.game.iconLitImage == null) {
                try {
                    this.game.iconLitImage = ImageLoader.load("/icon_lit.png");
                } catch (Exception e) {
                    this.game.iconLitImage = null;
                }
                if (this.game.iconLitImage == null) {
                    try {
                        this.game.iconLitImage = ImageLoader.load("/icon_lit.jpg");
                    } catch (Exception e) {
                        this.game.iconLitImage = null;
                    }
                }
            }

            if (this.game.iconDimImage == null) {
                try {
                    this.game.iconDimImage = ImageLoader.load("/icon_dim.png");
                } catch (Exception e) {
                    this.game.iconDimImage = null;
                }
                if (this.game.iconDimImage == null) {
                    try {
                        this.game.iconDimImage = ImageLoader.load("/icon_dim.jpg");
                    } catch (Exception e) {
                        this.game.iconDimImage = null;
                    }
                }
            }

            // the icon strip holds 35 icons side by side
            int iconWidth = this.game.iconLitImage.getWidth() / 35;
            int iconHeight = this.game.iconLitImage.getHeight();

            if (draw) {
                y += 2;
                // Icon 9 also registers a touch area with id index + 1000.
                if (iconIndex == 9) {
                    this.game.addButton(42, y, iconWidth, iconHeight, index + 1000, 24);
                }
                Image icon = selected ? this.game.iconLitImage : this.game.iconDimImage;
                // The strip is shifted so the chosen icon falls inside the 42 px clip. Example:
                // icon 3 at 20 px draws the strip at x -18, showing strip pixels 60 to 79.
                this.game.drawImageClipped(icon, 42, y, iconWidth, iconHeight, 42 - iconIndex * iconWidth, y);
            }
            return ((iconWidth + 1) << 16) + iconHeight + 4;
        }

        // Rows without an icon still load the lit strip so their height matches rows with one; no
        // width is packed in.
        if (this.game.iconLitImage == null) {
            try {
                this.game.iconLitImage = ImageLoader.load("/icon_lit.png");
            } catch (Exception e) {
                this.game.iconLitImage = null;
            }
            if (this.game.iconLitImage == null) {
                try {
                    this.game.iconLitImage = ImageLoader.load("/icon_lit.jpg");
                } catch (Exception e) {
                    this.game.iconLitImage = null;
                }
            }
        }
        return this.game.iconLitImage.getHeight() + 4;
    }

    /**
     * Paints the title backdrop for the third splash screen; other ids draw nothing. Each image is
     * loaded once and cached on the game. Case 63 drops them again once the splash sequence ends.
     */
    public final void drawTitleArt(int screenId) {
        switch(screenId) {
            case 3:
                String bgPath;
                String betLimitsPath;
                // Art set 2 is used when its table background exists; otherwise set 1 supplies
                // both the background and the bet limits image.
                if (CasinoMidlet.imageResourceExists("/table_bg_2.png")) {
                    bgPath = "/table_bg_2.png";
                    betLimitsPath = "/bet_limits_2.png";
                } else {
                    bgPath = "/table_bg_1.png";
                    betLimitsPath = "/bet_limits_1.png";
                }
                if (this.game.titleTableImage == null) {
                    try {
                        this.game.titleTableImage = ImageLoader.load(bgPath);
                    } catch (Exception e) {
                        this.game.titleTableImage = null;
                    }
                    if (this.game.titleTableImage == null) {
                        try {
                            // The fallback swaps the four-character ".png" ending for ".jpg".
                            this.game.titleTableImage = ImageLoader.load(bgPath.substring(0, bgPath.length() - 4) + ".jpg");
                        } catch (Exception e) {
                            this.game.titleTableImage = null;
                        }
                    }
                }
                if (this.game.titleBetLimitsImage == null) {
                    try {
                        this.game.titleBetLimitsImage = ImageLoader.load(betLimitsPath);
                    } catch (Exception e) {
                        this.game.titleBetLimitsImage = null;
                    }
                    if (this.game.titleBetLimitsImage == null) {
                        try {
                            this.game.titleBetLimitsImage = ImageLoader.load(betLimitsPath.substring(0, betLimitsPath.length() - 4) + ".jpg");
                        } catch (Exception e) {
                            this.game.titleBetLimitsImage = null;
                        }
                    }
                }
                if (this.game.titleShoeBaseImage == null) {
                    try {
                        this.game.titleShoeBaseImage = ImageLoader.load("/shoe_base.png");
                    } catch (Exception e) {
                        this.game.titleShoeBaseImage = null;
                    }
                    if (this.game.titleShoeBaseImage == null) {
                        try {
                            this.game.titleShoeBaseImage = ImageLoader.load("/shoe_base.jpg");
                        } catch (Exception e) {
                            this.game.titleShoeBaseImage = null;
                        }
                    }
                }
                if (this.game.titleShoeFrameImage == null) {
                    try {
                        this.game.titleShoeFrameImage = ImageLoader.load("/shoe_frame.png");
                    } catch (Exception e) {
                        this.game.titleShoeFrameImage = null;
                    }
                    if (this.game.titleShoeFrameImage == null) {
                        try {
                            this.game.titleShoeFrameImage = ImageLoader.load("/shoe_frame.jpg");
                        } catch (Exception e) {
                            this.game.titleShoeFrameImage = null;
                        }
                    }
                }
                if (this.game.titleShoeCardBackImage == null) {
                    try {
                        this.game.titleShoeCardBackImage = ImageLoader.load("/cb_1_shoe.png");
                    } catch (Exception e) {
                        this.game.titleShoeCardBackImage = null;
                    }
                    if (this.game.titleShoeCardBackImage == null) {
                        try {
                            this.game.titleShoeCardBackImage = ImageLoader.load("/cb_1_shoe.jpg");
                        } catch (Exception e) {
                            this.game.titleShoeCardBackImage = null;
                        }
                    }
                }
                if (this.game.titleLogoImage == null) {
                    try {
                        this.game.titleLogoImage = ImageLoader.load("/s_title.png");
                    } catch (Exception e) {
                        this.game.titleLogoImage = null;
                    }
                    if (this.game.titleLogoImage == null) {
                        try {
                            this.game.titleLogoImage = ImageLoader.load("/s_title.jpg");
                        } catch (Exception e) {
                            this.game.titleLogoImage = null;
                        }
                    }
                }
                // The background is stretched over the full 360 by 640 screen as a nine-slice,
                // with corners a third of the image's size.
                this.game.drawNineSlice(this.game.titleTableImage, 0, 0, 360, 640, this.game.titleTableImage.getWidth(), this.game.titleTableImage.getHeight(), this.game.titleTableImage.getWidth() / 3, this.game.titleTableImage.getHeight() / 3);
                this.game.drawImageAt(this.game.titleBetLimitsImage, 0, 0);
                this.game.drawImageAt(this.game.titleShoeBaseImage, 285, 0);
                // The card back sits between the shoe base and the shoe frame, so the frame is
                // drawn over it.
                this.game.drawImageAt(this.game.titleShoeCardBackImage, 297, 5);
                this.game.drawImageAt(this.game.titleShoeFrameImage, 285, 0);
                if (this.game.titleShoeCardsImage == null) {
                    try {
                        this.game.titleShoeCardsImage = ImageLoader.load("/shoe_cards.png");
                    } catch (Exception e) {
                        this.game.titleShoeCardsImage = null;
                    }
                    if (this.game.titleShoeCardsImage == null) {
                        try {
                            this.game.titleShoeCardsImage = ImageLoader.load("/shoe_cards.jpg");
                        } catch (Exception e) {
                            this.game.titleShoeCardsImage = null;
                        }
                    }
                }
                this.game.drawImageAt(this.game.titleShoeCardsImage, 335, 3);
                // The logo is centred on (180, 320). Example: a 200 by 100 logo is drawn at (80,
                // 270).
                this.game.drawImageAt(this.game.titleLogoImage, 180 - (this.game.titleLogoImage.getWidth() >> 1), 320 - (this.game.titleLogoImage.getHeight() >> 1));
                break;
            default:
                break;
        }
    }

    public FlowScreen(CasinoMidlet game) {
        super(game);
        // Initial capacities only; both buffers grow if longer text is appended.
        this.labelBuffer = new StringBuffer(1023);
        this.valueBuffer = new StringBuffer(255);
    }
}
