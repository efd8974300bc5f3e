package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Arranges the host's items in a row around the focused item. The focused item keeps its full
 * size. Side items shrink and fade with their ring distance from the focus, and update() moves
 * positions, sizes and alpha a step at a time towards their targets.
 */
public final class CarouselLayout extends Effect
{
    /** Minimum change in position per tick for each item. */
    private int minStep = 2;

    /** Maximum change in position per tick for each item, or -1 for no limit. */
    private int maxStep = -1;

    // Positions the items move towards, set on selection.
    private int[] currentY;

    // Computed layout positions, relative to the focus at baseIndex.
    private int[] targetY;

    // Vertical positions the items move towards, set on selection.
    private int[] currentZ;

    // Computed vertical layout positions.
    private int[] targetZ;

    // Whether the item labels are shown in a caption.
    private boolean showCaption = true;

    // Whether the child elements should wrap around.
    private boolean wrapAround = true;

    // Original labels of the items.
    private String[] labels;

    // Label shown below the focus item, cycling together with focus.
    private transient TextItem caption;

    // Buffers for fast image scaling.
    private transient int[][] rawImages;
    private int[] rawWidths;
    private transient int[][] scaledImages;
    private int[] scaledWidths;
    private int[] scaledHeights;

    // Scaling of unfocused items. 100 = 1.0; 50 = 0.5; 120 = 1.2
    private int sideScale = 50;

    // Scaling of the outermost items; items between are interpolated from sideScale.
    private int centerScale;

    // Alpha level of the items close to the focus.
    private int maxAlpha = 200;

    // Alpha level towards which the items farthest from the focus fade.
    private int minAlpha = 120;

    // Gives the target alpha level for each item.
    private int[] targetAlpha;

    // Gives the current alpha level for scaled icons.
    private int[] currentAlpha;

    // Used in selectItem() to recalculate indices to targetY.
    private int baseIndex;

    // Decoration for the selected item.
    private transient AbstractWidget decoration;

    // Border indicating the active item.
    private BorderBase indicator;

    // Attributes of selected item from the last selectItem(), used in layout.
    private Attributes pendingStyle;

    // Direction argument of the last selectItem() that was deferred until layout.
    private int pendingDirection;

    // Width of the focused item.
    private int focusSize;

    // The max item height.
    private int maxHeight;

    // When true, labels are mapped into the title of the container.
    private boolean externalCaption;

    // Number of items (counting both directions) which will be drawn, or 0 for all.
    private int visibleLimit;

    // Sync lock for concurrent access.
    private Object lock = new Object();

    public CarouselLayout()
    {
        this.transparent = false;
        this.opaque = false;
    }

