import javax.microedition.lcdui.Image;

final class BaccaratTable
{
	public Image cardBack;
	public Image cardFrame;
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
	public CasinoMidlet renderer;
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
	public Image hudBetLimits;
	public Image hudLogo;
	public Image hudTableBg;
	public Image hudExtra;
	public Image hudExtra2;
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
	public int tableIndex;
	public int seatIndex;
	public int originX;
	public int seatY[];
	private int seatX[];
	public int seatHeight;
	private int chipValueCount;
	private int chipWidth;
	private int chipStep;
	private int chipY[];
	private int chipX[];
	private int labelX[];
	private int labelY[];
	private int handY[];
	private int handX[];
	public int stackY;
	private int textY[];
	private int textX[];
	public int seatCardCount[];
	private int cardCenterX[][];
	private int chipCounts[];
	private int logoWidth;
	private int logoHeight;
	
	public int animTick;
	public byte blinkTick;
	public byte currentTheme;
	public short showFlag;

	public BaccaratTable()
	{
		this.textLayout = new TextLayout();
		this.seatY = new int[3];
		this.seatX = new int[3];
		this.chipY = new int[3];
		this.chipX = new int[3];
		this.labelX = new int[3];
		this.labelY = new int[3];
		this.handX = new int[3];
		this.handY = new int[3];
		this.textY = new int[3];
		this.textX = new int[3];
		this.seatCardCount = new int[3];
		this.cardCenterX = new int[3][4];
		this.chipCounts = new int[5];
	}
	
