package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The view of a container: lays out, paints and animates the container's items and moves the
 * focus between them. By default the items are stacked top to bottom; subclasses arrange them
 * otherwise.
 */
public class Effect extends BaseElement {

    /** The focused item and its index, as last handed to selectItem(); -1 when none. */
    protected Item selectedItem;
    protected int selectedIndex = -1;

    /** Appearance the view gives its container: 3 when it holds something to select, else 0. */
    protected int itemKind;

    /** Horizontal scroll offset of the items. */
    protected int paddingX;

    protected int layoutFlags;

    // Subclasses that do not want these switch them off in their constructor.
    protected boolean focusable = true;
    protected boolean autoWidth = true;
    protected boolean transparent = true;
    protected boolean opaque = true;

    protected boolean skipLayout;
    protected boolean laidOut;
    protected boolean suppressRepaint;

    /** Set when the view is shown again, so an animation starts over at the next layout. */
    protected boolean needsRestart;

    /**
     * Stacks the items one below the other, viewY apart, each aligned by its own layout word
     * (centre or right), and sets width and height to the area they take.
     */
    protected void layout(Item item, int first, int availW, int availH) {
        parent = (Container2) item;
        Item[] items = parent.getItems();
        int y = 0;
        int maxWidth = 0;
        for (int i = 0; i < items.length; i++) {
            Item child = items[i];
            int w = child.measureWidth(availW, availW, availH);
            int h = child.measureHeight(availW, availW, availH);
            if (i > 0) {
                y += viewY;
            }
            child.y = y;
            y += h;
            if (w > maxWidth) {
                maxWidth = w;
            }
        }
        // An expanding container takes the whole available width.
        width = isStretched() ? Math.max(maxWidth, availW) : maxWidth;
        height = y;
        for (int i = 0; i < items.length; i++) {
            Item child = items[i];
            int align = child.getLayout() & 3;
            if (align == 3) {
                child.x = (width - child.width) / 2;
            } else if (align == 2) {
                child.x = width - child.width;
            } else {
                child.x = 0;
            }
        }
    }

    /** Paints the container's items within the current clip. */
    protected void paint(int x, int y, int left, int right, Graphics g) {
        paintItems(parent, parent.getItems(), x, y, left, right, g.getClipX(), g.getClipY(),
                g.getClipWidth(), g.getClipHeight(), g);
    }

    /**
     * Paints every item that meets the clip at its place relative to (x, y), the container's
     * focused item last.
     */
    protected void paintItems(Container2 container, Item[] items, int x, int y, int left, int right,
            int clipX, int clipY, int clipWidth, int clipHeight, Graphics g) {
        Item focused = container.focusedItem;
        for (int i = 0; i < items.length; i++) {
            Item item = items[i];
            int itemX = x + item.x;
            int itemY = y + item.y;
            if (item == focused || itemY + item.height < clipY || itemY > clipY + clipHeight
                    || itemX + item.width < clipX || itemX > clipX + clipWidth) {
                continue;
            }
            paintItem(item, i, itemX, itemY, itemX, itemX + item.width, clipX, clipY, clipWidth,
                    clipHeight, g);
        }
        // The focused item goes over the others: an open popup's list reaches below its height.
        if (focused != null) {
            int itemX = x + focused.x;
            paintItem(focused, container.focusedIndex, itemX, y + focused.y, itemX,
                    itemX + focused.width, clipX, clipY, clipWidth, clipHeight, g);
        }
    }

    protected void paintItem(Item item, int index, int x, int y, int left, int right, int clipX,
            int clipY, int clipWidth, int clipHeight, Graphics g) {
        item.paint(x, y, left, right, g);
    }

    /**
     * Returns the next focusable item after the focused one for DOWN or RIGHT, the previous one
     * for UP or LEFT, or null when there is none. The container then focuses it.
     */
    protected Item navigate(int keyCode, int gameAction) {
        int step;
        if (gameAction == Canvas.DOWN || gameAction == Canvas.RIGHT) {
            step = 1;
        } else if (gameAction == Canvas.UP || gameAction == Canvas.LEFT) {
            step = -1;
        } else {
            return null;
        }
        Item[] items = parent.getItems();
        int index = parent.focusedIndex;
        for (int n = 0; n < items.length; n++) {
            index += step;
            if (index < 0 || index >= items.length) {
                if (!parent.wrapAround) {
                    return null;
                }
                index = index < 0 ? items.length - 1 : 0;
            }
            if (items[index].appearanceMode != 0) {
                return items[index];
            }
        }
        return null;
    }

    /**
     * Focuses the item at index with the given style and returns the style it had before.
     */
    public Attributes selectItem(int index, Item item, int dir, Attributes style) {
        selectedIndex = index;
        selectedItem = item;
        return item.focus(style, dir);
    }

    /** Lets the items animate. */
    public void update(long now, ClippingRegion region) {
        Item[] items = parent.getItems();
        for (int i = 0; i < items.length; i++) {
            items[i].update(now, region);
        }
    }

    /** Sets the horizontal scroll offset of the items. */
    protected void scrollBy(int offset) {
        paddingX = offset;
    }

    protected BaseScreen getScreen() {
        return parent.getScreen();
    }

    /** Whether the container's layout word has the expand bit. */
    protected boolean isStretched() {
        return (parent.getLayout() & 0x800) == 0x800;
    }

    /** Called when the container is shown. */
    public void onReset() {
        needsRestart = true;
    }

    /** Drops the selection; the next layout starts afresh. */
    public void release() {
        selectedItem = null;
        selectedIndex = -1;
        laidOut = false;
    }

    /** Called when a key is released; returns whether the view used it. */
    public boolean activate() {
        return false;
    }
}
