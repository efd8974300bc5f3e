package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;

import org.xmlpull.v1.XmlPullParser;

/**
 * Page engine of the browser: a container item that builds a page from an XHTML stream through
 * the tag handlers registered per tag name, keeps the back history and the link handlers per URL
 * scheme, and tells its page listeners (Callback) when a page starts, is complete or fails.
 * Subclasses fetch pages and images (loadUrl, loadImage, navigate).
 */
public abstract class BrowserBase extends Container2 {

    /**
     * Block being built (a div or p), with the container that takes its items.
     */
    protected static final class PageFrame {
        public Container2 container;
        public PageFrame parent;
        /**
         * The block pops up over the page when it closes, instead of joining it.
         */
        public boolean popupOpen;
    }

    /**
     * Text attributes the next text takes; an explicit font wins over bold and italic.
     */
    protected static final class TextStyle {
        public Attributes font;
        public boolean bold, italic;
    }

    /**
     * Pages left behind, as HistoryEntry objects, the last one on top.
     */
    protected Stack history = new Stack();
    /**
     * The history entry being loaded, null for a new page.
     */
    protected HistoryEntry currentEntry = null;
    protected String currentUrl = null;
    /**
     * Decoded images by url, for the page being shown.
     */
    protected Hashtable imageCache = new Hashtable();
    /**
     * The bytes last downloaded.
     */
    protected byte[] buffer = null;
    /**
     * False while a page loads: the item and the scroll offset then mean nothing for the history.
     */
    protected boolean historyEnabled = false;
    /**
     * Back command given to setBackCommand; on the host screen while the history is not empty.
     */
    protected Command2 backCommand = null;
    /**
     * The item that animates itself as the focused item.
     */
    protected Item activeItem = null;
    protected PageFrame currentPage = null;
    /**
     * Scroll offset the page is shown at after its layout (see goToEntry).
     */
    protected int scrollPosition = 0;
    protected TextStyle textStyle = new TextStyle();
    /**
     * The screen that shows this browser, as of the last page start.
     */
    protected BaseScreen screen = null;

    /**
     * The stock handler, registered first for its tags.
     */
    private final BaseTagHandler stock = new BaseTagHandler();
    private Hashtable tagHandlers = new Hashtable();
    private Hashtable tagAttributes = new Hashtable();
    private Vector callbacks = new Vector();
    private Vector factories = new Vector();
    private Hashtable storage = new Hashtable();
    private Vector pendingImages = new Vector();
    private boolean pageLoaded = false;
    private boolean playing = true;
    private boolean offsetPending = false;
    private int scrollItem = -1;

    public BrowserBase() {
        this(ThemeStyles.browserStyle);
    }

    public BrowserBase(Attributes style) {
        super(false, style);
        stock.registerHandlers(this);
        addListener(new SchemeConnectionFactory("resource") {
            public StreamConnection openConnection(String url) {
                return new ResourceConnection(url);
            }
        });
    }

    public abstract void loadUrl(String url);

    public abstract Image loadImage(String url);

    /**
     * Goes back in the history.
     */
    public abstract void goBack(int steps);

    /**
     * Fetches url, posting post when it is not null: the form-submit hook.
     */
    protected abstract void navigate(String url, String post);

    /**
     * Adds a text of the page.
     */
    protected abstract void addText(String text);

    /**
     * Registers the handler for a tag.
     */
    public final void setTagHandler(String tag, BaseTagHandler handler) {
        tagHandlers.put(tag, handler);
    }

    /**
     * Registers the handler for a tag that carries attribute attr with this value; it wins over the
     * handler of the bare tag.
     */
    public final void setTagHandler(String tag, String attr, String value, BaseTagHandler handler) {
        Vector attrs = (Vector) tagAttributes.get(tag);
        if (attrs == null) {
            attrs = new Vector();
            tagAttributes.put(tag, attrs);
        }
        if (!attrs.contains(attr)) {
            attrs.addElement(attr);
        }
        tagHandlers.put(tag + ' ' + attr + '=' + value, handler);
    }

