/*
 * Extends the base text style with a drop shadow. Attribute lookups set the shadow color and
 * offset, and drawShadowedText paints the text once in the shadow color at the offset and then in
 * the given color at the original spot, so the main text covers most of the shadow. read and write
 * append three ints after the base class's data in the same order, so the two methods must change
 * together.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ShadowedTextStyle extends BaseTextStyle {
  private int shadowColor;
  private int offsetX = 1;
  private int offsetY = 1;

  public final void applyAttributes(Attributes attributes, boolean isDefault) {
    super.applyAttributes(attributes, isDefault);
    Integer integer;
    // Attribute 89 gives the shadow color; an absent attribute keeps the earlier value, and
    // offsets default to one pixel right and down.
    if ((integer = attributes.getInteger(89)) != null) {
      this.shadowColor = integer;
    }
    Integer integer1;
    if ((integer1 = attributes.getInteger(90)) != null) {
      // Attribute 90 picks one of eight preset directions as unit offsets; for example 3 gives
      // (-1, -1), putting the shadow up and left, and values outside 0 to 7 leave the offsets
      // unchanged.
      switch (integer1) {
        case 0:
          this.offsetX = 1;
          this.offsetY = 1;
          break;
        case 1:
          this.offsetX = -1;
          this.offsetY = 1;
          break;
        case 2:
          this.offsetX = 1;
          this.offsetY = -1;
          break;
        case 3:
          this.offsetX = -1;
          this.offsetY = -1;
          break;
        case 4:
          this.offsetX = 0;
          this.offsetY = 1;
          break;
        case 5:
          this.offsetX = 0;
          this.offsetY = -1;
          break;
        case 6:
          this.offsetX = 1;
          this.offsetY = 0;
          break;
        case 7:
          this.offsetX = -1;
          this.offsetY = 0;
          break;
      }
    }
    Integer integer2;
    // The explicit offsets 91 and 92 are applied after the preset, so each overrides just its own
    // axis; with preset 0 and attribute 91 set to 3, the offset becomes (3, 1).
    if ((integer2 = attributes.getInteger(91)) != null) {
      this.offsetX = integer2.intValue();
    }
    Integer integer3;
    if ((integer3 = attributes.getInteger(92)) != null) {
      this.offsetY = integer3.intValue();
    }
  }

  public final void drawShadowedText(String text, int color, int x, int y, int anchor, Graphics g) {
    // The shadow is drawn first so the second drawString paints over it; g is left set to color
    // afterwards.
    g.setColor(this.shadowColor);
    g.drawString(text, x + this.offsetX, y + this.offsetY, anchor);
    g.setColor(color);
    g.drawString(text, x, y, anchor);
  }

  public final void read(DataInputStream dataInputStream) throws IOException {
    super.read(dataInputStream);
    // Fields are read in exactly the order write emits them: color, then X offset, then Y offset,
    // after the base data.
    this.shadowColor = dataInputStream.readInt();
    this.offsetX = dataInputStream.readInt();
    this.offsetY = dataInputStream.readInt();
  }

  public final void write(DataOutputStream dataOutputStream) throws IOException {
    super.write(dataOutputStream);
    dataOutputStream.writeInt(this.shadowColor);
    dataOutputStream.writeInt(this.offsetX);
    dataOutputStream.writeInt(this.offsetY);
  }
}
