/*
 * Draws a scroll indicator whose offset and length computeLayout derives from the viewport and
 * content sizes it is given. It is painted as the child widget, else as tiled copies of an image,
 * else as a filled rectangle. advance fades the cached pixel buffer, and a change of offset or
 * length drops that buffer and restores full alpha.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBar
extends Item {
    private int color;
    private Image image;
    protected int position;
    protected boolean visible;
    private LengthValue sizeMapper;
    private int fullAlpha = 255;
    protected boolean fadeEnabled;
    private boolean tiled;
    private int tileCount = 1;
    private int mode = 2;
    private AbstractWidget child;
    private int offset;
    private int length;
    private int minLength = 1;

    public ScrollBar() {
    }

    public ScrollBar(Attributes properties) {
        super(properties);
    }

    public final int computeLayout(int availSize, int dimension, int childSize, int scrollOffset, int containerSize, int minContainerHeight, int totalLength, int childHeight) {
        // With nothing to scroll or no content size, the bar is hidden and 0 is returned; this
        // check also keeps the later divisions by childSize away from zero.
        if (dimension >= childSize || childSize == 0) {
            this.visible = false;
            return 0;
        }
        int startOffset = this.offset;
        int endOffset = this.length;
        this.visible = true;
        this.position = dimension;
        int scrolledChildOffset = 0;
        int nextEnd = 0;
        if (this.mode == 1 && totalLength != -1) {
            // 8.8 fixed-point scale of the visible part against the full content
            int tileWidth = (dimension << 8) / childHeight;
            // Example: dimension 100 and childHeight 400 give 64. With totalLength 80 the offset
            // is 64 * 80 >>> 8 = 20, and the length 64 * 100 >>> 8 = 25.
            scrolledChildOffset = tileWidth * totalLength >>> 8;
            nextEnd = tileWidth * dimension >>> 8;
        } else if (this.mode != 0 || minContainerHeight == 0) {
            scrolledChildOffset = (- scrollOffset) * dimension / childSize;
            nextEnd = dimension * dimension / childSize;
        } else {
            scrolledChildOffset = (containerSize - scrollOffset) * dimension / childSize;
            nextEnd = minContainerHeight * dimension / childSize;
        }
        // Counts whole image heights in the length: length 50 and image height 16 give 3 tiles,
        // and a shorter length gives 1.
        if (this.tiled && this.image != null) {
            if (nextEnd > this.image.getHeight()) {
                this.tileCount = nextEnd / this.image.getHeight();
            } else {
                this.tileCount = 1;
            }
        }
        // An offset above the top shortens the length by the overshoot, so offset -5 and length 25
        // become 0 and 20.
        if (scrolledChildOffset < 0) {
            nextEnd += scrolledChildOffset;
            scrolledChildOffset = 0;
        }
        this.offset = scrolledChildOffset;
        // The full layout is redone only on first use or when dimension changes; height then
        // records the dimension.
        if (!this.isInitialized() || this.height != this.position) {
            this.layout(availSize, availSize, dimension);
            this.height = this.position;
        }
        if (startOffset != scrolledChildOffset || endOffset != nextEnd) {
            this.pixelBuffer = null;
            this.fadeAlpha = this.fullAlpha;
        }
        if (nextEnd < this.minLength) {
            nextEnd = this.minLength;
        } else if (nextEnd < 0) {
            nextEnd = 0;
        }
        this.length = nextEnd;
        return this.width;
    }

    public final void resetFade() {
        this.fadeAlpha = this.fullAlpha;
    }

    @Override
    public final boolean advance() {
        boolean refresh = false;
        int[] buf = this.pixelBuffer;
        // Each call lowers alpha by 10 and rewrites the alpha byte of every buffered pixel while
        // keeping RGB. From 254 it takes 26 calls to reach 0, and at 0 the buffer keeps its last
        // alpha. True is returned while fading so the caller redraws.
        if (this.visible && this.fadeEnabled && buf != null && this.fadeAlpha > 0) {
            this.fadeAlpha -= 10;
            if (this.fadeAlpha <= 0) {
                this.fadeAlpha = 0;
            } else {
                int newAlpha = this.fadeAlpha << 24;
                for (int i = 0; i < buf.length; ++i) {
                    buf[i] = buf[i] & 0xFFFFFF | newAlpha;
                }
            }
            refresh = true;
        }
        refresh |= super.advance();
        return refresh;
    }

    @Override
    protected final void layoutSizes(int first, int availWidth, int availHeight) {
        // Width comes from the size setting resolved against availWidth, or is 2 without one.
        // Height is the dimension from computeLayout less vertical margins, paddings and border.
        if (this.sizeMapper != null) {
            this.contentWidth = this.sizeMapper.resolve(availWidth);
        } else {
            this.contentWidth = 2;
        }
        this.contentHeight = this.position - (this.marginTop + this.paddingTop + this.marginBottom + this.paddingBottom + (this.border == null ? 0 : this.border.top + this.border.bottom));
    }

    @Override
    public final void paint(int x, int y, int left, int right, Graphics g) {
        if (!this.visible) {
            return;
        }
        super.paint(x, y, left, right, g);
    }

    @Override
    protected final void paintContent(int x, int y, int left, int right, Graphics g) {
        boolean restoreClip = false;
        int cx = 0;
        int cy = 0;
        int cw = 0;
        int ch = 0;
        // When the indicator would run past contentHeight, drawing is clipped to contentHeight
        // from y, and the earlier clip is restored afterwards.
        if (this.offset + this.length > this.contentHeight) {
            restoreClip = true;
            cx = g.getClipX();
            cy = g.getClipY();
            cw = g.getClipWidth();
            ch = g.getClipHeight();
            g.clipRect(cx, y, cw, this.contentHeight);
        }
        // The child widget wins over the image, and the image over the plain color.
        if (this.child != null) {
            this.child.paint(x, y + this.offset, this.contentWidth, this.length, g);
        } else if (this.image != null) {
            int tileHeight = this.image.getHeight();
            int i = this.tileCount - 1;
            while (i >= 0) {
                g.drawImage(this.image, x, y + this.offset + i * tileHeight, Graphics.TOP | Graphics.LEFT);
                --i;
            }
        } else {
            g.setColor(this.color);
            g.fillRect(x, y + this.offset, this.contentWidth, this.length);
        }
        if (restoreClip) {
            g.setClip(cx, cy, cw, ch);
        }
    }

    @Override
    protected final String getTypeName() {
        return "scrollbar";
    }

    @Override
    public final void setStyle(Attributes properties) {
        super.setStyle(properties);
        LengthValue fa;
        LengthValue ml;
        LengthValue sz;
        String ip = properties.getString(121);
        if (ip != null) {
            try {
                // A loaded image sets the width source and the length; a failed load leaves both
                // unchanged. An explicit size under key 119 is read afterwards and overrides the
                // image width.
                this.image = ThemeStyles.loadImage(ip, false);
                this.sizeMapper = new LengthValue(this.image.getWidth());
                this.length = this.image.getHeight();
            }
            catch (Exception exception) {}
        }
        Boolean tileBool = properties.getBoolean(122);
        if (tileBool != null) {
            this.tiled = tileBool;
        }
        if ((sz = (LengthValue)properties.getObject(119)) != null) {
            this.sizeMapper = sz;
        }
        Integer col = properties.getInteger(120);
        if (col != null) {
            this.color = col;
        }
        Integer mode = properties.getInteger(123);
        if (mode != null) {
            this.mode = mode;
        }
        if ((fa = (LengthValue)properties.getObject(31)) != null) {
            this.fullAlpha = fa.resolve(255);
        }
        // A full alpha of 255, whether default or configured, is stored as 254, and the fade
        // restarts from it.
        if (this.fullAlpha == 255) {
            this.fullAlpha = 254;
            this.fadeAlpha = 254;
        }
        Boolean fadeBool = properties.getBoolean(303);
        if (fadeBool != null) {
            this.fadeEnabled = fadeBool;
        }
        AbstractWidget image = (AbstractWidget)properties.getObject(358);
        if (image != null) {
            this.child = image;
        }
        if ((ml = (LengthValue)properties.getObject(402)) != null) {
            // Resolved once, against contentHeight as it stands when the properties are applied.
            this.minLength = ml.resolve(this.contentHeight);
        }
    }
}
