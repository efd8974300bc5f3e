/*
 * Base class for screens drawn on the single MainCanvas. Each screen keeps its own command list,
 * title and command listener. showCommands pushes these onto the canvas and sets the shown flag.
 * hideCommands takes off the canvas only the commands that the canvas's active displayable does
 * not also hold. While shown is true, addCommand, removeCommand and setTitle also update the
 * canvas directly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Screen2 implements Screen {

	private CommandHandler listener;
	private boolean shown;
	/**
	 * The backing array is kept packed, with nulls only after the last command, so the loops below
	 * can stop at the first null.
	 */
	private IdentityArrayList commands;
	private String title;

	// Always switches to full screen mode, whatever the argument.
	public void setFullScreen(boolean fullscreen) {
		try {
			if (MainCanvas.instance != null) {
				MainCanvas.instance.setFullScreenMode(true);
			}
		} catch (Exception ignored) {
		}
	}

	protected void keyPressed(int keyCode) {}
	protected void keyReleased(int keyCode) {}
	protected void keyRepeated(int keyCode) {}

	public static void repaintCurrent() {
		MainCanvas canvas = MainCanvas.instance;
		// Repaints whatever the canvas shows, not only this screen; it does nothing before the
		// canvas exists.
		if (canvas != null) canvas.repaint();
	}

	protected final void showCommands() {
		if (commands != null) {
			Object[] elements = commands.elements;
			MainCanvas canvas = MainCanvas.instance;
			// Full screen mode is left first, because the commands only show outside it.
			canvas.setFullScreenMode(false);

			for (int i = 0; i < elements.length; i++) {
				Command2 command;
				if ((command = (Command2)elements[i]) != null) {
					canvas.addCommand(command);
				} else {
					break;
				}
			}
			canvas.setCommandListener(listener);
		}
		if (title != null) MainCanvas.instance.setTitle(title);
		shown = true;
		onShow();
	}

	protected final void hideCommands() {
		if (commands != null) {
			Object[] elements = commands.elements;
			MainCanvas canvas = MainCanvas.instance;
			Screen2 next = canvas.activeDisplayable;

			for (int i = 0; i < elements.length; i++) {
				Command2 command;
				if ((command = (Command2)elements[i]) != null) {
					// A command that the next active displayable also holds stays on the canvas.
					if (next == null || next.commands == null || !next.commands.containsIdentity(command)) {
						canvas.removeCommand(command);
					}
				} else {
					break;
				}
			}
		}
		shown = false;
		onHidden();
	}

	protected final void hide() {
		hideCommands();
	}

	protected void onShow() {}

	protected void onHidden() {}

	protected abstract void paint(Graphics gc);

	public void sizeChanged(int w, int h) {}

	public boolean isShown() {
		return shown;
	}

	public int getWidth() {
		return MainCanvas.getScreenWidth();
	}

	public int getHeight() {
		// With commands the canvas's screenHeight field is used; without them, the static
		// full-screen height.
		return commands != null ? MainCanvas.instance.screenHeight : MainCanvas.getScreenHeight();
	}

	public void setListener(CommandHandler listener) {
		this.listener = listener;
	}

	public void addCommand(Command2 command) {
		if (commands == null) commands = new IdentityArrayList();

		boolean isNewCommand = !commands.containsIdentity(command);
		commands.add(command);

		// The canvas gets the command only when the list did not already hold it and the screen is
		// showing; otherwise showCommands adds it later.
		if (isNewCommand && shown) {
			// Commands fire only outside full screen mode, as in showCommands.
			MainCanvas.instance.setFullScreenMode(false);
			MainCanvas.instance.addCommand(command);
		}
	}

	public void removeCommand(Command2 command) {
		// With no list yet this returns at once, even for a null command.
		if (commands == null) return;

		if (command == null) throw new IllegalArgumentException("IdentityArrayList cannot contain null.");

		int index = -1;
		for (int i = 0; i < commands.size; i++) {
			Object obj = commands.elements[i];

			if (obj == command) {
				index = i;
				break;
			}
		}

		if (index != -1) {
			// Removes the first matching entry by shifting later entries left and clearing the
			// freed last slot, which keeps the array packed.
			int i = index + 1;
			for (; i < commands.size; i++)
				commands.elements[i - 1] = commands.elements[i];

			commands.size--;
			commands.elements[commands.size] = null;
		}

		// The canvas drops the command only when no other copy remains in the list; a screen hidden
		// by the emulator's menu is still the canvas's active displayable.
		if ((shown || MainCanvas.instance.activeDisplayable == this) && !commands.containsIdentity(command)) {
			MainCanvas.instance.removeCommand(command);
		}
	}

	public void setTitle(String s) {
		title = s;
		// The title is kept either way; showCommands applies it when the screen is next shown.
		if (shown) MainCanvas.instance.setTitle(s);
	}

	public String getTitle() {
		return title;
	}
}
