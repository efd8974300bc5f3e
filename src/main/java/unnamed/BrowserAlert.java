package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Command;

/**
 * The "browser" alert: shows an HTML text or a page through the browser engine, with the given
 * commands, or with a close command when none are given. It is shown without a history entry,
 * so closing it shows the current screen again.
 */
public final class BrowserAlert extends Form implements CommandHandler, Callback {

    private final BrowserScreen browser = new BrowserScreen(ThemeStyles.browserStyle);
    private Command2 closeCommand = null;
    /**
     * A page is loading: the progress message covers this alert until the page is complete.
     */
    private boolean loading = false;

    public BrowserAlert(String title, Command2[] cmds, CommandHandler h) {
        super(title, ThemeStyles.htmlBrowserAlertStyle);
        browser.addListener(this);
        browser.addListener(new DirectConnectionFactory("http"));
        browser.addListener(new DirectConnectionFactory("https"));
        new PageTagHandler(browser.getTagHandler("div")).registerHandlers(browser);
        add(browser);
        if (cmds != null && cmds.length > 0) {
            for (int i = 0; i < cmds.length; i++) {
                addCommand(cmds[i]);
            }
            setListener(h);
        } else {
            closeCommand = new Command2(LocalizedStrings.getString(71), Command.EXIT, 10);
            addCommand(closeCommand);
            setListener(this);
        }
    }

    /**
     * Shows the HTML text (markup or plain text) as the page.
     */
    public final void setHtml(String html) {
        try {
            browser.readResponse(new ByteArrayInputStream(("<html>" + html + "</html>").getBytes("UTF-8")), "UTF-8");
        } catch (Exception e) {
            // what was read before the fault is shown
        }
        browser.restoreState();
        browser.refreshDisplay();
    }

    /**
     * Loads the page at url into the alert.
     */
    public final void loadUrl(String url) {
        browser.loadUrl(url);
    }

    public final void commandAction(Command2 c, Screen s) {
        if (c == closeCommand) {
            AppContext.getAlertManager().refreshScreen();
        }
    }

    public final void onMessage(String url) {
        loading = true;
    }

    public final void onComplete() {
        if (loading) {
            loading = false;
            MainCanvas.instance.setScreen(this);
        }
    }

    public final void onError(Exception e) {
        loading = false;
    }
}
