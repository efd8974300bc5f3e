package unnamed;

import java.util.Vector;

/**
 * Navigation history: the current screen and a bounded stack of the screens shown before it.
 * Alerts and action sheets shown straight on the canvas stay outside it.
 */
public final class ScreenHistory {

	private final int depth;

	private final Vector previous = new Vector();

	private Screen current;

	public ScreenHistory(int depth) {
		this.depth = depth;
	}

	/**
	 * Shows the screen and makes it the current one. A screen already in the stack is returned
	 * to, dropping what was shown after it; the oldest entry goes when the stack is full. Pushing
	 * the current screen shows it again.
	 */
	public void push(Screen screen, MainCanvas canvas) {
		if (screen != current) {
			int index = previous.indexOf(screen);
			if (index != -1) {
				previous.setSize(index);
			} else if (current != null) {
				previous.addElement(current);
				if (previous.size() > depth) {
					previous.removeElementAt(0);
				}
			}
			current = screen;
		}
		canvas.setScreen(screen);
	}

	public Screen current() {
		return current;
	}

	/**
	 * The screen below the current one, or null.
	 */
	public Screen peek() {
		return previous.isEmpty() ? null : (Screen) previous.lastElement();
	}

	/**
	 * Drops the current screen; the one below it becomes current without being shown.
	 */
	public Screen pop() {
		if (!previous.isEmpty()) {
			current = (Screen) previous.lastElement();
			previous.removeElementAt(previous.size() - 1);
		}
		return current;
	}

	/**
	 * Goes back: the screen below the current one becomes current and is shown. With nothing
	 * below, the current screen is shown again.
	 */
	public void goBack(MainCanvas canvas) {
		pop();
		if (current != null) {
			canvas.setScreen(current);
		}
	}
}
