/*
 * Holds the shared state of the blackjack table screens: the tables, the players' panels, the text
 * buffers, the sound players and the screen flags. handleAction routes each game-screen action by
 * priority: chart scrolling, then advisor mode, then the lesson back key, then the first open
 * panel (insurance, buttons, bet dial, prompt, overlay), and last table and box choice.
 * prepareTable, resetTables and resetTournament close all panels through resetPanels, and
 * resetRound goes through resetTables. release closes the six sound players.
 */
import javax.microedition.media.Player;

final class Context {
    public CasinoMidlet game;
    public Table table;
    public Amount amount;
    public TextBuffer text;
    public TextBuffer labelText;
    public TextBuffer valueText;
    public TextBuffer titleText;
    public TextBuffer hintText;
    public TextBuffer footerText;
    public MessageFormatter message;
    public Player dealerVoice;
    public Player blackjackSound;
    public Player dealSound;
    public Player shuffleSound;
    public Player winSound;
    public Player victorySound;
    public RenderSettings chartRules;
    public RenderSettings betLimits;
    public RoundState handInfo;
    public MenuFlags chart;
    public Advice advice;
    public StepCalculator ai;
    public AmountDial betDial;
    public ButtonController buttons;
    public OptionsPanel insurancePanel;
    public Painter prompt;
    public Painter overlay;
    public MenuRenderer renderer;
    public MessageComposer messages;

    public byte phase;          // 0 table, 2 strategy chart
    /**
     * Nonzero while a table rotation runs; while it is set, no new rotation starts and no table
     * can be joined.
     */
    public byte rotating;
    public byte rotateTo;       // table sliding out
    public byte rotateFrom;     // table sliding in
    public byte rotationStep;
    public byte currentTable;    // table shown (index into table.tables)
    public byte humanSeat;      // box of the human at that table, -1 = choosing a table
    public byte countMode;
    public byte soundOn;
    public byte hintLevel;
    public byte casinoIntroShown;
    public byte chartIntroShown;
    public byte practiceIntroShown;
    public byte advisorIntroShown;
    public byte tournamentSaved;
    public byte deleteSave;
    public byte resumeKind;
    public int resumeValue;
    public byte storageError;
    public byte roundEndReason;
    public int firstTextId;
    public int lastTextId;
    public int helpItem;
    public int returnScreen;
    public int helpMenuScreen;

    Context(CasinoMidlet game) {
        this.game = game;
        table = new Table();
        amount = new Amount();
        text = new TextBuffer();
        labelText = new TextBuffer();
        valueText = new TextBuffer();
        titleText = new TextBuffer();
        hintText = new TextBuffer();
        footerText = new TextBuffer();
        message = new MessageFormatter();
        chartRules = new RenderSettings();
        betLimits = new RenderSettings();
        handInfo = new RoundState();
        chart = new MenuFlags();
        advice = new Advice();
        ai = new StepCalculator();
        betDial = new AmountDial();
        buttons = new ButtonController();
        insurancePanel = new OptionsPanel();
        prompt = new Painter();
        overlay = new Painter();
        renderer = new MenuRenderer();
        messages = new MessageComposer();
        humanSeat = -1;
    }

