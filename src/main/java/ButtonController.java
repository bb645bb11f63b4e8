/**
 * Drives a four-button action choice for one hand, numbered 1 to 4 with 0 meaning none. evaluate
 * asks the AI for advice, decides whether buttons 3 and 4 are enabled and which button is
 * recommended; activate sets the starting highlight; handleKey moves or confirms it; draw paints
 * either the button panel or a short popup. In table mode 1 a confirmed choice other than the
 * recommended one is refused: the selection snaps back and a popup is shown. attach must run
 * first, since evaluate, draw and handleKey read the game it stores.
 */
final class ButtonController {
	private CasinoMidlet game;
	/**
	 * 1 while keys are accepted; handleKey clears it once a choice is confirmed.
	 */
	public byte active;
	/**
	 * Set to 1 when the selection is confirmed, after which handleKey ignores further keys.
	 */
	public byte chosen;
	public byte selected;
	/**
	 * Flags for buttons 3 and 4; at 0 those buttons draw disabled and cannot be picked directly or
	 * reached by the step keys.
	 */
	private byte canDouble;
	private byte canSplit;
	public byte recommended;
	/**
	 * Frames left before the popup gives way to the button panel; handleKey sets it to 15.
	 */
	private byte countdown;
	private byte mode;		// 1=buttons, 2=popup
	/**
	 * Which of the three popups mode 2 shows, 0 to 2.
	 */
	private int variant;
	private String[] labels = new String[4];

	public final void attach(CasinoMidlet game) {
		this.game = game;
		for (int index = 0; index < 4; index++) {
			this.labels[index] = this.game.strings.get(0, index + 256);
		}
		this.reset();
	}

	public final void reset() {
		this.active = 0;
		this.chosen = 0;
		this.selected = 0;
		this.canDouble = 0;
		this.canSplit = 0;
		this.recommended = 0;
		this.mode = 1;
	}

	/**
	 * Recomputes the enabled buttons and the recommendation for the hand given by table index,
	 * spot and hand index, filling the shared handInfo and advice buffers in context; run it
	 * before activate so the recommendation is current.
	 */
	public final void evaluate(Context context, int tableIndex, int spot, int hand) {
		AiStats stats = context.table.aiState;
		RenderSettings settings = context.table.tables[tableIndex].rules;
		this.canDouble = 0;
		this.canSplit = 0;
		this.recommended = 0;
		context.table.fillState(tableIndex, spot, hand, context.handInfo);
		// Player slot 45 supplies both the counter handed to the AI and the bankroll checked
		// below.
		Counter bucket = stats.players[45];
		context.ai.chooseAction(settings, bucket, context.handInfo, context.advice);
		if (0 != context.advice.canDouble) {
			this.canDouble = 1; // enable third button
		}
		if (0 != context.advice.canSplit) {
			this.canSplit = 1; // enable fourth button
		}
		this.recommended = context.advice.action; // default selected button
		// disable the extra buttons when the counter is below the hand's bet
		Counter counter = stats.players[45];
		// Buttons 3 and 4 need a bankroll at least equal to the hand's stake; e.g. bankroll 40
		// against stake 50 disables both and turns a recommendation of 3 or 4 into 1.
		if (counter.bankroll.value < context.table.tables[tableIndex].lanes[spot].hands[hand].stake.value) {
			this.canDouble = 0;
			this.canSplit = 0;
			if (this.recommended == 4 || this.recommended == 3) {
				this.recommended = 1;
			}
		}
		// Clamp the selection
		if (this.game.gameState.hintLevel != 0) {
			if (this.selected <= 0) this.selected = 1;
			if (this.selected > 4) this.selected = 4;
			if (3 == this.selected && this.canDouble == 0) {
				this.selected = 1;
				return;
			}
			if (4 == this.selected && this.canSplit == 0) {
				this.selected = 1;
				return;
			}
		}
	}

