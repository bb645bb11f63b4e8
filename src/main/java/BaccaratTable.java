/*
 * Draws a three-seat card table with a dealer hand on a 360 by 640 canvas. It loads themed images,
 * lays out seats, chips and cards, paints hands, bets, the shoe, the HUD and popups, and registers
 * tap regions through game.addButton. init must run once game is set. paint is the per-frame entry
 * and calls setLayout first, because every draw helper reads the seat, chip, hand and name
 * coordinates it derives from the image sizes. All text shares one TextLayout, which each helper
 * resets and refills before layoutText draws or only measures it. Mode 2 takes a separate advisor
 * path.
 */
import javax.microedition.lcdui.Image;

final class BaccaratTable
{
	public Image cardBack;
	public Image cardFaces;
	public Image cardBackShoe;
	public Image chips;
	public Image smallDigits;
	public Image mask;
	public Image indicator;
	public Image cardFrameAlt;
	public Image shoeBase;
	public Image shoeFrame;
	public Image shoeCards;
	public Image smallPopup;
	public Image chartYes;
	public Image chartGreenSquare;
	public Image chartRedSquare;
	public TextLayout textLayout;
	/**
	 * Owner of every drawing, font, string and game-state call made here; init and everything
	 * after it dereference it.
	 */
	public CasinoMidlet game;
	/**
	 * Header item that drawSelector fills with the deck-count text and the left and right arrow
	 * marks.
	 */
	public ListItem overlay;
	private Image tableBg;
	private Image betLimits;
	public Image betCircle;
	public Image countCircle;
	public Image hudObj1;
	public Image hudSb;
	public Image hudSetBet;
	public Image hudChipButtons;
	public Image hudInsurance;
	public Image advisorButtons;
	public Image hudInsurance2;
	public Image actionButtonImage;
	public Image actionButtonPressedImage;
	public Image actionButtonDisabledImage;
	public Image actionLabelsImage;
	public Image actionDigitsImage;
	public Image hudTableSelect;
	public Image hudTableSelect2;
	private Image logo;
	private short topRowY;
	private short titleY;
	private short lowerRowY;
	private short actionY;
	private short statusY;
	private int logoY;
	public int cardWidth;
	public int cardHeight;
	public int joinedTable;
	public int paintedTable;
	public int originX;
	/**
	 * Top edge of each seat's bet circle. Lane 0 is the right seat (centre x 300), lane 1 the
	 * middle (180) and lane 2 the left (60).
	 */
	public int seatY[];
	private int seatX[];
	/**
	 * Height of the bet circle image, taken by setLayout and used to place chips, insurance stacks
	 * and popups relative to each seat.
	 */
	public int seatHeight;
	private int seatWidth;
	private int chipWidth;
	private int chipStep;
	private int chipY[];
	private int chipX[];
	/**
	 * Top-left corner of each lane's insurance chip stack. It is fixed near the top of the table
	 * and sits above the hand cards.
	 */
	private int insuranceX[];
	private int insuranceY[];
	/**
	 * y of each lane's bottom card. Later cards in a hand climb upward from here.
	 */
	private int handY[];
	private int handX[];
	/**
	 * Top of the dealer's cards in the normal table view. setLayout sets it to 2.
	 */
	public int dealerCardsY;
	private int nameY[];
	private int nameX[];
	/**
	 * Number of hand columns laid out per lane. It only grows during a round and drops only when
	 * the lane has no hands at all, so the columns do not jump when one split hand empties.
	 */
	public int shownHandCounts[];
	/**
	 * x centre of each lane's four hand slots, relative to originX. drawHands writes it, and
	 * drawBets and drawMessages read it. Zero means no position is known yet.
	 */
	private int handCenterX[][];
	/**
	 * Scratch list of up to five chip denomination indexes for drawChipStack. An entry of -1 means
	 * no chip.
	 */
	private int chipCounts[];
	private int logoWidth;
	private int logoHeight;
	
	/**
	 * Frame counter that drawHands advances to bob the active-hand indicator up and down by one
	 * pixel.
	 */
	public int animTick;
	/**
	 * Toggles the empty human seat highlight every other paint.
	 */
	public byte blinkTick;
	public byte loadedCasino;
	/**
	 * In the advisor view, picks which of the two card rows has its frame active and its tap
	 * button. Zero arms the player row, nonzero arms the dealer row.
	 */
	public short enteringPlayerCards;

	public BaccaratTable()
	{
		this.textLayout = new TextLayout();
		// Per-lane geometry arrays hold one entry for each of the three seats. chipCounts holds
		// the five chips a stack can show.
		this.seatY = new int[3];
		this.seatX = new int[3];
		this.chipY = new int[3];
		this.chipX = new int[3];
		this.insuranceX = new int[3];
		this.insuranceY = new int[3];
		this.handX = new int[3];
		this.handY = new int[3];
		this.nameY = new int[3];
		this.nameX = new int[3];
		this.shownHandCounts = new int[3];
		this.handCenterX = new int[3][4];
		this.chipCounts = new int[5];
	}
	
	public final void init()
	{
		int imageId;
		// The byte cast of 0xFF gives -1, so the next drawTable sees a level mismatch and loads a
		// theme, as long as table.level is never -1.
		this.loadedCasino = (byte)(0xFF);
		// Suffix of the first theme's bet circle files. It is loaded only when none is loaded yet,
		// so setLayout has a circle size before any theme has been loaded by drawTable.
		imageId = this.game.itemIds[1][0] - 6000;
		// every image falls back to a .jpg of the same name when the .png is missing
		if(this.betCircle == null)
		{
			try
			{
				this.betCircle = ImageLoader.load("/bet_circle_" + imageId + ".png");
			} catch(Exception ex) { }
		    if(this.betCircle == null) {
		    	try
				{
					this.betCircle = ImageLoader.load("/bet_circle_" + imageId + ".jpg");
				} catch(Exception ex) { }
		    }
		}
		// A card back the player has not unlocked falls back to selection 0 before its file name
		// is built.
		if(!this.game.isUnlocked(0, this.game.selectedItems[0]))
		{
			this.game.selectedItems[0] = 0;
		}
		// The card-back file suffix is the selected item id less 4000. The shoe variant of the
		// back uses the same suffix.
		imageId = this.game.itemIds[0][this.game.selectedItems[0]] - 4000;
		try
		{
			this.cardBack = ImageLoader.load("/cb_" + imageId + ".png");
		} catch(Exception ex) { }
	    if(this.cardBack == null) {
	    	try
			{
				this.cardBack = ImageLoader.load("/cb_" + imageId + ".jpg");
			} catch(Exception ex) { }
	    }
		try
		{
			cardBackShoe = ImageLoader.load("/cb_" + imageId + "_shoe.png");
		} catch(Exception ex) { }
	    if(this.cardBackShoe == null) {
	    	try
			{
				this.cardBackShoe = ImageLoader.load("/cb_" + imageId + "_shoe.jpg");
			} catch(Exception ex) { }
	    }
		try
		{
			this.cardFaces = ImageLoader.load("/cf.png");
		} catch(Exception ex) { }
	    if(this.cardFaces == null) {
	    	try
			{
				this.cardFaces = ImageLoader.load("/cf.jpg");
			} catch(Exception ex) { }
	    }
		try
		{
			this.cardFrameAlt = ImageLoader.load("/cardframe.png");
		} catch(Exception ex) { }
	    if(this.cardFrameAlt == null) {
	    	try
			{
				this.cardFrameAlt = ImageLoader.load("/cardframe.jpg");
			} catch(Exception ex) { }
	    }
		// Card size comes from the back image, and drawCardSprite assumes every cell of the faces
		// sheet has this same size. If neither the png nor the jpg loaded, this call fails with a
		// NullPointerException.
		this.cardWidth = this.cardBack.getWidth();
		this.cardHeight = this.cardBack.getHeight();
		try
		{
			this.chips = ImageLoader.load("/chips.png");
		} catch(Exception ex) { }
	    if(this.chips == null) {
	    	try
			{
				this.chips = ImageLoader.load("/chips.jpg");
			} catch(Exception ex) { }
	    }
		try
		{
			this.smallDigits = ImageLoader.load("/small_digits.png");
		} catch(Exception ex) { }
	    if(this.smallDigits == null) {
	    	try
			{
				this.smallDigits = ImageLoader.load("/small_digits.jpg");
			} catch(Exception ex) { }
	    }
		try
		{
			this.mask = ImageLoader.load("/mask.png");
		} catch(Exception ex) { }
	    if(this.mask == null) {
	    	try
			{
				this.mask = ImageLoader.load("/mask.jpg");
			} catch(Exception ex) { }
	    }
		try
		{
			this.indicator = ImageLoader.load("/bjc_indicator.png");
		} catch(Exception ex) { }
	    if(this.indicator == null) {
	    	try
			{
				this.indicator = ImageLoader.load("/bjc_indicator.jpg");
			} catch(Exception ex) { }
	    }
		// The shoe images are kept across calls to init. The images above are loaded again on
		// every call.
		if(this.shoeBase == null)
		{
			try
			{
				this.shoeBase = ImageLoader.load("/shoe_base.png");
			} catch(Exception ex) { }
		    if(this.shoeBase == null) {
		    	try
				{
					this.shoeBase = ImageLoader.load("/shoe_base.jpg");
				} catch(Exception ex) { }
		    }
		}
		if(this.shoeFrame == null)
		{
			try
			{
				this.shoeFrame = ImageLoader.load("/shoe_frame.png");
			} catch(Exception ex) { }
		    if(this.shoeFrame == null) {
		    	try
				{
					this.shoeFrame = ImageLoader.load("/shoe_frame.jpg");
				} catch(Exception ex) { }
		    }
		}
		if(this.shoeCards == null)
		{
			try
			{
				this.shoeCards = ImageLoader.load("/shoe_cards.png");
			} catch(Exception ex) { }
		    if(this.shoeCards == null) {
		    	try
				{
					this.shoeCards = ImageLoader.load("/shoe_cards.jpg");
				} catch(Exception ex) { }
		    }
		}
		try
		{
			this.chartYes = ImageLoader.load("/chart_yes.png");
		} catch(Exception ex) { }
	    if(this.chartYes == null) {
	    	try
			{
				this.chartYes = ImageLoader.load("/chart_yes.jpg");
			} catch(Exception ex) { }
	    }
		try
		{
			this.chartGreenSquare = ImageLoader.load("/chart_greensquare.png");
		} catch(Exception ex) { }
	    if(this.chartGreenSquare == null) {
	    	try
			{
				this.chartGreenSquare = ImageLoader.load("/chart_greensquare.jpg");
			} catch(Exception ex) { }
	    }
		try
		{
			this.chartRedSquare = ImageLoader.load("/chart_redsquare.png");
		} catch(Exception ex) { }
	    if(this.chartRedSquare == null) {
	    	try
			{
				this.chartRedSquare = ImageLoader.load("/chart_redsquare.jpg");
			} catch(Exception ex) { }
	    }
		// The header item starts with no icon or text; drawSelector supplies the text and arrow
		// marks later.
		this.overlay = new ListItem(" ", null, 0, 0, 0, 8192);
		this.overlay.icon = null;
		this.overlay.text = null;
		this.overlay.leftMark = 1;
		this.overlay.rightMark = 1;
		this.textLayout.reset();
		this.textLayout.reset();
		// -1 means no joined table is known until setLayout asks the table for it.
		this.joinedTable = -1;
		this.paintedTable = 0;
		this.originX = 0;
		this.seatHeight = 0;
		this.blinkTick = 0;
		this.animTick = 0;
		this.enteringPlayerCards = 0;
		this.dealerCardsY = 0;
		// Chip denominations in ascending order at indexes 0 to 7. drawChipStack scans them from 7
		// down, and setLayout divides the chip sheet's height by 8, so the sheet rows follow this
		// order.
		this.game.chipValues[0] = 1;
	     this.game.chipValues[1] = 5;
	     this.game.chipValues[2] = 25;
	     this.game.chipValues[3] = 100;
	     this.game.chipValues[4] = 500;
	     this.game.chipValues[5] = 1000;
	     this.game.chipValues[6] = 5000;
	     this.game.chipValues[7] = 10000;
	     // Clears the remembered hand column counts so the next round lays out from scratch.
	     this.shownHandCounts[0] = 0;
	     this.shownHandCounts[1] = 0;
	     this.shownHandCounts[2] = 0;
	}

