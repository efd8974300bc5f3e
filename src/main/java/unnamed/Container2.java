package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * An item holding other items. By default it stacks them top to bottom, viewY apart, each placed
 * by its layout word; a style with columns (key 4, widths in key 5) puts them in a table. A style
 * with a view (key 39) hands layout, painting, navigation and animation to a copy of that view.
 * The arrow keys move the focus between the items that can take it; a container with no parent
 * container scrolls to keep the focused item in view.
 */
public class Container2 extends Item {

    public IdentityArrayList items = new IdentityArrayList();
    public int focusedIndex = -1;
    public Item focusedItem;

    /** Number of items that can take the focus, counted at each layout. */
    public int focusableCount;

    /** When set, the next layout focuses the item at autoFocusIndex (or the first focusable one). */
    public boolean autoFocusEnabled;
    public int autoFocusIndex;

    /** Given at construction: a container emptied by deleteAll focuses its first item again. */
    private boolean focusFirst;

    /** Screen position where the container was last painted. */
    public int paintX;
    public int paintY;

    /** Cleared by SoftKeyPanel for its content and slots, which scroll on all the same. */
    public boolean topLevel = true;

    /** Set while a pointer press that hit an item lasts. */
    public boolean pointerCaptured;

    /** The focus wraps from the last item to the first and back. */
    public boolean wrapAround;
    public boolean selectOnFocus;
    public Command2 selectCommand;

    public Item header;
    public SubMenuItem leftIcon;
    public SubMenuItem rightIcon;
    public Container2 trailingPanel;

    /** Set by expand() while the container is open as a menu. */
    public boolean expanded;

    private int scrollOffset;
    private int targetOffset;
    private int clipHeight;
    private int viewHeight;
    private int columns;
    private String columnWidths;
    private boolean scrollPending;

    /** The style the focused item had before it took the focus. */
    private Attributes itemStyle;

    public Container2(boolean focusFirst) {
        this(focusFirst, (Attributes) null);
    }

    public Container2(boolean focusFirst, Attributes style) {
        super(style);
        autoFocusEnabled = this.focusFirst = focusFirst;
    }

    public Container2(boolean focusFirst, BaseScreen screen) {
        this(focusFirst, (Attributes) null);
        owner = screen;
    }

    public Container2(BaseScreen screen, Attributes style) {
        this(false, style);
        owner = screen;
    }

    /**
     * A height of -1 leaves the height to the items.
     */
    public Container2(String label, boolean focusFirst, Attributes style, int height) {
        this(focusFirst, style);
        setLabel(label);
        setHeight(height);
    }

    /**
     * Besides the item values: the columns (key 4 and 5) and the view (key 39). Each container
     * gets its own view of the style's view class, since a view keeps the state of one container.
     */
    public void applyStyle(Attributes style, boolean reset) {
        super.applyStyle(style, reset);
        Integer count = style.getInteger(4);
        if (reset || count != null) {
            columns = count == null ? 0 : count.intValue();
        }
        if (reset || style.getString(5) != null) {
            columnWidths = style.getString(5);
        }
        Effect theme = style.layout;
        if (theme != null && (view == null || view.getClass() != theme.getClass()) && theme.acceptsParent(this)) {
            try {
                view = (BaseElement) theme.getClass().newInstance();
            } catch (Exception e) {
                view = theme;
            }
            view.parent = this;
            view.owner = this;
        }
        if (view != null) {
            view.applyAttributes(style);
        }
    }

    /**
     * The items keep their own owner; an item without one is laid out in this container's screen.
     */
    public void add(Item item) {
        item.parent = this;
        items.add(item);
        if (item.appearanceMode != 0) {
            appearanceMode = 3;
        }
        notifyItemChanged(item);
        repaint();
    }

    public void addText(String text, Attributes style) {
        add(new TextItem(null, text, style));
    }

    public void insert(int index, Item item) {
        add(item);
        Object[] elements = items.elements;
        System.arraycopy(elements, index, elements, index + 1, items.size - 1 - index);
        elements[index] = item;
        if (focusedIndex >= index) {
            focusedIndex++;
        }
    }

