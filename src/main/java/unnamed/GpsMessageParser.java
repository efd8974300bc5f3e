/*
 * Walks an XML response with a pull reader and fills fields from three start tags: r gives the
 * status, pos gives latitude, longitude and altitude, and msg gives the text attribute and the
 * text that follows it. Other tags and end tags are passed over, and the parser returns itself so
 * the caller reads the fields.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;

/**
 * A specialized response parser that reads position and message data from the incoming XML.
 */
public final class GpsMessageParser extends ActivationResponseParser {
    
    /**
     * Each stays null until a pos tag supplies a parsable value.
     */
    public Double latitude = null, longitude = null, altitude = null;
    
    public final Object parse(Reader reader) throws IOException {
        
        XmlReader in = new XmlReader(reader);
        while ( in.next() != XmlPullParser.END_DOCUMENT ) {
            
            if ( (in.getEventType() == XmlPullParser.START_TAG) || (in.getEventType() == XmlPullParser.END_TAG) ) {
                boolean isTagOpen = false;
                if (in.getEventType() == XmlPullParser.START_TAG) isTagOpen = true;
                
                String tagName = in.getName();
                
                if (tagName.equals("r") && (isTagOpen)) {
                    
                    this.status = in.getAttributeValue("status");
                    
                } else if (tagName.equals("pos") && (isTagOpen)) {
                    
                    // A missing attribute or non-numeric value throws inside valueOf and is
                    // swallowed, so one bad coordinate does not stop the others.
                    try {
                        latitude = Double.valueOf( in.getAttributeValue("lat") );
                    } catch (Exception e) {}
                    
                    try {
                        longitude = Double.valueOf( in.getAttributeValue("lon") );
                    } catch (Exception e2) {}

                    try {
                        altitude = Double.valueOf( in.getAttributeValue("alt") );
                    } catch (Exception e3) {}
                    
                } else if (tagName.equals("msg") && (isTagOpen)) {
                    
                    this.messageText = in.getAttributeValue("text");
                    
                    // Moves to the event after the msg start tag so getText reads the body; the
                    // loop's own next call then continues past it.
                    in.next();
                    this.messageBody = in.getText();
                }
                
            } else if (in.getEventType() == XmlPullParser.TEXT) {
                
                in.getText();
            }
            
        }
        
        return this;
    }

}
