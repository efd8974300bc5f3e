package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * This transition slides the new screen open from the center.
 */
public final class SlideTransition extends RenderTask {

	/**
	 * The width of the left part.
	 */
	private int leftWidth;
	/**
	 * The width of the right part.
	 */
	private int rightWidth;
	/**
	 * Fixed display offset between two ticks. 
	 */
	private int fixedStep = -1;
	/**
	 * The color to present between two screens. 
	 */
	private int dividerColor = 0x0;

	/**
	 * Data configuration.
	 * @param config 
	 *
	 */
	protected final void onConfigure(Attributes config) {
		super.onConfigure(config);
		if (forward) {
			// Forward starts at half width with no strip. Back starts with the strip at full
			// width.
			leftWidth = width / 2;
			rightWidth = 0;
		} else {
			leftWidth = 0;
			rightWidth = width;
		}
		Integer i;
		i = config.getInteger(77);
		if (i != null) {
			fixedStep = i.intValue();
		} else {
			fixedStep = -1;
		}
		i = config.getInteger(78);
		if (i != null) {
			dividerColor = i.intValue();
		}
	}

	/**
	 * Advances the transition by one step.
	 * @return true while the transition is still running
	 *
	 */
	protected final boolean advance() {
		int n;
		if (fixedStep != -1) {
			n = fixedStep;
		} else {
			// The default step is a third of the left width, at least 2, so the slide slows down.
			// With width 240: 120 gives n=40, so left 80 and strip 80.
			n = leftWidth / 3;
			if (n < 2) {
				n = 2;
			}
		}
		if (forward) {
			if (leftWidth > 0) {
				leftWidth -= n;
				// The strip grows on both sides, keeping 2*leftWidth+rightWidth constant.
				rightWidth += n << 1;
				return true;
			}
		} else {
			if (rightWidth > 0) {
				leftWidth += n;
				rightWidth -= n << 1;
				return true;
			}
		}
		return false;
	}

	/**
	 * Paints a slide transition.
	 * @param g 
	 */
	public final void paintContent(Graphics g) {
		Image imgLeft;
		Image imgRight;
		if (forward) {
			imgLeft = normalImage;
			imgRight = renderedImage;
		} else { // going back... 	
			imgLeft = renderedImage;
			imgRight = normalImage;
		}

		g.drawImage(imgLeft, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.setColor(dividerColor);
		g.drawLine(leftWidth - 1, 0, leftWidth - 1, height);
		g.drawLine(leftWidth + rightWidth, 0, leftWidth + rightWidth, height);
		// Only the central strip shows the second image; this clip stays set after painting.
		g.setClip(leftWidth, 0, rightWidth, height);
		g.drawImage(imgRight, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
}