    // Changes positions and images in steps for smooth animation.
    public final void update(long delta, ClippingRegion repaintRegion)
    {
        super.update(delta, repaintRegion);
        synchronized (this.lock)
        {
            // layout not started yet
            if (this.scaledWidths == null)
            {
                // scaledWidths is null before the first layout and after release(), so nothing is
                // animated until layout() runs.
                return;
            }

            boolean changed = false;
            if (this.currentY != null)
            {
                Item[] items = this.parent.getItems();
                int length = items.length;
                int visible = length;
                if (this.visibleLimit != 0)
                {
                    // The limit counts both directions, so half of it applies to each side.
                    visible = this.visibleLimit >> 1;
                }
                for (int i = 0; i < length; i++)
                {
                    int target = this.currentY[i];
                    Item item = items[i];
                    int size = item.width >> 1;

                    // Reducing the distance by one gives both direct neighbours exactly sideScale.
                    // The scale then moves towards centerScale at half the ring. Example: 8 items,
                    // sideScale 50, centerScale 30, ring distance 3: 50 + (-20) * 2 / 4 = 40. A
                    // single item divides by 1.
                    int dist = circularDistance(i, this.selectedIndex, length);
                    if (dist != 0)
                    {
                        dist--;
                    }
                    int scale = this.sideScale + (this.centerScale - this.sideScale) * dist / Math.max(1, length >> 1);

                    if (i != this.selectedIndex)
                    {
                        // The focused item always keeps its full size.
                        size = (size * scale) / 100;
                    }

                    // currentY holds item centres, while x is the left edge, so the half size
                    // is added here and taken off again after stepping.
                    int center = item.x + size;
                    if (center != target)
                    {
                        changed = true;
                        item.x = stepTowards(center, target) - size;
                    }

                    if (this.currentZ != null)
                    {
                        size = item.height >> 1;
                        if (i != this.selectedIndex)
                        {
                            size = (size * scale) / 100;
                        }
                        center = item.y + size;
                        target = this.currentZ[i];
                        if (center != target)
                        {
                            changed = true;
                            item.y = stepTowards(center, target) - size;
                        }
                    }

                    // Items at or beyond the visible range keep their current alpha and size.
                    if (dist < visible)
                    {
                        boolean intensityChanged = false;
                        int intensity = this.currentAlpha[i];
                        int middle = this.targetAlpha[i];

                        if (intensity != middle)
                        {
                            intensityChanged = true;

                            // Alpha uses the same stepping as positions, so it moves at least
                            // minStep per tick.
                            intensity = stepTowards(intensity, middle);
                            this.currentAlpha[i] = intensity;
                        }

                        boolean scaleChanged = false;
                        if (scale != 100)
                        {
                            int scaledWidth = this.scaledWidths[i];
                            int targetWidth = i == this.selectedIndex ? this.rawWidths[i] : (this.rawWidths[i] * scale) / 100;
                            // A far item is rescaled only when it is off by more than 5 percent.
                            // Example: target 40, current 42: 2 * 100 / 40 = 5, which is not above
                            // 5, so the item stays as it is.
                            if (scaledWidth != targetWidth)
                            {
                                // Always scale close items and the focus item; far items only
                                // when the difference is more than 5 percent.
                                if (dist < length >> 2 || i == this.selectedIndex
                                    || Math.abs(scaledWidth - targetWidth) * 100 / targetWidth > 5)
                                {
                                    changed = true;
                                    scaleChanged = true;

                                    int[] rawBuffer = this.rawImages[i];
                                    int rawWidth = this.rawWidths[i];
                                    // The buffer is read as rows of rawWidth pixels, so the height
                                    // follows from its length.
                                    int rawHeight = rawBuffer.length / rawWidth;

                                    int scaledWidthLoc = stepTowards(scaledWidth, targetWidth);
                                    // The height is derived from the width to keep the raw aspect
                                    // ratio.
                                    int scaledHeightLoc = scaledWidthLoc * rawHeight / rawWidth;

                                    // The current alpha is handed to the scaler, so fading and
                                    // resizing happen in one pass. This is why the separate fade
                                    // below runs only when no rescale took place.
                                    PixelUtil.scaleImage(intensity, rawBuffer, scaledWidthLoc, scaledHeightLoc, rawWidth, rawHeight, this.scaledImages[i]);
                                    this.scaledWidths[i] = scaledWidthLoc;
                                    this.scaledHeights[i] = scaledHeightLoc;
                                }
                            }
                        }

                        // The scaler already applied this alpha when the item was rescaled.
                        if (intensityChanged && !scaleChanged)
                        {
                            changed = true;
                            int[] b = this.scaledImages[i];
                            for (int j = 0; j < b.length; j++)
                            {
                                // Every pixel that is not transparent takes the level, so the
                                // alpha rises as well as falls (the raw pixels are opaque or
                                // transparent).
                                if ((b[j] & 0xFF000000) != 0)
                                {
                                    b[j] = (b[j] & 0x00FFFFFF) | (intensity << 24);
                                }
                            }
                        }
                    }
                }
            }

            // Update caption.
            if (this.showCaption && this.caption != null)
            {
                changed |= this.caption.advance();
            }
            if (this.decoration != null)
            {
            }

            if (changed)
            {
                // The repaint area is grown by 10 pixels on every side of the host bounds.
                repaintRegion.include(this.parent.getX() - 10, this.parent.getY() - 10,
                                      this.parent.width + 20, this.parent.height + 20);
            }
        }
    }

    /**
     * Computes the distance between two items in an array, considering a cyclic arrangement.
     *
     * @param  index1 The first index.
     * @param  index2 The second index.
     * @param  length The array length.
     * @return        The distance, which is never negative.
     */
    private static int circularDistance(int index1, int index2, int length)
    {
        // both are on the same place, distance is 0
        if (index1 == index2)
        {
            return 0;
        }

        // Example: 10 items, indices 1 and 8: min(10 - 8 + 1, 8 - 1) = 3, taking the way round the
        // end.
        int min;
        int max;
        if (index2 > index1)
        {
            max = index2;
            min = index1;
        }
        else
        {
            max = index1;
            min = index2;
        }
        // the shorter way may wrap around the end of the array
        return Math.min(length - max + min, max - min);
    }

    // Progresses a value between two points.
    private int stepTowards(int pos, int target)
    {
        // Each tick covers a third of the remaining gap, at least minStep and at most maxStep. The
        // result never passes the target, and equal inputs return the target. Example: 0 towards
        // 30 with minStep 2 gives 10, then 16, then 20.
        int step = Math.max(this.minStep, Math.abs(pos - target) / 3);
        if (this.maxStep != -1 && step > this.maxStep)
        {
            step = this.maxStep;
        }
        if (pos < target)
        {
            pos += step;
            if (pos > target)
            {
                pos = target;
            }
        }
        else
        {
            pos -= step;
            if (pos < target)
            {
                pos = target;
            }
        }
        return pos;
    }

