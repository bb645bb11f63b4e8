/*
 * Runs a touch-driven casino card game on the MIDP platform. startApp builds shared state once:
 * the sine table, the string archive, a full-screen canvas, two worker threads and the menu flow.
 * It then hands control to EventHandler screens through nextScreen, currentScreen and
 * switchScreen. paintScreen clears the touch-area list before a screen draws and re-registers
 * areas through addButton, and the pointer callbacks hit-test those areas before falling back to
 * the screen's own handler. Drawing helpers clip to a fixed 360×640 surface and wrap text.
 * Settings persist in record stores that are rebuilt on every save, and saveOptions writes nothing
 * until loadOptions has run.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class CasinoMidlet extends MIDlet {
    
    /**
     * Holds one quadrant of a sine wave in 129 entries, so sineLookup can index it with angle>>5
     * for angles 0..4096 and build the other three quadrants by mirroring and negating.
     */
    private short[] sineTable = new short[129];
    /**
     * Number of slots used in the six parallel button arrays below. Both clearButtons and
     * paintScreen reset it to 0, and addButton fills slot buttonCount and then increments it.
     */
    private int buttonCount;
    private int[] buttonLeft = new int[32];
    private int[] buttonTop = new int[32];
    private int[] buttonWidth = new int[32];
    private int[] buttonHeight = new int[32];
    /**
     * Command passed to notifyBoth when the matching touch area is released while the press is
     * still active.
     */
    private int[] buttonAction = new int[32];
    /**
     * The top byte is the hit-test layer that handlePress compares with 0..8, and the low bits
     * choose how press, drag and release are consumed. addButton stores 24 here, which is layer 0
     * with bits 0x10 and 0x8 set.
     */
    private int[] buttonFlags = new int[32];
    /**
     * Lookup table for crc32. It is filled the first time crc32 runs and marked done through
     * crcReady.
     */
    private int[] crcTable = new int[256];
    private boolean crcReady;
    /**
     * Spinner centre as a 14-bit fraction of the screen size. paintScreen multiplies by 360 or 640
     * and shifts right by 14, so 8192 puts it at (180, 320).
     */
    int spinnerX;
    int spinnerY;
    boolean spinning;
    /**
     * Set to this in startApp, so every owner.xxx call inside the class reaches the same instance.
     */
    private CasinoMidlet owner;
    static CasinoMidlet instance;
    /**
     * Screen queued by setScreen. switchScreen moves it into currentScreen and calls its
     * onEvent(1).
     */
    public EventHandler nextScreen;
    public EventHandler currentScreen;
    /**
     * Baseline time for scheduleTick, which subtracts the time elapsed since this moment from the
     * requested delay.
     */
    private long lastFrameTime;
    private boolean exitRequested;
    private boolean destroyed;
    private boolean started;
    /**
     * While this is non-zero, handlePress and notifyCurrentScreen drop input. switchScreen sets it
     * to 2 on each screen change and onShow sets it to 4.
     */
    public int inputBlockFrames;
    public boolean hidden;
    public boolean pointerDown;
    /**
     * Pointer position at the moment of press. Hit tests for the whole gesture use it, and it is
     * the origin for the 50-pixel cancel and swipe thresholds.
     */
    private int pressStartX, pressStartY;
    public int touchDownX;
    public int lastTouchY;
    public int prevTouchY;
    public int pointerX;
    public int pointerY;
    public long lastEventTime;
    /**
     * True from press until the pointer moves 50 pixels or more on either axis from the press
     * point. Buttons fire on release only while it is still true.
     */
    public boolean pressed;
    /**
     * Swipe direction set on release, as -1, 0 or +1 per axis. It is 0 when the gesture is shorter
     * than 50 pixels on both axes.
     */
    public int swipeX;
    public int swipeY;
    private boolean hasMenuArt;
    /**
     * Height reserved for the soft-key bar: the soft-key image height plus 4, or 0 when menu art
     * is off.
     */
    public int softKeyBarHeight;
    /**
     * Number of words that wrapText had to cut because they were wider than the box, counted
     * during the last call.
     */
    public int wrapCount;
    public int lineCount;
    /**
     * Font height cached at the start of each wrapText call. The paging test uses it to see
     * whether one more line still fits.
     */
    private int lineHeight;
    /**
     * Limit compared by drawWrappedLine. wrapText adds the starting pen position to it, and once a
     * line reaches it, it is pushed to Integer.MAX_VALUE.
     */
    private int wrapLimit;
    public boolean wrapped;
    public FlowScreen menuState;
    /**
     * Byte length of the array most recently returned by loadResourceBytes, or 0 when that load
     * failed. loadCatalogs passes this value to the XML parser as the data length.
     */
    public int resourceLength;
    public DataArchive strings = new DataArchive();
    public boolean popupsChanged;
    public Vector popups = new Vector();
    public AudioPlayer soundManager;
    /**
     * Static so it can be shared with CloseNoticeCanvas through getCloseNoticeTexts and
     * setCloseNoticeTexts.
     */
    private static Hashtable closeNoticeTexts = null;
    /**
     * Values of application properties already read through getAppProperty. missingProperties
     * records the keys that returned null, so neither kind of lookup is repeated.
     */
    private Hashtable cachedProperties = new Hashtable();
    private Hashtable missingProperties = new Hashtable();
    private Thread tickThread = null;
    /**
     * Deadline for the next frame tick. scheduleTick sets it, and resetTickTimer and startApp park
     * it far ahead.
     */
    long nextTickTime;
    boolean shuttingDown = false;
    GameCanvas gameCanvas;
    Graphics graphics;
    private boolean exited;
    private Thread loadThread = null;
    boolean stopLoading = false;
    int pendingLoadStep = 0;
    BitmapFont font;
    /**
     * Encoded string tree walked by decodeString and decodeInto. Its first 10 bits give the symbol
     * width.
     */
    public byte[] huffmanData;
    private BitReader bitReader = new BitReader();
    public int scrollX;
    public int scrollY;
    public Context gameState;
    public TickHandler tableScreen;
    /**
     * Set by loadOptions. saveOptions only writes the record stores after this is true, so
     * defaults are never saved over data that was not yet read.
     */
    private boolean optionsLoaded;
    public boolean dirty;
    public boolean tournamentActive;
    /**
     * Time of the last bulb phase step. drawMenu advances bulbPhase once for every whole 500 ms
     * since this moment.
     */
    private long lastBulbTick;
    private Image frameImage;
    private Image bulbImage;
    private int bulbPhase;
    private Image titleImage;
    public Image chipsImage;
    private Image rewardCreditsImage;
    public Image backgroundImage;
    public Image plainBarImage;
    public Image highlightBarImage;
    public int pressedChip = -1;
    public boolean busy;
    public Image iconLitImage;
    public Image iconDimImage;
    /**
     * Ownership bits per catalog type: 8 ints of 32 bits give 256 bits, enough for the 255 slots
     * in the item arrays. The bit for index i is word i/32, bit i%32.
     */
    int[][] ownedBitmask = new int[2][8];
    public int[] chipValues = new int[8];
    public boolean languageChosen;
    public boolean menuShown;
    public boolean titleShown;
    public Image titleTableImage;
    public Image titleBetLimitsImage;
    public Image titleShoeBaseImage;
    public Image titleShoeFrameImage;
    public Image titleShoeCardBackImage;
    public Image titleShoeCardsImage;
    public Image titleLogoImage;
    public int pendingReward;
    private long lastDrawTime;
    private XmlTokenizer xmlParser = new XmlTokenizer();
    public byte languageIndex;
    public int savedCredits;
    public Image tournamentChipsImage;
    /**
     * Per-type counters in which index 0 is the rewards store and index 1 the casino list.
     * loadCatalogs resets them and counts while parsing.
     */
    int[] itemCounts = new int[2];
    private int[] ownedCounts = new int[2];
    private int[] collectedCounts = new int[2];
    int[] selectedItems = new int[2];
    /**
     * Index of the featured entry per type, or -1 when the free-item pass found no unowned entry
     * to move it to.
     */
    private int[] featureIndex = new int[2];
    /**
     * Per-type item tables with 255 slots each, filled by loadCatalogs and parseCasino at the
     * running item index.
     */
    String[][] itemNames = new String[2][255];
    private String[][] itemDescriptions = new String[2][255];
    private int[][] itemVersions = new int[2][255];
    int[][] itemIds = new int[2][255];
    private int[][] itemPrices = new int[2][255];
    private int[][] casinoIcons = new int[2][255];
    /**
     * Casino-only tables indexed by the casino position in the casino XML. casinoDecks holds up to
     * 4 values taken from a comma list, and casinoPayouts holds the 1st, 2nd and 3rd values.
     */
    int[] casinoFees = new int[255];
    int[] casinoMinBank = new int[255];
    int[] casinoMinBet = new int[255];
    int[] casinoMaxBet = new int[255];
    byte[][] casinoDecks = new byte[255][4];
    int[][] casinoPayouts = new int[255][3];
    int[] casinoColors = new int[255];
    int[] casinoFirstChip = new int[255];
    /**
     * The top-level ver value from the rewards XML. Each item's ver is compared with it to update
     * ownedCounts.
     */
    private int catalogVersion;
    public BitmapFont smallText = new BitmapFont();
    public BitmapFont largeText = new BitmapFont();
    
    public final void clearButtons() {
        // Forgets all touch areas. The arrays keep their old values but are overwritten by the
        // next addButton calls.
        buttonCount = 0;
    }
    
    // Registers a touch area; the last parameter is not used.
    public final void addButton(int x, int y, int w, int h, int action, int state) {
        // Nothing checks the 32-slot capacity, so a 33rd call without a reset throws
        // ArrayIndexOutOfBoundsException.
        buttonLeft[buttonCount] = x;
        buttonTop[buttonCount] = y;
        buttonWidth[buttonCount] = w;
        buttonHeight[buttonCount] = h;
        buttonAction[buttonCount] = action;
        // Every area gets flags 24 (layer 0, bits 0x10 and 0x8), which makes handlePress fire it
        // on release while the press is active and swallow press or drag events over it while
        // pressed.
        buttonFlags[buttonCount] = 24;
        buttonCount++;
    }
    
    /**
     * Pushes the next tick out to effective infinity and records the current time as the baseline.
     */
    private void resetTickTimer() {
        nextTickTime = System.currentTimeMillis() + Long.MAX_VALUE;
        // The frame baseline restarts here, so the next scheduleTick measures elapsed time from
        // this call.
        lastFrameTime = System.currentTimeMillis();
    }
    
    /**
     * Arms the next frame tick for {@code requestedDelay} milliseconds from the baseline.
     */
    public final void scheduleTick(long requestedDelay, boolean immediate) {
        // Gives requests under 16 ms a floor of 16 ms. A pending exit replaces the delay with 10
        // ms, which the 50 ms clamp below then raises.
        if (requestedDelay < 16L) {
            requestedDelay = 16L;
        }
        if (exitRequested) {
            requestedDelay = 10L;
        }
        long now = System.currentTimeMillis();
        // Subtracts the time already spent since the last baseline. For example, a 100 ms request
        // made 30 ms after the baseline leaves 70 ms, and one made 80 ms after leaves 20 ms, which
        // becomes 50.
        long remaining = requestedDelay - (now - lastFrameTime);
        // Resetting here moves the baseline to the current time, so consecutive calls do not count
        // the same elapsed time twice.
        resetTickTimer();
        if (remaining < 50L) {
            remaining = 50L;
        }
        // The deadline uses the time read before the reset, so the reset itself adds nothing to
        // the wait.
        nextTickTime = now + remaining;
    }
    
    public void startApp() {
        Thread.yield();
        
        // The set-up block runs only while started is false. onShow is what sets started, so a
        // later startApp skips straight to switchScreen.
        if (!started) {
            // 8192 is half of 16384 in the 14-bit fraction, which centres the spinner on the
            // screen.
            spinnerX = 8192;
            spinnerY = 8192;
            spinning = false;
            owner = this;
            instance = this;
            destroyed = false;
            hidden = false;
            this.hasMenuArt = true;
            // ImageLoader has to be initialised before any ImageLoader.load call below, including
            // the soft-key art.
            ImageLoader.init(this);
            // Quarter-wave sine table, 14-bit fixed point
            this.sineTable[0] = 0;
            this.sineTable[1] = 201;
            this.sineTable[2] = 402;
            this.sineTable[3] = 603;
            this.sineTable[4] = 804;
            this.sineTable[5] = 1005;
            this.sineTable[6] = 1205;
            this.sineTable[7] = 1406;
            this.sineTable[8] = 1606;
            this.sineTable[9] = 1806;
            this.sineTable[10] = 2006;
            this.sineTable[11] = 2205;
            this.sineTable[12] = 2404;
            this.sineTable[13] = 2603;
            this.sineTable[14] = 2801;
            this.sineTable[15] = 2999;
            this.sineTable[16] = 3196;
            this.sineTable[17] = 3393;
            this.sineTable[18] = 3590;
            this.sineTable[19] = 3786;
            this.sineTable[20] = 3981;
            this.sineTable[21] = 4176;
            this.sineTable[22] = 4370;
            this.sineTable[23] = 4563;
            this.sineTable[24] = 4756;
            this.sineTable[25] = 4948;
            this.sineTable[26] = 5139;
            this.sineTable[27] = 5330;
            this.sineTable[28] = 5520;
            this.sineTable[29] = 5708;
            this.sineTable[30] = 5897;
            this.sineTable[31] = 6084;
            this.sineTable[32] = 6270;
            this.sineTable[33] = 6455;
            this.sineTable[34] = 6639;
            this.sineTable[35] = 6823;
            this.sineTable[36] = 7005;
            this.sineTable[37] = 7186;
            this.sineTable[38] = 7366;
            this.sineTable[39] = 7545;
            this.sineTable[40] = 7723;
            this.sineTable[41] = 7900;
            this.sineTable[42] = 8076;
            this.sineTable[43] = 8250;
            this.sineTable[44] = 8423;
            this.sineTable[45] = 8595;
            this.sineTable[46] = 8765;
            this.sineTable[47] = 8935;
            this.sineTable[48] = 9102;
            this.sineTable[49] = 9269;
            this.sineTable[50] = 9434;
            this.sineTable[51] = 9598;
            this.sineTable[52] = 9760;
            this.sineTable[53] = 9921;
            this.sineTable[54] = 10080;
            this.sineTable[55] = 10238;
            this.sineTable[56] = 10394;
            this.sineTable[57] = 10549;
            this.sineTable[58] = 10702;
            this.sineTable[59] = 10853;
            this.sineTable[60] = 11003;
            this.sineTable[61] = 11151;
            this.sineTable[62] = 11297;
            this.sineTable[63] = 11442;
            this.sineTable[64] = 11585;
            this.sineTable[65] = 11727;
            this.sineTable[66] = 11866;
            this.sineTable[67] = 12004;
            this.sineTable[68] = 12140;
            this.sineTable[69] = 12274;
            this.sineTable[70] = 12406;
            this.sineTable[71] = 12537;
            this.sineTable[72] = 12665;
            this.sineTable[73] = 12792;
            this.sineTable[74] = 12916;
            this.sineTable[75] = 13039;
            this.sineTable[76] = 13160;
            this.sineTable[77] = 13279;
            this.sineTable[78] = 13395;
            this.sineTable[79] = 13510;
            this.sineTable[80] = 13623;
            this.sineTable[81] = 13733;
            this.sineTable[82] = 13842;
            this.sineTable[83] = 13949;
            this.sineTable[84] = 14053;
            this.sineTable[85] = 14155;
            this.sineTable[86] = 14256;
            this.sineTable[87] = 14354;
            this.sineTable[88] = 14449;
            this.sineTable[89] = 14543;
            this.sineTable[90] = 14635;
            this.sineTable[91] = 14724;
            this.sineTable[92] = 14811;
            this.sineTable[93] = 14896;
            this.sineTable[94] = 14978;
            this.sineTable[95] = 15059;
            this.sineTable[96] = 15137;
            this.sineTable[97] = 15213;
            this.sineTable[98] = 15286;
            this.sineTable[99] = 15357;
            this.sineTable[100] = 15426;
            this.sineTable[101] = 15493;
            this.sineTable[102] = 15557;
            this.sineTable[103] = 15619;
            this.sineTable[104] = 15679;
            this.sineTable[105] = 15736;
            this.sineTable[106] = 15791;
            this.sineTable[107] = 15843;
            this.sineTable[108] = 15893;
            this.sineTable[109] = 15941;
            this.sineTable[110] = 15986;
            this.sineTable[111] = 16029;
            this.sineTable[112] = 16069;
            this.sineTable[113] = 16107;
            this.sineTable[114] = 16143;
            this.sineTable[115] = 16176;
            this.sineTable[116] = 16207;
            this.sineTable[117] = 16235;
            this.sineTable[118] = 16261;
            this.sineTable[119] = 16284;
            this.sineTable[120] = 16305;
            this.sineTable[121] = 16324;
            this.sineTable[122] = 16340;
            this.sineTable[123] = 16353;
            this.sineTable[124] = 16364;
            this.sineTable[125] = 16373;
            this.sineTable[126] = 16379;
            this.sineTable[127] = 16383;
            this.sineTable[128] = 16384;
            // The string archive is bound to this instance and given the default suffix eng.
            // loadLanguage can replace that suffix later.
            this.strings.init(this);
            owner.strings.setSuffix("eng");
            gameCanvas = new GameCanvas(this);
            // Full-screen mode gives the canvas the whole display. The drawing helpers assume that
            // surface is 360×640.
            gameCanvas.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(gameCanvas);
            // Each worker thread is created only if its field is empty. The priorities 3 and 4 are
            // below Thread.NORM_PRIORITY (5), leaving the UI thread ahead of both.
            if (loadThread == null) {
                loadThread = new Thread(new SoundPlayerThread(this));
                loadThread.setPriority(3);
                loadThread.start();
            }
            if (tickThread == null) {
                // The tick deadline is parked far ahead in the same way resetTickTimer does it,
                // until scheduleTick sets a real one.
                nextTickTime = System.currentTimeMillis() + Long.MAX_VALUE;
                tickThread = new Thread(new RepaintThread(this));
                tickThread.setPriority(4);
                tickThread.start();
            }
            // menuState must exist before loadLanguage runs, because loadLanguage reads the stored
            // locale through menuState.valueBuffer.
            this.soundManager = new AudioPlayer(this);
            menuState = new FlowScreen(this);
            if (!hasMenuArt) {
                softKeyBarHeight = 0;
            } else {
                // Tries the PNG first and falls back to a JPEG of the same name; the same pattern
                // is used for every image in this class. Failures are swallowed, so the result
                // stays null if neither file loads.
                try {
                    menuState.softKeyImage = ImageLoader.load("/menu_sb.png");
                } catch (Exception e) {}
                if (menuState.softKeyImage == null) {
                    try {
                        menuState.softKeyImage = ImageLoader.load("/menu_sb.jpg");
                    } catch (Exception err) {}
                }
                // The bar height is the image height plus one pixel above, one below and two spare
                // pixels.
                softKeyBarHeight = menuState.softKeyImage.getHeight() + 1 + 1 + 2;
            }
            // Both fonts start from the same MIDP font: proportional face (64), bold style (1),
            // medium size (0).
            smallText.load(this, Font.getFont(64, 1, 0));
            largeText.load(this, Font.getFont(64, 1, 0));
            gameState = null;
            tableScreen = null;
            tournamentActive = false;
            // loadLanguage replaces the default suffix before the two strings loads below run.
            loadLanguage();
            owner.strings.loadIndex(0, "/huffman_data_");
            owner.strings.openPack(0, 0, "/text_global_");
            bulbPhase = 0;
            lastBulbTick = System.currentTimeMillis();
            busy = false;
            busy = false;
            // This queues the first menu screen. The switchScreen call below is what makes it
            // current.
            menuState.changeScreen(1);
        }
        
        // Runs on every startApp, so a queued screen change is applied even when the set-up block
        // is skipped.
        switchScreen(true);
    }
    
    public void destroyApp(boolean unconditional) {
        // Teardown runs in one try block, so a failure at any step skips the rest of it: sound is
        // stopped twice with a 250 ms sleep between the calls, the current screen is released with
        // code 2, and the popup list is dropped.
        try { shuttingDown = true; stopLoading = true; owner.soundManager.releaseMusic(); owner.soundManager.stop(); try { Thread.sleep(250); } catch (Exception e) {}; owner.soundManager.stop(); if (currentScreen != null) { currentScreen.onRelease(2); currentScreen = null; }; if (popups != null) { popups.removeAllElements(); popups = null; } }      catch (Exception e) {}
        
        // Auto-save the game when the player exits the app
        try {
            // Progress is saved only on the first destroy. An active tournament marks
            // tournamentSaved = 1 before saveOptions(1), which writes that flag into the
            // tournament record.
            if (!destroyed) {
                if (gameState != null) {
                    if (tournamentActive) {
                        gameState.tournamentSaved = 1;
                        saveOptions(1);
                    } else {
                        saveOptions(0);
                    }
                }
            }
            // Setting destroyed stops a second destroyApp call from saving again after the game
            // objects below have been cleared.
            destroyed = true;
            menuState = null;
            
            try {
                smallText.release();
                largeText.release();
                
                if (gameState != null) {
                    gameState.release();
                }
                if (tableScreen != null) {
                    // Clears the table's image references so none of them stays reachable through
                    // tableScreen.
                    BaccaratTable table = tableScreen.view;
                    table.cardBack = null;
                    table.cardBackShoe = null;
                    table.cardFaces = null;
                    table.chips = null;
                    table.smallDigits = null;
                    table.mask = null;
                    table.indicator = null;
                    table.cardFrameAlt = null;
                    table.hudInsurance = null;
                    table.hudInsurance2 = null;
                    table.shoeBase = null;
                    table.shoeFrame = null;
                    table.shoeCards = null;
                    table.smallPopup = null;
                    table.chartYes = null;
                    table.chartGreenSquare = null;
                    table.chartRedSquare = null;
                    table.countCircle = null;
                    table.hudObj1 = null;
                    table.hudSb = null;
                    table.hudSetBet = null;
                    table.hudChipButtons = null;
                    table.advisorButtons = null;
                    table.actionButtonImage = null;
                    table.actionButtonPressedImage = null;
                    table.actionButtonDisabledImage = null;
                    table.actionLabelsImage = null;
                    table.actionDigitsImage = null;
                    table.hudTableSelect = null;
                    table.hudTableSelect2 = null;
                    table.overlay = null;
                }
                // Clears every name and description slot for both catalog types, covering all 2 ×
                // 255 entries.
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 255; j++) {
                        itemNames[i][j] = null;
                        itemDescriptions[i][j] = null;
                    }
                }
                gameState = null;
                tableScreen = null;
                tournamentChipsImage = null;
                backgroundImage = null;
                clearImages();
                
            } catch (Exception e) {
            }
        } catch (Exception outer) {
        }
        
        // Raises shuttingDown and then joins the tick thread. join blocks until that thread's run
        // method returns.
        if (tickThread != null) {
            shuttingDown = true;
            try { tickThread.join(); } catch (Exception ie) {}
            tickThread = null;
        }
        // The load thread is handled in the same way, with stopLoading raised before the join.
        if (loadThread != null) {
            stopLoading = true;
            try { loadThread.join(); } catch (Exception ie) {}
            loadThread = null;
        }
    }
    
    public void pauseApp() {
    }
    
    public final void drawFrame(int x, int y, int w, int h) {
        // Draws a 1-pixel outline as four strips. For w = 10 the right strip sits at x + 9, inside
        // the rectangle.
        fillRect(x, y, w, 1);
        fillRect(x, y, 1, h);
        fillRect(x + w - 1, y, 1, h);
        fillRect(x, y + h - 1, w, 1);
    }
    
    // ========== Rendering Helpers ==========
    
    /**
     * Draws an anti-aliased-free circle ring (and optionally its filled body) using
     * 14-bit fixed-point squared radii and an integer square root per row.
     */
    public final void drawCircle(int cx, int cy, int radius, int fgColor, int bgColor, boolean fill) {
        // Works in 14-bit fixed point. inner tracks the start of the ring span on the current row
        // and also ends the loop once dy falls below it, at the 45° point, because the eight
        // symmetric spans cover the other octants.
        int inner = 0;
        // The ring is one pixel wide, running from radius − 0.5 to radius + 0.5. The squares are
        // formed in long so that larger radii do not overflow int before the shift.
        int innerRadius = (radius << 14) - 8192;
        int outerRadius = (radius << 14) + 8192;
        int innerSq = (int)((long)innerRadius * innerRadius >> 14);
        int outerSq = (int)((long)outerRadius * outerRadius >> 14);
        for (int dy = radius; dy >= inner; dy--) {
            int dySq = (int)((long)(dy << 14) * (dy << 14) >> 14);
            // Takes the span from √(outer² − dy²) and √(inner² − dy²), each rounded by +8192>>14.
            // For radius 8 at dy = 8: inner² = 56.25 < 64 gives inner 0, and √(72.25 − 64) ≈ 2.87
            // gives outer 3.
            inner = dySq <= innerSq ? integerSqrt(innerSq - dySq) + 8192 >> 14 : 0;
            int outer = integerSqrt(outerSq - dySq) + 8192 >> 14;
            // Keeps the span width outer − inner from going negative on rows where rounding would
            // make the inner edge pass the outer one.
            if (outer < inner) {
                inner = outer;
            }
            setColor(fgColor);
            // Draws the same span eight times: the four horizontal copies mirror it in both axes,
            // and the four vertical copies swap x and y, which covers all octants from one
            // computed octant.
            fillRect(cx + inner, cy + dy, outer - inner, 1);
            fillRect(cx - outer + 1, cy + dy, outer - inner, 1);
            fillRect(cx + inner, cy - dy, outer - inner, 1);
            fillRect(cx - outer + 1, cy - dy, outer - inner, 1);
            fillRect(cx + dy, cy + inner, 1, outer - inner);
            fillRect(cx + dy, cy - outer + 1, 1, outer - inner);
            fillRect(cx - dy, cy + inner, 1, outer - inner);
            fillRect(cx - dy, cy - outer + 1, 1, outer - inner);
            if (fill) {
                // Fills the disc interior on each row: first the horizontal run inside the ring,
                // then a centred block that covers the rows between −inner and +inner for this
                // column range.
                setColor(bgColor);
                if (inner > 0) {
                    fillRect(cx - inner + 1, cy + dy, (inner << 1) - 1, 1);
                    fillRect(cx - inner + 1, cy - dy, (inner << 1) - 1, 1);
                }
                fillRect(cx - dy, cy - inner + 1, (dy << 1) + 1, (inner << 1) - 1);
            }
        }
    }
    
    /**
     * Draws an image as a nine-slice frame, tiling the edges and the center.
     */
    public final void drawNineSlice(Image image, int x, int y, int width, int height, int imageWidth, int imageHeight, int borderX, int borderY) {
        // With no border the image is drawn once at its natural size, and the width and height are
        // ignored.
        if (borderX == 0 && borderY == 0) {
            owner.drawImageAt(image, x, y);
            return;
        }
        // Vertical-only stretch: a top cap, then the middle band tiled downward, then a bottom
        // cap.
        if (borderX == 0) {
            owner.drawImageClipped(image, x, y, imageWidth, borderY, x, y);
            // The middle band of the image is imageHeight − 2·borderY tall and is repeated until
            // the requested inner height is covered. The last tile is clipped to whatever is left.
            int remainH = height - borderY * 2;
            int tileH = imageHeight - borderY * 2;
            int slice = 0;
            while (remainH > 0) {
                int sliceH = remainH < tileH ? remainH : tileH;
                // Each tile shifts the whole image so that its middle band lines up with the
                // destination slice, and the clip then shows only that slice.
                owner.drawImageClipped(image, x, y + borderY + slice * tileH, imageWidth, sliceH, x, y + slice * tileH);
                remainH -= tileH;
                slice++;
            }
            // Places the image's bottom edge at the bottom of the target so that its last borderY
            // rows form the bottom cap.
            owner.drawImageClipped(image, x, y + height - borderY, imageWidth, borderY, x, y + height - imageHeight);
            return;
        }
        // Horizontal-only stretch follows the same pattern along x.
        if (borderY == 0) {
            owner.drawImageClipped(image, x, y, borderX, imageHeight, x, y);
            int remainW = width - borderX * 2;
            int tileW = imageWidth - borderX * 2;
            int slice = 0;
            while (remainW > 0) {
                int sliceW = remainW < tileW ? remainW : tileW;
                owner.drawImageClipped(image, x + borderX + slice * tileW, y, sliceW, imageHeight, x + slice * tileW, y);
                remainW -= tileW;
                slice++;
            }
            owner.drawImageClipped(image, x + width - borderX, y, borderX, imageHeight, x + width - imageWidth, y);
            return;
        }
        // Full nine-slice: four corners taken straight from the image corners, two tiled edge
        // pairs, and a tiled centre.
        int tileW = imageWidth - borderX * 2;
        int tileH = imageHeight - borderY * 2;
        // Top-left
        owner.drawImageClipped(image, x, y, borderX, borderY, x, y);
        // Top-right
        owner.drawImageClipped(image, x + width - borderX, y, borderX, borderY, x + width - imageWidth, y);
        // Bottom-left
        owner.drawImageClipped(image, x, y + height - borderY, borderX, borderY, x, y + height - imageHeight);
        // Bottom-right
        owner.drawImageClipped(image, x + width - borderX, y + height - borderY, borderX, borderY, x + width - imageWidth, y + height - imageHeight);
        // Top and bottom edges
        int drawX = x + borderX;
        // For a 30-pixel image with borderX = 10, the tile is 10 wide, so a 100-pixel target needs
        // 8 edge tiles across the 80 inner pixels.
        for (int remainW = width - borderX * 2; remainW > 0; remainW -= tileW) {
            int sliceW = remainW < tileW ? remainW : tileW;
            owner.drawImageClipped(image, drawX, y, sliceW, borderY, drawX - borderX, y);
            owner.drawImageClipped(image, drawX, y + height - borderY, sliceW, borderY, drawX - borderX, y + height - imageHeight);
            drawX += tileW;
        }
        // Left and right edges
        int drawY = y + borderY;
        for (int remainH = height - borderY * 2; remainH > 0; remainH -= tileH) {
            int sliceH = remainH < tileH ? remainH : tileH;
            owner.drawImageClipped(image, x, drawY, borderX, sliceH, x, drawY - borderY);
            owner.drawImageClipped(image, x + width - borderX, drawY, borderX, sliceH, x + width - imageWidth, drawY - borderY);
            drawY += tileH;
        }
        // Center
        int centerY = y + borderY;
        // The centre is tiled row by row. Every tile takes the image's middle region by offsetting
        // the source by the border sizes.
        for (int remainH = height - borderY * 2; remainH > 0; remainH -= tileH) {
            int drawX2 = x + borderX;
            for (int remainW = width - borderX * 2; remainW > 0; remainW -= tileW) {
                int sliceW = remainW < tileW ? remainW : tileW;
                int sliceH = remainH < tileH ? remainH : tileH;
                owner.drawImageClipped(image, drawX2, centerY, sliceW, sliceH, drawX2 - borderX, centerY - borderY);
                drawX2 += tileW;
            }
            centerY += tileH;
        }
    }
    
    /**
     * Draws one wrapped line, remapping its position for rotated font slots.
     */
    private void drawWrappedLine(boolean draw, String text, int offset, int length, int x, int y, int anchor) {
        // Once a line reaches wrapLimit the limit is lifted to Integer.MAX_VALUE, so this check
        // matches at most once per wrapText call.
        if (y >= wrapLimit) {
            wrapLimit = Integer.MAX_VALUE;
        }
        // Maps logical coordinates onto the 360×640 surface for rotated font slots. For slot 1, (x
        // = 10, y = 20) becomes (340, 10), and slot 2 mirrors both axes.
        switch (font.getRotation()) {
            case 1: {
                int tmp = y;
                y = x;
                x = 360 - tmp;
                break;
            }
            case 2:
                y = 640 - y;
                x = 360 - x;
                break;
            case 3: {
                int tmp = y;
                y = 640 - x;
                x = tmp;
                break;
            }
            default:
                break;
        }
        // With draw false the call only does the position bookkeeping, which lets wrapText measure
        // without painting.
        if (draw) {
            drawTextLine(text, offset, length, x, y, anchor);
        }
    }
    
    /**
     * Word-wraps text into a box and optionally draws it.
     * '\\' forces a line break and '}' starts a right-aligned part of the line.
     * With a negative start index the used height is returned; otherwise the index
     * to continue from (or -1 when the text ended).
     */
    public final int wrapText(boolean draw, String text, int x, int y, int width, int height, int offsetY, int indent, int paragraphGap, int style, int anchor, int startIndex) {
        int slot;
        // Rotated slots 1 and 3 swap the box width and height and remap its origin, so the
        // wrapping below always runs along the font's own horizontal axis.
        switch (slot = font.getRotation()) {
            case 1: {
                int tmp = width;
                width = height;
                height = tmp;
                tmp = y;
                y = 360 - x;
                x = tmp;
                break;
            }
            case 2:
                y = 640 - y;
                x = 360 - x;
                break;
            case 3: {
                int tmp = width;
                width = height;
                height = tmp;
                tmp = y;
                y = x;
                x = 640 - tmp;
                break;
            }
            default:
                break;
        }
        wrapCount = 0;
        lineCount = 0;
        // A negative startIndex means measure mode: wrapping starts at index 0, and the call
        // returns the height used instead of a resume index.
        int lastBreak = startIndex < 0 ? 0 : startIndex;
        int lineStart = startIndex < 0 ? 0 : startIndex;
        // offsetY moves the text up inside the box. drawLabel uses it to scroll a label by part of
        // a line.
        int penY = y - offsetY;
        wrapLimit += penY;
        int fits = 0;
        int newParagraph = 1;
        int rightAligned = 0;
        int length = 0;
        if (text != null) {
            length = text.length();
        }
        this.lineHeight = font.height;
        int lineStep = this.lineHeight;
        // Null text, empty text or a box of non-positive height skips the loop and takes the
        // fallback returns at the end.
        if (text != null && length != 0 && height > 0) {
            // Clips to the box rows, but only for unrotated text; rotated slots restore the
            // full-screen clip.
            setClip(0, y, 360, height);
            if (slot != 0) {
                resetClip();
            }
            // The loop runs one step past the end, and that extra position is treated as a space,
            // so the final line is flushed by the same code as every other line.
            for (int pos = startIndex < 0 ? 0 : startIndex; pos <= length; pos++) {
                char ch;
                if (pos == length) {
                    ch = ' ';
                } else {
                    ch = text.charAt(pos);
                }
                // Only spaces, '\' and '}' are break candidates. At each one the text from
                // lineStart up to it is measured to see whether it still fits.
                if (ch == ' ' || ch == '\\' || ch == '}') {
                    int segWidth = measureText(text, lineStart, pos - lineStart);
                    // If the text still fits and no forced break occurs, the line keeps growing:
                    // fits records that a break point exists, and lastBreak is moved to this
                    // position at the end of the step.
                    if (segWidth <= width && pos != length && ch != '\\' && ch != '}') {
                        fits = 1;
                    } else {
                        int segStart = lineStart;
                        int lineBreak = 0;
                        int rightPart = 0;
                        int segLength;
                        // Overflow case, or a forced break at the end of the text that is still
                        // too wide. pos is stepped back so that the loop's pos++ looks at the same
                        // character again, measured from the new lineStart.
                        if (pos != length && ch != '\\' && ch != '}' || segWidth > width) {
                            pos--;
                            // No earlier break fitted, so the single word is too wide. The line is
                            // cut at the widest prefix that fits, and moved back to just after the
                            // last non-alphanumeric character if there is one.
                            if (fits == 0) {
                                // A single word is too wide: cut it, preferably after a non-alphanumeric char
                                int cut;
                                for (cut = pos; measureText(text, lineStart, cut - lineStart) > width; cut--) {}
                                for (int k = cut - 1; k > lineStart; k--) {
                                    if ((text.charAt(k) < '0' || text.charAt(k) > '9')
                                            && (text.charAt(k) < 'A' || text.charAt(k) > 'Z')
                                            && (text.charAt(k) < 'a' || text.charAt(k) > 'z')) {
                                        cut = k + 1;
                                        break;
                                    }
                                }
                                segLength = cut - lineStart;
                                lineStart = cut;
                                wrapCount++;
                            } else {
                                // Normal wrap: the line runs up to the last break that fitted, and
                                // the next line starts just after that space, so the space is
                                // never drawn.
                                segLength = lastBreak - lineStart;
                                lineStart = lastBreak + 1;
                            }
                        } else {
                            // Forced break at '\', '}' or the end of the text. The segment ends
                            // here, and the marker character is consumed.
                            segLength = pos - lineStart;
                            lineStart = pos + 1;
                            if (ch == '\\') {
                                lineBreak = 1;
                            }
                            if (ch == '}') {
                                rightPart = 1;
                            }
                        }
                        if (segLength > 0) {
                            // A segment that follows a '}' with no room left on its own line is
                            // drawn right-aligned with anchor 24, TOP|RIGHT in MIDP terms.
                            if (rightAligned != 0) {
                                drawWrappedLine(draw, text, segStart, segLength, x + width - 1, penY, 24);
                            } else {
                                drawWrappedLine(draw, text, segStart, segLength, x, penY, anchor);
                            }
                            if (rightAligned == 0) {
                                measureText(text, segStart, segLength);
                            }
                            measureText(text, segStart + segLength - 1, 1);
                        }
                        lineCount++;
                        // After '}', the rest of the text up to the next '\' is measured. If it
                        // fits beside the left part with a 3-pixel gap, it is drawn right-aligned
                        // on the same line; otherwise pos is restored and it wraps to the next
                        // line.
                        if (rightPart != 0) {
                            // Try to fit the right-aligned part on the same line
                            int savedPos = pos;
                            for (; pos < length && text.charAt(pos) != '\\'; pos++) {}
                            if (measureText(text, lineStart, pos - lineStart) + segWidth + 3 < width) {
                                drawWrappedLine(draw, text, lineStart, pos - lineStart, x + width - 1, penY, 24);
                                rightPart = 0;
                                if (pos < length) {
                                    lineBreak = 1;
                                }
                                lineStart = pos + 1;
                            } else {
                                pos = savedPos;
                            }
                        }
                        // Moves the pen down one line. Each further consecutive '\' adds
                        // paragraphGap instead of a full line, so "a\\\\b" leaves one gap between
                        // a and b.
                        penY += lineStep;
                        rightAligned = rightPart;
                        newParagraph = 0;
                        if (lineBreak != 0) {
                            while (pos + 1 < length && text.charAt(pos + 1) == '\\') {
                                pos++;
                                lineStart++;
                                penY += paragraphGap;
                            }
                            newParagraph = 1;
                        }
                        // Paging only happens when a startIndex is given: the call stops at the
                        // end of the text, when the pen passes the box bottom, or when wrapped is
                        // set and the next line would not fully fit.
                        if (startIndex >= 0 && (pos == length || penY >= y + height || penY + this.lineHeight > y + height && wrapped)) {
                            resetClip();
                            wrapped = false;
                            // Returns segStart when the last line spilled past the box, so that
                            // line is redrawn on the next page. It returns -1 when the text is
                            // finished, and otherwise the index where the next line starts.
                            if (penY > y + height) {
                                return segStart;
                            }
                            if (pos == length) {
                                return -1;
                            }
                            return lineStart;
                        }
                        fits = 0;
                    }
                    lastBreak = pos;
                }
            }
            resetClip();
            wrapped = false;
            // In measure mode the result is the total height drawn, with the scroll offset added
            // back. For three lines of a 20-pixel font and offsetY = 0, that is 60.
            return penY - y + offsetY;
        }
        wrapped = false;
        // Degenerate inputs: non-empty text in a zero-height box returns 0 or the unchanged
        // startIndex, while empty or null text returns one line height or -1.
        if (text != null && length != 0) {
            if (startIndex < 0) {
                return 0;
            }
            return startIndex;
        }
        if (startIndex < 0) {
            return lineStep;
        }
        return -1;
    }
    
    /**
     * Draws text, truncated with "..." if it is wider than the limit.
     * The anchor parameter is not used; text is always drawn top-left.
     */
    public final void drawTruncatedText(String text, int x, int y, int maxWidth, int anchor) {
        int strLen = 0;
        if (text != null) {
            strLen = text.length();
        }
        int textWidth = measureString(text);
        int split;
        // A '}' splits the text into left and right parts. The width then counts both parts plus
        // the same 3-pixel gap that wrapText leaves between them.
        for (split = 0; split < strLen && text.charAt(split) != '}'; split++) {}
        if (split != strLen) {
            textWidth = measureText(text, 0, split) + measureText(text, split + 1, strLen - split - 1) + 3;
        }
        // Text that fits is drawn through wrapText in measure mode, so '}' and '\' are still
        // honoured.
        if (textWidth < maxWidth) {
            wrapText(true, text, x, y, maxWidth, font.height, 0, 0, 0, 0, 20, -1);
            return;
        }
        int ellipsisWidth = measureString("...");
        int cutPoint;
        // Grows the prefix until it reaches the width that remains after the ellipsis, then steps
        // back one character. With a maxWidth of 100 and an ellipsis 12 wide, the prefix ends up
        // strictly narrower than 88 pixels.
        for (cutPoint = 0; measureSubstring(text, 0, cutPoint) < maxWidth - ellipsisWidth; cutPoint++) {
        }
        // When not even one character fits before the ellipsis, nothing at all is drawn.
        if (--cutPoint > 0) {
            int prefixPixelWidth = measureSubstring(text, 0, cutPoint);
            drawTextLine(text, 0, cutPoint, x, y, 20);
            drawTextAt("...", x + prefixPixelWidth, y, 20);
        }
    }
    
    /**
     * Draws an image clipped to a screen rectangle, skipping it when fully offscreen.
     */
    public final void drawImageClipped(Image img, int destX, int destY, int clipW, int clipH, int imageX, int imageY) {
        // Skips the draw when the destination rectangle lies entirely outside the 360×640 surface.
        if (destX >= 360) return;
        if (destY >= 640) return;
        if (destX + clipW <= 0) return;
        if (destY + clipH <= 0) return;
        owner.setClip(destX, destY, clipW, clipH);
        // The whole image is drawn at imageX, imageY, and the clip leaves only the destination
        // rectangle visible. A frame at source offset sx is shown at destX by passing imageX =
        // destX − sx.
        graphics.drawImage(img, imageX, imageY, 20);
        owner.resetClip();
    }
    
    /**
     * Draws an image at an absolute screen position unless it is fully offscreen.
     */
    public final void drawImageAt(Image img, int x, int y) {
        // Uses the image's own size for the off-screen test and draws it with anchor 20, which is
        // TOP|LEFT.
        int destW = img.getWidth();
        int destH = img.getHeight();
        if (x >= 360) return;
        if (y >= 640) return;
        if (x + destW <= 0) return;
        if (y + destH <= 0) return;
        graphics.drawImage(img, x, y, 20);
    }
    
    // Only the two middle parameters are used: the soft-key frames to show (negative hides a key).
    public final void drawSoftKeys(int mode, int leftFrame, int rightFrame, int style) {
        // Without menu art nothing is drawn and no soft-key areas are registered.
        if (!hasMenuArt) {
            return;
        }
        // The image can be cleared elsewhere, so it is reloaded here on demand with the usual
        // PNG-then-JPEG order.
        if (menuState.softKeyImage == null) {
            try {
                menuState.softKeyImage = ImageLoader.load("/menu_sb.png");
            } catch (Exception e) {}
            if (menuState.softKeyImage == null) {
                try {
                    menuState.softKeyImage = ImageLoader.load("/menu_sb.jpg");
                } catch (Exception err) {}
            }
        }
        setColor(0xFFFFFF);
        // The image holds 4 frames side by side. With a 60-pixel frame and leftFrame = 2, the
        // image is drawn at x = −120 so that its third frame lands at 0..59.
        int frameWidth = menuState.softKeyImage.getWidth() / 4;
        int imageH = menuState.softKeyImage.getHeight();
        int rightX = 360 - frameWidth;
        int botY = 640 - imageH - 1;
        if (leftFrame >= 0) {
            owner.drawImageClipped(menuState.softKeyImage, 0, botY, frameWidth, imageH, 0 - frameWidth * leftFrame, botY - imageH * 0);
            // The left key area is padded by 10 pixels on every side and sends command 3. The
            // right key sends 4.
            owner.addButton(-10, botY - 10, frameWidth + 20, imageH + 20, 3, 24);
        }
        if (rightFrame >= 0) {
            owner.drawImageClipped(menuState.softKeyImage, rightX, botY, frameWidth, imageH, rightX - frameWidth * rightFrame, botY - imageH * 0);
            owner.addButton(rightX - 10, botY - 10, frameWidth + 20, imageH + 20, 4, 24);
        }
    }
    
    /**
     * Clears the screen and draws the menu background.
     */
    public final void clearScreen() {
        setColor(0xFFFFFF);
        // The white fill is drawn over at once by drawMenu's full-height gradient. The scroll
        // offsets are reset before that.
        fillRect(0, 0, 360, 640);
        scrollX = 0;
        scrollY = 0;
        drawMenu();
    }
    
    // ========== Drawing Utility Methods ==========
    
    /**
     * Draws a list item label; labels that do not fit scroll line by line after a pause.
     */
    public final void drawLabel(ListItem item, int x, int y, int width, int anchor) {
        // Turns a label that is too tall for one line into a slow ticker. It waits 1250 ms,
        // scrolls up by one line height over 500 ms, then jumps displayOffset to the next line and
        // starts again.
        long now = System.currentTimeMillis();
        long elapsed = now - item.startTime;
        int fh = font.height;
        int scroll = 0;
        // A startTime of 0 means the label has not been drawn yet, so the first call only starts
        // the clock.
        if (item.startTime == 0L) {
            item.startTime = now;
        } else if (elapsed > 1250L) {
            long elapsedFocus = elapsed - 1250L;
            // maxOffset is what wrapText returned last time. A negative value means the text
            // ended, so after a further 500 ms the label goes back to its first line.
            if (item.maxOffset < 0) {
                if (elapsedFocus > 500L) {
                    item.displayOffset = 0;
                    item.startTime = now;
                }
            } else if (elapsedFocus >= 500L) {
                item.displayOffset = item.maxOffset;
                item.startTime = now;
            } else {
                // Scroll offset as a share of the line height. With a 20-pixel font, 250 ms into
                // the scroll gives 10 pixels.
                scroll = (int)(elapsedFocus * fh / 500L);
            }
        }
        // Reserves 22 pixels when either corner mark is shown, so the text stays clear of the
        // arrows drawn by drawCornerTabs.
        if (item.leftMark != 0 || item.rightMark != 0) {
            width -= 22;
        }
        if (item.text != null) {
            // wrapText is called in paging mode with a box one line tall, so its return is the
            // resume index for the next line, or -1 once the text ends.
            item.maxOffset = wrapText(true, item.text, x, y, width, fh, scroll, 0, 0, 0, anchor, item.displayOffset);
        }
    }
    
    /**
     * Draws the left/right arrow marks beside a header and registers their touch areas.
     */
    private void drawCornerTabs(ListItem item, int headerHeight) {
        // Flag 0x400000 suppresses the marks. With both marks off there is nothing to draw either.
        if ((item.flags & 0x400000) == 0 && (item.leftMark != 0 || item.rightMark != 0)) {
            int centreY, leftX, rightX;
            // Without flag 0x2000 the marks sit at fixed positions beside the title. With it they
            // sit at the screen edges, vertically centred in the header bar.
            if ((item.flags & 0x2000) == 0) {
                centreY = 31;
                leftX = 79;
                rightX = 281;
            } else {
                centreY = (headerHeight - 6 >> 1) - 1;
                leftX = 3;
                rightX = 357;
            }
            // The touch areas are 30×18 around each mark. The left one sends command 12, the same
            // command a rightward swipe sends in handlePress, and the right one sends 13.
            addButton(leftX - 12, centreY - 9, 30, 18, 12, 24);
            addButton(rightX - 18, centreY - 9, 30, 18, 13, 24);
            // Each mark is drawn as a triangle of 6 vertical strips whose heights shrink from 11
            // to 1 pixels, with the tips pointing outward. A mark that is off is drawn in grey
            // (0x808080).
            for (int i = 0; i < 6; i++) {
                setColor(item.leftMark != 0 ? 0xFFFFFF : 0x808080);
                fillRect(leftX + 6 - 1 - i, centreY - (5 - i), 1, (6 - i << 1) - 1);
                setColor(item.rightMark != 0 ? 0xFFFFFF : 0x808080);
                fillRect(rightX - 6 + i, centreY - (5 - i), 1, (6 - i << 1) - 1);
            }
        }
    }
    
    /**
     * Draws the header of a list screen and returns its height.
     */
    public final int drawHeader(ListItem item, int flags) {
        // Without flag 0x2000 the title floats over the menu art and the header always counts as
        // 16 pixels. Flag 0x4000 decides whether anything is drawn at all.
        if ((flags & 0x2000) == 0) {
            if ((flags & 0x4000) != 0) {
                owner.largeText.selectSlot(13816495, 36089, 0);
                drawLabel(item, 180, 24, 200, 17);
                drawCornerTabs(item, owner.largeText.height + 2);
            }
            return 16;
        }
        // With flag 0x2000 a coloured bar one large-text line tall is drawn, with a 2-pixel rule
        // along its bottom. The returned height is the font height plus 2.
        if ((flags & 0x4000) != 0) {
            setColor(13816495);
            fillRect(0, 0, 360, owner.largeText.height + 2 - 2);
            owner.largeText.selectSlot(13816495, 36089, 0);
            drawLabel(item, 180, 0, 356, 17);
            drawCornerTabs(item, owner.largeText.height + 2);
            setColor(9210996);
            fillRect(0, owner.largeText.height + 2 - 2, 360, 2);
        }
        return owner.largeText.height + 2;
    }
    
    /**
     * Draws blinking up/down scroll arrows when a list has more entries than are visible.
     */
    public final void drawSideArrows(int total, int first, int visible, int x, int top, int height) {
        // When every entry is visible, nothing is drawn and no arrow areas are registered.
        if (visible >= total) {
            return;
        }
        if (menuState.arrowImage == null) {
            try {
                menuState.arrowImage = ImageLoader.load("/menu_arrows.png");
            } catch (Exception e) {}
            if (menuState.arrowImage == null) {
                try {
                    menuState.arrowImage = ImageLoader.load("/menu_arrows.jpg");
                } catch (Exception err) {}
            }
        }
        // Switches between the two image rows every 500 ms. Masking to 31 bits keeps the modulo
        // positive.
        int blinkFrame = (System.currentTimeMillis() & 0x7FFFFFFFL) % 1000L < 500L ? 1 : 0;
        // The image holds 2×2 frames: columns for up and down, rows for the two blink states.
        int frameH = menuState.arrowImage.getHeight() / 2;
        int frameW = menuState.arrowImage.getWidth() / 2;
        // The up arrow sits just above the list top, clamped to y = 0.
        int upY = top - frameH;
        if (upY < 0) {
            upY = 0;
        }
        // An up arrow appears only when the list has scrolled past its first entry, and sends
        // command 10. The down arrow appears only while entries remain below the visible range,
        // and sends 11.
        if (first != 0) {
            int arrowBottom = upY + frameH;
            int arrowX = x - (frameW >> 1);
            int arrowY = arrowBottom - frameH;
            owner.drawImageClipped(menuState.arrowImage, arrowX, arrowY, frameW, frameH, arrowX, arrowY - frameH * blinkFrame);
            addButton(arrowX - 4, arrowY - 4, frameW + 8, frameH + 8, 10, 24);
        }
        int downY = top + height;
        // The down arrow is kept fully on screen by clamping its top to 640 − frameH.
        if (downY + frameH >= 640) {
            downY = 640 - frameH;
        }
        if (first + visible < total) {
            int arrowY = downY;
            int arrowX = x - (frameW >> 1);
            owner.drawImageClipped(menuState.arrowImage, arrowX, arrowY, frameW, frameH, arrowX - frameW, arrowY - frameH * blinkFrame);
            addButton(arrowX - 4, arrowY - 4, frameW + 8, frameH + 8, 11, 24);
        }
    }
    
    // ========== Math Utilities ==========
    
    private int sineLookup(int angle) {
        int normalized;
        // A full turn is 16384 units. For example, angle 4096 gives index 4096 >> 5 = 128, which
        // is sineTable[128] = 16384, or 1.0.
        normalized = angle & 0x3FFF;
        int quadrant = 0;
        int index = normalized;
        
        // The second half of the turn (0x2000 and above) negates the value, and the second and
        // fourth quarters read the table mirrored. For example, 0x3000 + 1024 gives index 0x4000 −
        // 0x3400 = 3072.
        if (normalized >= 0x2000) {
            quadrant = 1;
            if (normalized >= 0x3000) {
                index = 0x4000 - normalized;
            } else {
                index = normalized - 0x2000;
            }
        } else if (normalized >= 0x1000) {
            index = 0x2000 - normalized;
        }
        
        int value = sineTable[index >> 5];
        return quadrant != 0 ? -value : value;
    }
    
    /**
     * Takes a value in 14-bit fixed point and returns its square root in the same format. For
     * example, 16384 (1.0) gives 16384 plus the constant 64 added at the end; drawCircle rounds
     * with +8192>>14.
     */
    private static int integerSqrt(int input) {
        int result = 0;
        int remainder = input;
        int bit = 1 << 22;
        int testBit = 1 << 30;
        // The first nine steps build result bits 22 down to 14 using the shifted result, in the
        // usual bit-by-bit square root method.
        for (int i = 9; i != 0; i--) {
            int test = (result << i) + testBit;
            if (test <= remainder) {
                remainder -= test;
                result += bit;
            }
            bit >>= 1;
            testBit >>= 2;
        }
        // The next seven steps give the fractional bits. The result is shifted right rather than
        // left so that the test value stays within int range.
        for (int i = 7; i != 0; i--) {
            int test = (result >> (7 - i)) + testBit;
            if (test <= remainder) {
                remainder -= test;
                result += bit;
            }
            bit >>= 1;
            testBit >>= 2;
        }
        return result + 64;
    }
    
    /**
     * Decodes a Huffman-encoded string, following the given bit path through the tree.
     */
    public final String decodeString(BitReader path, int capacity) {
        // Each character is decoded by walking from the root of the tree in huffmanData. The
        // caller's path reader supplies one direction bit per internal node and keeps its position
        // across characters.
        StringBuffer buf = new StringBuffer(capacity);
        bitReader.setData(huffmanData);
        // The first 10 bits of the data give n, the bit width of both symbols and skip counts.
        int n = bitReader.readBits(10);
        char ch;
        do {
            // Goes back to the root, just past the 10-bit header, before each character.
            bitReader.seek(10);
            // A 0 bit marks an internal node, which carries an n-bit skip field followed by its
            // left subtree.
            while (bitReader.readBits(1) == 0) {
                // Path bit 1 goes right: the skip count is read and skip·(n + 1) bits are jumped
                // to pass the left subtree. Path bit 0 steps over the skip field into the left
                // child.
                if (path.readBits(1) != 0) {
                    int skip = bitReader.readBits(n);
                    bitReader.skipBits(skip * (n + 1));
                } else {
                    bitReader.skipBits(n);
                }
            }
            // A 1 bit marks a leaf whose next n bits are the character. Character 0 ends the
            // string and is not appended.
            ch = (char)bitReader.readBits(n);
            if (ch != 0) {
                buf.append(ch);
            }
        } while (ch != 0);
        return buf.toString();
    }
    
    /**
     * Same as decodeString() but appends the result to an existing buffer.
     */
    public final void decodeInto(StringBuffer target, BitReader path) {
        // Shares the bitReader field with decodeString, so the two must not run at the same time.
        bitReader.setData(huffmanData);
        int n = bitReader.readBits(10);
        char ch;
        do {
            bitReader.seek(10);
            while (bitReader.readBits(1) == 0) {
                if (path.readBits(1) != 0) {
                    int skip = bitReader.readBits(n);
                    bitReader.skipBits(skip * (n + 1));
                } else {
                    bitReader.skipBits(n);
                }
            }
            ch = (char)bitReader.readBits(n);
            if (ch != 0) target.append(ch);
        } while (ch != 0);
    }
    
    public final void notifyCurrentScreen(int selection) {
        // Commands are dropped while inputBlockFrames is non-zero or no screen is current.
        if (inputBlockFrames == 0 && currentScreen != null) {
            currentScreen.onCommand(selection);
        }
    }
    
    public final void notifyKeyReleased(int event) {
        if (currentScreen != null) {
            currentScreen.onKeyReleased();
        }
    }
    
    public final void notifyBoth(int action) {
        // Sends the command first and then the release notification. Touch areas and swipes use
        // this to act like a key press and release.
        notifyCurrentScreen(action);
        notifyKeyReleased(action);
    }
    
    public final void showCloseNotice() {
        Canvas closeNotice;
        // Replaces the game canvas as the current Displayable.
        closeNotice = new CloseNoticeCanvas(this);
        closeNotice.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(closeNotice);
    }

    /**
     * CRC-32 of data[offset..end).
     */
    public final int crc32(byte[] data, int end, int offset) {
        // Builds the table on first use with the reflected CRC-32 bit loop. The & 0x7fffffff after
        // each shift makes the signed shift act as an unsigned one.
        if (!crcReady) {
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    if ((c & 1) != 0) {
                        c = 0xedb88320 ^ c >> 1 & 0x7fffffff;
                    } else {
                        c = c >> 1 & 0x7fffffff;
                    }
                }
                crcTable[n] = c;
            }
            crcReady = true;
        }
        // Processes the bytes from offset up to end, exclusive. Note that end comes before offset
        // in the parameter list.
        int crc = -1;
        int count = end - offset;
        // Handles the remainder first and then 16-byte groups, still in byte order. For 37 bytes,
        // that is 5 single bytes followed by 2 groups.
        int blocks = count >> 4;
        int rest = count - (blocks << 4);
        for (int k = rest - 1; k >= 0; k--) {
            crc = crcTable[(crc ^ data[offset++]) & 0xff] ^ crc >> 8 & 0xffffff;
        }
        for (int k = blocks - 1; k >= 0; k--) {
            crc = crcTable[(crc ^ data[offset++]) & 0xff] ^ crc >> 8 & 0xffffff;
            crc = crcTable[(crc ^ data[offset++]) & 0xff] ^ crc >> 8 & 0xffffff;
            crc = crcTable[(crc ^ data[offset++]) & 0xff] ^ crc >> 8 & 0xffffff;
            crc = crcTable[(crc ^ data[offset++]) & 0xff] ^ crc >> 8 & 0xffffff;
            crc = crcTable[(crc ^ data[offset++]) & 0xff] ^ crc >> 8 & 0xffffff;
            crc = crcTable[(crc ^ data[offset++]) & 0xff] ^ crc >> 8 & 0xffffff;
            crc = crcTable[(crc ^ data[offset++]) & 0xff] ^ crc >> 8 & 0xffffff;
            crc = crcTable[(crc ^ data[offset++]) & 0xff] ^ crc >> 8 & 0xffffff;
            crc = crcTable[(crc ^ data[offset++]) & 0xff] ^ crc >> 8 & 0xffffff;
            crc = crcTable[(crc ^ data[offset++]) & 0xff] ^ crc >> 8 & 0xffffff;
            crc = crcTable[(crc ^ data[offset++]) & 0xff] ^ crc >> 8 & 0xffffff;
            crc = crcTable[(crc ^ data[offset++]) & 0xff] ^ crc >> 8 & 0xffffff;
            crc = crcTable[(crc ^ data[offset++]) & 0xff] ^ crc >> 8 & 0xffffff;
            crc = crcTable[(crc ^ data[offset++]) & 0xff] ^ crc >> 8 & 0xffffff;
            crc = crcTable[(crc ^ data[offset++]) & 0xff] ^ crc >> 8 & 0xffffff;
            crc = crcTable[(crc ^ data[offset++]) & 0xff] ^ crc >> 8 & 0xffffff;
        }
        // The register starts at all ones and is inverted at the end, as the standard CRC-32
        // requires.
        return ~crc;
    }
	
    /**
     * Adler-32 of {@code length} bytes starting at {@code offset}.
     */
    public static long adler32(byte[] data, int offset, int length) {
        // The two sums are taken modulo 65521 after each chunk of at most 5552 bytes (347 groups
        // of 16).
        long sumA = 1L;
        long sumB = 0L;
        while (length > 0) {
            int blocks;
            // For 6000 bytes, the first pass handles 5552 bytes. The second handles 448, which is
            // 28 groups with no single bytes left over.
            if (length >= 5552) {
                blocks = 347;
                length -= 5552;
            } else {
                blocks = length >> 4;
                int rest = length - (blocks << 4);
                length = 0;
                while (rest > 0) {
                    rest--;
                    sumA += data[offset++] & 0xff;
                    sumB += sumA;
                }
            }
            while (blocks > 0) {
                blocks--;
                sumA += data[offset++] & 0xff; sumB += sumA;
                sumA += data[offset++] & 0xff; sumB += sumA;
                sumA += data[offset++] & 0xff; sumB += sumA;
                sumA += data[offset++] & 0xff; sumB += sumA;
                sumA += data[offset++] & 0xff; sumB += sumA;
                sumA += data[offset++] & 0xff; sumB += sumA;
                sumA += data[offset++] & 0xff; sumB += sumA;
                sumA += data[offset++] & 0xff; sumB += sumA;
                sumA += data[offset++] & 0xff; sumB += sumA;
                sumA += data[offset++] & 0xff; sumB += sumA;
                sumA += data[offset++] & 0xff; sumB += sumA;
                sumA += data[offset++] & 0xff; sumB += sumA;
                sumA += data[offset++] & 0xff; sumB += sumA;
                sumA += data[offset++] & 0xff; sumB += sumA;
                sumA += data[offset++] & 0xff; sumB += sumA;
                sumA += data[offset++] & 0xff; sumB += sumA;
            }
            sumA %= 65521L;
            sumB %= 65521L;
        }
        // Packs the result as sumB in the high 16 bits and sumA in the low 16, in a long so the
        // value is never negative.
        return sumB << 16 | sumA;
    }
    
    // ========== Application Properties ==========
    
    /**
     * Returns an application property as a non-negative integer (0 if missing or not numeric).
     * The second parameter is not used.
     */
    public final int getIntProperty(String key, int defaultValue) {
        // Checks the value cache first, then the negative cache, and only then asks the JAD or
        // manifest through getAppProperty.
        String value = (String)cachedProperties.get(key);
        if (value == null) {
            if (missingProperties.get(key) != null) {
                value = null;
            } else {
                value = getAppProperty(key);
                if (value == null) {
                    // Missing keys are remembered under a placeholder value, so later lookups skip
                    // getAppProperty as well.
                    missingProperties.put(key, "x");
                    value = null;
                } else {
                    cachedProperties.put(key, value);
                }
            }
        }
        if (value == null) return 0;
        
        int result = 0;
        // Only plain digits are accepted. "250" gives 250, while "-5", " 7" or "12a" give 0, and a
        // very long digit string wraps silently in int arithmetic.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= '0' && c <= '9') {
                result = result * 10 + (c - '0');
            } else {
                return 0;
            }
        }
        return result;
    }
    
    // ========== Resource Loading Methods ==========
    
    /**
     * Loads a resource file into a byte array.
     * @param path      Resource path
     * @param extraSize Added to the measured resource size
     * @return Byte array, or null on error
     */
    public final byte[] loadResourceBytes(String path, int extraSize) {
        // Measures the resource by skipping through one stream, adding the bytes skipped to
        // extraSize, and then reads that many bytes from a second, fresh stream.
        DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream(path));

        // Measure the resource by skipping through it
        int skipped;
        do {
            skipped = 0;
            try {
                skipped = dis.skipBytes(9999999);
                extraSize += skipped;
            } catch (Exception err) {}
            try {
                dis.close();
            } catch (Exception er) {}
        } while (skipped > 0);

        DataInputStream reader = new DataInputStream(this.getClass().getResourceAsStream(path));

        // The buffer size is the measured length plus the caller's extra size. readFully needs
        // that many bytes, so any extra beyond the resource length makes the read fail.
        byte[] dataArray = new byte[extraSize];
        try {
            reader.readFully(dataArray);
        } catch (Exception e) {
            // A short read or failed read returns null, and resourceLength becomes 0.
            dataArray = null;
        }
        try {
            reader.close();
        } catch (Exception closeErr) {}

        owner.resourceLength = dataArray == null ? 0 : dataArray.length;

        return dataArray;
    }
    
    public final boolean resourceExists(String path) {
        InputStream stream;
        boolean exists;
        // Checks for a resource by opening it and closing it straight away.
        stream = this.getClass().getResourceAsStream(path);
        exists = stream != null;
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {}
        }
        return exists;
    }
    
    public static boolean imageResourceExists(String baseName) {
        // Tries the name as given, then with its last four characters replaced by .jpg, so
        // "/menu.png" also matches "/menu.jpg". A name shorter than four characters is checked
        // only once more unchanged.
        if (ImageLoader.exists(baseName)) return true;
        String path = baseName;
        try {
            path = path.substring(0, path.length() - 4) + ".jpg";
        } catch (Exception err) {}
        if (path != null && ImageLoader.exists(path)) return true;
        return false;
    }
    
    // ========== Input Handling ==========
    
    /**
     * Handles a pointer event: 0 = press, 1 = drag, 2 = release.
     */
    private void handlePress(int type) {
        // All pointer input is ignored while inputBlockFrames is non-zero.
        if (inputBlockFrames != 0) return;
        
        // Looks at touch areas in layer order from 0 to 8. The layer is the top byte of
        // buttonFlags, and every hit test uses the press position, not the current one.
        for (int layer = 0; layer <= 8; layer++) {
            for (int i = 0; i < buttonCount; i++) {
                if ((buttonFlags[i] >> 24) == layer
                        && pressStartX >= buttonLeft[i] && pressStartY >= buttonTop[i]
                        && pressStartX < buttonLeft[i] + buttonWidth[i]
                        && pressStartY < buttonTop[i] + buttonHeight[i]) {
                    // Bit 0x10: a release while the press is still active fires the area's command
                    // and consumes the event.
                    if (type == 2 && pressed && (buttonFlags[i] & 0x10) != 0) {
                        notifyBoth(buttonAction[i]);
                        return;
                    }
                    // Bit 0x8: while a press is active over the area, every event is consumed, so
                    // presses and drags on a button do not reach the screen.
                    if (pressed && (buttonFlags[i] & 8) != 0) {
                        return;
                    }
                    // Bits 0x1, 0x4 and 0x2 would consume press, drag and release events, even
                    // after the press has been cancelled.
                    if (type == 0 && (buttonFlags[i] & 1) != 0) {
                        return;
                    }
                    if (type == 1 && (buttonFlags[i] & 4) != 0) {
                        return;
                    }
                    if (type == 2 && (buttonFlags[i] & 2) != 0) {
                        return;
                    }
                }
            }
        }
        
        int handled = 0;
        
        // While a popup is open, a release near the bottom corners of the HUD bar acts as a soft
        // key: the left corner sends 2 and the right corner 1. An upward swipe sends key 1 to the
        // top popup and a downward swipe key 10.
        if (owner.popups.size() != 0) {
            if (type == 2) {
                if (pressed) {
                    if (pointerY >= 640 - tableScreen.view.hudSb.getHeight()) {
                        if (pointerX <= tableScreen.view.hudSb.getWidth()) {
                            notifyBoth(2);
                            handled = 1;
                        } else if (pointerX >= 360 - tableScreen.view.hudSb.getWidth()) {
                            notifyBoth(1);
                            handled = 1;
                        }
                    }
                } else if (swipeY == -1) {
                    ((Popup)owner.popups.firstElement()).handleKey(1);
                    handled = 1;
                } else if (swipeY == 1) {
                    ((Popup)owner.popups.firstElement()).handleKey(10);
                    handled = 1;
                }
            }
        } else if (gameState.phase == 2) {
            if (type == 2) {
                if (swipeY == -1) {
                    notifyBoth(11);
                    handled = 1;
                } else if (swipeY == 1) {
                    notifyBoth(10);
                    handled = 1;
                }
            }
        } else if (gameState.phase == 0 && gameState.rotating == 0) {
            if (0 != gameState.buttons.active && 0 == gameState.buttons.chosen) {
                // A release after the press was cancelled clears the highlighted action button.
                if (type == 2 && !pressed) {
                    gameState.buttons.selected = 0;
                } else if (type == 0 || type == 2) {
                    if (gameState.hintLevel == 0) {
                        gameState.buttons.selected = 0;
                    }
                    // Bottom row of four action buttons
                    if (pointerY >= 596 && pointerY <= 638 && pointerX >= 50 && pointerX <= 358) {
                        int target = 0;
                        int selected = -1;
                        if (pointerX <= 134) {
                            target = 49;
                            selected = 1;
                        } else if (pointerX >= 127 && pointerX <= 211) {
                            target = 50;
                            selected = 2;
                        } else if (pointerX >= 204 && pointerX <= 288) {
                            target = 51;
                            selected = 3;
                        } else if (pointerX >= 281) {
                            target = 52;
                            selected = 4;
                        }
                        // A press only highlights the button. The release, while the press is
                        // still active, sends the command as well.
                        if (pressed && selected != -1) {
                            gameState.buttons.selected = (byte) selected;
                            if (type == 2) {
                                notifyBoth(target);
                            }
                            handled = 1;
                        }
                    }
                }
            } else if (type == 2) {
                if (swipeX == -1) {
                    notifyBoth(13);
                    handled = 1;
                } else if (swipeX == 1) {
                    notifyBoth(12);
                    handled = 1;
                }
            }
        }
        // Anything not handled above goes to the current screen as a raw pointer event.
        if (handled == 0 && currentScreen != null) {
            currentScreen.onPointerEvent(type);
        }
    }
    
    private void updatePointer(int x, int y) {
        // Records the previous y before overwriting it, so screens can work out drag deltas.
        prevTouchY = pointerY;
        pointerX = x;
        pointerY = y;
        lastEventTime = System.currentTimeMillis();
        int dx = x - pressStartX;
        int dy = y - pressStartY;
        // Moving too far cancels the press
        if (dx >= 50 || dy >= 50 || dx <= -50 || dy <= -50) {
            pressed = false;
        }
    }
    
    final boolean switchScreen(boolean force) {
        boolean changed = false;
        
        // Loops because the new screen's onEvent(1) can queue yet another screen, and the whole
        // chain is applied in one call.
        while (nextScreen != null) {
            if (currentScreen != nextScreen) {
                // Blocks input for two frames, releases the old screen with code 1, then activates
                // the new one.
                inputBlockFrames = 2;
                changed = true;
                if (currentScreen != null) {
                    currentScreen.onRelease(1);
                }
                currentScreen = nextScreen;
                nextScreen = null;
                currentScreen.onEvent(1);
                // A forced switch that settles on this screen restarts the frame timer and asks
                // for a tick straight away.
                if (nextScreen == null && force) {
                    resetTickTimer();
                    lastFrameTime = System.currentTimeMillis();
                    scheduleTick(0L, true);
                }
            } else {
                // Queuing the screen that is already current does nothing and is simply dropped.
                nextScreen = null;
            }
        }
        
        return changed;
    }
    
    public final void onHide() {
        // Synchronised on this instance, like onShow, so hiding and showing cannot interleave. The
        // hidden flag makes repeated calls do nothing.
        synchronized (this) {
            if (!hidden) {
                hidden = true;
                owner.soundManager.stop();
                // Parks the tick deadline while the app is hidden. onShow arms it again.
                resetTickTimer();
                
                if (currentScreen != null) {
                    currentScreen.onRelease(0);
                }
                
                owner.soundManager.stop();
            }
        }
    }
    
    public final void onShow() {
        // The first call only marks the app as started. Later calls resume a hidden app: the
        // screen gets onEvent(0), a tick is scheduled and any queued screen switch is applied.
        if (started) {
            synchronized (this) {
                if (hidden) {
                    hidden = false;
                    if (currentScreen != null) {
                        currentScreen.onEvent(0);
                    }
                    scheduleTick(50L, true);
                    switchScreen(true);
                }
            }
        }
        
        started = true;
        // Ignores input for four frames after every show.
        owner.inputBlockFrames = 4;
    }
    
    final boolean checkExit() {
        if (owner.exitRequested) {
            // The exited flag makes destroyApp and notifyDestroyed run only once, while the method
            // keeps returning true after an exit request.
            if (!exited) {
                exited = true;
                destroyApp(true);
                notifyDestroyed();
            }
            return true;
        }
        return false;
    }
    
    final void setColor(int color) {
        // Unlike setClip and resetClip, this and fillRect do not check graphics for null, so they
        // need graphics to be set first.
        graphics.setColor(color);
    }
    
    final void setClip(int x, int y, int w, int h) {
        if (graphics != null) {
            graphics.setClip(x, y, w, h);
        }
    }
    
    private void resetClip() {
        if (graphics != null) {
            // Restores the clip to the whole 360×640 surface.
            graphics.setClip(0, 0, 360, 640);
        }
    }
    
    final void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }
    
    // ========== Text Helpers ==========
    
    final int getFontHeight() {
        return font.height;
    }
    
    static int getLineHeight(BitmapFont font) {
        return font.height;
    }
    
    private int measureText(String text, int offset, int length) {
        return font.stringWidth(text, offset, length);
    }
    
    final int measureString(String text) {
        return font.stringWidth(text, 0, text.length());
    }
    
    // Measures the first {@code length} characters; the offset parameter is not used.
    private int measureSubstring(String text, int offset, int length) {
        return font.stringWidth(text, 0, length);
    }
    
    /**
     * Anchor 20 (TOP|LEFT) draws as given. Anchor 17 (TOP|HCENTER) shifts back half the width, and
     * any other value shifts back the full width. The shift follows the font's rotation axis, and
     * slots 2 and 3 add it instead.
     */
    private void drawTextLine(String text, int offset, int length, int x, int y, int mode) {
        if (mode != 20) {
            int textWidth = font.stringWidth(text, offset, length);
            if (mode == 17) {
                textWidth >>= 1;
            }
            switch (font.getRotation()) {
                case 0:
                    x -= textWidth;
                    break;
                case 1:
                    y -= textWidth;
                    break;
                case 2:
                    x -= -textWidth;
                    break;
                case 3:
                    y -= -textWidth;
                    break;
                default:
                    break;
            }
        }
        font.drawString(text, offset, length, x, y);
    }
    
    final void drawTextAt(String text, int x, int y, int mode) {
        drawTextLine(text, 0, text.length(), x, y, mode);
    }
    
    // ========== Stream Reading Methods ==========
    
    private static int readUnsignedByte(DataInputStream stream) {
        // These six readers share one rule: a null stream or a read error gives 0 or false instead
        // of throwing. That lets the loaders read past the end of data, or a missing record,
        // without extra checks.
        int result = 0;
        if (stream != null) {
            try {
                result = stream.readUnsignedByte();
            } catch (Exception e) {
                result = 0;
            }
        }
        return result;
    }
    
    private static byte readSignedByte(DataInputStream stream) {
        byte result = 0;
        if (stream != null) {
            try {
                result = stream.readByte();
            } catch (Exception e) {
                result = 0;
            }
        }
        return result;
    }
    
    private static int readUnsignedShort(DataInputStream stream) {
        int result = 0;
        if (stream != null) {
            try {
                result = stream.readUnsignedShort();
            } catch (Exception e) {
                result = 0;
            }
        }
        return result;
    }
    
    private static short readSignedShort(DataInputStream stream) {
        short result = 0;
        if (stream != null) {
            try {
                result = stream.readShort();
            } catch (Exception e) {
                result = 0;
            }
        }
        return result;
    }
    
    private static int readInt(DataInputStream stream) {
        int result = 0;
        if (stream != null) {
            try {
                result = stream.readInt();
            } catch (Exception e) {
                result = 0;
            }
        }
        return result;
    }
    
    private static boolean readBoolean(DataInputStream stream) {
        boolean result = false;
        if (stream != null) {
            try {
                result = stream.readBoolean();
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }
    
    // ========== Screen Management ==========
    
    public final void setScreen(EventHandler newScreen) {
        // Applies any switch already pending before queuing the new screen. The new one takes
        // effect at the next switchScreen call.
        switchScreen(false);
        nextScreen = newScreen;
    }
    
    public final void requestRedraw() {
        // Asks for a frame as soon as allowed. scheduleTick still enforces its 50 ms floor
        // relative to the last frame.
        scheduleTick(0L, true);
    }
    
    public final void requestExit() {
        // Sets the exit flag and asks for a tick so that checkExit can act on it soon.
        exitRequested = true;
        scheduleTick(0L, true);
    }
    
    private void loadLanguage() {
        // The default locale eng is kept when the record store is missing, the marker is wrong or
        // the stored string is empty.
        String locale = "eng";
        DataInputStream dis = null;
        
        try {
            // Reads record 1, which is the only record saveLanguage leaves in the store.
            RecordStore store = RecordStore.openRecordStore("language.sav", false);
            byte[] buf = store.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            dis = new DataInputStream(bais);
            store.closeRecordStore();
            
            // A record that does not begin with the marker byte 12 is dropped. The null-safe
            // readers then return 0 at once, which leaves the locale empty.
            if (readUnsignedByte(dis) != 12) {
                try {
                    dis.close();
                } catch (Exception err) {}
                dis = null;
            }
        } catch (Exception e) {
            try {
                if (dis != null) {
                    dis.close();
                    dis = null;
                }
            } catch (Exception err) {
                dis = null;
            }
        }

        try {
            owner.menuState.valueBuffer.setLength(0);
            char c;
            // The locale is stored as 16-bit characters ending with a 0.
            while ((c = (char)readUnsignedShort(dis)) != 0) {
                owner.menuState.valueBuffer.append(c);
            }
            if (owner.menuState.valueBuffer.length() > 0) {
                locale = owner.menuState.valueBuffer.toString();
            }
        } catch (Exception e) {}
        
        if (dis != null) {
            try { dis.close(); } catch (Exception err) {}
        }
        
        System.out.println("***** SETTING LANG TO " + locale);
        owner.strings.setSuffix(locale);
    }

    public final void saveLanguage() {
        // Writes the current string suffix in the format that loadLanguage reads: marker byte 12,
        // then 16-bit characters ending with 0.
        owner.menuState.valueBuffer.setLength(0);
        owner.menuState.valueBuffer.append(owner.strings.suffix);
        
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        DataOutputStream ds = new DataOutputStream(outStream);
        try {
            ds.writeByte(12);
        } catch (Exception err) {}
        
        try {
            for (int i = 0; i < owner.menuState.valueBuffer.length(); i++) {
                ds.writeShort(owner.menuState.valueBuffer.charAt(i));
            }
            ds.writeShort(0);
        } catch (Exception err) {}
        
        try {
            // Deletes and recreates the store so the new record is the store's first record, id 1,
            // which is the one the loader reads.
            try { RecordStore.deleteRecordStore("language.sav"); } catch (Exception err) {}
            RecordStore rs = RecordStore.openRecordStore("language.sav", true);
            byte[] buf = outStream.toByteArray();
            try { rs.addRecord(buf, 0, buf.length); } catch (Exception err) {}
            rs.closeRecordStore();
        } catch (Exception err) {}
        
        try { ds.close(); } catch (Exception err) {}
    }
    
    public final void clearImages() {
        // Drops the menu images. Each one is reloaded on demand by the drawing code that uses it.
        frameImage = null;
        bulbImage = null;
        titleTableImage = null;
        titleBetLimitsImage = null;
        titleShoeBaseImage = null;
        titleShoeFrameImage = null;
        titleShoeCardBackImage = null;
        titleShoeCardsImage = null;
        titleLogoImage = null;
        titleImage = null;
        chipsImage = null;
        rewardCreditsImage = null;
        plainBarImage = null;
        highlightBarImage = null;
    }
    
    /**
     * Saves the options and, when {@code saveTournament} is non-zero, the tournament state.
     */
    public final boolean saveOptions(int saveTournament) {
        // Returns false only when writing failed after loading had happened. Before loadOptions
        // has run it writes nothing, returns true and still clears deleteSave.
        boolean saved = true;
        dirty = false;
        if (optionsLoaded) {
            saved = false;
            Table table = gameState.table;
            AiStats player = table.aiState;
            LaneController controller = table.tables[0];
            
            int bonus = 0;
            // In table mode 3 the bankroll of player 45 is added to the credits that are saved.
            // drawMenu shows the same total.
            if (table.mode == 3) {
                bonus = table.aiState.players[45].bankroll.value;
            }
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(outStream);
            try {
                // Options record layout: marker 12, languageChosen, two selected-item ints, six
                // setting bytes, credits, savedCredits. loadOptions reads the fields back in
                // exactly this order.
                ds.writeByte(12);
            } catch (Exception err) {}
            
            try {
                ds.writeBoolean(languageChosen);
                for (int k = 0; k < 2; k++) {
                    ds.writeInt(selectedItems[k]);
                }
                ds.writeByte(gameState.countMode);
                ds.writeByte(gameState.soundOn);
                ds.writeByte(gameState.hintLevel);
                ds.writeByte(gameState.casinoIntroShown);
                ds.writeByte(gameState.chartIntroShown);
                ds.writeByte(languageIndex);
                ds.writeInt(table.credits + bonus);
                ds.writeInt(savedCredits);
                try {
                    // The old store is deleted before writing so the new data lands in record 1.
                    try { RecordStore.deleteRecordStore("options.sav"); } catch (Exception err) {}
                    RecordStore rs = RecordStore.openRecordStore("options.sav", true);
                    byte[] buf = outStream.toByteArray();
                    try { rs.addRecord(buf, 0, buf.length); } catch (Exception err) { }
                    rs.closeRecordStore();
                } catch (Exception err) {}
                try { ds.close(); } catch (Exception err) {}
                
                // When deleteSave is 1 the record is written first and then the whole store is
                // deleted, which leaves no options save behind.
                if (gameState.deleteSave == 1) {
                    try { RecordStore.deleteRecordStore("options.sav"); } catch (Exception e) {}
                }
                
                if (saveTournament != 0) {
                    ByteArrayOutputStream tournamentOut = new ByteArrayOutputStream();
                    DataOutputStream ts = new DataOutputStream(tournamentOut);
                    try {
                        ts.writeByte(12);
                    } catch (Exception err) {}
                    // The tournamentSaved byte always follows the marker. The rest of the record
                    // is written only when it is 1, and its field order must match loadOptions.
                    ts.writeByte(gameState.tournamentSaved);
                    if (gameState.tournamentSaved == 1) {
                        ts.writeByte(table.round);
                        ts.writeByte(table.level);
                        ts.writeByte(table.firstOpponent);
                        ts.writeByte(table.secondOpponent);
                        ts.writeInt(player.players[table.firstOpponent].bankroll.value);
                        ts.writeInt(player.players[table.secondOpponent].bankroll.value);
                        ts.writeInt(player.players[45].bankroll.value);
                        for (int k = 0; k < 6; k++) {
                            ts.writeByte(table.roundOpponents[k]);
                        }
                        
                        ts.writeByte(controller.state);
                        ts.writeByte(controller.prevState);
                        ts.writeByte(controller.handsPlayed);
                        ts.writeByte(controller.cursor);
                        ts.writeByte(controller.humanJoined);
                        ts.writeByte(controller.bettingClosed);
                        ts.writeByte(controller.allBust);
                        ts.writeByte(controller.dealerSkip);
                        ts.writeByte(controller.currentLane);
                        ts.writeByte(controller.activeLane);
                        ts.writeByte(controller.activeSlot);
                        ts.writeByte(controller.humanLane);
                        ts.writeByte(controller.eventLane);
                        ts.writeByte(controller.eventSlot);
                        ts.writeByte(controller.delay);
                        ts.writeInt(controller.timer);
                        ts.writeInt(controller.baseBet);
                        ts.writeInt(controller.event);
                        for (int k = 0; k < 3; k++) {
                            ts.writeInt(controller.repeatBets[k]);
                            ts.writeInt(controller.betUnitSize[k]);
                        }
                        
                        Hand dealer = controller.dealerHand;
                        for (int k = 0; k < 11; k++) {
                            ts.writeShort(dealer.cards[k]);
                        }
                        ts.writeByte(dealer.done);
                        ts.writeByte(dealer.settled);
                        ts.writeByte(dealer.splitState);
                        ts.writeByte(dealer.doubledDown);
                        ts.writeByte(dealer.cardCount);
                        ts.writeByte(dealer.awaitsSplitCard);
                        ts.writeByte(dealer.winSoundPlayed);
                        ts.writeInt(dealer.stake.value);
                        // The shoe size and discard count come before the two card arrays, because
                        // the loader needs them to know how many shorts to read.
                        ts.writeShort(controller.shoe.size);
                        ts.writeShort(controller.shoe.discardCount);
                        ts.writeShort(controller.shoe.runningCount);
                        ts.writeShort(controller.shoe.trueCount);
                        ts.writeByte(controller.shoe.holeCardCount);
                        for (int k = 0; k < controller.shoe.discardCount; k++) {
                            ts.writeShort(controller.shoe.discard[k]);
                        }
                        for (int k = 0; k < controller.shoe.size; k++) {
                            ts.writeShort(controller.shoe.cards[k]);
                        }
                        
                        for (int k = 0; k < 3; k++) {
                            // Saves three lanes with four hands each. Every hand stores exactly 11
                            // card shorts, whatever its cardCount.
                            PlayerState laneState = controller.lanes[k];
                            ts.writeByte(laneState.computerOnly);
                            ts.writeByte(laneState.playerId);
                            ts.writeByte(laneState.insuranceDecided);
                            ts.writeByte(laneState.hasBet);
                            ts.writeByte(laneState.aiTask);
                            ts.writeByte(laneState.aiAnswer);
                            ts.writeByte(laneState.level);
                            for (int slotIndex = 0; slotIndex < 4; slotIndex++) {
                                Hand slotHand = laneState.hands[slotIndex];
                                for (int card = 0; card < 11; card++) {
                                    ts.writeShort(slotHand.cards[card]);
                                }
                                ts.writeByte(slotHand.done);
                                ts.writeByte(slotHand.settled);
                                ts.writeByte(slotHand.splitState);
                                ts.writeByte(slotHand.doubledDown);
                                ts.writeByte(slotHand.cardCount);
                                ts.writeByte(slotHand.awaitsSplitCard);
                                ts.writeByte(slotHand.winSoundPlayed);
                                ts.writeInt(slotHand.stake.value);
                            }
                            ts.writeInt(laneState.insuranceStake.value);
                        }
                        // Remember which in-game control was active so it can be restored
                        gameState.resumeKind = 0;
                        gameState.resumeValue = 0;
                        if (gameState.betDial.active != 0 && gameState.betDial.poll() == 0) {
                            gameState.resumeKind = 1;
                            gameState.resumeValue = gameState.betDial.bet;
                        } else if (gameState.buttons.active != 0 && gameState.buttons.chosen == 0) {
                            gameState.resumeKind = 2;
                            gameState.resumeValue = gameState.buttons.selected;
                        } else if (gameState.insurancePanel.active != 0 && gameState.insurancePanel.done == 0) {
                            gameState.resumeKind = 3;
                            gameState.resumeValue = gameState.insurancePanel.choice;
                        } else if (gameState.overlay.shown != 0 && gameState.overlay.confirmed == 0) {
                            gameState.resumeKind = 4;
                            gameState.resumeValue = gameState.overlay.level;
                        } else if (gameState.prompt.shown != 0 && gameState.prompt.confirmed == 0) {
                            gameState.resumeKind = 5;
                            gameState.resumeValue = gameState.prompt.level;
                        }

                        ts.writeByte(gameState.resumeKind);
                        ts.writeInt(gameState.resumeValue);
                    }
                    
                    try {
                        try { RecordStore.deleteRecordStore("tournament.sav"); } catch (Exception err) {}
                        RecordStore rs = RecordStore.openRecordStore("tournament.sav", true);
                        byte[] buf = tournamentOut.toByteArray();
                        try { rs.addRecord(buf, 0, buf.length); } catch (Exception err) { }
                        rs.closeRecordStore();
                    } catch (Exception err) {}
                    
                    try { ts.close(); } catch (Exception err) {}
                    
                    if (gameState.deleteSave == 1) {
                        try { RecordStore.deleteRecordStore("tournament.sav"); } catch (Exception e) {}
                    }
                }
                saved = true;
            } catch (Exception e) {
            }
        }
        // deleteSave is cleared on every call, including calls made before loading.
        gameState.deleteSave = 0;
        
        return saved;
    }
    
    public final boolean loadOptions() {
        // Saving is only permitted after a load attempt
        optionsLoaded = true;
        
        // Fetches the table objects before opening the store, so gameState must be set even when
        // no save exists.
        Table table = gameState.table;
        AiStats player = table.aiState;
        LaneController controller = table.tables[0];
        DataInputStream dis = null;
        
        try {
            RecordStore rs = RecordStore.openRecordStore("options.sav", false);
            byte[] buf = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(buf);
            dis = new DataInputStream(bais);
            rs.closeRecordStore();
            
            // A missing store or a wrong marker leaves dis null, which selects the defaults below.
            if (readUnsignedByte(dis) != 12) {
                try {
                    dis.close();
                } catch (Exception err) {}
                dis = null;
            }
        } catch (Exception e) {
            try {
                if (dis != null) {
                    dis.close();
                    dis = null;
                }
            } catch (Exception err) {
                dis = null;
            }
        }
        
        // When there is no usable options record, languageChosen and the selected items are reset
        // and the method returns false. Other fields keep their current values.
        if (dis == null) {
            languageChosen = false;
            for (int k = 0; k < 2; k++) {
                selectedItems[k] = 0;
            }
            return false;
        }
        
        try {
            // Reads the fields in the order saveOptions writes them. Each setting byte is read as
            // signed, so values above 127 would come back negative.
            languageChosen = readBoolean(dis);
            for (int k = 0; k < 2; k++) {
                selectedItems[k] = readInt(dis);
            }
            gameState.countMode = readSignedByte(dis);
            gameState.soundOn = readSignedByte(dis);
            // Applies the stored sound setting to the audio player straight away.
            soundManager.setEnabled(gameState.soundOn != 0);
            gameState.hintLevel = readSignedByte(dis);
            gameState.casinoIntroShown = readSignedByte(dis);
            gameState.chartIntroShown = readSignedByte(dis);
            languageIndex = readSignedByte(dis);
            table.credits = readInt(dis);
            savedCredits = readInt(dis);
            // Credits above 2,000,000,000 or below zero are set to 2,000,000,000. For example, a
            // stored value of −5 loads as 2,000,000,000.
            if (table.credits > 2000000000 || table.credits < 0) {
                table.credits = 2000000000;
            }
            
            if (dis != null) {
                try { dis.close(); } catch (Exception err) {}
            }
            
            DataInputStream tdis = null;
            try {
                RecordStore rs = RecordStore.openRecordStore("tournament.sav", false);
                byte[] buf = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(buf);
                tdis = new DataInputStream(bais);
                rs.closeRecordStore();
                
                if (readUnsignedByte(tdis) != 12) {
                    try {
                        tdis.close();
                    } catch (Exception err) {}
                    tdis = null;
                }
            } catch (Exception e) {
                try {
                    if (tdis != null) {
                        tdis.close();
                        tdis = null;
                    }
                } catch (Exception err) {
                    tdis = null;
                }
            }
            
            // A missing or invalid tournament record still counts as a successful load, because
            // the options were read.
            if (tdis == null) {
                return true;
            }
            
            gameState.tournamentSaved = readSignedByte(tdis);
            if (gameState.tournamentSaved == 1) {
                // Between reads, the loader resets the tournament and configures the table rules.
                // These calls read no bytes, so the read order still matches the write order
                // exactly.
                table.round = readSignedByte(tdis);
                gameState.resetTournament();
                table.level = readSignedByte(tdis);
                table.configure(controller.rules);
                // The shoe takes its deck count from the rules the table was just configured with,
                // before the saved shoe contents are read.
                controller.shoe.deckCount = controller.rules.deckCount;
                table.firstOpponent = readSignedByte(tdis);
                table.secondOpponent = readSignedByte(tdis);
                player.players[table.firstOpponent].bankroll.value = readInt(tdis);
                player.players[table.secondOpponent].bankroll.value = readInt(tdis);
                player.players[45].bankroll.value = readInt(tdis);
                for (int k = 0; k < 6; k++) {
                    table.roundOpponents[k] = readSignedByte(tdis);
                }
                
                controller.state = readSignedByte(tdis);
                controller.prevState = readSignedByte(tdis);
                controller.handsPlayed = readSignedByte(tdis);
                controller.cursor = readSignedByte(tdis);
                controller.humanJoined = readSignedByte(tdis);
                controller.bettingClosed = readSignedByte(tdis);
                controller.allBust = readSignedByte(tdis);
                controller.dealerSkip = readSignedByte(tdis);
                controller.currentLane = readSignedByte(tdis);
                controller.activeLane = readSignedByte(tdis);
                controller.activeSlot = readSignedByte(tdis);
                controller.humanLane = readSignedByte(tdis);
                controller.eventLane = readSignedByte(tdis);
                controller.eventSlot = readSignedByte(tdis);
                controller.delay = readSignedByte(tdis);
                controller.timer = readInt(tdis);
                controller.baseBet = readInt(tdis);
                controller.event = readInt(tdis);
                for (int k = 0; k < 3; k++) {
                    controller.repeatBets[k] = readInt(tdis);
                    controller.betUnitSize[k] = readInt(tdis);
                }
                
                Hand dealer = controller.dealerHand;
                for (int k = 0; k < 11; k++) {
                    dealer.cards[k] = readSignedShort(tdis);
                }
                dealer.done = readSignedByte(tdis);
                dealer.settled = readSignedByte(tdis);
                dealer.splitState = readSignedByte(tdis);
                dealer.doubledDown = readSignedByte(tdis);
                dealer.cardCount = readSignedByte(tdis);
                dealer.awaitsSplitCard = readSignedByte(tdis);
                dealer.winSoundPlayed = readSignedByte(tdis);
                dealer.stake.value = readInt(tdis);
                // The size and discard count are read first and then used as loop bounds for the
                // two card arrays.
                controller.shoe.size = readSignedShort(tdis);
                controller.shoe.discardCount = readSignedShort(tdis);
                controller.shoe.runningCount = readSignedShort(tdis);
                controller.shoe.trueCount = readSignedShort(tdis);
                controller.shoe.holeCardCount = readSignedByte(tdis);
                for (int k = 0; k < controller.shoe.discardCount; k++) {
                    controller.shoe.discard[k] = readSignedShort(tdis);
                }
                for (int k = 0; k < controller.shoe.size; k++) {
                    controller.shoe.cards[k] = readSignedShort(tdis);
                }
                
                for (int k = 0; k < 3; k++) {
                    PlayerState laneState = controller.lanes[k];
                    laneState.computerOnly = readSignedByte(tdis);
                    laneState.playerId = readSignedByte(tdis);
                    laneState.insuranceDecided = readSignedByte(tdis);
                    laneState.hasBet = readSignedByte(tdis);
                    laneState.aiTask = readSignedByte(tdis);
                    laneState.aiAnswer = readSignedByte(tdis);
                    laneState.level = readSignedByte(tdis);
                    for (int slotIndex = 0; slotIndex < 4; slotIndex++) {
                        Hand slotHand = laneState.hands[slotIndex];
                        for (int card = 0; card < 11; card++) {
                            slotHand.cards[card] = readSignedShort(tdis);
                        }
                        slotHand.done = readSignedByte(tdis);
                        slotHand.settled = readSignedByte(tdis);
                        slotHand.splitState = readSignedByte(tdis);
                        slotHand.doubledDown = readSignedByte(tdis);
                        slotHand.cardCount = readSignedByte(tdis);
                        slotHand.awaitsSplitCard = readSignedByte(tdis);
                        slotHand.winSoundPlayed = readSignedByte(tdis);
                        slotHand.stake.value = readInt(tdis);
                    }
                    laneState.insuranceStake.value = readInt(tdis);
                }
            
                gameState.resumeKind = readSignedByte(tdis);
                gameState.resumeValue = readInt(tdis);
            }
            
            // Reopens whichever input control was recorded at save time and restores its value.
            // resumeKind 0 reopens nothing.
            switch (gameState.resumeKind) {
                case 1:
                    gameState.betDial.reset();
                    gameState.betDial.bet = gameState.resumeValue;
                    break;
                case 2:
                    gameState.buttons.activate();
                    gameState.buttons.selected = (byte) gameState.resumeValue;
                    break;
                case 3:
                    gameState.insurancePanel.open();
                    gameState.insurancePanel.choice = (byte) gameState.resumeValue;
                    break;
                case 4:
                    gameState.overlay.shown = 1;
                    gameState.overlay.level = (byte) gameState.resumeValue;
                    break;
                case 5:
                    gameState.prompt.shown = 1;
                    gameState.prompt.level = (byte) gameState.resumeValue;
                    break;
                default:
                    break;
            }

            if (tdis != null) {
                try { tdis.close(); } catch (Exception err) {}
            }
        } catch (Exception e) {
        }
        return true;
    }
    
    public final EventHandler getNextScreen() {
        return nextScreen;
    }
    
    /**
     * Loads the rewards store and casino catalogs from XML.
     */
    public final boolean loadCatalogs() {
        // Parses the rewards XML, preferring /dl_rewards_store.xml when it exists. If that file
        // parses, it then parses the casino XML the same way. The counters start from zero, but
        // ownedBitmask is left as it is, so ownership set earlier survives a reload.
        for (int storeType = 0; storeType < 2; storeType++) {
            itemCounts[storeType] = 0;
            ownedCounts[storeType] = 0;
            collectedCounts[storeType] = 0;
        }

        byte[] xmlData;
        if (ImageLoader.exists("/dl_rewards_store.xml")) {
            xmlData = ImageLoader.readBytes("/dl_rewards_store.xml");
        } else {
            xmlData = ImageLoader.readBytes("/rewards_store.xml");
        }
        
        int done = 0;
        if (xmlData != null) {
            // State 0 stops parsing. States 1 and 2 are checked against opening and closing tag
            // names respectively.
            xmlParser.setInput(xmlData, owner.resourceLength);
            while (done == 0) {
                xmlParser.next();
                if (xmlParser.getState() == 1) {
                    // A top-level ver element sets catalogVersion. The text is taken with
                    // getIntValue after skipping to the element's end.
                    if (xmlParser.matchesText("ver")) {
                        xmlParser.skipSubTree();
                        catalogVersion = xmlParser.getIntValue(0);
                        continue;
                    }
                    // Inside rewardsstore, a card element opens an item loop. Every opening item
                    // tag counts one more item, and every closing item tag moves to the next
                    // index.
                    if (xmlParser.matchesText("rewardsstore")) {
                        xmlParser.next();
                        int parsing = 1;
                        storeLoop:
                        while (parsing != 0) {
                            xmlParser.next();
                            switch (xmlParser.getState()) {
                                case 0:
                                    parsing = 0;
                                    break;
                                case 1: {
                                    int isCard = 0;
                                    if (xmlParser.matchesText("card")) {
                                        isCard = 1;
                                    }
                                    if (isCard != 0) {
                                        xmlParser.next();
                                        int index = 0;
                                        while (true) {
                                            // Fields are stored at cardIndex, the count of closing
                                            // item tags seen so far. The first item fills slot 0,
                                            // the second slot 1, and so on.
                                            int cardIndex = index;
                                            StringBuffer strBuf = new StringBuffer(255);
                                            while (true) {
                                                xmlParser.next();
                                                int itemDone;
                                                switch (xmlParser.getState()) {
                                                    case 0:
                                                        itemDone = 0;
                                                        break;
                                                    case 1:
                                                        if (xmlParser.matchesText("item")) {
                                                            itemCounts[0]++;
                                                            continue;
                                                        }
                                                        strBuf.setLength(0);
                                                        if (xmlParser.matchesText("name")) {
                                                            xmlParser.skipSubTree();
                                                            xmlParser.getTextInto(strBuf);
                                                            itemNames[0][cardIndex] = null;
                                                            itemNames[0][cardIndex] = strBuf.toString();
                                                            continue;
                                                        }
                                                        if (xmlParser.matchesText("des")) {
                                                            xmlParser.skipSubTree();
                                                            xmlParser.getTextInto(strBuf);
                                                            itemDescriptions[0][cardIndex] = null;
                                                            itemDescriptions[0][cardIndex] = strBuf.toString();
                                                            continue;
                                                        }
                                                        if (xmlParser.matchesText("id")) {
                                                            xmlParser.skipSubTree();
                                                            itemIds[0][cardIndex] = xmlParser.getIntValue(0);
                                                            continue;
                                                        }
                                                        if (xmlParser.matchesText("ver")) {
                                                            xmlParser.skipSubTree();
                                                            itemVersions[0][cardIndex] = xmlParser.getIntValue(0);
                                                            // An item whose ver is at least the catalog version
                                                            // adds to ownedCounts[0].
                                                            if (catalogVersion <= itemVersions[0][cardIndex]) {
                                                                ownedCounts[0]++;
                                                            }
                                                            continue;
                                                        }
                                                        if (xmlParser.matchesText("icon")) {
                                                            xmlParser.skipSubTree();
                                                            casinoIcons[0][cardIndex] = xmlParser.getIntValue(0);
                                                            continue;
                                                        }
                                                        if (xmlParser.matchesText("price")) {
                                                            xmlParser.skipSubTree();
                                                            itemPrices[0][cardIndex] = xmlParser.getIntValue(0);
                                                            // Free items are owned automatically
                                                            if (itemPrices[0][cardIndex] == 0 && (owner.ownedBitmask[0][cardIndex / 32] & 1 << cardIndex % 32) == 0) {
                                                                owner.collectedCounts[0]++;
                                                                owner.ownedBitmask[0][cardIndex / 32] |= 1 << cardIndex % 32;
                                                                if (owner.featureIndex[0] == cardIndex) {
                                                                    int k;
                                                                    // The search wraps around the items counted so far.
                                                                    // With 5 items and item 3 featured, it checks 4, 0,
                                                                    // 1 and 2 in turn, and sets -1 if all of them are
                                                                    // owned.
                                                                    for (k = 1; k < owner.itemCounts[0]; k++) {
                                                                        if ((owner.ownedBitmask[0][(cardIndex + k) % owner.itemCounts[0] / 32] & 1 << (cardIndex + k) % owner.itemCounts[0] % 32) == 0) {
                                                                            owner.featureIndex[0] = (cardIndex + k) % owner.itemCounts[0];
                                                                            break;
                                                                        }
                                                                    }
                                                                    if (k >= owner.itemCounts[0]) {
                                                                        owner.featureIndex[0] = -1;
                                                                    }
                                                                }
                                                            }
                                                            continue;
                                                        }
                                                        if (xmlParser.matchesText("feature")) {
                                                            xmlParser.skipSubTree();
                                                            featureIndex[0] = cardIndex;
                                                        }
                                                        continue;
                                                    case 2:
                                                        // At each closing item tag an owned item adds to
                                                        // collectedCounts[0] before the index moves on.
                                                        // Closing card or sound tags leave the item loop.
                                                        if (xmlParser.matchesText("item")) {
                                                            if ((owner.ownedBitmask[0][cardIndex / 32] & 1 << cardIndex % 32) != 0) {
                                                                collectedCounts[0]++;
                                                            }
                                                            itemDone = 1;
                                                            break;
                                                        }
                                                        if (!xmlParser.matchesText("card") && !xmlParser.matchesText("sound")) {
                                                            continue;
                                                        }
                                                        itemDone = 0;
                                                        break;
                                                    default:
                                                        continue;
                                                }
                                                if (itemDone != 0) {
                                                    index++;
                                                    break;
                                                }
                                                // Returns to the store loop, which goes on until the
                                                // closing rewardsstore tag sets done.
                                                continue storeLoop;
                                            }
                                        }
                                    }
                                    continue;
                                }
                                case 2:
                                    break;
                                default:
                                    continue;
                            }
                            if (xmlParser.matchesText("rewardsstore")) {
                                parsing = 0;
                                done = 1;
                            }
                        }
                    }
                    continue;
                }
                if (xmlParser.getState() == 0) {
                    break;
                }
            }

            byte[] casinoData;
            if (ImageLoader.exists("/dl_casino.xml")) {
                casinoData = ImageLoader.readBytes("/dl_casino.xml");
            } else {
                casinoData = ImageLoader.readBytes("/casino.xml");
            }
            
            if (casinoData != null) {
                xmlParser.setInput(casinoData, owner.resourceLength);
                xmlParser.next();
                int finished = 0;
                // The casino file must open with a casinos element. Otherwise the method returns
                // true with no casinos loaded.
                if (xmlParser.getState() == 1 && xmlParser.matchesText("casinos")) {
                    xmlParser.next();
                    int casinoIndex = 0;
                    while (finished == 0) {
                        xmlParser.next();
                        switch (xmlParser.getState()) {
                            case 0:
                                // Running out of data before the closing casinos tag returns
                                // false.
                                return false;
                            case 1:
                                // The first casino tag is counted here. parseCasino counts the
                                // later ones and returns true at each closing casino tag, so the
                                // index moves on once per casino.
                                if (xmlParser.matchesText("casino")) {
                                    itemCounts[1]++;
                                    while (true) {
                                        if (!parseCasino(casinoIndex)) {
                                            finished = 1;
                                            break;
                                        }
                                        casinoIndex++;
                                    }
                                }
                                continue;
                            case 2:
                                if (xmlParser.matchesText("casinos")) {
                                    finished = 1;
                                }
                                continue;
                            default:
                                continue;
                        }
                    }
                    return true;
                }
            }
            return true;
        }
        return true;
    }
    
    /**
     * Parses one casino entry; returns true when the next casino follows.
     */
    private boolean parseCasino(int casinoIdx) {
        // Fills the casino slot casinoIdx from child elements until its closing tag. Returns true
        // at closing casino and false at closing casinos or the end of data. The name to price
        // fields follow the same rules as rewards items, under type 1.
        StringBuffer sb = new StringBuffer(255);
        while (true) {
            xmlParser.next();
            switch (xmlParser.getState()) {
                case 0:
                    return false;
                case 1:
                    if (xmlParser.matchesText("casino")) {
                        itemCounts[1]++;
                        continue;
                    }
                    sb.setLength(0);
                    if (xmlParser.matchesText("name")) {
                        xmlParser.skipSubTree();
                        xmlParser.getTextInto(sb);
                        itemNames[1][casinoIdx] = null;
                        itemNames[1][casinoIdx] = sb.toString();
                        continue;
                    }
                    if (xmlParser.matchesText("des")) {
                        xmlParser.skipSubTree();
                        xmlParser.getTextInto(sb);
                        itemDescriptions[1][casinoIdx] = null;
                        itemDescriptions[1][casinoIdx] = sb.toString();
                        continue;
                    }
                    if (xmlParser.matchesText("id")) {
                        xmlParser.skipSubTree();
                        itemIds[1][casinoIdx] = xmlParser.getIntValue(0);
                        continue;
                    }
                    if (xmlParser.matchesText("ver")) {
                        xmlParser.skipSubTree();
                        itemVersions[1][casinoIdx] = xmlParser.getIntValue(0);
                        if (catalogVersion <= itemVersions[1][casinoIdx]) {
                            ownedCounts[1]++;
                        }
                        continue;
                    }
                    if (xmlParser.matchesText("icon")) {
                        xmlParser.skipSubTree();
                        casinoIcons[1][casinoIdx] = xmlParser.getIntValue(0);
                        continue;
                    }
                    if (xmlParser.matchesText("price")) {
                        xmlParser.skipSubTree();
                        itemPrices[1][casinoIdx] = xmlParser.getIntValue(0);
                        if (itemPrices[1][casinoIdx] == 0 && (owner.ownedBitmask[1][casinoIdx / 32] & 1 << casinoIdx % 32) == 0) {
                            owner.collectedCounts[1]++;
                            owner.ownedBitmask[1][casinoIdx / 32] |= 1 << casinoIdx % 32;
                            // If this item is the feature, move the feature to the next item not yet owned
                            if (owner.featureIndex[1] == casinoIdx) {
                                int j;
                                for (j = 1; j < owner.itemCounts[1]; j++) {
                                    if ((owner.ownedBitmask[1][(casinoIdx + j) % owner.itemCounts[1] / 32] & 1 << (casinoIdx + j) % owner.itemCounts[1] % 32) == 0) {
                                        owner.featureIndex[1] = (casinoIdx + j) % owner.itemCounts[1];
                                        break;
                                    }
                                }
                                if (j >= owner.itemCounts[1]) {
                                    owner.featureIndex[1] = -1;
                                }
                            }
                        }
                        continue;
                    }
                    if (xmlParser.matchesText("fee")) {
                        xmlParser.skipSubTree();
                        casinoFees[casinoIdx] = xmlParser.getIntValue(0);
                        continue;
                    }
                    if (xmlParser.matchesText("min_bank")) {
                        xmlParser.skipSubTree();
                        casinoMinBank[casinoIdx] = xmlParser.getIntValue(0);
                        continue;
                    }
                    if (xmlParser.matchesText("min_bet")) {
                        xmlParser.skipSubTree();
                        casinoMinBet[casinoIdx] = xmlParser.getIntValue(0);
                        continue;
                    }
                    if (xmlParser.matchesText("chip")) {
                        xmlParser.skipSubTree();
                        casinoFirstChip[casinoIdx] = xmlParser.getIntValue(0);
                        continue;
                    }
                    if (xmlParser.matchesText("1st")) {
                        xmlParser.skipSubTree();
                        casinoPayouts[casinoIdx][0] = xmlParser.getIntValue(0);
                        continue;
                    }
                    if (xmlParser.matchesText("2nd")) {
                        xmlParser.skipSubTree();
                        casinoPayouts[casinoIdx][1] = xmlParser.getIntValue(0);
                        continue;
                    }
                    if (xmlParser.matchesText("3rd")) {
                        xmlParser.skipSubTree();
                        casinoPayouts[casinoIdx][2] = xmlParser.getIntValue(0);
                        continue;
                    }
                    // decks holds a comma list such as "1,2,6", which stores 1, 2 and 6 in slots 0
                    // to 2. Each value is parsed with parseIntBuffer and cast to byte. The array
                    // has 4 slots, so at most four values fit.
                    if (xmlParser.matchesText("decks")) {
                        xmlParser.skipSubTree();
                        xmlParser.getTextInto(sb);
                        // Comma-separated list of deck counts
                        int i = 0;
                        int deckIndex = 0;
                        menuState.labelBuffer.setLength(0);
                        while (i < sb.length()) {
                            char c = sb.charAt(i);
                            if (c == ',') {
                                i++;
                                casinoDecks[casinoIdx][deckIndex] = (byte) parseIntBuffer(menuState.labelBuffer);
                                deckIndex++;
                                menuState.labelBuffer.setLength(0);
                                continue;
                            }
                            menuState.labelBuffer.append(c);
                            i++;
                        }
                        casinoDecks[casinoIdx][deckIndex] = (byte) parseIntBuffer(menuState.labelBuffer);
                        continue;
                    }
                    if (xmlParser.matchesText("max_bet")) {
                        xmlParser.skipSubTree();
                        casinoMaxBet[casinoIdx] = xmlParser.getIntValue(0);
                        continue;
                    }
                    if (xmlParser.matchesText("feature")) {
                        xmlParser.skipSubTree();
                        featureIndex[1] = casinoIdx;
                        continue;
                    }
                    // A color element combines its R, G and B children into 0xRRGGBB when it
                    // closes. R = 255, G = 128, B = 0 gives 0xFF8000, and a missing channel counts
                    // as 0.
                    if (xmlParser.matchesText("color")) {
                        int r = 0;
                        int g = 0;
                        int b = 0;
                        while (true) {
                            xmlParser.next();
                            int subState = xmlParser.getState();
                            if (subState == 2) {
                                casinoColors[casinoIdx] = (r << 16) + (g << 8) + b;
                                break;
                            }
                            if (subState == 0) {
                                return false;
                            }
                            if (subState == 1) {
                                if (xmlParser.matchesText("R")) {
                                    xmlParser.skipSubTree();
                                    r = xmlParser.getIntValue(0);
                                    continue;
                                }
                                if (xmlParser.matchesText("G")) {
                                    xmlParser.skipSubTree();
                                    g = xmlParser.getIntValue(0);
                                    continue;
                                }
                                if (xmlParser.matchesText("B")) {
                                    xmlParser.skipSubTree();
                                    b = xmlParser.getIntValue(0);
                                }
                            }
                        }
                    }
                    continue;
                case 2:
                    if (xmlParser.matchesText("casino")) {
                        if ((owner.ownedBitmask[1][casinoIdx / 32] & 1 << casinoIdx % 32) != 0) {
                            collectedCounts[1]++;
                        }
                        return true;
                    }
                    if (xmlParser.matchesText("casinos")) {
                        return false;
                    }
                    continue;
                default:
                    continue;
            }
        }
    }
    
    public final boolean isUnlocked(int type, int idx) {
        // Reads one ownership bit. Index 37 is word 1, bit 5.
        return (ownedBitmask[type][idx / 32] & 1 << idx % 32) != 0;
    }
    
    public final boolean hasItemIcon(int listType, int itemIndex) {
        // Icon files are named after the rewards-store item id minus 4000. Id 4012 maps to
        // /cb33x43_12.png.
        int iconIndex = itemIds[0][itemIndex];
        iconIndex -= 4000;
        return ImageLoader.exists("/cb33x43_" + iconIndex + ".png");
    }
    
    private static int parseIntBuffer(StringBuffer digits) {
        int i = 0;
        int result = 0;
        int sign = 1;
        // Handles an optional leading minus: "-12" gives -12. The buffer needs at least one
        // character, because charAt(0) on an empty buffer throws StringIndexOutOfBoundsException.
        if (digits.charAt(0) == '-') {
            sign = -1;
            i++;
        }
        for (int k = i; k < digits.length(); k++) {
            result = result * 10 + (digits.charAt(i) - '0');
            i++;
        }
        return sign * result;
    }

    /**
     * Draws the casino entry details (minimum bank or fee) and returns the height used.
     */
    public final int drawCasinoInfo(boolean draw, int y) {
        // Returns the height the info block takes up on the current screen: 55 on screens 33 and
        // 50, −15 on screen 51, otherwise 27 when the menu is shown and 0 when it is not.
        owner.smallText.selectSlot(0xFFFFFF, 0, 0);
        switch (menuState.activeScreenId) {
            case 33:
            case 50:
                if (draw) {
                    int casinoIndex;
                    if (menuState.activeScreenId != 133) {
                        ListItem item = (ListItem)((ItemListWidget)currentScreen).items.elementAt(menuState.selectedRow);
                        casinoIndex = item.id;
                    } else {
                        casinoIndex = 0;
                    }
                    if (menuState.activeScreenId == 33 || menuState.activeScreenId == 50) {
                        if (menuState.activeScreenId == 33) {
                            // Screen 33 shows string 468 followed by the selected casino's minimum
                            // bank. Screen 50 shows string 183 followed by its fee.
                            menuState.labelBuffer.setLength(0);
                            owner.strings.readInto(menuState.labelBuffer, 0, 468);
                        } else {
                            menuState.labelBuffer.setLength(0);
                            owner.strings.readInto(menuState.labelBuffer, 0, 183);
                        }
                        y -= 5;
                        String label = menuState.labelBuffer.toString();
                        // The value line goes just below the wrapped label. wrapText in measure
                        // mode returns the label height, plus 2 pixels of spacing.
                        int valueY = y + (wrapText(true, label, 180, y, 276, 470, 0, 0, font.height >> 1, 0, 17, -1) + 2);
                        menuState.labelBuffer.setLength(0);
                        if (menuState.activeScreenId == 33) {
                            menuState.labelBuffer.append(casinoMinBank[casinoIndex]);
                        } else {
                            menuState.labelBuffer.append(casinoFees[casinoIndex]);
                        }
                        drawTextAt(menuState.labelBuffer.toString(), 180, valueY, 17);
                        // The value is drawn centred at x = 180, so the chip icon goes 2 pixels to
                        // the right of its right edge.
                        int chipX = 180 + (measureString(menuState.labelBuffer.toString()) / 2 + 2);
                        if (owner.chipsImage == null) {
                            try {
                                owner.chipsImage = ImageLoader.load("/currency_chips.png");
                            } catch (Exception err) {
                            }
                            if (owner.chipsImage == null) {
                                try {
                                    owner.chipsImage = ImageLoader.load("/currency_chips.jpg");
                                } catch (Exception err) {
                                }
                            }
                        }
                        owner.drawImageAt(chipsImage, chipX, valueY + 1);
                    }
                }
                return 55;
            case 51:
                return -15;
            default:
                if (menuShown) {
                    return 27;
                }
                return 0;
        }
    }
    
    /**
     * Draws the main menu background: gradient, animated frame, blinking bulbs,
     * the player's credits and optionally the title image.
     */
    public final void drawMenu() {
        // Paints the full menu background each time it is called. drawTime is also recorded.
        long now = System.currentTimeMillis();
        lastDrawTime = now;

        for (int y = 0; y < 640; y++) {
            // Vertical gradient from black at the top row to (125, 119, 207) at row 639. Row 320
            // is about (62, 59, 103).
            setColor((0 * (640 - 1 - y) + 125 * y) / (640 - 1) << 16 | (0 * (640 - 1 - y) + 119 * y) / (640 - 1) << 8 | (0 * (640 - 1 - y) + 207 * y) / (640 - 1));
            fillRect(0, y, 360, 1);
        }

        if (frameImage == null) {
            try {
                frameImage = ImageLoader.load("/menu_frame.png");
            } catch (Exception e) {
            }
            if (frameImage == null) {
                try {
                    frameImage = ImageLoader.load("/menu_frame.jpg");
                } catch (Exception err) {
                }
            }
        }

        int frameW = frameImage.getWidth();
        int x = 37;
        int y = 24;
        int w = 286;
        int h = 548;
        // Widens the frame box by 11 pixels on each side and 16 at top and bottom, giving a
        // 308×580 frame at (26, 8).
        x -= 11;
        y -= 16;
        w += 22;
        h += 32;
        if (gameState.phase == 2) {}

        int elapsed = (int)(System.currentTimeMillis() - menuState.shownAt);
        if (elapsed < 0) {
            elapsed = 0;
        }
        // The frame grows to full size during the first 200 ms
        if (elapsed < 200) {
            // During the first 200 ms after the screen appears, the frame grows from two-thirds of
            // the tile size to full size, centred. With a 60-pixel tile, at 100 ms the width is 40
            // + 268·100/200 = 174 and x = 93.
            int startSize = (frameW << 1) / 3;
            int curW = startSize + (308 - startSize) * elapsed / 200;
            x = 26 + (308 - curW >> 1);
            w = curW;
            int curH = startSize + (580 - startSize) * elapsed / 200;
            y = 8 + (580 - curH >> 1);
            h = curH;
        }

        if (frameImage != null) {
            // The frame image is treated as square, with each border a third of its width.
            drawNineSlice(frameImage, x, y, w, h, frameW, frameW, frameW / 3, frameW / 3);
        }

        if (elapsed >= 200) {
            if (bulbImage == null) {
                try {
                    bulbImage = ImageLoader.load("/menu_bulbs.png");
                } catch (Exception e) {}
                if (bulbImage == null) {
                    try {
                        bulbImage = ImageLoader.load("/menu_bulbs.jpg");
                    } catch (Exception e) {}
                }
            }

            int bulbW = bulbImage.getWidth() / 3;
            int bulbH = bulbImage.getHeight();
            int bulbX = 360 - bulbW >> 1;

            // Moves the bulb phase on by one for every full 500 ms since the last step, wrapping
            // at 3. The phase stays the same until 500 ms have passed.
            if (lastBulbTick + 500L < now) {
                bulbPhase = (bulbPhase + (int)(now - lastBulbTick) / 500) % 3;
                lastBulbTick = now;
            }

            // Top and bottom rows, mirrored left/right, with two bulbs turning the corner
            int phase = bulbPhase;
            int inset = 0;
            int cornerState = 0;
            int step;
            // Walks from the centre leftward in 21-pixel steps. The right half is mirrored, and
            // top and bottom rows use the same positions. Within 28 pixels of the frame edge, two
            // extra bulbs are placed inward to round the corner, and then the row stops.
            for (; bulbX > x; bulbX -= step) {
                int drawBulb = 1;
                step = 21;
                if (bulbX <= x + 28) {
                    step = 13;
                    if (cornerState >= 2) {
                        drawBulb = 0;
                    } else if (cornerState == 0) {
                        cornerState = 1;
                        bulbX = x + 14;
                        inset = 2;
                    } else {
                        cornerState = 2;
                        bulbX = x - 3;
                        inset = 14;
                    }
                }
                if (drawBulb != 0) {
                    int topY = y - (bulbH >> 1) + inset;
                    owner.drawImageClipped(bulbImage, bulbX, topY, bulbW, bulbH, bulbX - phase * bulbW, topY);
                    // Mirrored bulbs run their phase in reverse (3 − phase − 1), so the chase
                    // pattern moves outward symmetrically on both halves.
                    owner.drawImageClipped(bulbImage, 360 - bulbX - bulbW, topY, bulbW, bulbH, 360 - bulbX - bulbW - (3 - phase - 1) * bulbW, topY);
                    int bottomY = y + h - (bulbH >> 1) - inset - 1;
                    owner.drawImageClipped(bulbImage, bulbX, bottomY, bulbW, bulbH, bulbX - phase * bulbW, bottomY);
                    owner.drawImageClipped(bulbImage, 360 - bulbX - bulbW, bottomY, bulbW, bulbH, 360 - bulbX - bulbW - (3 - phase - 1) * bulbW, bottomY);
                    if (++phase == 3) {
                        phase = 0;
                    }
                }
            }

            // Left and right columns
            int sideY = y + 28;
            int sidePhase = bulbPhase;
            // The side columns start 28 pixels below the top edge and step 21 pixels down,
            // stopping before the bottom corner area. The right column also runs its phase in
            // reverse.
            while (sideY < y + h - 28 - (bulbW >> 1)) {
                int leftX = x - (bulbW >> 1) + 1;
                owner.drawImageClipped(bulbImage, leftX, sideY, bulbW, bulbH, leftX - sidePhase * bulbW, sideY);
                int rightX = x + w - (bulbW >> 1) - 1;
                owner.drawImageClipped(bulbImage, rightX, sideY, bulbW, bulbH, rightX - (3 - sidePhase) % 3 * bulbW, sideY);
                sideY += 21;
                if (++sidePhase == 3) {
                    sidePhase = 0;
                }
            }

            owner.smallText.selectSlot(36089, 0xFFFFFF, 0);

            if (chipsImage == null) {
                try {
                    chipsImage = ImageLoader.load("/currency_chips.png");
                } catch (Exception e) {}
                if (chipsImage == null) {
                    try {
                        chipsImage = ImageLoader.load("/currency_chips.jpg");
                    } catch (Exception e) {}
                }
            }

            if (rewardCreditsImage == null) {
                try {
                    rewardCreditsImage = ImageLoader.load("/currency_reward_credits.png");
                } catch (Exception e) {}
                if (rewardCreditsImage == null) {
                    try {
                        rewardCreditsImage = ImageLoader.load("/currency_reward_credits.jpg");
                    } catch (Exception e) {}
                }
            }

            int creditsY = y + h - 38;
            menuState.valueBuffer.setLength(0);
            Table table = gameState.table;
            // In table mode 3 the displayed credits include player 45's bankroll, matching the
            // total that saveOptions stores.
            int credits = gameState.table.credits;
            if (table.mode == 3) {
                credits += table.aiState.players[45].bankroll.value;
            }
            menuState.valueBuffer.append(credits);
            drawTextAt(menuState.valueBuffer.toString(), 44, creditsY, 20);
            owner.drawImageAt(chipsImage, 44 + measureString(menuState.valueBuffer.toString()) + 4, creditsY + 1);
        }

        if (menuShown && titleShown) {
            if (titleImage == null) {
                try {
                    titleImage = ImageLoader.load("/menu_title.png");
                } catch (Exception e) {}
                if (titleImage == null) {
                    try {
                        titleImage = ImageLoader.load("/menu_title.jpg");
                    } catch (Exception e) {
                    }
                }
            }
            if (elapsed >= 200) {
                // The title is drawn only once the grow animation has finished, centred
                // horizontally at y = 22.
                owner.drawImageAt(titleImage, 360 - titleImage.getWidth() >> 1, 22);
            }
        }
    }

    // ========== Static Accessors ==========

    static Hashtable getCloseNoticeTexts() {
        // Static accessors let other classes reach private state of a given instance.
        return closeNoticeTexts;
    }

    static Hashtable setCloseNoticeTexts(Hashtable value) {
        closeNoticeTexts = value;
        return value;
    }

    static CasinoMidlet getOwner(CasinoMidlet instance) {
        return instance.owner;
    }

    static void onPointerPressed(CasinoMidlet instance, int x, int y) {
        // A press records the start point used for hit tests and swipe distance, marks the press
        // as active, and then dispatches a press event.
        instance.pointerDown = true;
        instance.pressed = true;
        instance.pointerX = x;
        instance.touchDownX = x;
        instance.pressStartX = x;
        instance.pointerY = y;
        instance.prevTouchY = y;
        instance.lastTouchY = y;
        instance.pressStartY = y;
        instance.lastEventTime = System.currentTimeMillis();
        instance.handlePress(0);
    }

    static void onPointerReleased(CasinoMidlet instance, int x, int y) {
        // Releases and drags that arrive without a matching press are ignored.
        if (!instance.pointerDown) {
            return;
        }

        instance.updatePointer(x, y);
        int deltaX = x - instance.pressStartX;
        int deltaY = y - instance.pressStartY;
        int absDeltaX = deltaX < 0 ? -deltaX : deltaX;
        int absDeltaY = deltaY < 0 ? -deltaY : deltaY;
        instance.swipeX = 0;
        instance.swipeY = 0;

        // The larger axis decides the swipe direction once it reaches 50 pixels. The other axis
        // also counts if it exceeds half of the larger one. For example, dx = 80 and dy = −45
        // gives swipeX = 1 and swipeY = −1, because 4500 > 4000.
        if (absDeltaX >= 50 || absDeltaY >= 50) {
            if (absDeltaX > absDeltaY) {
                instance.swipeX = deltaX > 0 ? 1 : -1;
                if (absDeltaY * 100 > absDeltaX * 50) {
                    instance.swipeY = deltaY > 0 ? 1 : -1;
                }
            } else {
                instance.swipeY = deltaY > 0 ? 1 : -1;
                if (absDeltaX * 100 > absDeltaY * 50) {
                    instance.swipeX = deltaX > 0 ? 1 : -1;
                }
            }
        }

        // The release is dispatched while pointerDown is still true. Only afterwards is the
        // gesture closed.
        instance.handlePress(2);
        instance.pointerDown = false;
    }

    static void onPointerDragged(CasinoMidlet instance, int x, int y) {
        if (!instance.pointerDown) {
            return;
        }

        // Updates the position, which may cancel the press, before dispatching the drag.
        instance.updatePointer(x, y);
        instance.handlePress(1);
    }

    /**
     * Paints the given screen and, while spinning, the rotating busy indicator.
     */
    static void paintScreen(CasinoMidlet instance, EventHandler screen) {
        if (screen != null) {
            // Clears the touch areas before the screen draws, so only areas registered during this
            // frame can be hit.
            instance.buttonCount = 0;
            screen.onTick();
        }

        if (instance.spinning) {
            // The spinner advances one step every 200 ms through 8 dots set 25 pixels from its
            // centre.
            int ticks = (int)(System.currentTimeMillis() / 200L) % 8;
            int centerX = 360 * instance.spinnerX >> 14;
            int centerY = 640 * instance.spinnerY >> 14;

            for (int i = 0; i < 8; i++) {
                // Brightness trails behind the active step. At ticks = 0, dot 0 is at the floor of
                // 64 and dot 7 is at 255. Dots below 64 are raised to 64.
                int intensity = (i + 8 - ticks) % 8 * 255 / 7;
                if (intensity < 64) {
                    intensity = 64;
                }

                int spinColor = (intensity << 16) + (intensity << 8) + intensity;
                // Dot i sits at angle i·2048 of the 16384-unit turn, with x from −sin and y from
                // cos (sine plus a quarter turn). Dot 0 lands 25 pixels straight below the centre.
                instance.drawCircle(centerX - (int)(25L * instance.owner.sineLookup(i * 16384 / 8) >> 14),
                        centerY + (int)(25L * instance.owner.sineLookup(i * 16384 / 8 + 4096) >> 14), 8, spinColor, spinColor, true);
            }
        }
    }

    static long setLastFrameTime(CasinoMidlet instance, long value) {
        instance.lastFrameTime = value;
        return value;
    }
}
