package unnamed;

import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;

/**
 * Shows one panel per storage root, each holding a folder tree whose items open a folder
 * (openCommand) or send a file to a listener (dataCommand).
 */
public final class FileBrowserForm
extends Form
implements ActionHandler, Preferences, CommandHandler
{

   private Vector items = null;

   boolean foldersOnly = false;


   boolean showHiddenFiles = false;
   
   private boolean showThumbnails = false;

   private FileBrowserThread loader = null;

   private Command2 backCommand = new Command2(LocalizedStrings.getString(65),
         Command.BACK, 10);

   Command2 openCommand = new Command2(LocalizedStrings.getString(66),
      Command.ITEM, 10);

   Command2 dataCommand = new Command2(LocalizedStrings.getString(198),
      Command.ITEM, 14);

   final String[] imageExtensions = new String [] { ".jpg", ".jpeg", ".png", ".gif" };

   public FileBrowserForm(String caption, Vector roots,
   boolean foldersOnly, boolean showHiddenFiles, boolean showFiles )
   {
      super(null, ThemeStyles.fileSystemFormStyle);

      this.foldersOnly = foldersOnly;

      // the flag the loaders list hidden entries by
      this.showHiddenFiles = showHiddenFiles;
      // showThumbnails takes the showFiles flag and is handed to every loader thread this form
      // starts.
      this.showThumbnails = showFiles;

      // Create the root view
      if (roots != null) {
         // items keeps one FolderView per root, in the same order as the panels added below.
         items = new Vector();

         FileConnection conn = null;

         for (int i=0; i<roots.size(); i++) {

            Container2 panel = new Container2(false,
               ThemeStyles.contentContainerHoverStyle);

            String root = (String)roots.elementAt(i);


            // create the panel content
            String content = root;
            // Only the displayed text loses the trailing slash; the path properties keep the root
            // as given, so "E:/" shows as "E:".
            if (root.endsWith("/")) {
               content = root.substring(0, root.length() - 1);
            }


            // Use the filesystem apis to query for amount of space available
            try {
               conn = (FileConnection)Connector.open(
                  "file:///" + root, Connector.READ);

               // availableSize is in bytes and integer division drops the remainder, so 1,500,000
               // bytes shows as 1464 kb.
               long k = conn.availableSize() / 1024;

               content += ("\n"+"(" + k + " kb available)");

            } catch (Exception e) {
               // space information is optional
            } finally {

               // Closing in finally releases the root connection even when availableSize throws.
               if (conn != null) {
                  try {
                     conn.close();
                  } catch (Exception e) {
                     // don't care about this
                  }
               }
            }

            // End of creating panel content
            if (root.toLowerCase().indexOf("e:") >= 0 ||
                root.toLowerCase().indexOf("mass") >= 0 ||
                root.toLowerCase().indexOf("card") >= 0 ) {

               // Roots whose name contains "e:", "mass" or "card" in any case get the card style;
               // every other root gets the memory style.
               panel.addText(content, ThemeStyles.sdcardNodeItemStyle);
            } else {

               panel.addText(content, ThemeStyles.memoryNodeItemStyle);
            }

            // Create the main view
            FolderView tree =
               new FolderView(false, ThemeStyles.fileSystemTreeItemStyle);
            tree.setAttribute("path", "file:///" + root);

            // Create the root folder button
            Button folder = new Button("/", null, ThemeStyles.treeFolderItemStyle);
            folder.setAttribute("path", "file:///" + root);
            folder.setAttribute("id", "0");

            // Open is the item's default command; data is offered as an extra command on the same
            // button.
            folder.setDefaultCommand(openCommand);
            folder.addCommand(dataCommand);
            folder.setListener(this);


            tree.addItem(folder);
            items.addElement(tree);

            panel.add(tree);
            add(panel);
         }
      }

      // Initialize the form
      this.addCommand(backCommand);
      this.setListener(this);
   }


   /**
    * Provides an implementation of the CommandHandler interface.
    * @param c The command being invoked.
    * @param s The screen the command is being executed for.
    */
   public final void commandAction(Command2 c, Screen s) {

      // Force the browsing loader to quit
      if (loader != null) {
         // Any command first flags a running loader as cancelled; the flag is only set, and the
         // thread is not waited for.
         loader.cancelled = true;
      }

      if (c == backCommand) {

         // User has pressed the back command
         AppContext.getAlertManager().goBack();

      }
   }

   public final void handleAction(Command2 c, Item item)
   {
      // Force the browsing loader to quit
      if (loader != null) {
         loader.cancelled = true;
      }

      if (c == openCommand) {
         FolderView selected = null;

         for (int i = 0; i < items.size(); i++) {
            // The first selected tree wins; if no tree is selected, open does nothing.
            if (((FolderView)items.elementAt(i)).hasFocus == true) {
               selected = (FolderView)items.elementAt(i);
               break;
            }
         }

         if (selected != null) {

            // Items carrying a "file" property are files, so open ignores them and only folders
            // start a loader.
            if (item.getAttribute("file") != null) {
               return;
            }

            // Launch the loader thread if this folder has been selected
            String path = (String)item.getAttribute("path");

            // The previous loader was flagged cancelled above before this one replaces it.
            loader = new FileBrowserThread(this, selected, path, showThumbnails);
            loader.start();
         }

       } else if (c == dataCommand) {

         FolderView selected = null;

          for (int i = 0; i < items.size(); i++) {
             if (((FolderView)items.elementAt(i)).hasFocus == true) {
                selected = (FolderView)items.elementAt(i);
                break;
             }
          }

          // get the image listener
          ImageCallback browseListener = (ImageCallback)
             AppContext.getCurrent().getAttribute("binaryDataListener");

          // Both a listener stored under "binaryDataListener" and a selected tree are needed;
          // otherwise data does nothing.
          if (browseListener != null && selected != null) {
            String path = (String)item.getAttribute("path");
            FileImageLoader imgLoader =
               new FileImageLoader(this, browseListener, path);

            imgLoader.start();
          }
       }
    }
}
