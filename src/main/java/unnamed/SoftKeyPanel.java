package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A screen that lays out up to four slot forms around the main form. Left and right slots take
 * width from the sides, the center slot takes height from the top and the menu slot takes height
 * from the bottom. Focus moves between the main form and the slots.
 */
public class SoftKeyPanel extends Form
{

	/** The form containing right soft key access elements */
	private Container2 rightSlot;

	/** The form containing center soft key access elements */
	private Container2 centerSlot;

	/** The form containing left soft key access elements */
	private Container2 leftSlot;

	/** The form containing menu button access elements */
	protected Container2 menuSlot;
	
	/** Our width. */
	private int width;
	
	/** Our height. */
	private int height;
	
	/** Whether the right soft key has a visible background/border. */
	private boolean rightBorderVisible;

	/** Whether the left soft key has a visible background/border. */
	private boolean leftBorderVisible;
	
	/** The form with the focus. */
	private Container2 focusedSlot = content;

	/** Style of the left item, if present. */
	private Attributes leftStyle;

	/** Style of the right item, if present. */
	private Attributes rightStyle;
	
	/** Style of the center item, if present. */
	private Attributes centerStyle;
	
	/** Style of the menu item, if present. */
	private Attributes menuStyle;

	/** If set, clipping size for menu. */
	private LengthValue menuClip;
	/** If set, clipping size for center. */
	private LengthValue centerClip;
	
	/** Display Y offset. */
	private int offsetY;
	
	/** Display X offset. */
	private int offsetX;
	
	/** Set when we are navigating in the GR. */
	private boolean inNavigation;



	/**
	 * The constructor. Construct an empty ItemScreen with the title given,
	 * and style attributes given.
	 * @param p_title the title
	 * @param p_style the style attributes
	 */
	public SoftKeyPanel(String p_title, Attributes p_style)
	{
		super(p_title, p_style);
		content.topLevel = false;
	}
	

	
	/**
	 * Overridden from BaseScreen2. Handles the right/center/left soft key
	 * items specially.
     * @param p_item the item to navigate to
     * @param p_dir not used
	 */
	public final void navigateTo(Item p_item, boolean p_dir)
	{
		boolean doNav = false; // whether the item is part of our hierarchy without being an horizontal item

        Item item = p_item;
		// Floating items are never scrolled into view here.
		if(!item.floating)
		{
			// A wrapped item is replaced by its wrapper, so the wrapper is what gets scrolled into
			// view.
			if(item.parent != null && item.parent.wrappedItem == item)
			{
				item = item.parent;
			}
			
            IdentityArrayList updateList = new IdentityArrayList();
            
			// Collects the navigable ancestors nearest-first and stops at the root, which is left
			// in item.
			for(; item.parent != null; item = item.parent)
			{
				// Add item to list of items to update
				if(doNav || item.isNavigable())
				{
					updateList.add(item);
				}
			}

			// item is now the root.

			Container2 itemTracker = null;
			int oldScr = 0;
			// When the item lives in a slot other than the focused one, that slot takes the focus.
			// Its scroll is recorded first so it can be put back after the inner forms have
			// scrolled.
			if(item != focusedSlot && item instanceof Container2)
			{
				itemTracker = (Container2) item;
				oldScr = itemTracker.getScrollOffset();
				setFocusedSlot(itemTracker, inNavigation, 0);
			}

            // Scroll each form on the path to its child.

			for(int count = updateList.size; --count >= 0;)
			{
                Item childy = (Item) updateList.get(count);
				if(!childy.floating && (item instanceof Container2))
				{
					((Container2) item).scrollToItem(((Container2) item).boundsOf(childy), childy, 0, doNav);
				}
                // The current child becomes the parent for the next, deeper step.
                item = childy;
			}

			// Here, we need to revert the scrolling.

			if(itemTracker != null)
			{
				// Only the root slot's scroll is put back; the nested forms keep their new
				// positions.
				itemTracker.setScrollOffset(oldScr, false);
			}
		}
	}

	/**
	 * Delete all content.
	 */
	public final void clear()
	{
		// Slots are disposed and nulled, so a later attachSlot builds them again with the current
		// style.
		super.clear();
		if(leftSlot != null)
		{
			leftSlot.dispose();
			leftSlot = null;
		}
		if(rightSlot != null)
		{
			rightSlot.dispose();
			rightSlot = null;
		}
		if(centerSlot != null)
		{
			centerSlot.dispose();
			centerSlot = null;
		}
		if(menuSlot != null)
		{
			menuSlot.dispose();
			menuSlot = null;
		}
		refreshLayout();
	}