    // Computes the position of all items in the carousel.
    protected final void layout(Item parent, int availableHeight, int availableWidth1,
                                     int availableWidth2)
    {
        // clear flags
        this.skipLayout = false;
        this.laidOut = true;

        // store handle to host
        this.parent = (Container2) parent;

        // fetch active item
        Item[] items = this.parent.getItems();
        int length = items.length;
        // Picked once. It uses the host's focus if there is one, otherwise the first item.
        if (this.selectedIndex == -1 && length != 0)
        {
            if (this.parent.focusedIndex != -1)
            {
                this.selectedIndex = this.parent.focusedIndex;
            }
            else
            {
                this.selectedIndex = 0;
            }
            this.selectedItem = items[this.selectedIndex];
            this.pendingStyle = this.selectedItem.getFocusStyle();
        }

        // positions are still valid for this number of items
        if (this.targetY != null && this.targetY.length == length && this.rawImages != null)
        {
            // Only a change in item count rebuilds the layout. release() clears targetY to force a
            // rebuild, and read() leaves the image buffers, which are not stored, to rebuild.
            return;
        }

        if (this.showCaption && this.caption == null && !this.externalCaption)
        {
            // An internal caption is created only when labels are not mapped to the title.
            this.caption = new TextItem(null, null);
        }
        if (this.showCaption && (this.labels == null || this.labels.length != length))
        {
            this.labels = new String[length];
        }

        int width = 0;
        int height = 0;
        boolean anyExtra = false;
        this.rawImages = new int[length][];
        this.rawWidths = new int[length];
        this.scaledImages = new int[length][];
        this.scaledWidths = new int[length];
        this.scaledHeights = new int[length];
        for (int i = 0; i < length; i++)
        {
            Item c = items[i];

            if (this.showCaption)
            {
                // Grab labels from items, and clear label.
                String label = c.getLabel();
                if (label != null)
                {
                    this.labels[i] = label;
                    // The label moves into the carousel and is cleared on the item. A later
                    // rebuild therefore finds only labels set since then. Buttons keep their text
                    // and just hide it.
                    c.setLabel(null);
                }
                else if (c instanceof Button)
                {
                    Button b = (Button) c;
                    label = b.getText();
                    if (label != null)
                    {
                        this.labels[i] = label;
                        b.setLabelVisible(false);
                    }
                }
            }

            int w = c.measureWidth(availableHeight, availableWidth1, availableWidth2);
            int h = c.measureHeight(availableHeight, availableWidth1, availableWidth2);
            int[] buf = ImageUtil.getRgbData(c, 255);

            // 1. Store raw icons.
            this.rawImages[i] = buf;
            this.rawWidths[i] = w;

            // 2. Create faded and scaled buffers.
            if (this.sideScale == 100)
            {
                // No copy is made here. The scaled slot refers to the raw array itself, so
                // in-place alpha changes in update() reach both.
                this.scaledImages[i] = buf;
                this.scaledWidths[i] = w;
                this.scaledHeights[i] = h;
            }
            else
            {
                int sw = (w * this.sideScale) / 100;
                int sh = (h * this.sideScale) / 100;
                int p = this.minAlpha;

                // The buffer is allocated at the raw size so later steps, up to full raw width,
                // fit without reallocating.
                this.scaledImages[i] = new int[buf.length];
                // Side images start faded to minAlpha, the same level selectItem() sets as the
                // starting alpha.
                PixelUtil.scaleImage(p, buf, sw, sh, w, h, this.scaledImages[i]);

                this.scaledWidths[i] = sw;
                this.scaledHeights[i] = sh;
            }

            if (c.extra != 0)
            {
                anyExtra = true;
            }

            if (w > width)
            {
                width = w;
            }
            if (h > height)
            {
                height = h;
            }
        }
        this.maxHeight = height;

        if (anyExtra)
        {
            this.layoutFlags = 0x01 | 0x02;
        }
        else
        {
            this.layoutFlags = 0x00;
        }

        // calc new screen positions
        if (length != 0)
        {
            this.targetY = new int[length];
            // The focus is centred on availableWidth1, which serves as the length of the row.
            // baseIndex records the index the slots were computed around, for the rotation in
            // selectItem().
            this.targetY[this.selectedIndex] = availableWidth1 >> 1;
            this.baseIndex = this.selectedIndex;

            // These fallbacks apply when every item measured zero.
            if (width == 0)
            {
                width = availableWidth1;
            }
            if (height == 0)
            {
                height = availableWidth2;
            }

            // The area needed with current scaling values.
            int accumulatedY = width + (width * this.sideScale) / 100 * (length - 1) // sides
                               + (length - 1) * this.viewX;                        // gaps

            // Apply a pending focus style before measuring the focused item.
            if (this.pendingStyle != null && this.selectedItem != null)
            {
                // The pending focus style is applied first, so focusSize is measured with the
                // style it will be shown in.
                this.selectedItem.focus(this.pendingStyle, this.pendingDirection);
                this.focusSize = this.selectedItem.measureWidth(availableWidth1, availableWidth1, height);
                this.selectedItem.x = (availableWidth1 - this.focusSize) >> 1;
            }
            else if (this.focusSize == 0)
            {
                this.focusSize = width;
            }

            // Space from the edge to the focused item, used for the side items.
            int span;
            // When the row is wider than the space and wraps, or narrower and isStretched() is
            // true, the sides are spread over the full width. Otherwise they span only the
            // accumulated size. Example: width 40, sideScale 50, 5 items, spacing 4: accumulatedY
            // = 40 + 20 * 4 + 4 * 4 = 136.
            if ((accumulatedY > availableWidth1 && this.wrapAround)
                    || (accumulatedY < availableWidth1 && isStretched()))
            {
                span = ((availableWidth1 - this.focusSize) >> 1) - this.viewX;
            }
            else
            {
                span = ((accumulatedY - this.focusSize) >> 1) - this.viewX;
            }
            // step between items in 1/256 units; a single item has no step
            int step = (span << 8) / Math.max(1, length - 1);

            // calc start & end index
            int beforeCenter = this.selectedIndex - 1;
            // (length - 1) >> 1 items go before the focus and length >> 1 behind it, so with an
            // even count the extra item goes behind. Example: 6 items gives 2 before and 3 behind.
            int stopBefore = (length - 1) >> 1;

            // items before the focus
            int edge = span;
            // step is 8.8 fixed point. Example: span 60, 5 items: step = 15360 / 4 = 3840, and i =
            // 2 moves 7680 >>> 8 = 30 pixels, plus 2 spacings. The first item sits exactly at
            // span.
            for (int i = 0; i < stopBefore; i++)
            {
                if (beforeCenter < 0)
                {
                    beforeCenter = length - 1;
                }
                this.targetY[beforeCenter] = edge - ((i * step) >>> 8) - i * this.viewX;
                beforeCenter--;
            }

            // items behind the focus
            int behindCenter = this.selectedIndex + 1;
            int stopBehind = length >> 1;
            // The side behind the focus mirrors span from the far edge, less half a spacing.
            edge = availableWidth1 - span - (this.viewX >> 1);
            for (int i = 0; i < stopBehind; i++)
            {
                if (behindCenter >= length)
                {
                    behindCenter = 0;
                }
                this.targetY[behindCenter] = edge + ((i * step) >>> 8) + i * this.viewX;
                behindCenter++;
            }
        }

        // calc item position, including sizes
        for (int i = 0; i < length; i++)
        {
            Item item = items[i];

            int dist = circularDistance(i, this.selectedIndex, length);
            if (dist != 0)
            {
                dist--;
            }

            int w = item.measureWidth(availableWidth1, availableWidth1, availableWidth2) >> 1;
            int h = item.measureHeight(availableWidth1, availableWidth1, availableWidth2) >> 1;

            if (i != this.selectedIndex)
            {
                // Same scale formula as update(), so the first animation step starts from matching
                // positions.
                int scale = this.sideScale + (this.centerScale - this.sideScale) * dist / (length >> 1);
                w = (w * scale) / 100;
                h = (h * scale) / 100;
            }

            item.x = this.targetY[i] - w;

            if (this.targetZ != null)
            {
                item.y = this.targetZ[i] - h;
            }
        }

        // Forward old options to new focus item.
        if (this.pendingStyle != null)
        {
            // targetY now matches the item count, so this call is no longer deferred. It replays
            // the selection stored while positions were stale.
            selectItem(this.selectedIndex, this.selectedItem, this.pendingDirection,
                       this.pendingStyle);
            // The focused item is placed at full size, unlike the scaled side items above.
            this.selectedItem.x = this.targetY[this.selectedIndex] - (this.selectedItem.measureWidth(availableWidth1, availableWidth1, availableWidth2)
                               >> 1);

            if (this.targetZ != null)
            {
                this.selectedItem.y = this.targetZ[this.selectedIndex] - (this.selectedItem.measureHeight(availableWidth1, availableWidth1, availableWidth2) >> 1);
            }

            // discard
            this.pendingStyle = null;
        }

        this.width = availableWidth1;
        // The caption height is added below the tallest item.
        this.height = (this.caption == null) ? this.maxHeight : this.maxHeight + this.caption.measureHeight(
                                 availableWidth1, availableWidth1, availableWidth2);
        if (!this.suppressRepaint)
        {
            // This registers the host for animation ticks unless repaint is suppressed.
            RepaintThread.addListener(this.parent);
        }
    }

