/*
 * Turns parsed page markup into UI items for a browser screen, and then acts on the commands those
 * items fire. registerHandlers binds this instance to a set of tag names, and to div and p
 * elements with given ids. The browser then calls handleTag for each such tag, which builds links,
 * images, tickers and file inputs, applies meta directives, and collects per-page state: alert
 * text, a command list, credentials and cache hints. Tags left unhandled go to the parent handler.
 * Later, handleAction turns an activated item's command into loading a URL, showing an alert or
 * action sheet, or opening an image, audio or video player; commandAction routes action-sheet
 * choices back through handleAction.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Tag handler for one page that chains to a parent handler for whatever it does not claim. It is
 * also the listener for the link items it creates and for the action sheet it opens.
 */
public final class PageTagHandler extends BaseTagHandler implements CommandHandler
{
    /**
     * Receives every tag this class leaves unhandled and every command handleCommand does not
     * recognise. It is dereferenced without a null check, so it must be non-null.
     */
    private BaseTagHandler parentHandler = null;
    /**
     * Trimmed text of the last non-blank div id="alert". It is reset to null by each opening body
     * tag.
     */
    private String alertText;
    /**
     * Response objects from cmd-nav links and cmd-filter divs, in document order. Each opening
     * body tag replaces it with a new Vector, so a reference taken earlier keeps the previous
     * page's entries.
     */
    private Vector commandList;
    /**
     * Result of DisplayHelper.split on the trimmed text of div id="credentials". A body tag does
     * not reset it; only setCredentials clears it.
     */
    private String[] credentials;
    /**
     * Raw content of meta name="cache", or null if that meta had no content. It survives body tags
     * and is cleared only by setPageCache.
     */
    private String pageCache;
    /**
     * Raw content of meta name="historycache". Like pageCache, it survives body tags and is
     * cleared only by its setter.
     */
    private String historyCache;
    /**
     * Created once in the static initializer. handleAction and commandAction compare commands by
     * reference, so items must carry these exact instances.
     */
    public static final Command2 picViewer;
    public static final Command2 audioPlayer;
    public static final Command2 videoPlayer;
    public static final Command2 openLink;
    /**
     * Static access to the inherited browser field. It returns null until registerHandlers has run
     * on that instance.
     */
    static BrowserBase getBrowser(final PageTagHandler pageTagHandler) {
        return pageTagHandler.browser;
    }
    
    /**
     * All page state starts empty. The browser field stays unset until registerHandlers, so
     * registerHandlers must run before any handleTag call.
     */
    public PageTagHandler(final BaseTagHandler parentHandler) {
        this.alertText = null;
        this.commandList = new Vector();
        this.credentials = null;
        this.pageCache = null;
        this.historyCache = null;
        this.parentHandler = parentHandler;
    }
    
    /**
     * Stores the navigator as the browser and clears the inherited form and body flags. The plain
     * tags are bound by name alone, while div and p are bound only when their id attribute has one
     * of the listed values. This must run before parsing begins.
     */
    public final void registerHandlers(final BrowserBase navigator) {
        this.browser = navigator;
        this.formOpen = (this.bodyOpen = false);
        navigator.setTagHandler("meta", this);
        navigator.setTagHandler("body", this);
        navigator.setTagHandler("base", this);
        navigator.setTagHandler("a", this);
        navigator.setTagHandler("img", this);
        navigator.setTagHandler("form", this);
        navigator.setTagHandler("textarea", this);
        navigator.setTagHandler("input", this);
        navigator.setTagHandler("button", this);
        navigator.setTagHandler("select", this);
        navigator.setTagHandler("option", this);
        navigator.setTagHandler("div", "id", "adv", this);
        navigator.setTagHandler("div", "id", "alert", this);
        navigator.setTagHandler("div", "id", "cmd-nav", this);
        navigator.setTagHandler("div", "id", "cmd-filter", this);
        navigator.setTagHandler("div", "id", "cmd-filter-button", this);
        navigator.setTagHandler("div", "id", "credentials", this);
        navigator.setTagHandler("p", "id", "ticker", this);
    }
    