    /**
	 * Attaches an item to the menu slot.
	 * @param p_slot not used; the item always goes to the menu slot
	 * @param p_item the item
	 */
	public final void attachSlot(int p_slot, Item p_item)
	{
		// the slot is fixed to the menu slot
		int slotId = 0x20;
		Container2 slot;
		switch(slotId)
		{
		case 0x4: // left
			if(leftSlot == null)
			{
				leftSlot = new Container2(false, ThemeStyles.bottomStyle);
				if(leftStyle != null)
				{
					leftSlot.setStyle(leftStyle);
				}
			}
			slot = leftSlot;
			break;
		case 0x8: // right
			if(rightSlot == null)
			{
				rightSlot = new Container2(false, ThemeStyles.bottomStyle);
				if(rightStyle != null)
				{
					rightSlot.setStyle(rightStyle);
				}
			}
			slot = rightSlot;
			break;
		case 0x10: // center
			if(centerSlot == null)
			{
				centerSlot = new Container2(false, ThemeStyles.bottomStyle);
				if(centerStyle != null)
				{
					centerSlot.setStyle(centerStyle);
				}
			}
			slot = centerSlot;
			break;
		case 0x20: // menu
			if(menuSlot == null)
			{
				// Slots are created lazily. A style already picked up by applyStyle is applied
				// now; otherwise applyStyle applies it later.
				menuSlot = new Container2(false, ThemeStyles.menuStyle);
				if(menuStyle != null)
				{
					menuSlot.setStyle(menuStyle);
				}
			}
			slot = menuSlot;
			break;
		default:
			// invalid slot: do the default attach
            super.add(p_item, null);
			return;
		}
		slot.owner = this;
		slot.topLevel = false;
		slot.add(p_item);
		// A screen that is not shown is laid out when it is shown, so it is only invalidated now
		// if visible.
		if(isShown())
		{
			refreshLayout();
		}
	}
	


	/**
	 * Overriden from BaseScreen2. Lays out the item itself, as well as
	 * the slot components.
	 * @param p_x x of the drawing area
	 * @param p_y y of the drawing area
	 * @param p_w width of the drawing area
	 * @param p_h height of the drawing area
	 * @param p_navigate the item to navigate to, if any (null if none).
	 */
	protected final void layout(int p_x, int p_y, int p_w, int p_h, Container2 p_navigate)
	{
		offsetX = p_x;
		offsetY = p_y;
		width = p_w;
		height = p_h;
		int innerW = width;
		int innerH = height;
		if(leftSlot != null)
		{
			// Bit 0x2000 of the slot's style flags decides whether its background and border are
			// painted.
			leftBorderVisible =(leftSlot.style.flags &
														0x2000)
														== 0x2000;
			if(leftBorderVisible)
			{
				leftSlot.applyStyle(leftSlot.style, true);
			}
			// Side slots are capped at half the width. For example, with width 240 a left slot
			// laid out at 60 moves the content x by 60 and leaves 180 of inner width. A right slot
			// of 60 would cut that to 120 without moving x.
			int lw = leftSlot.measureWidth(width / 2, width / 2, height);
			p_x += lw;
			innerW -= lw;
		}
		if(rightSlot != null)
		{
			rightBorderVisible =(rightSlot.style.flags &
														0x2000)
														== 0x2000;
			if(rightBorderVisible)
			{
				rightSlot.applyStyle(rightSlot.style, true);
			}
			int rw = rightSlot.measureWidth(width / 2, width / 2, height);
			innerW -= rw;
		}
		if(centerSlot != null)
		{
			int th = centerSlot.measureHeight(width, width, height);
			if(centerClip != null)
			{
				// A clip shortens the space the slot reserves to the resolved clip length, based
				// on the slot's laid-out height.
				th = centerClip.resolve(th);
			}
			// The center slot sits above the content, so it pushes the content down. The menu slot
			// sits below, so it only shortens it.
			p_y += th;
			innerH -= th;
		}
		if(menuSlot != null)
		{
			int th = menuSlot.measureHeight(width, width, height);
			if(menuClip != null)
			{
				th = menuClip.resolve(th);
			}
			innerH -= th;
		}
		contentX = p_x;
		contentY = p_y;
		contentWidth = innerW;
		contentHeight = innerH;

		int chY = getScrollY();
		// When the main form is scrolled and its bottom would end above the content area, it is
		// offset so its bottom meets the area's bottom. For example, totalHeight 300 and innerH
		// 200 give offset -100.
		if(p_navigate != null && chY < 0 && chY + p_navigate.height < innerH)
		{
			p_navigate.setScrollOffset(-(p_navigate.height - innerH), false);
		}

	}

