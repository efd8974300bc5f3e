package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash screen: an image with an optional text below it. Once the minimum display time has
 * passed it initializes the application and shows its first screen. After the command timeout a
 * key press ends the wait early.
 */
public final class SplashCanvas extends Screen2 implements Runnable {

	/** The splash most recently made; start() runs it. */
	private static SplashCanvas instance;

	/** Text drawn below the image; "\n" starts a new line. */
	public String text;

	private final Image image;

	private final int minDisplay;

	private final int cmdTimeout;

	private final Lifecycle app;

	private long startedAt;

	private boolean started;

	private boolean skipped;

	public SplashCanvas(MainCanvas canvas, Image image, int mindisplay, String text, int cmdTimeout, Lifecycle app) {
		this.image = image;
		this.minDisplay = mindisplay;
		this.text = text;
		this.cmdTimeout = cmdTimeout;
		this.app = app;
		instance = this;
	}

	/**
	 * Starts the display time of the splash most recently made, once.
	 */
	public static void start() {
		SplashCanvas splash = instance;
		if (splash != null) {
			splash.begin();
		}
	}

	private synchronized void begin() {
		if (!started) {
			started = true;
			startedAt = System.currentTimeMillis();
			new Thread(this).start();
		}
	}

	protected void onShow() {
		setFullScreen(true);
		begin();
	}

	/**
	 * Waits out the display time, then initializes the application and shows its first screen.
	 */
	public void run() {
		synchronized (this) {
			long left;
			while (!skipped && (left = startedAt + minDisplay - System.currentTimeMillis()) > 0) {
				try {
					wait(left);
				} catch (InterruptedException e) {
				}
			}
		}
		if (instance == this) {
			instance = null;
		}
		Screen next = app.initApp();
		AppContext.getAlertManager().showScreen(next);
	}

	protected void keyPressed(int keyCode) {
		synchronized (this) {
			if (started && System.currentTimeMillis() - startedAt >= cmdTimeout) {
				skipped = true;
				notifyAll();
			}
		}
	}

	protected void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		int y = height / 2;
		if (image != null) {
			g.drawImage(image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
			y = (height + image.getHeight()) / 2;
		}
		if (text != null) {
			Font font = Font.getDefaultFont();
			g.setFont(font);
			g.setColor(0);
			String[] lines = DisplayHelper.split(text, '\n');
			for (int i = 0; i < lines.length; i++) {
				y += font.getHeight();
				g.drawString(lines[i], width / 2, y, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
	}
}