    /**
     * s is the tag name, simpleHashMap holds the tag's attributes, and attributes carries style
     * data. Each branch sets b2 when it consumes the tag; if b2 is still false at the end, the
     * parent handler is asked and its answer is returned.
     */
    public final boolean handleTag(final Container2 form, final XmlReader xmlReader, final String s, final boolean b, final SimpleHashMap simpleHashMap, final Attributes attributes) {
        boolean b2 = false;
        // select, option and form go to the base class whatever b is, and are marked handled so
        // the parent never sees them.
        if ("select".equals(s)) {
            super.handleTag(form, xmlReader, s, b, simpleHashMap, attributes);
            b2 = true;
        }
        else if ("option".equals(s)) {
            super.handleTag(form, xmlReader, s, b, simpleHashMap, attributes);
            b2 = true;
        }
        else if ("form".equals(s)) {
            super.handleTag(form, xmlReader, s, b, simpleHashMap, attributes);
            b2 = true;
        }
        else if ("body".equalsIgnoreCase(s)) {
            // The body branch acts only when b is true. Otherwise b2 stays false and the tag
            // reaches the parent handler.
            if (b) {
                if (attributes != null) {
                    Callback rootCallback;
                    // Style goes to the root callback when it is a BaseScreen. Otherwise it goes
                    // to the alert manager's current screen, which is cast to BaseScreen without a
                    // check.
                    final BaseScreen screen = ((rootCallback = this.browser.getRootCallback()) != null && rootCallback instanceof BaseScreen)
                            ? (BaseScreen)rootCallback
                            : (BaseScreen)AppContext.getAlertManager().getCurrentScreen();
                    screen.applyClipStyle(attributes, false);
                }
                // Per-page state is reset here. Credentials and the two cache hints are kept
                // across pages.
                this.alertText = null;
                this.commandList = new Vector();
                ((BrowserScreen)this.browser).clearListeners(null);
                b2 = true;
            }
        }
        else if ("a".equalsIgnoreCase(s)) {
            // Every a tag is marked handled, whatever b is, so the parent never receives one. Only
            // when b is true is an item built. The class must equal "advImgLink" exactly to set
            // b4.
            if (b) {
                final String s2 = (String)simpleHashMap.get("href");
                final String s3 = (String)simpleHashMap.get("target");
                final String s4 = (String)simpleHashMap.get("title");
                final boolean b4 = simpleHashMap.get("class") != null && "advImgLink".equals(simpleHashMap.get("class"));
                // Moves the reader onto the link's content, which is either its text or a nested
                // element.
                xmlReader.next();
                Item item = null;
                // With an href, a link item is built below. Without one, the else branch at the
                // end makes a plain TextItem from the current text.
                if (s2 != null) {
                    String text;
                    if ((text = parseText(xmlReader.getText())) != null) {
                        text = text.trim();
                    }
                    // step past the link text to a nested tag
                    if (text != null && text.length() > 0 && ("_alert".equals(s3) || "_actionsheet".equals(s3))
                            || text != null && text.length() == 0) {
                        // An empty text means only whitespace came before a nested element. Alert
                        // and action-sheet links keep their non-empty text as content and still
                        // step past it. Any other link with text stays on the text, so the img
                        // check below fails and it becomes a TextItem.
                        xmlReader.next();
                    }
                    if ("img".equals(xmlReader.getName())) {
                        // The attribute map is refilled from the img. href, target and title were
                        // captured earlier in s2, s3 and s4, but the class checked at the LinkItem
                        // step is now the img's class.
                        simpleHashMap.clear();
                        for (int i = 0; i < xmlReader.getAttributeCount(); ++i) {
                            simpleHashMap.put(xmlReader.getAttributeName(i), xmlReader.getAttributeValue(i));
                        }
                        final String s5 = (String)simpleHashMap.get("src");
                        String replace;
                        // A '|' in alt or title becomes a line break, so "Top|Bottom" shows on two
                        // lines.
                        if ((replace = (String)simpleHashMap.get("alt")) != null) {
                            replace = replace.replace('|', '\n');
                        }
                        String replace2;
                        if ((replace2 = (String)simpleHashMap.get("title")) != null) {
                            replace2 = replace2.replace('|', '\n');
                        }
                        Image loadImage = null;
                        if (s5 != null) {
                            final String resolveUrl = this.browser.resolveUrl(s5);
                            // The image is loaded directly if a title is present, or if the source
                            // is not a GIF. A GIF is a source ending in ".gif" or containing
                            // ".gif?" after position 0, so "a.gif?x=1" counts. An untitled GIF
                            // becomes a sprite and is added as a browser listener. If loadSprite
                            // returns null, item stays null and the ImageItem case below is used.
                            if (replace2 != null || (!s5.endsWith(".gif") && s5.indexOf(".gif?") <= 0)) {
                                loadImage = this.browser.loadImage(resolveUrl);
                            }
                            else if ((item = ((BrowserScreen)this.browser).loadSprite(resolveUrl)) != null) {
                                ((BrowserScreen)this.browser).addListener((AnimationItem)item);
                            }
                        }
                        // An empty alt is treated as absent, so a title with alt="" gives a Button
                        // and not a LinkItem.
                        if (replace != null && replace.length() == 0) {
                            replace = null;
                        }
                        // With both title and alt, the result is a LinkItem with the image, and
                        // the img's class overrides its text style. A sprite is only made when
                        // there is no title, so it is never replaced here. With a title only, the
                        // result is a Button; with neither, an ImageItem carrying the alt text.
                        if (replace2 != null && replace != null) {
                            ((LinkItem)(item = new LinkItem(replace2, replace, ThemeStyles.getStyle("browserMsgItemLink")))).setImage(loadImage);
                            if (simpleHashMap.get("class") != null) {
                                ((LinkItem)item).setText(replace2, ThemeStyles.getStyle((String)simpleHashMap.get("class")));
                            }
                        }
                        else if (item == null) {
                            if (replace2 != null) {
                                item = new Button(replace2, loadImage, ThemeStyles.browserIconLinkStyle);
                            }
                            else {
                                item = new ImageItem(null, loadImage, 0, replace, ThemeStyles.browserImgLinkStyle);
                            }
                        }
                    }
                    else {
                        // For a text link, the anchor's title takes the place of its text as the
                        // label.
                        String text2 = text;
                        if (s4 != null) {
                            text2 = s4;
                        }
                        item = new TextItem(null, text2, ThemeStyles.browserLinkStyle);
                    }
                    if (("_alert".equals(s3) || "_actionsheet".equals(s3)) && text != null && text.length() > 0) {
                        // handleAction later shows this text for _alert, or parses it into choices
                        // for _actionsheet.
                        item.setAttribute("content", text);
                    }
                    // An href made only of whitespace gives an inert item with no href, command or
                    // listener. It is still added to the page.
                    if (s2.trim().length() > 0) {
                        item.setAttribute("href", s2);
                        if (s4 != null) {
                            item.setAttribute("title", s4);
                        }
                        // The target picks the command: picture, audio or video player, or the
                        // default link command. The comparison ignores case. A _alert target keeps
                        // the default command, and handleAction then reads the target attribute.
                        Command2 defaultCommand = BaseTagHandler.defaultCommand;
                        if ("_picviewer".equalsIgnoreCase(s3)) {
                            defaultCommand = PageTagHandler.picViewer;
                        }
                        else if ("_audplayer".equalsIgnoreCase(s3)) {
                            defaultCommand = PageTagHandler.audioPlayer;
                        }
                        else if ("_vidplayer".equalsIgnoreCase(s3)) {
                            defaultCommand = PageTagHandler.videoPlayer;
                        }
                        else if ("_alert".equalsIgnoreCase(s3)) {
                            defaultCommand = BaseTagHandler.defaultCommand;
                        }
                        if (b4) {
                            // A link whose class is advImgLink is tagged with id "advLink" on the
                            // item.
                            item.setAttribute("id", "advLink");
                        }
                        if (s3 != null) {
                            item.setAttribute("target", s3);
                        }
                        item.setDefaultCommand(defaultCommand);
                        this.addTagComponent("a", item);
                        item.setDefaultCommand(defaultCommand);
                        // With this handler as listener, activating the item reaches handleAction
                        // with the command chosen above.
                        item.setListener(this);
                    }
                }
                else {
                    item = new TextItem(null, parseText(xmlReader.getText()), ThemeStyles.browserTextStyle);
                }
                if (attributes != null) {
                    // Style attributes from the tag are applied to whichever item was built,
                    // including the plain-text case.
                    item.setStyle(attributes);
                }
                // Goes into the page through the inherited addComponent, not straight into the
                // form argument.
                this.addComponent(item);
            }
            b2 = true;
        }
        else if (b) {
            // meta names are matched without regard to case. For the numeric names, missing or
            // non-numeric content leaves -1, so the tag stays unhandled and reaches the parent.
            // For example, content="abc" for vis does nothing here, and content="0" for displayvis
            // calls setActive(false).
            if ("meta".equalsIgnoreCase(s)) {
                String s7;
                if ((s7 = (String)simpleHashMap.get("name")) != null) {
                    if ("vis".equalsIgnoreCase(s7)) {
                        int int1 = -1;
                        try {
                            // A missing content gives Integer.parseInt a null argument, which
                            // throws; that exception is caught here.
                            int1 = Integer.parseInt((String)simpleHashMap.get("content"));
                        }
                        catch (Exception ex) {}
                        if (int1 >= 0) {
                            b2 = true;
                            LocationProvider2.getInstance().setAccuracy(int1);
                        }
                    }
                    else if ("displayvis".equalsIgnoreCase(s7)) {
                        int int2 = -1;
                        try {
                            int2 = Integer.parseInt((String)simpleHashMap.get("content"));
                        }
                        catch (Exception ex2) {}
                        if (int2 >= 0) {
                            b2 = true;
                            LocationProvider2.getInstance().setActive(int2 > 0);
                        }
                    }
                    else if ("range".equalsIgnoreCase(s7)) {
                        int int3 = -1;
                        try {
                            int3 = Integer.parseInt((String)simpleHashMap.get("content"));
                        }
                        catch (Exception ex3) {}
                        if (int3 >= 0) {
                            b2 = true;
                            AppContext.getAlertManager().setScreenInfoShown(int3 > 0);
                        }
                    }
                    else if ("goback".equalsIgnoreCase(s7)) {
                        // goback defaults to 1 when content is missing or not an integer. The
                        // count is handed to Dispatcher.post as a GoBackAction instead of being
                        // acted on inline during parsing.
                        int int4 = 1;
                        try {
                            int4 = Integer.parseInt((String)simpleHashMap.get("content"));
                        }
                        catch (Exception ex4) {}
                        b2 = true;
                        Dispatcher.getInstance().post(new GoBackAction(this, int4));
                    }
                    else if ("cache".equalsIgnoreCase(s7)) {
                        try {
                            // A meta with no content stores null, which replaces any earlier hint.
                            this.pageCache = (String)simpleHashMap.get("content");
                            b2 = true;
                        }
                        catch (Exception ex5) {}
                    }
                    else if ("historycache".equalsIgnoreCase(s7)) {
                        try {
                            this.historyCache = (String)simpleHashMap.get("content");
                            b2 = true;
                        }
                        catch (Exception ex6) {}
                    }
                    else if ("clearcache".equalsIgnoreCase(s7)) {
                        try {
                            final String s8;
                            // An empty content clears the whole ResourceCache. Any other value
                            // removes just that key, and a missing content passes null to remove.
                            if ("".equals(s8 = (String)simpleHashMap.get("content"))) {
                                ResourceCache.getInstance().clear();
                            }
                            else {
                                ResourceCache.getInstance().remove(s8);
                            }
                            b2 = true;
                        }
                        catch (Exception ex7) {}
                    }
                    else if ("clearhistorycache".equalsIgnoreCase(s7)) {
                        try {
                            // The count passed to dropCachedBytes defaults to 1 when content is
                            // missing or bad.
                            int int5 = 1;
                            try {
                                int5 = Integer.parseInt((String)simpleHashMap.get("content"));
                            }
                            catch (Exception ex8) {}
                            b2 = true;
                            ((BrowserScreen)this.browser).dropCachedBytes(int5);
                        }
                        catch (Exception ex9) {}
                    }
                    else if ("startkeepalive".equalsIgnoreCase(s7)) {
                        try {
                            // The argument passed to scheduleKeepAlive defaults to 1000 when
                            // content is missing or not a long.
                            long long1 = 1000L;
                            try {
                                long1 = Long.parseLong((String)simpleHashMap.get("content"));
                            }
                            catch (Exception ex10) {}
                            b2 = true;
                            LocationProvider2.getInstance().scheduleKeepAlive(long1);
                        }
                        catch (Exception ex11) {}
                    }
                    else if ("stopkeepalive".equalsIgnoreCase(s7)) {
                        LocationProvider2.getInstance().stopKeepAlive();
                    }
                }
            }
            else if ("img".equals(s)) {
                final String s9 = (String)simpleHashMap.get("title");
                final String s10 = (String)simpleHashMap.get("src");
                final String resolveUrl3 = this.browser.resolveUrl(s10);
                // A null LengthValue stands for an absent width or height. If either one is
                // present, the ScaledImageItem branch is taken.
                final LengthValue length = parseLength((String)simpleHashMap.get("width"));
                final LengthValue length2 = parseLength((String)simpleHashMap.get("height"));
                Item item2;
                // With no width and no height, a titled image becomes a Button loaded right away.
                // An untitled GIF becomes a sprite. Anything else, a GIF whose sprite cannot be
                // loaded too, becomes an empty ImageItem. A width or height gives a
                // ScaledImageItem.
                if (length == null && length2 == null) {
                    if (s9 != null) {
                        // Pipes in the title become line breaks, as for linked images.
                        final String replace5 = s9.replace('|', '\n');
                        final Image loadImage3 = this.browser.loadImage(resolveUrl3);
                        item2 = new Button(replace5, loadImage3);
                    }
                    else if ((s10.endsWith(".gif") || s10.indexOf(".gif?") > 0) && (item2 = ((BrowserScreen)this.browser).loadSprite(resolveUrl3)) != null) {
                        ((BrowserScreen)this.browser).addListener((AnimationItem)item2);
                    }
                    else {
                        item2 = new ImageItem(null, null, 0, "");
                    }
                }
                else {
                    item2 = new ScaledImageItem(null, null, length, length2, 0, "");
                }
                if (attributes != null) {
                    item2.setStyle(attributes);
                }
                if (item2 instanceof ImageItem) {
                    // Any item2 that is an ImageItem, such as the empty one made above, is
                    // registered against the resolved URL. Its picture arrives through the browser
                    // and not at construction.
                    this.browser.registerImage((ImageItem)item2, resolveUrl3);
                }
                this.addComponent(item2);
                b2 = true;
            }
            else if ("base".equalsIgnoreCase(s)) {
                final String s11;
                // A non-empty href replaces the browser's current URL. An empty or missing href is
                // still consumed, with no effect.
                if ((s11 = (String)simpleHashMap.get("href")) != null && s11.length() > 0) {
                    ((BrowserScreen)this.browser).setCurrentUrl(s11);
                }
                b2 = true;
            }
            else if ("p".equalsIgnoreCase(s)) {
                // The first next moves to the ticker text and the second moves past it. The ticker
                // is added directly to the form argument, unlike other items, which go through
                // addComponent.
                xmlReader.next();
                final TickerText tickerText = new TickerText(xmlReader.getText(), ThemeStyles.advTickerStyle);
                xmlReader.next();
                if (attributes != null) {
                    tickerText.setStyle(attributes);
                }
                form.add(tickerText);
                b2 = true;
            }
            else if ("div".equals(s)) {
                final String s12 = (String)simpleHashMap.get("id");
                if ("adv".equals(s12)) {
                    // The parent handles the adv div first. Then the browser's root element is
                    // marked with id "adv", but only if the browser is a BrowserScreen.
                    this.parentHandler.handleTag(form, xmlReader, s, b, simpleHashMap, attributes);
                    if (this.browser instanceof BrowserScreen) {
                        ((BrowserScreen)this.browser).getRootElement().setAttribute("id", "adv");
                    }
                    b2 = true;
                }
                else if ("alert".equals(s12)) {
                    // Reads one text token. Blank text leaves the earlier alertText in place, and
                    // the second next moves past the text.
                    xmlReader.next();
                    final String text3;
                    if ((text3 = xmlReader.getText()) != null && text3.trim().length() > 0) {
                        this.alertText = text3.trim();
                    }
                    xmlReader.next();
                    b2 = true;
                }
                else if ("credentials".equals(s12)) {
                    xmlReader.next();
                    final String text4;
                    if ((text4 = xmlReader.getText()) != null) {
                        // Missing text leaves the earlier credentials unchanged.
                        this.credentials = DisplayHelper.split(text4.trim(), '|');
                    }
                    xmlReader.next();
                    b2 = true;
                }
                else if ("cmd-nav".equals(s12)) {
                    // The token right after the div must be an a element. If it is anything else,
                    // no command is added, but the same fixed reader advances still follow.
                    xmlReader.next();
                    final String tagName = xmlReader.getName();
                    if ("a".equals(tagName)) {
                        final String attribute = xmlReader.getAttributeValue("id");
                        final String attribute2 = xmlReader.getAttributeValue("href");
                        final String attribute3 = xmlReader.getAttributeValue("target");
                        xmlReader.next();
                        // The anchor's text becomes the command label. Without an href, the anchor
                        // is skipped.
                        final String text5 = xmlReader.getText();
                        if (attribute2 != null) {
                            // Priority defaults to 20. For target "share@5", the two parts give
                            // subcommand "share" and priority 5. An empty first part leaves no
                            // subcommand, and an unparsable second part keeps 20.
                            int int6 = 20;
                            String s13 = null;
                            // target has the form "subcommand@priority"
                            if (attribute3 != null && attribute3.length() > 0) {
                                final String[] split = DisplayHelper.split(attribute3, '@');
                                if (split.length == 2) {
                                    if (split[0].length() > 0) {
                                        s13 = split[0];
                                    }
                                    try {
                                        int6 = Integer.parseInt(split[1]);
                                    }
                                    catch (Exception ex12) {}
                                }
                            }
                            // The parsed priority and the optional subcommand and id go into a
                            // Response, which is queued in commandList for whoever reads
                            // getCommandList.
                            final Response response = new Response(text5, Command.SCREEN, int6, 0);
                            response.setHeader("href", attribute2);
                            if (s13 != null) {
                                response.setHeader("subcommand", s13);
                            }
                            if (attribute != null) {
                                response.setHeader("id", attribute);
                            }
                            this.commandList.addElement(response);
                        }
                    }
                    // These two advances assume the exact layout of div, then a, then text. Any
                    // other nesting leaves the reader somewhere else.
                    xmlReader.next();
                    xmlReader.next();
                    b2 = true;
                }
                else if ("cmd-filter".equals(s12) || "cmd-filter-button".equals(s12)) {
                    // The history index is read before setOverlay and sent in the "size" header.
                    // The label depends on whether the browser is in overlay mode. Priority is 18,
                    // and the last argument is 11 for the button variant and 10 otherwise.
                    final int historyIndex = this.browser.getHistoryIndex();
                    Response response2;
                    if (((BrowserScreen)this.browser).isOverlay()) {
                        ((BrowserScreen)this.browser).setOverlay(this.browser.getHistoryIndex(), true, "cmd-filter-button".equals(s12));
                        response2 = new Response(LocalizedStrings.getString(79), Command.SCREEN, 18, "cmd-filter-button".equals(s12) ? 11 : 10);
                    }
                    else {
                        response2 = new Response(LocalizedStrings.getString(92), Command.SCREEN, 18, "cmd-filter-button".equals(s12) ? 11 : 10);
                    }
                    response2.setHeader("size", String.valueOf(historyIndex));
                    this.commandList.addElement(response2);
                    xmlReader.next();
                    b2 = true;
                }
            }
            else if ("textarea".equals(s)) {
                // textarea always goes to the base class. button goes there only while a form is
                // open; outside a form it falls through to the parent.
                super.handleTag(form, xmlReader, s, b, simpleHashMap, attributes);
                b2 = true;
            }
            else if ("button".equals(s) && this.currentForm != null) {
                super.handleTag(form, xmlReader, s, b, simpleHashMap, attributes);
                b2 = true;
            }
            else if ("input".equals(s)) {
                // Outside a form, an input is still marked handled but builds nothing.
                if (this.currentForm != null) {
                    String lowerCase = (String)simpleHashMap.get("type");
                    final String s14 = (String)simpleHashMap.get("name");
                    String s15 = (String)simpleHashMap.get("value");
                    final String s16 = (String)simpleHashMap.get("title");
                    final String s17 = (String)simpleHashMap.get(BaseTagHandler.acceptAttribute);
                    if (lowerCase != null) {
                        // The type is lowercased, so "FILE" is also matched as a file input.
                        lowerCase = lowerCase.toLowerCase();
                    }
                    if ("file".equals(lowerCase)) {
                        final String s18 = (String)simpleHashMap.get("src");
                        Image image = null;
                        if (s18 != null) {
                            // Non-resource image URLs are made to bypass the cache. "pic.png"
                            // becomes "pic.png?&cache=0", and "pic.png?a=1" becomes
                            // "pic.png?a=1&cache=0". URLs starting with "resource:" are left as
                            // they are.
                            String string = s18;
                            // remote images are fetched past the cache
                            if (!s18.startsWith("resource:")) {
                                if (s18.indexOf('?') == -1) {
                                    string = s18 + "?";
                                }
                                string += "&cache=0";
                            }
                            image = this.browser.loadImage(this.browser.resolveUrl(string));
                        }
                        // The item is tied to the open form through the "polish_form" attribute
                        // and added to the page. It joins currentForm only when a name is present.
                        final FileInputItem fileInputItem = new FileInputItem(s16, (String)simpleHashMap.get("alt"), image, ThemeStyles.browserFileInputStyle);
                        fileInputItem.setAttribute("polish_form", this.currentForm);
                        this.browser.addComponent(fileInputItem);
                        if (s14 != null) {
                            fileInputItem.setAttribute("name", s14);
                            if (s15 == null) {
                                // A missing value becomes "", and no source buttons are built.
                                s15 = "";
                            }
                            else {
                                final Vector<Item> vector = new Vector<Item>();
                                // The value holds '|'-separated URLs, each able to set its button
                                // label with "button=". For "x?button=Take&y=1", the label is
                                // "Take": the text after the 7 characters of "button=" up to the
                                // next '&' or the end. Without "button=", a localized default
                                // label is used.
                                final String[] split2 = DisplayHelper.split(s15, '|');
                                for (int k = 0; k < split2.length; ++k) {
                                    String string2 = LocalizedStrings.getString(66);
                                    final int index;
                                    if ((index = split2[k].indexOf("button=")) >= 0) {
                                        int index2;
                                        if ((index2 = split2[k].indexOf("&", index)) == -1) {
                                            index2 = split2[k].length();
                                        }
                                        try {
                                            string2 = split2[k].substring(index + 7, index2);
                                        }
                                        catch (Exception ex13) {}
                                    }
                                    SchemeConnectionFactory open = null;
                                    try {
                                        // Any exception from getConnectionFactory leaves open
                                        // null, so that URL gets no button.
                                        open = this.browser.getConnectionFactory(split2[k]);
                                    }
                                    catch (Exception ex14) {}
                                    // Only URLs with a registered link handler get a button.
                                    // Failures are skipped.
                                    if (open != null) {
                                        // Each button behaves like a link handled by the "a"
                                        // handler. It also carries the file input as
                                        // "binaryDataListener", which handleAction copies into
                                        // AppContext.getCurrent() before the URL is loaded.
                                        final TextItem textItem = new TextItem(null, string2, ThemeStyles.browserFileInputButtonStyle);
                                        textItem.setDefaultCommand(BaseTagHandler.defaultCommand);
                                        textItem.setListener(this.browser.getTagHandler("a"));
                                        textItem.setAttribute("href", split2[k]);
                                        textItem.setAttribute("binaryDataListener", fileInputItem);
                                        vector.addElement(textItem);
                                    }
                                }
                                if (vector.size() > 0) {
                                    // The button container is added only when at least one URL
                                    // produced a button.
                                    final Container2 form2 = new Container2(false, ThemeStyles.browserFileInputButtonContainerStyle);
                                    for (int l = 0; l < vector.size(); ++l) {
                                        form2.add(vector.elementAt(l));
                                    }
                                    this.browser.addComponent(form2);
                                }
                                final TextItem textItem2 = new TextItem(null, null);
                                // An empty TextItem with height 512 follows whenever a value was
                                // given, even if no buttons were made.
                                textItem2.setHeight(512);
                                this.browser.addComponent(textItem2);
                            }
                            fileInputItem.setAttribute("value", s15);
                            if (s17 != null) {
                                fileInputItem.setAttribute(BaseTagHandler.acceptAttribute, s17);
                            }
                            final String s19 = (String)simpleHashMap.get("href");
                            final String s20 = (String)simpleHashMap.get("target");
                            // The href and target handling mirrors links. The target attribute is
                            // stored, in lowercase, only for the three player targets, and a blank
                            // href gives no command or listener.
                            if (s19 != null && s19.trim().length() > 0) {
                                fileInputItem.setAttribute("href", s19);
                                Command2 defaultCommand2 = BaseTagHandler.defaultCommand;
                                if ("_picviewer".equalsIgnoreCase(s20)) {
                                    defaultCommand2 = PageTagHandler.picViewer;
                                    fileInputItem.setAttribute("target", "_picviewer");
                                }
                                else if ("_audplayer".equalsIgnoreCase(s20)) {
                                    defaultCommand2 = PageTagHandler.audioPlayer;
                                    fileInputItem.setAttribute("target", "_audplayer");
                                }
                                else if ("_vidplayer".equalsIgnoreCase(s20)) {
                                    defaultCommand2 = PageTagHandler.videoPlayer;
                                    fileInputItem.setAttribute("target", "_vidplayer");
                                }
                                fileInputItem.setDefaultCommand(defaultCommand2);
                                fileInputItem.setDefaultCommand(defaultCommand2);
                                fileInputItem.setListener(this);
                            }
                            this.currentForm.add(fileInputItem);
                        }
                    }
                    else {
                        // Every input type other than file goes to the base class.
                        super.handleTag(form, xmlReader, s, b, simpleHashMap, attributes);
                    }
                }
                b2 = true;
            }
        }
        if (!b2) {
            b2 = this.parentHandler.handleTag(form, xmlReader, s, b, simpleHashMap, attributes);
        }
        return b2;
    }
    
