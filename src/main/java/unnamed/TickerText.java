package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Displays a TickerText on the screen
 */
public final class TickerText extends TextItem {

	private int scrollOffset;
	private int textWidth;
	private int scrollStep = 2;
	private int scrollMode;

	/**
	 * Creates a new instance of TickerText.
	 * @param text
	 * @param defaultAttributes 
	 */
	public TickerText(String text, Attributes defaultAttributes) {
		super(null, null, defaultAttributes);
		if (text != null) {
			// Newlines become spaces so the ticker stays a single line; wrap mode 0 keeps it
			// unwrapped.
			text = text.replace('\n', ' ');
		}
		super.setText(text);
		setWrapMode(0);
	}

	/**
	 * Lays out the text without bounds to measure its full width,
	 * then restores the available width.
	 */
	protected final void layout(int availableHeight, int availableWidth, int layoutFlags) {
		// Unbounded layout makes width the full text width, which is kept before width is reset to
		// the visible area.
		super.layout(Integer.MAX_VALUE, Integer.MAX_VALUE, layoutFlags);
		textWidth = width;
		width = availableWidth;
		if (scrollMode == 1) {
			// Mode 1 starts with the text fully left of the start and moves right. Otherwise the
			// text starts just past the right edge and moves left.
			scrollOffset = textWidth;
		} else {
			scrollOffset = -availableWidth;
		}
	}

	public final void paintContent(int x, int y, int left, int right, Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipHeight = g.getClipHeight();
		int clipWidth = g.getClipWidth();
		int clipSize = right - left;
		g.clipRect(x, clipY, clipSize, clipHeight);
		x -= scrollOffset;
		super.paintContent(x, y, left, right, g);

		// In mode 0, once the first copy's tail is inside the area, a second copy follows. It
		// comes one spacing after a long text, or from the right edge for a short one.
		if (scrollMode == 0 && x < left && (x + textWidth + viewX) < right) {
			if (textWidth > clipSize) {
				x += textWidth + viewX;
			} else {
				x = (right + (x - left));
			}
			super.paintContent(x, y, left, right, g);
		}
		// Restores the caller's clip.
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	protected final String getTypeName() {
		return "ticker";
	}

	/** Changes the UI attributes of this item. */
	public final void applyStyle(Attributes attr, boolean isDefault) {
		super.applyStyle(attr, isDefault);

		if (isDefault) {
			foregroundColor = attr.getForeground();
			backgroundColor = attr.getBackground();
		}
		Integer i;

		i = attr.getInteger(35);
		if (i != null) {
			scrollStep = i.intValue();
		}

		i = attr.getInteger(390);
		if (i != null) {
			scrollMode = i.intValue();
		}
	}

	/**
	 *  Advance the ticker text by one step
	 * @return true if the text could be advanced; false otherwise
	 */
	public final boolean advance() {
		// Nothing measured yet, so there is nothing to scroll.
		if (textWidth == 0) {
			return false;
		}
		if (scrollMode == 0) {
			if (scrollOffset < textWidth) {
				scrollOffset += scrollStep;
			} else if (textWidth > width) {
				// Jumps back by one text-plus-spacing period so the second copy takes the first's
				// place. With textWidth 100, spacing 10 and step 2, offset 100 becomes -8.
				scrollOffset -= textWidth + viewX - scrollStep;
			} else {
				scrollOffset -= width - scrollStep;
			}
		} else if (scrollOffset > -width) {
			scrollOffset -= scrollStep;
		} else {
			scrollOffset = textWidth;
		}
		return true;
	}

	/**
	 * When activated, remove ticker from repaint list.
	 */
	protected final void onActivate() {
		super.onActivate();
		RepaintThread.removeListener(this);
	}

	/**
	 * When deactivated, add ticker to repaint list.
	 */
	protected final void dismiss() {
		super.dismiss();
		RepaintThread.addListener(this);
	}
}
