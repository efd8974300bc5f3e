package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Root of the item tree. An item takes its margins, paddings, border, background and layout word
 * from its style, lays itself out within the width it is given, paints background, border, label
 * and content, takes keys, pointer events and commands while it has the focus, and animates
 * through update(). x and y are relative to the parent's content area; width and height are the
 * outer size, margins included.
 */
public abstract class Item implements TickListener {

    public int x;
    public int y;
    public int width;
    public int height;

    /** Offset of the content within the padding box, and the content's size. */
    public int contentX;
    public int contentWidth;
    public int contentHeight;

    /** Size of the box inside the margins that the background and border cover. */
    public int backgroundWidth;
    public int backgroundHeight;

    /** The part of the item to keep in view when it is scrolled; internalY -9999 means none. */
    public int internalX;
    public int internalY = -9999;
    public int internalWidth;
    public int internalHeight;

    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public int marginBottom;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;

    /** Horizontal and vertical gap between the parts of the item (label, content, children). */
    public int viewX;
    public int viewY;

    /** 0 plain, 2 button, 3 interactive; anything but 0 can take the focus. */
    public int appearanceMode;

    /** Opacity; below 255 the item is painted from pixelBuffer with this alpha. */
    public int fadeAlpha = 255;
    public int[] pixelBuffer;

    /** Set while the item has the focus. */
    public boolean hasFocus;

    public boolean pressed;
    public boolean floating;
    public boolean dirty;
    public boolean hasCustomPreview;
    public boolean updatable;
    public int extra;

    public Item parent;
    public Item wrappedItem;

    /** The screen the item was put on; items inside containers find it through getScreen(). */
    public BaseScreen owner;

    public Attributes style;
    public String styleName;
    public BaseElement view;
    public BorderBase border;

    /** The background; a view may borrow it. */
    public AbstractWidget widget;

    public TextItem label;
    public boolean labelInline;
    public Attributes focusedStyle;
    public Attributes previousLabelStyle;

    public int z;

    private int layout;
    private boolean initialized;
    private boolean styled;
    private boolean visible = true;
    private int fixedHeight = -1;
    private LengthValue minWidth;
    private LengthValue maxWidth;
    private LengthValue minHeight;
    private LengthValue maxHeight;
    private int contentOffsetY;
    private int lastFirst;
    private int lastWidth;
    private int lastHeight;
    private int absX;
    private int absY;
    private AbstractWidget highlight;
    private Hashtable attributes;
    private IdentityArrayList commands;
    private Command2 defaultCommand;
    private ActionHandler listener;

    protected Item() {
        this(null);
    }

    /**
     * The style is applied at the first layout, after the subclass has set its defaults.
     */
    protected Item(Attributes style) {
        this.style = style;
    }

    /**
     * Takes the style: applyStyle reads its values, and the item is laid out again.
     */
    public void setStyle(Attributes style) {
        this.style = style;
        if (style != null) {
            styleName = style.name;
            Attributes focus = (Attributes) style.getObject(1);
            if (focus != null) {
                focusedStyle = focus;
            }
            applyStyle(style, true);
        }
        // only once the values are read, or a paint on another thread lays out without a font
        styled = style != null;
        setInitialized(false);
        repaint();
    }

    /**
     * Reads margins, paddings, sizes, background, border and layout word. With reset false only
     * the values the style holds change; with reset true the others go back to their defaults.
     */
    public void applyStyle(Attributes style, boolean reset) {
        if (reset || style.background != null) {
            widget = style.background;
        }
        if (reset || style.border != null) {
            border = style.border;
        }
        if (style.flags != 0) {
            layout = style.flags;
        }
        marginLeft = length(style, -2, 32712, marginLeft, reset);
        marginRight = length(style, -3, 32712, marginRight, reset);
        marginTop = length(style, -4, 32712, marginTop, reset);
        marginBottom = length(style, -5, 32712, marginBottom, reset);
        paddingLeft = length(style, -7, -6, paddingLeft, reset);
        paddingRight = length(style, -8, -6, paddingRight, reset);
        paddingTop = length(style, -9, -6, paddingTop, reset);
        paddingBottom = length(style, -10, -6, paddingBottom, reset);
        viewX = length(style, -11, -6, viewX, reset);
        viewY = length(style, -6, -6, viewY, reset);
        if (reset || style.getObject(58) != null) {
            minWidth = (LengthValue) style.getObject(58);
        }
        if (reset || style.getObject(59) != null) {
            maxWidth = (LengthValue) style.getObject(59);
        }
        if (reset || style.getObject(144) != null) {
            minHeight = (LengthValue) style.getObject(144);
        }
        if (reset || style.getObject(145) != null) {
            maxHeight = (LengthValue) style.getObject(145);
        }
        Boolean shown = style.getBoolean(311);
        if (shown != null) {
            visible = shown.booleanValue();
        }
        applyContentStyle(style, reset);
    }

