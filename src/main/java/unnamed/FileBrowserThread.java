package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A background thread to populate a folder view with the entries of a
 * directory.
 *
 * When thumbnails are enabled, image files are loaded and scaled after the
 * listing is complete.
 */
public final class FileBrowserThread extends Thread
{
    /**
     * Creates a new instance of the FileBrowserThread class.
     *
     * @param root the browser that receives the item commands
     * @param container the folder view to add the items to
     * @param url the path of the directory to list
     * @param showImages whether image files get thumbnails
     */
    public FileBrowserThread(FileBrowserForm root, FolderView container, String url, boolean showImages)
    {
	// assign the root to enumerate from
	this.root = root;

	// assign the container for the folder
	this.folder = container;

	// assign the URL
	this.path = url;

	// assign whether or not to show image-tiles
	this.showThumbnails = showImages;

	// create the list of thumbnail items if we need one
	this.imageItems = ((showThumbnails == true) ? (new Vector()) : (null));

	// lower the priority of this thread
	this.setPriority(Thread.MIN_PRIORITY);
    }


    /**
     * Lists the directory into the folder view, then loads and scales the
     * thumbnails of the image files.
     *
     * @see Thread#run()
     */
    public final void run()
    {
	// one listing at a time fills the view: a loader started while a cancelled one still lists
	// waits here until that one has left its busy state
	synchronized (folder)
	{
	// layout under a busy state
	folder.beginUpdate();

	// retrieve the root path of the folder view
	String rootPath = ((String)folder.getAttribute("path"));

	// is the path above the root path?
	if (path.length() < rootPath.length())
	{
	    // create a button for the root folder
	    Button button = (new Button("/", null, ThemeStyles.treeFolderItemStyle));

	    // construct the tree-item with the id and URL attributes
	    button.setAttribute("path", rootPath);
	    // On this path the view gets only this single button. Nothing is listed and no thumbnails
	    // load.
	    button.setAttribute("id", "0");

	    // set the parents default command (used to open an item with ENTER)
	    button.setDefaultCommand(root.openCommand);

	    // add the openContextCommand to all tree-items
	    button.addCommand(root.dataCommand);

	    // set the command-listener for all tree items
	    button.setListener(root);

	    // add the button to the folder view
	    folder.addItem(button);

	    // we are done - can exit here
	    return;
	}

	// construct the tree-item with the id and URL attributes
	TextItem textItem = (new TextItem(null, path.substring(rootPath.length() - 1), ThemeStyles.treeRootItemStyle));

	// construct the tree-item with the id and URL attributes
	textItem.setAttribute("path", path);
	textItem.setAttribute("id", "0");

	// add the title item to the folder view
	folder.addItem(textItem);

	// the location of the last forward-slash (ignoring the forward-slash)
	int offset = path.lastIndexOf('/', (path.length() - 2));

	// is there a parent folder below the "file://" prefix?
	if (offset >= "file://".length())
	{
	    // the next-level path
	    String newPath = path.substring(0, (offset + 1));

	    // create a button for the parent folder
	    Button button = (new Button("..", null, ThemeStyles.treeFolderItemStyle));

	    // construct the tree-item with the id and URL attributes
	    button.setAttribute("path", newPath);
	    button.setAttribute("id", "-1");

	    // set the parents default command (used to open an item with ENTER)
	    button.setDefaultCommand(root.openCommand);

	    // add the openContextCommand to all tree-items
	    button.addCommand(root.dataCommand);

	    // set the command-listener for all tree items
	    button.setListener(root);

	    // add the button to the folder view
	    folder.addItem(button);
	}

	// Listing errors are swallowed so that the view still leaves its busy state and thumbnails
	// still load. Items added before the error stay.
	try
	{
	    // load this directory content into the tree
	    listDirectory(textItem, path, false);
	}
	catch (Throwable ignored)
	{
	    // ignore all errors
	}


    	// leave the busy state
	folder.endUpdate();
	}

	// does at least one image item exist?
	if (imageItems != null && imageItems.size() > 0)
	{
	    // the connection to the current image file
	    FileConnection fileConnection = null;

	    // loop through all the image items until cancelled
	    for (Enumeration items = imageItems.elements(); items.hasMoreElements() && (cancelled == false); )
	    {
		// retrieve the next image item
		Button button = ((Button)items.nextElement());

		// the URL of the image
		String imageUrl = ((String)button.getAttribute("path"));

		// A failure here affects only this button, which keeps its place-holder. Cancelling is
		// checked before each image, so an image already being scaled finishes.
		try
		{
		    // the source and destination images (i.e., to and from)
		    Image image = null;

		    // open the connection
		    fileConnection = ((FileConnection) Connector.open(imageUrl));

		    // load the image, closing its stream (closing the connection does not)
		    InputStream stream = fileConnection.openInputStream();
		    try { image = Image.createImage(stream); } finally { stream.close(); }

		    // give another go at the CPU
		    Thread.yield();

		    // scale the image to a width of 64, keeping its aspect ratio
		    int width = 64;
		    // Width 64 keeps the aspect ratio: 128x96 becomes 64x48. A zero-width image throws
		    // ArithmeticException, and a very wide one gives height 0, which makes createImage
		    // throw. Both are caught below. Each pixel is drawn through a 1x1 clip at an offset so
		    // that the nearest source pixel shows: for a 128-wide source, target x=10 draws the
		    // image at -10, so source pixel 20 lands there.
		    int height = ((image.getHeight() * width) / image.getWidth());

		    // create a new image based on the dimensions
		    Image newImage = (Image.createImage(width, height));

		    // the graphics object of the new image
		    Graphics graphics = newImage.getGraphics();

		    // loop through the pixels and write them to the destination
		    for (int j = 0; (j < height); j++)
		    {
			// loop through the pixels and write them to the destination
			for (int i = 0; (i < width); i++)
			{
			    // the the clipping area of the pixel we are modifying
			    graphics.setClip(i, j, 1, 1);

			    // render the pixel's adjusted scaled version
			    graphics.drawImage(image, i - ((i * image.getWidth()) / width), j - ((j * image.getHeight()) / height), (Graphics.TOP | Graphics.LEFT));
			}
		    }

		    // construct an immutable image out of the scaled image
		    image = (Image.createImage(newImage));

		    // set the icon to the button
		    button.setImage(image);
		}
		catch (Exception ignored)
		{
		    // ignore all errors
		}
		finally
		{
		    // is a connection open?
		    if (fileConnection != null)
		    {
			// close the connection
			try { fileConnection.close(); } catch (Exception ignored) {}
		    }

		    // free memory after every iteration
		    System.gc();

		    // give another go at the CPU after every iteration
		    Thread.yield();
		}
	    }
	}
    }


