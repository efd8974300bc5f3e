package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Transition screen. It renders the outgoing and incoming screens into off-screen images and draws
 * them through paintContent. It reposts itself after every painted frame until advance returns
 * false or cancellation ends it, and then shows the incoming page.
 */
public abstract class RenderTask extends Screen2 implements Runnable {

	protected Screen2 element;

	private MainCanvas navigator;

	protected Image normalImage;

	private int[] cache;

	protected Image renderedImage;
	
	protected int[] pixelData;

	protected boolean cachePixels;

	protected int width;

	protected int height;

	protected Screen page;

	protected boolean forward;

	protected int offsetX;

	protected int offsetY;

	protected int secondOffsetX;

	protected int secondOffsetY;

	protected boolean enhanced;

	public RenderTask() {
		super();
		setFullScreen(true);
	}

	private volatile boolean cancelled = false;

	protected void onConfigure(Attributes context) {
	}

	/**
	 * Prepares the image(s)
	 */
	protected void configure(Attributes context, MainCanvas navigator,
			int width, int height, Screen screen1, Screen screen2,
			boolean forward) {
		// Reset here so a task that was cancelled earlier can complete when configured again.
		cancelled = false;
		this.width = width;
		this.height = height;
		this.navigator = navigator;
		this.element = (Screen2) screen2;
		this.page = screen2;
		// A screen that isn't a BaseScreen gives null here, which turns off every style-flag
		// branch below.
		BaseScreen base1 = (BaseScreen) ((screen1 instanceof BaseScreen) ? screen1
				: null);
		BaseScreen base2 = (BaseScreen) ((screen2 instanceof BaseScreen) ? screen2
				: null);
		// render page 1
		Image img1 = renderPage(screen1, base2, base1, width, height);
		// render page 2
		Image img2 = renderPage(screen2, base2, base1, width, height);
		if (enhanced) {
			Boolean noBg;
			// When the incoming screen has style flag 116, its background and overlay are also painted
			// onto the outgoing snapshot.
			if (base1 != null && base2 != null) {
				if ((base2.content != null)
						&& (base2.attributes != null)
						&& ((noBg = base2.attributes.getBoolean(116)) != null)
						&& (noBg.booleanValue())) {
					Graphics g1 = img1.getGraphics();
					if (base2.background != null) {
						base2.background.paint(0, 0, width, height, g1);
					}
					base2.paintOverlay(g1);
				}
			}
			// When the outgoing screen has flag 116, its background is painted onto the incoming
			// snapshot, clipped to the incoming screen's top inset plus body height.
			if (base1 != null && base2 != null) {
				if ((base1.content != null)
						&& (base1.attributes != null)
						&& ((noBg = base1.attributes.getBoolean(116)) != null)
						&& (noBg.booleanValue())) {
					Graphics g2 = img2.getGraphics();
					if (base1.background != null) {
						base1.background.paint(0, 0, width, base2.topInset
								+ base2.bodyHeight, g2);
					}
				}
			}
		}
		normalImage = img1;
		renderedImage = img2;
		// The pixel copy is sized from img2, which can be smaller than width x height when
		// renderPage sized it from the content.
		if (cachePixels) {
			int[] colors = new int[img2.getWidth() * img2.getHeight()];
			img2.getRGB(colors, 0, img2.getWidth(), 0, 0, img2.getWidth(), img2
					.getHeight());
			pixelData = colors;
		}
		this.forward = forward;
		// Runs last, so subclasses see both images, the offsets and the direction flag already set.
		onConfigure(context);
	}

	/**
	 * The caller passes the incoming BaseScreen as page1 and the outgoing one as page2. "second"
	 * is therefore true for the outgoing screen.
	 */
	private Image renderPage(Screen screen, BaseScreen page1, BaseScreen page2,
			int width, int height) {
		boolean second = (screen == page2);
		BaseScreen current = second ? page2 : page1;
		// Every screen except page2 gets onShow before its snapshot, so it is laid out before it
		// is painted.
		if (!second && screen instanceof Screen2) {
			((Screen2) screen).onShow();
		}
		Boolean enhanced;
		boolean match = false;
		int initTop = 0;
		int initLeft = 0;
		// With flag 116 the image covers only the content plus border and overlay, not the full
		// screen. Example: content 200x300, bodyHeight 250, border 2 on each side, overlay 20 high
		// gives a 204x274 image with content drawn at (2,22).
		if (this.enhanced) {
			if (current != null && current.content != null
					&& current.attributes != null
					&& ((enhanced = current.attributes
							.getBoolean(116)) != null)
					&& (match = enhanced.booleanValue())) {
				width = current.content.width;
				height = Math.min(current.bodyHeight,
						current.content.height);
				BorderBase border = current.foreground;
				if (border != null) {
					width += border.left + border.right;
					height += border.top + border.bottom;
					initTop = border.top;
					initLeft = border.left;
				}
				Item item = current.getOverlayItem();
				if (item != null) {
					height += item.height;
					initTop += item.height;
					if (item.width > width) {
						width = item.width;
					}
				}
			}
		}
		Image img = Image.createImage(width, height);
		Graphics g = img.getGraphics();
		g.setClip(0, 0, width, height);
		// A screen that isn't a Screen2 leaves the image blank.
		if (screen instanceof Screen2) {
			if (match) {
				// Shifts the scrolled region to the image origin. The negated translation is kept
				// as the offset, which equals scroll minus inset.
				g
						.translate(-(current.content.paintX - initLeft),
								-(current.content.paintY - initTop));
				current.paintBackground(g);
				current.paintForeground(g);
				if (second) {
					secondOffsetX = -g.getTranslateX();
					secondOffsetY = -g.getTranslateY();
				} else {
					offsetX = -g.getTranslateX();
					offsetY = -g.getTranslateY();
				}
				// Clears the translation so the content is drawn at the inset position in image
				// coordinates.
				g.translate(-g.getTranslateX(), -g.getTranslateY());
				current.content.paint(initLeft, initTop, initLeft, width, g);
			} else {
				if (second) {
					secondOffsetX = secondOffsetY = 0;
				} else {
					offsetX = offsetY = 0;
				}
				((Screen2) screen).paint(g);
			}
		}
		return img;
	}

