/*
 * One menu list entry: its text and an optional icon, the screen and action code it leads to, an
 * id and flags, plus per-item colours and scroll and timing fields that the menu code fills in.
 * The constructor leaves subtext empty and iconIndex at -1.
 */
import javax.microedition.lcdui.Image;

final class ListItem {
    public String text;
    public String subtext;
    public Image icon;
    public int targetScreen;
    public int actionCode;
    public int id;
    public int flags;
    public int leftMark;
    public int rightMark;
    public int iconIndex;
    public long startTime;
    public int maxOffset;
    public int displayOffset;
    public int selectedBack;
    public int selectedText;
    public int normalBack;
    public int normalText;
    public int frame;
    public int marker;
    public boolean enabled;

    public ListItem(String text, Image icon, int targetScreen, int actionCode, int id, int flags) {
        this.text = text;
        this.subtext = "";
        this.icon = icon;
        this.targetScreen = targetScreen;
        this.actionCode = actionCode;
        this.id = id;
        this.flags = flags;
        this.iconIndex = -1;
        // Selected items default to background 0x201429 and text 0xFFA25D, normal items to a white
        // background with black text.
        this.selectedBack = 2102313;
        this.selectedText = 16753245;
        this.normalBack = 16777215;
        this.normalText = 0;
        this.enabled = true;
    }
}
