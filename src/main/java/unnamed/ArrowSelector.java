package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Lays out the items of a ChoiceGroup in one row, between or beside two arrows or a single image.
 * An arrow is painted only when moving in its direction is possible, or always when circular is
 * set.
 */
public final class ArrowSelector extends Effect {
    
    /** x offset at which the items start. */
    private int itemOffsetX;
    
    /** x position of the left arrow */
    private int leftX;
    
    /** x position right after the left arrow */
    private int centerX;
    
    /** vertical offset for the left arrow image */
    private int leftImageY;
    
    /** x position of the right arrow */
    private int rightX;
    
    /** vertical offset for the right arrow image */
    private int rightImageY;
    
    /** width of the arrows */
    private int arrowWidth = 10;
    
    /** the item that currently has the focus. */
    private int selected;

    /** color of the active arrows. */
    private int color = 0x000000;
    
    /** circular selection flag */
    private boolean circular;

    /** Left Image */
    private Image leftImage;

    /** Right Image */
    private Image rightImage;

    /** Image which replaces the arrows */
    private Image image;

    /** horizontal alignment of the arrows and the item */
    private int alignment;
    
    /** y offset for the image */
    private int imageY;

    /** additional horizontal gap of the arrow area */
    private int gap;
    
    /** State taken over from the parent. */
    private AbstractWidget savedState;
    
    /** owner state flag */
    private boolean ownsState = true;
    
    /** equal space flag */
    private boolean equalSpacing;
    
    /** right edge of the arrow area */
    private int arrowsRight;
    /**
     * Only read and written in the serialized form here; it stays -1 until a stream sets it.
     */
    private int focusIndex = -1;

    /** Creates a new instance of <code>ArrowSelector</code>. */
    public ArrowSelector() {
        focusable = false;
        autoWidth = false;
    }
    
