/*
 * Drives a page browser whose navigation calls all end in fetchPage, which passes the url, post
 * data, referrer and any cached page bytes to ConnectionManager, with this object given as both
 * connection factory and data listener; onStreamReceived, onError and onResponseComplete then
 * handle the outcome. Visited pages are kept on a history stack of entries with saved focus,
 * scroll and optionally the page bytes, so going back can replay a page without a new download.
 * Images and GIF sprites are read through the scheme's connection factory, with raw bytes kept in
 * resourceCache and decoded images in imageCache. The inherited buffer field carries the last
 * downloaded bytes from fetchImage or fetchSprite back to their callers, and currentEntry must be
 * set before a fetch for restoreState to reapply the saved position.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Browser that keeps its own back history of visited pages.
 */
public final class BrowserScreen extends BrowserBase implements ConnectionFactory, DataListener {

    /**
     * Url of the last completed page that had no external scheme, set by onResponseComplete and
     * sent as the referer parameter on every later fetch.
     */
    public String referrer = null;

    /**
     * Matched case-insensitively as prefixes; urls starting with these are never pushed to
     * history, get no overlay listener and never become the referrer.
     */
    private static String[] externalSchemes = {"tel:", "sms:", "mailto:", "external:", "map:", "capture:", "display:"};
    private ResourceCache resourceCache = ResourceCache.getInstance();
    private SearchForm searchForm = null;
    private boolean overlayEnabled = false;
    private boolean overlayShown = false;
    /**
     * Filled by goBackSteps from a history entry's payload, or by onStreamReceived when the page
     * asks for page caching; emptied by fetchPage right after its lookup and by onResponseComplete
     * after promoting the entry to resourceCache.
     */
    private Hashtable pageContentCache = new Hashtable(); //caching currently being loaded page
    
    /**
     * Bytes of the page now shown, copied into the history entry that pushAndLoad creates when
     * leaving it. Starting as true with null bytes means the first push carries no payload.
     */
    private boolean hasCachedContent = true;
    private byte[] cachedContent = null;
    
    /**
     * True while the current fetch was served from cache, so onStreamReceived does not store the
     * same bytes back into pageContentCache.
     */
    private boolean contentFromCache = false;
    /**
     * Animation items ticked by updateListeners; stays null until the first addListener and is
     * dropped again by clearListeners.
     */
    private Vector listeners = null;

    public BrowserScreen(Attributes attributes) {    	
    	super(attributes);
    }

    public BrowserScreen() {}

    private void fetchPage(String url, String post, boolean doNotPush) {
        Hashtable params = new Hashtable();
        if (post != null) {
            params.put("http://postdata", post);
        }
        if (getAttribute("binaryDataSource") != null) {
            // The binary data source is added once and its storage entry removed right after, so a
            // later fetch does not resend it.
            params.put("http://postfiledata", getAttribute("binaryDataSource"));
            getStorage().remove("binaryDataSource");
        }
        if (referrer != null) {
            params.put(ConnectionManager.refererKey, referrer);
        }
        
        
        contentFromCache = false;
        // pageContentCache is checked first because it holds the bytes of a history entry being
        // returned to; resourceCache is the long-lived fallback.
        byte[] cache = (byte[]) pageContentCache.get(url);
        
        if (cache == null) cache = resourceCache.get(url); 
        
        if (cache != null) {
            contentFromCache = true;
            params.put("http://content", cache);
            onPageStart(url);
        }
        // The cache is cleared right after the lookup, so an entry serves only one fetch;
        // onStreamReceived refills it for the page now loading.
        pageContentCache.clear();
        if (overlayShown) {
            // External-scheme urls get no overlay listener; onResponseComplete removes the listener
            // for the same url.
            if (!isExternalScheme(url)) {
                ConnectionManager.getInstance().addListener(url, searchForm);
            }
        }

        try {
            // Any url starting with "http", so https too, shows the loading alert; other schemes
            // load silently.
            if (url.startsWith("http")) {
                AppContext.getAlertManager().showOrUpdateAlert(null, LocalizedStrings.getString(62), null, null);
            }

            try {
                // The half-second pause runs on the calling thread before connect, and an
                // interrupt or any other throwable during it is ignored.
                Thread.sleep(500L);
            } catch (Throwable e) {
            }
            
            // navigate passes doNotPush false, while goBackSteps and loadUrlNow pass true.
            ConnectionManager.getInstance().connect(url, params, this, this, doNotPush);

        } catch (Exception e) {
            // A failure in the alert or in connect only refreshes the screen; no error is
            // reported.
            AppContext.getAlertManager().refreshScreen();
        }
    }

