package unnamed;

// Base class for building form containers...
// Each sub-class implements the handleRequest() method.
public abstract class ResponseHandler {
    
    // check whether this handler supports a particular command type...
    public boolean supportsCommand(Command2 c) {
        // Default answer is false; a subclass that accepts a command type overrides this.
        return false;
    }
    
    // handle this request in a particular way...
    public abstract boolean handleRequest(Container2 f, XmlReader xr, String localCommand, boolean cmdSupported, SimpleHashMap keyboardMap, Attributes atts);

    // label hook for an item with the given id; has no effect here...
    protected final void attachLabel(String labelId, Item i) {
    }
    
    // builds a complete label text by concatenating other strings; the text is not used...
    protected final void attachFullLabel(String prefix, String labelId, String suffix, Item i) {
        if (prefix != null) {}
        // When all three parts are present they join in order prefix, id, suffix; e.g. "a", "b",
        // "c" gives "abc".
        if ((prefix != null) && (labelId != null) && (suffix != null)) {
            String labelText = prefix + labelId + suffix;
        } else if ((labelId != null) && (suffix != null)) {
            String labelText = prefix + labelId + suffix;
        }
    }
    
}