    /**
     * The handler registered for the bare tag, or null.
     */
    public final BaseTagHandler getTagHandler(String tag) {
        return (BaseTagHandler) tagHandlers.get(tag);
    }

    private BaseTagHandler findHandler(String tag, SimpleHashMap attrs) {
        Vector names = (Vector) tagAttributes.get(tag);
        if (names != null) {
            for (int i = 0; i < names.size(); i++) {
                String attr = (String) names.elementAt(i);
                Object value = attrs.get(attr);
                if (value != null) {
                    BaseTagHandler handler = (BaseTagHandler) tagHandlers.get(tag + ' ' + attr + '=' + value);
                    if (handler != null) {
                        return handler;
                    }
                }
            }
        }
        return getTagHandler(tag);
    }

    /**
     * Adds a page listener; the first one added is the root.
     */
    public final void addListener(Callback callback) {
        callbacks.addElement(callback);
    }

    /**
     * Adds the link handler of a URL scheme.
     */
    public final void addListener(SchemeConnectionFactory factory) {
        factories.addElement(factory);
    }

    public final Callback getRootCallback() {
        return callbacks.size() > 0 ? (Callback) callbacks.elementAt(0) : null;
    }

    /**
     * The link handler whose scheme is the text before the url's ':', or null.
     */
    public final SchemeConnectionFactory getConnectionFactory(String url) {
        int colon = url.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String scheme = url.substring(0, colon).toLowerCase();
        for (int i = 0; i < factories.size(); i++) {
            SchemeConnectionFactory factory = (SchemeConnectionFactory) factories.elementAt(i);
            if (scheme.equals(factory.scheme)) {
                return factory;
            }
        }
        return null;
    }

    /**
     * Makes a relative url absolute against the current url; other urls come back as they are.
     */
    public String resolveUrl(String url) {
        if (url == null || currentUrl == null) {
            return url;
        }
        int colon = url.indexOf(':');
        int slash = url.indexOf('/');
        int mark = url.indexOf('?');
        if (colon > 0 && (slash < 0 || colon < slash) && (mark < 0 || colon < mark)) {
            return url;
        }
        String base = currentUrl;
        if (base.indexOf('?') >= 0) {
            base = base.substring(0, base.indexOf('?'));
        }
        int schemeEnd = base.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int hostEnd = base.indexOf('/', schemeEnd + 3);
        String root = hostEnd < 0 ? base : base.substring(0, hostEnd);
        if (url.startsWith("//")) {
            return base.substring(0, schemeEnd + 1) + url;
        }
        if (url.length() == 0 || url.charAt(0) == '?' || url.charAt(0) == '#') {
            return base + url;
        }
        String query = "";
        String path = url;
        if (mark >= 0) {
            query = url.substring(mark);
            path = url.substring(0, mark);
        }
        if (path.charAt(0) != '/') {
            String dir = hostEnd < 0 ? "/" : base.substring(hostEnd, base.lastIndexOf('/') + 1);
            path = dir + path;
        }
        // drop "." segments and let ".." remove the segment before it
        Vector segments = new Vector();
        int start = 1;
        while (start <= path.length()) {
            int end = path.indexOf('/', start);
            if (end < 0) {
                end = path.length();
            }
            String segment = path.substring(start, end);
            if ("..".equals(segment)) {
                if (segments.size() > 0) {
                    segments.removeElementAt(segments.size() - 1);
                }
            } else if (!".".equals(segment)) {
                segments.addElement(segment);
            }
            start = end + 1;
        }
        StringBuffer sb = new StringBuffer(root);
        for (int i = 0; i < segments.size(); i++) {
            sb.append('/').append((String) segments.elementAt(i));
        }
        if (path.endsWith("/.") || path.endsWith("/..")) {
            sb.append('/');
        }
        return sb.append(query).toString();
    }

    /**
     * Sets the back command: the host screen shows it while the history is not empty.
     */
    public final void setBackCommand(Command2 backCommand) {
        this.backCommand = backCommand;
        if (history.size() > 0 && getHistoryManager() != null) {
            getHistoryManager().addCommand(backCommand);
        }
    }