	protected abstract boolean advance();

	protected abstract void paintContent(Graphics g);

	/**
	 * Each painted frame posts this task to the navigator queue, so run follows every frame.
	 * Exceptions are caught so a failed frame does not propagate.
	 */
	public final void paint(Graphics g) {
		try {
			if (renderedImage != null) {
				paintContent(g);
				navigator.navigator.post(this);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A transition that has already shown its page (run, on the event thread, can end it before the
	 * thread that started it shows the task's commands) leaves the page's soft keys on.
	 */
	public final void onShow() {
		if (navigator != null) {
			setFullScreen(true);
		}
	}

	public final void onHidden() {
	}

	public void sizeChanged(int w, int h) {
	}

	public final void keyReleased(int keyCode) {
		// Fields are read once so the whole call uses the same image and screen.
		Image current = this.renderedImage;
		Screen2 active = this.element;
		try {
			if (active != null) {
				active.keyReleased(keyCode);
				updateFrame(active, current, pixelData);
			}
		} catch (Exception e) {
		}
	}

	public final void keyRepeated(int keyCode) {
		Image current = this.renderedImage;
		Screen2 active = this.element;
		try {
			if (active != null) {
				active.keyRepeated(keyCode);
				updateFrame(active, current, pixelData);
			}
		} catch (Exception e) {
		}
	}

	public final void keyPressed(int keyCode) {
		Image current = this.renderedImage;
		Screen2 active = this.element;
		try {
			if (active != null) {
				active.keyPressed(keyCode);
				updateFrame(active, current, pixelData);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * With flag 116 the snapshot is rebuilt at content size instead of being repainted in place;
	 * the pixel copy is then taken from the new image, at its own size.
	 */
	private void updateFrame(Screen2 element, Image current, int[] colors) {
		boolean update = true;
		Boolean enhanced;
		BaseScreen current1 = (BaseScreen) ((element instanceof BaseScreen) ? element
				: null);
		if (this.enhanced && current1 != null
				&& current1.attributes != null
				&& ((enhanced = current1.attributes
						.getBoolean(116)) != null)
				&& (enhanced.booleanValue())) {
			current = renderedImage = renderPage(element, current1, null, width, height);
			update = false;
		}
		if (update) {
			element.paint(current.getGraphics());
		}
		if (colors != null) {
			int w = current.getWidth();
			int h = current.getHeight();
			if (colors.length != w * h) {
				colors = pixelData = new int[w * h];
			}
			current.getRGB(colors, 0, w, 0, 0, w, h);
		}
	}

	public final void markCancelled() {
		cancelled = true;
	}

	/**
	 * While the element is set, ready and not cancelled, this only requests another frame.
	 * Otherwise it drops all references and then shows the page unless cancelled. Transitions
	 * share their task, and a frame posted before it was cancelled can run while it is configured
	 * for the next page: this takes turns with that under the canvas's lock (MainCanvas.setScreen),
	 * so it ends the task as it finds it.
	 */
	public void run() {
		synchronized (ThemeStyles.mainCanvas) {
			try {
				if (element != null) {
					if (advance()) {
						if (!cancelled) {
							repaintCurrent();
							return;
						}
					}
				}
				normalImage = null;
				cache = null;
				renderedImage = null;
				pixelData = null;
				element = null;
				MainCanvas navigator = this.navigator;
				this.navigator = null;
				Screen page = this.page;
				this.page = null;
				// The images are released before the next screen is set, so their memory can be
				// reclaimed first.
				System.gc();
				if (navigator != null && !cancelled && page != null) {
					navigator.setScreen(page);
				}
			} catch (Exception e) {
				// On failure the page is still shown, even if cancelled, as long as navigator and
				// page were not cleared yet.
				MainCanvas navigator = this.navigator;
				Screen page = this.page;
				if (navigator != null && page != null) {
					navigator.setScreen(page);
				}
			}
		}
	}
}
