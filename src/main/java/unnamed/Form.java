package unnamed;

/**
 * A screen whose items are kept in the inherited container, in index order.
 */
public class Form extends BaseScreen {

	public Form(String name) { this(name, null, null); }
	public Form(String name, Attributes style) { this(name, null, style); }
	private Form(String name, Item[] items, Attributes style) { super(name, style, true); }

	public final int add(Item item) { return add(item, null); }

	/**
	 * The owner is set before the item joins the container. The return value is the new item's
	 * index, which is the last position.
	 */
	public final int add(Item item, Attributes style) {
		item.owner = this;
		content.add(item);

		if (style != null) item.setStyle(style);
		if (isShown()) repaintCurrent();

		return content.size() - 1;
	}

	public final void insert(int order, Item item) {
		item.owner = this;
		if (0 == content.size()) {
			content.add(item);
		} else {
			content.insert(order, item);
		}
		if (isShown()) repaintCurrent();
	}

	/**
	 * Removes every item. A repaint happens only while the form is showing.
	 */
	public void clear() {
		content.deleteAll();
		if (isShown()) repaintCurrent();
	}

	/**
	 * A form filled before its first layout (a picture that arrives before the viewer is painted)
	 * is laid out here, so that its body height is known.
	 */
	public final void set(int index, Item item) {
		content.set(index, item, null);
		if (bodyHeight == 0) setBounds(0, 0, getWidth(), getHeight());
	}
	protected final String getTypeName() { return "form"; }

	public void sizeChanged(int width, int height) {
		super.sizeChanged(width, height);
		ScreenInfoBox.rebuild();
	}

}