    /**
     * The only path that calls fetchPage with doNotPush false, and it leaves this class's history
     * stack untouched.
     */
    protected final void navigate(String url, String post) {
        fetchPage(url, post, false);
    }

    /**
     * Pops up to the given number of history entries and loads the last one
     * popped.
     */
    public final void goBackSteps(int steps) {
        // Example: with three entries and steps 2, two are popped and the second one popped, the
        // older page, is loaded. Steps of 0 or less, or an empty stack, load nothing.
        HistoryEntry entry = null;
        while (steps > 0 && history.size() > 0) {
            entry = (HistoryEntry) history.pop();
            steps--;
        }
        if (entry != null) {
            // Setting currentEntry before the fetch lets restoreState and onResponseComplete
            // reapply the saved focus and position once the page arrives.
            currentEntry = entry;
            
            if (entry instanceof Element) {
                if (((Element) entry).payload != null) {
                    // Handing the saved payload to pageContentCache makes fetchPage serve the page
                    // from memory instead of downloading it.
                    pageContentCache.put(((Element) entry).url, ((Element)entry).payload);
                }
            }
            fetchPage(entry.url, null, true);

            // remove page listener from history manager if the history goes empty
            if (history.size() == 0 && backCommand != null) {
                if (getHistoryManager() != null) {
                    getHistoryManager().removeCommand(backCommand);
                }
            }
        }
    }

    public final void goBack(int steps) {
    	// Always pops exactly one entry; the steps argument is not used.
    	goBackSteps(1);
    }
    
    public final void dropCachedBytes(int steps) {
    	// Pops up to steps entries, clears each Element's payload, then pushes them back in
    	// reverse so the stack order is unchanged. Example: stack A,B,C with C on top and steps 2
    	// pops C then B and pushes B then C, leaving A,B,C with the top two payloads gone.
    	Vector dropped = new Vector();
    	while (steps > 0 && history.size() > 0) {
    		HistoryEntry entry = (HistoryEntry) history.pop();
    		if (entry instanceof Element) {
    			((Element) entry).payload = null;
    		}
    		dropped.addElement(entry);
    		steps--;
    	}
    	if (dropped.size() > 0) {
    		for (int i = dropped.size(); i > 0; i--) {
    			history.push(dropped.elementAt(i - 1));
    		}
    	}
    }

    public final String resolveUrl(String newUrl) {
        String url = newUrl;

        // A colon anywhere marks the url as already absolute, so it is returned unchanged; only
        // colon-free urls are resolved by the base class.
        int index = url.indexOf(":");
        if (index == -1) {
            url = super.resolveUrl(newUrl);
        }

        return url;
    }

    public final void loadUrl(String newUrl) {
        pushAndLoad(newUrl, null);
    }

    public final void pushAndLoad(String newUrl, String httpPost) {

        // A history entry is pushed only when leaving a known page for a different one, the
        // current url does not contain "history=0", and the target is not an external scheme; the
        // page is loaded in every case.
        if (currentUrl != null && newUrl != null && !newUrl.equals(currentUrl) && currentUrl.indexOf("history=0") == -1 && !isExternalScheme(newUrl)) {
            int histIdx = getHistoryIndex();
            // Stays -1 unless the current item is a Container2 and history saving is active.
            int actives = -1;
            int scrollPos = getScrollOffset();
            
            // Without a valid history index or with history disabled, the entry records index 0
            // and scroll 0, so going back lands at the top.
            if (histIdx >= 0 && historyEnabled) {
                if (getCurrentItem() instanceof Container2) {
                    actives = ((Container2) getCurrentItem()).focusedIndex;
                }
            } 
            else {
                histIdx = 0;
                scrollPos = 0;
            }
            
            Element enew = new Element(currentUrl, histIdx, actives, scrollPos);
                
            // The payload is attached only if the last onStreamReceived kept the page bytes for
            // history.
            if (hasCachedContent && cachedContent != null) {
                enew.payload = cachedContent;
            }
                
            history.push(enew);
                
            // add page listener to history manager if history is going to be not empty 
            if (backCommand != null && history.size() == 1) {
                if (getHistoryManager() != null) {
                    getHistoryManager().addCommand(backCommand);
                }
            }                
        }

        loadUrlNow(newUrl, httpPost);
    }