	/**
	 * Lays the text out in measure-only mode at the origin with no bounds. It returns the right
	 * extent minus the left plus one, or 0 for an empty extent. This overwrites the shared
	 * textLayout.
	 */
	private int measureWidth(int fontKind, String text)
	{
		int width;
		this.textLayout.reset();
		this.textLayout.x = 0;
		this.textLayout.y = 0;
		this.textLayout.maxWidth = 0;
		this.textLayout.maxHeight = 0;
		this.textLayout.fontKind = fontKind;
		this.textLayout.align = 9;
		this.textLayout.measureOnly = 1;
		layoutText(this.textLayout, text);
		if((width = this.textLayout.resultRight - this.textLayout.resultX) > 0)
		{
			width++;
		}
		return width;
	}

	/**
	 * Same measuring pass as measureWidth, but vertical. The extent is 10 for bitmap fonts 4 and
	 * 5, otherwise the font's line height, plus one.
	 */
	private int measureHeight(int fontKind, String text)
	{
		int height;
		this.textLayout.reset();
		this.textLayout.x = 0;
		this.textLayout.y = 0;
		this.textLayout.maxWidth = 0;
		this.textLayout.maxHeight = 0;
		this.textLayout.fontKind = fontKind;
		this.textLayout.align = 9;
		this.textLayout.measureOnly = 1;
		layoutText(this.textLayout, text);
		if((height = this.textLayout.resultBottom - this.textLayout.resultY) > 0)
		{
			height++;
		}
		return height;
	}

	/**
	 * Draws top-left aligned (flags 1 and 8) text clipped to maxWidth. It always lays out in font
	 * kind 1, which selects a fixed palette slot in layoutText; maxHeight is not applied.
	 */
	public final void drawText(int x, int y, int maxWidth, int maxHeight, int fontKind, String text)
	{
		this.textLayout.reset();
		this.textLayout.x = x;
		this.textLayout.y = y;
		this.textLayout.maxWidth = maxWidth;
		this.textLayout.maxHeight = 0;
		this.textLayout.fontKind = 1;
		this.textLayout.align = 9;
		this.textLayout.measureOnly = 0;
		layoutText(this.textLayout, text);
	}

	// offset of a character in the small digits strip, for the bitmap fonts 4 and 5
	private static int glyphOffset(short ch, int fontKind)
	{
		// Offsets into the smallDigits strip, indexed by character code minus 32. The table has 55
		// entries, so codes 32 to 86 are in range and any other code throws.
		final short[] offsets = new short[]
				                  {
								0, 0, 0, 0, 17, 31, 0, 0,
								0, 0, 31, 44, 61, 73, 86, 100,
								100, 117, 128, 141, 154, 167, 182, 197,
								208, 221, 235, 0, 0, 0, 0, 0,
								0, 0, 236, 250, 0, 250, 262, 0,
								0, 0, 0, 262, 276, 300, 315, 0,
								0, 0, 276, 290, 289, 303, 0
				                  };
		// Only the bitmap fonts 4 and 5 use the table. Every other kind gets -1.
		switch(fontKind)
		{

			case 5:
			case 4:
				return offsets[ch - 32];
		}
		return -1;
	}

	/**
	 * A glyph's width is the next character's strip offset minus its own, less 5. For fonts other
	 * than 4 and 5 both lookups give -1, so the width is -5, and layoutText then replaces the
	 * summed width with measureString.
	 */
	private int glyphWidth(short ch, int fontKind)
	{
		// Character code 44 (a comma) takes no width.
		if(ch == 44)
		{
			return 0;
		}
		return glyphOffset((short)(ch + 1), fontKind) - glyphOffset(ch, fontKind) - 5;
	}

	private void layoutText(TextLayout layout, String text)
	{
		int y;
		int x;
		int textWidth;
		int length;
		int fitWidth;
		y = x = 0;
		textWidth = 0;
		// Palette slot choice: colour 2 uses the loaded theme's casino colour, colour 1 and the
		// default use fixed colours, and font kind 1 then overrides all three. Colour 2 needs
		// drawTable to have set loadedCasino to a valid index first.
		if(layout.color == 2)
		{
			this.game.font.selectSlot(this.game.casinoColors[this.loadedCasino], 16777215, 0);
		} else
		if(layout.color == 1)
		{
			this.game.font.selectSlot(16184777, 0, 0);
		} else
		{
			this.game.font.selectSlot(16448250, 0, 0);
		}
		if(layout.fontKind == 1)
		{
			this.game.font.selectSlot(16777215, 0, 0);
		}
		// Bitmap width is the sum of the glyph widths plus a one-pixel gap between characters,
		// unless align bit 0x40 asks for tight spacing. For example, widths 6, 7 and 6 give 19
		// plus 2, so 21.
		length = text.length();
		for(fitWidth = 0; fitWidth < length; fitWidth++)
		{
			textWidth += glyphWidth((short)text.charAt(fitWidth), layout.fontKind);
		}
		if(length > 1 && (layout.align & 0x40) == 0)
		{
			textWidth += length - 1;
		}
		// Vector fonts discard the glyph sum and take the game's string measurement instead.
		if(layout.fontKind != 4 && layout.fontKind != 5)
		{
			textWidth = this.game.measureString(text);
		}
		// Bitmap text is laid out as 10 pixels tall, although each glyph is blitted from a
		// 14-pixel cell.
		final int height = 4 == layout.fontKind || 5 == layout.fontKind ? 10 : CasinoMidlet.getLineHeight(this.game.font);
		// A maxWidth or maxHeight of 0 means unbounded. Otherwise the box used for alignment is
		// capped at that size.
		fitWidth = textWidth;
		if(textWidth > layout.maxWidth && layout.maxWidth != 0)
		{
			fitWidth = layout.maxWidth;
		}
		int fitHeight = height;
		if(height > layout.maxHeight && layout.maxHeight != 0)
		{
			fitHeight = layout.maxHeight;
		}
		// Horizontal flags: 1 left, 2 centred in maxWidth, 4 right. With none of them set, x stays
		// 0, so the text is not offset by layout.x. For example, x 100, maxWidth 60 and a fit
		// width of 20 centred give 120.
		if((layout.align & 1) != 0)
		{
			x = layout.x;
		} else
		if((layout.align & 2) != 0)
		{
			x = layout.x + (layout.maxWidth - fitWidth) / 2;
		} else
		if((layout.align & 4) != 0)
		{
			x = layout.x + layout.maxWidth - fitWidth;
		}
		// Vertical flags 8, 0x10 and 0x20 mirror the horizontal ones: top, centred in maxHeight,
		// or bottom.
		if((layout.align & 8) != 0)
		{
			y = layout.y;
		} else
		if((layout.align & 0x10) != 0)
		{
			y = layout.y + (layout.maxHeight - fitHeight) / 2;
		} else
		if((layout.align & 0x20) != 0)
		{
			y = layout.y + layout.maxHeight - fitHeight;
		}
		if(layout.fontKind == 4 || layout.fontKind == 5)
		{
			char ch;
			int charWidth, glyphX;
			// With a width bound, drawing stops once the pen reaches x plus maxWidth. Later
			// characters are dropped, and the last one drawn may overhang.
			for(int charIndex = 0; charIndex < length && (x < layout.x + layout.maxWidth || layout.maxWidth == 0); charIndex++)
			{
				ch = text.charAt(charIndex);
				charWidth = glyphWidth((short)ch, layout.fontKind);
				// Only printable ASCII is blitted, but every character still advances the pen by
				// its width.
				if(ch >= ' ' && ch < '\177')
				{
					final Image digits = this.smallDigits;
					glyphX = glyphOffset((short)ch, layout.fontKind);
					if(layout.measureOnly == 0)
					{
						// The clip is the glyph's cell, and the strip is placed glyphX pixels to
						// the left, so the glyph at that offset lands at x.
						this.game.drawImageClipped(digits, x, y, charWidth, 14, x - glyphX, y);
					}
				}
				if((layout.align & 0x40) == 0)
				{
					x += charWidth + 1;
				} else
				{
					x += charWidth;
				}
			}
		}
		else
		{
			if(layout.measureOnly == 0)
			{
				this.game.drawTextAt(text, x, y, 20);
			}
			x += textWidth;
		}
		// The result left and top are the layout origin, not the aligned position. The right edge
		// is the final pen x and the bottom is the origin plus the line height, which the measure
		// helpers subtract to get sizes.
		layout.resultX = layout.x;
		layout.resultY = layout.y;
		layout.resultRight = x;
		layout.resultBottom = layout.y + height;
	}

	/**
	 * Fills a box in the colour for fillStyle, lays the text inside it, then draws bevel lines.
	 * Border bit 1 draws the bottom and right edges, bit 2 the top and left edges, and bits 4 and
	 * 8 change how the fill is inset.
	 */
	private void drawBox(int x, int y, int width, int height, int border, int fontKind, String text, int fillStyle, int align)
	{
		this.game.setColor(16448250);
		if(1 == fillStyle)
		{
			this.game.setColor(15328888);
		}
		if(2 == fillStyle)
		{
			this.game.setColor(15132400);
		}
		if(3 == fillStyle)
		{
			this.game.setColor(8421504);
		}
		if(4 == fillStyle)
		{
			this.game.setColor(16751001);
		}
		if(7 == fillStyle)
		{
			this.game.setColor(10156939);
		}
		if(6 == fillStyle)
		{
			this.game.setColor(16777215);
		}
		// Fill style 5 draws no fill, so only the text and any bevels appear over what is already
		// there.
		if(5 != fillStyle)
		{
			// Bit 4 fills from the corner, one pixel short on the right and bottom. Bit 8 insets
			// the fill by one pixel all round. Otherwise the fill starts one pixel right, at full
			// height.
			if((border & 4) != 0)
			{
				this.game.fillRect(x, y, width - 1, height - 1);
			} else
			if((border & 8) != 0)
			{
				this.game.fillRect(x + 1, y + 1, width - 2, height - 2);
			} else
			{
				this.game.fillRect(x + 1, y, width - 1, height);
			}
		}
		this.textLayout.reset();
		// Left-aligned text gets 3 pixels of padding from the box edge.
		if((1 & align) != 0)
		{
			this.textLayout.x = x + 3;
		} else
		{
			this.textLayout.x = x;
		}
		this.textLayout.y = y;
		this.textLayout.maxWidth = width;
		this.textLayout.maxHeight = height;
		this.textLayout.fontKind = fontKind;
		this.textLayout.align = align;
		// Only fill style 1 switches the text to palette slot 1. Every other style uses the
		// default slot.
		this.textLayout.color = 1 == fillStyle ? 1 : 0;
		this.textLayout.measureOnly = 0;
		layoutText(this.textLayout, text);
		// Lower-right bevel: a lighter inner line with a darker line outside it. When bit 4 is
		// set, the darker lines shorten to match that fill's inset.
		if((1 & border) != 0)
		{
			this.game.setColor(8421504);
			this.game.fillRect(x + 1, y + (height - 2), width - 2, 1);
			this.game.fillRect(x + (width - 2), y + 1, 1, height - 2);
			this.game.setColor(4210752);
			if((4 & border) == 0)
			{
				this.game.fillRect(x + 1, y + (height - 1), width - 1, 1);
				this.game.fillRect(x + (width - 1), y, 1, height);
			} else
			{
				this.game.fillRect(x, y + (height - 1), width - 1, 1);
				this.game.fillRect(x + (width - 1), y + 1, 1, height - 2);
			}
		}
		if((2 & border) != 0)
		{
			this.game.setColor(4210752);
			this.game.fillRect(x, y, width - 1, 1);
			this.game.fillRect(x, y, 1, height - 1);
			this.game.setColor(8421504);
			this.game.fillRect(x + 1, y + 1, width - 3, 1);
			this.game.fillRect(x + 1, y + 1, 1, height - 3);
		}
	}