    /** {@inheritDoc} */
    public final void hide(Attributes style)
    {
        super.hide(style);
        RepaintThread.addListener(this.parent);
    }

    /** {@inheritDoc} */
    public final void show(Attributes style, int timeout)
    {
        super.show(style, timeout);
        RepaintThread.removeListener(this.parent);
    }

    // Notification that a new item is selected.
    public final Attributes selectItem(int index, Item c, int direction, Attributes style)
    {
        // check if items have been added or removed
        if (this.targetY == null || this.targetY.length != this.parent.size())
        {
            // The item count changed since the last layout. The selection is stored and applied by
            // layout(), which also resets the positions.
            this.pendingStyle = style;
            this.pendingDirection = direction;
            this.selectedIndex = index;
            this.selectedItem = c;
            return c.getStyle();
        }

        // flip positions
        int distance = this.baseIndex - index;
        Item[] items = this.parent.getItems();
        int[] pos = null;
        int[] zpos = null;
        int[] alpha = null;
        int[] startAlpha = null;

        // Do not recreate position buffers, as values may have been
        // initialized already.
        if (this.currentY != null && this.currentY.length == items.length)
        {
            // The existing arrays are reused and overwritten in place, so this object keeps the
            // same array references.
            pos = this.currentY;
            if (this.targetZ != null)
            {
                zpos = this.currentZ;
            }
            alpha = this.targetAlpha;
            startAlpha = this.currentAlpha;
        }
        else
        {
            // (1) new pos, (2) new zpos, (3) new target alpha, (4) new current alpha
            pos = new int[items.length];
            if (this.targetZ != null)
            {
                zpos = new int[items.length];
            }
            alpha = new int[items.length];
            startAlpha = new int[items.length];
        }

        // pos is sized from getItems(), while the check above used host.size(). On a mismatch the
        // call returns without moving anything.
        if (this.targetY.length != pos.length)
        {
            return c.getStyle();
        }

        for (int i = 0; i < items.length; i++)
        {
            // targetY was laid out around baseIndex, so each item takes the slot that is distance
            // places away. Example: baseIndex 2, new index 4, 6 items: distance is -2, and item 4
            // reads slot 2, the centre slot.
            int index1 = i + distance;
            if (index1 < 0)
            {
                index1 = items.length + index1;
            }
            else if (index1 >= items.length)
            {
                index1 = index1 - items.length;
            }

            pos[i] = this.targetY[index1];
            if (zpos != null)
            {
                zpos[i] = this.targetZ[index1];
            }
            int dist = circularDistance(i, index, items.length);
            // Example: maxAlpha 200, minAlpha 120, 8 items, ring distance 2: 200 - 80 * 2 / 4 =
            // 160. Unlike the scale, this distance is not reduced by one, so even direct
            // neighbours sit below maxAlpha.
            alpha[i] = (dist == 0) ? 255 : this.maxAlpha - ((this.maxAlpha - this.minAlpha) * dist / (items.length >> 1));
            // Every selection restarts all items from minAlpha, including the new focus. The focus
            // then fades up to 255 over the following ticks.
            startAlpha[i] = this.minAlpha;
        }

        this.currentY = pos;
        if (zpos != null)
        {
            this.currentZ = zpos;
        }
        this.targetAlpha = alpha;
        this.currentAlpha = startAlpha;

        Attributes ret;
        // Items with a custom preview skip the base selection handling and keep their own style.
        if (!c.hasCustomPreview)
        {
            ret = super.selectItem(index, c, direction, style);
        }
        else
        {
            ret = c.getStyle();
        }

        // rebuild
        this.decoration = detachBackground(c);
        this.indicator = detachBorder(c);

        // Copy label into caption or title.
        if (this.showCaption)
        {
            if (this.externalCaption)
            {
                // Map into the title of the container.
                BaseScreen parent = getScreen();
                if (parent != null)
                {
                    parent.setTitle(this.labels[index]);
                }
            }
            else if (this.caption != null)
            {
                // Map into internal caption.
                this.caption.setText(this.labels[index]);
                // Only a different style object triggers restyling of the caption.
                if (this.caption.getStyle() != c.getStyle())
                {
                    this.caption.setStyle(c.getStyle());

                    detachBackground(this.caption);
                    detachBorder(this.caption);
                }
            }
        }

        return ret;
    }