	public final void draw(Context context, BaccaratTable table) {
	    if (this.mode == 1) {
	        // Button panel
	        int standState = 3, hitState = 3, doubleState = 3, splitState = 3;
	        if (this.game.pointerDown || this.game.gameState.hintLevel != 0) {
	            if (1 == this.selected) standState += 4;
	            if (2 == this.selected) hitState += 4;
	            if (3 == this.selected) doubleState += 4;
	            if (4 == this.selected) splitState += 4;
	        }
	        if (this.canDouble == 0) doubleState += 8;
	        if (this.canSplit == 0) splitState += 8;

	        // Lazy load once; each image falls back to a .jpg with the same name
	        if (table.actionButtonImage == null) {
	            if (table.actionButtonImage == null) {
	                try { table.actionButtonImage = ImageLoader.load("/hud_button1_normal.png"); } catch (Exception e) {}
	                if (table.actionButtonImage == null) {
	                    try { table.actionButtonImage = ImageLoader.load("/hud_button1_normal.jpg"); } catch (Exception e) {}
	                }
	            }
	            if (table.actionButtonPressedImage == null) {
	                try { table.actionButtonPressedImage = ImageLoader.load("/hud_button1_clicked.png"); } catch (Exception e) {}
	                if (table.actionButtonPressedImage == null) {
	                    try { table.actionButtonPressedImage = ImageLoader.load("/hud_button1_clicked.jpg"); } catch (Exception e) {}
	                }
	            }
	            if (table.actionButtonDisabledImage == null) {
	                try { table.actionButtonDisabledImage = ImageLoader.load("/hud_button2.png"); } catch (Exception e) {}
	                if (table.actionButtonDisabledImage == null) {
	                    try { table.actionButtonDisabledImage = ImageLoader.load("/hud_button2.jpg"); } catch (Exception e) {}
	                }
	            }
	            // languageIndex 1, 2 and 3 choose localized label atlases; any other value uses
	            // the default one.
	            if (this.game.languageIndex == 1) {
	                if (table.actionLabelsImage == null) {
	                    try { table.actionLabelsImage = ImageLoader.load("/hud_button_labels_fr.png"); } catch (Exception e) {}
	                    if (table.actionLabelsImage == null) {
	                        try { table.actionLabelsImage = ImageLoader.load("/hud_button_labels_fr.jpg"); } catch (Exception e) {}
	                    }
	                }
	            } else if (this.game.languageIndex == 2) {
	                if (table.actionLabelsImage == null) {
	                    try { table.actionLabelsImage = ImageLoader.load("/hud_button_labels_ge.png"); } catch (Exception e) {}
	                    if (table.actionLabelsImage == null) {
	                        try { table.actionLabelsImage = ImageLoader.load("/hud_button_labels_ge.jpg"); } catch (Exception e) {}
	                    }
	                }
	            } else if (this.game.languageIndex == 3) {
	                if (table.actionLabelsImage == null) {
	                    try { table.actionLabelsImage = ImageLoader.load("/hud_button_labels_sp.png"); } catch (Exception e) {}
	                    if (table.actionLabelsImage == null) {
	                        try { table.actionLabelsImage = ImageLoader.load("/hud_button_labels_sp.jpg"); } catch (Exception e) {}
	                    }
	                }
	            } else if (table.actionLabelsImage == null) {
	                try { table.actionLabelsImage = ImageLoader.load("/hud_button_labels.png"); } catch (Exception e) {}
	                if (table.actionLabelsImage == null) {
	                    try { table.actionLabelsImage = ImageLoader.load("/hud_button_labels.jpg"); } catch (Exception e) {}
	                }
	            }
	            if (table.actionDigitsImage == null) {
	                try { table.actionDigitsImage = ImageLoader.load("/hud_buttondigits.png"); } catch (Exception e) {}
	                if (table.actionDigitsImage == null) {
	                    try { table.actionDigitsImage = ImageLoader.load("/hud_buttondigits.jpg"); } catch (Exception e) {}
	                }
	            }
	        }
	        // the label atlas holds four labels side by side
	        int xLabelW = table.actionLabelsImage.getWidth() / 4;
	        int xLabelH = table.actionLabelsImage.getHeight();

	        int bw = table.actionButtonImage.getWidth();
	        int bh = table.actionButtonImage.getHeight();

	        // Buttons are 84 by 42, centred at x 92, 169, 246 and 323 (step 77) with their top
	        // edge at y 596.
	        int width = 84;
	        int height = 42;
	        int baseX = 92;
	        int baseY = 596;
	        for (int index = 0; index < 4; index++) {
	            // Choose art per state: normal, pressed/selected, disabled
	            boolean isSelected = (index == 0 && (standState & 4) != 0) || (index == 1 && (hitState & 4) != 0)
	                              || (index == 2 && (doubleState & 4) != 0) || (index == 3 && (splitState & 4) != 0);
	            boolean isDisabled = (index == 0 && (standState & 8) != 0) || (index == 1 && (hitState & 8) != 0)
	                              || (index == 2 && (doubleState & 8) != 0) || (index == 3 && (splitState & 8) != 0);
	            // A highlighted button uses the pressed art even when disabled; disabled art only
	            // replaces the normal one.
	            if (isSelected) {
	            	game.drawNineSlice(table.actionButtonPressedImage, baseX - width / 2, baseY, width, height, bw, bh, bw/3, bw/3);
	            } else if (isDisabled) {
	            	game.drawNineSlice(table.actionButtonDisabledImage, baseX - width / 2, baseY, width, height, bw, bh, bw/3, bw/3);
	            } else {
	            	game.drawNineSlice(table.actionButtonImage, baseX - width / 2, baseY, width, height, bw, bh, bw/3, bw/3);
	            }
	            // The third and fourth buttons take atlas slots 3 and 2 (zero based), so atlas
	            // order differs from button order.
	            int logicalIndex = 0;
	            if (index == 0) {
	                logicalIndex = 0;
	            } else if (index == 1) {
	                logicalIndex = 1;
	            } else if (index == 2) {
	            	logicalIndex = 3;
	            } else if (index == 3) {
	            	logicalIndex = 2;
	            }
	            // The clip box is one label wide, centred on the button (21 is half its height),
	            // and the atlas is shifted left by logicalIndex label widths so only that slot
	            // shows inside it.
	            this.game.drawImageClipped(table.actionLabelsImage, baseX - xLabelW / 2, baseY + 21 - xLabelH / 2, xLabelW, xLabelH, baseX - xLabelW / 2 - xLabelW * logicalIndex, baseY + 21 - xLabelH / 2);
	            baseX += 77;
	        }
	    } else if (this.mode == 2) {
	        // Post-decrement: from 15 the popup draws for 17 frames, and the panel returns on the
	        // frame after countdown is seen below 0.
	        if (this.countdown-- < 0) {
	            this.mode = 1;
	        }
	        // Variants 0, 1 and 2 show three, two and one text lines from string ids 266 to 271.
	        if (this.variant == 0) {
	            table.drawPopup(180, 213, 0, this.game.strings.get(0, 266), 97, this.game.strings.get(0, 267), 97, this.game.strings.get(0, 268), 97, " ", 0);
	        } else if (this.variant == 1) {
	            table.drawPopup(180, 213, 0, this.game.strings.get(0, 269), 97, this.game.strings.get(0, 270), 97, " ", 0, " ", 0);
	        } else {
	            table.drawPopup(180, 213, 0, this.game.strings.get(0, 271), 97, " ", 0, " ", 0, " ", 0);
	        }
	    }
	}