	/**
	 * Builds a popup of up to four rows, each shown only when its flags are nonzero. All rows
	 * share the widest width and tallest height measured, and the box is kept on screen. Flag 0x20
	 * centres a row's text. Flags 4, 0x10 and 8 pick fill styles, with the later check winning.
	 * Flag 2 adds a bevel. Flags 0x200, 0x80 and 0x100 register tap codes 1, 49 and 50. The third
	 * parameter is not read.
	 */
	public final void drawPopup(int centerX, int centerY, int unused, String text1, int flags1, String text2, int flags2, String text3, int flags3, String text4, int flags4)
	{
		int textWidth;
		int rowY;
		int boxWidth;
		int rowHeight;
		int boxHeight;
		if(flags1 == 0 && flags2 == 0 && flags3 == 0 && flags4 == 0)
			return;
		boxWidth = rowHeight = boxHeight = 0;
		// widest and tallest of the enabled rows
		if(flags1 != 0)
		{
			// Row 1 sets the starting maximums. The later rows only raise them.
			int width;
			int height;
			width = measureWidth(0, text1);
			height = measureHeight(0, text1);
			if(width > 0)
			{
				boxWidth = width;
			}
			if(height > 0)
			{
				rowHeight = height;
			}
		}
		if(flags2 != 0)
		{
			textWidth = measureWidth(0, text2);
			rowY = measureHeight(0, text2);
			if(textWidth > boxWidth)
			{
				boxWidth = textWidth;
			}
			if(rowY > rowHeight)
			{
				rowHeight = rowY;
			}
		}
		if(flags3 != 0)
		{
			textWidth = measureWidth(0, text3);
			rowY = measureHeight(0, text3);
			if(textWidth > boxWidth)
			{
				boxWidth = textWidth;
			}
			if(rowY > rowHeight)
			{
				rowHeight = rowY;
			}
		}
		if(flags4 != 0)
		{
			textWidth = measureWidth(0, text4);
			rowY = measureHeight(0, text4);
			if(textWidth > boxWidth)
			{
				boxWidth = textWidth;
			}
			if(rowY > rowHeight)
			{
				rowHeight = rowY;
			}
		}
		// Nothing measurable, such as all enabled rows empty, draws nothing.
		if(boxWidth <= 0)
		{
			return;
		}
		if(rowHeight <= 0)
		{
			return;
		}
		// Six pixels of horizontal padding, and each enabled row takes its height plus 2.
		boxWidth += 6;
		if(flags1 != 0)
		{
			boxHeight += rowHeight + 2;
		}
		if(flags2 != 0)
		{
			boxHeight += rowHeight + 2;
		}
		if(flags3 != 0)
		{
			boxHeight += rowHeight + 2;
		}
		if(flags4 != 0)
		{
			boxHeight += rowHeight + 2;
		}
		short align;
		byte border;
		int boxX;
		// Right and left screen clamping apply only while the table is not sliding (originX 0).
		// For example, centerX 340 and width 60 end at 370, which is at least 358, so boxX becomes
		// 298.
		if((centerX - boxWidth / 2) + boxWidth >= 358 && this.originX == 0)
		{
			boxX = 358 - boxWidth;
		} else
		{
			boxX = centerX - boxWidth / 2;
		}
		if(boxX < 2 && this.originX == 0)
		{
			boxX = 2;
		}
		// From here rowY is the top of the current row. Earlier it held a measured height.
		if((centerY - boxHeight / 2) + boxHeight >= 640)
		{
			rowY = 639 - boxHeight;
		} else
		{
			rowY = centerY - boxHeight / 2;
		}
		if(rowY < 2)
		{
			rowY = 2;
		}
		// The popup skin loads on first use and is shared with the count badge and the
		// table-select prompt.
		if(this.smallPopup == null)
		{
			try
			{
				this.smallPopup = ImageLoader.load("/small_popup.png");
			} catch(Exception ex) { }
		    if(this.smallPopup == null) {
		    	try
				{
					this.smallPopup = ImageLoader.load("/small_popup.jpg");
				} catch(Exception ex) { }
		    }
		}
		// Nine-slice corners are one third of the skin's width and height, and the frame extends 2
		// pixels past the rows on each side.
		this.game.drawNineSlice(this.smallPopup, boxX - 2, rowY - 1, boxWidth + 4, boxHeight, this.smallPopup.getWidth(), this.smallPopup.getHeight(), this.smallPopup.getWidth() / 3, this.smallPopup.getHeight() / 3);
		if(flags1 != 0)
		{
			// The fill priority is 8, then 0x10, then 4. With none of them, style 5 leaves the
			// skin visible.
			byte fillStyle = 5;
			align = 17;
			if((flags1 & 0x20) != 0)
			{
				align = 18;
			}
			if((flags1 & 4) != 0)
			{
				fillStyle = 1;
			}
			if((flags1 & 0x10) != 0)
			{
				fillStyle = 2;
			}
			if((flags1 & 8) != 0)
			{
				fillStyle = 3;
			}
			if((flags1 & 2) != 0)
			{
				border = 1;
			} else
			{
				border = 0;
			}
			drawBox(boxX - 2, rowY - 1, boxWidth + 4, rowHeight + 2, border, 0, text1, fillStyle, align);
			if((flags1 & 0x200) != 0)
			{
				this.game.addButton(boxX, rowY, boxWidth, rowHeight, 1, 24);
			} else
			if((flags1 & 0x80) != 0)
			{
				this.game.addButton(boxX, rowY, boxWidth, rowHeight, 49, 24);
			} else
			if((flags1 & 0x100) != 0)
			{
				this.game.addButton(boxX, rowY, boxWidth, rowHeight, 50, 24);
			}
			// Advances to the next row's top. Rows without their flag take no space.
			rowY += rowHeight + 2;
		}
		if(flags2 != 0)
		{
			byte fillStyle = 5;
			align = 17;
			if((flags2 & 0x20) != 0)
			{
				align = 18;
			}
			if((flags2 & 4) != 0)
			{
				fillStyle = 1;
			}
			if((flags2 & 0x10) != 0)
			{
				fillStyle = 2;
			}
			if((flags2 & 8) != 0)
			{
				fillStyle = 3;
			}
			if((flags2 & 2) != 0)
			{
				border = 1;
			} else
			{
				border = 0;
			}
			drawBox(boxX - 2, rowY - 1, boxWidth + 4, rowHeight + 2, border, 0, text2, fillStyle, align);
			if((flags2 & 0x200) != 0)
			{
				this.game.addButton(boxX, rowY, boxWidth, rowHeight, 1, 24);
			} else
			if((flags2 & 0x80) != 0)
			{
				this.game.addButton(boxX, rowY, boxWidth, rowHeight, 49, 24);
			} else
			if((flags2 & 0x100) != 0)
			{
				this.game.addButton(boxX, rowY, boxWidth, rowHeight, 50, 24);
			}
			rowY += rowHeight + 2;
		}
		if(flags3 != 0)
		{
			byte fillStyle = 5;
			align = 17;
			if((flags3 & 0x20) != 0)
			{
				align = 18;
			}
			if((flags3 & 4) != 0)
			{
				fillStyle = 1;
			}
			if((flags3 & 0x10) != 0)
			{
				fillStyle = 2;
			}
			if((flags3 & 8) != 0)
			{
				fillStyle = 3;
			}
			if((flags3 & 2) != 0)
			{
				border = 1;
			} else
			{
				border = 0;
			}
			drawBox(boxX - 2, rowY - 1, boxWidth + 4, rowHeight + 2, border, 0, text3, fillStyle, align);
			if((flags3 & 0x200) != 0)
			{
				this.game.addButton(boxX, rowY, boxWidth, rowHeight, 1, 24);
			} else
			if((flags3 & 0x80) != 0)
			{
				this.game.addButton(boxX, rowY, boxWidth, rowHeight, 49, 24);
			} else
			if((flags3 & 0x100) != 0)
			{
				this.game.addButton(boxX, rowY, boxWidth, rowHeight, 50, 24);
			}
			rowY += rowHeight + 2;
		}
		if(flags4 != 0)
		{
			byte fillStyle = 5;
			align = 17;
			if((flags4 & 0x20) != 0)
			{
				align = 18;
			}
			if((flags4 & 4) != 0)
			{
				fillStyle = 1;
			}
			if((flags4 & 0x10) != 0)
			{
				fillStyle = 2;
			}
			if((flags4 & 8) != 0)
			{
				fillStyle = 3;
			}
			if((flags4 & 2) != 0)
			{
				border = 1;
			} else
			{
				border = 0;
			}
			drawBox(boxX - 2, rowY - 1, boxWidth + 4, rowHeight + 2, border, 0, text4, fillStyle, align);
			if((flags4 & 0x200) != 0)
			{
				this.game.addButton(boxX, rowY, boxWidth, rowHeight, 1, 24);
			} else
			if((flags4 & 0x80) != 0)
			{
				this.game.addButton(boxX, rowY, boxWidth, rowHeight, 49, 24);
			} else
			if((flags4 & 0x100) != 0)
			{
				this.game.addButton(boxX, rowY, boxWidth, rowHeight, 50, 24);
			}
		}
	}

	// low nibble is the rank, bits 4-5 the suit, bit 0x40 marks a face-up card
	private void drawCardSprite(int x, int y, int card)
	{
		// Rank 0 and ranks above 13 draw nothing, so an empty or invalid card slot stays blank.
		if(0 == (card & 0xf))
		{
			return;
		}
		if((card & 0xf) >= 14)
		{
			return;
		}
		if(0 != (card & 0x40))
		{
			// The faces sheet has 13 ranks per row and one row per suit. For example, rank 5 in
			// suit 2 gives index 4 plus 26, so 30, which is column 4, row 2.
			int face = (card & 0xf) - 1 + 13 * ((card & 0x30) >> 4);
			this.game.drawImageClipped(this.cardFaces, x, y, this.cardWidth, this.cardHeight, x - this.cardWidth * (face % 13), y - this.cardHeight * (face / 13));
		} else
		{
			// A face-down card uses the top-left cell of the back image.
			this.game.drawImageClipped(this.cardBack, x, y, this.cardWidth, this.cardHeight, x - 0, y);
		}
	}

