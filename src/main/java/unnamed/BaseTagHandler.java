/*
 * Turns parsed page tags into browser items and form state, and submits forms when a submit button
 * is pressed. handleTag uses the browser set by registerHandlers, so registerHandlers must run
 * first. Opening form and select tags set currentForm and currentSelect. Later controls are added
 * to the page and, through addField, to the open form. A submit button stores its form in its
 * attribute "polish_form" and names this handler as its listener. handleAction later reads the
 * form's fields in order, builds a query, and calls browser.navigate, either with the query in the
 * URL or as a separate body.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.xmlpull.v1.XmlPullParser;

/**
 * Stock tag handler of the browser: blocks (div, p), line breaks, bold and italic text, and HTML
 * forms with their controls (form, input, select, option, textarea, button). A form is submitted
 * through the browser, url-encoded, or multipart when it holds files. Item commands come back
 * through handleAction.
 */
public class BaseTagHandler implements ActionHandler {

    /**
     * Activates a link.
     */
    public static Command2 defaultCommand = new Command2(LocalizedStrings.getString(66), Command.ITEM, 1);
    /**
     * Like defaultCommand, this is not final: the constructor may replace it, so a reference taken
     * earlier no longer equals this field afterwards.
     */
    public static Command2 backCommand = new Command2(LocalizedStrings.getString(65), Command.BACK, 1);
    /**
     * Input attribute kept on a file input item: the content types it accepts.
     */
    public static final String acceptAttribute = "accept";
    /**
     * Submits the form of the item.
     */
    private static final Command2 submitCommand = new Command2(LocalizedStrings.getString(64), Command.ITEM, 1);

    /**
     * An HTML form being filled: its target and the items (or hidden name/value pairs) it sends.
     */
    protected static final class HtmlForm {
        /**
         * Already resolved against the page: a form without an action attribute targets
         * browser.currentUrl.
         */
        public String action;
        /**
         * May be null; submit treats anything other than "post" (in any case) as GET.
         */
        public String method;
        /**
         * Items carry their field name in the attribute "name"; hidden fields are String[2].
         */
        public Vector fields = new Vector();

        /**
         * Field order is the order in which pairs appear in the submitted query.
         */
        public void add(Item item) {
            fields.addElement(item);
        }
    }

    /**
     * Null until registerHandlers runs; every tag branch that adds items needs it.
     */
    protected BrowserBase browser = null;
    protected boolean formOpen, bodyOpen;
    /**
     * The open form, null outside a form.
     */
    protected HtmlForm currentForm = null;
    /**
     * Options are appended here; an option outside any select is dropped.
     */
    private ChoiceGroup currentSelect = null;

    public BaseTagHandler() {
        // recreate the link and back commands when the localized labels have changed
        if (LocalizedStrings.getString(66) != defaultCommand.getLabel()) {
            defaultCommand = new Command2(LocalizedStrings.getString(66), Command.ITEM, 1);
            backCommand = new Command2(LocalizedStrings.getString(65), Command.BACK, 1);
        }
    }

    /**
     * Registers this handler with the browser for the stock tags.
     */
    public void registerHandlers(BrowserBase browser) {
        this.browser = browser;
        String[] tags = {"div", "p", "span", "b", "strong", "i", "em", "br", "title",
            "form", "input", "select", "option", "textarea", "button"};
        for (int i = 0; i < tags.length; i++) {
            browser.setTagHandler(tags[i], this);
        }
    }

