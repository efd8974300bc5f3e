package unnamed;

/**
 * Something the repaint thread advances once per frame. It adds the area it changed to the
 * region, which is repainted afterwards.
 */
public interface TickListener {
    public void update(long now, ClippingRegion region);
}