    /**
     * The style of the content; here the label's, from key 3.
     */
    public void applyContentStyle(Attributes style, boolean reset) {
        Attributes labelStyle = (Attributes) style.getObject(3);
        if (label != null && labelStyle != null) {
            label.setStyle(labelStyle);
        }
    }

    /**
     * A length in pixels: the value under key, else under all, else the current value (or 0 when
     * reset). Percentages resolve against the screen width.
     */
    private static int length(Attributes style, int key, int all, int current, boolean reset) {
        Object value = style.getObject(key);
        if (value == null) {
            value = style.getObject(all);
        }
        if (value == null) {
            return reset ? 0 : current;
        }
        return ((LengthValue) value).resolve(MainCanvas.getScreenWidth());
    }

    public Attributes getStyle() {
        return style;
    }

    /**
     * The style the item shows while focused: its own (key 1 of its style) or the theme's.
     */
    public Attributes getFocusStyle() {
        Attributes focus = focusedStyle;
        if (focus == null && style != null) {
            focus = (Attributes) style.getObject(1);
        }
        return focus != null ? focus : ThemeStyles.focusedStyle;
    }

    /**
     * Selector name of the item type in the theme, or null.
     */
    protected String getTypeName() {
        return null;
    }

    /**
     * Lays the item out within availWidth (first is the width left on the first line) and marks it
     * initialized. An item without a style takes the theme's style for it first.
     */
    protected void layout(int first, int availWidth, int availHeight) {
        if (style == null) {
            owner = getScreen();
            if (styleName == null) {
                styleName = getTypeName();
            }
            setStyle(ThemeStyles.resolveStyle(this));
        } else if (!styled) {
            setStyle(style);
        }
        lastFirst = first;
        lastWidth = availWidth;
        lastHeight = availHeight;
        if (!visible) {
            width = height = backgroundWidth = backgroundHeight = contentWidth = contentHeight = 0;
            initialized = true;
            return;
        }
        int insets = marginLeft + marginRight + getBorderWidthLeft() + getBorderWidthRight() + paddingLeft + paddingRight;
        int w = availWidth - insets;
        int f = first - insets;
        if (label != null) {
            label.layout(w, w, availHeight);
            if (labelInline) {
                w -= label.width + viewX;
                f -= label.width + viewX;
            }
        }
        contentX = 0;
        layoutSizes(f, w, availHeight);
        updateOuterSize(first, availWidth, availHeight);
        initialized = true;
    }

    /**
     * Sets contentWidth and contentHeight for the given content widths.
     */
    protected abstract void layoutSizes(int first, int availWidth, int availHeight);

    /**
     * Derives the background size and the outer size from the content, label, paddings, border,
     * margins and the size limits of the style. A label above the content stays out of the
     * background and border.
     */
    protected void updateOuterSize(int first, int availWidth, int availHeight) {
        int innerWidth = contentX + contentWidth;
        int innerHeight = contentHeight;
        int labelHeight = 0;
        if (label != null) {
            if (labelInline) {
                innerWidth += label.width + viewX;
                innerHeight = Math.max(innerHeight, label.height);
            } else {
                innerWidth = Math.max(innerWidth, label.width);
                labelHeight = label.height + viewY;
            }
        }
        int room = availWidth - marginLeft - marginRight;
        int insetX = getBorderWidthLeft() + getBorderWidthRight() + paddingLeft + paddingRight;
        int insetY = (border == null ? 0 : border.top + border.bottom) + paddingTop + paddingBottom;
        int w = innerWidth + insetX;
        int h = innerHeight + insetY;
        if ((layout & 0x800) == 0x800) {
            w = room;
        }
        if (minWidth != null) {
            w = Math.max(w, minWidth.resolve(room));
        }
        if (maxWidth != null) {
            w = Math.min(w, maxWidth.resolve(room));
        }
        if (minHeight != null) {
            h = Math.max(h, minHeight.resolve(availHeight));
        }
        if (maxHeight != null) {
            h = Math.min(h, maxHeight.resolve(availHeight));
        }
        // Content that does not fill the height sits at the top, in the middle or at the bottom.
        contentOffsetY = 0;
        int free = h - innerHeight - insetY;
        if (free > 0 && (layout & 0x30) == 0x30) {
            contentOffsetY = free / 2;
        } else if (free > 0 && (layout & 0x20) == 0x20) {
            contentOffsetY = free;
        }
        backgroundWidth = w;
        backgroundHeight = h;
        width = w + marginLeft + marginRight;
        height = fixedHeight >= 0 ? fixedHeight : labelHeight + h + marginTop + marginBottom;
    }

