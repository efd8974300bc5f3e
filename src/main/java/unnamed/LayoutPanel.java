/*
 * Lays out and paints one content item inside a Container2, beside the inherited leftIcon,
 * rightIcon and trailingPanel. layoutSizes runs the superclass layout first. It then widens
 * contentHeight to the content's measured width and places the content, the icons and the trailing
 * panel by their alignment flags. Painting, updates and pointer events go to the superclass and to
 * the content, and the content is asked first for pointer events.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LayoutPanel
extends Container2 {
    /**
     * Placeholder content until setContent replaces it.
     */
    Item content = new TextItem(null, null, ThemeStyles.titleStyle);

    public LayoutPanel(BaseScreen screen, Attributes attributes) {
        super(screen, attributes);
    }

    public final void setContent(Item item, Attributes attributes) {
        this.content = item;
        item.parent = this;
        if (attributes != null) {
            item.setStyle(attributes);
        }
        this.refresh();
    }

    @Override
    public final void setStyle(Attributes attributes) {
        super.setStyle(attributes);
        Attributes a = (Attributes)attributes.getObject(2);
        if (a != null) {
            this.content.setStyle(a);
        }
        // The header's nested style is applied second, after the panel's own, so the content
        // receives it last.
        if (this.header != null && (a = (Attributes)this.header.style.getObject(2)) != null) {
            this.content.setStyle(a);
        }
    }

    @Override
    protected final void layoutSizes(int availSize, int item, int span) {
        super.layoutSizes(availSize, item, span);
        Item i = this.content;
        // The content area is at least contentHeight wide.
        int actualContentW = Math.max(this.contentHeight, i.measureWidth(item, item, span));
        // leftIcon, rightIcon and trailingPanel are used without null checks, so all three must be
        // set before layout runs.
        SubMenuItem lIcon = this.leftIcon;
        SubMenuItem rIcon = this.rightIcon;
        // When actualContentW exceeds the content's height field, the content is shifted within
        // the spare and the icons start at 0. For example, 100 against 60 gives 20 when centered
        // and 40 when right-aligned. Otherwise the content sits at 0 and each icon is placed by
        // its own flags.
        if (actualContentW > i.height) {
            if (i.isHCenter()) {
                i.z = (actualContentW - i.height) / 2;
            } else if (i.isRight()) {
                i.z = actualContentW - i.height;
            }
            lIcon.z = 0;
            rIcon.z = 0;
        } else {
            i.z = 0;
            if (lIcon.isHCenter()) {
                lIcon.z = actualContentW - lIcon.height >> 1;
            } else if (lIcon.isRight()) {
                lIcon.z = actualContentW - lIcon.height;
            } else {
                lIcon.z = 0;
            }
            if (rIcon.isHCenter()) {
                rIcon.z = actualContentW - rIcon.height >> 1;
            } else if (rIcon.isRight()) {
                rIcon.z = actualContentW - rIcon.height;
            } else {
                rIcon.z = 0;
            }
        }
        // Stored back so the trailing panel below is placed after the widened content area.
        this.contentHeight = actualContentW;
        if (i.isVCenter()) {
            // Same alignment scheme on the other axis, against the item argument: item 40 and
            // width 10 give 15 when centered.
            i.y = (item - i.width) / 2;
        } else if (i.isBottom()) {
            i.y = item - i.width;
        } else {
            i.y = 0;
        }
        Container2 tPanel = this.trailingPanel;
        if (tPanel.isHCenter()) {
            // Example: contentHeight 100, span 160, panel height field 20 gives 100 + (160 - 120) / 2
            // = 120.
            tPanel.z = this.contentHeight + (span - (this.contentHeight + tPanel.height)) / 2;
        } else if (tPanel.isRight()) {
            tPanel.z = this.contentHeight + (span - (this.contentHeight + tPanel.height));
        } else {
            tPanel.z = this.contentHeight;
        }
        if (tPanel.isVCenter()) {
            tPanel.y = (item - tPanel.width) / 2;
        } else if (tPanel.isBottom()) {
            tPanel.y = item - tPanel.width;
        } else {
            tPanel.y = 0;
        }
    }

    @Override
    protected final void paintContent(int x, int y, int width, int height, Graphics g) {
        super.paintContent(x, y, width, height, g);
        Item item = this.content;
        // The content is drawn after the superclass content so it lies on top, offset by the y and
        // z values set in layoutSizes.
        int innerY = x + item.y;
        item.paint(innerY, y + item.z, innerY, innerY + item.width, g);
    }

    @Override
    public final void update(long time, ClippingRegion region) {
        super.update(time, region);
        this.content.update(time, region);
    }

    @Override
    protected final boolean handlePress(int pointerX, int pointerY) {
        Item item = this.content;
        boolean consumed = false;
        // The content gets the event first unless the panel holds the pointer capture or the
        // content's x is 0. When the content consumes it, the || short-circuits and the superclass
        // handler is not called.
        if (!this.pointerCaptured && item.x != 0) {
            consumed = item.handlePress(pointerX, pointerY);
        }
        if (consumed || super.handlePress(pointerX, pointerY)) {
            return true;
        }
        return false;
    }

    @Override
    protected final boolean handleDrag(int pointerX, int pointerY) {
        Item item = this.content;
        boolean consumed = false;
        if (!this.pointerCaptured && item.x != 0) {
            consumed = item.handleDrag(pointerX, pointerY);
        }
        if (consumed || super.handleDrag(pointerX, pointerY)) {
            return true;
        }
        return false;
    }

    @Override
    protected final boolean handleRelease(int pointerX, int pointerY) {
        Item item = this.content;
        boolean consumed = false;
        if (!this.pointerCaptured && item.x != 0) {
            consumed = item.handleRelease(pointerX, pointerY);
        }
        if (consumed || super.handleRelease(pointerX, pointerY)) {
            return true;
        }
        return false;
    }
}