	private void drawChipStack(int x, int y, int amount)
	{
		int remaining = amount;
		int chip;
		// split the amount into at most five chips, largest values first
		for(chip = 0; chip < 5; chip++)
		{
			// Greedy pick of the largest chip not above what remains. For example, 130 with the
			// init values gives 100, 25 and 5, then -1 twice. Amounts needing more than five chips
			// show only the first five.
			for(int denomination = 7; denomination >= 0; denomination--)
			{
				this.chipCounts[chip] = -1;
				if(remaining >= this.game.chipValues[denomination])
				{
					this.chipCounts[chip] = denomination;
					remaining -= this.game.chipValues[denomination];
					break;
				}
			}

		}

		// Each chip is drawn from its denomination's row of the chip sheet. Each chip sits one
		// pixel right of and two pixels above the one before it, which makes the stack lean.
		for(chip = 0; chip < 5; chip++)
		{
			if(this.chipCounts[chip] >= 0)
			{
				this.game.drawImageClipped(this.chips, x, y, this.chipWidth, this.chipStep, x, y - this.chipStep * this.chipCounts[chip]);
				x++;
				y -= 2;
			}
		}

	}

	/**
	 * Reloads the theme art when the table level changed, then paints the background, logo,
	 * limits, the tournament lines, the seat circles and the seated players' bankroll boxes.
	 */
	private void drawTable()
	{
		final Context context = this.game.gameState;
		final Table table = context.table;
		// Mode 2 always uses the first theme.
		if(table.mode == 2)
		{
			table.level = 0;
		}
		if(this.loadedCasino != table.level)
		{
			this.loadedCasino = table.level;
			// Theme files use the level's item id less 6000 as a suffix. The font's default
			// colours follow the theme.
			int themeId = this.game.itemIds[1][this.loadedCasino] - 6000;
			this.game.font.setStyle(6);
			this.game.font.setDefaultColors(this.game.casinoColors[this.loadedCasino], 16777215, 0);
			this.logo = null;
			try
			{
				this.logo = ImageLoader.load("/logo_" + themeId + ".png");
			} catch(Exception ex) {}
		    if(this.logo == null) {
		    	try {
					this.logo = ImageLoader.load("/logo_" + themeId + ".jpg");
				} catch(Exception ex) { }
		    }
			// A missing logo in both formats throws here, because its size is read at once.
			this.logoWidth = this.logo.getWidth();
			this.logoHeight = this.logo.getHeight();
			try
			{
				this.tableBg = ImageLoader.load("/table_bg_" + themeId + ".png");
			} catch(Exception ex) { }
		    if(this.tableBg == null) {
		    	try {
					this.tableBg = ImageLoader.load("/table_bg_" + themeId + ".jpg");
				} catch(Exception ex) { }
		    }
			try
			{
				this.betCircle = ImageLoader.load("/bet_circle_" + themeId + ".png");
			} catch(Exception ex) { }
		    if(this.betCircle == null) {
		    	try {
					this.betCircle = ImageLoader.load("/bet_circle_" + themeId + ".jpg");
				} catch(Exception ex) { }
		    }
			try
			{
				this.betLimits = ImageLoader.load("/bet_limits_" + themeId + ".png");
			} catch(Exception ex) { }
		    if(this.betLimits == null) {
		    	try {
					this.betLimits = ImageLoader.load("/bet_limits_" + themeId + ".jpg");
				} catch(Exception ex) { }
		    }
			if(this.hudObj1 == null)
			{
				try
				{
					this.hudObj1 = ImageLoader.load("/hud_obj1.png");
				} catch(Exception ex) { }
			    if(this.hudObj1 == null) {
			    	try {
						this.hudObj1 = ImageLoader.load("/hud_obj1.jpg");
					} catch(Exception ex) { }
			    }
			}
			if(this.hudSb == null)
			{
				try
				{
					this.hudSb = ImageLoader.load("/hud_sb.png");
				} catch(Exception ex) { }
			    if(this.hudSb == null) {
			    	try {
						this.hudSb = ImageLoader.load("/hud_sb.jpg");
					} catch(Exception ex) { }
			    }
			}
			if(this.hudChipButtons == null)
			{
				try
				{
					this.hudChipButtons = ImageLoader.load("/hud_chip_buttons.png");
				} catch(Exception ex) { }
			    if(this.hudChipButtons == null) {
			    	try {
						this.hudChipButtons = ImageLoader.load("/hud_chip_buttons.jpg");
					} catch(Exception ex) { }
			    }
			}
			if(this.hudInsurance == null)
			{
				try
				{
					this.hudInsurance = ImageLoader.load("/hud_insurance_ts.png");
				} catch(Exception ex) { }
			    if(this.hudInsurance == null) {
			    	try {
						this.hudInsurance = ImageLoader.load("/hud_insurance_ts.jpg");
					} catch(Exception ex) { }
			    }
			}
			if(this.hudInsurance2 == null)
			{
				try
				{
					this.hudInsurance2 = ImageLoader.load("/hud_insurance2_ts.png");
				} catch(Exception ex) { }
			    if(this.hudInsurance2 == null) {
			    	try {
						this.hudInsurance2 = ImageLoader.load("/hud_insurance2_ts.jpg");
					} catch(Exception ex) { }
			    }
			}
			if(this.hudSetBet == null)
			{
				try
				{
					this.hudSetBet = ImageLoader.load("/hud_setbet_ts.png");
				} catch(Exception ex) { }
			    if(this.hudSetBet == null) {
			    	try {
						this.hudSetBet = ImageLoader.load("/hud_setbet_ts.jpg");
					} catch(Exception ex) { }
			    }
			}
			if(this.countCircle == null)
			{
				try
				{
					this.countCircle = ImageLoader.load("/hud_countcircle.png");
				} catch(Exception ex) { }
			    if(this.countCircle == null) {
			    	try {
						this.countCircle = ImageLoader.load("/hud_countcircle.jpg");
					} catch(Exception ex) { }
			    }
			}
			if(this.hudTableSelect == null)
			{
				try {
					this.hudTableSelect = ImageLoader.load("/hud_tableselect.png");
				} catch(Exception ex) { }
			    if(this.hudTableSelect == null) {
			    	try {
						this.hudTableSelect = ImageLoader.load("/hud_tableselect.jpg");
					} catch(Exception ex) { }
			    }
			}
			if(this.hudTableSelect2 == null)
			{
				try {
					this.hudTableSelect2 = ImageLoader.load("/hud_tableselect2.png");
				} catch(Exception ex) { }
			    if(this.hudTableSelect2 == null) {
			    	try {
						this.hudTableSelect2 = ImageLoader.load("/hud_tableselect2.jpg");
					} catch(Exception ex) { }
			    }
			}
			themeId = (640 - this.logoHeight) / 2;
			this.logoY = 0;
			while(this.logoY + 3 > themeId)
			{
				this.logoY--;
			}
			
			// Fixed row positions for the advisor view and for the logo, set only when a theme
			// loads.
			this.logoY = 110  + 20 + this.logo.getHeight();
			this.topRowY = 15;
			this.titleY = 62;
			this.lowerRowY = 490;
			this.actionY = 538;
			this.statusY = 610;
		}
		this.game.setColor(0);
		// The 18-pixel band under the 622-pixel table area is filled with colour 0 before the
		// background is stretched over the rest.
		this.game.fillRect(0, 622, 360, 18);
		this.game.drawNineSlice(this.tableBg, this.originX, 0, 360, 622, this.tableBg.getWidth(), this.tableBg.getHeight(), this.tableBg.getWidth() / 3, this.tableBg.getHeight() / 3);
		// Modes 0 and 2 hide the logo.
		if(table.mode != 2 && table.mode != 0)
	    {
			 this.game.drawImageAt(this.logo, this.originX + (360 - this.logo.getWidth()) / 2, 110 + 20);
	    }
		this.game.drawImageAt(this.betLimits, this.originX, 0);
		final StringBuffer buffer = new StringBuffer(16);
		// Tournament mode shows text 467 followed by hands played over the hands allowed for the
		// round, then the current place with an English ordinal.
		if(table.mode == 4)
		{
			this.game.font.selectSlot(0, 16777215, 0);
			buffer.setLength(0);
			this.game.strings.readInto(buffer, 0, 467);
			if(table.mode == 4)
			{
				buffer.append(table.tables[0].handsPlayed);
				buffer.append("/");
				buffer.append(table.handsPerRound[table.round]);
			}
			this.game.drawTextAt(buffer.toString(), 5, 70, 20);
			if(table.mode == 4 && table.place != 0)
			{
				buffer.setLength(0);
				this.game.strings.readInto(buffer, 0, 466);
				buffer.append(table.place);
				// Teens take th. For example, 11, 12 and 113 all have a tens digit of 1, while 22
				// gives nd and 31 gives st.
				if(table.place % 100 / 10 == 1)
				{
					buffer.append("th");
				} else
				if(table.place % 10 == 1)
				{
					buffer.append("st");
				} else
				if(table.place % 10 == 2)
				{
					buffer.append("nd");
				} else
				if(table.place % 10 == 3)
				{
					buffer.append("rd");
				} else
				{
					buffer.append("th");
				}
				this.game.drawTextAt(buffer.toString(), 5, 86, 20);
			}
		}
		LaneController controller = table.tables[this.paintedTable];
		for(int laneIndex = 0; laneIndex < 3; laneIndex++)
		{
			if(table.mode != 2)
		    {
				// The circle image holds two halves. The right half is the highlight and marks the
				// active lane while the controller state is in 24 to 32.
				final int highlighted = controller.activeLane == laneIndex && controller.state >= 24 && controller.state <= 32 ? 1 : 0;
				this.game.drawImageClipped(this.betCircle, this.originX + this.seatX[laneIndex], this.seatY[laneIndex], this.betCircle.getWidth() / 2, this.betCircle.getHeight(), this.originX + this.seatX[laneIndex] - (highlighted != 0 ? this.betCircle.getWidth() / 2 : 0), this.seatY[laneIndex]);
			}
			if(controller.state >= 7 && controller.state <= 10)
			{
				AiStats stats = table.aiState;
				// The controller variable now refers to the current table's controller, so the
				// remaining lanes' highlight and state checks read that one.
				PlayerState lane = (controller = table.tables[context.currentTable]).lanes[laneIndex];
				Counter player = stats.players[lane.playerId];
				// Player 0 is an empty seat and player 45 is the human, whose bankroll the HUD
				// shows, so only other players get a box here.
				if(lane.playerId != 45 && lane.playerId != 0)
				{
					final TextBuffer label = context.labelText;
					label.clear();
					final int bankroll = player.bankroll.value;
					label.appendInt(bankroll);
					int boxX = this.originX + this.seatX[laneIndex] + (this.betCircle.getWidth() >> 2) - 30;
					final int boxY = this.seatY[laneIndex] + 57;
					// The 60-pixel box is pulled back inside the screen for the left seat (lane 2)
					// at the left edge and for the right seat (lane 0) at the right edge.
					if(laneIndex == 2 && boxX < 0)
					{
						boxX = 0;
					} else
					if(laneIndex == 0 && boxX + 60 > 360)
					{
						boxX -= boxX + 60 - 360;
					}
					context.amount.value = bankroll;
					// Amounts above 9999 are formatted with a different flag.
					context.amount.appendTo(context.text, bankroll > 9999 ? 1 : 0, true);
					this.drawBox(boxX, boxY, 60, 20, 8, 4, context.text.getText(), 2, 18);
					// Black outline with corner pixels drawn one pixel in, which gives the box
					// rounded corners.
					this.game.setColor(0);
					this.game.fillRect(boxX + 2, boxY, 56, 1);
					this.game.fillRect(boxX + 2, boxY + 20 - 1, 56, 1);
					this.game.fillRect(boxX, boxY + 2, 1, 16);
					this.game.fillRect(boxX + 60 - 1, boxY + 2, 1, 16);
					this.game.fillRect(boxX + 1, boxY + 1, 1, 1);
					this.game.fillRect(boxX + 60 - 2, boxY + 1, 1, 1);
					this.game.fillRect(boxX + 60 - 2, boxY + 20 - 2, 1, 1);
					this.game.fillRect(boxX + 1, boxY + 20 - 2, 1, 1);
				}
			}
		}

	}