    // Game-screen actions from TickHandler: 1000-1009 digits, 1010 clear bet, 1011-1013 box touched,
    // 1200 '#', 1300/1400 up/down, 1500/1600 left/right, 1700 back (lessons), 1800 OK.
    public final void handleAction(int action) {
        // In the chart only up and down act, moving the scroll by 30; down is refused once the
        // renderer reports the bottom, and up clears that flag and never goes below 0.
        if (phase == 2) {
            if (action == 1300) {
                renderer.scrollOffset -= 30;
                if (renderer.scrollOffset < 0) {
                    renderer.scrollOffset = 0;
                }
                renderer.bottomReached = false;
            } else if (action == 1400 && !renderer.bottomReached) {
                renderer.scrollOffset += 30;
            }
            return;
        }
        // The advisor takes every action, including back.
        if (table.mode == 2) {
            handleAdvisor(action);
            return;
        }
        // Back only does something in lessons (mode 1) and is ignored elsewhere.
        if (action == 1700) {
            if (table.mode == 1) {
                leaveLessonStep();
            }
            return;
        }
        if (action == 1200) {
            // The mapping happens before any panel sees the key, so the panels receive 1100.
            action = 1100; // '#' picks the recommended choice
        }
        // Only the first open panel in this order gets the action; the table below sees it only
        // when none is open.
        if (insurancePanel.active != 0) {
            insurancePanel.onKey(action);
            return;
        }
        if (buttons.active != 0) {
            buttons.handleKey(action);
            return;
        }
        if (betDial.active != 0) {
            betDial.onKey(action);
            return;
        }
        // A painter that is shown but not yet confirmed takes left, right and OK through answer.
        if (prompt.shown != 0 && prompt.confirmed == 0) {
            answer(prompt, action);
            return;
        }
        if (overlay.shown != 0 && overlay.confirmed == 0) {
            answer(overlay, action);
            return;
        }
        int tableIndex = table.findJoinedTable();
        // Negative means the human has not joined any table yet.
        if (tableIndex < 0) {
            // table selection: rotate between the three tables, OK sits down at the one shown
            if ((action == 1500 || action == 1600) && rotating == 0 && (table.mode == 0 || table.mode == 3)) {
                rotateTo = currentTable;
                rotateFrom = (byte) ((currentTable + (action == 1600 ? 1 : 2)) % 3);
                rotationStep = 0;
                rotating = 1;
                currentTable = rotateFrom;
                return;
            }
            // OK or a box touch joins the table shown; a box touch then goes on below to pick that
            // box.
            if ((action == 1800 || (action >= 1011 && action <= 1013)) && rotating == 0 && currentTable >= 0 && currentTable < 3) {
                table.joinTable(currentTable);
                tableIndex = currentTable;
            }
            // OK ends here after joining; a box touch falls through with tableIndex set, and
            // anything else ends here while no table is joined.
            if (action == 1800 || tableIndex < 0) {
                return;
            }
        }
        // the human picks a free box at the active table before the betting closes
        LaneController controller = table.tables[tableIndex];
        // Box choice needs open betting and a seat index from 0 to 2; -1 means the human is still
        // choosing a table.
        if (controller.bettingClosed != 0 || humanSeat < 0 || humanSeat >= 3) {
            return;
        }
        // Once player 45, the human, sits in a box, the choice is fixed.
        for (int index = 0; index < 3; index++) {
            if (controller.lanes[index].playerId == 45) {
                return;
            }
        }
        if (action >= 1011 && action <= 1013) {
            // Only a free box, playerId 0, can be picked.
            if (controller.lanes[action - 1011].playerId == 0) {
                humanSeat = (byte) (action - 1011);
            }
        } else if (action == 1500 || action == 1600) {
            int step = action == 1600 ? 1 : 2;
            // Walks the other two boxes in the key's direction, e.g. seat 1 with right checks box
            // 2 and then box 0; if both are taken the seat stays.
            for (int index = (humanSeat + step) % 3; index != humanSeat; index = (index + step) % 3) {
                if (controller.lanes[index].playerId == 0) {
                    humanSeat = (byte) index;
                    break;
                }
            }
        } else if (action == 1800) {
            // OK seats the human as player 45, provided the box is still free.
            if (controller.lanes[humanSeat].playerId == 0) {
                controller.lanes[humanSeat].playerId = 45;
            }
        }
    }

    private void answer(Painter painter, int action) {
        // Left lowers the level, right raises it and OK confirms; no bounds are checked here.
        if (action == 1500) {
            painter.level--;
        } else if (action == 1600) {
            painter.level++;
        } else if (action == 1800) {
            painter.confirmed = 1;
        }
    }

    // Lesson back key: show the previous lesson text again, or leave the lesson from its first text.
    private void leaveLessonStep() {
        // Lessons always run on table 0; every open popup is removed from the front, and each
        // removal marks the popups as changed.
        LaneController lesson = table.tables[0];
        while (game.popups.size() != 0) {
            game.popupsChanged = true;
            game.popups.removeElementAt(0);
        }
        messages.clearBuffers();
        // history holds the lesson steps shown so far; e.g. count 3 becomes 2 and the step goes
        // back to history[1].
        if (lesson.historyCount > 1) {
            lesson.historyCount--;
            lesson.tutorialStep = lesson.history[lesson.historyCount - 1];
            return;
        }
        // From the first lesson text the lesson ends: helpItem steps back one and the screen
        // returns to returnScreen.
        rotating = 0;
        helpItem--;
        game.menuState.changeScreen(returnScreen);
    }