	/**
	 * Only the change from inactive sets the starting highlight, so repeated calls keep the
	 * current selection; with hints off nothing is highlighted.
	 */
	public final void activate() {
		if (this.active == 0) {
			if (this.game.gameState.hintLevel != 0) {
				this.selected = this.recommended;
			} else {
				this.selected = 0;
			}
		}
		this.active = 1;
	}

	public final void clearState() {
		this.active = 0;
		this.chosen = 0;
		this.selected = 0;
		this.canDouble = 0;
		this.canSplit = 0;
		this.recommended = 0;
		this.mode = 1;
	}

	/**
	 * Keys 1001 to 1004 pick a button directly, 1100 jumps to the recommendation without
	 * confirming, 1500 and 1600 step backward and forward, and 1800 confirms or closes the popup.
	 */
	public final void handleKey(int key) {
		if (this.active == 0) {
			return;
		}
		if (this.chosen != 0) {
			return;
		}
		switch (key) {
			case 1001:
				this.selected = 1;
				this.chosen = 1;
				break;
			case 1002:
				this.selected = 2;
				this.chosen = 1;
				break;
			case 1003:
				if (this.canDouble != 0) {
					this.selected = 3;
					this.chosen = 1;
				}
				break;
			case 1004:
				if (this.canSplit != 0) {
					this.selected = 4;
					this.chosen = 1;
				}
				break;
			case 1100:
				this.selected = this.recommended;
				break;
			case 1500:
				// Stepping backward skips disabled buttons and wraps from 1 to the highest enabled
				// one; a selection of 0 is left unchanged by both step keys.
				if (this.selected == 3) {
					this.selected = 2;
				} else if (this.selected == 4) {
					if (this.canDouble != 0) {
						this.selected = 3;
					} else {
						this.selected = 2;
					}
				} else if (this.selected == 2) {
					this.selected = 1;
				} else if (this.selected == 1) {
					if (this.canSplit != 0) {
						this.selected = 4;
					} else if (this.canDouble != 0) {
						this.selected = 3;
					} else {
						this.selected = 2;
					}
				}
				break;
			case 1600:
				// Stepping forward skips disabled buttons and wraps to 1; e.g. 2 goes to 4 when
				// only canSplit is set.
				if (this.selected == 1) {
					this.selected = 2;
				} else if (this.selected == 2) {
					if (this.canDouble != 0) {
						this.selected = 3;
					} else if (this.canSplit != 0) {
						this.selected = 4;
					} else {
						this.selected = 1;
					}
				} else if (this.selected == 3) {
					if (this.canSplit != 0) {
						this.selected = 4;
					} else {
						this.selected = 1;
					}
				} else if (this.selected == 4) {
					this.selected = 1;
				}
				break;
			case 1800:
				// In mode 1 this confirms even a selection of 0.
				if (this.mode == 1) {
					this.chosen = 1; // confirm the selection
				} else if (this.mode == 2) {
					this.mode = 1; // back to buttons
				}
				break;
		}
		if (this.game.gameState.table.mode == 1) {
			// chosen is cleared so the controller stays active and the player has to choose again
			// once the popup is gone.
			if (this.selected != this.recommended && this.chosen == 1) {
				// force the default choice and show a randomly picked popup instead
				this.selected = this.recommended;
				this.countdown = 15;
				this.mode = 2;
				this.chosen = 0;
				// Advances the table's shared 31-bit linear congruential seed; the mask keeps it
				// non-negative, so variant lands in 0..2.
				this.game.gameState.table.seed = this.game.gameState.table.seed * 1664525 + 1013904223 & 2147483647;
				this.variant = this.game.gameState.table.seed >> 8;
				this.variant = this.variant % 3;
			}
		}
		// Deactivating stops key handling until activate is called again.
		if (this.chosen != 0) {
			this.active = 0;
		}
	}
}