    /**
     * The screen whose commands follow the history, or null.
     */
    public final BaseScreen getHistoryManager() {
        return getScreen();
    }

    /**
     * The page command of the host's back key: one step back in the history.
     */
    public final void stepBack() {
        goBack(1);
    }

    public final int historySize() {
        return history.size();
    }

    /**
     * Index of the current (focused) item of the page, -1 for none.
     */
    public final int getHistoryIndex() {
        return focusedIndex;
    }

    /**
     * True once a page is complete, false while the next one loads.
     */
    public final boolean isPageLoaded() {
        return pageLoaded;
    }

    /**
     * Stops the animations of the page shown; the next page plays its own.
     */
    public final void stopPlayback() {
        playing = false;
    }

    /**
     * Builds the page from the XHTML in the stream; the previous page goes.
     */
    public void readResponse(InputStream in, String encoding) throws IOException {
        XmlReader reader = new XmlReader(new InputStreamReader(in, encoding));
        deleteAll();
        currentPage = null;
        textStyle = new TextStyle();
        imageCache.clear();
        pendingImages = new Vector();
        screen = getScreen();
        playing = true;
        int event;
        while ((event = reader.next()) != 1) {
            if (event == XmlPullParser.START_TAG || event == XmlPullParser.END_TAG) {
                String name = reader.getName().toLowerCase();
                SimpleHashMap attrs = new SimpleHashMap();
                for (int i = 0; i < reader.getAttributeCount(); i++) {
                    attrs.put(reader.getAttributeName(i), reader.getAttributeValue(i));
                }
                String styleName = (String) attrs.get("class");
                Attributes style = styleName != null ? ThemeStyles.getStyle(styleName) : null;
                BaseTagHandler handler = findHandler(name, attrs);
                if (handler != null) {
                    handler.handleTag(getRootElement(), reader, name, event == XmlPullParser.START_TAG, attrs, style);
                }
            } else if (event == XmlPullParser.TEXT) {
                String text = stock.parseText(reader.getText());
                if (text != null && (text = text.trim()).length() > 0) {
                    addText(text);
                }
            }
        }
        // blocks left open end with the page
        while (currentPage != null) {
            popPage();
        }
    }

    /**
     * A page starts loading from url.
     */
    protected void onPageStart(String url) {
        historyEnabled = false;
        pageLoaded = false;
        screen = getScreen();
        for (int i = 0; i < callbacks.size(); i++) {
            ((Callback) callbacks.elementAt(i)).onMessage(url);
        }
    }

    /**
     * The page is built: its images are fetched after it, and the listeners learn that it is
     * complete.
     */
    protected void restoreState() {
        historyEnabled = true;
        pageLoaded = true;
        final Vector images = pendingImages;
        pendingImages = new Vector();
        if (images.size() > 0) {
            Dispatcher.getInstance().post(new Action() {
                public void apply() {
                    for (int i = 0; i < images.size(); i++) {
                        Object[] job = (Object[]) images.elementAt(i);
                        Image image = loadImage((String) job[1]);
                        if (image != null) {
                            ((ImageItem) job[0]).setImage(image);
                        }
                    }
                    refreshDisplay();
                }
            });
        }
        for (int i = 0; i < callbacks.size(); i++) {
            ((Callback) callbacks.elementAt(i)).onComplete();
        }
    }

    /**
     * The page failed: the progress message goes and the listeners are told.
     */
    public void handleLoadError(String url, Exception e) {
        historyEnabled = true;
        AppContext.getAlertManager().refreshScreen();
        for (int i = 0; i < callbacks.size(); i++) {
            ((Callback) callbacks.elementAt(i)).onError(e);
        }
    }

    /**
     * The image of item is fetched from url once the page is complete.
     */
    public void registerImage(ImageItem item, String url) {
        pendingImages.addElement(new Object[] {item, url});
    }

    /**
     * Opens a block styled by style; its items go into its own container until popPage.
     */
    public void pushPage(Attributes style) {
        PageFrame page = new PageFrame();
        page.container = new Container2(false, style);
        page.parent = currentPage;
        page.popupOpen = style != null;
        currentPage = page;
    }