    // Draws all items, the focused item last.
    protected final void paintItems(Container2 p, Item[] items, int startX, int startY, int left,
                                    int right, int clipX, int clipY, int clipWidth, int clipHeight, Graphics g)
    {
        int bWidth = right - left;
        int captionOffset = 0;
        if (this.showCaption && this.caption != null)
        {
            captionOffset = this.caption.height - this.caption.getTextHeight();
        }

        // Decoration and indicator are painted before any item, so the items cover them.
        if (this.selectedItem != null && (this.decoration != null || this.indicator != null))
        {
            int bWidthMax, bHeight;

            if (this.showCaption && this.caption != null)
            {
                bWidthMax = Math.max(this.selectedItem.width, this.caption.measureWidth(bWidth, bWidth, this.availHeight));
                bHeight = this.selectedItem.height + this.caption.height + captionOffset;
            }
            else
            {
                bWidthMax = this.selectedItem.width;
                bHeight = this.selectedItem.height;
            }

            // align at center
            int bX = startX + (bWidth >> 1) - (bWidthMax >> 1);
            int bY = startY;

            if (this.decoration != null)
            {
                this.decoration.paint(bX, bY, bWidthMax, bHeight, g);
            }

            // draw indicator on top
            if (this.indicator != null)
            {
                this.indicator.paint(bX, bY, bWidthMax, bHeight, g);
            }
        }

        int length = items.length;
        if (length == 0)
        {
            return;
        }

        // Same halving as in update(): visibleLimit covers both sides.
        int located = length;
        if (this.visibleLimit != 0)
        {
            located = this.visibleLimit >> 1;
        }

        // items before the focus
        for (int i = 0, computed = items.length - 1 >> 1, index = this.selectedIndex - computed;
                i < computed; i++)
        {
            // The walk starts at the farthest item before the focus and moves inwards, so nearer
            // items are painted later and overlap farther ones. A negative start wraps to the end.
            if (index < 0)
            {
                index += items.length;
            }

            int normalized = circularDistance(index, this.selectedIndex, length);
            if (normalized != 0)
            {
                normalized--;
            }
            if ((normalized < located))
            {
                Item item = items[index];

                int itemX = startX + item.x;
                paintItem(item, index, itemX, startY + item.y, itemX, itemX + item.width,
                          clipX, clipY, clipWidth, clipHeight, g);
            }

            // increment
            index++;
            if (index == items.length)
            {
                index = 0;
            }
        }

        // items behind the focus, painted from the far end inwards
        for (int i = 0, np = items.length >> 1, count = (this.selectedIndex
                    + (items.length >> 1)) % items.length; i < np; i++)
        {
            // This side starts at the farthest item behind the focus and counts down to the focus,
            // wrapping at zero.
            int normalized = circularDistance(count, this.selectedIndex, length);
            if (normalized != 0)
            {
                normalized--;
            }
            if ((normalized < located))
            {
                Item item = items[count];

                int itemX = startX + item.x;
                paintItem(item, count, itemX, startY + item.y, itemX, itemX + item.width, clipX,
                          clipY, clipWidth, clipHeight, g);
            }

            count--;
            if (count == -1)
            {
                count = items.length - 1;
            }
        }

        // draw focused item on top of all components
        Item item = this.selectedItem;
        // Painted last so the focused item overlaps its neighbours.
        if (item != null)
        {
            // draw item itself
            int itemX = startX + item.x;
            paintItem(item, this.selectedIndex, itemX, startY + item.y, itemX, itemX + item.width,
                      clipX, clipY, clipWidth, clipHeight, g);

            // draw label
            if (this.showCaption && this.caption != null)
            {
                int captionX = startX + (bWidth >> 1) - (this.caption.measureWidth(bWidth, bWidth, this.availHeight) >> 1);
                // The caption sits at the bottom of the content area, centred on the width.
                int top = startY + this.height - this.caption.height;
                this.caption.paint(captionX, top, captionX, captionX + this.caption.width, g);
            }
        }
    }