    /**
     * Lists the entries of the specified directory into the folder view.
     *
     * @return the number of entries added
     */
    private int listDirectory(Item container, String path, boolean recurse)
    {
	// the number of entries added
	int count = 0;

	// the connection to the listed directory
	FileConnection fileConnection = null;

	// Errors other than IOException propagate to run(), which swallows them.
	try
	{
	    // open the connection to the directory
	    fileConnection = ((FileConnection) Connector.open(path, Connector.READ));

	    // list the given object from the path
	    Enumeration elements = fileConnection.list("*", root.showHiddenFiles);

	    // do we have any data?
	    if (elements.hasMoreElements())
	    {
		// The index counts every enumerated entry, including files skipped in multi-select mode.
		// Ids therefore follow the enumeration order, not the position in the view.
		int index = 0;

		// default the place-holder image
		Image placeHolderImage = null;

		// is a place-holder needed for thumbnails?
		if (showThumbnails)
		{
		    // create a place-holder image object
		    placeHolderImage = Image.createImage("/picture-48x48.png");
		}

		// loop through the directory entries until cancelled
		while (elements.hasMoreElements() && (cancelled == false))
		{
		    // retrieve the next object from the enumeration
		    String fileName = ((String)elements.nextElement());

		    // is the connection still open?
		    if (fileConnection.isOpen() == false)
		    {
			// reopen the connection to the directory
			fileConnection = ((FileConnection) Connector.open(path, Connector.READ));
		    }

		    // open the entry on a connection of its own (the emulator's setFileConnection does
		    // not move a connection)
		    fileConnection.close();
		    fileConnection = ((FileConnection) Connector.open(path + fileName, Connector.READ));

		    // retrieve the name of the entry
		    fileName = fileConnection.getName();

		    // is the object a folder?
		    if (fileConnection.isDirectory())
		    {
			// create a button for the folder
			Button button = (new Button(fileName, null, ThemeStyles.treeFolderItemStyle));

			// construct the tree-item with the id and URL attributes
			button.setAttribute("path", fileConnection.getURL());
			// The recursive call opens its own connection.
			button.setAttribute("id", ("" + index));

			// set the parents default command (used to open an item with ENTER)
			button.setDefaultCommand(root.openCommand);

			// add the openContextCommand to all tree-items
			button.addCommand(root.dataCommand);

			// set the command-listener for all tree items
			button.setListener(root);

			// is there a parent container?
			if (container != null)
			{
			    // add the button to the appropriate container
			    folder.addSubItem(button);
			}
			else
			{
			    // add the button as a top-level item
			    folder.addItem(button);
			}

			// we added another entry to the parent container
			count++;

			// do we need to recurse the content?
			if (recurse)
			{
			    // recurse into the folder with the parent set to the current button
			    count += listDirectory(button, fileConnection.getURL(), true);
			}
		    }
		    else
		    {
			// files are listed unless only folders are
			if (root.foldersOnly == false)
			{
			    // the button for the file
			    Button button = null;

			    // is processing images, and does this file-connection extension match
			    if ((showThumbnails == true) && hasImageExtension(fileConnection.getURL()) == true)
			    {
				// create a button with the place-holder image
				button = (new Button(fileName, placeHolderImage, ThemeStyles.treeFileItemStyle));

				// put the button in this set of thumbnails to load
				imageItems.addElement(button);
			    }
			    else
			    {
				// create a button without an image
				button = (new Button(fileName, null, ThemeStyles.treeFileItemStyle));
			    }

			    // construct the tree-item with the id and URL attributes
			    button.setAttribute("path", fileConnection.getURL());
			    // The connection is closed after each file. The isOpen check at the top of the
			    // loop reopens it on the directory before the next entry is resolved.
			    button.setAttribute("id", ("" + index));

			    // mark the tree-item as a file
			    button.setAttribute("file", "true");

			    // the data command is the default command of a file
			    button.setDefaultCommand(root.dataCommand);

			    // set the command-listener for all tree items
			    button.setListener(root);

			    // is there a parent container?
			    if (container != null)
			    {
				// add the button to the appropriate container
				folder.addSubItem(button);
			    }
			    else
			    {
				// add the button as a top-level item
				folder.addItem(button);
			    }

			    // we added another entry to the parent container
			    count++;

			    // close the file-connection in preparation
			    fileConnection.close();
			}
		    }

		    // increment the index of the item
		    index++;
		}
	    }

	    // spit out the number of entries
	    return count;
	}
	catch (IOException exception)
	{
	    // did we actually connect ?
	    if (fileConnection != null)
	    {
		// make sure the connection is closed
		try { fileConnection.close(); } catch (IOException ignored) {}
	    }

	    // return the entries added before the error
	    return count;
	}
	finally
	{
	    // did we actually connect ?
	    if (fileConnection != null)
	    {
		// make sure the connection is closed
		try { fileConnection.close(); } catch (IOException ignored) {}
	    }
	}
    }


    /**
     * Checks the specified URL for an image extension.
     *
     * @param url the URL to verify
     *
     * @return whether a valid image extension exists in the specified URL
     */
    private boolean hasImageExtension(String url)
    {
	// loop through all the valid extensions
	for (int i = 0; (i < root.imageExtensions.length); i++)
	{
	    // does the url end with the specified extension?
	    if (url.toLowerCase().endsWith(root.imageExtensions[i]) == true)
	    {
		// the URL has a valid image-extension that we recognize
		return true;
	    }
	}

	// the URL does not have a valid image-extension that we recognize
	return false;
    }


    // the folder view to populate
    private FolderView folder = null;

    // the path to set as the current active directory
    private String path = null;

    // should image-thumbnails be populated
    private boolean showThumbnails = false;

    // did this thread get cancelled?
    volatile boolean cancelled = false;

    // the image items whose thumbnails are to be loaded
    private Vector imageItems = null;

    // the browser that receives the item commands
    private final FileBrowserForm root;
}
