/*
 * Shows an alert made of a message button and an optional extra item. It goes back to the screen
 * it replaced when its OK command fires or when a timeout runs out. onShow records the show time
 * and stores the current screen as previous, unless showAlert has already set it. update compares
 * each tick's time with that show time, and commandAction switches the main canvas back to
 * previous once and then clears it. The static OK command is shared with ThemeStyles.okCommand.
 * The addedCommands counter decides when that command is removed or put back.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public final class AlertScreen extends BaseScreen implements CommandHandler
{
    // -2 means no timeout
    private int timeoutMillis;
    private long shownAt;
    private Button messageView;
    private Item extraContent;
    protected Screen previous;
    private boolean autoClose;
    private static Command2 okCommand = ThemeStyles.okCommand;
    private Attributes messageStyle;
    private int addedCommands;

    public AlertScreen(String title, String text, Image image, ResultType result)
    {
        // Every alert built this way uses the theme's alert style.
        this(title, text, image, ThemeStyles.alertStyle);
    }

    private AlertScreen(String title, String text, Image image, Attributes attr)
    {
        super(title, attr, true);
        // Alerts start with no timeout and with autoClose on, so the OK command stays until a
        // caller adds its own commands or a style turns autoClose off.
        this.timeoutMillis = -2;
        this.autoClose = true;
        if (text != null || image != null)
        {
            this.createMessageView(text, image, null);
        }

        String label;
        // This compares references, so the shared OK command is rebuilt unless the lookup returns
        // the very same String object. The new command is also published through
        // ThemeStyles.okCommand.
        if ((label = LocalizedStrings.getString(196)) != ThemeStyles.okCommand.getLabel())
        {
            okCommand = ThemeStyles.okCommand = new Command2(label, Command.OK, 2);
        }

        // The listener is the alert itself, so pressing OK runs commandAction below and returns to
        // the previous screen.
        super.addCommand(okCommand);
        super.setListener(this);
    }

    /**
     * Each added command first removes the OK command. Once two or more commands are added the
     * timeout is switched off.
     */
    public final void addCommand(Command2 com)
    {
        super.removeCommand(okCommand);
        super.addCommand(com);
        // Only commands added through this method are counted, and removeCommand counts them back
        // down.
        ++this.addedCommands;
        if (this.addedCommands > 1)
        {
            this.timeoutMillis = -2;
        }

    }

    public final void removeCommand(Command2 com)
    {
        super.removeCommand(com);
        --this.addedCommands;
        // The OK command comes back only when the count returns to zero. For example, with
        // autoClose false and a 3000 ms timeout, removing the last added command leaves no
        // commands, and only the timeout closes the alert.
        if (this.addedCommands == 0 && (this.autoClose || this.timeoutMillis == -2))
        {
            super.addCommand(okCommand);
        }

    }

    public final void setListener(CommandHandler ch)
    {
        // A null listener reverts to this alert, so OK and the timeout still close it.
        if (ch == null)
        {
            super.setListener(this);
        }
        else
        {
            super.setListener(ch);
        }

    }

    private void createMessageView(String text, Image icon, Attributes attr)
    {
        if (attr == null)
        {
            this.messageView = new Button(text, icon, ThemeStyles.alertContentStyle);
        }
        else
        {
            this.messageView = new Button(text, icon, attr);
        }

        // A content style from applyStyle overrides whichever style was just chosen.
        if (this.messageStyle != null)
        {
            this.messageView.setStyle(this.messageStyle);
        }

        this.messageView.x = 0;
        this.content.add(this.messageView);
    }

    public final void setTimeout(int ms)
    {
        this.timeoutMillis = ms;
    }

    public final ResultType getType()
    {
        return null;
    }

    public final void setText(String text)
    {
        // When no view exists yet it is created with messageStyle, and if that is null,
        // createMessageView falls back to alertContentStyle.
        Attributes textStyle = this.messageStyle;
        if (this.messageView == null)
        {
            this.createMessageView(text, null, textStyle);
        }
        else if (textStyle != null)
        {
            this.messageView.setStyle(textStyle);
        }

        this.messageView.setText(text);
    }

    public final void setExtraContent(Item xi)
    {
        // The old item is taken out first, so passing null only removes the current extra content.
        if (this.extraContent != null)
        {
            this.content.removeItem(this.extraContent);
        }

        this.extraContent = xi;
        if (this.extraContent != null)
        {
            this.content.add(this.extraContent);
        }

    }

    protected final String getTypeName()
    {
        return "alert";
    }

    public final void update(long timeMs, ClippingRegion cr)
    {
        super.update(timeMs, cr);
        if (this.messageView != null)
        {
            this.messageView.update(timeMs, cr);
        }

        if (this.extraContent != null)
        {
            this.extraContent.update(timeMs, cr);
        }

        // Example: setTimeout(3000) with shownAt at 10000 calls commandAction on the first tick
        // after 13000. Later ticks call it again, but it returns early because previous was
        // cleared.
        if (this.timeoutMillis != -2 && timeMs - this.shownAt > this.timeoutMillis)
        {
            this.commandAction(okCommand, this);
        }

    }

    public final void commandAction(Command2 cmd, Screen s)
    {
        // Without a previous screen the command does nothing and the alert stays shown.
        if (this.previous == null)
        {
            return;
        }

        s = this.previous;
        // previous is cleared before switching, so a second OK or timeout call does nothing.
        this.previous = null;
        ThemeStyles.mainCanvas.setScreen(s);
    }

    public final void onShow()
    {
        this.shownAt = System.currentTimeMillis();
        // An alert that has only a title shows that title as its message instead.
        if (this.messageView == null && this.getTitle() != null)
        {
            this.setText(this.getTitle());
            this.setTitle(null);
        }

        Screen current;
        // The screen being replaced is stored only if showAlert has not set one already and it is
        // neither null nor this alert.
        if (this.previous == null && (current = ThemeStyles.mainCanvas.getCurrentScreen()) != this && current != null)
        {
            this.previous = current;
        }

        super.onShow();
    }

    public static void showAlert(MainCanvas cv, AlertScreen s, Screen back)
    {
        // A null back screen means the alert returns to whatever screen is current now.
        if (back == null)
        {
            back = cv.getCurrentScreen();
        }

        s.previous = back;
        cv.setScreen(s);
    }

    public final void applyStyle(Attributes attr)
    {
        super.applyStyle(attr);
        Boolean bool;
        // Boolean attribute 112 sets autoClose, and false removes the OK command immediately.
        if ((bool = attr.getBoolean(112)) != null)
        {
            this.autoClose = bool.booleanValue();
            if (!this.autoClose)
            {
                super.removeCommand(okCommand);
            }
        }

        Attributes contentStyle;
        // Attribute 297 restyles the existing message view and is kept for a view created later by
        // setText.
        if ((contentStyle = (Attributes) attr.getObject(297)) != null)
        {
            if (this.messageView != null)
            {
                this.messageView.setStyle(contentStyle);
            }

            this.messageStyle = contentStyle;
        }

    }
}