    /**
     * Replaces the item at index; a style, if given, is applied to the new item.
     */
    public void set(int index, Item item, Attributes style) {
        if (index == focusedIndex) {
            focusItem(-1, null, 0, false);
        }
        ((Item) items.elements[index]).parent = null;
        items.elements[index] = item;
        item.parent = this;
        if (style != null) {
            item.setStyle(style);
        }
        notifyItemChanged(item);
        repaint();
    }

    public void removeItem(int index) {
        if (index == focusedIndex) {
            focusItem(-1, null, 0, false);
        } else if (index < focusedIndex) {
            focusedIndex--;
        }
        Item item = (Item) items.removeAt(index);
        item.parent = null;
        notifyItemChanged(item);
        repaint();
    }

    public void removeItem(Item item) {
        int index = indexOf(item);
        if (index != -1) {
            removeItem(index);
        }
    }

    public void deleteAll() {
        focusItem(-1, null, 0, false);
        for (int i = 0; i < items.size; i++) {
            ((Item) items.elements[i]).parent = null;
        }
        items = new IdentityArrayList();
        autoFocusEnabled |= focusFirst;
        scrollOffset = targetOffset = 0;
        refresh();
    }

    public Item getItem(int index) {
        return (Item) items.elements[index];
    }

    public Item[] getItems() {
        Item[] result = new Item[items.size];
        System.arraycopy(items.elements, 0, result, 0, items.size);
        return result;
    }

    public int indexOf(Item item) {
        for (int i = 0; i < items.size; i++) {
            if (items.elements[i] == item) {
                return i;
            }
        }
        return -1;
    }

    public int size() {
        return items.size;
    }

    /** The first item, or null when there is none. */
    public Item firstItem() {
        return items.size == 0 ? null : (Item) items.elements[0];
    }

    public Item getFocusedItem() {
        return focusedItem;
    }

    /** A child changed its size: the container is laid out again, and so are those above it. */
    protected void notifyItemChanged(Item item) {
        setInitialized(false);
    }

    protected void layoutSizes(int first, int availWidth, int availHeight) {
        viewHeight = availHeight;
        Item[] list = getItems();
        if (autoFocusEnabled) {
            int index = autoFocusIndex < list.length && list[autoFocusIndex].appearanceMode != 0
                    ? autoFocusIndex : nextFocusable(-1, 1);
            // Without an item that can take the focus the next layout tries again.
            if (index != -1) {
                autoFocusEnabled = false;
                focusItem(index, list[index], 0, false);
                scrollPending = true;
            }
        }
        if (view != null) {
            view.attach(this, first, availWidth, availHeight);
            // A view wider than the room (a scrolling row) is clipped to it.
            contentWidth = Math.min(view.width, availWidth);
            contentHeight = view.height;
        } else if (columns > 1) {
            layoutTable(list, availWidth, availHeight);
        } else {
            int top = 0;
            int maxWidth = 0;
            for (int i = 0; i < list.length; i++) {
                Item item = list[i];
                item.measureWidth(availWidth, availWidth, availHeight);
                if (i > 0 && item.height > 0) {
                    top += viewY;
                }
                item.y = top;
                top += item.height;
                maxWidth = Math.max(maxWidth, item.width);
            }
            if ((getLayout() & 0x800) == 0x800) {
                maxWidth = Math.max(maxWidth, availWidth);
            }
            for (int i = 0; i < list.length; i++) {
                list[i].x = align(list[i], maxWidth);
            }
            contentWidth = maxWidth;
            contentHeight = top;
        }
        // An item with nothing in it (an empty bar) cannot take the focus.
        focusableCount = 0;
        for (int i = 0; i < list.length; i++) {
            if (list[i].appearanceMode != 0 && list[i].contentHeight > 0) {
                focusableCount++;
            }
        }
        if (focusableCount > 0) {
            appearanceMode = 3;
        }
        if (scrollPending && !(parent instanceof Container2)) {
            scrollPending = false;
            revealFocus();
        }
    }