    // Strategy advisor (mode 2): digits enter cards ('0' ten, '1' ace), up/down choose the dealer or player row.
    private void handleAdvisor(int action) {
        BaccaratTable view = game.tableScreen.view;
        // Cards can only be entered once a box is chosen.
        if (humanSeat < 0 || humanSeat >= 3) {
            return;
        }
        LaneController controller = table.tables[currentTable];
        Hand dealer = controller.dealerHand;
        Hand player = controller.lanes[humanSeat].hands[0];
        if (action == 1300) {
            view.enteringPlayerCards = 0;
        } else if (action == 1400) {
            view.enteringPlayerCards = 1;
        } else if (action == 1200 || action == 1800) {
            dealer.clear();
            player.clear();
            view.enteringPlayerCards = 0;
        } else if (action >= 1000 && action <= 1009) {
            int rank = action - 1000;
            // Digit 0 stands for ten and 1 for the ace.
            if (rank == 0) {
                rank = 10;
            }
            // One linear congruential step, kept to 31 bits; seed bits 8 and 9 go to card bits 4
            // and 5, the rank goes to the low bits and 0x40 is set, e.g. rank 10 with seed bits 2
            // gives 10 | 32 | 64 = 106.
            table.seed = table.seed * 1664525 + 1013904223 & 0x7fffffff;
            int card = rank | ((table.seed >> 8) & 3) << 4 | 0x40;
            // The dealer holds a single card, which is replaced each time, and then entry moves on
            // to the player row.
            if (view.enteringPlayerCards == 0) {
                dealer.clear();
                dealer.addCard(card);
                view.enteringPlayerCards = 1;
            } else {
                // The player hand starts over once it reaches 21 or holds 11 cards; otherwise the
                // card is added.
                if (player.bestTotal() >= 21 || player.cardCount >= 11) {
                    player.clear();
                }
                player.addCard(card);
            }
        }
    }

    // Starts the tables for table.mode at table.level (after resetTables).
    public final void prepareTable() {
        // The panels are reset after the tables start, and the view returns to table 0 with no
        // seat chosen.
        table.start(table.level, table.mode);
        resetPanels();
        rotating = 0;
        rotationStep = 0;
        currentTable = 0;
        humanSeat = -1;
        Counter human = table.aiState.players[45];
        if (table.mode == 3) {
            // the casino credits go on the table as the human's bankroll (FlowScreen takes them back)
            human.bankroll.value = table.credits;
            // The credits are zeroed once they are on the table, so the same chips are not held in
            // both places.
            table.credits = 0;
        } else if (table.mode == 0) {
            // practice chips: the casino's minimum bank, at least ten maximum bets
            human.bankroll.value = table.minBank();
            // E.g. a minimum bank of 500 and a maximum bet of 100 give the human 1000.
            if (human.bankroll.value < table.maxBet() * 10) {
                human.bankroll.value = table.maxBet() * 10;
            }
        }
        if (table.mode != 0 && table.mode != 3) {
            // The other modes join table 0 at once and skip table choice.
            table.joinTable(0);
        }
        // The table screen can still be null here, so the reset of the advisor's entry row is
        // skipped then.
        if (table.mode == 2 && game.tableScreen != null) {
            game.tableScreen.view.enteringPlayerCards = 0;
        }
    }

    // Clears the three tables (boxes, hands, shoes, bets) and the panels; keeps table.mode and the bankrolls.
    public final void resetTables() {
        for (int index = 0; index < 3; index++) {
            table.tables[index].reset();
        }
        resetPanels();
        rotating = 0;
        humanSeat = -1;
    }

    // New session from the menus: empty tables and computer players with their standard bankroll.
    public final void resetRound() {
        resetTables();
        // Only computer players 1 to 40 get their standard bankroll back; the human's bankroll is
        // left as it is.
        table.aiState.reset();
        phase = 0;
    }

    // Called by the tournament load before it restores the seat: panels closed, nothing to resume.
    public final void resetTournament() {
        resetPanels();
        resumeKind = 0;
        resumeValue = 0;
        rotating = 0;
        currentTable = 0;
        // The tournament standing restarts at place 1.
        table.place = 1;
    }

    public final void release() {
        // Each player is closed before its field is set to null; nothing here creates them again.
        AudioPlayer.closePlayer(dealerVoice);
        AudioPlayer.closePlayer(blackjackSound);
        AudioPlayer.closePlayer(dealSound);
        AudioPlayer.closePlayer(shuffleSound);
        AudioPlayer.closePlayer(winSound);
        AudioPlayer.closePlayer(victorySound);
        dealerVoice = null;
        blackjackSound = null;
        dealSound = null;
        shuffleSound = null;
        winSound = null;
        victorySound = null;
    }

    /**
     * Closes the bet dial, buttons, insurance panel and both painters and empties the message
     * buffers; prepareTable, resetTables and resetTournament all call it.
     */
    private void resetPanels() {
        betDial.reset();
        buttons.reset();
        insurancePanel.reset();
        prompt.clear();
        overlay.clear();
        messages.clearBuffers();
    }
}