    /** {@inheritDoc} */
    protected final void paintItem(Item item, int index, int x, int y, int left,
                                   int right, int clipX, int clipY, int clipWidth, int clipHeight, Graphics g)
    {
        int scaledWidth = this.scaledWidths[index];
        int scaledHeight = this.scaledHeights[index];
        // The base painting is used only once the focused item has reached full width and its fade
        // is complete. Every other case draws from the scaled buffer.
        if ((index == this.selectedIndex && scaledWidth == this.rawWidths[index])
                && this.currentAlpha[index] == this.targetAlpha[index])
        {
            // default logic: use own pre-rendered image buffer
            super.paintItem(item, index, x, y, left, right, clipX,
                            clipY, clipWidth, clipHeight, g);
            return;
        }

        int[] tempScaled = this.scaledImages[index];

        // Align the scaled image vertically within the tallest item according to the layout.
        int designMode = item.getLayout();
        // Both 0x30 bits set centres the scaled image within maxHeight. Only 0x20 aligns it to the
        // bottom. Otherwise it stays at the top.
        if ((designMode & 0x30) == 0x30)
        {
            y += (this.maxHeight - scaledHeight) >> 1;
        }
        else if ((designMode & 0x20) == 0x20)
        {
            y += this.maxHeight - scaledHeight;
        }

        // draw the scaled and faded image
        PixelUtil.drawClippedRgb(tempScaled, x, y, scaledWidth, scaledHeight, true, g);
    }

