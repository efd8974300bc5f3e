/*
 * A choice list that keeps its entries as ChoiceItem children of a Container2 and tracks which are
 * chosen. Type 1 keeps one selection in selectedIndex. Type 2 keeps a selected flag on each entry.
 * Type 3 is implicit: the focused entry counts as selected and a select fires
 * OptionList.selectCommand. Type 4 is a popup that paints only popupBox, showing the chosen text
 * and an icon, until a select key opens the list. handleKey starts presses, wraps focus and takes
 * digit shortcuts, while handleKeyEvent applies the selection and opens or closes the popup.
 * layoutSizes and updateOuterSize swap the size between the box and the list.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChoiceGroup
    extends Container2
{
    /**
     * Index of the single chosen entry, or -1 when none; for type 2 the per-entry flags are used
     * instead.
     */
    private int selectedIndex = -1;
    private boolean multiple;
    private int choiceType;
    private boolean implicit;
    /**
     * Static, so the icon drawn for the first popup group laid out is reused by every later one
     * with the foreground and background it had then.
     */
    private static Image arrowIcon;
    private boolean popup;
    private int foreground = 0;
    private int background = 0xFFFFFF;
    /**
     * Created only for type 4, so it stays null for other types; every use below is guarded by
     * popup first.
     */
    private Button popupBox;
    /**
     * True while a popup shows only its box; it starts true and flips in handleKeyEvent and
     * collapsePopup.
     */
    private boolean collapsed;
    /**
     * Read from style key 310; lets Up and Down wrap around the open popup list.
     */
    private boolean keyCycles;

    /**
     * Parent scroll offset taken when the popup opens and put back by collapsePopup.
     */
    private int savedScrollOffset;
    /**
     * List size saved in layoutSizes while open, before contentWidth and contentHeight are
     * replaced by the box size.
     */
    private int listWidth;
    private int listHeight;
    /**
     * Height of the open list with padding and an own-line label; handleKeyEvent sets
     * backgroundHeight to it on opening.
     */
    private int popupHeight;

    public ChoiceGroup(String title, int type, Attributes attributes)
    {
        // Builds an empty group with allowImplicit false, so type 3 throws
        // IllegalArgumentException through this constructor.
        this(title, type, new String[0], null, attributes, false);
    }

    private ChoiceGroup(String title, int type, String[] texts, Image[] images, Attributes attributes, boolean useAttributesFlag)
    {
        // Converts the parallel text and image arrays into ChoiceItems, then delegates with
        // allowImplicit false.
        this(title, type, createItems(texts, images, type, attributes), attributes, false);
    }
    
    
    public ChoiceGroup(String title, int type, ChoiceItem[] choiceItems, Attributes attributes, boolean allowImplicit)
    {
        super(title, false, attributes, -1);
        // Case 3 falls through to default when allowImplicit is false, and any type other than 1
        // to 4 throws.
        switch (type) {
            case 2:
                multiple = true;
                break;
            case 4:
                popup = true;
                collapsed = true;
                // The box gets its image on the right and is parented to this group, so its
                // changes reach notifyItemChanged here.
                popupBox = new Button(null, null, attributes);
                popupBox.setImageAlign(Graphics.RIGHT);
                popupBox.setAppearanceMode(2);
                popupBox.parent = this;
                break;
            case 3:
                if (allowImplicit) {
                    implicit = true;
                    // Lets the container give focus to an entry on first layout, since focus
                    // selects in implicit mode.
                    autoFocusEnabled = true;
                    break;
                }
            default:
                throw new IllegalArgumentException();
            case 1:
                break;
        }

        // Stored only after the type passed validation, because appendItem relies on it for the
        // radio rule.
        choiceType = type;

        if (choiceItems != null) {
            for (int j = 0; j < choiceItems.length; j++) {
                // Null attributes keep each item's own style; appendItem still applies the
                // single-selection and popup-text rules.
                appendItem(choiceItems[j], null);
            }
        }
    }

    /**
     * Images may be null; otherwise they must match texts one to one, e.g. 3 texts with 2 images
     * throws. A null texts array fails with NullPointerException.
     */
    protected static ChoiceItem[] createItems(String[] texts, Image[] images, int type, Attributes attributes) {
        if (images != null && images.length != texts.length) {
            throw new IllegalArgumentException();
        } else {
            ChoiceItem[] result = new ChoiceItem[texts.length];
            for (int j = 0; j < texts.length; j++) {
                Image image = null;
                if (images != null) {
                    image = images[j];
                }
                result[j] = new ChoiceItem(texts[j], image, type, attributes);
            }
            return result;
        }
    }

    public final int append(String text, Image image, Attributes attributes) {
        // The attributes are also passed on so appendItem restyles the new item with them.
        return appendItem(new ChoiceItem(text, image, choiceType, attributes), attributes);
    }

    public final int append(ChoiceItem item)
    {
        return appendItem(item, null);
    }

    /**
     * Returns the new entry's index, size minus one after add. For type 1 a pre-selected new entry
     * takes the selection and clears the previous one. The first entry of an empty popup sets the
     * box text and selectedIndex 0.
     */
    private int appendItem(ChoiceItem item, Attributes attributes) {
        add(item);
        if (attributes != null) {
            item.setStyle(attributes);
        }
        int i = super.items.size - 1;
        if (choiceType == 1 && item.selected) {
            if (selectedIndex != -1) {
                ((ChoiceItem)(getItem(selectedIndex))).setSelected(false);
            }
            selectedIndex = i;
        }
        if (popup && collapsed && selectedIndex == -1) {
            popupBox.setText(item.text);
            selectedIndex = 0;
        }
        return i;
    }

    public final void clear() {
        deleteAll();
    }

    /**
     * The selection is reset before the children are removed, so no stale index outlives them.
     */
    public final void deleteAll() {
        selectedIndex = -1;
        super.deleteAll();
    }

    /**
     * Type 2 and an empty list give -1. Implicit groups report the focused entry when one is
     * focused, else the stored index.
     */
    public final int getSelectedIndex() {
        if (multiple || super.items.size == 0) {
            return -1;
        }
        if (implicit && focusedIndex != -1) {
            return focusedIndex;
        } else {
            return selectedIndex;
        }
    }

    /**
     * flags must hold at least one slot per entry, and slots past the entry count are left
     * untouched. An entry counts when its flag is set, it is focused in an implicit group, or it
     * is the stored single selection. E.g. type 1 with three entries and selectedIndex 1 fills
     * false, true, false and returns 1.
     */
    public final int getSelectedFlags(boolean flags[]) {
        int i = 0;
        if (flags.length < super.items.size) {
            throw new IllegalArgumentException();
        }
        ChoiceItem choiceItems[] = (ChoiceItem[])(super.items.toArray(new ChoiceItem[super.items.size]));
        for (int j = 0; j < choiceItems.length; j++) {
            if(choiceItems[j].selected || (implicit && j == focusedIndex) || (!multiple && j == selectedIndex)){
                flags[j] = true;
                i++;
            }else{
                flags[j] = false;
            }
        }

        return i;
    }

    /**
     * For type 2 only entry i changes. Otherwise the previous entry is cleared and i becomes the
     * selection, and an i of -1 only clears. The popup text follows the new entry.
     */
    public final void setSelectedIndex(int i, boolean selected) {
        if (multiple) {
            ((ChoiceItem)(super.items.get(i))).setSelected(selected);
        } else {
            if (selectedIndex != -1) {
                ((ChoiceItem)(super.items.get(selectedIndex))).setSelected(false);
            }
            if (i != -1) {
                selectedIndex = i;
                ChoiceItem item = (ChoiceItem)super.items.get(i);
                item.setSelected(true);
                // hasFocus is set while the group holds focus, so focus follows the new
                // selection; before the first layout the index is stored for autoFocus instead.
                if (hasFocus)
                {
                    if (isInitialized()) {
                        super.focusItem(i, item, 0, true);
                    } else {
                        autoFocusEnabled = true;
                        autoFocusIndex = i;
                    }
                }
                if (popup) {
                    popupBox.setText(item.getText());
                }
            }
        }
        // Forcing a fresh layout before the repaint lets size changes from the new selection take
        // effect.
        if (isInitialized()) {
            setInitialized(false);
            repaint();
        }
    }

    /**
     * Null or empty input is ignored, and input shorter than the list throws. Single-choice types
     * take the first true slot, falling back to 0 when none is true or it lies past the list; e.g.
     * false, true, false picks 1.
     */
    public final void setSelectedFlags(boolean flags[]) {
        if (flags == null || flags.length == 0) {
            return;
        }
        if (flags.length < super.items.size) {
            throw new IllegalArgumentException();
        }
        if (multiple) {
            ChoiceItem choiceItems[] = (ChoiceItem[])(super.items.toArray(new ChoiceItem[super.items.size]));
            for (int i = 0; i < choiceItems.length; i++) {
                choiceItems[i].setSelected(flags[i]);
            }

        } else {
            int j = 0;
            for (int k = 0; k < flags.length; k++) {
                if (flags[k]) {
                    j = k;
                    break;
                }
            }

            // A true slot past the last entry cannot be selected, so entry 0 is used instead.
            if (j > super.items.size - 1) {
                j = 0;
            }
            setSelectedIndex(j, true);
        }

        if (isInitialized()) {
            setInitialized(false);
            repaint();
        }
    }

    /**
     * An open popup closes when focus leaves, restoring the parent's scroll offset.
     */
    protected final void onFocusLost() {
        if (popup && !collapsed) {
            collapsePopup();
        }
    }

    /**
     * With a view attached it draws as a container; a collapsed popup draws only its box.
     */
    public final void paint(int x, int y, int left, int right, Graphics graphics) {
        if (view != null) {
            super.paint(x, y, left, right, graphics);
            return;
        }
        if (popup && collapsed) {
            popupBox.paint(x, y, left, right, graphics);
            return;
        } else {
            super.paint(x, y, left, right, graphics);
            return;
        }
    }

    protected final void updateOuterSize(int first, int availWidth, int availHeight) {
        super.updateOuterSize(first, availWidth, availHeight);
        // When a view is attached it owns the sizing, so no popup adjustment is made.
        if (view != null) {
            return;
        }
        if (popup && !collapsed) {
            // While the list is open, the content size was replaced by the box size in
            // layoutSizes, so the saved list size is added back; e.g. listHeight 80 and box
            // height 20 grow backgroundHeight by 60.
            backgroundWidth += listWidth - contentWidth;
            backgroundHeight += listHeight - contentHeight;
        }
    }

    /**
     * Lays out the list first, then fits popupBox and makes its size the group's content size. The
     * list size is saved only while open; popupHeight is taken from the list height before the
     * swap.
     */
    protected final void layoutSizes(int first, int availWidth, int availHeight) {
        super.layoutSizes(first, availWidth, availHeight);
        if (view != null) {
            return;
        }
        if (popup) {
            if (popupBox.view == null) {
                // the arrow icon is drawn once and shared by all popup choice groups
                if (arrowIcon == null) {
                    // Drawn only once, with the foreground and background of the group first laid
                    // out.
                    Image image = Image.createImage(9, 12);
                    Graphics g;
                    arrowIcon = image;
                    g = image.getGraphics();
                    g.setColor(background);
                    g.fillRect(0,0,10,13);
                    g.setColor(foreground);
                    g.drawLine(0, 0, 9, 0);
                    g.drawLine(3, 3, 3, 9);
                    g.drawLine(4, 3, 4, 10);
                    g.drawLine(5, 3, 5, 9);
                    g.drawLine(2, 8, 6, 8);
                    g.drawLine(1, 7, 7, 7);
                }
                popupBox.setImage(arrowIcon);
            }
            if (collapsed) {
                if (popupBox.getText() == null && super.items.size > 0) {
                    ChoiceItem item = (ChoiceItem)super.items.get(0);
                    popupBox.setText(item.getText());
                }
                // internalY is set to -9999 here and in collapsePopup and notifyItemChanged
                // whenever the box alone is shown.
                internalY = -9999;
            } else {
                // The list size from super.layoutSizes is saved before contentWidth and
                // contentHeight are replaced by the box size below.
                listWidth = contentWidth;
                listHeight = contentHeight;
            }
            // The box spans the group's full outer width; e.g. avail 200, margins 2+2, borders 1+1
            // and padding 3+3 give 212.
            int l = availWidth + marginLeft + getBorderWidthLeft() + paddingLeft + marginRight + getBorderWidthRight() + paddingRight;
            popupBox.layout(l, l, availHeight);
            // contentHeight still holds the list height here, since the box height replaces it
            // only at the end.
            popupHeight = contentHeight + paddingTop + paddingBottom;
            if (!labelInline && label != null) {
                popupHeight += label.height + viewY;
            }
            // Width is the wider of list and box, while height is always the box's.
            if (popupBox.contentWidth > contentWidth) {
                contentWidth = popupBox.contentWidth;
            }
            contentHeight = popupBox.contentHeight;
        }
    }

    /**
     * While collapsed, a change inside the box is reported to the parent as a change of this whole
     * group.
     */
    protected final void notifyItemChanged(Item item)
    {
        if (popup && collapsed) {
            if (parent instanceof Container2) {
                internalY = -9999;
                ((Container2)(parent)).notifyItemChanged(this);
            }
        } else {
            super.notifyItemChanged(item);
        }
    }

    protected final String getTypeName()
    {
        return "choicegroup";
    }

    final boolean isClosedPopup()
    {
        return popup && collapsed;
    }

    /**
     * Calling it again does nothing. Otherwise it restores the parent scroll offset saved when the
     * popup opened and forces a new layout.
     */
    private void collapsePopup() {
        if (collapsed) {
            return;
        }
        collapsed = true;
        internalY = -9999;
        if (parent instanceof Container2) {
            ((Container2)(parent)).setScrollOffset(savedScrollOffset, false);
        }
        setInitialized(false);
    }

    /**
     * An empty list is left to the container. A collapsed popup skips container navigation, so a
     * select key only starts the group's press.
     */
    protected final boolean handleKey(int keyCode, int gameAction)
    {
        if (super.items.size == 0) {
            return super.handleKey(keyCode, gameAction);
        }
        boolean fireKey = Container2.isSelectKey(keyCode, gameAction);
        boolean handled = false;
        // The container moves focus first. Only when it declines does wrapping apply, and only for
        // an open popup with keyCycles and more than one entry.
        if ((!popup || !collapsed) && (handled = super.handleKey(keyCode, gameAction)) == false && keyCycles && popup && !collapsed && super.items.size > 1) {
            int l = -1;
            // wrap focus around to the first or last interactive entry
            if (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
                for (int i1 = 0; i1 < super.items.size; i1++) {
                    // Wrapping lands on the first entry from the top, or the last from the bottom,
                    // whose appearanceMode is non-zero.
                    if (((Item)(super.items.get(i1))).appearanceMode != 0) {
                        l = i1;
                        break;
                    }
                }

            } else
            if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
                for (int j1 = super.items.size - 1; j1 >= 0; j1--) {
                    if (((Item)(super.items.get(j1))).appearanceMode != 0) {
                        l = j1;
                        break;
                    }
                }

            }
            if (l != -1) {
                setFocusIndex(l);
                handled = true;
            }
        }
        if (!handled) {
            ChoiceItem focusedItem = (ChoiceItem)super.focusedItem;
            // The group's own press is started here, and handleKeyEvent ends it when it opens the
            // list.
            if (popup && collapsed && fireKey) {
                notifyPressStarted();
                handled = true;
            } else
            if (fireKey && focusedItem != null) {
                focusedItem.notifyPressStarted();
                handled = true;
            } else
            if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
                // Keys '1' to '9' pick entries 0 to 8, e.g. '3' picks index 2, only while the list
                // is shown and the entry is interactive.
                int k = keyCode - Canvas.KEY_NUM1;
                if (k < super.items.size) {
                    ChoiceItem item = (ChoiceItem)super.items.get(k);
                    if ((!popup || !collapsed) &&(item.appearanceMode != 0)){
                        setSelectedIndex(k, true);
                        if (popup) {
                            collapsePopup();
                        }
                        // Implicit groups report through the screen's select command; the others
                        // raise a state change.
                        if (implicit) {
                            BaseScreen screen = super.getScreen();
                            if (screen != null) {
                                screen.callCommandListener(OptionList.selectCommand);
                            }
                        } else {
                            notifyStateChanged();
                        }
                        notifyPressStarted();
                        handled = true;
                    }
                }
            }
        }
        return handled;
    }

    /**
     * A collapsed popup ignores no key, so the select key that opens it always reaches the
     * handlers.
     */
    protected final boolean isKeyIgnored(int keyCode, int gameAction)
    {
        if (popup && collapsed) {
            return false;
        } else {
            return super.isKeyIgnored(keyCode, gameAction);
        }
    }

    /**
     * Non-select keys go to the container. A select on a focused entry toggles it for type 2 or
     * selects it otherwise, and every type but 3 raises a state change even when nothing changed.
     * A popup select then opens a collapsed list or closes an open one.
     */
    protected final boolean handleKeyEvent(int keyCode, int gameAction)
    {
        boolean wasCollapsed = collapsed;
        boolean fireKey = Container2.isSelectKey(keyCode, gameAction);
        boolean handled = false;
        if (fireKey) {
            ChoiceItem focusedItem = (ChoiceItem)super.focusedItem;
            if (focusedItem == null || (popup && wasCollapsed)) {
                handled = false;
            } else {
                if (multiple) {
                    focusedItem.setSelected(!focusedItem.selected);
                    handled = true;
                } else if (selectedIndex != focusedIndex) {
                    setSelectedIndex(focusedIndex, true);
                    handled = true;
                }
                if (choiceType != 3) {
                    notifyStateChanged();
                }

                // pressed was set by handleKey's notifyPressStarted, so the implicit command fires
                // only for a press that began there.
                if (focusedItem.pressed) {
                    focusedItem.notifyPressEnded();
                    if (implicit) {
                        BaseScreen screen = super.getScreen();
                        if (screen != null) {
                            screen.callCommandListener(OptionList.selectCommand);
                        }
                    }
                }
            }
            if (popup) {
                if (wasCollapsed) {
                    notifyPressEnded();
                    // The list opens only if still collapsed, after the parent offset is saved for
                    // collapsePopup to restore.
                    if (collapsed) {
                        if (parent instanceof Container2) {
                            savedScrollOffset = ((Container2)(parent)).getScrollOffset();
                        }
                        collapsed = false;
                        setFocusIndex(selectedIndex);
                        if (selectedIndex != -1) {
                            Item item = (Item)super.items.get(selectedIndex);
                            // The selected entry's bounds are copied into the internal rectangle,
                            // so the opened list is placed around the current choice.
                            internalX = item.x;
                            internalHeight = item.height;
                            internalY = item.y;
                            internalWidth = item.width;
                        }
                        setInitialized(false);
                        // popupHeight from the last layout is used until the forced relayout
                        // recomputes the size.
                        backgroundHeight = popupHeight;
                    }
                } else {
                    collapsePopup();
                }
                handled = true;
            }
        } else {
            return super.handleKeyEvent(keyCode, gameAction);
        }
        return handled;
    }

    /**
     * A popup closes before taking the unfocused style, and a collapsed one restyles its box. The
     * label gets style key 3, or ThemeStyles.labelStyle if that is absent, and hasFocus is cleared
     * here.
     */
    public final void defocus(Attributes attributes) {
        if (popup) {
            if (collapsed) {
                popupBox.setStyle(attributes);
            } else {
                collapsePopup();
            }
            setStyle(attributes);
            BaseScreen screen;
            if ((screen = super.getScreen()) != null) {
                screen.notifyStateListener(this);
            }
            Attributes newLabelStyle = null;
            if (attributes != null){
                newLabelStyle = (Attributes) attributes.getObject(3);
            }
            if (newLabelStyle == null) {
                newLabelStyle = ThemeStyles.labelStyle;
            }
            if (label != null && newLabelStyle != null && label.style != newLabelStyle) {
                label.setStyle(newLabelStyle);
            }
            hasFocus = false;
        } else {
            super.defocus(attributes);
        }
    }

    /**
     * A collapsed popup takes focusedStyle when set and applies it to the box and itself. It
     * returns the style in effect before; an open popup or any other type goes through the
     * container.
     */
    protected final Attributes focus(Attributes newStyle, int direction)  {
        if (popup && collapsed) {
            if (focusedStyle != null) {
                newStyle = focusedStyle;
            }
            Attributes oldStyle = style;
            popupBox.setStyle(newStyle);
            setStyle(newStyle);
            refresh();
            Attributes labelFocusStyle;
            if (label != null && (labelFocusStyle = (Attributes)newStyle.getObject(3)) != null) {
                previousLabelStyle = label.style;
                label.setStyle(labelFocusStyle);
            }
            hasFocus = true;
            return oldStyle;
        } else {
            return super.focus(newStyle, direction);
        }
    }

    /**
     * Key 13 names the box image and key 310 sets keyCycles. A failed image load keeps the current
     * image, and the content style is then applied with reset.
     */
    public final void applyStyle(Attributes style, boolean resetStyle)
    {
        super.applyStyle(style, resetStyle);
        if (popup && popupBox != null) {
            popupBox.setStyle(style);
        }
        if (popup && popupBox.view == null) {
            String imageUrl;
            if ((imageUrl = style.getString(13)) != null)
            {
                try{
                    Image image;
                    if ((image = ThemeStyles.loadImage(imageUrl, false)) != null){
                        popupBox.setImage(image);
                    }
                }catch (IOException e){
                    // the current image is kept when the configured one cannot be loaded
                }
            }
            Boolean cycles;
            if ((cycles = style.getBoolean(310)) != null) {
                keyCycles = cycles.booleanValue();
            }
        }
        applyContentStyle(style, true);
    }

    /**
     * Keys 14 and 15 feed the colours of the shared icon, so they only matter before it is first
     * drawn.
     */
    public final void applyContentStyle(Attributes style, boolean resetStyle){
        super.applyContentStyle(style, resetStyle);
        if (!resetStyle && popup && popupBox != null) {
            popupBox.applyContentStyle(style, resetStyle);
        }
        if (popup && popupBox.view == null) {
            Integer integer;
            if ((integer = style.getInteger(14)) != null) {
                foreground = integer.intValue();
            }
            if ((integer = style.getInteger(15)) != null) {
                background = integer.intValue();
            }
        }
    }

    /**
     * Returns the validated type code 1 to 4 given to the constructor.
     */
    public final int getChoiceType(){
        return choiceType;
    }
}
