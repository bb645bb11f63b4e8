/*
 * Draws and measures text with a javax.microedition Font and keeps a small table of colour slots,
 * each a background colour, a text colour and flags, indexed by style. Both load methods set the
 * font and its height. Only the four-argument load creates the slot arrays, so setStyle,
 * setDefaultColors and addColors need it first. selectSlot and setStyle set the current colours
 * that drawString uses, and selectSlot also makes this object the game's active font.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text drawn with a system font in colour slots (background, text, flags).
final class BitmapFont {
    public int height;
    private CasinoMidlet game;
    private Font font;
    private int[] slotBack;
    private int[] slotText;
    private int[] slotFlags;
    private int slotCount;
    private int style;
    private int backColor;
    private int textColor;
    private int flags;

    public final void load(CasinoMidlet game, Font font) {
        this.game = game;
        this.font = font;
        // height mirrors the font's line height and is only changed by a later load; release
        // leaves it as it is.
        this.height = font.getHeight();
    }

    // The .fnt glyph format is unknown, so the glyphs come from the fallback font; slots = number of colour slots.
    public final void load(CasinoMidlet game, String name, Font font, int slots) {
        // The name is not read; the slot arrays get room for slots entries, and the fill count and
        // current style restart at 0, so earlier colours are dropped.
        load(game, font);
        slotBack = new int[slots];
        slotText = new int[slots];
        slotFlags = new int[slots];
        slotCount = 0;
        style = 0;
    }

    public final void release() {
        font = null;
        slotCount = 0;
    }

    // Orientation of the current colours: 0 upright, 1..3 = turned 90/180/270 degrees.
    public final int getRotation() {
        // Only the low two bits of the flags count, e.g. flags 6 gives 2, turned 180 degrees.
        return flags & 3;
    }

    public final int stringWidth(String text, int offset, int length) {
        return font.substringWidth(text, offset, length);
    }

    // Draws at top-left (x, y) in the current text colour.
    public final void drawString(String text, int offset, int length, int x, int y) {
        Graphics graphics = game.graphics;
        // The caller's Graphics colour is saved and restored; only textColor is drawn here, the
        // background colour is not.
        int color = graphics.getColor();
        graphics.setFont(font);
        graphics.setColor(textColor);
        graphics.drawSubstring(text, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(color);
    }

    public final void selectSlot(int back, int text, int flags) {
        backColor = back;
        textColor = text;
        this.flags = flags;
        // Choosing colours this way also makes this object the game's current font.
        game.font = this;
    }

    public final void setStyle(int slot) {
        style = slot;
        // slot must be below the slot array length; a slot never filled reads as zeros.
        backColor = slotBack[slot];
        textColor = slotText[slot];
        flags = slotFlags[slot];
    }

    public final void setDefaultColors(int back, int text, int flags) {
        slotBack[style] = back;
        slotText[style] = text;
        slotFlags[style] = flags;
        // Raises the fill count past this slot so that addColors appends after it, e.g. style 2
        // with count 0 leaves count 3.
        if (slotCount <= style) {
            slotCount = style + 1;
        }
        setStyle(style);
    }

    public final void addColors(int back, int text, int flags) {
        // Once every slot is filled, further colours are ignored without error.
        if (slotCount < slotBack.length) {
            slotBack[slotCount] = back;
            slotText[slotCount] = text;
            slotFlags[slotCount] = flags;
            slotCount++;
        }
    }
}