    /** {@inheritDoc} */
    protected final void applyAttributes(Attributes attributes)
    {
        super.applyAttributes(attributes);

        // apply options
        Boolean visibility = attributes.getBoolean(242);
        if (visibility != null)
        {
            this.showCaption = visibility;
        }

        Integer strength = attributes.getInteger(241);
        if (strength != null)
        {
            this.sideScale = strength;
        }

        // Read after key 241, so this value wins when both are present.
        strength = attributes.getInteger(293);
        if (strength != null)
        {
            this.sideScale = strength;
        }

        strength = attributes.getInteger(259);
        if (strength != null)
        {
            this.centerScale = strength;
        }
        else if (this.centerScale == 0)
        {
            // Without its own value, centerScale follows sideScale, giving every side item the
            // same scale. It is not overwritten once set.
            this.centerScale = this.sideScale;
        }

        visibility = attributes.getBoolean(37);
        if (visibility != null)
        {
            this.externalCaption = visibility;
            if (this.externalCaption)
            {
                // An external caption always turns the caption on.
                this.showCaption = true;
            }
        }

        visibility = attributes.getBoolean(296);
        if (visibility != null && !visibility)
        {
            // Both limits at 255 make every alpha target fully opaque, which turns fading off.
            this.maxAlpha = 255;
            this.minAlpha = 255;
        }
        strength = attributes.getInteger(302);
        if (strength != null)
        {
            this.visibleLimit = strength;
        }
    }

    /** Removes all buffers. */
    public final void release()
    {
        super.release();
        synchronized (this.lock)
        {
            // This runs under the lock so update() cannot be halfway through the buffers. Clearing
            // targetY forces a full rebuild on the next layout.
            this.rawImages = null;
            this.rawWidths = null;
            this.scaledImages = null;
            this.scaledWidths = null;
            this.scaledHeights = null;
            this.targetY = null;
            this.targetZ = null;
        }
    }

    /** {@inheritDoc} */
    public final void read(DataInputStream dis) throws IOException
    {
        // Fields are read in exactly the order write() stores them, so any change must be made in
        // both. Image buffers are not part of the stream, only their sizes.
        super.read(dis);
        if (dis.readBoolean())
        {
            // currentAlpha
            int len = dis.readInt();
            this.currentAlpha = new int[len];
            for (int i = 0; i < len; i++)
            {
                this.currentAlpha[i] = dis.readInt();
            }
        }
        this.minAlpha = dis.readInt();
        this.indicator = (BorderBase) Serializer.readObject(dis);
        this.pendingDirection = dis.readInt();
        this.pendingStyle = (Attributes) Serializer.readObject(dis);
        this.focusSize = dis.readInt();
        this.wrapAround = dis.readBoolean();
        this.showCaption = dis.readBoolean();
        this.externalCaption = dis.readBoolean();
        if (dis.readBoolean())
        {
            // labels
            int len = dis.readInt();
            this.labels = new String[len];
            for (int i = 0; i < len; i++)
            {
                this.labels[i] = (String) Serializer.readObject(dis);
            }
        }
        this.lock = Serializer.readObject(dis);
        this.maxHeight = dis.readInt();
        this.maxStep = dis.readInt();
        this.visibleLimit = dis.readInt();
        this.minStep = dis.readInt();
        if (dis.readBoolean())
        {
            // rawWidths
            int len = dis.readInt();
            this.rawWidths = new int[len];
            for (int i = 0; i < len; i++)
            {
                this.rawWidths[i] = dis.readInt();
            }
        }
        this.baseIndex = dis.readInt();
        if (dis.readBoolean())
        {
            // targetY
            int len = dis.readInt();
            this.targetY = new int[len];
            for (int i = 0; i < len; i++)
            {
                this.targetY[i] = dis.readInt();
            }
        }
        if (dis.readBoolean())
        {
            // targetZ
            int len = dis.readInt();
            this.targetZ = new int[len];
            for (int i = 0; i < len; i++)
            {
                this.targetZ[i] = dis.readInt();
            }
        }
        this.sideScale = dis.readInt();
        this.centerScale = dis.readInt();
        if (dis.readBoolean())
        {
            // scaledHeights
            int len = dis.readInt();
            this.scaledHeights = new int[len];
            for (int i = 0; i < len; i++)
            {
                this.scaledHeights[i] = dis.readInt();
            }
        }
        if (dis.readBoolean())
        {
            // scaledWidths
            int len = dis.readInt();
            this.scaledWidths = new int[len];
            for (int i = 0; i < len; i++)
            {
                this.scaledWidths[i] = dis.readInt();
            }
        }
        this.maxAlpha = dis.readInt();
        if (dis.readBoolean())
        {
            // targetAlpha
            int len = dis.readInt();
            this.targetAlpha = new int[len];
            for (int i = 0; i < len; i++)
            {
                this.targetAlpha[i] = dis.readInt();
            }
        }
        if (dis.readBoolean())
        {
            // currentY
            int len = dis.readInt();
            this.currentY = new int[len];
            for (int i = 0; i < len; i++)
            {
                this.currentY[i] = dis.readInt();
            }
        }
        if (dis.readBoolean())
        {
            // currentZ
            int len = dis.readInt();
            this.currentZ = new int[len];
            for (int i = 0; i < len; i++)
            {
                this.currentZ[i] = dis.readInt();
            }
        }
    }