    /**
     * Lays out the items in a single row between the arrows.
     * Also updates the selection information from the
     * associated <CODE>ChoiceGroup</CODE>.
     * @param container the choice group
     * @param firstLineWidth the width of the first line
     * @param searchWidth the available width
     * @param searchHeight the available height
     */
    protected void layout(Item container, int firstLineWidth, int searchWidth, int searchHeight) {

        // The container must be a ChoiceGroup; the cast throws ClassCastException otherwise.
        final ChoiceGroup group = (ChoiceGroup) container;
        
        final int index = group.focusedIndex;
        
        // For choice type 2 the selection follows the focused index, which may be -1; other types
        // fall back to item 0 when nothing is selected.
        final boolean multiple = group.getChoiceType() == 2;

        int selectedIndex;
        if (!multiple) {
            selectedIndex = group.getSelectedIndex();
            if (selectedIndex == -1) {
                // nothing selected yet.
                selectedIndex = 0;
            }
        } else {
            selectedIndex = index;
        }
        
        int rowHeight = 0;
        int imageWidth = 0;
        
        if (leftImage != null) {
            imageWidth = leftImage.getWidth();
            rowHeight = leftImage.getHeight();
        }

        if (rightImage != null) {
            if (rightImage.getWidth() > imageWidth) {
                imageWidth = rightImage.getWidth();
            }
            if (rightImage.getHeight() > rowHeight) {
                rowHeight = rightImage.getHeight();
            }
        }
        
        // With both images the arrow width is exactly the wider image, even below the previous
        // width. With one or no image it only grows, and since it is a field it never shrinks
        // across layouts.
        if (rightImage != null && leftImage != null) {
            // we have both images
            arrowWidth = imageWidth;
        }
        else {
            // the arrows are at least as wide as the widest image
            if (imageWidth > arrowWidth) {
                arrowWidth = imageWidth;
            }
        }
        
        int arrowSpace;
        
        // if an image has been defined, it will replace the arrows
        if (image != null) {
            rowHeight = image.getHeight();
            arrowSpace = image.getWidth();
            // One image replaces both arrows, so each arrow counts as half its width, e.g. a 40 px
            // image gives arrowWidth 20.
            arrowWidth = (arrowSpace / 2);
        }
        else {
            // Two arrows plus spacing and gap, e.g. arrowWidth 10, spacing 2, gap 4 gives 26.
            arrowSpace = (arrowWidth << 1) + this.viewX + gap;
        }
        
        int itemX = 0;
        
        // Alignment 0 puts one arrow on each side, 1 both on the right, 2 both on the left; any
        // other value reserves no arrow space.
        if (alignment == 0) {
            // one arrow on each side

            leftX = 0;
            centerX = arrowWidth;
            rightX = searchWidth - arrowWidth;
            arrowsRight = searchWidth;

            itemX = centerX;

        } else if (alignment == 1) {
            // both arrows on the right

            leftX = searchWidth - arrowSpace + this.viewX;
            centerX = leftX + arrowWidth;
            rightX = searchWidth - arrowWidth;
            arrowsRight = searchWidth;

            // items start at the left edge
            itemX = 0;

        } else if (alignment == 2) {
            // both arrows on the left

            leftX = 0;
            centerX = arrowWidth;
            // The right arrow follows the left one after one spacing, so both sit at the left
            // edge.
            rightX = arrowWidth + this.viewX;
            arrowsRight = rightX + arrowWidth;

            itemX = centerX;

        } else {
            // no arrows
            arrowSpace = 0;
        }
        
        itemOffsetX = itemX;
        
        // Width left for the items, e.g. 200 - 26 = 174.
        int dimension = searchWidth - arrowSpace;
        int contentWidth = 0;
                
        // width handed to each item
        int itemWidth = dimension;
        
        // distance between item starts in 1/256 pixels when equal spacing is used
        int divisor = 0;

        Item[] items = group.getItems();

        // An empty group has nothing to space.
        if (equalSpacing && items.length > 0) {
            
            // from the available width, subtract the spacing between the items
            itemWidth = (itemWidth - (viewX * (items.length - 1))) / items.length;

            // Fixed point with 8 fraction bits, so rounding does not accumulate and the last item
            // ends exactly at dimension. For 174 px and 3 items: itemWidth (174 - 4) / 3 = 56 with
            // spacing 2, and the items end at 58, 116 and 174.
            divisor = (dimension << 8) / items.length;  
        }
 
        for (int i = 0; i < items.length; i++) {
            
            Item item = items[i];
            
            ChoiceItem choiceItem = ((ChoiceItem) item);
            
            // Every layout clears all selection flags.
            choiceItem.selected = false;

            int itemHeight = item.measureHeight(itemWidth, itemWidth, searchHeight);

            int width2 = item.width;

            if (itemHeight > rowHeight) {
                rowHeight = itemHeight;
            }
            
            item.x = (contentWidth + itemX);
            item.y = 0;
            
            // Start of this item before the running width advances; used for the scroll check
            // below.
            final int startGap = contentWidth;

            contentWidth += width2 + viewX;
            
            if (equalSpacing) {
                // With equal spacing the item's own width and the spacing are ignored for
                // positioning.
                contentWidth = (divisor * (i + 1)) >> 8;
            }

            // Only the focused item is scrolled into view: left when it starts before the visible
            // area, otherwise so that its end, including the trailing spacing, meets the available
            // width.
            if (i == index) {
                // keep the focused item within the visible area
                if (startGap + paddingX < 0) {
                    scrollBy(-startGap);
                }
                else if ((contentWidth + paddingX) > dimension) {
                    scrollBy(dimension - contentWidth);
                }
            }
        }
        
        // align items vertically
        for (int i = 0; i < items.length; i++) {                
            Item item = items[i];
            
            if (rowHeight > item.height) {
                final int layout = item.getLayout();
                // 0x30 must be tested before 0x20, because 0x30 also contains the 0x20 bit.
                if ((layout & 0x30) == 0x30) {
                    // vertically centered
                    item.y += (rowHeight - item.height) / 2;
                } else if ((layout & 0x20) == 0x20) {
                    // bottom
                    item.y += (rowHeight - item.height);
                }
            }
        }
        
        // adjust the width to include the arrows.
        if (contentWidth < dimension) {
            contentWidth = dimension;
        }
        
        // The content width is at least the available width, plus the reserved arrow space.
        this.width = contentWidth + arrowSpace;
        
        this.height = rowHeight;
        
        if (items.length > 0) {
            this.itemKind = 3;
        }
        else {
            this.itemKind = 0;
        }
        
        // Skips -1 and indexes beyond the items. An already set selectedItem is kept, but the
        // painted selection index is always updated.
        if (selectedIndex < items.length && selectedIndex != -1) {
            if (selectedItem == null) {
                // force the selected item
                this.selectedItem = items[selectedIndex];
                // restore the index
                this.selectedIndex = selectedIndex;
            }
            this.selected = selectedIndex;
        }
        
        // center the image (if any)
        if (image != null) {
            imageY = (height - image.getHeight()) / 2;
        }

        if (leftImage != null) {
            leftImageY = (height - leftImage.getHeight()) / 2;
        }
        
        if (rightImage != null) {
            rightImageY = (height - rightImage.getHeight()) / 2;
        }

    }
    
