package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import portal.PortalServer;

/**
 * The file browser ("filesystem", "filesystemdirs") over the phone's file system, laid out as
 * <user.home>/.microemulator/filesystem/<root>/ (the in-JVM device reads no config2.xml), opened
 * from the file input of the portal stand-in's upload page, and the upload of the picked file.
 */
@RunWith(MeRunner.class)
public class FileUploadTest {

    static MIDlet midlet;
    static File fs;
    static File uploads;
    static byte[] cover;

    @BeforeClass
    public static void setUp() throws Exception {
        File home = Files.createTempDirectory("fileupload").toFile();
        System.setProperty("user.home", home.getPath());
        fs = new File(home, ".microemulator/filesystem");
        cover = Files.readAllBytes(new File("stubs/files/Phone/Pictures/cover.png").toPath());
        write(new File(fs, "Phone/Pictures/cover.png"), cover);
        write(new File(fs, "Phone/notes.txt"), "notes".getBytes());
        new File(fs, "Phone/Pictures/Trips").mkdirs();
        new File(fs, "SDCard/Music").mkdirs();
        new File(fs, "Card").mkdirs();
        new org.microemu.cldc.file.FileSystem().registerImplementation(new HashMap());

        uploads = new File(home, "uploads");
        System.setProperty("portal.uploads", uploads.getPath());
        PortalServer portal = PortalServer.start(0, null, null, new File(home, "outbox"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(portal.getPort()));
        midlet = MeTestSupport.startMidlet("com.velsator.mobile.mymovies.VelsaTorMIDlet");
        StartActivationTest.waitFor(AlertScreen.class); // the start ends on its prompt
        // the session of a login, kept by the phone for the next requests
        Hashtable login = new Hashtable();
        login.put("http://postdata", "un=demo&pw=demo123&ac=AC-5001");
        ConnectionManager.getInstance().connect("http://mobile.example/mobile/login.aspx", login, null, new DataListener() {
            public void onStreamReceived(String url, InputStream in, int code, Hashtable headers) {}
            public void onError(String url, Throwable t) {}
            public void onResponseComplete(String url) {}
        }, false);
    }

    static void write(File f, byte[] data) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    static Screen current() {
        return AppContext.getAlertManager().getCurrentScreen();
    }

    /** The texts of the items under item, "|"-separated, depth first. */
    static String texts(Item item) {
        String s = item instanceof TextItem && ((TextItem) item).getText() != null ? ((TextItem) item).getText() + "|" : "";
        for (int i = 0; item instanceof Container2 && i < ((Container2) item).size(); i++) {
            s += texts(((Container2) item).getItem(i));
        }
        return s;
    }

    /** The first item under item of that class with that text (null: any) or path attribute. */
    static Item find(Item item, Class type, String text) {
        if (type.isInstance(item) && (text == null || text.equals(item.getAttribute("path"))
                || (item instanceof TextItem && text.equals(((TextItem) item).getText())))) {
            return item;
        }
        for (int i = 0; item instanceof Container2 && i < ((Container2) item).size(); i++) {
            Item found = find(((Container2) item).getItem(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Waits until the shown screen is one of that class other than before. */
    static BaseScreen awaitScreen(Screen before, Class type) throws Exception {
        for (int i = 0; i < 100 && (current() == before || !type.isInstance(current())); i++) Thread.sleep(50);
        assertTrue(String.valueOf(current()), current() != before && type.isInstance(current()));
        return (BaseScreen) StartActivationTest.waitFor(current());
    }

    /** Loads the stand-in's upload page into the browser and waits for its file input. */
    static BaseScreen uploadPage() throws Exception {
        Item old = current() instanceof BrowserForm ? find(((BaseScreen) current()).content, FileInputItem.class, null) : null;
        DisplayManager.getInstance(midlet).showScreenByName("http://mobile.example/mobile/upload.aspx");
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            Item file = current() instanceof BrowserForm ? find(((BaseScreen) current()).content, FileInputItem.class, null) : null;
            if (file != null && file != old && ((BrowserBase) find(((BaseScreen) current()).content, BrowserBase.class, null)).isPageLoaded()) break;
        }
        MediaTest.idle(); // the request ends a second after the page: its end drops the listener of a file input
        return awaitScreen(null, BrowserForm.class);
    }

    /** A key press, after a paint of the screen as the phone does between presses: the items lay out there. */
    static void key(int code) throws Exception {
        final BaseScreen screen = (BaseScreen) current();
        MeTestSupport.onEventThread(new Runnable() {
            public void run() {
                screen.paint(Image.createImage(176, 220).getGraphics());
            }
        });
        MeTestSupport.key(code);
    }

    /** The fire key on an item of the page, as the focused item gets it on the phone's event thread. */
    static void press(final Item item) throws Exception {
        MeTestSupport.onEventThread(new Runnable() {
            public void run() {
                assertTrue(item.handleKey(-5, Canvas.FIRE));
                assertTrue(item.handleKeyEvent(-5, Canvas.FIRE));
            }
        });
    }

    /** Goes down to the root's panel, opens it and waits for the listing to hold part. */
    static FolderView open(String root, String part) throws Exception {
        FolderView tree = (FolderView) find(((BaseScreen) current()).content, FolderView.class, "file:///" + root + "/");
        for (int i = 0; i < 6 && !tree.hasFocus; i++) key(-2);
        for (int i = 0; i < 12 && !tree.hasFocus; i++) key(-1);
        key(-5);
        return awaitTree(tree, part);
    }

    /** Waits until the listing holds part and is complete, and the phone has handled what it queued. */
    static FolderView awaitTree(FolderView tree, String part) throws Exception {
        for (int i = 0; i < 100 && (texts(tree).indexOf(part) < 0
                || ((Boolean) MediaTest.field(tree, FolderView.class, "updating")).booleanValue()); i++) Thread.sleep(50);
        MeTestSupport.onEventThread(null);
        assertTrue(texts(tree), texts(tree).indexOf(part) >= 0);
        return tree;
    }

    /** Moves the focus down the tree to the entry named name and presses fire. */
    static void choose(FolderView tree, String name) throws Exception {
        for (int i = 0; i < 8 && (tree.getFocusedItem() == null || !name.equals(((TextItem) tree.getFocusedItem()).getText())); i++) {
            key(-2);
        }
        assertEquals(name, ((TextItem) tree.getFocusedItem()).getText());
        key(-5);
    }

    /** The entries after the title and "..", sorted (the file system lists them in no order). */
    static String entries(FolderView tree) {
        String[] e = new String[tree.size() - 2];
        for (int i = 2; i < tree.size(); i++) {
            e[i - 2] = ((TextItem) tree.getItem(i)).getText() + (tree.getItem(i).getAttribute("file") != null ? "(file)" : "");
        }
        Arrays.sort(e);
        return Arrays.asList(e).toString();
    }

    @Test
    public void uploadsThePickedFileWithTheFormFields() throws Exception {
        BaseScreen page = uploadPage();
        FileInputItem file = (FileInputItem) find(page.content, FileInputItem.class, null);
        press(find(page.content, TextItem.class, "Browse"));
        awaitScreen(page, FileBrowserForm.class);
        FolderView tree = open("Phone", "Pictures/");
        choose(tree, "Pictures/");
        choose(awaitTree(tree, "cover.png"), "cover.png");
        awaitScreen(null, BrowserForm.class);
        assertArrayEquals(cover, file.getData());
        assertEquals("cover.png", file.getFileName());

        ((TextItem) find(page.content, TextInput.class, null)).setText("My trip");
        press(find(page.content, Button.class, "Send"));
        for (int i = 0; i < 100 && texts(page.content).indexOf("Received") < 0; i++) Thread.sleep(50);
        assertTrue(texts(page.content), texts(page.content).indexOf("Received cover.png: " + cover.length + " bytes.|Caption: My trip|") >= 0);
        assertArrayEquals(cover, Files.readAllBytes(new File(uploads, "demo/cover.png").toPath()));
    }

    @Test
    public void opensClosesAndClimbsFolders() throws Exception {
        BaseScreen page = uploadPage();
        press(find(page.content, TextItem.class, "Browse"));
        awaitScreen(page, FileBrowserForm.class);
        FolderView tree = open("Phone", "notes.txt");
        assertEquals("/|..|", texts(tree).substring(0, 5));
        assertEquals("[Pictures/, notes.txt(file)]", entries(tree));
        choose(tree, "Pictures/");
        awaitTree(tree, "/Pictures/|..|");
        assertEquals("[Trips/, cover.png(file)]", entries(tree));
        assertEquals("file:///Phone/Pictures/cover.png", find(tree, Button.class, "cover.png").getAttribute("path"));
        // ".." climbs to the root's listing, and from there closes the root again
        choose(tree, "..");
        awaitTree(tree, "notes.txt");
        choose(tree, "..");
        for (int i = 0; i < 100 && tree.size() > 1; i++) Thread.sleep(50);
        assertEquals("/|", texts(tree));
    }

    @Test
    public void aFolderOpenedWhileAnotherIsListedShowsOnlyItsOwnEntries() throws Exception {
        for (int i = 0; i < 1000; i++) write(new File(fs, "Phone/Pictures/Trips/day" + i + ".txt"), "x".getBytes());
        BaseScreen page = uploadPage();
        press(find(page.content, TextItem.class, "Browse"));
        awaitScreen(page, FileBrowserForm.class);
        FolderView tree = open("Phone", "Pictures/");
        choose(tree, "Pictures/");
        choose(awaitTree(tree, "cover.png"), "Trips/");
        for (int i = 0; i < 1000 && !texts(tree).startsWith("/Pictures/Trips/|..|"); i++) Thread.sleep(1);
        // ".." while the long listing of Trips still runs
        press(find(tree, Button.class, "file:///Phone/Pictures/"));
        awaitTree(tree, "cover.png");
        assertEquals("[Trips/, cover.png(file)]", entries(tree));
    }

    @Test
    public void foldersOnlyAndFilesThatCannotBeRead() throws Exception {
        BaseScreen page = uploadPage();
        press(find(page.content, TextItem.class, "Folders"));
        awaitScreen(page, FileBrowserForm.class);
        assertEquals("[Pictures/]", entries(open("Phone", "Pictures/")));

        page = uploadPage();
        write(new File(fs, "SDCard/gone.txt"), "x".getBytes());
        press(find(page.content, TextItem.class, "Browse"));
        awaitScreen(page, FileBrowserForm.class);
        // a root gone after the browser opened lists nothing
        new File(fs, "Card").delete();
        assertEquals("/|..|", texts(open("Card", "..")));
        // a file gone after the listing cannot be read
        FolderView tree = open("SDCard", "gone.txt");
        new File(fs, "SDCard/gone.txt").delete();
        choose(tree, "gone.txt");
        String message = LocalizedStrings.getString(120);
        for (int i = 0; i < 100 && !(MainCanvas.getInstance().getCurrentScreen() instanceof AlertScreen
                && texts(((BaseScreen) MainCanvas.getInstance().getCurrentScreen()).content).indexOf(message) >= 0); i++) Thread.sleep(50);
        AlertScreen alert = (AlertScreen) StartActivationTest.waitFor(AlertScreen.class);
        assertEquals(message + "|", texts(alert.content));
        alert.commandAction(null, alert);
    }
}
