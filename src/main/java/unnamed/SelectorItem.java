/*
 * Shows a ChoiceGroup as a one-line selector: only the current option is drawn, with a left and a
 * right arrow, and the LEFT and RIGHT game actions step through the options. layout measures the
 * selected option in the width left after the arrows and places the arrows by layoutMode.
 * applyAttributes sets the icons, colours and mode that layout and paint use. navigate changes the
 * selection and sets the pressed flags, which paint reads to choose icons or colours; activate
 * clears those flags. When the highlight isn't fixed, show borrows the group's highlight widget
 * and hide returns it, while read and write persist the state in one fixed order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SelectorItem
  extends Effect
{
  private int color;
  private int margin;
  private boolean wrapAround;
  
  /**
   * When true, the highlight is taken from the style background in applyAttributes; when false,
   * show borrows it from the parent group and paint draws it behind the option.
   */
  private boolean highlightFixed = true;
  private AbstractWidget highlight;
  
  private Image leftIcon, leftIconPressed;
  private Image rightIcon, rightIconPressed;
  private ColorSpec arrowColor;
  /**
   * Default arrow width in pixels. layout sets it to the icon width when both icons exist;
   * otherwise layout only raises it to fit a wider icon.
   */
  private int arrowSize = 10;
  /**
   * navigate sets these when an arrow moves the selection, and activate and hide clear them; paint
   * uses them to pick the pressed icon or arrowColor.
   */
  private boolean leftPressed, rightPressed;
  /**
   * Set by layout relative to the item's left edge; paint adds them to the x it is given.
   */
  private int leftArrowX, rightArrowX;
  private int leftIconY, rightIconY;
  private int contentEnd, padding;
  
  /**
   * Any value other than 0 or 1 takes the mode-2 branch in layout, while paint shifts the option
   * only for 0 and 2.
   */
  private int layoutMode; // 0 = arrows on both sides, 1 = both arrows right, 2 = both arrows left
  
  private int selectedIndex;
  /**
   * write doesn't save it, so after read it stays null until navigate rebuilds it from the group's
   * selected index.
   */
  private transient ChoiceItem selectedOption;

  public SelectorItem() { visible = false; }
  
  protected final void layout(Item group, int offset, int width, int height)
  {
    Container2 grp = (Container2)group;
    
    int selected = ((ChoiceGroup)grp).getSelectedIndex();
    // An empty selection (-1) is treated as the first option, so there is still an option to focus
    // and measure.
    if (selected == -1) { selected = 0; }
    grp.focusedIndex = selected;
    
    int arrowHeight = 0;
    int arrowWidth = 0;
    if (leftIcon != null) {     arrowWidth = leftIcon.getWidth();      arrowHeight = leftIcon.getHeight(); }
    if ((rightIcon != null) && (rightIcon.getWidth() > arrowWidth))
    {
      arrowWidth = rightIcon.getWidth();
      if (rightIcon.getHeight() > arrowHeight) { arrowHeight = rightIcon.getHeight(); }
    }
    if ((rightIcon != null) && (leftIcon != null))
    {
      // With both icons, the arrow size follows the wider icon even if that is smaller than the
      // current size; with one icon or none it can only grow.
      arrowSize = arrowWidth;
    }
    else
    {
      arrowSize = Math.max(arrowSize, arrowWidth);
    }
    // Room kept for two arrows plus viewX and margin; for example, arrowSize 10, viewX 2 and
    // margin 4 give 26.
    int pad = this.arrowSize * 2 + this.viewX + this.margin;
    if (this.layoutMode == 0)
    {
      this.leftArrowX = 0;
      this.padding = this.arrowSize;
      this.rightArrowX = (width - this.arrowSize);
      this.contentEnd = width;
    }
    else if (this.layoutMode == 1)
    {
      // With width 100 and pad 26, the left arrow starts at 76 and the right arrow at 90, so both
      // sit at the right edge.
      this.leftArrowX = (width - pad + this.viewX);
      this.padding = (this.leftArrowX + this.arrowSize);
      this.rightArrowX = (width - this.arrowSize);
      this.contentEnd = width;
    }
    else
    {
      this.leftArrowX = 0;
      this.padding = this.arrowSize;
      // Both arrows sit on the left: with arrowSize 10 and viewX 2, the right arrow starts at 12
      // and contentEnd is 22.
      this.rightArrowX = (this.arrowSize + this.viewX);
      this.contentEnd = (this.rightArrowX + this.arrowSize);
    }
    // The option is measured in the width left after the arrows. width adds pad back.
    width -= pad;
    int minHeight = 0;
    // If the group has no option at that index, nothing is measured, and the height comes from the
    // arrow icons alone.
    if (selected < grp.size())
    {
      ChoiceItem child = (ChoiceItem)grp.getItem(selected);
      child.framed = false;
      minHeight = child.measureHeight(width, width, height);
      int minWidth = child.measureWidth(width, width, height);
      // The option's measured width plus the arrow room; with pad 26 and an option 50 wide, this
      // gives 76.
      this.width = (minWidth + pad);
      this.itemKind = 3;
      this.selectedOption = child;
      this.selectedIndex = selected;
    }
    else
    {
      this.itemKind = 0;
      if (isStretched())
      {
        this.width = (width + pad);
      }
      else
      {
        this.width = (pad + this.viewX);
      }
    }
    // The taller of the option and the icons; the triangle arrows in paint span this full height.
    this.height = Math.max(minHeight, arrowHeight);
    if (this.leftIcon != null) {
      // Centres each icon vertically; an odd difference rounds down, which leaves the extra pixel
      // below the icon.
      this.leftIconY = ((this.height - this.leftIcon.getHeight()) / 2);
    }
    if (this.rightIcon != null) {
      this.rightIconY = ((this.height - this.rightIcon.getHeight()) / 2);
    }
  }
  
  protected final void applyAttributes(Attributes attrs)
  {
    Boolean fixed = attrs.getBoolean(105);
    if (fixed != null) {
      this.highlightFixed = fixed.booleanValue();
    }
    // The flag must be read first, because a fixed highlight is captured here while a non-fixed
    // one is borrowed in show().
    if (this.highlightFixed) {
      this.highlight = attrs.background;
    }
    super.applyAttributes(attrs);
    
    // A failed load is ignored and keeps the earlier image, or null; paint draws a filled triangle
    // when an icon is null.
    String url = attrs.getString(57);
    if (url != null) {
      try
      {
        this.leftIcon = ThemeStyles.loadImage(url, true);
      }
      catch (IOException ex) {}
    }
    url = attrs.getString(411);
    if (url != null) {
      try
      {
        this.leftIconPressed = ThemeStyles.loadImage(url, true);
      }
      catch (IOException ex) {}
    }
    url = attrs.getString(56);
    if (url != null) {
      try
      {
        this.rightIcon = ThemeStyles.loadImage(url, true);
      }
      catch (IOException ex) {}
    }
    url = attrs.getString(410);
    if (url != null) {
      try
      {
        this.rightIconPressed = ThemeStyles.loadImage(url, true);
      }
      catch (IOException ex) {}
    }
    // Key 55 sets the normal arrow colour; arrowColor from key 409 is used only while an arrow is
    // pressed.
    ColorSpec cs = (ColorSpec)attrs.getObject(55);
    if (cs != null) {
      this.color = cs.getColor();
    }
    cs = (ColorSpec)attrs.getObject(409);
    if (cs != null) {
      this.arrowColor = cs;
    }
    Integer num = attrs.getInteger(104);
    if (num != null) {
      this.layoutMode = num.intValue();
    }
    num = attrs.getInteger(128);
    if (num != null) {
      this.margin = num.intValue();
    }
    Boolean b = attrs.getBoolean(127);
    if (b != null) {
      this.wrapAround = b.booleanValue();
    }
  }
  
  protected final void paint(int x, int y, int l, int r, Graphics g)
  {
    // lx and ll mark where the option starts: in mode 0 it moves past one arrow, in mode 2 past
    // both, and r is pulled in by the same amount.
    int ll = l;
    int lx = x;
    if (this.layoutMode == 0)
    {
      lx += this.arrowSize + this.viewX;
      ll += this.arrowSize + this.viewX;
      r -= this.arrowSize + this.viewX;
    }
    else if (this.layoutMode == 2)
    {
      lx += (this.arrowSize + this.viewX) * 2;
      ll += (this.arrowSize + this.viewX) * 2;
      r -= (this.arrowSize + this.viewX) * 2;
    }
    // Draws only a highlight borrowed in show, across the option area.
    if ((!this.highlightFixed) && (this.highlight != null)) {
      this.highlight.paint(lx, y, r - ll, this.height, g);
    }
    if (this.selectedOption != null) {
      this.selectedOption.paint(lx, y, ll, r, g);
    }
    g.setColor(this.color);
    int xx;
    // The left arrow appears only when moving left is possible, the same test navigate uses.
    if ((this.wrapAround) || (this.selectedIndex > 0))
    {
      xx = x + this.leftArrowX;
      // An arrow that would start at or past the right bound is pulled back two arrow widths, so
      // it stays in view.
      if (xx >= r) {
        xx = r - (this.arrowSize * 2);
      }
      Image icon = this.leftIcon;
      if ((this.leftPressed) && (this.leftIconPressed != null)) {
        icon = this.leftIconPressed;
      }
      if (icon != null)
      {
        g.drawImage(icon, xx, y + this.leftIconY, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        if ((this.leftPressed) && (this.arrowColor != null)) {
          g.setColor(this.arrowColor.getColor());
        }
        // Points left: the tip is at xx at mid-height and the base at xx + arrowSize spans the
        // full height.
        g.fillTriangle(xx, y + this.height / 2, xx + this.arrowSize, y, xx + this.arrowSize, y + this.height);
      }
    }
    if ((this.wrapAround) || (this.selectedIndex < this.parent.size() - 1))
    {
      xx = x + this.rightArrowX;
      if (xx >= r) {
        xx = r;
      }
      Image icon = this.rightIcon;
      if ((this.rightPressed) && (this.rightIconPressed != null)) {
        icon = this.rightIconPressed;
      }
      if (icon != null)
      {
        g.drawImage(icon, xx, y + this.rightIconY, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
        // The colour is reset here because the left arrow may have switched it to arrowColor.
        if ((this.rightPressed) && (this.arrowColor != null)) {
          g.setColor(this.arrowColor.getColor());
        } else {
          g.setColor(this.color);
        }
        g.fillTriangle(xx + this.arrowSize, y + this.height / 2, xx, y, xx, y + this.height);
      }
    }
  }
  
  protected final Item navigate(int keyCode, int gameAction)
  {
    ChoiceGroup selector = (ChoiceGroup)this.parent;
    Item[] options = this.parent.getItems();
    // selectedOption is null after read, so it is rebuilt from the group's current selection.
    if (this.selectedOption == null)
    {
      this.selectedIndex = selector.getSelectedIndex();
      this.selectedOption = (ChoiceItem)options[this.selectedIndex];
    }
    ChoiceItem previous = this.selectedOption;
    // Steps back one option and wraps from 0 to the last; with 3 options and wrapAround set, index
    // 0 becomes 2.
    if ((gameAction == Canvas.LEFT) && ((this.wrapAround) || (this.selectedIndex > 0)))
    {
      this.leftPressed = true;
      this.selectedOption.setFocused(false);
      this.selectedIndex -= 1;
      if (this.selectedIndex < 0) {
        this.selectedIndex = (options.length - 1);
      }
      this.selectedOption = ((ChoiceItem)options[this.selectedIndex]);
      // Focus moves from the old option to the new one before the group's selection is updated and
      // listeners are notified.
      this.selectedOption.takeFocusFrom(previous);
      selector.setSelectedIndex(this.selectedIndex, true);
      selector.notifyStateChanged();
      return this.selectedOption;
    }
    // Steps forward one option and wraps from the last index to 0.
    if ((gameAction == Canvas.RIGHT) && ((this.wrapAround) || (this.selectedIndex < options.length - 1)))
    {
      this.rightPressed = true;
      this.selectedOption.setFocused(false);
      this.selectedIndex += 1;
      if (this.selectedIndex >= options.length)   this.selectedIndex = 0; 
      this.selectedOption = ((ChoiceItem)options[this.selectedIndex]);
      this.selectedOption.takeFocusFrom(previous);
      selector.setSelectedIndex(this.selectedIndex, true);
      selector.notifyStateChanged();
      return this.selectedOption;
    }
    // null means the action wasn't handled: it was not LEFT or RIGHT, or the selection is at an
    // end and wrapping is off.
    return null;
  }
  
  public final boolean activate()
  {
    // Clears both flags so the next paint draws the arrows unpressed; it always returns true.
    this.leftPressed = false;
    this.rightPressed = false;
    return true;
  }
  
  public final void hide(Attributes attrs)
  {
    // hand the borrowed highlight back to the group
    if (this.highlight != null)
    {
      this.parent.widget = this.highlight;
      this.highlight = null;
    }
    // Clears the flags so the arrows appear unpressed the next time the selector is shown.
    this.leftPressed = false;
    this.rightPressed = false;
    super.hide(attrs);
  }
  
  public final void show(Attributes attrs, int dir)
  {
    // take over the group's highlight while this selector is active
    if (!this.highlightFixed)
    {
      AbstractWidget old = this.parent.widget;
      if (old != null)
      {
        this.highlight = old;
        // Setting the group's widget to null stops the group from painting it while paint draws it
        // here.
        this.parent.widget = null;
      }
    }
    super.show(attrs, dir);
  }
  
  protected final boolean acceptsParent(Item child)
  {
    // layout and navigate cast the parent to ChoiceGroup, so no other parent is accepted.
    return child instanceof ChoiceGroup;
  }
  
  public final void read(DataInputStream in) throws IOException
  {
    // The fields are read in exactly the order write emits them, so any change to one method must
    // be matched in the other.
    super.read(in);
    this.wrapAround = in.readBoolean();
    this.color = in.readInt();
    this.arrowColor = ((ColorSpec)Serializer.readObject(in));
    this.margin = in.readInt();
    this.layoutMode = in.readInt();
    this.arrowSize = in.readInt();
    this.selectedIndex = in.readInt();
    this.highlight = ((AbstractWidget)Serializer.readObject(in));
    this.highlightFixed = in.readBoolean();
    this.leftPressed = in.readBoolean();
    this.rightPressed = in.readBoolean();
    this.leftIcon = ((Image)Serializer.readObject(in));
    this.padding = in.readInt();
    this.leftIconPressed = ((Image)Serializer.readObject(in));
    this.leftArrowX = in.readInt();
    this.leftIconY = in.readInt();
    this.rightIcon = ((Image)Serializer.readObject(in));
    this.contentEnd = in.readInt();
    this.rightIconPressed = ((Image)Serializer.readObject(in));
    this.rightArrowX = in.readInt();
    this.rightIconY = in.readInt();
  }
  
  public final void write(DataOutputStream out) throws IOException
  {
    // Writes the superclass state first and then each field in the order read consumes them;
    // selectedOption isn't written.
    super.write(out);
    out.writeBoolean(this.wrapAround);
    out.writeInt(this.color);
    Serializer.writeObject(this.arrowColor, out);
    out.writeInt(this.margin);
    out.writeInt(this.layoutMode);
    out.writeInt(this.arrowSize);
    out.writeInt(this.selectedIndex);
    Serializer.writeObject(this.highlight, out);
    out.writeBoolean(this.highlightFixed);
    out.writeBoolean(this.leftPressed);
    out.writeBoolean(this.rightPressed);
    Serializer.writeObject(this.leftIcon, out);
    out.writeInt(this.padding);
    Serializer.writeObject(this.leftIconPressed, out);
    out.writeInt(this.leftArrowX);
    out.writeInt(this.leftIconY);
    Serializer.writeObject(this.rightIcon, out);
    out.writeInt(this.contentEnd);
    Serializer.writeObject(this.rightIconPressed, out);
    out.writeInt(this.rightArrowX);
    out.writeInt(this.rightIconY);
  }
}