    /**
     * Applies attributes that are specific to this selector.
     * @param attributes a set of attributes.
     */
    protected void applyAttributes(Attributes attributes) {
        
        // ownsState keeps its previous value when the attribute is absent. savedState is taken
        // from the attributes only when the state is not owned, and is dropped otherwise.
        final Boolean owner = attributes.getBoolean(137);

        if (owner != null) {
            this.ownsState = owner.booleanValue();
        }

        if (!ownsState) {
            this.savedState = attributes.background;
        }
        else {
            this.savedState = null;
        }
        
        super.applyAttributes(attributes);

        // An absent attribute or a failed load leaves the previous image in place, not necessarily
        // null.
        final String imgLocationStr = attributes.getString(159);

        if (imgLocationStr != null) {
            try {
                this.image = ThemeStyles.loadImage(imgLocationStr, true);
            }
            catch (IOException ioe) {
                // the image stays unset
            }
        }

        final String leftImgLocationStr = attributes.getString(135);
        
        if (leftImgLocationStr != null) {
            try {
                this.leftImage = ThemeStyles.loadImage(leftImgLocationStr, true);
            }
            catch (IOException ioe) {
                // the image stays unset
            }
        }

        final String rightImgLocationStr = attributes.getString(134);

        if (rightImgLocationStr != null) {
            try {
                this.rightImage = ThemeStyles.loadImage(rightImgLocationStr, true);
            }
            catch (IOException ioe) {
                // the image stays unset
            }
        }
        
        Integer integer = attributes.getInteger(133);
        
        if (integer != null) {
            this.color = integer.intValue();
        }
        
        integer = attributes.getInteger(136);
        
        if (integer != null) {
            this.alignment = integer.intValue();
        }

        integer = attributes.getInteger(139);
        
        if (integer != null) {
            this.gap = integer.intValue();
        }

        Boolean bo = attributes.getBoolean(138);
        
        if (bo != null) {
            this.circular = bo.booleanValue();
        }
            
        integer = attributes.getInteger(404);

        if (integer != null) {
            // Only the value 1 turns equal spacing on; any other integer turns it off.
            this.equalSpacing = integer.intValue() == 1;
        }
    }