    /**
     * Closes the innermost open block: a popup goes to the host screen's popup area, any other
     * block joins the page.
     */
    public void popPage() {
        PageFrame page = currentPage;
        if (page == null) {
            return;
        }
        currentPage = page.parent;
        if (page.popupOpen && screen instanceof BrowserForm) {
            ((BrowserForm) screen).showPopup(page.container);
        } else {
            addComponent(page.container);
        }
    }

    /**
     * Styles of the screen parts that the page names ("statusbar", "menubar", ...); none here.
     */
    public void applyChrome(Hashtable chrome) {
    }

    /**
     * Adds an item to the open block, or to the page.
     */
    public void addComponent(Item item) {
        getRootElement().add(item);
    }

    /**
     * The container that takes the next items: the innermost open block, or the page.
     */
    public final Container2 getRootElement() {
        return currentPage != null ? currentPage.container : this;
    }

    public void update(long now, ClippingRegion region) {
        if (playing) {
            updateListeners(now, region);
        } else {
            super.update(now, region);
        }
    }

    /**
     * One animation step of the page.
     */
    public void updateListeners(long now, ClippingRegion region) {
        activeItem = getFocusedItem();
        super.update(now, region);
    }

    public final Item itemAt(int index) {
        return (index >= 0 && index < size()) ? getItem(index) : null;
    }

    public final Item getCurrentItem() {
        return itemAt(getHistoryIndex());
    }

    /**
     * Focuses the item at index.
     */
    public final void selectItem(int index) {
        if (itemAt(index) != null) {
            setFocusIndex(index);
        }
    }

    /**
     * Scrolls the page so that the item at index is at the top, once the page is laid out.
     */
    public final void restoreScroll(int index) {
        scrollItem = index;
    }

    /**
     * Ends the restore of a history entry: its item is the current one again.
     */
    public final void finishRestore() {
        if (currentEntry != null && getHistoryIndex() != currentEntry.index) {
            selectItem(currentEntry.index);
        }
    }

    /**
     * Scrolls the page to offset, now and again once the page is laid out.
     */
    public final void goToEntry(int offset) {
        scrollPosition = offset;
        offsetPending = true;
        scroller().setScrollOffset(offset, false);
    }

    /**
     * The container that scrolls the page: the outermost container holding the browser (the
     * host screen's content), or the browser itself when it stands alone.
     */
    private Container2 scroller() {
        Container2 c = this;
        while (c.parent instanceof Container2) {
            c = (Container2) c.parent;
        }
        return c;
    }

    /**
     * The scroll offset of the page, as its scroller holds it.
     */
    public int getScrollOffset() {
        Container2 c = scroller();
        return c == this ? super.getScrollOffset() : c.getScrollOffset();
    }

    /**
     * After the layout, a scroll asked for before it (restoreScroll, goToEntry) is applied.
     */
    protected void layoutSizes(int first, int availWidth, int availHeight) {
        super.layoutSizes(first, availWidth, availHeight);
        if (itemAt(scrollItem) != null) {
            scroller().setScrollOffset(-itemAt(scrollItem).y, false);
        }
        scrollItem = -1;
        if (offsetPending) {
            offsetPending = false;
            scroller().setScrollOffset(scrollPosition, false);
        }
    }

    /**
     * Lays the page out again and repaints it.
     */
    public final void refreshDisplay() {
        refresh();
        BaseScreen host = getScreen();
        if (host != null) {
            host.refreshLayout();
        }
    }

    /**
     * Puts item into the page at index (at the end when index is past it).
     */
    public final void attachSlot(int index, Item item) {
        if (index < 0) {
            index = 0;
        }
        if (index >= size()) {
            add(item);
        } else {
            insert(index, item);
        }
    }

    public final void removeComponent(Item item) {
        removeItem(item);
    }

    /**
     * A value of this browser's own table, else the item attribute.
     */
    public Object getAttribute(String key) {
        Object value = storage.get(key);
        return value != null ? value : super.getAttribute(key);
    }

    /**
     * This browser's own attribute table.
     */
    public final Hashtable getStorage() {
        return storage;
    }
}
