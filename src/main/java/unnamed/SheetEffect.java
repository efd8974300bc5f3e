package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Transition of a panel screen such as the action sheet. Going forward, the incoming panel rises
 * from the bottom edge over the outgoing screen to its place; going back, the outgoing panel sinks
 * out below the bottom edge and uncovers the incoming screen. The panel is the content-sized
 * snapshot RenderTask makes for screens whose style sets key 116.
 */
public class SheetEffect extends RenderTask {

    /** Current top of the moving panel. */
    private int panelY;

    public SheetEffect() {
        enhanced = true;
    }

    public void onConfigure(Attributes context) {
        super.onConfigure(context);
        // Forward the panel starts just below the screen; back it starts where it stands.
        panelY = forward ? height : secondOffsetY;
    }

    /**
     * Moves the panel a third of the way left, at least 2 pixels, so the motion slows down.
     * @return true while the panel is still moving
     */
    protected boolean advance() {
        int target = forward ? offsetY : height;
        int distance = target - panelY;
        if (distance == 0) {
            return false;
        }
        int step = distance / 3;
        if (step > -2 && step < 2) {
            step = (distance < 0) ? -2 : 2;
        }
        // The last step lands exactly on the target.
        if (Math.abs(step) > Math.abs(distance)) {
            step = distance;
        }
        panelY += step;
        return true;
    }

    protected void paintContent(Graphics g) {
        if (forward) {
            g.drawImage(normalImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(renderedImage, offsetX, panelY, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawImage(renderedImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.drawImage(normalImage, secondOffsetX, panelY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