	/**
	 * Handles painting a SoftKeyPanel.
	 * @param g the Graphics
	 */
	protected final void paint(Graphics g)
	{
		// The main content is painted exactly once. If a slot has focus it is painted first;
		// otherwise it is painted just before the first clipped slot, or else after all slots.
		boolean superPending = focusedSlot == content;
		if(!superPending)
		{
			// A slot has the focus: paint the main content first
			super.paint(g);
		}

		Attributes attr;

		// Draw left slot
		if(leftSlot != null)
		{
			attr = leftSlot.style;
			if(leftBorderVisible)
			{
				// First draw background
				if(attr.background != null)
				{
					attr.background.paint(attr.marginLeft(screenWidth),
								attr.marginTop(screenHeight),
								leftSlot.width,
								height - attr.marginTop(screenHeight) - attr.marginBottom(screenHeight),
								g);
				}
				// Then border
				if(attr.border != null)
				{
					attr.border.paint(attr.marginLeft(screenWidth),
									attr.marginTop(screenHeight),
									leftSlot.width,
									height - attr.marginTop(screenHeight) - attr.marginBottom(screenHeight),
									g);
				}
			}

			int yOffset = offsetY;
			// 0x30 is tested before 0x20 because it contains that bit. With neither bit set, the
			// slot is drawn at the top. For example, height 40, bottom margin 4 and slot height 20
			// center it 8 below offsetY.
			if((attr.flags & 0x30) == 0x30)
			{
				// center
				yOffset += (height - attr.marginBottom(screenHeight) - leftSlot.height) / 2;
			}
			else if((attr.flags &0x20)
											== 0x20)
			{
				// bottom
				yOffset += height - attr.marginBottom(screenHeight) - leftSlot.height;
			}
			leftSlot.x = 0;
			leftSlot.y = yOffset;
			leftSlot.paint(0, yOffset, 0, contentWidth, g);
		}

		// Draw right slot
		if(rightSlot != null)
		{
			attr = rightSlot.style;
			if(rightBorderVisible)
			{
				int w = rightSlot.width;
				// First draw background
				if(attr.background != null)
				{
					attr.background.paint(contentX + contentWidth + attr.marginLeft(screenWidth),
								attr.marginTop(screenHeight),
								w,
								height - attr.marginTop(screenHeight) - attr.marginBottom(screenHeight),
								g);
				}
				// Then border
				if(attr.border != null)
				{
					attr.border.paint(contentX + contentWidth + attr.marginLeft(screenWidth),
									attr.marginTop(screenHeight),
									w,
									height - attr.marginTop(screenHeight) - attr.marginBottom(screenHeight),
									g);
				}
			}

			int yOffset = offsetY;
			if((attr.flags & 0x30) == 0x30)
			{
				// center
				yOffset += (height - attr.marginBottom(screenHeight) - rightSlot.height) / 2;
			}
			else if((attr.flags &0x20)
												== 0x20)
			{
				// bottom
				yOffset += height - attr.marginBottom(screenHeight) - rightSlot.height;
			}
			rightSlot.x = contentX + contentWidth;
			rightSlot.y = yOffset;
			// The right slot starts where the content area ends.
			rightSlot.paint(contentX + contentWidth, yOffset, contentX + contentWidth, screenWidth, g);
		}

		// Draw center slot
		if(centerSlot != null)
		{
			centerSlot.x = offsetX;
			centerSlot.y = offsetY;

			int slotY = offsetY;
			int orgX = 0, orgY = 0, orgW = 0, orgH = 0;
			if(centerClip != null)
			{
				if(superPending)
				{
					// main content not painted yet
					super.paint(g);
					superPending = false;
				}
				// The clip is saved because clipRect only narrows it; it is restored after the
				// slot is drawn.
				orgX = g.getClipX();
				orgY = g.getClipY();
				orgW = g.getClipWidth();
				orgH = g.getClipHeight();
				g.clipRect(orgX, slotY, orgW, centerClip.resolve(centerSlot.height));
			}
			
			centerSlot.paint(offsetX,
								slotY,
								offsetX,
								offsetX + width,
								g);
			if(centerClip != null)
			{
				g.setClip(orgX, orgY, orgW, orgH);
			}
		}

		// Draw menu slot
		if(menuSlot != null)
		{
			menuSlot.x = offsetX;
			menuSlot.y = contentY + contentHeight;

			// The menu slot starts right below the content area that layout computed.
			int slotY = contentY + contentHeight; // menuSlot origin Y
			int orgX = 0, orgY = 0, orgW = 0, orgH = 0;
			if(menuClip != null)
			{
				if(superPending)
				{
					// main content not painted yet
					super.paint(g);
					superPending = false;
				}
				orgX = g.getClipX();
				orgY = g.getClipY();
				orgW = g.getClipWidth();
				orgH = g.getClipHeight();
				g.clipRect(orgX, slotY, orgW, menuClip.resolve(menuSlot.height));
			}

			menuSlot.paint(offsetX,
								slotY,
								offsetX,
								offsetX + width,
								g);
			if(menuClip != null)
			{
				g.setClip(orgX, orgY, orgW, orgH);
			}
		}

		if(superPending)
		{
			// main content not painted yet: do so now
			super.paint(g);
		}
	}