    /**
     * Commands are compared by reference with the shared instances. The order of checks matters:
     * the default link command comes first, then the three players, then the file input's clear
     * command, and anything left goes to the base class.
     */
    public final void handleAction(final Command2 command2, final Item item) {
        if (command2 == BaseTagHandler.defaultCommand) {
            final String s = (String)item.getAttribute("href");
            final String s2 = (String)item.getAttribute("target");
            if (item.getAttribute("binaryDataListener") != null) {
                // The file input attached to a source button is published in the application
                // context before the link is followed.
                AppContext.getCurrent().setAttribute("binaryDataListener", item.getAttribute("binaryDataListener"));
            }
            if ("_alert".equals(s2)) {
                // An alert link shows its stored content when it has one, and the resolved href
                // otherwise.
                AppContext.getAlertManager().showAlert(null, (item.getAttribute("content") != null) ? item.getAttribute("content").toString() : this.browser.resolveUrl(s), null, ComponentKind.BROWSER, null, null, -2, null);
            }
            else if ("_actionsheet".equals(s2)) {
                // An action-sheet link with no content does nothing.
                if (item.getAttribute("content") != null) {
                    final Vector<ChoiceItem> vector = new Vector<ChoiceItem>();
                    final String string = item.getAttribute("content").toString();
                    // build one choice per <a ...>...</a> element in the content
                    int n = 0;
                    int n2;
                    // Each "<a " starts a candidate choice, and the scan resumes one character
                    // after it. An attribute is used only if it starts after that position and its
                    // closing quote lies before the next "</a>". For '<a href="u1"
                    // target="_audplayer">Song</a>', the result is href "u1", target "_audplayer"
                    // and label "Song". Empty values such as href="" are skipped.
                    while ((n2 = string.indexOf("<a ", n)) >= 0) {
                        final int index;
                        if ((index = string.indexOf("</a>", n2)) >= 0) {
                            String substring = null;
                            String substring2 = null;
                            String substring3 = null;
                            String substring4 = null;
                            final int index2;
                            if ((index2 = string.indexOf("href=\"", n2)) > n2 && index2 < index) {
                                final int n3;
                                if ((n3 = string.indexOf("\"", index2 + 6)) > index2 + 6 && n3 < index) {
                                    substring = string.substring(index2 + 6, n3);
                                }
                            }
                            final int index3;
                            if ((index3 = string.indexOf("target=\"", n2)) > n2 && index3 < index) {
                                final int n4;
                                if ((n4 = string.indexOf("\"", index3 + 8)) > index3 + 8 && n4 < index) {
                                    substring2 = string.substring(index3 + 8, n4);
                                }
                            }
                            final int index4;
                            if ((index4 = string.indexOf("src=\"", n2)) > n2 && index4 < index) {
                                final int n5;
                                if ((n5 = string.indexOf("\"", index4 + 5)) > index4 + 5 && n5 < index) {
                                    substring3 = string.substring(index4 + 5, n5);
                                }
                            }
                            // With a src, the label comes from the title attribute. Without one,
                            // it is the text between the first '>' and "</a>".
                            if (substring3 != null) {
                                final int index5;
                                if ((index5 = string.indexOf("title=\"", n2)) > n2 && index5 < index) {
                                    final int n6;
                                    if ((n6 = string.indexOf("\"", index5 + 7)) > index5 + 7 && n6 < index) {
                                        substring4 = string.substring(index5 + 7, n6);
                                    }
                                }
                            }
                            else {
                                final int index6;
                                if ((index6 = string.indexOf(">", n2)) > n2 && index6 < index) {
                                    substring4 = string.substring(index6 + 1, index);
                                }
                            }
                            // A choice needs an href plus either a label or an image source;
                            // otherwise that anchor is dropped.
                            if (substring != null && (substring4 != null || substring3 != null)) {
                                Image loadImage = null;
                                if (substring3 != null) {
                                    loadImage = this.browser.loadImage(this.browser.resolveUrl(substring3));
                                }
                                final ChoiceItem choiceItem = new ChoiceItem(substring4, loadImage, 3, ThemeStyles.browserOptionItemStyle);
                                choiceItem.setAttribute("href", substring);
                                if (substring2 != null) {
                                    choiceItem.setAttribute("target", substring2);
                                }
                                vector.addElement(choiceItem);
                            }
                        }
                        n = n2 + 1;
                    }
                    // The sheet opens only if at least one choice was built. Selections come back
                    // through commandAction.
                    if (vector.size() > 0) {
                        final ChoiceItem[] choiceItems = new ChoiceItem[vector.size()];
                        vector.copyInto(choiceItems);
                        AppContext.getAlertManager().showItemsAlert(choiceItems, this);
                    }
                }
            }
            else if (s != null && s.length() > 1) {
                this.browser.loadUrl(this.browser.resolveUrl(s));
            }
        }
        else if (command2 == PageTagHandler.picViewer) {
            // Data already held by a RemoteResource is passed to the player as "binaryData".
            // Otherwise the resolved href is opened, again only if it is longer than one
            // character. Both cases use "image/png" and cast the player to MediaCoverForm so a
            // non-empty title can be set.
            if (item instanceof RemoteResource && ((RemoteResource)item).getData() != null) {
                final byte[] data = ((RemoteResource)item).getData();
                final Hashtable<String, byte[]> hashtable = new Hashtable<String, byte[]>();
                hashtable.put("binaryData", data);
                try {
                    final MediaCoverForm mediaCoverForm = (MediaCoverForm)AppContext.getMediaRegistry().createPlayer("image/png", null, hashtable);
                    if (item.getAttribute("title") != null && ((String)item.getAttribute("title")).length() > 0) {
                        mediaCoverForm.setTitle((String)item.getAttribute("title"));
                    }
                }
                catch (IOException ex) {
                    // An IOException from the player is printed and nothing is shown to the user.
                    ex.printStackTrace();
                }
            }
            else {
                final String s3;
                if ((s3 = (String)item.getAttribute("href")) != null && s3.length() > 1) {
                    try {
                        final MediaCoverForm mediaCoverForm2 = (MediaCoverForm)AppContext.getMediaRegistry().createPlayer("image/png", this.browser.resolveUrl(s3), null);
                        if (item.getAttribute("title") != null && ((String)item.getAttribute("title")).length() > 0) {
                            mediaCoverForm2.setTitle((String)item.getAttribute("title"));
                        }
                    }
                    catch (IOException ex2) {
                        ex2.printStackTrace();
                    }
                }
            }
        }
        else if (command2 == PageTagHandler.audioPlayer) {
            // In-memory data needs a content type; without one, a localized error is shown and no
            // player starts.
            if (item instanceof RemoteResource && ((RemoteResource)item).getData() != null) {
                final byte[] data2 = ((RemoteResource)item).getData();
                final Hashtable<String, byte[]> hashtable2 = new Hashtable<String, byte[]>();
                hashtable2.put("binaryData", data2);
                try {
                    if (((RemoteResource)item).getContentType() == null) {
                        AppContext.getAlertManager().showError(LocalizedStrings.getString(57), -2, null);
                    }
                    else {
                        AppContext.getMediaRegistry().createPlayer(((RemoteResource)item).getContentType(), null, hashtable2);
                    }
                }
                catch (IOException ex3) {
                    ex3.printStackTrace();
                }
            }
            else {
                final String s4 = (String)item.getAttribute("href");
                final String s5 = (String)item.getAttribute("title");
                if (s4 != null && s4.length() > 1) {
                    final MediaRegistry mediaRegistry = AppContext.getMediaRegistry();
                    try {
                        final String resolveUrl4 = this.browser.resolveUrl(s4);
                        final String mimeType2;
                        // For URLs, the MIME type comes from findMimeType. An unknown type, or any
                        // exception, shows the same localized error. A title is passed only when
                        // non-empty.
                        if ((mimeType2 = mediaRegistry.findMimeType(resolveUrl4)) == null) {
                            AppContext.getAlertManager().showError(LocalizedStrings.getString(57), -2, null);
                        }
                        else {
                            Hashtable<String, String> hashtable3 = null;
                            if (s5 != null && s5.length() > 0) {
                                hashtable3 = new Hashtable<String, String>();
                                hashtable3.put("title", s5);
                            }
                            mediaRegistry.createPlayer(mimeType2, resolveUrl4, hashtable3);
                        }
                    }
                    catch (Exception ex4) {
                        AppContext.getAlertManager().showError(LocalizedStrings.getString(57), -2, null);
                    }
                }
            }
        }
        else if (command2 == PageTagHandler.videoPlayer) {
            // Same flow as the audio branch: in-memory data first, then a URL with a looked-up
            // MIME type.
            if (item instanceof RemoteResource && ((RemoteResource)item).getData() != null) {
                final byte[] data3 = ((RemoteResource)item).getData();
                final Hashtable<String, byte[]> hashtable4 = new Hashtable<String, byte[]>();
                hashtable4.put("binaryData", data3);
                try {
                    if (((RemoteResource)item).getContentType() == null) {
                        AppContext.getAlertManager().showError(LocalizedStrings.getString(57), -2, null);
                    }
                    else {
                        AppContext.getMediaRegistry().createPlayer(((RemoteResource)item).getContentType(), null, hashtable4);
                    }
                }
                catch (IOException ex5) {
                    ex5.printStackTrace();
                }
            }
            else {
                final String s6 = (String)item.getAttribute("href");
                final String s7 = (String)item.getAttribute("title");
                if (s6 != null && s6.length() > 1) {
                    final MediaRegistry mediaRegistry2 = AppContext.getMediaRegistry();
                    try {
                        final String resolveUrl5 = this.browser.resolveUrl(s6);
                        final String mimeType3;
                        if ((mimeType3 = mediaRegistry2.findMimeType(resolveUrl5)) == null) {
                            AppContext.getAlertManager().showError(LocalizedStrings.getString(57), -2, null);
                        }
                        else {
                            Hashtable<String, String> hashtable5 = null;
                            if (s7 != null && s7.length() > 0) {
                                hashtable5 = new Hashtable<String, String>();
                                hashtable5.put("title", s7);
                            }
                            mediaRegistry2.createPlayer(mimeType3, resolveUrl5, hashtable5);
                        }
                    }
                    catch (Exception ex6) {
                        AppContext.getAlertManager().showError(LocalizedStrings.getString(57), -2, null);
                    }
                }
            }
        }
        else if (item instanceof FileInputItem && command2 == ((FileInputItem)item).clearCommand) {
            ((FileInputItem)item).cleared = true;
            ((FileInputItem)item).setImage(null);
            ((FileInputItem)item).setLabel(LocalizedStrings.getString(150));
        }
        else {
            // Anything unmatched above, including the clear command of an item that is not a
            // FileInputItem, goes to the base class.
            super.handleAction(command2, item);
        }
    }
    