    /**
     * Paints the items and the arrows.
     * @param cg the container
     * @param items the items of the container
     * @param x the x position of the content
     * @param y the y position of the content
     * @param leftBorder the left boundary for the items
     * @param rightBorder the right boundary for the items
     * @param ppX the x of the clip
     * @param ppY the y of the clip
     * @param ppW the width of the clip
     * @param ppH the height of the clip
     * @param g the graphics to paint on
     */
    protected void paintItems(
            final Container2 cg,
            final Item[] items,
            final int x,
            final int y,
            int leftBorder,
            int rightBorder,
            final int ppX, 
            final int ppY, 
            final int ppW, 
            final int ppH,
            final Graphics g) {

        
        int itemX = x;
        
        // make room for the arrows
        if (alignment == 0) { // one arrow on each side
            // Paint reserves arrowWidth + spacing per arrow, which does not include the gap added
            // in layout.
            itemX = x + (arrowWidth + viewX);
            leftBorder += arrowWidth + viewX;
            rightBorder -= arrowWidth + viewX;
        } else if (alignment == 2) { // arrows on the left
            // Both arrows on the left shift the items by two arrow slots, e.g. (10 + 2) * 2 = 24.
            itemX = x + ((arrowWidth + viewX) << 1); 
            leftBorder += ((arrowWidth + viewX) << 1); 
        }
        else if (alignment == 1) { // arrows on the right
            rightBorder -= ((arrowWidth + viewX) << 1); 
        }
        
        // The state from the parent is painted behind the items, across the width between the
        // arrows.
        if (!ownsState) {
            if (savedState != null) {
                savedState.paint(itemX, y, rightBorder - leftBorder, height, g);
            }
        }
        
        // clipRect intersects the current clip. Afterwards the clip is reset to the
        // ppX/ppY/ppW/ppH rectangle, not to whatever was set before, so callers must pass the clip
        // actually in effect.
        boolean clipped = false;
        // check whether the content is wider than the space between the arrows
        if (width > rightBorder - leftBorder){
            // set the clip for the items only        
            g.clipRect(itemX, ppY, rightBorder - itemX, ppH);
            clipped = true;
        }
        
        super.paintItems(cg, items, x + paddingX, y, leftBorder, rightBorder, ppX, ppY, ppW, ppH, g);
        
        if (clipped) {
            // restore the clip.
            g.setClip(ppX, ppY, ppW, ppH);   
        }

        // Items are painted for alignment 3 as well; only the arrows are skipped.
        if (alignment == 3) {
            // no arrows.
            return;
        }
        
        // Draw the arrow's solid color.
        g.setColor(color);
            
        // The left arrow appears unless the first item is selected and the selection does not
        // wrap.
        if ((circular || selected > 0)) {
            int arrowX = x + leftX;
            
            Image img = image;
            int imgY = imageY;

            if (image == null) {
                img = leftImage;
                imgY = leftImageY;
            }
            
            // Without any image the arrow is a triangle whose tip points left at mid height.
            if (img != null) { 
                g.drawImage(img, arrowX, y + imgY, Graphics.TOP | Graphics.LEFT);
            }
            else {
                // paint the left arrow
                g.fillTriangle(arrowX,
                        y + (height / 2), 
                        arrowX + arrowWidth, 
                        y, 
                        arrowX + arrowWidth, 
                        y + height);
            }
        }
        
        if (image != null) {
            // no need to paint both arrows.
            return;
        }

        // With an empty parent nothing past -1 exists, so only a circular selector paints the
        // right arrow.
        if (circular || selected < parent.size() - 1) {
            // only paint the right arrow if it is needed
            int arrowX = x + rightX;

            if (rightImage != null) {
                g.drawImage(rightImage, arrowX, y + rightImageY, Graphics.TOP | Graphics.LEFT);
            }
            else {
                // Mirror of the left triangle, with its tip pointing right.
                g.fillTriangle(arrowX + arrowWidth, 
                        y + (height / 2), 
                        arrowX, 
                        y, 
                        arrowX, 
                        y + height);
            }
        }
    }