	/**
	 * Writes each seated player's name centred under the seat, in the theme colour.
	 */
	private void drawPlayerNames()
	{
		final Context context = this.game.gameState;
		final Table table = context.table;
		final AiStats stats = table.aiState;
		final LaneController controller = table.tables[this.paintedTable];
		for(int laneIndex = 0; laneIndex < 3; laneIndex++)
		{
			byte playerId = controller.lanes[laneIndex].playerId;
			if(playerId != 0)
			{
				this.textLayout.reset();
				this.textLayout.x = this.nameX[laneIndex] + this.originX;
				this.textLayout.y = this.nameY[laneIndex];
				this.textLayout.maxWidth = 0;
				this.textLayout.maxHeight = 0;
				this.textLayout.fontKind = 2;
				this.textLayout.align = 10;
				this.textLayout.measureOnly = 0;
				this.game.font.selectSlot(this.game.casinoColors[this.loadedCasino], 16777215, 0);
				int halfWidth = 0;
				// Only non-negative ids are measured. A negative id gives half width 0, but its
				// name is still looked up for drawing.
				if(playerId >= 0)
				{
					halfWidth = this.game.measureString(stats.players[playerId].name.getText()) / 2;
				}
				final int left = this.nameX[laneIndex] + this.originX - halfWidth;
				final int right = this.nameX[laneIndex] + this.originX + halfWidth;
				// keep the name on screen
				if(context.rotating == 0)
				{
					// Moves nameX so the name starts 2 pixels inside the edge. For example, a
					// width of 80 centred at 20 has left -20, so nameX grows by 22. setLayout
					// rebuilds nameX every frame, so the shift does not pile up.
					if(left < 0)
					{
						this.nameX[laneIndex] -= left - 2;
					} else
					if(right > 360)
					{
						this.nameX[laneIndex] -= (right - 360) + 2;
					}
				}
				this.game.drawTextAt(stats.players[playerId].name.getText(), this.nameX[laneIndex] + this.originX, this.nameY[laneIndex], 17);
			}
		}

	}

	/**
	 * Advisor screen: a title, the player's total, the advice text, a dealer row and a player row
	 * of cards each with a frame for the next card, and ten buttons for entering cards.
	 */
	private void drawAdvisorView()
	{
		final Context context = this.game.gameState;
		final Table table = context.table;
		final LaneController controller = table.tables[context.currentTable];
		final PlayerState lane = controller.lanes[context.humanSeat];
		final Hand playerHand = lane.hands[0];
		final Hand dealerHand = controller.dealerHand;
		this.textLayout.reset();
		this.textLayout.x = this.originX + 180;
		this.textLayout.y = this.titleY;
		this.textLayout.maxWidth = 0;
		this.textLayout.maxHeight = 0;
		this.textLayout.fontKind = 0;
		this.textLayout.align = 10;
		this.textLayout.measureOnly = 0;
		this.textLayout.color = 2;
		context.message.clear();
		context.message.format(this.game.strings.get(0, 10));
		layoutText(this.textLayout, context.message.result());
		context.message.clear();
		context.message.args[0].setNumber(playerHand.bestTotal());
		// Text 13 is the soft-total wording and 12 the hard one, used when the hard total equals
		// the soft or the best total. 16 covers a zero total, and 14 or 15 replace 12 or 13 for a
		// single card.
		int textId = 13;
		if(playerHand.hardTotal() == playerHand.softTotal() || playerHand.hardTotal() == playerHand.bestTotal())
		{
			textId = 12;
		}
		if(playerHand.bestTotal() == 0)
		{
			textId = 16;
		}
		if(playerHand.cardCount == 1)
		{
			if(textId == 13)
			{
				textId = 15;
			}
			if(textId == 12)
			{
				textId = 14;
			}
		}
		context.message.format(this.game.strings.get(0, textId));
		this.textLayout.y = this.actionY;
		layoutText(this.textLayout, context.message.result());
		// evaluate fills context.advice for the human seat. An action of 0 is treated as action 1.
		context.buttons.evaluate(context, context.currentTable, context.humanSeat, 0);
		if(context.advice.action == 0)
		{
			context.advice.action = 1;
		}
		context.message.clear();
		// Advice text 17 plus action minus 1 appears only once the player has two cards against
		// one dealer card. Blackjack (21) and bust (17) take precedence, and 23 is the default.
		textId = 23;
		if(playerHand.cardCount >= 2 && dealerHand.cardCount == 1)
		{
			textId = 17 + context.advice.action - 1;
		}
		if(playerHand.isBlackjack() != 0)
		{
			textId = 21;
		}
		if(playerHand.isBust() != 0)
		{
			textId = 17;
		}
		context.message.format(this.game.strings.get(0, textId));
		this.textLayout.y = this.statusY;
		layoutText(this.textLayout, context.message.result());
		final byte dealerCount = dealerHand.cardCount;
		// The frame image holds two halves: one for the row that takes the next card and one for
		// the idle row.
		final int frameWidth = this.cardFrameAlt.getWidth() / 2;
		final int frameHeight = this.cardFrameAlt.getHeight();
		final int frameInsetX = (frameWidth - this.cardWidth) / 2;
		final int frameInsetY = (frameHeight - this.cardHeight) / 2;
		int step = frameWidth;
		// The dealer row starts centred in the middle 120-pixel column and steps one frame width
		// per card.
		final int dealerX = 120 + (120 - this.cardWidth) / 2;
		int frameX = this.originX + dealerX + 0 - frameInsetX;
		int frameY = this.topRowY - frameInsetY;
		this.game.drawImageClipped(this.cardFrameAlt, frameX, frameY, frameWidth, frameHeight, frameX - (this.enteringPlayerCards == 0 ? frameWidth : 0), frameY);
		if(this.enteringPlayerCards != 0)
		{
			this.game.addButton(frameX, frameY, frameWidth, frameHeight, 10, 24);
		}
		for(int cardIndex = 0; cardIndex < dealerCount; cardIndex++)
		{
			final int cardX = dealerX + step * cardIndex;
			final short cardY = this.topRowY;
			final int card = dealerHand.cardAt(cardIndex);
			drawCardSprite(this.originX + cardX, cardY, card);
		}
		final Hand lowerHand = lane.hands[0];
		final byte playerCount = lowerHand.cardCount;
		int playerX;
		// If the player row would start left of 0, the step shrinks from three quarters of a card
		// width until the cards plus the frame fit in 360.
		if((playerX = 120 + (120 - (this.cardWidth + (playerCount - 1) * step + frameWidth)) / 2) < 0)
		{
			for(step = (this.cardWidth * 3) / 4; this.cardWidth + (playerCount - 1) * step + frameWidth > 360; step--) { }
			playerX = 120 + (120 - (this.cardWidth + (playerCount - 1) * step + frameWidth)) / 2;
		}
		// The player's frame sits just after the last card, so a tap there adds the next card.
		frameX = playerX + step * (playerCount - 1) + frameWidth - frameInsetX;
		frameY = this.lowerRowY - frameInsetY;
		this.game.drawImageClipped(this.cardFrameAlt, frameX, frameY, frameWidth, frameHeight, frameX - (this.enteringPlayerCards == 0 ? 0 : frameWidth), frameY);
		if(this.enteringPlayerCards == 0)
		{
			this.game.addButton(frameX, frameY, frameWidth, frameHeight, 11, 24);
		}
		for(int cardIndex = 0; cardIndex < playerCount; cardIndex++)
		{
			final int cardX = playerX + step * cardIndex;
			final short cardY = this.lowerRowY;
			final int card = lowerHand.cardAt(cardIndex);
			drawCardSprite(this.originX + cardX, cardY, card);
		}
		if (this.advisorButtons == null)
		{
			try
			{
				this.advisorButtons = ImageLoader.load("/advisor_buttons.png");
			} catch (Exception ex)
			{
			}
			if (this.advisorButtons == null)
			{
				try
				{
					this.advisorButtons = ImageLoader.load("/advisor_buttons.jpg");
				} catch (Exception ex)
				{
				}
			}
		}
		// Ten equal cells spread over 360 pixels. For example, a 34-pixel cell leaves (360 minus
		// 340) divided by 9, so 2 pixels of gap, which puts button i at 36 times i.
		final int buttonWidth = this.advisorButtons.getWidth() / 10;
		final int buttonHeight = this.advisorButtons.getHeight();
		final int buttonsLeft = 0;

		for (int button = 0; button < 10; button++)
		{
			final int buttonX = buttonsLeft + (buttonWidth + (360 - buttonWidth * 10) / 9) * button;

			this.game.drawImageClipped(this.advisorButtons, buttonX, 560, buttonWidth, buttonHeight, buttonX - buttonWidth * button,
					560);
			// Buttons 0 to 7 send codes 50 to 57, and the last two send 48 and 49.
			this.game.addButton(
					buttonX,
					560,
					buttonWidth,
					buttonHeight,
					button == 8 ? 48
							: button == 9 ? 49 : button + 50, 24);

		}
	}

	/**
	 * Draws the shoe in the top-right 75 pixels, with the card strip slid left as the shoe
	 * empties.
	 */
	private void drawShoe()
	{
		final Context context = this.game.gameState;
		final LaneController controller = context.table.tables[this.paintedTable];
		final CardShoe shoe = controller.shoe;
		int baseWidth = this.shoeBase.getWidth();
		if(75 < baseWidth)
		{
			baseWidth = 75;
		}
		// The base image is cut to at most 75 pixels so it stays inside the corner.
		this.game.drawImageClipped(this.shoeBase, (this.originX + 360) - 75, 0, baseWidth, this.shoeBase.getHeight(), (this.originX + 360) - 75, 0);
		this.game.drawImageAt(this.cardBackShoe, this.originX + 360 - 75 + 12, 5);
		this.game.drawImageAt(this.shoeFrame, (this.originX + 360) - 75, 0);
		// slide the card strip by how much of the shoe is left
		final int remaining = (64 * shoe.size) / (shoe.deckCount * 52);
		int slide;
		// For example, 6 decks with 156 cards left give 64 times 156 divided by 312, so 32
		// remaining and a slide of 32. A full shoe slides 0, an empty one 64, and more cards than
		// the decks hold clamp to 0.
		if((slide = 64 - remaining) < 0)
		{
			slide = 0;
		}
		int stripWidth = this.shoeCards.getWidth();
		if(stripWidth > 25)
		{
			stripWidth = 25;
		}
		this.game.drawImageClipped(this.shoeCards, 335 + this.originX, 3, stripWidth, 44, 335 + this.originX - slide, 3);
	}