    public final boolean handleCommand(final Command2 command2) {
        // openLink reloads the browser's referrer, and the back command goes back in history.
        // Everything else is passed to the parent handler, and its answer is returned.
        if (command2 == PageTagHandler.openLink) {
            this.browser.loadUrl(this.browser.resolveUrl(((BrowserScreen)this.browser).referrer));
            return true;
        }
        if (command2 == BaseTagHandler.backCommand) {
            this.goBack();
            return true;
        }
        return this.parentHandler.handleCommand(command2);
    }
    
    public final String getAlertText() {
        return this.alertText;
    }
    
    /**
     * This returns the live Vector, not a copy. The next opening body tag swaps in a new one,
     * leaving this reference with the old entries.
     */
    public final Vector getCommandList() {
        return this.commandList;
    }
    
    public final String[] getCredentials() {
        return this.credentials;
    }
    
    // the argument is ignored; the stored credentials are cleared
    public final void setCredentials(final String[] credentials) {
        this.credentials = null;
    }
    
    public final String getPageCache() {
        return this.pageCache;
    }
    
    // the argument is ignored; the stored value is cleared
    public final void setPageCache(final String pageCache) {
        this.pageCache = null;
    }
    
    public final String getHistoryCache() {
        return this.historyCache;
    }
    