	public final void init()
	{
		int amo;
		this.currentTheme = (byte)(0xFF);
		amo = this.renderer.itemIds[1][0] - 6000;
		// every image falls back to a .jpg of the same name when the .png is missing
		if(this.betCircle == null)
		{
			try
			{
				this.betCircle = ImageLoader.load((new StringBuffer()).append("/bet_circle_").append(amo).append(".png").toString());
			} catch(Exception ex) { }
		    if(this.betCircle == null) {
		    	try
				{
					this.betCircle = ImageLoader.load(((new StringBuffer()).append("/bet_circle_").append(amo).append(".png").toString()).substring(0, (new StringBuffer()).append("/bet_circle_").append(amo).append(".png").toString().length() - 4) + ".jpg");
				} catch(Exception ex) { }
		    }
		}
		if(!this.renderer.isUnlocked(0, this.renderer.wonCounts[0]))
		{
			this.renderer.wonCounts[0] = 0;
		}
		amo = this.renderer.itemIds[0][this.renderer.wonCounts[0]] - 4000;
		try
		{
			this.cardBack = ImageLoader.load((new StringBuffer()).append("/cb_").append(amo).append(".png").toString());
		} catch(Exception ex) { }
	    if(this.cardBack == null) {
	    	try
			{
				this.cardBack = ImageLoader.load(((new StringBuffer()).append("/cb_").append(amo).append(".png").toString()).substring(0, (new StringBuffer()).append("/cb_").append(amo).append(".png").toString().length() - 4) + ".jpg");
			} catch(Exception ex) { }
	    }
		try
		{
			cardBackShoe = ImageLoader.load((new StringBuffer()).append("/cb_").append(amo).append("_shoe.png").toString());
		} catch(Exception ex) { }
	    if(this.cardBackShoe == null) {
	    	try
			{
				this.cardBackShoe = ImageLoader.load(((new StringBuffer()).append("/cb_").append(amo).append("_shoe.png").toString()).substring(0, (new StringBuffer()).append("/cb_").append(amo).append("_shoe.png").toString().length() - 4) + ".jpg");
			} catch(Exception ex) { }
	    }
		try
		{
			this.cardFrame = ImageLoader.load("/cf.png");
		} catch(Exception ex) { }
	    if(this.cardFrame == null) {
	    	try
			{
				this.cardFrame = ImageLoader.load("/cf.png".substring(0, "/cf.png".length() - 4) + ".jpg");
			} catch(Exception ex) { }
	    }
		try
		{
			this.cardFrameAlt = ImageLoader.load("/cardframe.png");
		} catch(Exception ex) { }
	    if(this.cardFrameAlt == null) {
	    	try
			{
				this.cardFrameAlt = ImageLoader.load("/cardframe.png".substring(0, "/cardframe.png".length() - 4) + ".jpg");
			} catch(Exception ex) { }
	    }
		this.cardWidth = this.cardBack.getWidth();
		this.cardHeight = this.cardBack.getHeight();
		try
		{
			this.chips = ImageLoader.load("/chips.png");
		} catch(Exception ex) { }
	    if(this.chips == null) {
	    	try
			{
				this.chips = ImageLoader.load("/chips.png".substring(0, "/chips.png".length() - 4) + ".jpg");
			} catch(Exception ex) { }
	    }
		try
		{
			this.smallDigits = ImageLoader.load("/small_digits.png");
		} catch(Exception ex) { }
	    if(this.smallDigits == null) {
	    	try
			{
				this.smallDigits = ImageLoader.load("/small_digits.png".substring(0, "/small_digits.png".length() - 4) + ".jpg");
			} catch(Exception ex) { }
	    }
		try
		{
			this.mask = ImageLoader.load("/mask.png");
		} catch(Exception ex) { }
	    if(this.mask == null) {
	    	try
			{
				this.mask = ImageLoader.load("/mask.png".substring(0, "/mask.png".length() - 4) + ".jpg");
			} catch(Exception ex) { }
	    }
		try
		{
			this.indicator = ImageLoader.load("/bjc_indicator.png");
		} catch(Exception ex) { }
	    if(this.indicator == null) {
	    	try
			{
				this.indicator = ImageLoader.load("/bjc_indicator.png".substring(0, "/bjc_indicator.png".length() - 4) + ".jpg");
			} catch(Exception ex) { }
	    }
		if(this.shoeBase == null)
		{
			try
			{
				this.shoeBase = ImageLoader.load("/shoe_base.png");
			} catch(Exception ex) { }
		    if(this.shoeBase == null) {
		    	try
				{
					this.shoeBase = ImageLoader.load("/shoe_base.png".substring(0, "/shoe_base.png".length() - 4) + ".jpg");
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
					this.shoeFrame = ImageLoader.load("/shoe_frame.png".substring(0, "/shoe_frame.png".length() - 4) + ".jpg");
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
					this.shoeCards = ImageLoader.load("/shoe_cards.png".substring(0, "/shoe_cards.png".length() - 4) + ".jpg");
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
				this.chartYes = ImageLoader.load("/chart_yes.png".substring(0, "/chart_yes.png".length() - 4) + ".jpg");
			} catch(Exception ex) { }
	    }
		try
		{
			this.chartGreenSquare = ImageLoader.load("/chart_greensquare.png");
		} catch(Exception ex) { }
	    if(this.chartGreenSquare == null) {
	    	try
			{
				this.chartGreenSquare = ImageLoader.load("/chart_greensquare.png".substring(0, "/chart_greensquare.png".length() - 4) + ".jpg");
			} catch(Exception ex) { }
	    }
		try
		{
			this.chartRedSquare = ImageLoader.load("/chart_redsquare.png");
		} catch(Exception ex) { }
	    if(this.chartRedSquare == null) {
	    	try
			{
				this.chartRedSquare = ImageLoader.load("/chart_redsquare.png".substring(0, "/chart_redsquare.png".length() - 4) + ".jpg");
			} catch(Exception ex) { }
	    }
		this.overlay = new ListItem(" ", null, 0, 0, 0, 8192);
		this.overlay.icon = null;
		this.overlay.text = null;
		this.overlay.leftMark = 1;
		this.overlay.rightMark = 1;
		this.textLayout.reset();
		this.textLayout.reset();
		this.tableIndex = -1;
		this.seatIndex = 0;
		this.originX = 0;
		this.seatHeight = 0;
		this.blinkTick = 0;
		this.animTick = 0;
		this.showFlag = 0;
		this.stackY = 0;
		this.renderer.slotValues[0] = 1;
	     this.renderer.slotValues[1] = 5;
	     this.renderer.slotValues[2] = 25;
	     this.renderer.slotValues[3] = 100;
	     this.renderer.slotValues[4] = 500;
	     this.renderer.slotValues[5] = 1000;
	     this.renderer.slotValues[6] = 5000;
	     this.renderer.slotValues[7] = 10000;
	     this.seatCardCount[0] = 0;
	     this.seatCardCount[1] = 0;
	     this.seatCardCount[2] = 0;
	}

	private int measureWidth(int e1, String s1)
	{
		int i;
		this.textLayout.reset();
		this.textLayout.x = 0;
		this.textLayout.y = 0;
		this.textLayout.maxWidth = 0;
		this.textLayout.maxHeight = 0;
		this.textLayout.fontKind = e1;
		this.textLayout.align = 9;
		this.textLayout.draw = 1;
		layoutText(this.textLayout, s1);
		if((i = this.textLayout.resultRight - this.textLayout.resultX) > 0)
		{
			i++;
		}
		return i;
	}

	private int measureHeight(int e1, String s1)
	{
		int i;
		this.textLayout.reset();
		this.textLayout.x = 0;
		this.textLayout.y = 0;
		this.textLayout.maxWidth = 0;
		this.textLayout.maxHeight = 0;
		this.textLayout.fontKind = e1;
		this.textLayout.align = 9;
		this.textLayout.draw = 1;
		layoutText(this.textLayout, s1);
		if((i = this.textLayout.resultBottom - this.textLayout.resultY) > 0)
		{
			i++;
		}
		return i;
	}

	public final void drawText(int a1, int b1, int c1, int i, int i1, String s1)
	{
		this.textLayout.reset();
		this.textLayout.x = a1;
		this.textLayout.y = b1;
		this.textLayout.maxWidth = c1;
		this.textLayout.maxHeight = 0;
		this.textLayout.fontKind = 1;
		this.textLayout.align = 9;
		this.textLayout.draw = 0;
		layoutText(this.textLayout, s1);
	}

	// offset of a character in the small digits strip, for the bitmap fonts 4 and 5
	private static int glyphOffset(short s1, int i)
	{
		final short[] ss = new short[]
				                  {
								0, 0, 0, 0, 17, 31, 0, 0,
								0, 0, 31, 44, 61, 73, 86, 100,
								100, 117, 128, 141, 154, 167, 182, 197,
								208, 221, 235, 0, 0, 0, 0, 0,
								0, 0, 236, 250, 0, 250, 262, 0,
								0, 0, 0, 262, 276, 300, 315, 0,
								0, 0, 276, 290, 289, 303, 0
				                  };
		switch(i)
		{

			case 5:
			case 4:
				return ss[s1 - 32];
		}
		return -1;
	}

	private int glyphWidth(short s1, int i)
	{
		if(s1 == 44)
		{
			return 0;
		}
		return glyphOffset((short)(s1 + 1), i) - glyphOffset(s1, i) - 5;
	}

	private void layoutText(TextLayout lc, String s1)
	{
		int i;
		int i1;
		int i3;
		int i4;
		int i5;
		i = (i1 = 0);
		i3 = 0;
		if(lc.color == 2)
		{
			this.renderer.font.selectSlot(this.renderer.casinoColors[this.currentTheme], 16777215, 0);
		} else
		if(lc.color == 1)
		{
			this.renderer.font.selectSlot(16184777, 0, 0);
		} else
		{
			this.renderer.font.selectSlot(16448250, 0, 0);
		}
		if(lc.fontKind == 1)
		{
			this.renderer.font.selectSlot(16777215, 0, 0);
		}
		i4 = s1.length();
		for(i5 = 0; i5 < i4; i5++)
		{
			i3 += glyphWidth((short)s1.charAt(i5), lc.fontKind);
		}
		if(i4 > 1 && (lc.align & 0x40) == 0)
		{
			i3 += i4 - 1;
		}
		if(lc.fontKind != 4 && lc.fontKind != 5)
		{
			i3 = this.renderer.measureString(s1);
		}
		final int height = 4 == lc.fontKind || 5 == lc.fontKind ? 10 : CasinoMidlet.getLineHeight(this.renderer.font);
		i5 = i3;
		if(i3 > lc.maxWidth && lc.maxWidth != 0)
		{
			i5 = lc.maxWidth;
		}
		int l1 = height;
		if(height > lc.maxHeight && lc.maxHeight != 0)
		{
			l1 = lc.maxHeight;
		}
		if((lc.align & 1) != 0)
		{
			i1 = lc.x;
		} else
		if((lc.align & 2) != 0)
		{
			i1 = lc.x + (lc.maxWidth - i5) / 2;
		} else
		if((lc.align & 4) != 0)
		{
			i1 = lc.x + lc.maxWidth - i5;
		}
		if((lc.align & 8) != 0)
		{
			i = lc.y;
		} else
		if((lc.align & 0x10) != 0)
		{
			i = lc.y + (lc.maxHeight - l1) / 2;
		} else
		if((lc.align & 0x20) != 0)
		{
			i = lc.y + lc.maxHeight - l1;
		}
		if(lc.fontKind == 4 || lc.fontKind == 5)
		{
			char c;
			int j1, k1;
			for(int j = 0; j < i4 && (i1 < lc.x + lc.maxWidth || lc.maxWidth == 0); j++)
			{
				c = s1.charAt(j);
				j1 = glyphWidth((short)c, lc.fontKind);
				if(c >= ' ' && c < '\177')
				{
					final Image e1 = this.smallDigits;
					k1 = glyphOffset((short)c, lc.fontKind);
					if(lc.draw == 0)
					{
						this.renderer.drawImageClipped(e1, i1, i, j1, 14, i1 - k1, i);
					}
				}
				if((lc.align & 0x40) == 0)
				{
					i1 += j1 + 1;
				} else
				{
					i1 += j1;
				}
			}
		}
		else
		{
			if(lc.draw == 0)
			{
				this.renderer.drawTextAt(s1, i1, i, 20);
			}
			i1 += i3;
		}
		lc.resultX = lc.x;
		lc.resultY = lc.y;
		lc.resultRight = i1;
		lc.resultBottom = lc.y + height;
	}

	private void drawBox(int a1, int b1, int c1, int d, int i, int e1, String s1, int i1, int f1)
	{
		this.renderer.setColor(16448250);
		if(1 == i1)
		{
			this.renderer.setColor(15328888);
		}
		if(2 == i1)
		{
			this.renderer.setColor(15132400);
		}
		if(3 == i1)
		{
			this.renderer.setColor(8421504);
		}
		if(4 == i1)
		{
			this.renderer.setColor(16751001);
		}
		if(7 == i1)
		{
			this.renderer.setColor(10156939);
		}
		if(6 == i1)
		{
			this.renderer.setColor(16777215);
		}
		if(5 != i1)
		{
			if((i & 4) != 0)
			{
				this.renderer.fillRect(a1, b1, c1 - 1, d - 1);
			} else
			if((i & 8) != 0)
			{
				this.renderer.fillRect(a1 + 1, b1 + 1, c1 - 2, d - 2);
			} else
			{
				this.renderer.fillRect(a1 + 1, b1, c1 - 1, d);
			}
		}
		this.textLayout.reset();
		if((1 & f1) != 0)
		{
			this.textLayout.x = a1 + 3;
		} else
		{
			this.textLayout.x = a1;
		}
		this.textLayout.y = b1;
		this.textLayout.maxWidth = c1;
		this.textLayout.maxHeight = d;
		this.textLayout.fontKind = e1;
		this.textLayout.align = f1;
		this.textLayout.color = 1 == i1 ? 1 : 0;
		this.textLayout.draw = 0;
		layoutText(this.textLayout, s1);
		if((1 & i) != 0)
		{
			this.renderer.setColor(8421504);
			this.renderer.fillRect(a1 + 1, b1 + (d - 2), c1 - 2, 1);
			this.renderer.fillRect(a1 + (c1 - 2), b1 + 1, 1, d - 2);
			this.renderer.setColor(4210752);
			if((4 & i) == 0)
			{
				this.renderer.fillRect(a1 + 1, b1 + (d - 1), c1 - 1, 1);
				this.renderer.fillRect(a1 + (c1 - 1), b1, 1, d);
			} else
			{
				this.renderer.fillRect(a1, b1 + (d - 1), c1 - 1, 1);
				this.renderer.fillRect(a1 + (c1 - 1), b1 + 1, 1, d - 2);
			}
		}
		if((2 & i) != 0)
		{
			this.renderer.setColor(4210752);
			this.renderer.fillRect(a1, b1, c1 - 1, 1);
			this.renderer.fillRect(a1, b1, 1, d - 1);
			this.renderer.setColor(8421504);
			this.renderer.fillRect(a1 + 1, b1 + 1, c1 - 3, 1);
			this.renderer.fillRect(a1 + 1, b1 + 1, 1, d - 3);
		}
	}

	public final void drawPopup(int i, int i1, int i2, String s1, int i3, String s2, int i4, String s3, int i5, String s4, int i6)
	{
		int a2;
		int b2;
		int i9;
		int j9;
		int k9;
		if(i3 == 0 && i4 == 0 && i5 == 0 && i6 == 0)
			return;
		i9 = (j9 = (k9 = 0));
		// widest and tallest of the enabled rows
		if(i3 != 0)
		{
			int a1;
			int b1;
			a1 = measureWidth(0, s1);
			b1 = measureHeight(0, s1);
			if(a1 > 0)
			{
				i9 = a1;
			}
			if(b1 > 0)
			{
				j9 = b1;
			}
		}
		if(i4 != 0)
		{
			a2 = measureWidth(0, s2);
			b2 = measureHeight(0, s2);
			if(a2 > i9)
			{
				i9 = a2;
			}
			if(b2 > j9)
			{
				j9 = b2;
			}
		}
		if(i5 != 0)
		{
			a2 = measureWidth(0, s3);
			b2 = measureHeight(0, s3);
			if(a2 > i9)
			{
				i9 = a2;
			}
			if(b2 > j9)
			{
				j9 = b2;
			}
		}
		if(i6 != 0)
		{
			a2 = measureWidth(0, s4);
			b2 = measureHeight(0, s4);
			if(a2 > i9)
			{
				i9 = a2;
			}
			if(b2 > j9)
			{
				j9 = b2;
			}
		}
		if(i9 <= 0)
		{
			return;
		}
		if(j9 <= 0)
		{
			return;
		}
		i9 += 6;
		if(i3 != 0)
		{
			k9 += j9 + 2;
		}
		if(i4 != 0)
		{
			k9 += j9 + 2;
		}
		if(i5 != 0)
		{
			k9 += j9 + 2;
		}
		if(i6 != 0)
		{
			k9 += j9 + 2;
		}
		String s5, s6;
		s5 = "/small_popup.png";
		s6 = ".jpg";
		short s7;
		byte byte0;
		int k10;
		if((i - i9 / 2) + i9 >= 358 && this.originX == 0)
		{
			k10 = 358 - i9;
		} else
		{
			k10 = i - i9 / 2;
		}
		if(k10 < 2 && this.originX == 0)
		{
			k10 = 2;
		}
		if((i1 - k9 / 2) + k9 >= 640)
		{
			b2 = 639 - k9;
		} else
		{
			b2 = i1 - k9 / 2;
		}
		if(b2 < 2)
		{
			b2 = 2;
		}
		if(this.smallPopup == null)
		{
			try
			{
				this.smallPopup = ImageLoader.load(s5);
			} catch(Exception ex) { }
		    if(this.smallPopup == null) {
		    	try
				{
					this.smallPopup = ImageLoader.load(s5.substring(0, s5.length() - 4) + s6);
				} catch(Exception ex) { }
		    }
		}
		this.renderer.drawNineSlice(this.smallPopup, k10 - 2, b2 - 1, i9 + 4, k9, this.smallPopup.getWidth(), this.smallPopup.getHeight(), this.smallPopup.getWidth() / 3, this.smallPopup.getHeight() / 3);
		if(i3 != 0)
		{
			byte byte1 = 5;
			s7 = 17;
			if((i3 & 0x20) != 0)
			{
				s7 = 18;
			}
			if((i3 & 4) != 0)
			{
				byte1 = 1;
			}
			if((i3 & 0x10) != 0)
			{
				byte1 = 2;
			}
			if((i3 & 8) != 0)
			{
				byte1 = 3;
			}
			if((i3 & 2) != 0)
			{
				byte0 = 1;
			} else
			{
				byte0 = 0;
			}
			drawBox(k10 - 2, b2 - 1, i9 + 4, j9 + 2, byte0, 0, s1, byte1, s7);
			if((i3 & 0x200) != 0)
			{
				this.renderer.addButton(k10, b2, i9, j9, 1, 24);
			} else
			if((i3 & 0x80) != 0)
			{
				this.renderer.addButton(k10, b2, i9, j9, 49, 24);
			} else
			if((i3 & 0x100) != 0)
			{
				this.renderer.addButton(k10, b2, i9, j9, 50, 24);
			}
			b2 += j9 + 2;
		}
		if(i4 != 0)
		{
			byte byte2 = 5;
			s7 = 17;
			if((i4 & 0x20) != 0)
			{
				s7 = 18;
			}
			if((i4 & 4) != 0)
			{
				byte2 = 1;
			}
			if((i4 & 0x10) != 0)
			{
				byte2 = 2;
			}
			if((i4 & 8) != 0)
			{
				byte2 = 3;
			}
			if((i4 & 2) != 0)
			{
				byte0 = 1;
			} else
			{
				byte0 = 0;
			}
			drawBox(k10 - 2, b2 - 1, i9 + 4, j9 + 2, byte0, 0, s2, byte2, s7);
			if((i4 & 0x200) != 0)
			{
				this.renderer.addButton(k10, b2, i9, j9, 1, 24);
			} else
			if((i4 & 0x80) != 0)
			{
				this.renderer.addButton(k10, b2, i9, j9, 49, 24);
			} else
			if((i4 & 0x100) != 0)
			{
				this.renderer.addButton(k10, b2, i9, j9, 50, 24);
			}
			b2 += j9 + 2;
		}
		if(i5 != 0)
		{
			byte byte3 = 5;
			s7 = 17;
			if((i5 & 0x20) != 0)
			{
				s7 = 18;
			}
			if((i5 & 4) != 0)
			{
				byte3 = 1;
			}
			if((i5 & 0x10) != 0)
			{
				byte3 = 2;
			}
			if((i5 & 8) != 0)
			{
				byte3 = 3;
			}
			if((i5 & 2) != 0)
			{
				byte0 = 1;
			} else
			{
				byte0 = 0;
			}
			drawBox(k10 - 2, b2 - 1, i9 + 4, j9 + 2, byte0, 0, s3, byte3, s7);
			if((i5 & 0x200) != 0)
			{
				this.renderer.addButton(k10, b2, i9, j9, 1, 24);
			} else
			if((i5 & 0x80) != 0)
			{
				this.renderer.addButton(k10, b2, i9, j9, 49, 24);
			} else
			if((i5 & 0x100) != 0)
			{
				this.renderer.addButton(k10, b2, i9, j9, 50, 24);
			}
			b2 += j9 + 2;
		}
		if(i6 != 0)
		{
			byte byte4 = 5;
			s7 = 17;
			if((i6 & 0x20) != 0)
			{
				s7 = 18;
			}
			if((i6 & 4) != 0)
			{
				byte4 = 1;
			}
			if((i6 & 0x10) != 0)
			{
				byte4 = 2;
			}
			if((i6 & 8) != 0)
			{
				byte4 = 3;
			}
			if((i6 & 2) != 0)
			{
				byte0 = 1;
			} else
			{
				byte0 = 0;
			}
			drawBox(k10 - 2, b2 - 1, i9 + 4, j9 + 2, byte0, 0, s4, byte4, s7);
			if((i6 & 0x200) != 0)
			{
				this.renderer.addButton(k10, b2, i9, j9, 1, 24);
			} else
			if((i6 & 0x80) != 0)
			{
				this.renderer.addButton(k10, b2, i9, j9, 49, 24);
			} else
			if((i6 & 0x100) != 0)
			{
				this.renderer.addButton(k10, b2, i9, j9, 50, 24);
			}
		}
	}

	// low nibble is the rank, bits 4-5 the suit, bit 0x40 marks a face-up card
	private void drawCardSprite(int i, int i1, int i2)
	{
		if(0 == (i2 & 0xf))
		{
			return;
		}
		if((i2 & 0xf) >= 14)
		{
			return;
		}
		if(0 != (i2 & 0x40))
		{
			int i3 = (i2 & 0xf) - 1 + 13 * ((i2 & 0x30) >> 4);
			this.renderer.drawImageClipped(this.cardFrame, i, i1, this.cardWidth, this.cardHeight, i - this.cardWidth * (i3 % 13), i1 - this.cardHeight * (i3 / 13));
		} else
		{
			this.renderer.drawImageClipped(this.cardBack, i, i1, this.cardWidth, this.cardHeight, i - 0, i1);
		}
	}

	private void drawChipStack(int i, int i1, int i2)
	{
		int i3 = i2;
		int i4;
		// split the amount into at most five chips, largest values first
		for(i4 = 0; i4 < 5; i4++)
		{
			for(int i5 = 7; i5 >= 0; i5--)
			{
				this.chipCounts[i4] = -1;
				if(i3 >= this.renderer.slotValues[i5])
				{
					this.chipCounts[i4] = i5;
					i3 -= this.renderer.slotValues[i5];
					break;
				}
			}

		}

		for(i4 = 0; i4 < 5; i4++)
		{
			if(this.chipCounts[i4] >= 0)
			{
				this.renderer.drawImageClipped(this.chips, i, i1, this.chipWidth, this.chipStep, i, i1 - this.chipStep * this.chipCounts[i4]);
				i++;
				i1 -= 2;
			}
		}

	}

	private void drawTable()
	{
		BaccaratTable lb = this;
		
		final Context ls = lb.renderer.gameState;
		final Table b1 = ls.table;
		if(b1.mode == 2)
		{
			b1.level = 0;
		}
		if(lb.currentTheme != b1.level)
		{
			lb.currentTheme = b1.level;
			int i = lb.renderer.itemIds[1][lb.currentTheme] - 6000;
			lb.renderer.font.setStyle(6);
			lb.renderer.font.setDefaultColors(lb.renderer.casinoColors[lb.currentTheme], 16777215, 0);
			lb.logo = null;
			try
			{
				lb.logo = ImageLoader.load((new StringBuffer()).append("/logo_").append(i).append(".png").toString());
			} catch(Exception ex) {}
		    if(lb.logo == null) {
		    	try {
					lb.logo = ImageLoader.load(((new StringBuffer()).append("/logo_").append(i).append(".png").toString()).substring(0, (new StringBuffer()).append("/logo_").append(i).append(".png").toString().length() - 4) + ".jpg");
				} catch(Exception ex1) { }
		    }
			lb.logoWidth = lb.logo.getWidth();
			lb.logoHeight = lb.logo.getHeight();
			try
			{
				lb.tableBg = ImageLoader.load((new StringBuffer()).append("/table_bg_").append(i).append(".png").toString());
			} catch(Exception ex) { }
		    if(lb.tableBg == null) {
		    	try {
					lb.tableBg = ImageLoader.load(((new StringBuffer()).append("/table_bg_").append(i).append(".png").toString()).substring(0, (new StringBuffer()).append("/table_bg_").append(i).append(".png").toString().length() - 4) + ".jpg");
				} catch(Exception ex1) { }
		    }
			try
			{
				lb.betCircle = ImageLoader.load((new StringBuffer()).append("/bet_circle_").append(i).append(".png").toString());
			} catch(Exception ex) { }
		    if(lb.betCircle == null) {
		    	try {
					lb.betCircle = ImageLoader.load(((new StringBuffer()).append("/bet_circle_").append(i).append(".png").toString()).substring(0, (new StringBuffer()).append("/bet_circle_").append(i).append(".png").toString().length() - 4) + ".jpg");
				} catch(Exception ex1) { }
		    }
			try
			{
				lb.betLimits = ImageLoader.load((new StringBuffer()).append("/bet_limits_").append(i).append(".png").toString());
			} catch(Exception ex) { }
		    if(lb.betLimits == null) {
		    	try {
					lb.betLimits = ImageLoader.load(((new StringBuffer()).append("/bet_limits_").append(i).append(".png").toString()).substring(0, (new StringBuffer()).append("/bet_limits_").append(i).append(".png").toString().length() - 4) + ".jpg");
				} catch(Exception ex1) { }
		    }
			if(lb.hudObj1 == null)
			{
				try
				{
					lb.hudObj1 = ImageLoader.load("/hud_obj1.png");
				} catch(Exception ex) { }
			    if(lb.hudObj1 == null) {
			    	try {
						lb.hudObj1 = ImageLoader.load("/hud_obj1.png".substring(0, "/hud_obj1.png".length() - 4) + ".jpg");
					} catch(Exception ex1) { }
			    }
			}
			if(lb.hudSb == null)
			{
				try
				{
					lb.hudSb = ImageLoader.load("/hud_sb.png");
				} catch(Exception ex) { }
			    if(lb.hudSb == null) {
			    	try {
						lb.hudSb = ImageLoader.load("/hud_sb.png".substring(0, "/hud_sb.png".length() - 4) + ".jpg");
					} catch(Exception ex1) { }
			    }
			}
			if(lb.hudChipButtons == null)
			{
				try
				{
					lb.hudChipButtons = ImageLoader.load("/hud_chip_buttons.png");
				} catch(Exception ex) { }
			    if(lb.hudChipButtons == null) {
			    	try {
						lb.hudChipButtons = ImageLoader.load("/hud_chip_buttons.png".substring(0, "/hud_chip_buttons.png".length() - 4) + ".jpg");
					} catch(Exception ex1) { }
			    }
			}
			if(lb.hudInsurance == null)
			{
				try
				{
					lb.hudInsurance = ImageLoader.load("/hud_insurance_ts.png");
				} catch(Exception ex) { }
			    if(lb.hudInsurance == null) {
			    	try {
						lb.hudInsurance = ImageLoader.load("/hud_insurance_ts.png".substring(0, "/hud_insurance_ts.png".length() - 4) + ".jpg");
					} catch(Exception ex1) { }
			    }
			}
			if(lb.hudInsurance2 == null)
			{
				try
				{
					lb.hudInsurance2 = ImageLoader.load("/hud_insurance2_ts.png");
				} catch(Exception ex) { }
			    if(lb.hudInsurance2 == null) {
			    	try {
						lb.hudInsurance2 = ImageLoader.load("/hud_insurance2_ts.png".substring(0, "/hud_insurance2_ts.png".length() - 4) + ".jpg");
					} catch(Exception ex1) { }
			    }
			}
			if(lb.hudSetBet == null)
			{
				try
				{
					lb.hudSetBet = ImageLoader.load("/hud_setbet_ts.png");
				} catch(Exception ex) { }
			    if(lb.hudSetBet == null) {
			    	try {
						lb.hudSetBet = ImageLoader.load("/hud_setbet_ts.png".substring(0, "/hud_setbet_ts.png".length() - 4) + ".jpg");
					} catch(Exception ex1) { }
			    }
			}
			if(lb.countCircle == null)
			{
				try
				{
					lb.countCircle = ImageLoader.load("/hud_countcircle.png");
				} catch(Exception ex) { }
			    if(lb.countCircle == null) {
			    	try {
						lb.countCircle = ImageLoader.load("/hud_countcircle.png".substring(0, "/hud_countcircle.png".length() - 4) + ".jpg");
					} catch(Exception ex1) { }
			    }
			}
			if(lb.hudTableSelect == null)
			{
				try {
					lb.hudTableSelect = ImageLoader.load("/hud_tableselect.png");
				} catch(Exception ex) { }
			    if(lb.hudTableSelect == null) {
			    	try {
						lb.hudTableSelect = ImageLoader.load("/hud_tableselect.png".substring(0, "/hud_tableselect.png".length() - 4) + ".jpg");
					} catch(Exception ex1) { }
			    }
			}
			if(lb.hudTableSelect2 == null)
			{
				try {
					lb.hudTableSelect2 = ImageLoader.load("/hud_tableselect2.png");
				} catch(Exception ex) { }
			    if(lb.hudTableSelect2 == null) {
			    	try {
						lb.hudTableSelect2 = ImageLoader.load("/hud_tableselect2.png".substring(0, "/hud_tableselect2.png".length() - 4) + ".jpg");
					} catch(Exception ex1) { }
			    }
			}
			i = (640 - lb.logoHeight) / 2;
			lb.logoY = 0;
			while(lb.logoY + 3 > i)
			{
				lb.logoY--;
			}
			
			lb.logoY = 110  + 20 + lb.logo.getHeight();
			lb.topRowY = 15;
			lb.titleY = 62;
			lb.lowerRowY = 490;
			lb.actionY = 538;
			lb.statusY = 610;
		}
		lb.renderer.setColor(0);
		lb.renderer.fillRect(0, 622, 360, 18);
		lb.renderer.drawNineSlice(lb.tableBg, lb.originX, 0, 360, 622, lb.tableBg.getWidth(), lb.tableBg.getHeight(), lb.tableBg.getWidth() / 3, lb.tableBg.getHeight() / 3);
		if(b1.mode != 2 && b1.mode != 0)
	    {
			 lb.renderer.drawImageAt(lb.logo, lb.originX + (360 - lb.logo.getWidth()) / 2, 110 + 20);
	    }
		lb.renderer.drawImageAt(lb.betLimits, lb.originX, 0);
		final StringBuffer stringbuffer = new StringBuffer(16);
		if(b1.mode == 4)
		{
			lb.renderer.font.selectSlot(0, 16777215, 0);
			stringbuffer.setLength(0);
			lb.renderer.strings.readInto(stringbuffer, 0, 467);
			if(b1.mode == 4)
			{
				stringbuffer.append(b1.seats[0].moveCount);
				stringbuffer.append("/");
				stringbuffer.append(b1.limits[b1.cursor]);
			}
			lb.renderer.drawTextAt(stringbuffer.toString(), 5, 70, 20);
			if(b1.mode == 4 && b1.bonusCount != 0)
			{
				stringbuffer.setLength(0);
				lb.renderer.strings.readInto(stringbuffer, 0, 466);
				stringbuffer.append(b1.bonusCount);
				if(b1.bonusCount % 100 / 10 == 1)
				{
					stringbuffer.append("th");
				} else
				if(b1.bonusCount % 10 == 1)
				{
					stringbuffer.append("st");
				} else
				if(b1.bonusCount % 10 == 2)
				{
					stringbuffer.append("nd");
				} else
				if(b1.bonusCount % 10 == 3)
				{
					stringbuffer.append("rd");
				} else
				{
					stringbuffer.append("th");
				}
				lb.renderer.drawTextAt(stringbuffer.toString(), 5, 86, 20);
			}
		}
		LaneController lx = b1.seats[lb.seatIndex];
		for(int i = 0; i < 3; i++)
		{
			if(b1.mode != 2)
		    {
				final int i1 = lx.activeLane == i && lx.state >= 24 && lx.state <= 32 ? 1 : 0;
				lb.renderer.drawImageClipped(lb.betCircle, lb.originX + lb.seatX[i], lb.seatY[i], lb.betCircle.getWidth() / 2, lb.betCircle.getHeight(), lb.originX + lb.seatX[i] - (i1 != 0 ? lb.betCircle.getWidth() / 2 : 0), lb.seatY[i]);
			}
			if(lx.state >= 7 && lx.state <= 10)
			{
				AiStats b3 = b1.aiState;
				PlayerState le = (lx = b1.seats[ls.currentSeat]).lanes[i];
				Counter lae = b3.players[le.lane];
				if(le.lane != 45 && le.lane != 0)
				{
					final TextBuffer e1 = ls.labelText;
					e1.clear();
					final int i2 = lae.bankroll.value;
					e1.appendInt(i2);
					int i1 = lb.originX + lb.seatX[i] + (lb.betCircle.getWidth() >> 2) - 30;
					final int b2 = lb.seatY[i] + 57;
					if(i == 2 && i1 < 0)
					{
						i1 = 0;
					} else
					if(i == 0 && i1 + 60 > 360)
					{
						i1 -= i1 + 60 - 360;
					}
					ls.amount.value = i2;
					ls.amount.appendTo(ls.text, i2 > 9999 ? 1 : 0, true);
					lb.drawBox(i1, b2, 60, 20, 8, 4, ls.text.getText(), 2, 18);
					lb.renderer.setColor(0);
					lb.renderer.fillRect(i1 + 2, b2, 56, 1);
					lb.renderer.fillRect(i1 + 2, b2 + 20 - 1, 56, 1);
					lb.renderer.fillRect(i1, b2 + 2, 1, 16);
					lb.renderer.fillRect(i1 + 60 - 1, b2 + 2, 1, 16);
					lb.renderer.fillRect(i1 + 1, b2 + 1, 1, 1);
					lb.renderer.fillRect(i1 + 60 - 2, b2 + 1, 1, 1);
					lb.renderer.fillRect(i1 + 60 - 2, b2 + 20 - 2, 1, 1);
					lb.renderer.fillRect(i1 + 1, b2 + 20 - 2, 1, 1);
				}
			}
		}

	}

	private void drawPlayerNames()
	{
		final Context ls = this.renderer.gameState;
		final Table b1 = ls.table;
		final AiStats b2 = b1.aiState;
		final LaneController la5 = b1.seats[this.seatIndex];
		for(int i = 0; i < 3; i++)
		{
			byte b3 = la5.lanes[i].lane;
			if(b3 != 0)
			{
				this.textLayout.reset();
				this.textLayout.x = this.textX[i] + this.originX;
				this.textLayout.y = this.textY[i];
				this.textLayout.maxWidth = 0;
				this.textLayout.maxHeight = 0;
				this.textLayout.fontKind = 2;
				this.textLayout.align = 10;
				this.textLayout.draw = 0;
				this.renderer.font.selectSlot(this.renderer.casinoColors[this.currentTheme], 16777215, 0);
				int i1 = 0;
				if(b3 >= 0)
				{
					i1 = this.renderer.measureString(b2.players[b3].name.getText()) / 2;
				}
				final int i2 = this.textX[i] + this.originX - i1;
				final int i3 = this.textX[i] + this.originX + i1;
				// keep the name on screen
				if(ls.rotating == 0)
				{
					if(i2 < 0)
					{
						this.textX[i] -= i2 - 2;
					} else
					if(i3 > 360)
					{
						this.textX[i] -= (i3 - 360) + 2;
					}
				}
				this.renderer.drawTextAt(b2.players[b3].name.getText(), this.textX[i] + this.originX, this.textY[i], 17);
			}
		}

	}

	private void drawAdvisorView()
	{
		final Context ls = this.renderer.gameState;
		final Table b1 = ls.table;
		final LaneController la5 = b1.seats[ls.currentSeat];
		final PlayerState playerstate = la5.lanes[ls.humanSeat];
		final Hand hand = playerstate.slots[0];
		final Hand hand1 = la5.reserve;
		this.textLayout.reset();
		this.textLayout.x = this.originX + 180;
		this.textLayout.y = this.titleY;
		this.textLayout.maxWidth = 0;
		this.textLayout.maxHeight = 0;
		this.textLayout.fontKind = 0;
		this.textLayout.align = 10;
		this.textLayout.draw = 0;
		this.textLayout.color = 2;
		ls.message.clear();
		ls.message.format(this.renderer.strings.get(0, 10));
		layoutText(this.textLayout, ls.message.result());
		ls.message.clear();
		ls.message.args[0].setNumber(hand.bestTotal());
		int i = 13;
		if(hand.hardTotal() == hand.softTotal() || hand.hardTotal() == hand.bestTotal())
		{
			i = 12;
		}
		if(hand.bestTotal() == 0)
		{
			i = 16;
		}
		if(hand.cardCount == 1)
		{
			if(i == 13)
			{
				i = 15;
			}
			if(i == 12)
			{
				i = 14;
			}
		}
		ls.message.format(this.renderer.strings.get(0, i));
		this.textLayout.y = this.actionY;
		layoutText(this.textLayout, ls.message.result());
		ls.buttons.evaluate(ls, ls.currentSeat, ls.humanSeat, 0);
		if(ls.advice.action == 0)
		{
			ls.advice.action = 1;
		}
		ls.message.clear();
		i = 23;
		if(hand.cardCount >= 2 && hand1.cardCount == 1)
		{
			i = 17 + ls.advice.action - 1;
		}
		if(hand.isBlackjack() != 0)
		{
			i = 21;
		}
		if(hand.isBust() != 0)
		{
			i = 17;
		}
		ls.message.format(this.renderer.strings.get(0, i));
		this.textLayout.y = this.statusY;
		layoutText(this.textLayout, ls.message.result());
		final byte byte0 = hand1.cardCount;
		final int i1 = this.cardFrameAlt.getWidth() / 2;
		final int j1 = this.cardFrameAlt.getHeight();
		final int k1 = (i1 - this.cardWidth) / 2;
		final int i2 = (j1 - this.cardHeight) / 2;
		int step = i1;
		final int k2 = 120 + (120 - this.cardWidth) / 2;
		int i3 = this.originX + k2 + 0 - k1;
		int j3 = this.topRowY - i2;
		this.renderer.drawImageClipped(this.cardFrameAlt, i3, j3, i1, j1, i3 - (this.showFlag == 0 ? i1 : 0), j3);
		if(this.showFlag != 0)
		{
			this.renderer.addButton(i3, j3, i1, j1, 10, 24);
		}
		for(int k = 0; k < byte0; k++)
		{
			final int l = k2 + step * k;
			final short l3 = this.topRowY;
			final int m3 = hand1.cardAt(k);
			drawCardSprite(this.originX + l, l3, m3);
		}
		final Hand hand2 = playerstate.slots[0];
		final byte byte1 = hand2.cardCount;
		int l2;
		if((l2 = 120 + (120 - (this.cardWidth + (byte1 - 1) * step + i1)) / 2) < 0)
		{
			for(step = (this.cardWidth * 3) / 4; this.cardWidth + (byte1 - 1) * step + i1 > 360; step--) { }
			l2 = 120 + (120 - (this.cardWidth + (byte1 - 1) * step + i1)) / 2;
		}
		i3 = l2 + step * (byte1 - 1) + i1 - k1;
		j3 = this.lowerRowY - i2;
		this.renderer.drawImageClipped(this.cardFrameAlt, i3, j3, i1, j1, i3 - (this.showFlag == 0 ? 0 : i1), j3);
		if(this.showFlag == 0)
		{
			this.renderer.addButton(i3, j3, i1, j1, 11, 24);
		}
		for(int l1 = 0; l1 < byte1; l1++)
		{
			final int j4 = l2 + step * l1;
			final short k4 = this.lowerRowY;
			final int l4 = hand2.cardAt(l1);
			drawCardSprite(this.originX + j4, k4, l4);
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
					this.advisorButtons = ImageLoader.load("/advisor_buttons.png"
							.substring(0, "/advisor_buttons.png".length() - 4)
							+ ".jpg");
				} catch (Exception ex)
				{
				}
			}
		}
		final int k3 = this.advisorButtons.getWidth() / 10;
		final int l3 = this.advisorButtons.getHeight();
		final int k5 = 0;

