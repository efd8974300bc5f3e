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
	 * Sets the listener of this Adapter.
	 * @param listener 
	 */
	void setListener(MainCanvas listener);

	/**
	 * Sets the renderer of this Adapter.
	 * @param renderer 
	 */
	void setRenderer(Screen renderer);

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
