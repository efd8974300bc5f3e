package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

/**
 * Form that sends a text message: a number field, a text field and a send command.
 */
public final class SmsForm extends Form implements CommandHandler, Runnable {

    private TextInput numberField = null;
    private TextInput textField = null;

    // the values read when send was chosen, sent by run()
    private String number = null;
    private String text = null;

    private Command2 sendCommand = new Command2("Send", Command.SCREEN, 1);
    private Command2 backCommand = new Command2(LocalizedStrings.getString(65), Command.BACK, 10);

    public SmsForm(String title) {
        super(null, ThemeStyles.smsFormStyle);

        numberField = new TextInput("Number", null, 20, TextField.PHONENUMBER, ThemeStyles.textFieldNativeStyle);
        add(numberField);
        textField = new TextInput("Text", null, 160, TextField.ANY, ThemeStyles.textFieldNativeStyle);
        add(textField);

        addCommand(sendCommand);
        addCommand(backCommand);
        setListener(this);
    }

    /**
     * Send refuses a missing number or text, listing each one on its own line as the login form
     * does; otherwise the message is sent on a new thread so the display stays responsive.
     */
    public final void commandAction(Command2 command, Screen screen) {
        if (command == sendCommand) {
            number = numberField.getText();
            text = textField.getText();
            StringBuffer sb = new StringBuffer();
            if (number == null || number.length() == 0) {
                sb.append(LocalizedStrings.wrapString(1, "Number")).append("\n");
            }
            if (text == null || text.length() == 0) {
                sb.append(LocalizedStrings.wrapString(1, "Text")).append("\n");
            }
            if (sb.length() > 0) {
                AppContext.getAlertManager().showInfo(sb.toString(), -2, this);
            } else {
                new Thread(this).start();
            }
        } else if (command == backCommand) {
            AppContext.getAlertManager().goBack();
        }
    }

    public final void run() {
        try {
            SmsConnectionManager.sendText(number, -1, text);
            AppContext.getAlertManager().showInfo("Message sent to " + number, -2, this);
        } catch (Exception e) {
            AppContext.getAlertManager().showError(LocalizedStrings.getString(23) + "\n" + e.getMessage(), -2, this);
        }
    }
}