		for (int i5 = 0; i5 < 10; i5++)
		{
			final int j5 = k5 + (k3 + (360 - k3 * 10) / 9) * i5;

			this.renderer.drawImageClipped(this.advisorButtons, j5, 560, k3, l3, j5 - k3 * i5,
					560);
			this.renderer.addButton(
					j5,
					560,
					k3,
					l3,
					i5 == 8 ? 48
							: i5 == 9 ? 49 : i5 + 50, 24);

		}
	}

	private void drawShoe()
	{
		final Context ls = this.renderer.gameState;
		final LaneController la5 = ls.table.seats[this.seatIndex];
		final CardShoe laa = la5.score;
		int i = this.shoeBase.getWidth();
		if(75 < i)
		{
			i = 75;
		}
		this.renderer.drawImageClipped(this.shoeBase, (this.originX + 360) - 75, 0, i, this.shoeBase.getHeight(), (this.originX + 360) - 75, 0);
		this.renderer.drawImageAt(this.cardBackShoe, this.originX + 360 - 75 + 12, 5);
		this.renderer.drawImageAt(this.shoeFrame, (this.originX + 360) - 75, 0);
		// slide the card strip by how much of the shoe is left
		final int k1 = (64 * laa.size) / (laa.deckCount * 52);
		int i1;
		if((i1 = 64 - k1) < 0)
		{
			i1 = 0;
		}
		int l1 = this.shoeCards.getWidth();
		if(l1 > 25)
		{
			l1 = 25;
		}
		this.renderer.drawImageClipped(this.shoeCards, 335 + this.originX, 3, l1, 44, 335 + this.originX - i1, 3);
	}

	private void drawHands()
	{
		final Context ls = this.renderer.gameState;
		final LaneController la5 = ls.table.seats[this.seatIndex];
		int i = 0;
		int i1 = 0;
		int i2 = 0;
		int i3 = 0;
		int i4 = 0;
		for(byte byte0 = 0; byte0 < 3; byte0++)
		{
			final int j4 = (2 - byte0) * 120;
			final PlayerState playerstate = la5.lanes[byte0];
			final int k = this.handY[byte0];
			int l = this.handY[byte0] + this.cardHeight - this.labelY[byte0];
			if(ls.countMode == 2)
			{
				l += 24;
			}
			int i5 = 0;
			for(byte byte1 = 0; byte1 < 4; byte1++)
			{
				if(playerstate.slots[byte1].counter.value > 0 || playerstate.slots[byte1].cardCount > 0)
				{
					i5++;
				}
			}

			if(i5 > this.seatCardCount[byte0] || i5 == 0)
			{
				this.seatCardCount[byte0] = i5;
			}
			final int i6 = this.seatCardCount[byte0];
			int j6 = (this.cardWidth << 2) / 3;
			while(this.cardWidth + (i6 - 1) * j6 > 120)
			{
				j6--;
			}
			final Hand hand1 = playerstate.slots[0];
			int i7;
			if(i6 > 1)
			{
				i7 = (2 - byte0) * 120 + (120 - (this.cardWidth + (i6 - 1) * j6)) / 2;
			} else
			if(hand1.cardCount < 4)
			{
				i7 = this.handX[byte0] - this.cardWidth / 3;
			} else
			{
				i7 = (2 - byte0) * 120 + 3;
			}
			for(int k7 = i6 - 1; k7 >= 0; k7--)
			{
				final Hand hand2 = playerstate.slots[k7];
				if(hand2.cardCount == 0)
				{
					continue;
				}
				int j7;
				if(i6 > 1)
				{
					j7 = 0;
				} else
				{
					for(j7 = (this.cardWidth * 3) / 5; this.cardWidth + (hand2.cardCount - 1) * j7 > 120; j7--) { }
				}
				int l6 = this.cardHeight / 2;
				while(this.cardHeight + (hand2.cardCount - 1) * l6 > l)
				{
					l6--;
				}
				for(int i8 = 0; i8 < hand2.cardCount; i8++)
				{
					// split hands are drawn from the last card to the first
					if(i6 > 1)
					{
						i8 = hand2.cardCount - i8 - 1;
					}
					final int j8 = hand2.cardAt(i8);
					final int l7 = i7 + (i6 - 1 - k7) * j6 + i8 * j7;
					i = k - l6 * i8;
					drawCardSprite(this.originX + l7, i, j8);
					if(i6 > 1)
					{
						i8 = hand2.cardCount - i8 - 1;
					}
					if(i6 == 1)
					{
						this.cardCenterX[byte0][k7] = this.seatX[byte0] + this.seatHeight / 2;
					} else
					if(k7 != 0)
					{
						this.cardCenterX[byte0][k7] = l7 + j6 / 2;
					} else
					{
						this.cardCenterX[byte0][k7] = l7 + this.cardWidth / 2;
					}
				}

				int k8 = 0;
				if(hand2.cardCount > 1)
				{
					k8 = this.originX + i7 + j6 * (i6 - 1 - k7) + (this.cardWidth - 29 >> 1);
					if(ls.rotating == 0 && k8 < 0)
					{
						k8 = 0;
					}
				}
				int i10;
				if((i10 = 5 - hand2.cardCount) < 0)
				{
					i10 = 0;
				}
				if(la5.activeLane == byte0 && la5.activeSlot == k7)
				{
					i3 = this.indicator.getWidth();
					i4 = this.indicator.getHeight();
					if(i6 > 1)
					{
						final int k9 = i7 + j6 * (i6 - 1 - k7);
						if(k7 != 0 && j6 < this.cardWidth)
						{
							i1 = k9 + (j6 - i3 + 1 >> 1);
						} else
						{
							i1 = k9 + (this.cardWidth - i3 >> 1);
						}
						i2 = i - l6 * (hand2.cardCount - 1) - i4 - i10 - this.animTick++ / 2 % 2 - 18;
					} else
					{
						i1 = j4 + 60 - i3 / 2;
						i2 = i - i4 - i10 - this.animTick++ / 2 % 2;
						if(hand2.cardCount == 2)
						{
							i2 -= 18;
						}
					}
				}
				int j10;
				int j9;
				if(i6 > 1)
				{
					j10 = i;
					j9 = hand2.cardCount - 1;
				} else
				{
					j10 = k;
					j9 = hand2.cardCount > 4 ? hand2.cardCount - 3 : 1;
				}
				final int i11 = j10 - l6 * j9 - 18 - i10;
				if(hand2.cardCount > 1)
				{
					final TextBuffer e1 = ls.labelText;
					e1.clear();
					e1.appendInt(hand2.bestTotal());
					this.renderer.drawImageAt(this.countCircle, k8, i11);
					this.drawBox(k8 - 3, i11 - 2, 29, 18, 8, 4, e1.getText(), 5, 18);
				}
			}

		}

		final Hand hand3 = la5.reserve;
		int l1 = hand3.cardCount;
		int k5;
		if(l1 == 2)
		{
			if((0x40 & hand3.cardAt(1)) == 0)
			{
				k5 = this.cardWidth + 2;
			} else
			{
				k5 = (this.cardWidth * 3) / 4;
			}
		} else
		{
			k5 = (this.cardWidth * 3) / 4;
		}
		while(this.cardWidth + (l1 - 1) * k5 > 120)
		{
			k5--;
		}
		final int i12 = k5;
		final int l8 = 120 + (120 - (this.cardWidth + (l1 - 1) * i12)) / 2;
		final int j11 = this.stackY;
		for(int j12 = 0; j12 < l1; j12++)
		{
			final int l12 = l8 + j12 * i12;
			final int j10 = hand3.cardAt(j12);
			drawCardSprite(this.originX + l12, j11, j10);
		}

		if(l1 > 1)
		{
			final int i8 = j11 + this.cardHeight + 1;
			final TextBuffer e1 = ls.labelText;
			e1.clear();
			final int k12;
			// a single dealer up card shows its own value, with an ace counted as 11
			if(hand3.cardCount == 1 || hand3.cardCount == 2 && (0x40 & hand3.cardAt(1)) == 0)
			{
				k12 = hand3.rankAt(0);
				if(k12 > 10)
				{
					e1.appendInt(10);
				} else
				if(k12 == 1)
				{
					e1.appendInt(11);
				} else
				{
					e1.appendInt(k12);
				}
			} else
			{
				e1.appendInt(hand3.bestTotal());
			}
			this.renderer.drawImageAt(this.countCircle, this.originX + 165, i8);
			this.drawBox(this.originX + 165 - 3, i8 - 2, 29, 18, 8, 4, e1.getText(), 5, 18);
		}
		if(i1 != 0)
		{
			this.renderer.drawImageClipped(this.indicator, this.originX + i1, i2, i3, i4, this.originX + i1, i2);
		}
	}

	private void drawBets()
	{
		final Context ls = this.renderer.gameState;
		final Table b1 = ls.table;
		final LaneController la5 = b1.seats[this.seatIndex];
		for(byte byte0 = 0; byte0 < 3; byte0++)
		{
			final PlayerState playerstate = la5.lanes[byte0];
			int i = 0;
			for(int j = 0; j < 4; j++)
			{
				if(playerstate.slots[j].counter.value > 0 || playerstate.slots[j].cardCount > 0)
				{
					i++;
				}
			}

			if(i > this.seatCardCount[byte0] || i == 0)
			{
				this.seatCardCount[byte0] = i;
			}
			int k = this.seatCardCount[byte0];
			if(k == 0)
			{
				k = 1;
			}
			for(int l = 0; l < 4; l++)
			{
				final Hand hand1 = playerstate.slots[l];
				final int j1;
				if((j1 = hand1.counter.value) == 0)
				{
					this.cardCenterX[byte0][l] = 0;
				} else
				if(this.cardCenterX[byte0][l] != 0 || l <= 0)
				{
					int i1;
					if(k <= 1)
					{
						i1 = this.seatX[byte0] + 19;
					} else
					{
						i1 = this.cardCenterX[byte0][l] - this.chipWidth / 2;
					}
					final int j2 = this.chipY[byte0];
					// small pseudo-random jitter so stacks do not look identical
					final int i2 = (la5.moveCount + 5) * (byte0 + 1) + (j1 + 3) * (l + 1);
					int l2 = i1 + (i2 % 3 - 1);
					final int k1 = j2 + ((i2 >> 2) % 3 - 1);
					drawChipStack(this.originX + l2, k1, j1);
					if(l == 0 && la5.state == 10)
					{
						ls.amount.value = j1;
						ls.amount.appendTo(ls.text, 0, false);
						l2 = 8 + (ls.text.getText().length() << 3);
						final int i3 = this.originX + this.seatX[byte0] + this.seatHeight / 2 - l2 / 2;
						final int j3 = this.seatY[byte0] + this.seatHeight / 2 - 11;
						this.drawBox(i3, j3, l2, 22, 8, 4, ls.text.getText(), 2, 18);
						this.renderer.setColor(0);
						this.renderer.fillRect(i3 + 2, j3, l2 - 4, 1);
						this.renderer.fillRect(i3 + 2, j3 + 22 - 1, l2 - 4, 1);
						this.renderer.fillRect(i3, j3 + 2, 1, 18);
						this.renderer.fillRect(i3 + l2 - 1, j3 + 2, 1, 18);
						this.renderer.fillRect(i3 + 1, j3 + 1, 1, 1);
						this.renderer.fillRect(i3 + l2 - 2, j3 + 1, 1, 1);
						this.renderer.fillRect(i3 + l2 - 2, j3 + 22 - 2, 1, 1);
						this.renderer.fillRect(i3 + 1, j3 + 22 - 2, 1, 1);
					}
				}
			}

			final int j1 = playerstate.buffer.value;
			final int l1 = this.labelX[byte0];
			final int k2 = this.labelY[byte0];
			if(j1 > 0)
			{
				drawChipStack(l1 + this.originX, k2, j1);
			}
		}

	}

	private void drawHud()
	{
		final Context ls = this.renderer.gameState;
		final Table b1 = ls.table;
		final int i = this.hudObj1.getWidth();
		final int j = this.hudObj1.getHeight();
		int k = 87;
		for(k = 87; k > 0;)
		{
			if(this.renderer.gameState.humanSeat != -1 && b1.mode != 2)
			{
				this.renderer.drawImageClipped(this.hudObj1, k - 23, 570, 23, j, k - 23, 570);
				k -= 23;
			} else
			{
				this.renderer.drawImageClipped(this.hudObj1, k - i + 48, 570, i - 48, j, k - i, 570);
				k -= i - 48;
			}
		}

		if(this.renderer.gameState.humanSeat != -1 && b1.mode != 2)
		{
			this.renderer.drawImageAt(this.hudObj1, 87, 570);
			k = 135 + i - 48;
		} else
		{
			k = 0;
		}
		for(; k < 360; k += i - 48)
		{
			this.renderer.drawImageClipped(this.hudObj1, k, 570, i - 48, j, k - 48, 570);
		}

		if(b1.mode != 2 && b1.mode != 1 && this.renderer.gameState.humanSeat != -1)
		{
			if(b1.mode == 4)
			{
				if(this.renderer.tableBackground == null)
				{
					try
					{
						this.renderer.tableBackground = ImageLoader.load("/currency_tchips.png");
					} catch(Exception ex) { }
				    if(this.renderer.tableBackground == null) {
				    	try {
							this.renderer.tableBackground = ImageLoader.load("/currency_tchips.png".substring(0, "/currency_tchips.png".length() - 4) + ".jpg");
						} catch(Exception ex1) { }
				    }
				}
				this.renderer.drawImageAt(this.renderer.tableBackground, 72, 577);
			} else
			{
				if(this.renderer.chipsImage == null)
				{
					try
					{
						this.renderer.chipsImage = ImageLoader.load("/currency_chips.png");
					} catch(Exception ex) { }
				    if(this.renderer.chipsImage == null) {
				    	try {
							this.renderer.chipsImage = ImageLoader.load("/currency_chips.png".substring(0, "/currency_chips.png".length() - 4) + ".jpg");
						} catch(Exception ex1) { }
				    }
				}
				this.renderer.drawImageAt(this.renderer.chipsImage, 72, 577);
			}
			int i1;
			// clamp the player's bankroll to 2,000,000,000
			if((i1 = b1.aiState.players[45].bankroll.value) > 0x77359400 || i1 < 0)
			{
				i1 = 0x77359400;
				b1.aiState.players[45].bankroll.value = 0x77359400;
			}
			ls.amount.value = i1;
			ls.amount.appendTo(ls.text, i1 >= 100000 ? 1 : 0, false);
			this.renderer.font.selectSlot(0, 16777215, 0);
			this.renderer.drawTextAt(ls.text.getText(), 70, 575, 24);
		}
	}

	private void drawTableSelect()
	{
		final Context ls = this.renderer.gameState;
		if(this.renderer.gameState.humanSeat != -1)
		{
			return;
		}
		final int i = this.mask.getWidth();
		final int j = this.mask.getHeight();
		int k = 0;
		for(k = 0; k < 640; k += j)
		{
			for(int l = 0; l < 360; l += i)
			{
				this.renderer.drawImageAt(this.mask, l, k);
			}

		}

		if(640 % j != 0)
		{
			int l = 0;
			for(l = 0; l < 360 / i; l++)
			{
				this.renderer.drawImageClipped(this.mask, l * i, k * j, i, j, l * i, k * j);
			}

			if(360 % i != 0)
			{
				this.renderer.drawImageClipped(this.mask, l * i, k * j, i, j, l * i, k * j);
			}
		}
		if(ls.rotating == 0)
		{
			this.renderer.font.selectSlot(16777215, 0, 0);
			this.renderer.menuState.labelBuffer.setLength(0);
			this.renderer.strings.readInto(this.renderer.menuState.labelBuffer, 0, 24);
			int i1 = 0;
			i1 = this.renderer.wrapText(false, this.renderer.menuState.labelBuffer.toString(), 0, 0, 276, 640, 0, 0, this.renderer.getFontHeight() >> 1, 0, 17, -1);
			final int l1 = (640 - i1) / 2;
			if(this.smallPopup == null)
			{
				try
				{
					this.smallPopup = ImageLoader.load("/small_popup.png");
				} catch(Exception ex) { }
			    if(this.smallPopup == null) {
			    	try {
						this.smallPopup = ImageLoader.load("/small_popup.png".substring(0, "/small_popup.png".length() - 4) + ".jpg");
					} catch(Exception ex1) { }
			    }
			}
			this.renderer.drawNineSlice(this.smallPopup, 40, l1 - 2, 280, i1 + 4, this.smallPopup.getWidth(), this.smallPopup.getHeight(), this.smallPopup.getWidth() / 3, this.smallPopup.getHeight() / 3);
			this.renderer.addButton(40, 0, 280, 622, 1, 24);
			this.renderer.wrapText(true, this.renderer.menuState.labelBuffer.toString(), 180, l1, 276, 640, 0, 0, this.renderer.getFontHeight() >> 1, 0, 17, -1);
			this.renderer.drawImageAt(this.hudTableSelect, 360 - this.hudTableSelect.getWidth() >> 1, 640 - this.hudTableSelect.getHeight());
			int j1 = this.hudTableSelect2.getWidth() / 3;
			final int k1 = this.hudTableSelect2.getHeight();
			this.renderer.drawImageClipped(this.hudTableSelect2, 180 - (j1 >> 1), 640 - this.hudTableSelect.getHeight() + 9, j1, k1, (180 - (j1 >> 1)) - j1 * this.renderer.gameState.currentSeat, 640 - this.hudTableSelect.getHeight() + 9);
			this.renderer.addButton(360 - this.hudTableSelect.getWidth() >> 1, 640 - this.hudTableSelect.getHeight(), 25, this.hudTableSelect.getHeight(), 12, 24);
			this.renderer.addButton(((360 + this.hudTableSelect.getWidth()) >> 1) - 25, 640 - this.hudTableSelect.getHeight(), 25, this.hudTableSelect.getHeight(), 13, 24);
			this.drawSoftButton(1);
		}
	}

	private void drawMessages()
	{
		final Context ls = this.renderer.gameState;
		final Table b1 = ls.table;
		final LaneController la5 = b1.seats[this.seatIndex];
		int i1 = 0;
		int j1 = 0;
		if(la5.markLane >= 0 && la5.markLane < 3)
		{
			j1 = this.seatY[la5.markLane] + this.seatHeight - 1;
			i1 = this.originX + this.cardCenterX[la5.markLane][la5.markSlot];
		} else
		{
			i1 = 180;
			j1 = 160;
			i1 += this.originX;
		}
		if(la5.event != 0)
		{
			drawPopup(i1, j1, 0, this.renderer.strings.get(0, la5.event), 65, " ", 0, " ", 0, " ", 0);

		}
		if(ls.messages.scratchBuffer.length() != 0)
		{
			drawPopup(i1, j1, 0, ls.messages.scratchBuffer.toString(), 1, " ", 0, " ", 0, " ", 0);
		}
		if(this.originX == 0 && tableIndex == seatIndex)
		{
			if(0 != ls.betDial.active && 0 == ls.betDial.poll())
			{
				ls.betDial.paint(ls, this);
			}
			if(0 != ls.prompt.modeA && 0 == ls.prompt.modeB)
			{
				ls.prompt.paint(ls, this);
			}
			if(0 != ls.optionsPanel.active && 0 == ls.optionsPanel.done)
			{
				ls.optionsPanel.paint(this);
			}
			if(0 != ls.buttons.active && 0 == ls.buttons.pending)
			{
				ls.buttons.draw(ls, this);
			}
			if(0 != ls.overlay.modeA && 0 == ls.overlay.modeB)
			{
				ls.overlay.paint(ls, this);
			}
			if(0 != ls.messages.active && 0 == ls.messages.finished)
			{
				ls.messages.flushMessage();
			}
		}
	}

	private void setLayout(int i, int i1)
	{
		this.tableIndex = this.renderer.gameState.table.findActiveSeat();
		this.seatIndex = i1;
		this.originX = i;
		this.seatHeight = this.betCircle.getHeight();
		
		this.chipValueCount = this.betCircle.getWidth() / 2;
		this.seatY[1] = 640 - this.seatHeight - 103;
		this.seatY[0] = this.seatY[1] - this.seatHeight / 2;
		this.seatY[2] = this.seatY[1] - this.seatHeight / 2;
		this.seatX[0] = 300 - this.chipValueCount / 2;
		this.seatX[1] = 180 - this.chipValueCount / 2;
		this.seatX[2] = 60 - this.chipValueCount / 2;
		
		this.chipWidth = this.chips.getWidth();
		this.chipStep = this.chips.getHeight() / 8;
		for(int i2 = 0; i2 < 3; i2++)
		{
			this.chipY[i2] = this.seatY[i2] + this.seatHeight / 2 - this.chipStep / 2;
			this.chipX[i2] = this.seatX[i2] + this.chipValueCount / 2;
		}

		this.stackY = 2;
		for(int i2 = 0; i2 < 3; i2++)
		{
			this.labelX[i2] = this.seatX[i2];
		}

		this.labelY[0] = 100;
		this.labelY[1] = this.labelY[0] + this.seatHeight / 2;
		this.labelY[2] = this.labelY[0];
		for(int i2 = 0; i2 < 3; i2++)
		{
			this.handY[i2] = this.seatY[i2] - 1 - this.cardHeight;
			this.handX[i2] = this.seatX[i2];
		}

		for(int i2 = 0; i2 < 3; i2++)
		{
			this.textY[i2] = this.seatY[i2] + 40;
			this.textX[i2] = this.seatX[i2] + 27;
		}

	}

	public final void paint(int i, int i1)
	{
		final Context ls = this.renderer.gameState;
		final Table b1 = ls.table;
		if(b1.mode != 2)
		{
			setLayout(i, i1);
			drawTable();
			final BaccaratTable lb = this;
			for(int i2 = 0; i2 < 3; i2++)
			{
				final PlayerState playerstate = lb.renderer.gameState.table.seats[lb.renderer.gameState.currentSeat].lanes[i2];
				if(lb.renderer.gameState.humanSeat != i2 && playerstate.lane == 0 && lb.renderer.gameState.table.seats[lb.renderer.gameState.currentSeat].flag == 0 && lb.renderer.gameState.overlay.modeA == 0)
				{
					lb.renderer.addButton(lb.originX + lb.seatX[i2], lb.seatY[i2], lb.betCircle.getWidth() / 2, lb.betCircle.getHeight(), i2 + 1011, 24);
				}
				if(lb.renderer.gameState.humanSeat == i2 && playerstate.lane == 0 && lb.renderer.gameState.table.seats[lb.renderer.gameState.currentSeat].flag == 0 && lb.renderer.gameState.overlay.modeA == 0)
				{
					if(lb.blinkTick++ % 2 == 0)
					{
						lb.renderer.drawImageClipped(lb.betCircle, lb.originX + lb.seatX[i2], lb.seatY[i2], lb.betCircle.getWidth() / 2, lb.betCircle.getHeight(), lb.originX + lb.seatX[i2] - lb.betCircle.getWidth() / 2, lb.seatY[i2]);
					}
					lb.renderer.addButton(lb.originX + lb.seatX[i2], lb.seatY[i2], lb.betCircle.getWidth() / 2, lb.betCircle.getHeight(), 1, 24);
					lb.drawSoftButton(1);
				} else
				if(playerstate.lane == 0 && playerstate.mode != 0)
				{
					lb.renderer.drawImageClipped(lb.betCircle, lb.originX + lb.seatX[i2], lb.seatY[i2], lb.betCircle.getWidth() / 2, lb.betCircle.getHeight(), lb.originX + lb.seatX[i2] - lb.betCircle.getWidth() / 2, lb.seatY[i2]);
				}
			}

			if(this.renderer.gameState.table.findActiveSeat() != -1)
			{
				final BaccaratTable lb1 = this;
				final Context ls1 = lb1.renderer.gameState;
				final Table b2 = ls1.table;
				final LaneController la5 = b2.seats[lb1.seatIndex];
				final CardShoe laa = la5.score;
				if(ls1.countMode != 2 || b2.mode == 1)
				{
					if(b2.mode == 1 && ls1.firstTextId == 346 && la5.timer > 364)
					{
						laa.runningCount -= 3;
					}
					ls1.labelText.clear();
					int count;
					// 'T' shows the true count, 'R' the running count
					if(ls1.countMode != 0 && b2.mode != 1)
					{
						ls1.labelText.append('T');
						count = laa.getTrueCount();
					} else
					{
						ls1.labelText.append('R');
						count = laa.runningCount;
					}
					if(b2.mode == 1 && ls1.firstTextId == 346 && la5.timer > 364)
					{
						laa.runningCount += 3;
					}
					if(count >= 0)
					{
						ls1.labelText.append('+');
					}
					ls1.labelText.appendInt(count);
					final int j1 = 308 + lb1.originX;
					if(lb1.smallPopup == null)
					{
						try
						{
							lb1.smallPopup = ImageLoader.load("/small_popup.png");
						} catch(Exception ex) { }
					    if(lb1.smallPopup == null) {
					    	try {
								lb1.smallPopup = ImageLoader.load("/small_popup.png".substring(0, "/small_popup.png".length() - 4) + ".jpg");
							} catch(Exception ex1) { }
					    }
					}
					lb1.renderer.drawNineSlice(lb1.smallPopup, j1, 67, 52, 24, lb1.smallPopup.getWidth(), lb1.smallPopup.getHeight(), lb1.smallPopup.getWidth() / 3, lb1.smallPopup.getHeight() / 3);
					lb1.drawBox(j1, 67, 52, 24, 0, 4, ls1.labelText.getText(), 5, 18);
				}
			}
			this.drawShoe();
			this.drawPlayerNames();
			this.drawBets();
			this.drawHands();
			this.drawHud();
			this.drawMessages();
			if(ls.rotating == 0 || ls.rotateTo != i1)
			{
				this.drawTableSelect();
			}
		}
		else
		{
			setLayout(i, i1);
			drawTable();
			this.drawShoe();
			this.drawAdvisorView();
			this.drawMessages();
		}
		if(((b1.mode == 1 && 0 != ls.messages.active) || (b1.mode == 2 && this.renderer.screenStack.size() != 0)) && 0 == ls.buttons.active)
		{
			this.drawSoftButton(1);
		}
		int a1 = 0;
		if(b1.mode == 1 || (b1.mode == 2))
		{
			a1 = 2;
		}
		this.drawSoftButton(a1);
	}

	public final void drawSelector(int d)
	{
		final Context ls = this.renderer.gameState;
		final Table b1 = ls.table;
		ls.message.clear();
		this.overlay.leftMark = 0;
		this.overlay.rightMark = 0;
		if(d >= 0)
		{
			if(d > 0)
			{
				this.overlay.leftMark = 1;
			}
			if(d < 2)
			{
				this.overlay.rightMark = 1;
			}
			ls.message.args[0].setNumber(renderer.casinoDecks[b1.level][d]);
			int i = 262;
			if(renderer.casinoDecks[b1.level][d] > 1)
			{
				i = 263;
			}
			ls.message.format(this.renderer.strings.get(0, i));
		}
		this.overlay.text = ls.message.result();
		this.renderer.drawHeader(this.overlay, 0x7000);
	}

	public final void drawSoftButton(int i)
	{
		if(this.hudSb == null)
		{
			try
			{
				this.hudSb = ImageLoader.load("/hud_sb.png");
			} catch(Exception ex) { }
		    if(this.hudSb == null) {
		    	try {
					this.hudSb = ImageLoader.load("/hud_sb.png".substring(0, "/hud_sb.png".length() - 4) + ".jpg");
				} catch(Exception ex1) { }
		    }
		}
		final int k = this.hudSb.getWidth() / 3;
		final int j3 = this.hudSb.getHeight();
		final int i4 = 360 - k;
		int k2, i3;
		if(i != 1)
		{
			k2 = 0;
		} else
		{
			k2 = i4;
		}
		i3 = 640 - j3;
		this.renderer.drawImageClipped(this.hudSb, k2, i3, k, j3, k2 - k * i, i3);
		this.renderer.addButton(k2, i3, k, j3, i != 1 ? 2 : 1, 24);
	}
}
