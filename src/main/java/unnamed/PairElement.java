/*
 * Joins two widgets into one, painting the second first so the first lands on top. Every event and
 * lifecycle call is forwarded to the first widget and then the second. Serialization stores second
 * before first, and read restores them in that same order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Utility element combining two widgets.
 * All events propagate to both stored elements.
 */
public final class PairElement extends AbstractWidget {

    private AbstractWidget second;
    private AbstractWidget first;

    public PairElement(AbstractWidget first, AbstractWidget second) {
        this.first = first;
        this.second = second;
    }

    public void paint(int x, int y, int w, int h, Graphics g) {
        // Drawing order decides overlap: first is drawn last, so it covers second wherever the two
        // overlap.
        second.paint(x, y, w, h, g);
        first.paint(x, y, w, h, g);
    }

    public void onEvent(BaseScreen owner, Item parent, long eventType, ClippingRegion dirtyRegion) {
        first.onEvent(owner, parent, eventType, dirtyRegion);
        second.onEvent(owner, parent, eventType, dirtyRegion);
    }

    public void onPause() {
        first.onPause();
        second.onPause();
    }

    public void onResume() {
        first.onResume();
        second.onResume();
    }

    public void onShow() {
        first.onShow();
        second.onShow();
    }

    /**
     * Both widgets stay null until read fills them.
     */
    public PairElement() {
    }

    public void read(DataInputStream in)
            throws IOException {
        super.read(in);
        second = (AbstractWidget) unnamed.Serializer.readObject(in);
        first = (AbstractWidget) unnamed.Serializer.readObject(in);
    }

    public void write(DataOutputStream out)
            throws IOException {
        super.write(out);
        unnamed.Serializer.writeObject(second, out);
        unnamed.Serializer.writeObject(first, out);
    }
}
