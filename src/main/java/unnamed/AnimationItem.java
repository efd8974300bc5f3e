/*
 * Wraps a Sprite as a panel item that steps through its frames on a timer. The panel sizes itself
 * to the sprite's frame and paints its current frame; startSequence arms a run, advance is polled
 * to move at most one frame per interval, and reset returns to the starting frame so startSequence
 * can run again. With looping off, a run stops after the sequence length minus one steps.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * An item that displays an animation built using an internal sprite.
 */
public final class AnimationItem extends BasePanel {
    
    // the sprite that encapsulates the animation...
    private final Sprite animationSequence;
    
    // the settings for this AnimationItem...
    private final long frameIntervalMillis;
    private final int startingFrame;
    private final boolean isLoopEnabled;
    
    // flag for whether this AnimationItem has started...
    private boolean hasStarted;
    
    // current variables for the animation...
    private int frameCount, lastFrame;
    /**
     * Starts at zero, so the first advance call passes the interval check.
     */
    private long lastFrameTimestamp;
    
    public AnimationItem(String id, Sprite sprite, long interval, int startFrame, boolean loopEnabled, Attributes attrs) {
        
        super(null, attrs);
        
        animationSequence = sprite;
        
        frameIntervalMillis = interval;
        startingFrame = startFrame;
        isLoopEnabled = loopEnabled;

        animationSequence.setFrame(startingFrame);
    }
    
    protected final int getPreferredHeight(int height) {
        return animationSequence.getHeight();
    }
    
    protected final int getPreferredWidth(int width) {
        return animationSequence.getWidth();
    }
    
    protected final void paintContent(Graphics g, int height) {
        animationSequence.paint(g);
    }
    
    /**
     * Shows the given frame of the sequence.
     */
    public final void setFrame(int frame) {
        animationSequence.setFrame(frame);
    }
    
    protected final void reset() {
        
        hasStarted = false;
        animationSequence.setFrame(startingFrame);
    }
    
    protected final boolean startSequence() {
        
        // A second call before reset returns false and leaves the counters untouched.
        if (hasStarted) return false;
        
        frameCount = 0;
        
        if (!isLoopEnabled) {
            // For a sequence of 4 frames lastFrame is 3, so advance moves three times, from 0 to 1
            // to 2 to 3, and then returns false.
            lastFrame = animationSequence.getFrameSequenceLength() - 1;
        }
        
        hasStarted = true;
        
        return true;
    }
    
    public final boolean advance() {
        
        long curMillis = System.currentTimeMillis();
        
        if ((curMillis - lastFrameTimestamp) >= frameIntervalMillis) {
            
            // The timestamp moves once the interval has passed even when no frame is shown, so the
            // next check waits a full interval again.
            lastFrameTimestamp = curMillis;
            
            if (isLoopEnabled || frameCount < lastFrame ) {
                
                animationSequence.nextFrame();
                frameCount++;
                
                return true;
            }
        }
        
        return false;
    }
    
}
