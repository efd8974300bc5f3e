package unnamed;

/**
 * Supplies the items of a list.
 */
public abstract interface Adapter {
	/**
	 * Identify the item to be rendered at the specified location of the list. 
	 * @param index
	 * @return 
	 */
	int itemAt(int index);

	/**
	 * Returns the total number of items contained in the list. 
	 */

	int count();

	/**
	 * Makes the canvas the current displayable.
	 * @param canvas 
	 */
	void showCanvas(MainCanvas canvas);

	/**
	 * Shows a native screen.
	 * @param screen 
	 */
	void showScreen(Screen screen);

	/**
	 * Posts a task.
	 * @param runnable 
	 */
	void post(Runnable runnable);

	/**
	 * Bits per pixel of the display.
	 */
	int getColorDepth();
}