	/**
	 * Lays out every lane's hands, with split hands side by side and single hands fanned, plus
	 * their total badges. It then draws the dealer's cards and total, and finally the active-hand
	 * indicator so it lies on top.
	 */
	private void drawHands()
	{
		final Context context = this.game.gameState;
		final LaneController controller = context.table.tables[this.paintedTable];
		int cardY = 0;
		int indicatorX = 0;
		int indicatorY = 0;
		int indicatorWidth = 0;
		int indicatorHeight = 0;
		for(byte laneIndex = 0; laneIndex < 3; laneIndex++)
		{
			// Lane columns are 120 pixels wide, mirrored so that lane 0 starts at x 240 and lane 2
			// at 0.
			final int laneLeft = (2 - laneIndex) * 120;
			final PlayerState lane = controller.lanes[laneIndex];
			final int baseY = this.handY[laneIndex];
			// Vertical room a card stack may use before reaching the insurance row. It is 24
			// pixels taller in count mode 2.
			int maxStackHeight = this.handY[laneIndex] + this.cardHeight - this.insuranceY[laneIndex];
			if(context.countMode == 2)
			{
				maxStackHeight += 24;
			}
			int handCount = 0;
			// A slot counts as a hand if it holds a stake or cards.
			for(byte slot = 0; slot < 4; slot++)
			{
				if(lane.hands[slot].stake.value > 0 || lane.hands[slot].cardCount > 0)
				{
					handCount++;
				}
			}

			if(handCount > this.shownHandCounts[laneIndex] || handCount == 0)
			{
				this.shownHandCounts[laneIndex] = handCount;
			}
			final int shownHands = this.shownHandCounts[laneIndex];
			// Split columns start four thirds of a card apart and close up until all columns fit
			// in the lane's 120 pixels.
			int splitStep = (this.cardWidth << 2) / 3;
			while(this.cardWidth + (shownHands - 1) * splitStep > 120)
			{
				splitStep--;
			}
			final Hand firstHand = lane.hands[0];
			int startX;
			// Split hands are centred in the lane column. A single hand of up to three cards sits
			// a third of a card left of the seat. Longer hands start 3 pixels into the column.
			if(shownHands > 1)
			{
				startX = (2 - laneIndex) * 120 + (120 - (this.cardWidth + (shownHands - 1) * splitStep)) / 2;
			} else
			if(firstHand.cardCount < 4)
			{
				startX = this.handX[laneIndex] - this.cardWidth / 3;
			} else
			{
				startX = (2 - laneIndex) * 120 + 3;
			}
			// Slots are drawn from last to first, so slot 0 ends up on top.
			for(int slot = shownHands - 1; slot >= 0; slot--)
			{
				final Hand hand = lane.hands[slot];
				if(hand.cardCount == 0)
				{
					continue;
				}
				int cardStepX;
				// Split hands stack their cards straight up. A single hand fans from three fifths
				// of a card width, tightening until it fits 120 pixels.
				if(shownHands > 1)
				{
					cardStepX = 0;
				} else
				{
					for(cardStepX = (this.cardWidth * 3) / 5; this.cardWidth + (hand.cardCount - 1) * cardStepX > 120; cardStepX--) { }
				}
				// The vertical step starts at half a card height and shrinks until the whole stack
				// fits within maxStackHeight.
				int cardStepY = this.cardHeight / 2;
				while(this.cardHeight + (hand.cardCount - 1) * cardStepY > maxStackHeight)
				{
					cardStepY--;
				}
				for(int cardIndex = 0; cardIndex < hand.cardCount; cardIndex++)
				{
					// split hands are drawn from the last card to the first
					if(shownHands > 1)
					{
						// Flips the index so the last card is drawn first. The matching flip below
						// restores the loop counter before it increments.
						cardIndex = hand.cardCount - cardIndex - 1;
					}
					final int card = hand.cardAt(cardIndex);
					final int cardX = startX + (shownHands - 1 - slot) * splitStep + cardIndex * cardStepX;
					cardY = baseY - cardStepY * cardIndex;
					drawCardSprite(this.originX + cardX, cardY, card);
					if(shownHands > 1)
					{
						cardIndex = hand.cardCount - cardIndex - 1;
					}
					// Records where this hand's chips and popups centre. A single hand uses the
					// seat centre, split hands use the visible part of the card, and slot 0 uses
					// the full card width.
					if(shownHands == 1)
					{
						this.handCenterX[laneIndex][slot] = this.seatX[laneIndex] + this.seatHeight / 2;
					} else
					if(slot != 0)
					{
						this.handCenterX[laneIndex][slot] = cardX + splitStep / 2;
					} else
					{
						this.handCenterX[laneIndex][slot] = cardX + this.cardWidth / 2;
					}
				}

				int totalX = 0;
				if(hand.cardCount > 1)
				{
					// The 29-pixel count circle is centred over the hand column and kept off the
					// left edge unless the tables are sliding.
					totalX = this.originX + startX + splitStep * (shownHands - 1 - slot) + (this.cardWidth - 29 >> 1);
					if(context.rotating == 0 && totalX < 0)
					{
						totalX = 0;
					}
				}
				int lift;
				// Short hands lift the badge and indicator higher: 5 minus the card count, and 0
				// from five cards up.
				if((lift = 5 - hand.cardCount) < 0)
				{
					lift = 0;
				}
				if(controller.activeLane == laneIndex && controller.activeSlot == slot)
				{
					indicatorWidth = this.indicator.getWidth();
					indicatorHeight = this.indicator.getHeight();
					if(shownHands > 1)
					{
						final int handLeft = startX + splitStep * (shownHands - 1 - slot);
						if(slot != 0 && splitStep < this.cardWidth)
						{
							indicatorX = handLeft + (splitStep - indicatorWidth + 1 >> 1);
						} else
						{
							indicatorX = handLeft + (this.cardWidth - indicatorWidth >> 1);
						}
						// animTick advances each time the indicator is placed, and dividing by 2
						// mod 2 shifts it by one pixel every two frames.
						indicatorY = cardY - cardStepY * (hand.cardCount - 1) - indicatorHeight - lift - this.animTick++ / 2 % 2 - 18;
					} else
					{
						indicatorX = laneLeft + 60 - indicatorWidth / 2;
						indicatorY = cardY - indicatorHeight - lift - this.animTick++ / 2 % 2;
						if(hand.cardCount == 2)
						{
							indicatorY -= 18;
						}
					}
				}
				int topY;
				int rowsUp;
				if(shownHands > 1)
				{
					topY = cardY;
					rowsUp = hand.cardCount - 1;
				} else
				{
					topY = baseY;
					// A single hand puts its badge one step above the base up to four cards. From
					// five cards on, the step count grows with the card count minus 3.
					rowsUp = hand.cardCount > 4 ? hand.cardCount - 3 : 1;
				}
				final int totalY = topY - cardStepY * rowsUp - 18 - lift;
				if(hand.cardCount > 1)
				{
					final TextBuffer label = context.labelText;
					label.clear();
					label.appendInt(hand.bestTotal());
					this.game.drawImageAt(this.countCircle, totalX, totalY);
					this.drawBox(totalX - 3, totalY - 2, 29, 18, 8, 4, label.getText(), 5, 18);
				}
			}

		}

		final Hand dealerHand = controller.dealerHand;
		int dealerCount = dealerHand.cardCount;
		int dealerStep;
		// With the second card face down the two dealer cards sit side by side. Otherwise they
		// overlap at three quarters of a card width, tightened to fit the middle 120 pixels.
		if(dealerCount == 2)
		{
			if((0x40 & dealerHand.cardAt(1)) == 0)
			{
				dealerStep = this.cardWidth + 2;
			} else
			{
				dealerStep = (this.cardWidth * 3) / 4;
			}
		} else
		{
			dealerStep = (this.cardWidth * 3) / 4;
		}
		while(this.cardWidth + (dealerCount - 1) * dealerStep > 120)
		{
			dealerStep--;
		}
		final int stepX = dealerStep;
		final int dealerX = 120 + (120 - (this.cardWidth + (dealerCount - 1) * stepX)) / 2;
		final int dealerY = this.dealerCardsY;
		for(int cardIndex = 0; cardIndex < dealerCount; cardIndex++)
		{
			final int cardX = dealerX + cardIndex * stepX;
			final int card = dealerHand.cardAt(cardIndex);
			drawCardSprite(this.originX + cardX, dealerY, card);
		}

		if(dealerCount > 1)
		{
			final int totalY = dealerY + this.cardHeight + 1;
			final TextBuffer label = context.labelText;
			label.clear();
			final int rank;
			// a single dealer up card shows its own value, with an ace counted as 11
			if(dealerHand.cardCount == 1 || dealerHand.cardCount == 2 && (0x40 & dealerHand.cardAt(1)) == 0)
			{
				// Face ranks above 10 show 10. For example, rank 12 shows 10 and an ace shows 11.
				rank = dealerHand.rankAt(0);
				if(rank > 10)
				{
					label.appendInt(10);
				} else
				if(rank == 1)
				{
					label.appendInt(11);
				} else
				{
					label.appendInt(rank);
				}
			} else
			{
				label.appendInt(dealerHand.bestTotal());
			}
			this.game.drawImageAt(this.countCircle, this.originX + 165, totalY);
			this.drawBox(this.originX + 165 - 3, totalY - 2, 29, 18, 8, 4, label.getText(), 5, 18);
		}
		// An x of 0 means no active hand was found this frame.
		if(indicatorX != 0)
		{
			this.game.drawImageClipped(this.indicator, this.originX + indicatorX, indicatorY, indicatorWidth, indicatorHeight, this.originX + indicatorX, indicatorY);
		}
	}