    public final void reload() {
        // Reloads the current url without pushing a history entry.
        loadUrlNow(currentUrl, null);
    }

    /**
     * Loads the url without adding an entry to the history.
     */
    protected final void loadUrlNow(String url, String post) {
        System.out.println("Scheduling thread...");
        // Asks for a garbage collection before each load.
        System.gc();
        fetchPage(url, post, true);
        System.out.println("Thread scheduled...");
    }

    private static boolean isExternalScheme(String url) {
        for (int i = 0; i < externalSchemes.length; i++) {
            // The url is lowercased again for every prefix tested.
            if (url.toLowerCase().startsWith(externalSchemes[i])) {
                return true;
            }
        }
        return false;
    }
    
    private static boolean isResourceUrl(String url) {
        // Resource urls are never read from or written to resourceCache by loadImage and
        // loadSprite.
        if (url.toLowerCase().startsWith("resource:")) {
            return true;
        }
        return false;
    }

    public final Image loadImage(String url) {
        Image image = null;

        // Cached bytes are tried first; if they fail to decode, the code falls through to a fresh
        // fetch.
        if (!isResourceUrl(url)) {
        byte[] cached = resourceCache.get(url);
        if (cached != null) {
            try {
                image = Image.createImage(cached, 0, cached.length);
            } catch (Exception e) {
                image = null;
            }
            if (image != null) {
                return image;
            }
        }
        }

        // Any "cache=0" in the url stops the downloaded bytes from being stored.
        boolean cache_it = url.indexOf("cache=0") == -1;

        // An image from imageCache downloads nothing, so no earlier download's bytes are stored.
        buffer = null;
        image = fetchImage(url);
        if (image == null) {
            // The broken-image placeholder is never stored under the requested url.
            image = fetchImage("resource://broken.png");
            cache_it = false;
        }
        if (image == null) {
            // Last resort when even the placeholder fails: a 10x10 white square with a red X, so a
            // non-null image is returned.
            image = Image.createImage(10, 10);
            Graphics igfx = image.getGraphics();
            igfx.setColor(0xffffff);
            igfx.fillRect(0, 0, 10, 10);
            igfx.setColor(0xff0000);
            igfx.drawLine(0, 0, 10, 10);
            igfx.drawLine(0, 10, 10, 0);
        }

        
        // buffer holds this url's bytes only if fetchImage downloaded them, since it was cleared
        // before the call.
        if (cache_it && (buffer != null) && !isResourceUrl(url)) {
            resourceCache.put(url, buffer);
        }
        
        return image;
    }