    /**
     * Handles one start or end tag; true when the tag was consumed.
     */
    public boolean handleTag(Container2 form, XmlReader reader, String tag, boolean opening, SimpleHashMap attrs, Attributes style) {
        // Each opening div or p pushes a page, and each closing tag pops one, so nesting depends
        // on tags being balanced.
        if ("div".equals(tag) || "p".equals(tag)) {
            if (opening) {
                browser.pushPage(style != null ? style : ThemeStyles.getStyle("paragraph"));
            } else {
                browser.popPage();
            }
        } else if ("b".equals(tag) || "strong".equals(tag)) {
            // A single flag, not a count: any closing b or strong turns bold off, even inside an
            // outer bold element.
            browser.textStyle.bold = opening;
        } else if ("i".equals(tag) || "em".equals(tag)) {
            browser.textStyle.italic = opening;
        } else if ("span".equals(tag)) {
            // Opening a span sets its style as the text font; any closing span clears it to null.
            browser.textStyle.font = opening ? style : null;
        } else if ("br".equals(tag)) {
            if (opening) {
                // An empty text item whose style forces a new line after it.
                browser.addComponent(new TextItem(null, null, ThemeStyles.getStyle("labelnewlineafter")));
            }
        } else if ("title".equals(tag)) {
            // the title text is not page text
            if (opening && reader.next() == XmlPullParser.TEXT) {
                reader.next();
            }
        } else if ("form".equals(tag)) {
            if (opening) {
                currentForm = new HtmlForm();
                String action = (String) attrs.get("action");
                // A relative action is resolved against the current page.
                currentForm.action = action != null ? browser.resolveUrl(action) : browser.currentUrl;
                currentForm.method = (String) attrs.get("method");
            } else {
                // Controls after this still appear on the page, but input and button tags are
                // ignored, and select and textarea belong to no form.
                currentForm = null;
            }
        } else if ("select".equals(tag)) {
            if (opening) {
                currentSelect = attrs.get("multiple") != null
                        ? new ChoiceGroup(null, 2, style != null ? style : ThemeStyles.browserChoiceGroupMultipleStyle)
                        : new ChoiceGroup(null, 4, style != null ? style : ThemeStyles.browserChoiceGroupPopupStyle);
                // The "multiple" attribute only needs to be present; its value is not read.
                addField(currentSelect, (String) attrs.get("name"));
            } else {
                currentSelect = null;
            }
        } else if ("option".equals(tag)) {
            if (opening && currentSelect != null) {
                // readText consumes the option's text, so a missing value attribute sends the
                // visible text; for example, <option>Red</option> sends "Red".
                String text = readText(reader);
                String value = (String) attrs.get("value");
                int index = currentSelect.append(text, null, ThemeStyles.browserOptionItemStyle);
                currentSelect.getItem(index).setAttribute("value", value != null ? value : text);
                if (attrs.get("selected") != null) {
                    currentSelect.setSelectedIndex(index, true);
                }
            }
        } else if ("textarea".equals(tag)) {
            if (opening) {
                // The element's text becomes the initial content, capped at 1000 characters.
                addField(new TextInput(null, readText(reader), 1000, TextField.ANY, style != null ? style : ThemeStyles.textAreaStyle), (String) attrs.get("name"));
            }
        } else if ("button".equals(tag)) {
            if (opening && currentForm != null) {
                addSubmit(readText(reader), attrs, style);
            }
        } else if ("input".equals(tag)) {
            if (opening && currentForm != null) {
                addInput(attrs, style);
            }
        } else {
            return false;
        }
        return true;
    }

    private void addInput(SimpleHashMap attrs, Attributes style) {
        String type = (String) attrs.get("type");
        // A missing type means text, and types are lowercased, so "TEXT" and "Text" behave like
        // "text".
        type = type != null ? type.toLowerCase() : "text";
        String name = (String) attrs.get("name");
        String value = (String) attrs.get("value");
        if ("hidden".equals(type)) {
            if (name != null) {
                // A hidden field without a name is dropped; a missing value is sent as "".
                currentForm.fields.addElement(new String[] {name, value != null ? value : ""});
            }
        } else if ("submit".equals(type)) {
            addSubmit(value != null ? value : submitCommand.getLabel(), attrs, style);
        } else if ("checkbox".equals(type) || "radio".equals(type)) {
            boolean radio = "radio".equals(type);
            ChoiceGroup group = null;
            // radio buttons of one name share one exclusive group
            for (int i = 0; radio && i < currentForm.fields.size(); i++) {
                Object field = currentForm.fields.elementAt(i);
                if (field instanceof ChoiceGroup && ((ChoiceGroup) field).getChoiceType() == 1
                        && name != null && name.equals(((Item) field).getAttribute("name"))) {
                    group = (ChoiceGroup) field;
                }
            }
            if (group == null) {
                group = radio ? new ChoiceGroup(null, 1, ThemeStyles.browserChoiceGroupExclusiveStyle)
                        : new ChoiceGroup(null, 2, ThemeStyles.browserChoiceGroupMultipleStyle);
                addField(group, name);
            }
            ChoiceItem choice = new ChoiceItem((String) attrs.get("title"), null, radio ? 1 : 2,
                    style != null ? style : radio ? ThemeStyles.browserRadioStyle : ThemeStyles.browserCheckboxStyle);
            // A choice without a value attribute submits "on".
            choice.setAttribute("value", value != null ? value : "on");
            int index = group.append(choice);
            if (attrs.get("checked") != null) {
                group.setSelectedIndex(index, true);
            }
        } else if (!"file".equals(type) && !"reset".equals(type) && !"button".equals(type)) {
            int size = 100;
            try {
                // A missing maxlength makes parseInt(null) throw, as does non-numeric text; either
                // way the limit stays 100.
                size = Integer.parseInt((String) attrs.get("maxlength"));
            } catch (Exception e) {
            }
            addField(new TextInput((String) attrs.get("title"), value != null ? value : "", size,
                    "password".equals(type) ? TextField.PASSWORD : TextField.ANY,
                    style != null ? style : ThemeStyles.browserInputStyle), name);
        }
    }

    /**
     * Unnamed fields are still shown and kept in the form, but submit skips them.
     */
    private void addField(Item item, String name) {
        if (name != null) {
            item.setAttribute("name", name);
        }
        if (currentForm != null) {
            currentForm.add(item);
        }
        browser.addComponent(item);
    }

    private void addSubmit(String label, SimpleHashMap attrs, Attributes style) {
        Button button = new Button(label, null, style != null ? style : ThemeStyles.getStyle("browserbutton"));
        if (attrs.get("name") != null) {
            button.setAttribute("name", attrs.get("name"));
            button.setAttribute("value", attrs.get("value") != null ? attrs.get("value") : label);
        }
        // The button itself is not added to the form's fields, so its name and value are sent only
        // when it is the button pressed.
        button.setAttribute("polish_form", currentForm);
        button.setDefaultCommand(submitCommand);
        button.setListener(this);
        browser.addComponent(button);
    }