    /**
     * Translates a navigation event into a selected value.
     * Returns the next or previous selection item.
     * Also takes the circular attribute into account.
     *
     * @param keyCode the key code
     * @param gameAction LEFT for the previous item, RIGHT for the next item
     * @return the next or prior selection, or null.
     */
    protected Item navigate(final int keyCode, final int gameAction) {

        final ChoiceGroup cg = (ChoiceGroup) parent;
        
        final Item[] items = parent.getItems();
        
        ChoiceItem currentItem = (ChoiceItem) selectedItem;
        int currentIndex = selected;
        
        // On first navigation the position comes from the group. Outside type 2 this relies on the
        // group having a selection; only the focused index falls back to 0.
        if (currentItem == null) {
            currentIndex = cg.getSelectedIndex();
            if (cg.getChoiceType() == 2){
                currentIndex = cg.focusedIndex;
                if (currentIndex == -1) {
                    currentIndex = 0;
                }
            }
    
            this.selected = currentIndex;
            currentItem = (ChoiceItem) items[currentIndex];
            this.selectedItem = currentItem;
        }
        
        ChoiceItem newItem = null;
        
        // Moving back from 0 wraps to the last item only when circular, e.g. 0 becomes 3 with 4
        // items.
        if (gameAction == Canvas.LEFT && (circular || currentIndex > 0)) {
            
            currentItem.setSelected(false);
            
            currentIndex--;
            if (currentIndex < 0) {
                currentIndex = items.length - 1;
            }
            
            newItem = ((ChoiceItem) items[currentIndex]);

            cg.setSelectedIndex(currentIndex, true);
            cg.notifyStateChanged();
            
            // The group is refreshed only when shown on a Form.
            if (getScreen() instanceof Form){
                cg.refresh();
            }
    
        } else if (gameAction == Canvas.RIGHT && (circular || currentIndex < items.length - 1)) {
            
            currentItem.setSelected(false);

            currentIndex++;
            if (currentIndex >= items.length) {
                currentIndex = 0;
            }
            
            newItem = ((ChoiceItem) items[currentIndex]);

            cg.setSelectedIndex(currentIndex, true);
            cg.notifyStateChanged();
                
            if (getScreen() instanceof Form){
                cg.refresh();
            }
        }

        
        // Stored even when nothing moved. A null return means no move: at an edge without
        // wrapping, or a game action other than LEFT or RIGHT.
        selected = currentIndex;
        
        // if invalid next selection -> no selection.
        return newItem;
    }
    
    /**
     * Hands the state to the parent and clears it here, so only one holder has it until
     * show takes it back.
     */
    public void hide(Attributes attributes) {
        
        if (savedState != null) {
            // hand the state back to the parent.
            parent.widget = savedState;
            savedState = null;
        }

        super.hide(attributes);
    }

    /**
     * Only a non-owning selector takes the state, and taking it clears the parent's copy.
     */
    public void show(Attributes attributes, int context) {
        // take over the state kept by the parent.    
        if (!ownsState) {
            final AbstractWidget pending = parent.widget;
            if (pending != null) {
                savedState = pending;
                parent.widget = null;
            }
        }
        
        super.show(attributes, context);
    }
    
    protected boolean acceptsParent(Item item) {
        return item instanceof ChoiceGroup;
    }

    /**
     * Must read in exactly the order write uses. Layout results are part of the stream too.
     */
    public void read(DataInputStream is) throws IOException {
        super.read(is);

        this.circular = is.readBoolean();
        this.color = is.readInt();
        this.gap = is.readInt();
        this.alignment = is.readInt();
        this.arrowWidth = is.readInt();
        this.image = (Image) Serializer.readObject(is);
        this.itemOffsetX = is.readInt();
        this.selected = is.readInt();
        this.savedState = (AbstractWidget) Serializer.readObject(is);
        this.equalSpacing = is.readBoolean();
        this.ownsState = is.readBoolean();
        this.leftImage = (Image) Serializer.readObject(is);
        this.centerX = is.readInt();
        this.leftX = is.readInt();
        this.leftImageY = is.readInt();
        this.focusIndex = is.readInt();
        this.rightImage = (Image) Serializer.readObject(is);
        this.arrowsRight = is.readInt();
        this.rightX = is.readInt();
        this.rightImageY = is.readInt();
        this.imageY = is.readInt();
    }

    /**
     * Field order must stay in step with read.
     */
    public void write(DataOutputStream os) throws IOException {
        super.write(os);

        os.writeBoolean(this.circular);
        os.writeInt(this.color);
        os.writeInt(this.gap);
        os.writeInt(this.alignment);
        os.writeInt(this.arrowWidth);
        Serializer.writeObject(this.image, os);
        os.writeInt(this.itemOffsetX);
        os.writeInt(this.selected);
        Serializer.writeObject(this.savedState, os);
        os.writeBoolean(this.equalSpacing);
        os.writeBoolean(this.ownsState);
        Serializer.writeObject(this.leftImage, os);
        os.writeInt(this.centerX);
        os.writeInt(this.leftX);
        os.writeInt(this.leftImageY);
        os.writeInt(this.focusIndex);
        Serializer.writeObject(this.rightImage, os);
        os.writeInt(this.arrowsRight);
        os.writeInt(this.rightX);
        os.writeInt(this.rightImageY);
        os.writeInt(this.imageY);
    }
}