    /**
     * Lays the item out unless it already is for these widths, and returns its width.
     */
    public int measureWidth(int first, int availWidth, int availHeight) {
        if (!initialized || first != lastFirst || availWidth != lastWidth || availHeight != lastHeight) {
            layout(first, availWidth, availHeight);
        }
        return width;
    }

    public int measureHeight(int first, int availWidth, int availHeight) {
        measureWidth(first, availWidth, availHeight);
        return height;
    }

    /** The width of the last layout. */
    public int getPreferredWidth() {
        return width;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Clearing the flag tells the parent container, which then lays out again too.
     */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
        if (!initialized && parent instanceof Container2) {
            ((Container2) parent).notifyItemChanged(this);
        }
    }

    /** Lays the item out again before the next paint and repaints it. */
    public void refresh() {
        setInitialized(false);
        repaint();
    }

    public void repaint() {
        Screen2.repaintCurrent();
    }

    /**
     * Paints the focus highlight, background, border, label and content; an item that is not
     * opaque is painted from its pixel buffer. (x, y) is the top left corner of the margin box, left and right bound the area
     * it may use.
     */
    public void paint(int x, int y, int left, int right, Graphics g) {
        if (!initialized) {
            layout(lastWidth > 0 ? lastFirst : right - left, lastWidth > 0 ? lastWidth : right - left,
                    lastHeight > 0 ? lastHeight : MainCanvas.getScreenHeight());
        }
        if (visible && fadeAlpha < 255 && pixelBuffer == null) {
            pixelBuffer = ImageUtil.getRgbData(this, fadeAlpha);
        }
        absX = x;
        absY = y;
        if (!visible) {
            return;
        }
        if (fadeAlpha < 255) {
            g.drawRGB(pixelBuffer, 0, width, x, y, width, height, true);
            return;
        }
        if (highlight != null) {
            highlight.paint(x, y, width, height, g);
        }
        int bx = x + marginLeft;
        int by = y + marginTop;
        int innerLeft = bx + getBorderWidthLeft() + paddingLeft;
        int innerRight = x + width - marginRight - getBorderWidthRight() - paddingRight;
        if (label != null && !labelInline) {
            label.paint(innerLeft, by, innerLeft, innerRight, g);
            by += label.height + viewY;
        }
        if (widget != null) {
            if (view != null) {
                view.paintBackground(widget, bx, by, backgroundWidth, backgroundHeight, g);
            } else {
                widget.paint(bx, by, backgroundWidth, backgroundHeight, g);
            }
        }
        if (border != null) {
            if (view != null) {
                view.paintBorder(border, bx, by, backgroundWidth, backgroundHeight, g);
            } else {
                border.paint(bx, by, backgroundWidth, backgroundHeight, g);
            }
        }
        if (label != null && labelInline) {
            label.paint(innerLeft, by + (border == null ? 0 : border.top) + paddingTop + contentOffsetY, innerLeft, innerRight, g);
        }
        int cx = x + contentLeft();
        paintContent(cx, y + contentTop(), cx - contentX, innerRight, g);
    }

    /** Offset of the content's left edge from the item's left edge. */
    int contentLeft() {
        return marginLeft + getBorderWidthLeft() + paddingLeft + (label != null && labelInline ? label.width + viewX : 0) + contentX;
    }

    /** Offset of the content's top edge from the item's top edge. */
    int contentTop() {
        return marginTop + (border == null ? 0 : border.top) + paddingTop + contentOffsetY
                + (label != null && !labelInline ? label.height + viewY : 0);
    }

    /**
     * Paints the content with its top left corner at (x, y); left and right bound the content area.
     */
    protected abstract void paintContent(int x, int y, int left, int right, Graphics g);

