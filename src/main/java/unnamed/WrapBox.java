/*
 * Lays out the parent's child items left to right in rows that wrap, like words in a paragraph.
 * layout walks the children once and starts a new row when an item asks for a break or would
 * overflow the width. It hands each finished row to layoutRow, which shifts the row by the box's
 * alignment and aligns items vertically within the row height. read and write put the style field
 * after the superclass state, so the two must stay in the same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class WrapBox extends Effect {
	private LengthValue style;

	protected void layout(Item container, int firstLineWidth, int parentContentWidth,
			int parentContentHeight) {
	    super.layout(container, firstLineWidth, parentContentWidth, parentContentHeight);
	    
	    Item[] children = this.parent.getItems();
	    int y = 0, rowWidth = 0, rowStartIdx = 0, xmax = 0, rowHeight = 0;
	    for (int i = 0; i < children.length; i++) {
			Item atom = children[i];
			int layoutProp = atom.getLayout(); 
			
			// 0x100: new line before the item
			if (((layoutProp & 0x100) == 0x100) || (rowWidth + atom.getPreferredWidth() > parentContentWidth)) {
				// A break before the first item finds rowHeight 0 and lays nothing out; a row
				// whose items all have zero height is skipped the same way.
				if (rowHeight != 0) {
					layoutRow(children, rowStartIdx, i-1, rowWidth, rowHeight, parentContentWidth);
					y = y + rowHeight + this.viewY;
					rowHeight = 0;
				}
				if (rowWidth > xmax) xmax = rowWidth;
				rowWidth = 0;
				rowStartIdx = i;
			}
			
			atom.x = rowWidth; 
			atom.y = y;
			// Only an item wider than the whole content width is laid out again, to the width left
			// in the row; narrower items keep their measured width.
			if (atom.width > parentContentWidth) {
				atom.layout(parentContentWidth - rowWidth, parentContentWidth - rowWidth, parentContentHeight);
			}
			rowWidth += atom.width;
			if (atom.height > rowHeight) rowHeight = atom.height;
			
			// 0x200: new line after the item
			if ((rowWidth >= parentContentWidth) || ((layoutProp & 0x200) == 0x200) || i == children.length -1 ) {
				if (rowHeight != 0) {
					layoutRow(children, rowStartIdx, i, rowWidth, rowHeight, parentContentWidth);
					// Every closed row adds viewY, e.g. two rows of 20 with viewY 4 give height
					// 48.
					y = y + rowHeight + this.viewY;
					rowHeight = 0;
				}
				if (rowWidth > xmax) xmax = rowWidth;
				rowWidth = 0;
				rowStartIdx = i+1;
			}
		}
	    if (rowWidth != 0) {
			if (rowHeight != 0) {
				layoutRow(children, rowStartIdx, children.length-1, rowWidth, rowHeight, parentContentWidth);
				y += rowHeight;
			}
			if (rowWidth > xmax) xmax = rowWidth;
		}
	    
	    this.height = y;
	    this.width = xmax;
    }
	
	/**
	 * Items of a row were placed from x 0, so adding xshift moves the whole row: with content
	 * width 100 and row width 60 the shift is 20 when centred and 40 when right-aligned.
	 */
	private void layoutRow(Item[] children, int start, int end, int rowWidth, int rowHeight, int parentContentWidth) {
		int xshift = 0;
		// focused and selectable are the style's centre (flags 3) and right (flags 2) alignment,
		// decoded in BaseElement.applyAttributes.
		if (this.focused) {
			xshift = (parentContentWidth - rowWidth) / 2;
		} else if (this.selectable) {
			xshift = parentContentWidth - rowWidth;
		}
		for (int j = start; j <= end; j++) {
			Item resident = children[j];
			int layoutProp = resident.getLayout();
			// Offsets are added to the y set in layout, so each row must pass through here once
			// only.
			if ((layoutProp & 0x30) == 0x30) {
				// vertically centered
				resident.y = resident.y + (rowHeight - resident.height) / 2; 
			} else if ((layoutProp & 0x20) == 0x20) {
				// bottom
				resident.y = resident.y + (rowHeight - resident.height);
			} 
			resident.x += xshift;

			// the last item of a row may stick to the right edge
			if (j == end && (layoutProp & 2) == 2) {
				// This overrides xshift for that last item only; the others keep their shifted
				// positions.
				resident.x = parentContentWidth - resident.width;
			}
		}
	}

	public void read(DataInputStream dis) throws IOException {
		super.read(dis);
		this.style = (LengthValue) Serializer.readObject(dis);
	}

	public void write(DataOutputStream dos) throws IOException {
		super.write(dos);
		Serializer.writeObject(this.style, dos);
	}
}
