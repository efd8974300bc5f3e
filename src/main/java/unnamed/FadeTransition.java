package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * This class can be used for performing a fade transition effect.
 */
public final class FadeTransition extends RenderTask {

  /**
   * The steps for the fade transition.
   */
  private int fadeSteps = 6;

  /**
   * The current fade step.
   */
  private int step;

  public FadeTransition() {
    this.cachePixels = true;
  }

  protected final void configure(Attributes settings,
      MainCanvas canvas, int width,
      int height, Screen previousForm, Screen newForm,
      boolean forward) {
    Integer integer = settings.getInteger(216);
    if (integer != null) {
      fadeSteps = integer.intValue();
    }
    // Initialize the fade transition variable that indicates the current fade
    // step.
    step = 0;
    super.configure(settings, canvas, width, height, previousForm,
        newForm, forward);
    // Apply the alpha of the first step.
    int delta = 255 / fadeSteps;
    // The first frame uses 255 / fadeSteps, which is 42 with the default 6 steps.
    applyAlpha(delta, this.pixelData);
  }

  protected final boolean advance() {
    step++;
    // After fadeSteps calls the step resets, the cached pixels are dropped and false ends the
    // transition.
    if (step >= fadeSteps) {
      step = 0;
      pixelData = null;
      return false;
    }
    // Raise the alpha for the current step.
    int alpha = (step * 255) / fadeSteps;
    // With 6 steps the alpha climbs 42, 85, 127, 170 and 212, so this layer never reaches 255.
    applyAlpha(alpha, this.pixelData);
    return true;
  }

  /**
   * Sets the alpha of every pixel to 'alpha'. A value of
   * <code>0</code> means fully transparent, a value of
   * <code>255</code> means fully opaque.
   * 
   * @param alpha
   *            the alpha value to set.
   */
  private static void applyAlpha(int alpha, int data[]) {
    // ORing in 0xFF000000 and then masking replaces only the top byte and keeps RGB: alpha 42
    // (0x2A) turns 0x00123456 into 0x2A123456.
    int traspColor = 0x00FFFFFF | (alpha << 24);
    for (int x = 0; x < data.length; x++) {
      // Force opaqueness before applying the alpha.
      data[x] = (data[x] | 0xFF000000) & traspColor;
    }
  }

  public final void paintContent(Graphics g) {
    // Paint the normal image first.
    g.drawImage(this.normalImage, 0, 0, Graphics.LEFT | Graphics.TOP);

    // Draw the faded pixels on top of it.
    g.drawRGB(this.pixelData, 0, width, 0, 0, width, height, true);
  }

}