	/**
	 * Handles a key press. Supports navigation by arrow keys and the default
	 * focusing behaviour.
	 * @param p_keyCode the key code.
	 * @param p_gameAction the game action, typically for handling direction keys.
	 */
	protected boolean handleKeyPressed(int p_keyCode, int p_gameAction)
	{
		// The focused form sees the key first. Game keys it does not handle never move the focus
		// between slots.
		boolean handled = focusedSlot.handleKey(p_keyCode, p_gameAction);
		if(handled || MainCanvas.instance.isSoftKey(p_keyCode))
		{
			return handled;
		}

        if (inNavigation) {
            return super.handleKeyPressed(p_keyCode, p_gameAction);
        } else {
            Container2 top = null;
            // Only the main form moves focus out to a slot. Each direction has a preference order,
            // and the first slot that exists and has something focusable wins. For example, DOWN
            // tries menu, then left, right and center.
            if (focusedSlot == content) {
                Container2[] down = { menuSlot, leftSlot, rightSlot, centerSlot };
                Container2[] up = { centerSlot, leftSlot, rightSlot, menuSlot };
                Container2[] left = { leftSlot, centerSlot, menuSlot, rightSlot };
                Container2[] right = { rightSlot, centerSlot, menuSlot, leftSlot };
                Container2[] dir;
                switch (p_gameAction) {
                    case Canvas.UP:
                        dir = up;
                        break;
                    case Canvas.LEFT:
                        dir = left;
                        break;
                    case Canvas.RIGHT:
                        dir = right;
                        break;
                    case Canvas.DOWN:
                        dir = down;
                        break;
                    default:
                        dir = null;
                        break;
                }
                if (dir != null) {
                    for (int i = 0; i < dir.length; i++) {
                        // ignore missing slots and slots with nothing to focus
                        Container2 next;
                        if ((next = dir[i]) != null && next.focusableCount != 0) {
                            top = next;
                            break;
                        }
                    }
                }
            }
            // Pressing toward the main form from the slot on that side returns the focus, but only
            // if the main form has focusable items.
            if (content.focusableCount != 0
                    && (p_gameAction == Canvas.UP && focusedSlot == menuSlot
                        || p_gameAction == Canvas.DOWN && focusedSlot == centerSlot
                        || p_gameAction == Canvas.LEFT && focusedSlot == rightSlot
                        || p_gameAction == Canvas.RIGHT && focusedSlot == leftSlot)) {
                top = content;
            }

            // false lets the caller handle a key that moves the focus nowhere.
            if (top == null) {
                return false; // not handled
            }
            setFocusedSlot(top, false, p_gameAction);
            return true;
        }
	}

