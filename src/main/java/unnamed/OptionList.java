package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

/**
 * Screen showing a single ChoiceGroup that wraps around and selects on focus.
 */
public final class OptionList extends BaseScreen {
	
	/**
	 * Default command of the lists.
	 */
    public static Command2 selectCommand = new Command2(LocalizedStrings.getString(198), 
    		Command.ITEM, 3);
	
	/**
	 * Command added when the first item is appended to a list of mode 3.
	 */
    private Command2 pendingCommand = OptionList.selectCommand;
    
    /**
     * The OptionList layout of ChoiceItems.
     */
    private ChoiceGroup items;
    
    private int mode;

    /**
     * Focus the label of the selected or first item.
     */
    private boolean autoSelect;

    /**
     * Creates a new empty <code>OptionList</code>.
     * The list is always created with mode 3.
     *
     * @param title the title of the option list
     * @param dimensions not used
     * @param attributes the attributes
     */
    public OptionList(String title, int dimensions, Attributes attributes) {
    	// The dimensions argument is ignored; the list always uses mode 3.
    	this(title, 3, new String[0], new Image[0], attributes);
    }

    private OptionList(String title, int dimensions, String[] tokens, Image[] images, Attributes attributes) {
    	// The dimensions value is passed on as the mode.
    	this(title, dimensions, ChoiceGroup.createItems(tokens, images, dimensions, attributes), attributes);
    }

    private OptionList(String title, int mode, ChoiceItem[] choiceItems, Attributes attributes) {

        super(title, attributes, false);

        // Only modes 1, 2 and 3 are accepted.
        if (mode != 1 && mode != 2
                && mode != 3) {
            throw new IllegalArgumentException();
        }
        
        this.mode = mode;

        // recreate the default command when the localized label has changed
        String label = LocalizedStrings.getString(198);
        // Compared by reference, so any new String instance replaces the shared static command for
        // all later lists, even with equal text.
        if (label != selectCommand.getLabel()) {
            selectCommand = new Command2(label, Command.ITEM,
                    3);
            pendingCommand = selectCommand;
        }        
        
        this.items = new ChoiceGroup(
        		null, 
        		this.mode, 
        		choiceItems,
                attributes,
                true);
        
        this.items.wrapAround = true;
        this.items.owner = this;
        this.items.selectOnFocus = true;
        this.content = this.items;
        // the group paints the style's background and border around itself
        this.background = null;
        this.foreground = null;
    }
    
    public ChoiceItem getItem(int index) {
        return (ChoiceItem) items.getItem(index);
    }
    
    /**
     * Appends an item (ChoiceItem)
     *
     * @param item A ChoiceItem
     */
    public int addItem(ChoiceItem item) {
    	// With autoSelect, appended items are unfocused, and only the first item's label is
    	// selected, before it is appended.
    	if (this.autoSelect) {
    		item.setFocused(false);
    		String tag = item.getText();
    		if (items.size() == 0) {
    			setTitle(tag);
    		}
    	}
        int index = items.append(item);
        
        if (index == 0) {
            // The first item adds the pending command in mode 3. After removeCommand has cleared
            // it, or in other modes, the select command is triggered instead.
            if (mode == 3 && pendingCommand != null) {
                addCommand(pendingCommand);
            }
            else {
                callCommandListener(items.selectCommand);
            }
        }
        return index;
    }

    /**
     * @return the currently selected item index (-1 if not selected)
     */
    public int getSelectedIndex() {
    	return items.getSelectedIndex();
    }

    /**
     * Removes a Command.
     *
     * @param command - The Command to be removed.
     */
    public void removeCommand(Command2 command){
        // the pending command is no longer added
        if(command == pendingCommand){
            pendingCommand = null;
        }
        super.removeCommand(command);
    }

    /* @Override */
    protected String getTypeName() {
        return "list";
    }

    /* @Override */
    public void applyStyle(Attributes attributes) {
    	super.applyStyle(attributes);
    	Boolean val = attributes.getBoolean(37);
    	if (val != null) {
    		autoSelect = val.booleanValue();
    		if (autoSelect) {
    			final Item[] items = this.items.getItems();
    			for (int i = 0; i < items.length; i++) {
        			ChoiceItem item = (ChoiceItem) items[i];
        			item.setFocused(false);
				}
    			// Restore initial focus.
    			if (this.items.focusedIndex != -1) {
        			setTitle(((ChoiceItem) items[this.items.focusedIndex]).getText());
        			return;
    			}
    			if (items.length > 0) {
        			setTitle(((ChoiceItem) items[0]).getText());    				
    			}
    		}
    	}
    }

    protected boolean handleKeyPressed(int keyCode, int gameAction) {
    	boolean handled = this.items.handleKey(keyCode, gameAction);
    	// The label follows the selection only for keys the group handled.
    	if (handled && autoSelect) {
    		int selected = this.items.getSelectedIndex();
        	if (selected != -1) {
            	setTitle(getItem(selected).getText());
        	}
    	}
        return handled;
    }
}
