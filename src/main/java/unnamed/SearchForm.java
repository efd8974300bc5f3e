/*
 * Builds a search container holding a text input and an icon button; the button sends the
 * open-link command to the given handler, and getDataForURL supplies the typed keyword as request
 * data.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Generates the search form.
 */
public final class SearchForm extends Container2 implements UrlDataProvider {
    
    private TextInput searchField = null;
    public Button searchButton = null;
    
    public SearchForm(boolean isForum, ActionHandler l) {
        
        super(false, ThemeStyles.searchItemStyle);
        
        // add the text input...
        searchField = new TextInput(null, "", 50, TextField.ANY, ThemeStyles.searchItemTextFieldStyle);
        add(searchField);

        // add a graphical button to submit search event...
        try {
            searchButton = new Button(null, Image.createImage("/search-16x16.png"), ThemeStyles.searchItemIconStyle);
            searchButton.setDefaultCommand(PageTagHandler.openLink);
            searchButton.setListener(l);
            
            // If the icon image cannot be loaded, the exception is swallowed, no button is added
            // and searchButton stays null.
            add(searchButton);
        } catch (Exception e) {
        }

    }
    
    public final Hashtable getDataForURL(String url) {
        
        // Returns a map with the single entry "kw" holding the text, or null when the field is
        // null or empty.
        if ( (searchField.getText() != null) && (searchField.getText().length() > 0) ) {

            Hashtable params = new Hashtable();
            params.put("kw", searchField.getText());
            
            return params;
        }
        
        return null;
    }
    
}
