/*
 * Paints a full-screen notice asking the user to close the phone, in the language picked by the
 * owner's strings suffix, using the game's drawing helpers. The shared text table is built on
 * first paint, and a 360-pixel-wide canvas passes the display straight back to the game canvas.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class CloseNoticeCanvas extends Canvas {
  private final CasinoMidlet game;

  public CloseNoticeCanvas(CasinoMidlet game) {
    this.game = game;
  }

  protected final void paint(Graphics graphics) {
    // The game's setColor, fillRect and wrapText draw through this field, so it is set before them
    // and cleared once painting ends, even after an exception.
    this.game.graphics = graphics;

    try {
      if (CasinoMidlet.getCloseNoticeTexts() == null) {
        CasinoMidlet.setCloseNoticeTexts(new Hashtable());
        CasinoMidlet.getCloseNoticeTexts().put("eng", "Please close your phone to continue");
        CasinoMidlet.getCloseNoticeTexts().put("spa", "Cierra tu m\u00f3bil para continuar");
        CasinoMidlet.getCloseNoticeTexts().put("fra", "Veuillez fermer votre t\u00e9l\u00e9phone pour continuer");
        CasinoMidlet.getCloseNoticeTexts().put("ger", "Bitte schlie\u00dfen um fortzusetzen");
      }

      this.game.setColor(13816495);
      this.game.fillRect(0, 0, this.getWidth(), this.getHeight());
      CasinoMidlet.getOwner(this.game).largeText.selectSlot(13816495, 36089, 0);
      int width = this.getWidth();
      // width becomes the shorter side; e.g. 240x320 gives 240, so the text centres at x 120 and
      // wraps within 210.
      if (this.getHeight() < width) width = this.getHeight();
      String text;
      if ((text = (String)CasinoMidlet.getCloseNoticeTexts().get(CasinoMidlet.getOwner(this.game).strings.suffix)) == null)
        text = (String)CasinoMidlet.getCloseNoticeTexts().get("eng");
      // If neither the suffix nor "eng" has an entry, any stored text is used.
      if (text == null) text = (String)CasinoMidlet.getCloseNoticeTexts().elements().nextElement();
      this.game.wrapText(true, text, width / 2, this.getHeight() / 4, width * 7 / 8, this.getHeight(), 0, 0, this.game.getFontHeight(), 0, 17, -1);
      if (this.getWidth() == 360) Display.getDisplay(CasinoMidlet.getOwner(this.game)).setCurrent(this.game.gameCanvas);
    } catch (Exception e) {
    }

    this.game.graphics = null;
  }
}