    /** {@inheritDoc} */
    public final void write(DataOutputStream dos) throws IOException
    {
        super.write(dos);
        // Each array is stored as a presence flag, then its length and elements. A null array
        // writes only false.
        if (this.currentAlpha != null)
        {
            dos.writeBoolean(true);
            int len = this.currentAlpha.length;
            dos.writeInt(len);
            for (int i = 0; i < len; i++)
            {
                dos.writeInt(this.currentAlpha[i]);
            }
        }
        else
        {
            dos.writeBoolean(false);
        }
        dos.writeInt(this.minAlpha);
        Serializer.writeObject(this.indicator, dos);
        dos.writeInt(this.pendingDirection);
        Serializer.writeObject(this.pendingStyle, dos);
        dos.writeInt(this.focusSize);
        dos.writeBoolean(this.wrapAround);
        dos.writeBoolean(this.showCaption);
        dos.writeBoolean(this.externalCaption);
        if (this.labels != null)
        {
            dos.writeBoolean(true);
            int len = this.labels.length;
            dos.writeInt(len);
            for (int i = 0; i < len; i++)
            {
                Serializer.writeObject(this.labels[i], dos);
            }
        }
        else
        {
            dos.writeBoolean(false);
        }
        Serializer.writeObject(this.lock, dos);
        dos.writeInt(this.maxHeight);
        dos.writeInt(this.maxStep);
        dos.writeInt(this.visibleLimit);
        dos.writeInt(this.minStep);
        if (this.rawWidths != null)
        {
            dos.writeBoolean(true);
            int len = this.rawWidths.length;
            dos.writeInt(len);
            for (int i = 0; i < len; i++)
            {
                dos.writeInt(this.rawWidths[i]);
            }
        }
        else
        {
            dos.writeBoolean(false);
        }
        dos.writeInt(this.baseIndex);
        if (this.targetY != null)
        {
            dos.writeBoolean(true);
            int len = this.targetY.length;
            dos.writeInt(len);
            for (int i = 0; i < len; i++)
            {
                dos.writeInt(this.targetY[i]);
            }
        }
        else
        {
            dos.writeBoolean(false);
        }
        if (this.targetZ != null)
        {
            dos.writeBoolean(true);
            int len = this.targetZ.length;
            dos.writeInt(len);
            for (int i = 0; i < len; i++)
            {
                dos.writeInt(this.targetZ[i]);
            }
        }
        else
        {
            dos.writeBoolean(false);
        }
        dos.writeInt(this.sideScale);
        dos.writeInt(this.centerScale);
        if (this.scaledHeights != null)
        {
            dos.writeBoolean(true);
            int len = this.scaledHeights.length;
            dos.writeInt(len);
            for (int i = 0; i < len; i++)
            {
                dos.writeInt(this.scaledHeights[i]);
            }
        }
        else
        {
            dos.writeBoolean(false);
        }
        if (this.scaledWidths != null)
        {
            dos.writeBoolean(true);
            int len = this.scaledWidths.length;
            dos.writeInt(len);
            for (int i = 0; i < len; i++)
            {
                dos.writeInt(this.scaledWidths[i]);
            }
        }
        else
        {
            dos.writeBoolean(false);
        }
        dos.writeInt(this.maxAlpha);
        if (this.targetAlpha != null)
        {
            dos.writeBoolean(true);
            int len = this.targetAlpha.length;
            dos.writeInt(len);
            for (int i = 0; i < len; i++)
            {
                dos.writeInt(this.targetAlpha[i]);
            }
        }
        else
        {
            dos.writeBoolean(false);
        }
        if (this.currentY != null)
        {
            dos.writeBoolean(true);
            int len = this.currentY.length;
            dos.writeInt(len);
            for (int i = 0; i < len; i++)
            {
                dos.writeInt(this.currentY[i]);
            }
        }
        else
        {
            dos.writeBoolean(false);
        }
        if (this.currentZ != null)
        {
            dos.writeBoolean(true);
            int len = this.currentZ.length;
            dos.writeInt(len);
            for (int i = 0; i < len; i++)
            {
                dos.writeInt(this.currentZ[i]);
            }
        }
        else
        {
            dos.writeBoolean(false);
        }
    }
}