    /**
     * Animates the background and the item; a changed item adds its area to the region.
     */
    public void update(long now, ClippingRegion region) {
        if (widget != null) {
            widget.onEvent(getScreen(), this, now, region);
        }
        if (advance()) {
            invalidate(region, 0, 0, width, height);
        }
    }

    /** One animation step; true when the item changed. */
    public boolean advance() {
        return false;
    }

    /** Adds the rectangle at (x, y) relative to the item to the region. */
    public void invalidate(ClippingRegion region, int x, int y, int w, int h) {
        region.include(getX() + x, getY() + y, w, h);
    }

    /** Screen position where the item was last painted. */
    public int getX() {
        return absX;
    }

    public int getY() {
        return absY;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The layout word: the style's flags, or the one given at construction. */
    public int getLayout() {
        return layout;
    }

    protected void setLayout(int layout) {
        this.layout = layout;
    }

    public boolean isHCenter() {
        return (layout & 3) == 3;
    }

    public boolean isRight() {
        return (layout & 3) == 2;
    }

    public boolean isVCenter() {
        return (layout & 0x30) == 0x30;
    }

    public boolean isBottom() {
        return (layout & 0x30) == 0x20;
    }

    public int getBorderWidthLeft() {
        return border == null ? 0 : border.left;
    }

    public int getBorderWidthRight() {
        return border == null ? 0 : border.right;
    }

    public void setAppearanceMode(int appearanceMode) {
        this.appearanceMode = appearanceMode;
        repaint();
    }

    /**
     * Takes the focus: the item shows its own focus style (key 1 of its style) if it has one, and
     * the focus highlight (key 79) of that style or else of the given one. Its commands go on the
     * screen. Returns the style it had before.
     */
    protected Attributes focus(Attributes focusStyle, int direction) {
        Attributes old = style;
        Attributes own = focusedStyle != null ? focusedStyle : style == null ? null : (Attributes) style.getObject(1);
        if (own != null && own != style) {
            if (label != null) {
                previousLabelStyle = label.style;
            }
            setStyle(own);
        }
        Attributes shown = own != null ? own : focusStyle;
        highlight = shown == null ? null : (AbstractWidget) shown.getObject(79);
        hasFocus = true;
        showCommands(true);
        repaint();
        return old;
    }

    /**
     * Loses the focus and goes back to the given style.
     */
    protected void defocus(Attributes original) {
        hasFocus = false;
        highlight = null;
        if (original != null && original != style) {
            setStyle(original);
        }
        if (label != null && previousLabelStyle != null) {
            label.setStyle(previousLabelStyle);
            previousLabelStyle = null;
        }
        showCommands(false);
        repaint();
    }

    /**
     * The commands of the focused item are offered on its screen.
     */
    private void showCommands(boolean show) {
        BaseScreen screen = getScreen();
        if (commands == null || screen == null) {
            return;
        }
        for (int i = 0; i < commands.size; i++) {
            if (show) {
                screen.addCommand((Command2) commands.elements[i]);
            } else {
                screen.removeCommand((Command2) commands.elements[i]);
            }
        }
    }

    /** The item is shown. */
    protected void onActivate() {
        if (widget != null) {
            widget.onShow();
        }
    }

    /** The item is hidden; a pending press is dropped. */
    protected void dismiss() {
        pressed = false;
    }

    /**
     * Marks the item pressed; false for an item that cannot be pressed.
     */
    public boolean notifyPressStarted() {
        if (appearanceMode == 0) {
            return false;
        }
        pressed = true;
        repaint();
        return true;
    }

    public void notifyPressEnded() {
        pressed = false;
        repaint();
    }

    /**
     * Tells the screen's item state listener that this item changed.
     */
    public void notifyStateChanged() {
        BaseScreen screen = getScreen();
        if (screen != null) {
            screen.notifyStateListener(this);
        }
    }

    /**
     * A key is pressed: the select key presses an item that has a default command.
     */
    protected boolean handleKey(int keyCode, int gameAction) {
        if (defaultCommand != null && Container2.isSelectKey(keyCode, gameAction)) {
            return notifyPressStarted();
        }
        return false;
    }

    /**
     * A key is released: releasing the select key on a pressed item runs its default command.
     */
    protected boolean handleKeyEvent(int keyCode, int gameAction) {
        if (pressed && Container2.isSelectKey(keyCode, gameAction)) {
            notifyPressEnded();
            return defaultCommand != null && handleCommand(defaultCommand);
        }
        return false;
    }

    /**
     * Whether a repeat of the key is ignored rather than taken as another press: holding the
     * select key presses only once.
     */
    protected boolean isKeyIgnored(int keyCode, int gameAction) {
        return Container2.isSelectKey(keyCode, gameAction);
    }

    /** Pointer events in screen coordinates. */
    protected boolean handlePress(int px, int py) {
        if (defaultCommand != null && contains(px, py)) {
            return notifyPressStarted();
        }
        return false;
    }

    protected boolean handleDrag(int px, int py) {
        return pressed && contains(px, py);
    }

    protected boolean handleRelease(int px, int py) {
        if (!pressed) {
            return false;
        }
        notifyPressEnded();
        if (defaultCommand != null && contains(px, py)) {
            handleCommand(defaultCommand);
        }
        return true;
    }

    /** Whether the screen point lies on the item as it was last painted. */
    protected boolean contains(int px, int py) {
        return px >= absX && py >= absY && px < absX + width && py < absY + height;
    }

    /**
     * Runs one of the item's own commands through its listener; false for any other command.
     */
    protected boolean handleCommand(Command2 command) {
        if (listener == null || commands == null || !commands.containsIdentity(command)) {
            return false;
        }
        listener.handleAction(command, this);
        return true;
    }

    public Object getAttribute(String key) {
        return attributes == null ? null : attributes.get(key);
    }

    /** A null value removes the attribute. */
    public void setAttribute(String key, Object value) {
        if (attributes == null) {
            attributes = new Hashtable();
        }
        if (value == null) {
            attributes.remove(key);
        } else {
            attributes.put(key, value);
        }
    }

    public String getLabel() {
        return label == null ? null : label.getText();
    }

    /**
     * The label is a text item above the content (beside it when labelInline), in the style's label
     * style (key 3) or the theme's; null removes it.
     */
    public void setLabel(String text) {
        if (text == null) {
            label = null;
        } else if (label == null) {
            Attributes labelStyle = style == null ? null : (Attributes) style.getObject(3);
            label = new TextItem(null, text, labelStyle != null ? labelStyle : ThemeStyles.labelStyle);
            label.parent = this;
        } else {
            label.setText(text);
        }
        refresh();
    }

    /**
     * Adds an item command; a plain item becomes interactive. The commands of the focused item are
     * shown on its screen.
     */
    public void addCommand(Command2 command) {
        if (commands == null) {
            commands = new IdentityArrayList();
        }
        if (commands.containsIdentity(command)) {
            return;
        }
        commands.add(command);
        if (appearanceMode == 0) {
            appearanceMode = 3;
        }
        BaseScreen screen = getScreen();
        if (hasFocus && screen != null) {
            screen.addCommand(command);
        }
    }

    public void removeCommand(Command2 command) {
        if (commands == null || !commands.remove(command)) {
            return;
        }
        if (command == defaultCommand) {
            defaultCommand = null;
        }
        BaseScreen screen = getScreen();
        if (hasFocus && screen != null) {
            screen.removeCommand(command);
        }
    }

    /**
     * The command the select key runs; it is added to the item's commands too.
     */
    public void setDefaultCommand(Command2 command) {
        defaultCommand = command;
        if (command != null) {
            addCommand(command);
        }
    }

    /** The receiver of the item's commands. */
    public void setListener(ActionHandler listener) {
        this.listener = listener;
    }

    /** An invisible item takes no room and is not painted. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        refresh();
    }

    /** Fixes the outer height. */
    public void setHeight(int height) {
        fixedHeight = height;
        refresh();
    }

    /** The screen of the item or of its nearest ancestor that has one. */
    public BaseScreen getScreen() {
        for (Item item = this; item != null; item = item.parent) {
            if (item.owner != null) {
                return item.owner;
            }
        }
        return null;
    }

    /** The outermost container above the item (the item itself if it is one). */
    public Container2 getRoot() {
        Container2 root = null;
        for (Item item = this; item != null; item = item.parent) {
            if (item instanceof Container2) {
                root = (Container2) item;
            }
        }
        return root;
    }

    /** Adds the item (and the items in it) to the list. */
    public void collectActive(IdentityArrayList list) {
        list.add(this);
    }

    /** Whether the item holds items that a navigation passes through. */
    public boolean isNavigable() {
        return false;
    }
}