    protected final Image fetchImage(String url) {
        Image image = null;
        
        // An imageCache hit returns without any I/O and leaves buffer unchanged.
        image = (Image) imageCache.get(url);
        if (image != null) {
            return (image);
        }
        StreamConnection con = null;
        InputStream is = null;

        try {
            SchemeConnectionFactory connector = getConnectionFactory(url);
            con = connector.openConnection(url);
            is = con.openInputStream();
            if (is != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The 1 KB array serves as the read chunk; a read of 0 bytes just loops again, and
                // only -1 ends the loop.
                buffer = new byte[1024]; // 1 Kb
                while (true) {
                    int len = is.read(buffer);
                    if (len > 0) {
                        bos.write(buffer, 0, len);
                    }
                    if (len < 0) {
                        break;
                    }
                }
                // buffer is replaced with the full download so callers can store it in
                // resourceCache.
                buffer = bos.toByteArray();
                // GIF is detected only by a lowercase ".gif" ending. A decode result of 0 is taken
                // as success, and all frames are stacked vertically, so 3 frames of 16x16 give a
                // 16x48 image.
                if (url.endsWith(".gif")) {
                    ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
                    GifDecoder decoder = new GifDecoder();
                    int ret = decoder.decode(bis);
                    if (ret == 0) {
                        Image temp = decoder.getImage();
                        int width = temp.getWidth();
                        int height = temp.getHeight();
                        int n = decoder.getFrameCount();
                        image = Image.createImage(width, height * n);
                        Graphics g = image.getGraphics();
                        for (int i = 0; i < n; i++) {
                        	g.drawImage(decoder.getFrame(i), 0, i * height, Graphics.TOP | Graphics.LEFT);
                        }
                	} else {
                	    image = null;
                    }
                } else {
                    // Any other format is decoded by the platform; an unsupported one throws and
                    // yields null.
                    image = Image.createImage(buffer, 0, buffer.length);
                }

                if (image != null) {
                    imageCache.put(url, image);
                }
            }
        }
        catch (OutOfMemoryError e) {
            // Running out of memory triggers a collection and returns null instead of propagating
            // the error.
            System.gc();
            image = null;
        } catch (Exception ex) {
            image = null;
        } finally {
            // Stream and connection are closed on every path, with close failures ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception es) {
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (Exception es) {
                }
            }
        }
        return image;
    }

    public final AnimationItem loadSprite(String url) {
        AnimationItem item = null;
        
        if (!isResourceUrl(url)) {
        	// Cached bytes are decoded as a GIF strip the same way as in fetchSprite; decode
        	// failure or an exception falls through to a fresh download.
        	byte[] cached = resourceCache.get(url);
        	if (cached != null) {
        		try {
        	        ByteArrayInputStream bis = new ByteArrayInputStream(cached);
        	        GifDecoder decoder = new GifDecoder();
        	        int ret = decoder.decode(bis);
        	        if (ret == 0) {
        	            Image temp = decoder.getImage();
        	            int width = temp.getWidth();
        	            int height = temp.getHeight();
        	            int top = 0;
        	            int n = decoder.getFrameCount();
        	            Image image = Image.createImage(width, height * n);
        	            Graphics g = image.getGraphics();
        	            for (int i = 0; i < n; i++) {
        	            	g.drawImage(decoder.getFrame(i), 0, i * height, Graphics.TOP | Graphics.LEFT);
        	                int delay = decoder.getDelay(i);
        	                // The longest frame delay becomes the delay for every frame; delays
        	                // 100, 50 and 200 give 200. A loop count of 0 passes true to
        	                // AnimationItem.
        	                if (delay > top) {
        	                	top = delay;
        	                }
        	            }
        	            Sprite sprite = new Sprite(image, width, height);
        	    	    item = new AnimationItem(null, sprite, top, 0, (decoder.getLoopCount() == 0), ThemeStyles.gifSpriteStyle);
            	    } 
        		} catch (Exception e) {
        	    	item = null;
        		}
        		if (item != null) {
        	        return item;
        	    }
            }
        }
        
        boolean cache_it = url.indexOf("cache=0") == -1;
        
        // Unlike loadImage there is no placeholder, so a failed load returns null.
        item = fetchSprite(url);
        // Only a sprite loaded here leaves this url's bytes in buffer.
        if (cache_it && item != null && (buffer != null) && !isResourceUrl(url)) {
            resourceCache.put(url, buffer);
        }

        return item;
    }

    /**
     * Always downloads, with no imageCache lookup, and treats the bytes as a GIF whatever the url
     * ends with.
     */
    private AnimationItem fetchSprite(String url) {
        Sprite sprite = null;
        AnimationItem item = null;
        int maxDelay = 0;
        
        StreamConnection con = null;
        InputStream is = null;
        
        try {
            SchemeConnectionFactory connector = getConnectionFactory(url);
            con = connector.openConnection(url);
            is = con.openInputStream();
            if (is == null) {
            	// A null stream returns null, but the finally block still closes the connection.
            	return null;
            }
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			buffer = new byte[1024]; // 1 Kb
			while (true) {
			    int len = is.read(buffer);
			    if (len > 0) {
			        bos.write(buffer, 0, len);
			    }
			    if (len < 0) {
			        break;
			    }
			}
			// buffer keeps the downloaded bytes even when decoding fails; loadSprite stores them
			// only if a sprite was built.
			buffer = bos.toByteArray();
			ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
			GifDecoder decoder = new GifDecoder();
			int ret = decoder.decode(bis);
			if (ret == 0) {
			    Image temp = decoder.getImage();
			    int width = temp.getWidth();
			    int height = temp.getHeight();
			    int n = decoder.getFrameCount();
			    Image image = Image.createImage(width, height * n);
			    Graphics g = image.getGraphics();
			    for (int i = 0; i < n; i++) {
			    	g.drawImage(decoder.getFrame(i), 0, i * height, Graphics.TOP | Graphics.LEFT);
			        int delay = decoder.getDelay(i);
			        if (delay > maxDelay) {
			        	maxDelay = delay;
			        }
			    }
			    sprite = new Sprite(image, width, height);
			    // Frames are laid out in a vertical strip of width by height cells for Sprite,
			    // with the longest frame delay as the delay.
			    item = new AnimationItem(null, sprite, maxDelay, 0, (decoder.getLoopCount() == 0), ThemeStyles.gifSpriteStyle);
    	    } 
        }
        catch (OutOfMemoryError e) {
            System.gc();
            item = null;
        } catch (Exception ex) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception es) {
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (Exception es) {
                }
            }
        }
        return item;
    }
    
    public final Connection openConnection(String url) throws IOException {
        SchemeConnectionFactory connector = getConnectionFactory(url);
        StreamConnection result = connector.openConnection(url);
        // onPageStart runs only when a connection was actually opened; exceptions from the factory
        // reach the caller.
        if (result != null) {
        	onPageStart(url);	
        }
        return result;
    }

    public final void onStreamReceived(String url, InputStream is, int length, Hashtable response) throws IOException {
        // The url is taken from the response, so after redirects or history loads currentUrl
        // follows what was received.
        currentUrl = url;
        
        // UTF-8 is used unless the response supplies "content.encoding".
        String encoding = "UTF-8";
        if (response != null && response.get("content.encoding") != null) {
            encoding = (String) response.get("content.encoding");
        }
        
        readResponse(is, encoding);
        // restoreState must run after readResponse, because it focuses or scrolls items that only
        // exist once the page is parsed.
        restoreState();

        // The page-cache and history-cache flags are read from this handler and reset to null at
        // the end, so each page starts with them unset.
        PageTagHandler features = (PageTagHandler) getTagHandler("a");
        
        hasCachedContent = false;
        cachedContent = null;
        if (response != null && response.get("content") != null) {
            // Page bytes are kept for promotion to resourceCache only when the flag is exactly
            // "true" and they did not already come from cache.
            if (!contentFromCache && "true".equals(features.getPageCache())) {
                pageContentCache.put(url, response.get("content"));
            }
            // This condition equals "not exactly false", so an unset flag keeps the bytes for
            // history too.
            if ("true".equals(features.getHistoryCache()) || (!"false".equals(features.getHistoryCache()))) {
                hasCachedContent = true;
                cachedContent = (byte[]) response.get("content");
            }
        }
        
        features.setPageCache(null);
        features.setHistoryCache(null);
    }

    public final void onError(String url, Throwable e) {
        PageTagHandler features = (PageTagHandler) getTagHandler("a");
        
        // Only the page-cache flag is reset here; the history-cache flag is left as it was.
        features.setPageCache(null);
        // Dropping currentEntry stops any saved position from being reapplied to the failed load.
        currentEntry = null;
        
        while (currentPage != null) {
            popPage();
        }
	    
	    // An authorization failure starts the "login.helper" screen for the url; other exceptions
	    // go to handleLoadError, and errors that are not exceptions just refresh the screen.
	    if (e instanceof UnauthorizedException) {        	
	    	LoginScreen login = (LoginScreen) AppContext.getDisplayableManager().getDisplayable("login.helper");
	    	login.startLogin(url);
	        AppContext.getAlertManager().updateAlertText(LocalizedStrings.getString(170));
	    }
	    else if (e instanceof Exception) {
        	handleLoadError(url, (Exception) e);
	    } else {
        	AppContext.getAlertManager().refreshScreen();
	    }
    }

    public final void onResponseComplete(String url) {
        if (currentEntry != null) {
            // Starts at 1 so the saved offset is restored, unless the first item's style has a
            // positive integer under key 4.
            int histIdx = 1;

            Item itemContainer = null;
            Item[] childs = getItems();
            if (childs != null && childs.length > 0) {
                itemContainer = childs[0];
                Attributes attrs = itemContainer.getStyle();
                Integer index = attrs.getInteger(4);
                if (index != null && index.intValue() > 0) {
                    histIdx = 0;
                }
            }

            if (histIdx == 1) {
                goToEntry(currentEntry.offset);
            }
        } else {
            // a different page starts at the top
            goToEntry(0);
        }
        currentEntry = null;
        refreshDisplay();

        // External-scheme urls never replace the referrer.
        if (!isExternalScheme(url)) {
            referrer = url;
        }
        // Removes the overlay listener that fetchPage added for this url, and the stored binary
        // data listener attribute.
        ConnectionManager.getInstance().removeListener(url, searchForm);
        AppContext.getCurrent().removeAttribute("binaryDataListener");
        
        // Bytes kept during onStreamReceived move to resourceCache, so later fetches of this url
        // skip the download.
        if ((url != null) && (pageContentCache.get(url) != null)) {
            resourceCache.put(url, (byte[]) pageContentCache.get(url));
        }
        pageContentCache.clear();
    }

    public final void setOverlay(int index, boolean enabled, boolean searchEnabled) {
        overlayEnabled = enabled;
        if (enabled) {
            // The search form is created once, on first enable, and reused when the overlay is
            // shown again.
            if (searchForm == null) {
                PageTagHandler features = (PageTagHandler) getTagHandler("a");
                searchForm = new SearchForm(false, features);
            }
            searchForm.searchButton.setEnabled(searchEnabled);
            attachSlot(index, searchForm);
            // overlayShown makes fetchPage register the search form as a listener on each
            // non-external load until the overlay is disabled.
            overlayShown = true;
        } else {
            removeComponent(searchForm);
            overlayShown = false;
        }
        refreshDisplay();
    }

    public final boolean isOverlay() {
        return overlayEnabled;
    }
    
    public final void addComponent(Item item) {
        if (screen instanceof BrowserForm) {
        	String id = (String) item.getAttribute("id");
        	// Items with id "adv" go to the BrowserForm screen instead of this page.
        	if (id != null && "adv".equals(id)) {
                ((BrowserForm) screen).add(item);
                return;
        	}
        }
        super.addComponent(item);
    }
    
    public final void pushPage(Attributes style) {
    	// The base push runs first, so currentPage here is the newly pushed page.
    	super.pushPage(style);
        // Any style that is null or whose name lacks "fisheye" (any case) closes the popup.
        if (style == null || style.name.toLowerCase().indexOf("fisheye") < 0) {
            currentPage.popupOpen = false;
        }
    }

    protected final void onPageStart(String url) {
    	// Location updates are turned off at every page start, before the base handling.
    	LocationProvider2.getInstance().setActive(false);
    	super.onPageStart(url);
    }

	protected final void restoreState() {
        if (currentEntry != null) {

            int index = currentEntry.index;
            try {
                // History entries refocus the saved child when its index is at least 0, or else
                // restore scroll. Other entries only select the item. Exceptions are ignored so
                // finishRestore always runs.
                if (currentEntry instanceof Element) {
                    int childIndex = ((Element) currentEntry).focusedIndex;
                    screen.setItemFocus(this, true);
                    if (childIndex >= 0 && itemAt(index) instanceof Container2) {
                        ((Container2) itemAt(index)).setFocusIndex(childIndex);
                    } else {
                        restoreScroll(index);
                    }
                } else {
                    selectItem(index);
                }
            } catch (Exception e) {
            }
            finishRestore();
        } else {
            // With no history entry to restore, the page starts scrolled to the top.
            scrollPosition = 0;
        }

        // The base restore runs in both cases, after the history-specific work.
        super.restoreState();
    }

    public final void setCurrentUrl(String url) {
        currentUrl = url;
    }

    public final String getCurrentUrl() {
        return currentUrl;
    }
    
    public final void updateListeners(long ticks, ClippingRegion system) {
    	super.updateListeners(ticks, system);
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
            	// Every registered animation item is ticked except the one that is activeItem.
            	if ((activeItem == null) || listeners.elementAt(i) != activeItem) {
            		((Item) listeners.elementAt(i)).update(ticks, system);
            	}
            }
        }    	
    }
    
    public final void clearListeners(Vector v) {
    	// The argument is not used; the whole list is dropped.
    	listeners = null;    	
    }
    
    public final void addListener(AnimationItem item) {
    	if (listeners == null) {
    		listeners = new Vector();
    	}
    	listeners.addElement(item);
    }
    
    public final void applyChrome(Hashtable chrome) {
        super.applyChrome(chrome);
        
        // After the base class, a null chrome table changes nothing.
        if (chrome == null) return;
        
        // Uses this screen if it is a Form, otherwise the screen currently shown by the alert
        // manager.
        BaseScreen form = (screen != null && screen instanceof Form ? (Form) screen : (Form) AppContext.getAlertManager().getCurrentScreen());
        
        // apply statusbar
        Attributes statusbar = (Attributes) chrome.get("statusbar");
        if (statusbar != null && statusbar.background != null) {

            BaseScreen screen = (BaseScreen) AppContext.getAlertManager().getCurrentScreen();
            Item container = screen.getRoot();
            Attributes c_attrs = container.getStyle();

        	if (statusbar.background instanceof ColorFill) {
        	    ColorFill cf = (ColorFill) statusbar.background;

        	    // A ColorFill's color is resolved from its source once; marking it filled and
        	    // dropping the source makes later calls reuse the stored color.
        	    if (!cf.filled) {
        	        cf.color = cf.colorSource.getColor();
        	        cf.filled = true;
        	        cf.colorSource = null;
        	        
                }
        	    int color = cf.color;
        	    // A color fill gets a gradient from white to that color behind the title icon and
        	    // subtitle, plus a status-bar layout in the same color, which is also passed to
        	    // the location provider; any other background is copied as is.
        	    c_attrs.background = new PairElement(ThemeStyles.titleIcon, new PairElement(ThemeStyles.subtitleLabel, new VerticalGradientLine(0xffffff, color, 0, 18, 75, true)));
		        c_attrs.layout = new StatusBarLayout(color, 1);
		        
                LocationProvider2.getInstance().setColor(color);
        	}
        	else {
        	    c_attrs.background = statusbar.background;
        	}
        	container.setStyle(c_attrs);
        	form.refreshLayout();
        }
        
        // apply menubar
        Attributes menubar = (Attributes) chrome.get("menubar");
        Attributes menu = (Attributes) chrome.get("menu");
        Attributes menuitem = (Attributes) chrome.get("menuitem");
        if (menubar != null) {
        	// The menu style is attached under child key 240 and also registered globally as
        	// "menu"; the menu item style goes under key 401.
        	if (menu != null) {
        		menubar.setChild(240, menu);
        		ThemeStyles.getStyleMap().put("menu", menu);
        	}
        	if (menuitem != null) {
        		menubar.setChild(401, menuitem);
        	}
            
			// Missing menu or menuitem styles leave the menubar's existing children as they are.
			form.setMenu(menubar);
	    	form.refreshLayout();
        }
    }
    
    protected final void addText(String text) {
        // Empty text adds nothing. "&nbsp;" becomes a plain space, and an explicit font wins over
        // the bold and italic styles.
        if (text.length() > 0) {
            TextItem textItem = null;
            String modText = DisplayHelper.replaceAll(text, "&nbsp;", " ");
            if (textStyle.font != null) {
                textItem = new TextItem(null, modText, textStyle.font);
            } else {
                if (textStyle.bold && textStyle.italic) {
                    textItem = new TextItem(null, modText, ThemeStyles.browserTextBoldItalicStyle);
                } else if (textStyle.bold) {
                    textItem = new TextItem(null, modText, ThemeStyles.browserTextBoldStyle);
                } else if (textStyle.italic) {
                    textItem = new TextItem(null, modText, ThemeStyles.browserTextItalicStyle);
                } else {
                    textItem = new TextItem(null, modText, ThemeStyles.browserTextStyle);
                }
            }

            // Goes through this class's addComponent, so an item with id "adv" would go to the
            // BrowserForm screen.
            addComponent(textItem);
        }
    }
}