    /**
     * Puts the items in rows of columns cells. Widths come from key 5 ("equal" or a comma list of
     * lengths such as "15%,70%,15%"); each item is aligned in its cell by its layout word.
     */
    private void layoutTable(Item[] list, int availWidth, int availHeight) {
        int[] widths = new int[columns];
        int room = availWidth - (columns - 1) * viewX;
        String[] parts = columnWidths == null ? null : DisplayHelper.split(columnWidths, ',');
        for (int c = 0; c < columns; c++) {
            if (parts != null && parts.length == columns) {
                widths[c] = new LengthValue(parts[c].trim()).resolve(room);
            } else {
                widths[c] = room / columns;
            }
        }
        int rows = (list.length + columns - 1) / columns;
        int[] rowHeights = new int[rows];
        for (int i = 0; i < list.length; i++) {
            int c = i % columns;
            list[i].measureWidth(widths[c], widths[c], availHeight);
            rowHeights[i / columns] = Math.max(rowHeights[i / columns], list[i].height);
        }
        int top = 0;
        int right = 0;
        for (int i = 0; i < list.length; i++) {
            Item item = list[i];
            int c = i % columns;
            int row = i / columns;
            if (c == 0 && row > 0) {
                top += rowHeights[row - 1] + viewY;
            }
            int left = 0;
            for (int k = 0; k < c; k++) {
                left += widths[k] + viewX;
            }
            item.x = left + align(item, widths[c]);
            item.y = top;
            if (item.isVCenter()) {
                item.y += (rowHeights[row] - item.height) / 2;
            } else if (item.isBottom()) {
                item.y += rowHeights[row] - item.height;
            }
            right = Math.max(right, left + widths[c]);
        }
        contentWidth = right;
        contentHeight = rows == 0 ? 0 : top + rowHeights[rows - 1];
    }

    private static int align(Item item, int width) {
        if (item.isHCenter()) {
            return (width - item.width) / 2;
        }
        if (item.isRight()) {
            return width - item.width;
        }
        return 0;
    }

    public void paint(int x, int y, int left, int right, Graphics g) {
        paintX = x;
        paintY = y;
        super.paint(x, y, left, right, g);
    }

