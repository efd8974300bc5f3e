package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A container that holds the items of a browsed folder.
 */
public final class FolderView extends Container2
{
    // preload the folder images
    static
    {
	// The images are created and discarded, so nothing is kept. Only IOException, such as a
	// missing resource, is caught; other errors still stop class loading.
	try
	{
	    // load the closed folder-image
	    Image.createImage("/folder.png");
	}
	catch (IOException ioe)
	{
	    // ignore a missing image
	}

	// Same as above. A missing open-folder image must not stop the class from loading.
	try
	{
	    // load the open folder-image
	    Image.createImage("/openfolder.png");
	}
	catch (IOException ioe)
	{
	    // ignore a missing image
	}
    }


    /** Set between beginUpdate and endUpdate. */
    private boolean updating;


    /**
     * Constructs a new {@link FolderView} instance with the specified attributes.
     *
     * @param hasTextItems ignored
     * @param attributes for the new {@link FolderView} object
     */
    public FolderView(boolean hasTextItems, Attributes attributes)
    {
	// invoke the super class to fulfill the construction
	super(false, attributes);
    }


    /**
     * Adds another {@link Item} instance to this {@link FolderView} instance.
     *
     * @param item the {@link Item} instance to add to this {@link FolderView} instance
     */
    public final void addItem(Item item)
    {
	// append the item to the layout
	add(item);
    }


    /**
     * Adds another {@link Item} instance to this {@link FolderView} instance.
     *
     * @param item the {@link Item} instance to add to this {@link FolderView} instance
     */
    public final void addSubItem(Item item)
    {
	// append the item to the layout
	super.add(item);
    }


    /**
     * Empties the view and holds its layout back until endUpdate, while a listing fills it.
     */
    public final void beginUpdate()
    {
	updating = true;
	deleteAll();
    }


    /**
     * Lets the view lay out its new items.
     */
    public final void endUpdate()
    {
	updating = false;
	refresh();
    }


    /**
     * Changes of the items are not passed on during an update.
     */
    protected final void notifyItemChanged(Item item)
    {
	if (!updating)
	{
	    super.notifyItemChanged(item);
	}
    }
}
