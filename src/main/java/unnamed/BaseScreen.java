package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A screen drawn in its theme style: the title item at the top, the content container below it
 * filling the rest of the screen, and the menu bar at the bottom while it holds items. Keys move
 * the focus inside the content and reach its focused item. Every command passes through
 * handleCommand, which opens submenus and asks the focused item before the screen's handler.
 */
public abstract class BaseScreen extends Screen2 {

	/** The main container. */
	protected Container2 content;

	/** The screen's style. */
	protected Attributes attributes;

	/** The name item styles are looked up under, for example "alert". */
	protected String name;

	/** Whether screen transitions take part for this screen. */
	protected boolean renderable;

	/** Drawn behind the title and the content. */
	protected AbstractWidget background;

	/** Drawn around the screen's box, over the content. */
	protected BorderBase foreground;

	/** Top of the body, the area below the title item. */
	protected int topInset;

	/** Height of the body. */
	protected int bodyHeight;

	/** Time of the last key or pointer event. */
	protected long lastActivityMillis;

	/** Shown above the content. */
	protected Item titleItem;

	/** The menu bar below the content. */
	protected Container2 bottomBar;

	/** The area the screen is laid out in. */
	protected int screenWidth, screenHeight;

	/** The content's place, set by layout. */
	protected int contentX, contentY, contentWidth, contentHeight;

	private CommandHandler handler;

	private Listener itemListener;

	/** Submenus: a command to the Vector of its subcommands, in priority order. */
	private Hashtable subcommands;

	/** The title item made from the title text, while no other title item is set. */
	private TextItem titleLabel;

	private ScrollBar scrollBar;

	private boolean laidOut;

	/** A style without margins and paddings. */
	private static final Attributes NO_BOX = new Attributes(null, 0, null, null, null, null);

	/** Title, body and menu bar together. */
	private int boxX, boxY, boxWidth, boxHeight;

	/**
	 * A null style is looked up by the screen's type name.
	 */
	public BaseScreen(String title, Attributes style, boolean renderable) {
		this.renderable = renderable;
		if (style != null) {
			attributes = style;
			name = style.name;
		} else {
			name = getTypeName();
			attributes = ThemeStyles.findStyle(this);
		}
		background = attributes.background;
		foreground = attributes.border;
		content = new Container2(true, this);
		bottomBar = new Container2(false, ThemeStyles.menuBarStyle);
		bottomBar.owner = this;
		scrollBar = new ScrollBar(ThemeStyles.scrollbarStyle);
		super.setListener(new CommandForwarder(this));
		setTitle(title);
	}

	/**
	 * The style name of this kind of screen, for example "form".
	 */
	protected abstract String getTypeName();

	/**
	 * The handler gets the commands this screen does not handle itself.
	 */
	public void setListener(CommandHandler handler) {
		this.handler = handler;
	}

	public void callCommandListener(Command2 c) {
		if (handler != null) {
			handler.commandAction(c, this);
		}
	}

	/**
	 * A command with subcommands opens them as an action sheet. Otherwise the content and its
	 * focused items may take the command, and then the handler gets it.
	 */
	protected boolean handleCommand(Command2 c) {
		Vector entries;
		if (subcommands != null && (entries = (Vector) subcommands.get(c)) != null && entries.size() > 0) {
			showSubcommands(entries);
			return true;
		}
		if (content.handleCommand(c)) {
			return true;
		}
		if (handler == null) {
			return false;
		}
		handler.commandAction(c, this);
		return true;
	}

	/**
	 * Shows the subcommands as an action sheet. The pick comes back here once this screen is
	 * shown again.
	 */
	private void showSubcommands(Vector entries) {
		final Command2[] commands = new Command2[entries.size()];
		entries.copyInto(commands);
		ChoiceItem[] items = new ChoiceItem[commands.length];
		for (int i = 0; i < commands.length; i++) {
			items[i] = new ChoiceItem(commands[i].getLabel(), null, 3, ThemeStyles.browserOptionItemStyle);
		}
		AppContext.getAlertManager().showItemsAlert(items, new CommandHandler() {
			public void commandAction(Command2 c, Screen s) {
				MainCanvas.instance.setScreen(BaseScreen.this);
				int index;
				if (c == OptionList.selectCommand && (index = ((OptionList) s).getSelectedIndex()) != -1) {
					handleCommand(commands[index]);
				}
			}
		});
	}

