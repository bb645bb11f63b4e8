import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class CloseNoticeCanvas extends Canvas {
  private final gs60bjc2 game;

  public CloseNoticeCanvas(gs60bjc2 game) {
    this.game = game;
  }

  protected final void paint(Graphics graphics) {
    this.game.graphics = graphics;

    try {
      if (gs60bjc2.getAppProperties() == null) {
        gs60bjc2.setAppProperties(new Hashtable());
        gs60bjc2.getAppProperties().put("eng", "Please close your phone to continue");
        gs60bjc2.getAppProperties().put("spa", "Cierra tu m\u00f3bil para continuar");
        gs60bjc2.getAppProperties().put("fra", "Veuillez fermer votre t\u00e9l\u00e9phone pour continuer");
        gs60bjc2.getAppProperties().put("ger", "Bitte schlie\u00dfen um fortzusetzen");
      }

      this.game.setColor(13816495);
      this.game.fillRect(0, 0, this.getWidth(), this.getHeight());
      gs60bjc2.getOwner(this.game).largeText.setColors(13816495, 36089, 0);
      int width = this.getWidth();
      if (this.getHeight() < width) width = this.getHeight();
      String text;
      if ((text = (String)gs60bjc2.getAppProperties().get(gs60bjc2.getOwner(this.game).strings.suffix)) == null)
        text = (String)gs60bjc2.getAppProperties().get("eng");
      if (text == null) text = (String)gs60bjc2.getAppProperties().elements().nextElement();
      this.game.wrapText(true, text, width / 2, this.getHeight() / 4, width * 7 / 8, this.getHeight(), 0, 0, this.game.getFontHeight(), 0, 17, -1);
      if (this.getWidth() == 360) Display.getDisplay(gs60bjc2.getOwner(this.game)).setCurrent(this.game.gameCanvas);
    } catch (Exception e) {
    }

    this.game.graphics = null;
  }
}