	/**
	 * Overriden from Item. Forwards a pointer press to the focused slot,
	 * then to the superclass.
	 * 
	 * @param p_x The X coordinate that was pressed
	 * @param p_y The Y coordinate that was pressed
	 * @return True if handled.
	 */
	protected final boolean handlePress(int p_x, int p_y)
	{
		// The press is handled if either the focused form or the superclass takes it.
		if(!focusedSlot.handlePress(p_x, p_y))
		{
			if(!super.handlePress(p_x, p_y))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Overriden from Item. Forwards a pointer release to the focused slot,
	 * then to the superclass.
	 * @param p_x The X coordinate that was released
	 * @param p_y The Y coordinate that was released
	 * @return True if handled.
	 */

	protected final boolean handleRelease(int p_x, int p_y)
	{
		if(!focusedSlot.handleRelease(p_x, p_y))
		{
			if(!super.handleRelease(p_x, p_y))
			{
				return false;
			}
		}
		return true;

	}

	/**
	 * Overriden from Item. This method is called when a specific command
	 * has been executed.
	 * 
	 * @param cmd
	 *            The command.
	 * @return True if the command was handled.
	 */

	protected final boolean handleCommand(Command2 cmd)
	{
		// The main form's commands are left to the superclass.
		if(focusedSlot != content && focusedSlot != null && focusedSlot.handleCommand(cmd))
		{
			return true;
		}
		return super.handleCommand(cmd);
	}

	/**
	 * Returns the currently focused item. Overridden from Item.
	 * @return the focused item within this item, or null if none.
	 */
	public final Item getFocusedItem()
	{
		// During navigation the main form's focused item is reported, even while a slot holds the
		// focus.
		return !inNavigation && focusedSlot!=null
										? focusedSlot.focusedItem
										: content.focusedItem;
	}

	/**
	 * Moves the focus to the given slot.
	 * @param p_item the slot to be focused
	 * @param p_navigating whether this happens during a navigation
	 * @param p_dir the game action that moved the focus, 0 if none
	 */
	private void setFocusedSlot(Container2 p_item, boolean p_navigating, int p_dir)
	{
		// A null target or the already focused form changes nothing.
		if(p_item == null || p_item == focusedSlot)
		{
			return;
		}

		// During navigation the previous slot keeps its focus state.
		if(!p_navigating)
		{
			// Release the previously focused slot.
			focusedSlot.defocus(focusedSlot.style);
		}

		// A slot with nothing focusable still becomes focusedSlot, but is not told it gained
		// focus.
		if(p_item.focusableCount != 0)
		{
			p_item.focus(ThemeStyles.focusedStyle, p_dir);
		}

		focusedSlot = p_item;

		if(p_item == content)
		{
			int cw = contentWidth;
			int fh = contentHeight;
			// A main form taller than the content area is laid out again without room for a
			// scrollbar. It stays at full width only if it then fits.
			if(p_item.height > fh)
			{
				int w = cw - scrollbarWidth();
				if(p_item.measureHeight(w, w, fh) <= fh)
				{
					// it fits without a scrollbar
					int vw = w + scrollbarWidth();
					p_item.layout(vw, vw, fh);
				}
			}
			setActiveForm(p_item);
		}
		// inNavigation is only ever set here, and only when navigating into a slot.
		if(p_navigating && p_item != content)
		{
			inNavigation = true;
		}
	}
	


	/**
	 * Updates all of the forms in the SoftKeyPanel.
	 * @see unnamed.BaseScreen#update(long, unnamed.ClippingRegion)
	 */
	public final void update(long p_tick, ClippingRegion p_gesture)
	{
		super.update(p_tick, p_gesture);
		if(leftSlot != null)
		{
			leftSlot.update(p_tick, p_gesture);
		}
		if(rightSlot != null)
		{
			rightSlot.update(p_tick, p_gesture);
		}
		if(centerSlot != null)
		{
			centerSlot.update(p_tick, p_gesture);
		}
		if(menuSlot != null)
		{
			menuSlot.update(p_tick, p_gesture);
		}
	}



    /**
     * Returns the existing slots in center, menu, left, right order. The array is trimmed to their
     * count and is empty if there are none.
     */
    protected final Item[] getSlots() {
        int count = 0;
        Container2[] slots = new Container2[4];
        if (centerSlot != null) {
            slots[count++] = centerSlot;
        }
        if (menuSlot != null) {
            slots[count++] = menuSlot;
        }
        if (leftSlot != null) {
            slots[count++] = leftSlot;
        }
        if (rightSlot != null) {
            slots[count++] = rightSlot;
        }
        // adjust array size by copying the # of elements we have
        if (count < slots.length) {
            Container2[] res = new Container2[count];
            System.arraycopy(slots, 0, res, 0, count);
            slots = res;
        }
        return slots;
    }




    /**
	 * Overridden from BaseScreen2. Picks up the styles of the slots, if present.
	 * @param p_style the style, which may hold styles for the slots
	 */
	public final void applyStyle(Attributes p_style)
	{
		super.applyStyle(p_style);
		// Properties 314 to 317 hold the left, right, center and menu slot styles. A missing
		// property clears the stored style, so a slot created later gets the default slot style.
		// An existing slot keeps its current style.
		leftStyle = (Attributes) p_style.getObject(314);
		if(leftSlot != null && leftStyle != null)
		{
			leftSlot.setStyle(leftStyle);
		}

		rightStyle = (Attributes) p_style.getObject(315);
		if(rightSlot != null && rightStyle != null)
		{
			rightSlot.setStyle(rightStyle);
		}

		centerStyle = (Attributes) p_style.getObject(316);
		if(centerSlot != null && centerStyle != null)
		{
			centerSlot.setStyle(centerStyle);
		}

		menuStyle = (Attributes) p_style.getObject(317);
		if(menuSlot != null && menuStyle != null)
		{
			menuSlot.setStyle(menuStyle);
		}
	}
	/**
	 * Overriden from BaseScreen2. Handles the clipping attributes.
	 * @param p_style the style to apply
	 * @param isCurrentScreen passed on to the superclass
	 */
	public void applyClipStyle(Attributes p_style, boolean isCurrentScreen)
	{
		super.applyClipStyle(p_style, isCurrentScreen);
		boolean forceLayout = false;
		LengthValue lv = (LengthValue)
		p_style.getObject(375);
		// A missing clip property leaves the previous clip in place; clips are replaced, never
		// cleared, here.
		if(lv != null)
		{
			menuClip = lv;
			forceLayout = true;
		}
		lv = (LengthValue)
		p_style.getObject(376);
		if(lv != null)
		{
			centerClip = lv;
			forceLayout = true;
		}

		if(forceLayout)
		{
			// Setting full-screen bounds forces a new layout with the new clip lengths.
			setBounds(0,0,screenWidth,screenHeight);
		}
		
	}


    protected final void addActiveChildren(IdentityArrayList list, Item p_child) {
        // Walk up to the root
        Item ancestor = p_child;
        // The root tells which form the child belongs to.
        while (ancestor.parent != null) {
            ancestor = ancestor.parent;
        }

        // The root is not the main form: add the main form's children.
        if (ancestor != content) {
            addSlotChildren(content, list);
        } else {
            if ((centerSlot != null) && centerSlot.floating) {
                addSlotChildren(centerSlot, list);
            }
            if ((menuSlot != null) && menuSlot.floating) {
                addSlotChildren(menuSlot, list);
            }
            if ((leftSlot != null) && leftSlot.floating) {
                addSlotChildren(leftSlot, list);
            }
            if ((rightSlot != null) && rightSlot.floating) {
                addSlotChildren(rightSlot, list);
            }
        }

        super.addActiveChildren(list, ancestor);
    }

    private static void addSlotChildren(Container2 slot, IdentityArrayList p_active) {
        Item item;
        // Only the slot's first item collects; an empty slot adds nothing.
        if ((item = slot.firstItem()) != null) {
            item.collectActive(p_active);
        }
    }



	/**
	 * Forwards sizeChanged to the subforms.
	 */
	public void sizeChanged(int p_w, int p_h)
	{
		super.sizeChanged(p_w, p_h);
		if(leftSlot != null)
		{
			// Slots get the whole new size, not their share of it.
			leftSlot.resize(p_w, p_h);
		}
		if(rightSlot!=null)
		{
			rightSlot.resize(p_w, p_h);
		}
		if(centerSlot != null)
		{
			centerSlot.resize(p_w, p_h);
		}
		if(menuSlot != null)
		{
			menuSlot.resize(p_w, p_h);
		}
	}
}