	/**
	 * Draws every lane's chip stacks per hand slot, the bet amount box while betting, and any
	 * insurance stack.
	 */
	private void drawBets()
	{
		final Context context = this.game.gameState;
		final Table table = context.table;
		final LaneController controller = table.tables[this.paintedTable];
		for(byte laneIndex = 0; laneIndex < 3; laneIndex++)
		{
			final PlayerState lane = controller.lanes[laneIndex];
			int handCount = 0;
			for(int slot = 0; slot < 4; slot++)
			{
				if(lane.hands[slot].stake.value > 0 || lane.hands[slot].cardCount > 0)
				{
					handCount++;
				}
			}

			// Keeps the same hand column count that drawHands uses, since paint calls this method
			// first.
			if(handCount > this.shownHandCounts[laneIndex] || handCount == 0)
			{
				this.shownHandCounts[laneIndex] = handCount;
			}
			int shownHands = this.shownHandCounts[laneIndex];
			if(shownHands == 0)
			{
				shownHands = 1;
			}
			for(int slot = 0; slot < 4; slot++)
			{
				final Hand hand = lane.hands[slot];
				final int amount;
				// A slot without a stake forgets its centre. Split slots wait until drawHands has
				// recorded a centre, and paint runs drawHands after this method, so they use the
				// previous frame's centre.
				if((amount = hand.stake.value) == 0)
				{
					this.handCenterX[laneIndex][slot] = 0;
				} else
				if(this.handCenterX[laneIndex][slot] != 0 || slot <= 0)
				{
					int baseX;
					if(shownHands <= 1)
					{
						baseX = this.seatX[laneIndex] + 19;
					} else
					{
						baseX = this.handCenterX[laneIndex][slot] - this.chipWidth / 2;
					}
					final int baseY = this.chipY[laneIndex];
					// small pseudo-random jitter so stacks do not look identical
					final int jitter = (controller.handsPlayed + 5) * (laneIndex + 1) + (amount + 3) * (slot + 1);
					int chipsX = baseX + (jitter % 3 - 1);
					final int chipsY = baseY + ((jitter >> 2) % 3 - 1);
					drawChipStack(this.originX + chipsX, chipsY, amount);
					// In controller state 10, slot 0's amount is boxed over the seat. The box is 8
					// pixels wider than 8 pixels per character.
					if(slot == 0 && controller.state == 10)
					{
						context.amount.value = amount;
						context.amount.appendTo(context.text, 0, false);
						chipsX = 8 + (context.text.getText().length() << 3);
						final int boxX = this.originX + this.seatX[laneIndex] + this.seatHeight / 2 - chipsX / 2;
						final int boxY = this.seatY[laneIndex] + this.seatHeight / 2 - 11;
						this.drawBox(boxX, boxY, chipsX, 22, 8, 4, context.text.getText(), 2, 18);
						this.game.setColor(0);
						this.game.fillRect(boxX + 2, boxY, chipsX - 4, 1);
						this.game.fillRect(boxX + 2, boxY + 22 - 1, chipsX - 4, 1);
						this.game.fillRect(boxX, boxY + 2, 1, 18);
						this.game.fillRect(boxX + chipsX - 1, boxY + 2, 1, 18);
						this.game.fillRect(boxX + 1, boxY + 1, 1, 1);
						this.game.fillRect(boxX + chipsX - 2, boxY + 1, 1, 1);
						this.game.fillRect(boxX + chipsX - 2, boxY + 22 - 2, 1, 1);
						this.game.fillRect(boxX + 1, boxY + 22 - 2, 1, 1);
					}
				}
			}

			final int pending = lane.insuranceStake.value;
			final int pendingX = this.insuranceX[laneIndex];
			final int pendingY = this.insuranceY[laneIndex];
			if(pending > 0)
			{
				drawChipStack(pendingX + this.originX, pendingY, pending);
			}
		}

	}

	/**
	 * Tiles the HUD bar at y 570, shows the currency icon and the human bankroll, capped and drawn
	 * ending at x 70.
	 */
	private void drawHud()
	{
		final Context context = this.game.gameState;
		final Table table = context.table;
		final int objWidth = this.hudObj1.getWidth();
		final int objHeight = this.hudObj1.getHeight();
		int x = 87;
		// Fills from x 87 leftward. While a human is seated outside mode 2 it uses 23-pixel
		// slices, otherwise slices of the image less its first 48 pixels.
		for(x = 87; x > 0;)
		{
			if(this.game.gameState.humanSeat != -1 && table.mode != 2)
			{
				this.game.drawImageClipped(this.hudObj1, x - 23, 570, 23, objHeight, x - 23, 570);
				x -= 23;
			} else
			{
				this.game.drawImageClipped(this.hudObj1, x - objWidth + 48, 570, objWidth - 48, objHeight, x - objWidth, 570);
				x -= objWidth - 48;
			}
		}

		if(this.game.gameState.humanSeat != -1 && table.mode != 2)
		{
			this.game.drawImageAt(this.hudObj1, 87, 570);
			x = 135 + objWidth - 48;
		} else
		{
			x = 0;
		}
		// Repeats the part of the image after its first 48 pixels to the right edge.
		for(; x < 360; x += objWidth - 48)
		{
			this.game.drawImageClipped(this.hudObj1, x, 570, objWidth - 48, objHeight, x - 48, 570);
		}

		// The bankroll shows only in modes other than 1 and 2, with a human seated. Tournament
		// mode uses the tournament chip icon.
		if(table.mode != 2 && table.mode != 1 && this.game.gameState.humanSeat != -1)
		{
			if(table.mode == 4)
			{
				if(this.game.tournamentChipsImage == null)
				{
					try
					{
						this.game.tournamentChipsImage = ImageLoader.load("/currency_tchips.png");
					} catch(Exception ex) { }
				    if(this.game.tournamentChipsImage == null) {
				    	try {
							this.game.tournamentChipsImage = ImageLoader.load("/currency_tchips.jpg");
						} catch(Exception ex) { }
				    }
				}
				this.game.drawImageAt(this.game.tournamentChipsImage, 72, 577);
			} else
			{
				if(this.game.chipsImage == null)
				{
					try
					{
						this.game.chipsImage = ImageLoader.load("/currency_chips.png");
					} catch(Exception ex) { }
				    if(this.game.chipsImage == null) {
				    	try {
							this.game.chipsImage = ImageLoader.load("/currency_chips.jpg");
						} catch(Exception ex) { }
				    }
				}
				this.game.drawImageAt(this.game.chipsImage, 72, 577);
			}
			int bankroll;
			// clamp the player's bankroll to 2,000,000,000
			if((bankroll = table.aiState.players[45].bankroll.value) > 0x77359400 || bankroll < 0)
			{
				// Negative values are also replaced by the cap, and the capped value is written
				// back to the player.
				bankroll = 0x77359400;
				table.aiState.players[45].bankroll.value = 0x77359400;
			}
			context.amount.value = bankroll;
			// Amounts of 100000 and above use a different format flag.
			context.amount.appendTo(context.text, bankroll >= 100000 ? 1 : 0, false);
			this.game.font.selectSlot(0, 16777215, 0);
			this.game.drawTextAt(context.text.getText(), 70, 575, 24);
		}
	}

	/**
	 * While no human seat is taken, dims the screen with the mask tiles, shows the centred prompt
	 * in a popup, and draws the table selector with its two arrow buttons.
	 */
	private void drawTableSelect()
	{
		final Context context = this.game.gameState;
		if(this.game.gameState.humanSeat != -1)
		{
			return;
		}
		final int tileWidth = this.mask.getWidth();
		final int tileHeight = this.mask.getHeight();
		int y = 0;
		for(y = 0; y < 640; y += tileHeight)
		{
			for(int x = 0; x < 360; x += tileWidth)
			{
				this.game.drawImageAt(this.mask, x, y);
			}

		}

		if(640 % tileHeight != 0)
		{
			int x = 0;
			for(x = 0; x < 360 / tileWidth; x++)
			{
				this.game.drawImageClipped(this.mask, x * tileWidth, y * tileHeight, tileWidth, tileHeight, x * tileWidth, y * tileHeight);
			}

			if(360 % tileWidth != 0)
			{
				this.game.drawImageClipped(this.mask, x * tileWidth, y * tileHeight, tileWidth, tileHeight, x * tileWidth, y * tileHeight);
			}
		}
		if(context.rotating == 0)
		{
			this.game.font.selectSlot(16777215, 0, 0);
			this.game.menuState.labelBuffer.setLength(0);
			this.game.strings.readInto(this.game.menuState.labelBuffer, 0, 24);
			int textHeight = 0;
			// The first wrap pass does not draw, and its return value is used as the prompt's
			// height to centre the popup vertically.
			textHeight = this.game.wrapText(false, this.game.menuState.labelBuffer.toString(), 0, 0, 276, 640, 0, 0, this.game.getFontHeight() >> 1, 0, 17, -1);
			final int textTop = (640 - textHeight) / 2;
			if(this.smallPopup == null)
			{
				try
				{
					this.smallPopup = ImageLoader.load("/small_popup.png");
				} catch(Exception ex) { }
			    if(this.smallPopup == null) {
			    	try {
						this.smallPopup = ImageLoader.load("/small_popup.jpg");
					} catch(Exception ex) { }
			    }
			}
			this.game.drawNineSlice(this.smallPopup, 40, textTop - 2, 280, textHeight + 4, this.smallPopup.getWidth(), this.smallPopup.getHeight(), this.smallPopup.getWidth() / 3, this.smallPopup.getHeight() / 3);
			// Tapping anywhere in the middle 280 pixels of the table area sends code 1.
			this.game.addButton(40, 0, 280, 622, 1, 24);
			this.game.wrapText(true, this.game.menuState.labelBuffer.toString(), 180, textTop, 276, 640, 0, 0, this.game.getFontHeight() >> 1, 0, 17, -1);
			this.game.drawImageAt(this.hudTableSelect, 360 - this.hudTableSelect.getWidth() >> 1, 640 - this.hudTableSelect.getHeight());
			int frameWidth = this.hudTableSelect2.getWidth() / 3;
			final int frameHeight = this.hudTableSelect2.getHeight();
			// The selector image holds three frames side by side, and currentTable picks the one
			// shown in the bar.
			this.game.drawImageClipped(this.hudTableSelect2, 180 - (frameWidth >> 1), 640 - this.hudTableSelect.getHeight() + 9, frameWidth, frameHeight, (180 - (frameWidth >> 1)) - frameWidth * this.game.gameState.currentTable, 640 - this.hudTableSelect.getHeight() + 9);
			// The 25-pixel ends of the bar send codes 12 and 13.
			this.game.addButton(360 - this.hudTableSelect.getWidth() >> 1, 640 - this.hudTableSelect.getHeight(), 25, this.hudTableSelect.getHeight(), 12, 24);
			this.game.addButton(((360 + this.hudTableSelect.getWidth()) >> 1) - 25, 640 - this.hudTableSelect.getHeight(), 25, this.hudTableSelect.getHeight(), 13, 24);
			this.drawSoftButton(1);
		}
	}

	/**
	 * Shows the controller's event text and any caption as popups near the event's hand. For the
	 * joined table at rest it also paints whichever input panels are active and not finished.
	 */
	private void drawMessages()
	{
		final Context context = this.game.gameState;
		final Table table = context.table;
		final LaneController controller = table.tables[this.paintedTable];
		int popupX = 0;
		int popupY = 0;
		if(controller.eventLane >= 0 && controller.eventLane < 3)
		{
			// An event in a valid lane anchors below that seat at its hand centre. Otherwise the
			// popup centres at 180 by 160 on the table.
			popupY = this.seatY[controller.eventLane] + this.seatHeight - 1;
			popupX = this.originX + this.handCenterX[controller.eventLane][controller.eventSlot];
		} else
		{
			popupX = 180;
			popupY = 160;
			popupX += this.originX;
		}
		if(controller.event != 0)
		{
			// Flags 65 enable the row without a tap button, and the unused rows have zero flags.
			drawPopup(popupX, popupY, 0, this.game.strings.get(0, controller.event), 65, " ", 0, " ", 0, " ", 0);

		}
		if(context.messages.captionBuffer.length() != 0)
		{
			drawPopup(popupX, popupY, 0, context.messages.captionBuffer.toString(), 1, " ", 0, " ", 0, " ", 0);
		}
		// Panels paint only for the joined table and only when not sliding. The order below sets
		// which panel lies on top.
		if(this.originX == 0 && joinedTable == paintedTable)
		{
			if(0 != context.betDial.active && 0 == context.betDial.poll())
			{
				context.betDial.paint(context, this);
			}
			if(0 != context.prompt.shown && 0 == context.prompt.confirmed)
			{
				context.prompt.paint(context, this);
			}
			if(0 != context.insurancePanel.active && 0 == context.insurancePanel.done)
			{
				context.insurancePanel.paint(this);
			}
			if(0 != context.buttons.active && 0 == context.buttons.chosen)
			{
				context.buttons.draw(context, this);
			}
			if(0 != context.overlay.shown && 0 == context.overlay.confirmed)
			{
				context.overlay.paint(context, this);
			}
			if(0 != context.messages.active && 0 == context.messages.finished)
			{
				context.messages.showMessage();
			}
		}
	}

