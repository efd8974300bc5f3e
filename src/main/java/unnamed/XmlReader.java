package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser over kxml2 for the server's XML replies and XHTML pages. It is relaxed (tolerates
 * unclosed tags such as br), keeps the entity nbsp as the text "&nbsp;", and reports parse and
 * read errors as RuntimeException so that callers declare no parser exceptions. Event types:
 * 1 end of document, 2 start tag, 3 end tag, 4 text.
 */
public final class XmlReader extends KXmlParser {

    public XmlReader(Reader reader) {
        try {
            setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            setInput(reader);
            defineEntityReplacementText("nbsp", "&nbsp;");
        } catch (XmlPullParserException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public int next() {
        try {
            return super.next();
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e.getMessage());
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public int getEventType() {
        try {
            return super.getEventType();
        } catch (XmlPullParserException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * The value of the attribute with this name on the current start tag, or null.
     */
    public String getAttributeValue(String name) {
        return getAttributeValue(null, name);
    }
}
