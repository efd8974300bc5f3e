package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * An editable text field. Releasing the select key opens the text in a TextEntryBox; its OK
 * command takes the edited text back and tells the item state listener. A TextField.PASSWORD
 * field shows a star for each character.
 */
public class TextInput extends TextItem {

    private final int maxSize;
    private final int constraints;

    public TextInput(String label, String text, int maxSize, int constraints, Attributes style) {
        super(label, text, 3, style);
        this.maxSize = maxSize;
        this.constraints = constraints;
    }

    protected String getTypeName() {
        return "textfield";
    }

    /**
     * An empty field keeps the height of one line for the text to come.
     */
    protected void layoutSizes(int first, int availWidth, int availHeight) {
        String plain = text;
        if ((constraints & TextField.PASSWORD) != 0 && text != null) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < plain.length(); i++) {
                stars.append('*');
            }
            text = stars.toString();
        }
        super.layoutSizes(first, availWidth, availHeight);
        text = plain;
        contentHeight = Math.max(contentHeight, font.getHeight());
    }

    protected boolean handleKey(int keyCode, int gameAction) {
        if (Container2.isSelectKey(keyCode, gameAction)) {
            return notifyPressStarted();
        }
        return super.handleKey(keyCode, gameAction);
    }

    protected boolean handleKeyEvent(int keyCode, int gameAction) {
        if (pressed && Container2.isSelectKey(keyCode, gameAction)) {
            notifyPressEnded();
            edit();
            return true;
        }
        return super.handleKeyEvent(keyCode, gameAction);
    }

    protected boolean handlePress(int px, int py) {
        return contains(px, py) && notifyPressStarted();
    }

    protected boolean handleRelease(int px, int py) {
        if (!pressed) {
            return false;
        }
        notifyPressEnded();
        if (contains(px, py)) {
            edit();
        }
        return true;
    }

    /**
     * Shows the editor in place of the screen until one of its commands comes back.
     */
    private void edit() {
        final TextEntryBox editor = new TextEntryBox(getLabel(), text, maxSize, constraints);
        final BaseScreen screen = getScreen();
        editor.attachCommand(ThemeStyles.okCommand);
        editor.attachCommand(ThemeStyles.cancelCommand);
        editor.setListener(new CommandHandler() {
            public void commandAction(Command2 command, Screen source) {
                if (command == ThemeStyles.okCommand) {
                    setText(editor.getString());
                    notifyStateChanged();
                }
                MainCanvas.instance.setScreen(screen);
            }
        });
        MainCanvas.instance.setScreen(editor);
    }
}
