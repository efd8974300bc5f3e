package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item that draws its content itself. Subclasses give the content size and paint it with the
 * graphics translated to the content's top left corner; showing the item starts its sequence and
 * hiding it resets it.
 */
public abstract class BasePanel extends Item {

    protected BasePanel(String label, Attributes style) {
        super(style);
        setLabel(label);
    }

    protected abstract int getPreferredWidth(int height);

    protected abstract int getPreferredHeight(int width);

    protected abstract void paintContent(Graphics g, int width);

    /** Starts what the item shows over time; false when it does not start. */
    protected boolean startSequence() {
        return false;
    }

    /** Goes back to the start. */
    protected void reset() {
    }

    protected void layoutSizes(int first, int availWidth, int availHeight) {
        contentWidth = getPreferredWidth(availHeight);
        contentHeight = getPreferredHeight(availWidth);
    }

    protected void paintContent(int x, int y, int left, int right, Graphics g) {
        g.translate(x, y);
        paintContent(g, contentWidth);
        g.translate(-x, -y);
    }

    protected void onActivate() {
        super.onActivate();
        startSequence();
    }

    protected void dismiss() {
        super.dismiss();
        reset();
    }
}