	/**
	 * Works out all per-seat coordinates for the table at offsetX. The circle image's width is
	 * halved because it holds two halves.
	 */
	private void setLayout(int offsetX, int tableIndex)
	{
		this.joinedTable = this.game.gameState.table.findJoinedTable();
		this.paintedTable = tableIndex;
		this.originX = offsetX;
		this.seatHeight = this.betCircle.getHeight();
		
		this.seatWidth = this.betCircle.getWidth() / 2;
		// The middle seat's circle top is 103 pixels plus its own height above the bottom edge.
		// The side seats sit half a circle higher.
		this.seatY[1] = 640 - this.seatHeight - 103;
		this.seatY[0] = this.seatY[1] - this.seatHeight / 2;
		this.seatY[2] = this.seatY[1] - this.seatHeight / 2;
		this.seatX[0] = 300 - this.seatWidth / 2;
		this.seatX[1] = 180 - this.seatWidth / 2;
		this.seatX[2] = 60 - this.seatWidth / 2;
		
		this.chipWidth = this.chips.getWidth();
		// The chip sheet holds one row for each of the eight denominations.
		this.chipStep = this.chips.getHeight() / 8;
		for(int laneIndex = 0; laneIndex < 3; laneIndex++)
		{
			this.chipY[laneIndex] = this.seatY[laneIndex] + this.seatHeight / 2 - this.chipStep / 2;
			this.chipX[laneIndex] = this.seatX[laneIndex] + this.seatWidth / 2;
		}

		this.dealerCardsY = 2;
		for(int laneIndex = 0; laneIndex < 3; laneIndex++)
		{
			this.insuranceX[laneIndex] = this.seatX[laneIndex];
		}

		// Side lanes keep insurance at y 100. The middle lane is half a circle lower.
		this.insuranceY[0] = 100;
		this.insuranceY[1] = this.insuranceY[0] + this.seatHeight / 2;
		this.insuranceY[2] = this.insuranceY[0];
		for(int laneIndex = 0; laneIndex < 3; laneIndex++)
		{
			// Cards rest one pixel above the seat circle.
			this.handY[laneIndex] = this.seatY[laneIndex] - 1 - this.cardHeight;
			this.handX[laneIndex] = this.seatX[laneIndex];
		}

		for(int laneIndex = 0; laneIndex < 3; laneIndex++)
		{
			this.nameY[laneIndex] = this.seatY[laneIndex] + 40;
			this.nameX[laneIndex] = this.seatX[laneIndex] + 27;
		}

	}

	/**
	 * Paints one table at offsetX. Mode 2 draws the advisor view, and other modes draw the full
	 * table with seat buttons, the count badge, cards, bets, HUD and messages. The soft buttons
	 * come last.
	 */
	public final void paint(int offsetX, int tableIndex)
	{
		final Context context = this.game.gameState;
		final Table table = context.table;
		if(table.mode != 2)
		{
			setLayout(offsetX, tableIndex);
			drawTable();
			for(int laneIndex = 0; laneIndex < 3; laneIndex++)
			{
				final PlayerState lane = this.game.gameState.table.tables[this.game.gameState.currentTable].lanes[laneIndex];
				// Empty seats other than the human's send codes 1011 to 1013 while betting is open
				// and no overlay is shown.
				if(this.game.gameState.humanSeat != laneIndex && lane.playerId == 0 && this.game.gameState.table.tables[this.game.gameState.currentTable].bettingClosed == 0 && this.game.gameState.overlay.shown == 0)
				{
					this.game.addButton(this.originX + this.seatX[laneIndex], this.seatY[laneIndex], this.betCircle.getWidth() / 2, this.betCircle.getHeight(), laneIndex + 1011, 24);
				}
				if(this.game.gameState.humanSeat == laneIndex && lane.playerId == 0 && this.game.gameState.table.tables[this.game.gameState.currentTable].bettingClosed == 0 && this.game.gameState.overlay.shown == 0)
				{
					// The empty human seat's highlight blinks every other paint, and tapping it
					// sends code 1.
					if(this.blinkTick++ % 2 == 0)
					{
						this.game.drawImageClipped(this.betCircle, this.originX + this.seatX[laneIndex], this.seatY[laneIndex], this.betCircle.getWidth() / 2, this.betCircle.getHeight(), this.originX + this.seatX[laneIndex] - this.betCircle.getWidth() / 2, this.seatY[laneIndex]);
					}
					this.game.addButton(this.originX + this.seatX[laneIndex], this.seatY[laneIndex], this.betCircle.getWidth() / 2, this.betCircle.getHeight(), 1, 24);
					this.drawSoftButton(1);
				} else
				if(lane.playerId == 0 && lane.computerOnly != 0)
				{
					this.game.drawImageClipped(this.betCircle, this.originX + this.seatX[laneIndex], this.seatY[laneIndex], this.betCircle.getWidth() / 2, this.betCircle.getHeight(), this.originX + this.seatX[laneIndex] - this.betCircle.getWidth() / 2, this.seatY[laneIndex]);
				}
			}

			if(this.game.gameState.table.findJoinedTable() != -1)
			{
				final Context gameState = this.game.gameState;
				final Table gameTable = gameState.table;
				final LaneController controller = gameTable.tables[this.paintedTable];
				final CardShoe shoe = controller.shoe;
				if(gameState.countMode != 2 || gameTable.mode == 1)
				{
					// In mode 1, with text 346 shown and the timer past 364, the shown count is
					// the running count less 3. The shoe's value is restored right after the badge
					// text is read.
					if(gameTable.mode == 1 && gameState.firstTextId == 346 && controller.timer > 364)
					{
						shoe.runningCount -= 3;
					}
					gameState.labelText.clear();
					int count;
					// 'T' shows the true count, 'R' the running count
					if(gameState.countMode != 0 && gameTable.mode != 1)
					{
						// The T badge needs a nonzero count mode outside mode 1. Otherwise the
						// running count is shown.
						gameState.labelText.append('T');
						count = shoe.getTrueCount();
					} else
					{
						gameState.labelText.append('R');
						count = shoe.runningCount;
					}
					if(gameTable.mode == 1 && gameState.firstTextId == 346 && controller.timer > 364)
					{
						shoe.runningCount += 3;
					}
					// Zero and positive counts get an explicit plus sign.
					if(count >= 0)
					{
						gameState.labelText.append('+');
					}
					gameState.labelText.appendInt(count);
					final int popupX = 308 + this.originX;
					if(this.smallPopup == null)
					{
						try
						{
							this.smallPopup = ImageLoader.load("/small_popup.png");
						} catch(Exception ex) { }
					    if(this.smallPopup == null) {
					    	try {
								this.smallPopup = ImageLoader.load("/small_popup.jpg");
							} catch(Exception ex) { }
					    }
					}
					this.game.drawNineSlice(this.smallPopup, popupX, 67, 52, 24, this.smallPopup.getWidth(), this.smallPopup.getHeight(), this.smallPopup.getWidth() / 3, this.smallPopup.getHeight() / 3);
					this.drawBox(popupX, 67, 52, 24, 0, 4, gameState.labelText.getText(), 5, 18);
				}
			}
			// Shoe, names, chips and then cards, so cards cover chips. The HUD, messages and
			// selector follow on top.
			this.drawShoe();
			this.drawPlayerNames();
			this.drawBets();
			this.drawHands();
			this.drawHud();
			this.drawMessages();
			// The selector is skipped only for the table being rotated to.
			if(context.rotating == 0 || context.rotateTo != tableIndex)
			{
				this.drawTableSelect();
			}
		}
		else
		{
			setLayout(offsetX, tableIndex);
			drawTable();
			this.drawShoe();
			this.drawAdvisorView();
			this.drawMessages();
		}
		// The right soft button also shows while messages run in mode 1 or popups are queued in
		// mode 2, unless a button panel is active.
		if(((table.mode == 1 && 0 != context.messages.active) || (table.mode == 2 && this.game.popups.size() != 0)) && 0 == context.buttons.active)
		{
			this.drawSoftButton(1);
		}
		int button = 0;
		// The left soft button uses frame 0 normally and frame 2 in modes 1 and 2.
		if(table.mode == 1 || (table.mode == 2))
		{
			button = 2;
		}
		this.drawSoftButton(button);
	}

	/**
	 * Fills the header with the deck count of the given table at the current level and shows
	 * arrows toward the neighbouring tables of the three. A negative index shows an empty message
	 * with no arrows.
	 */
	public final void drawSelector(int tableIndex)
	{
		final Context context = this.game.gameState;
		final Table table = context.table;
		context.message.clear();
		this.overlay.leftMark = 0;
		this.overlay.rightMark = 0;
		if(tableIndex >= 0)
		{
			if(tableIndex > 0)
			{
				this.overlay.leftMark = 1;
			}
			if(tableIndex < 2)
			{
				this.overlay.rightMark = 1;
			}
			context.message.args[0].setNumber(game.casinoDecks[table.level][tableIndex]);
			// Text 262 reads for one deck, and 263 for more than one.
			int textId = 262;
			if(game.casinoDecks[table.level][tableIndex] > 1)
			{
				textId = 263;
			}
			context.message.format(this.game.strings.get(0, textId));
		}
		this.overlay.text = context.message.result();
		this.game.drawHeader(this.overlay, 0x7000);
	}

	/**
	 * Draws one of the three soft-button frames at the bottom. Frame 1 sits in the right corner
	 * and sends code 1. Any other frame sits in the left corner and sends code 2. For example, a
	 * 180-pixel image gives 60-pixel frames, and button 2 shows the strip shifted 120 pixels left.
	 */
	public final void drawSoftButton(int button)
	{
		if(this.hudSb == null)
		{
			try
			{
				this.hudSb = ImageLoader.load("/hud_sb.png");
			} catch(Exception ex) { }
		    if(this.hudSb == null) {
		    	try {
					this.hudSb = ImageLoader.load("/hud_sb.jpg");
				} catch(Exception ex) { }
		    }
		}
		final int buttonWidth = this.hudSb.getWidth() / 3;
		final int buttonHeight = this.hudSb.getHeight();
		final int rightX = 360 - buttonWidth;
		int x, y;
		if(button != 1)
		{
			x = 0;
		} else
		{
			x = rightX;
		}
		y = 640 - buttonHeight;
		this.game.drawImageClipped(this.hudSb, x, y, buttonWidth, buttonHeight, x - buttonWidth * button, y);
		this.game.addButton(x, y, buttonWidth, buttonHeight, button != 1 ? 2 : 1, 24);
	}
}