	/**
	 * Adds the command to the parent's submenu, after the entries of lower or equal priority. A
	 * command already there stays where it is.
	 */
	public void addSubcommand(Command2 command, Command2 parent) {
		if (subcommands == null) {
			subcommands = new Hashtable();
		}
		Vector entries = (Vector) subcommands.get(parent);
		if (entries == null) {
			entries = new Vector();
			subcommands.put(parent, entries);
		}
		if (entries.indexOf(command) == -1) {
			int i = 0;
			while (i < entries.size() && ((Command2) entries.elementAt(i)).getPriority() <= command.getPriority()) {
				i++;
			}
			entries.insertElementAt(command, i);
		}
	}

	/**
	 * Takes the command out of the parent's submenu.
	 *
	 * @throws IllegalArgumentException if it is not there
	 */
	public void removeSubcommand(Command2 command, Command2 parent) {
		Vector entries = subcommands == null ? null : (Vector) subcommands.get(parent);
		if (entries == null || !entries.removeElement(command)) {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Also takes the command out of every submenu. A parent keeps its submenu.
	 */
	public void removeCommand(Command2 command) {
		if (subcommands != null) {
			for (Enumeration e = subcommands.elements(); e.hasMoreElements();) {
				((Vector) e.nextElement()).removeElement(command);
			}
		}
		super.removeCommand(command);
	}

	public void setItemListener(Listener listener) {
		itemListener = listener;
	}

	public void notifyStateListener(Item item) {
		if (itemListener != null) {
			itemListener.onEvent(item);
		}
	}

	/**
	 * Called when an item of the content gets the focus.
	 */
	public void onItemFocused(Item item) {
	}

	public Item getFocusedItem() {
		return content.getFocusedItem();
	}

	private static int gameActionOf(int keyCode) {
		try {
			return MainCanvas.instance.getGameAction(keyCode);
		} catch (Exception e) {
			return 0;
		}
	}

	protected void keyPressed(int keyCode) {
		lastActivityMillis = System.currentTimeMillis();
		if (handleKeyPressed(keyCode, gameActionOf(keyCode))) {
			repaintCurrent();
		}
	}

	/**
	 * A release goes to the container holding the focused item.
	 */
	protected void keyReleased(int keyCode) {
		lastActivityMillis = System.currentTimeMillis();
		if (focusRoot().handleKeyEvent(keyCode, gameActionOf(keyCode))) {
			repaintCurrent();
		}
	}

	/**
	 * A repeat counts as another press, unless the container holding the focused item ignores it.
	 */
	protected void keyRepeated(int keyCode) {
		lastActivityMillis = System.currentTimeMillis();
		int action = gameActionOf(keyCode);
		if (!focusRoot().isKeyIgnored(keyCode, action) && handleKeyPressed(keyCode, action)) {
			repaintCurrent();
		}
	}

	private Item focusRoot() {
		Item item = getFocusedItem();
		if (item == null) {
			return content;
		}
		while (item.parent != null) {
			item = item.parent;
		}
		return item;
	}

	/**
	 * The content moves its focus or hands the key to its focused item.
	 */
	protected boolean handleKeyPressed(int keyCode, int gameAction) {
		Item focused = content.getFocusedItem();
		boolean handled = content.handleKey(keyCode, gameAction);
		Item now = content.getFocusedItem();
		if (now != focused && now != null) {
			onItemFocused(now);
		}
		return handled;
	}

	protected boolean handlePress(int x, int y) {
		lastActivityMillis = System.currentTimeMillis();
		return content.handlePress(x, y);
	}

	protected boolean handleRelease(int x, int y) {
		lastActivityMillis = System.currentTimeMillis();
		return content.handleRelease(x, y);
	}

	/**
	 * Focuses the item at the index, even when another item has the focus.
	 */
	public void focusItem(int index) {
		focusItem(index, true);
	}

	/**
	 * Without force, the focus moves only when no item has it yet.
	 */
	public void focusItem(int index, boolean force) {
		if (force || content.focusedIndex == -1) {
			content.setFocusIndex(index);
			Item item = content.getFocusedItem();
			if (item != null) {
				onItemFocused(item);
			}
			if (isShown()) {
				repaintCurrent();
			}
		}
	}

	/**
	 * Focuses the item, or takes the focus from it. An item outside the content is ignored.
	 */
	public void setItemFocus(Item item, boolean focus) {
		int index = item == null ? -1 : content.indexOf(item);
		if (index == -1) {
			return;
		}
		if (focus) {
			focusItem(index, true);
		} else if (content.focusedIndex == index) {
			content.setFocusIndex(-1);
		}
	}

	public boolean isLastItemFocused() {
		int size = content.size();
		return size > 0 && content.focusedIndex == size - 1;
	}

	/**
	 * Replaces the title item. A screen whose style has a title style (key 2) otherwise shows
	 * its title text in one.
	 */
	public void setTitleItem(Item item) {
		titleItem = item;
		titleLabel = null;
		if (item != null) {
			item.owner = this;
		}
		refreshLayout();
	}

	public void setTitle(String title) {
		super.setTitle(title);
		Attributes titleStyle;
		if (titleItem == titleLabel && (titleStyle = (Attributes) attributes.getObject(2)) != null) {
			if (title == null || title.length() == 0) {
				titleLabel = null;
			} else if (titleLabel == null) {
				titleLabel = new TextItem(null, title, titleStyle);
				titleLabel.owner = this;
			} else {
				titleLabel.setText(title);
			}
			titleItem = titleLabel;
			refreshLayout();
		}
	}

	/**
	 * Makes the item the only one in the content.
	 */
	public void setContent(Item item) {
		content.deleteAll();
		item.owner = this;
		content.add(item);
		refreshLayout();
	}

	public Container2 getRoot() {
		return content;
	}

	/**
	 * The menu bar's style.
	 */
	public void setMenu(Attributes style) {
		bottomBar.setStyle(style);
		refreshLayout();
	}

	/**
	 * The screen's style: its background and border.
	 */
	public void applyStyle(Attributes style) {
		attributes = style;
		background = style.background;
		foreground = style.border;
		refreshLayout();
	}

	/**
	 * A style for the content area, such as a page body. The default style replaces the
	 * background and the border; another style replaces only those it has.
	 */
	public void applyClipStyle(Attributes style, boolean isDefault) {
		if (isDefault || style.background != null) {
			background = style.background;
		}
		if (isDefault || style.border != null) {
			foreground = style.border;
		}
		refreshLayout();
	}

	/**
	 * Lays the screen out again before it is next painted.
	 */
	public void refreshLayout() {
		laidOut = false;
		if (isShown()) {
			repaintCurrent();
		}
	}

	public void sizeChanged(int w, int h) {
		laidOut = false;
	}

	/**
	 * Lays the screen out in the given area. The style's margins inset the box, its paddings the
	 * content within the body; a content that carries the screen's style (a list's group) takes
	 * them itself. A style with the vertical
	 * shrink bit (0x1000) makes a box as tall as its content, placed by the vertical
	 * layout bits: 0x30 centred, 0x20 at the bottom, otherwise at the top.
	 */
	protected void setBounds(int x, int y, int width, int height) {
		screenWidth = width;
		screenHeight = height;
		Attributes style = content.style == attributes ? NO_BOX : attributes;
		int margin = style.marginLeft(width);
		int left = x + margin;
		int top = y + style.marginTop(height);
		int w = width - 2 * margin;
		int h = height - style.marginTop(height) - style.marginBottom(height);
		int titleHeight = titleItem == null ? 0 : titleItem.measureHeight(w, w, h);
		int barHeight = bottomBar.size() == 0 ? 0 : bottomBar.measureHeight(w, w, h - titleHeight);
		int body = h - titleHeight - barHeight;
		int padLeft = padding(style, -7, width), padTop = padding(style, -9, height);
		int padX = padLeft + padding(style, -8, width), padY = padTop + padding(style, -10, height);
		if ((attributes.flags & 0x1000) != 0) {
			int spare = body - padY - content.measureHeight(w - padX, w - padX, body - padY);
			if (spare > 0) {
				body -= spare;
				if ((attributes.flags & 0x30) == 0x30) {
					top += spare / 2;
				} else if ((attributes.flags & 0x20) != 0) {
					top += spare;
				}
			}
		}
		boxX = left;
		boxY = top;
		boxWidth = w;
		boxHeight = titleHeight + body + barHeight;
		if (titleItem != null) {
			titleItem.x = left;
			titleItem.y = top;
		}
		topInset = top + titleHeight;
		bodyHeight = body;
		bottomBar.x = left;
		bottomBar.y = topInset + body;
		layout(left + padLeft, topInset + padTop, w - padX, body - padY, content);
		content.x = contentX;
		content.y = contentY;
		content.layout(contentWidth, contentWidth, contentHeight);
		int bar;
		if (content.height > contentHeight && (bar = scrollbarWidth()) > 0) {
			// no room for the scroll bar: lay out again beside it
			content.layout(contentWidth - bar, contentWidth - bar, contentHeight);
		}
		laidOut = true;
	}

	/**
	 * A padding of the style in pixels: the side's own length, else the length for all sides (key
	 * -6), else 0.
	 */
	private static int padding(Attributes style, int key, int avail) {
		Object value = style.getObject(key);
		if (value == null) {
			value = style.getObject(-6);
		}
		return value instanceof LengthValue ? ((LengthValue) value).resolve(avail) : 0;
	}

	/**
	 * Places the content in the body. Subclasses place other parts around it.
	 */
	protected void layout(int x, int y, int width, int height, Container2 navigate) {
		contentX = x;
		contentY = y;
		contentWidth = width;
		contentHeight = height;
	}

	/**
	 * The content's vertical scroll offset, negative once scrolled down.
	 */
	protected int getScrollY() {
		return content.getScrollOffset();
	}

	/**
	 * Width of the scroll bar beside the content, 0 while the content fits.
	 */
	protected int scrollbarWidth() {
		return scrollBar.computeLayout(contentWidth, contentHeight, content.height, content.getScrollOffset(), 0, 0, -1, 0);
	}

	/**
	 * The focus has moved into the form.
	 */
	protected void setActiveForm(Container2 form) {
		if (isShown()) {
			repaintCurrent();
		}
	}

	/**
	 * Adds the items of the child's root that take part in pointer and tick handling.
	 */
	protected void addActiveChildren(IdentityArrayList list, Item child) {
		child.collectActive(list);
	}

	protected void paint(Graphics g) {
		if (!laidOut || !content.isInitialized()) {
			setBounds(0, 0, getWidth(), getHeight());
		}
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		paintBackground(g);
		g.clipRect(contentX, contentY, contentWidth, contentHeight);
		content.paint(contentX, contentY, contentX, contentX + contentWidth, g);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
		int bar = scrollbarWidth();
		if (bar > 0) {
			int barX = contentX + contentWidth - bar;
			scrollBar.paint(barX, contentY, barX, barX + bar, g);
		}
		if (bottomBar.size() > 0) {
			bottomBar.paint(bottomBar.x, bottomBar.y, boxX, boxX + boxWidth, g);
		}
		paintForeground(g);
		paintOverlay(g);
		ScreenInfoBox.paint(g, screenWidth, screenHeight);
	}

	/**
	 * Paints the background over the title, the body and the menu bar.
	 */
	protected void paintBackground(Graphics g) {
		if (background != null) {
			paintBackground(g, boxX, boxY, boxWidth, topInset - boxY);
			paintBackground(g, boxX, topInset, boxWidth, bodyHeight);
			if (bottomBar.size() > 0) {
				paintBackground(g, boxX, bottomBar.y, boxWidth, boxY + boxHeight - bottomBar.y);
			}
		}
	}

	private void paintBackground(Graphics g, int x, int y, int width, int height) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(x, y, width, height);
		background.paint(boxX, boxY, boxWidth, boxHeight, g);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Paints the border around the box.
	 */
	protected void paintForeground(Graphics g) {
		if (foreground != null) {
			foreground.paint(boxX, boxY, boxWidth, boxHeight, g);
		}
	}

	/**
	 * Paints the title item over the top of the box.
	 */
	protected void paintOverlay(Graphics g) {
		if (titleItem != null) {
			titleItem.paint(titleItem.x, titleItem.y, boxX, boxX + boxWidth, g);
		}
	}

	protected Item getOverlayItem() {
		return titleItem;
	}

	/**
	 * One animation step of everything on the screen.
	 */
	public void update(long now, ClippingRegion region) {
		if (background != null) {
			background.onEvent(this, null, now, region);
		}
		if (titleItem != null) {
			titleItem.update(now, region);
		}
		content.update(now, region);
		if (bottomBar.size() > 0) {
			bottomBar.update(now, region);
		}
		scrollBar.update(now, region);
	}

	public void repaint(int x, int y, int width, int height) {
		MainCanvas canvas = MainCanvas.instance;
		if (canvas != null) {
			canvas.repaint(x, y, width, height);
		}
	}

	/**
	 * Makes this the screen RepaintThread animates, and activates its items.
	 */
	protected void onShow() {
		ThemeStyles.animatedScreen = this;
		lastActivityMillis = System.currentTimeMillis();
		if (titleItem != null) {
			titleItem.onActivate();
		}
		content.onActivate();
	}

	protected void onHidden() {
		if (titleItem != null) {
			titleItem.dismiss();
		}
		content.dismiss();
	}
}
