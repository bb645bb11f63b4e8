/*
 * A message box kept in the game's popups vector until it is closed by a key or by time. The
 * constructor records the creation time. update closes the box once duration has passed (0 or less
 * never expires); otherwise it measures the wrapped text, clamps the scroll, and draws the frame,
 * the text and a soft button. handleKey ignores keys for the first 100 ms, closes on OK or back,
 * and scrolls by one font height. close removes the box and marks the vector as changed.
 */
import javax.microedition.lcdui.Image;

final class Popup {
    private CasinoMidlet owner;
    private String text;
    private int style;
    private boolean passesOkOn;
    private long duration;
    public long timestamp;
    private int scrollOffset;

    public Popup(final CasinoMidlet owner, final String text, final int style, final boolean flag, final long duration) {
        this.owner = owner;
        this.text = text;
        this.style = style;
        this.passesOkOn = flag;
        this.duration = duration;
        this.timestamp = System.currentTimeMillis();
        this.scrollOffset = 0;
    }

    private void close() {
        // Removes this box from the shared vector and flags the change for the owner; update
        // returns straight after closing.
        this.owner.popups.removeElement(this);
        this.owner.popupsChanged = true;
    }

    // 1/4 = OK closes and returns 1 when the box hands the OK on to the table, 2/3 = back closes and returns 0, 10/11 scroll a long text
    public final int handleKey(final int key) {
        // A key pressed within 100 ms of the box appearing does nothing, so the box cannot close
        // at once.
        if (System.currentTimeMillis() - this.timestamp <= 100L) {
            return 0;
        }
        switch (key) {
            case 1:
            case 4:
                this.close();
                return this.passesOkOn ? 1 : 0;
            case 2:
            case 3:
                this.close();
                return 0;
            case 10:
                this.scrollOffset -= this.owner.getFontHeight();
                break;
            case 11:
                this.scrollOffset += this.owner.getFontHeight();
                break;
        }
        return 0;
    }

    public final void update() {
        final BaccaratTable table = this.owner.tableScreen.view;
        if (this.duration > 0L && System.currentTimeMillis() - this.timestamp >= this.duration) {
            this.close();
            return;
        }
        this.owner.smallText.selectSlot(16777215, 0, 0);
        final int gap = this.owner.getFontHeight() >> 1;
        // This first pass, with drawing off, only measures the text height for a 276-wide area;
        // the drawing pass below uses the same layout.
        final int textHeight = this.owner.wrapText(false, this.text, 180, 0, 276, 640, 0, 0, gap, 0, 17, -1);
        int viewHeight = textHeight;
        // The view is at most 520 high and the scroll stays between 0 and textHeight - viewHeight,
        // e.g. text 700 gives a 520 view and at most 180 of scroll.
        if (viewHeight > 520) {
            viewHeight = 520;
        }
        if (this.scrollOffset > textHeight - viewHeight) {
            this.scrollOffset = textHeight - viewHeight;
        }
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
        // The box is centred vertically in a 640-high screen.
        final int top = (640 - viewHeight) / 2;
        if (table.smallPopup == null) {
            // The frame image is loaded once and cached on the table view, trying the .png name
            // first and then the .jpg.
            try {
                table.smallPopup = ImageLoader.load("/small_popup.png");
            } catch (Exception ex) {}
            if (table.smallPopup == null) {
                try {
                    table.smallPopup = ImageLoader.load("/small_popup.jpg");
                } catch (Exception ex) {}
            }
        }
        final Image frame = table.smallPopup;
        // Nine-slice frame with corners a third of the image in size, drawn 4 taller than the view
        // and starting 2 above it.
        this.owner.drawNineSlice(frame, 40, top - 2, 280, viewHeight + 4, frame.getWidth(), frame.getHeight(), frame.getWidth() / 3, frame.getHeight() / 3);
        this.owner.wrapText(true, this.text, 180, top, 276, viewHeight, this.scrollOffset, 0, gap, 0, 17, -1);
        // Soft button 1 is drawn again on every update.
        table.drawSoftButton(1);
    }
}