    /**
     * Steps onto the text of the element and returns it, "" when the element is empty.
     */
    private String readText(XmlReader reader) {
        String text = null;
        // next() leaves the start tag; when no text follows, the event that did follow is consumed
        // and "" is returned.
        if (reader.next() == XmlPullParser.TEXT) {
            text = parseText(reader.getText());
        }
        return text != null ? text.trim() : "";
    }

    /**
     * A command for this handler itself; none here.
     */
    public boolean handleCommand(Command2 command) {
        return false;
    }

    /**
     * A submit item sends its form; any other command goes to handleCommand.
     */
    public void handleAction(Command2 command, Item item) {
        // Only the submit command on an item that carries a form submits; the link and back
        // commands fall through to handleCommand.
        if (command == submitCommand && item.getAttribute("polish_form") != null) {
            submit((HtmlForm) item.getAttribute("polish_form"), item);
        } else {
            handleCommand(command);
        }
    }

    private void submit(HtmlForm form, Item pressed) {
        // A null or missing method counts as GET.
        boolean get = !"post".equalsIgnoreCase(form.method);
        StringBuffer query = new StringBuffer();
        Hashtable files = null;
        for (int i = 0; i < form.fields.size(); i++) {
            Object field = form.fields.elementAt(i);
            if (field instanceof String[]) {
                appendPair(query, ((String[]) field)[0], ((String[]) field)[1], get);
                continue;
            }
            String name = (String) ((Item) field).getAttribute("name");
            if (name == null) {
                continue;
            }
            // Only file items holding data are collected; a later file item with the same name
            // replaces an earlier one in the table.
            if (field instanceof RemoteResource) {
                if (((RemoteResource) field).getData() != null) {
                    if (files == null) {
                        files = new Hashtable();
                    }
                    files.put(name, field);
                }
            } else if (field instanceof TextInput) {
                appendPair(query, name, ((TextInput) field).getText(), get);
            } else if (field instanceof ChoiceGroup) {
                ChoiceGroup group = (ChoiceGroup) field;
                boolean[] flags = new boolean[group.size()];
                group.getSelectedFlags(flags);
                // Each selected choice adds its own pair, so a multiple select named "c" with
                // items 0 and 2 selected sends c=v0&c=v2.
                for (int j = 0; j < flags.length; j++) {
                    if (flags[j]) {
                        appendPair(query, name, (String) group.getItem(j).getAttribute("value"), get);
                    }
                }
            }
        }
        // The pressed button's pair goes last; its value was set to the label when the tag gave
        // none.
        if (pressed.getAttribute("name") != null) {
            appendPair(query, (String) pressed.getAttribute("name"), (String) pressed.getAttribute("value"), get);
        }
        String action = form.action;
        if (files != null) {
            // The files are stored before navigate is called, under a key the browser reads when
            // it makes the request.
            browser.getStorage().put("binaryDataSource", files);
        }
        // Files make even a GET send its values as a body. Otherwise, for example, action "/s?x=1"
        // with query "a=b" becomes "/s?x=1&a=b", and "/s" becomes "/s?a=b".
        if (get && files == null) {
            if (query.length() > 0) {
                action += (action.indexOf('?') < 0 ? "?" : "&") + query.toString();
            }
            browser.navigate(action, null);
        } else {
            // post values go raw: the request encodes them
            browser.navigate(action, query.toString());
        }
    }

    private static void appendPair(StringBuffer query, String name, String value, boolean encode) {
        if (value == null) {
            value = "";
        }
        if (query.length() > 0) {
            query.append('&');
        }
        // Only values are encoded, and only for GET; names are appended as they are.
        query.append(name).append('=').append(encode ? DisplayHelper.urlEncode(value) : value);
    }

    /**
     * The text with every run of white space made one space; null stays null.
     */
    protected String parseText(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(text.length());
        boolean space = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only space, newline, carriage return and tab count; leading and trailing runs each
            // leave one space, so "  a \n b  " becomes " a b ".
            if (c == ' ' || c == '\n' || c == '\r' || c == '\t') {
                space = true;
            } else {
                if (space) {
                    sb.append(' ');
                    space = false;
                }
                sb.append(c);
            }
        }
        if (space) {
            sb.append(' ');
        }
        return sb.toString();
    }

    protected LengthValue parseLength(String s) {
        return s == null ? null : new LengthValue(s);
    }

    protected void addComponent(Item item) {
        browser.addComponent(item);
    }

    /**
     * Marks an item with the tag it was made for (its attribute "tag").
     */
    protected void addTagComponent(String tag, Item item) {
        // Only tags the item: unlike addComponent, it does not add it to the page.
        item.setAttribute("tag", tag);
    }

    /**
     * One step back in the history.
     */
    protected void goBack() {
        browser.goBack(1);
    }
}