    // the argument is ignored; the stored value is cleared
    public final void setHistoryCache(final String historyCache) {
        this.historyCache = null;
    }
    
    public final void commandAction(final Command2 command2, final Screen commandListener2) {
        // In the action sheet, OptionList.selectCommand carries the selection. The sheet is closed
        // first, then the chosen item goes through handleAction as if its link was activated, with
        // its target choosing the player. An unknown or missing target uses the default command.
        if (OptionList.selectCommand.equals(command2)) {
            final ChoiceItem item = ((OptionList)commandListener2).getItem(((OptionList)commandListener2).getSelectedIndex());
            // This is the inherited default link command. A choice whose target is "_alert", or
            // which has no target, goes through the plain-link path of handleAction; with
            // "_alert", the resolved href is shown, since choices carry no content.
            Command2 command3 = PageTagHandler.defaultCommand;
            final String string;
            if ((string = (String)item.getAttribute("target")) != null) {
                if ("_audplayer".equals(string)) {
                    command3 = PageTagHandler.audioPlayer;
                }
                else if ("_vidplayer".equals(string)) {
                    command3 = PageTagHandler.videoPlayer;
                }
                else if ("_picviewer".equals(string)) {
                    command3 = PageTagHandler.picViewer;
                }
            }
            AppContext.getAlertManager().refreshScreen();
            this.handleAction(command3, item);
        }
        else if (DisplayManager.cancelCommand.equals(command2)) {
            // Cancel only refreshes the screen. Commands other than select and cancel are ignored.
            AppContext.getAlertManager().refreshScreen();
        }
    }
    
    static {
        // Each command is of type Command.ITEM with priority 1 and a localized label, and is
        // created once when the class loads.
        picViewer = new Command2(LocalizedStrings.getString(99), Command.ITEM, 1);
        audioPlayer = new Command2(LocalizedStrings.getString(84), Command.ITEM, 1);
        videoPlayer = new Command2(LocalizedStrings.getString(85), Command.ITEM, 1);
        openLink = new Command2(LocalizedStrings.getString(64), Command.ITEM, 1);
    }
}
