/*
 * Slide animation. startSlide sets an initial offset from the direction and the item's size, each
 * update shrinks that offset toward zero, and the paint methods draw items, background and border
 * moved by the current offset. The slide is finished once both offsets reach zero. Attributes 306
 * and 307 set the duration and direction, and read and write store the state fields in one shared
 * order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SlideEffect extends Effect {

	private int direction;

	private boolean finished;

	private int shiftY;

	private int shiftX;

	/**
	 * Smallest pixel step per update; maxStep of -1 means there is no upper cap.
	 */
	private int minStep = 2;

	private int maxStep = -1;

	private int durationMillis = 1600;

	private long startTime;

	/**
	 * Advances the slide effect
	 */
	public final void update(long time, ClippingRegion region) {
		super.update(time, region);
		if (!finished) {
			int dy = 0;
			int dx = 0;
			if (shiftY != 0) {
				dy = computeStep(shiftY, 0, time, height);
			}
			if (shiftX != 0) {
				dx = computeStep(shiftX, 0, time, width);
			}
			// Marks the parent's area, plus 2 pixels on every side, as needing a repaint on each
			// update until the slide finishes.
			parent.invalidate(region, -2, -2, parent.getWidth() + 4, parent
					.getHeight() + 4);
			shiftX = dx;
			shiftY = dy;
			if (dx == 0 && dy == 0) {
				finished = true;
			}
		}
	}

	/**
	 * Moves the offset one third of the way to zero, at least minStep and capped by maxStep, and
	 * never lets it lag behind a linear timed position. With shift 90 the step is 30, giving 60.
	 * At 800 of 1600 ms with total 90, the linear position leaves 45, so 45 is returned. Once the
	 * duration has passed, it returns 0.
	 */
	private int computeStep(int shift, int target, long time, int total) {
		boolean positive = (shift > 0);
		int weight = 0;
		if (positive) {
			weight = Math.max(minStep, shift / 3);
		} else {
			weight = Math.max(minStep, -shift / 3);
		}
		if (maxStep != -1) {
			if (weight > maxStep) {
				weight = maxStep;
			}
		}
		int result = 0;
		if (positive) {
			if ((result = shift - weight) < 0) {
				result = 0;
			}
		} else {
			if ((result = shift + weight) > 0) {
				result = 0;
			}
		}
		if (durationMillis != -1) {
			// compute distance to travel
			long elapsed = time - startTime;
			if (elapsed > durationMillis) {
				return 0;
			}
			int distance = (int) ((elapsed * total) / durationMillis);
			if (positive) {
				if ((total - distance) < result) {
					result = total - distance;
				}
			} else {
				if ((distance - total) > result) {
					result = distance - total;
				}
			}
		}
		return result;
	}

	/**
	 * Direction 1 starts at a Y offset of -height; 2 and 3 use ±width on X; 4 to 7 combine both;
	 * any other value starts at a Y offset of +height.
	 */
	private void startSlide() {
		switch (direction) {
		case 1:
			shiftX = 0;
			shiftY = -height;
			break;
		case 2:
			shiftX = width;
			shiftY = 0;
			break;
		case 3:
			shiftX = -width;
			shiftY = 0;
			break;
		case 4:
			shiftX = width;
			shiftY = height;
			break;
		case 5:
			shiftX = -width;
			shiftY = height;
			break;
		case 6:
			shiftX = width;
			shiftY = -height;
			break;
		case 7:
			shiftX = -width;
			shiftY = -height;
			break;
		default:
			shiftX = 0;
			shiftY = height;
			break;
		}
		// Clears needsRestart so layout doesn't restart the slide again. The timer
		// restarts here.
		needsRestart = false;
		finished = false;
		startTime = System.currentTimeMillis();
	}

	public final void onReset() {
		super.onReset();
		// A slide starts on reset only when the height is non-zero.
		if (height != 0) {
			startSlide();
		}
	}

	protected final void layout(Item active, int x, int y, int height) {
		super.layout(active, x, y, height);
		if (needsRestart) {
			startSlide();
		}
	}

	protected final void paintItems(Container2 parent, Item[] items, int x,
			int y, int left, int right, int clipX, int clipY, int clipWidth,
			int clipHeight, Graphics g) {
		final boolean clipped;
		// While an offset is non-zero, drawing is clipped to the item's box plus one pixel, and
		// the coordinates are shifted. Afterwards the caller's clip is restored.
		if (clipped = ((shiftY != 0) | (shiftX != 0))) {
			g.clipRect(x - 1, y - 1, right - left + 2, height + 2);
			int yadd = shiftY;
			int xadd = shiftX;
			right += xadd;
			left += xadd;
			x += xadd;
			y += yadd;
		}
		super.paintItems(parent, items, x, y, left, right, clipX, clipY,
				clipWidth, clipHeight, g);
		if (clipped) {
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	public final void paintBackground(AbstractWidget activeSprite, int x, int y,
			int width, int height, Graphics g) {
		int yadd = shiftY;
		int width2 = width;
		int xadd = shiftX;
		// A positive X offset moves the left edge right and narrows the area; a negative one only
		// narrows it. For example, width 100 with offset 30 gives x+30 and width 70.
		if (xadd >= 0) {
			x += xadd;
			width2 -= xadd;
		} else {
			width2 += xadd;
		}
		// A negative Y offset shortens the height and is then treated as 0. A positive one moves
		// the top down and shortens the height by the same amount.
		if (yadd < 0) {
			height += yadd;
			yadd = 0;
		}
		super.paintBackground(activeSprite, x, y + yadd, width2, height - yadd, g);
	}

	public final void paintBorder(BorderBase border, int x, int y, int width,
			int height, Graphics g) {
		int yadd = shiftY;
		int width2 = width;
		int xadd = shiftX;
		if (xadd >= 0) {
			x += xadd;
			width2 -= xadd;
		} else {
			width2 += xadd;
		}
		if (yadd < 0) {
			height += yadd;
			yadd = 0;
		}
		super.paintBorder(border, x, y + yadd, width2, height - yadd, g);
	}

	protected final void applyAttributes(Attributes att) {
		super.applyAttributes(att);
		Integer value;
		if ((value = att.getInteger(306)) != null) {
			durationMillis = value.intValue();
		}
		if ((value = att.getInteger(307)) != null) {
			direction = value.intValue();
		}
	}

	/**
	 * Fields are read in exactly the order that write uses, so changing one requires changing the
	 * other.
	 */
	public final void read(DataInputStream in) throws IOException {
		super.read(in);
		startTime = in.readLong();
		direction = in.readInt();
		durationMillis = in.readInt();
		finished = in.readBoolean();
		maxStep = in.readInt();
		minStep = in.readInt();
		shiftX = in.readInt();
		shiftY = in.readInt();
	}

	public final void write(DataOutputStream out) throws IOException {
		super.write(out);
		out.writeLong(startTime);
		out.writeInt(direction);
		out.writeInt(durationMillis);
		out.writeBoolean(finished);
		out.writeInt(maxStep);
		out.writeInt(minStep);
		out.writeInt(shiftX);
		out.writeInt(shiftY);
	}
}
