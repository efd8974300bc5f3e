/*
 * Grows a bounding box to cover every rectangle passed to include and records that at least one
 * was added. The box starts inverted, so the first include normally sets each edge.
 */
package unnamed;

public final class ClippingRegion {
	int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE;
	int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;

	boolean dirty;

	public final void include(int x, int y, int width, int height) {
		if (x < minX) minX = x;
		if (y < minY) minY = y;
		if (x + width > maxX) maxX = x + width;
		if (y + height > maxY) maxY = y + height;
		dirty = true;
	}

	public final String toString() {
		return "ClippingRegion [leftX : " + minX + "," + "topY : " + minY + "," + "rightX : " + maxX + "," + "bottomY : " + maxY + 
				"containsRegion : " + dirty + "]";
	}

}