    protected void paintContent(int x, int y, int left, int right, Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        if (this.clipHeight > 0) {
            g.clipRect(clipX, y, clipWidth, this.clipHeight);
        }
        if (view != null) {
            view.paint(x, y + scrollOffset, left, right, g);
        } else {
            int top = g.getClipY();
            int bottom = top + g.getClipHeight();
            Item[] list = getItems();
            for (int i = 0; i < list.length; i++) {
                Item item = list[i];
                int itemX = x + item.x;
                int itemY = y + scrollOffset + item.y;
                if (item != focusedItem && itemY < bottom && itemY + item.height > top) {
                    item.paint(itemX, itemY, itemX, itemX + item.width, g);
                }
            }
            // The focused item goes over the others: an open popup's list reaches below its height.
            if (focusedItem != null) {
                int itemX = x + focusedItem.x;
                focusedItem.paint(itemX, y + scrollOffset + focusedItem.y, itemX, itemX + focusedItem.width, g);
            }
        }
        if (this.clipHeight > 0) {
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Focuses the item at index (null item: none) and takes the focus from the one that had it.
     * With force an item that has the focus takes it again.
     */
    public void focusItem(int index, Item item, int direction, boolean force) {
        if (item == focusedItem && !force) {
            return;
        }
        if (focusedItem != null) {
            focusedItem.defocus(itemStyle);
        }
        focusedIndex = index;
        focusedItem = item;
        itemStyle = null;
        if (item == null) {
            return;
        }
        if (view != null) {
            itemStyle = ((Effect) view).selectItem(index, item, direction, item.getFocusStyle());
        } else {
            itemStyle = item.focus(item.getFocusStyle(), direction);
        }
        Container2 root = this;
        while (root.parent instanceof Container2) {
            root = (Container2) root.parent;
        }
        if (root.isInitialized()) {
            root.revealFocus();
        } else {
            root.scrollPending = true;
        }
    }

    public void setFocusIndex(int index) {
        focusItem(index, index == -1 ? null : getItem(index), 0, false);
    }

    /**
     * Scrolls so that the innermost focused item (or the part of it it asks for) is in view; a
     * closed popup group is shown as a whole, whatever entry its list last highlighted.
     */
    private void revealFocus() {
        Item item = focusedItem;
        while (item instanceof Container2 && ((Container2) item).focusedItem != null
                && !(item instanceof ChoiceGroup && ((ChoiceGroup) item).isClosedPopup())) {
            item = ((Container2) item).focusedItem;
        }
        if (item != null) {
            scrollToItem(boundsOf(item), item, 0, false);
        }
    }

    /**
     * Bounds {x, y, width, height} of an item inside this container, relative to its content area
     * before scrolling. An item that names an internal area gives that area.
     */
    public int[] boundsOf(Item item) {
        int bx = 0;
        int by = 0;
        for (Item i = item; i != this && i != null; i = i.parent) {
            bx += i.x;
            by += i.y;
            if (i.parent != this && i.parent != null) {
                bx += i.parent.contentLeft();
                by += i.parent.contentTop() + (i.parent instanceof Container2 ? ((Container2) i.parent).scrollOffset : 0);
            }
        }
        if (item.internalY != -9999) {
            return new int[] {bx + item.contentLeft() + item.internalX, by + item.contentTop() + item.internalY,
                    item.internalWidth, item.internalHeight};
        }
        return new int[] {bx, by, item.width, item.height};
    }

    /**
     * Scrolls so that the bounds lie within the visible height; with force their top goes to the
     * top of the view.
     */
    public void scrollToItem(int[] bounds, Item item, int direction, boolean force) {
        int visible = clipHeight > 0 ? clipHeight : viewHeight;
        int offset = scrollOffset;
        if (force || bounds[1] + offset < 0 || bounds[3] > visible) {
            offset = -bounds[1];
        } else if (bounds[1] + bounds[3] + offset > visible) {
            offset = visible - bounds[1] - bounds[3];
        }
        setScrollOffset(offset, true);
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * Sets the vertical scroll offset (0 or negative), kept within the laid out content; smooth
     * moves there step by step in update().
     */
    public void setScrollOffset(int offset, boolean smooth) {
        int visible = clipHeight > 0 ? clipHeight : viewHeight;
        if (isInitialized() && offset < visible - contentHeight) {
            offset = visible - contentHeight;
        }
        if (offset > 0) {
            offset = 0;
        }
        targetOffset = offset;
        if (!smooth) {
            scrollOffset = offset;
        }
        repaint();
    }

    /** Caps the visible height; 0 shows all. */
    public void setClipHeight(int height) {
        clipHeight = height;
    }

    /**
     * Up and down (and left and right in a table or a view) move the focus; the focused item gets
     * the key first. A container without a parent scrolls when nothing takes the focus further.
     */
    protected boolean handleKey(int keyCode, int gameAction) {
        if (focusedItem != null && focusedItem.handleKey(keyCode, gameAction)) {
            return true;
        }
        Item next = null;
        if (view != null) {
            next = ((Effect) view).navigate(keyCode, gameAction);
        } else {
            int step = 0;
            if (gameAction == Canvas.DOWN) {
                step = columns > 1 ? columns : 1;
            } else if (gameAction == Canvas.UP) {
                step = columns > 1 ? -columns : -1;
            } else if (columns > 1 && gameAction == Canvas.RIGHT) {
                step = 1;
            } else if (columns > 1 && gameAction == Canvas.LEFT) {
                step = -1;
            }
            int index = step == 0 ? -1 : nextFocusable(focusedIndex, step);
            if (index != -1) {
                next = getItem(index);
            }
        }
        if (next != null) {
            if (next != focusedItem) {
                focusItem(indexOf(next), next, gameAction, false);
            }
            return true;
        }
        if (parent != null || (gameAction != Canvas.DOWN && gameAction != Canvas.UP)) {
            return false;
        }
        int before = targetOffset;
        int step = viewHeight / 3;
        setScrollOffset(targetOffset + (gameAction == Canvas.DOWN ? -step : step), true);
        return targetOffset != before;
    }

    /**
     * Index of the next item from index in steps of step that can take the focus, wrapping only
     * with wrapAround; -1 if none. Index -1 starts before the first item (or after the last).
     */
    private int nextFocusable(int index, int step) {
        int count = items.size;
        if (index == -1) {
            index = step > 0 ? -1 : count;
            step = step > 0 ? 1 : -1;
        }
        for (int n = 0; n < count; n++) {
            index += step;
            if (index < 0 || index >= count) {
                if (!wrapAround) {
                    return -1;
                }
                index = index < 0 ? count - 1 : 0;
            }
            if (getItem(index).appearanceMode != 0) {
                return index;
            }
        }
        return -1;
    }

    /** A key release goes to the view and the focused item. */
    protected boolean handleKeyEvent(int keyCode, int gameAction) {
        boolean used = view != null && ((Effect) view).activate();
        if (focusedItem != null && focusedItem.handleKeyEvent(keyCode, gameAction)) {
            return true;
        }
        return super.handleKeyEvent(keyCode, gameAction) || used;
    }

    /** The focused item decides whether a repeat counts. */
    protected boolean isKeyIgnored(int keyCode, int gameAction) {
        return focusedItem != null ? focusedItem.isKeyIgnored(keyCode, gameAction) : super.isKeyIgnored(keyCode, gameAction);
    }

    /**
     * A press on an item focuses it and goes to it.
     */
    protected boolean handlePress(int px, int py) {
        Item[] list = getItems();
        for (int i = 0; i < list.length; i++) {
            Item item = list[i];
            if (item.contains(px, py)) {
                if (item.appearanceMode != 0) {
                    focusItem(i, item, 0, false);
                }
                pointerCaptured = true;
                return item.handlePress(px, py) || item.appearanceMode != 0;
            }
        }
        return super.handlePress(px, py);
    }

    protected boolean handleDrag(int px, int py) {
        return (focusedItem != null && focusedItem.handleDrag(px, py)) || super.handleDrag(px, py);
    }

    protected boolean handleRelease(int px, int py) {
        pointerCaptured = false;
        return (focusedItem != null && focusedItem.handleRelease(px, py)) || super.handleRelease(px, py);
    }

    /**
     * The focused item gets the command first.
     */
    protected boolean handleCommand(Command2 command) {
        return (focusedItem != null && focusedItem.handleCommand(command)) || super.handleCommand(command);
    }

    /**
     * Takes the focus: the view is shown, and the first focusable item (the last one when coming
     * from below) takes the focus unless one has it.
     */
    protected Attributes focus(Attributes focusStyle, int direction) {
        Attributes old = super.focus(focusStyle, direction);
        if (view != null) {
            view.show(style, direction);
        }
        if (focusedItem == null) {
            int index = nextFocusable(-1, direction == Canvas.UP ? -1 : 1);
            if (index != -1) {
                focusItem(index, getItem(index), direction, false);
            }
        }
        return old;
    }

    protected void defocus(Attributes original) {
        focusItem(-1, null, 0, false);
        super.defocus(original);
        if (view != null) {
            view.hide(style);
        }
    }

    protected void onActivate() {
        super.onActivate();
        if (view != null) {
            ((Effect) view).onReset();
        }
        Item[] list = getItems();
        for (int i = 0; i < list.length; i++) {
            list[i].onActivate();
        }
    }

    protected void dismiss() {
        super.dismiss();
        Item[] list = getItems();
        for (int i = 0; i < list.length; i++) {
            list[i].dismiss();
        }
    }

    /** Hides the container and releases what its view holds. */
    public void dispose() {
        dismiss();
        if (view != null) {
            ((Effect) view).release();
        }
    }

    /** The screen size changed. */
    public void resize(int width, int height) {
        setInitialized(false);
    }

    /**
     * The view, or each item, animates; a smooth scroll moves one step.
     */
    public void update(long now, ClippingRegion region) {
        super.update(now, region);
        if (view != null) {
            view.update(now, region);
        } else {
            Item[] list = getItems();
            for (int i = 0; i < list.length; i++) {
                list[i].update(now, region);
            }
        }
    }

    public boolean advance() {
        if (scrollOffset == targetOffset) {
            return false;
        }
        int step = (targetOffset - scrollOffset) / 3;
        if (step == 0) {
            step = targetOffset > scrollOffset ? 1 : -1;
        }
        scrollOffset += step;
        return true;
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (!visible) {
            expanded = false;
        }
    }

    /** Opens the container as a menu. */
    public void expand() {
        expanded = true;
        setVisible(true);
    }

    public void collectActive(IdentityArrayList list) {
        super.collectActive(list);
        Item[] items = getItems();
        for (int i = 0; i < items.length; i++) {
            items[i].collectActive(list);
        }
    }

    public boolean isNavigable() {
        return true;
    }

    /**
     * The select key: FIRE, but not the digit 5, which picks entries.
     */
    public static boolean isSelectKey(int keyCode, int gameAction) {
        return gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5;
    }
}
