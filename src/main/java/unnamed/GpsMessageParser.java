package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * A specialized response parser that reads position and message data from the incoming XML.
 */
public final class GpsMessageParser extends ActivationResponseParser {
    
    /**
     * Each stays null when its attribute is missing or not a number.
     */
    public Double latitude = null, longitude = null, altitude = null;
    
    public final Object parse(Reader reader) throws IOException {
        
        XmlReader in = new XmlReader(reader);
        SimpleHashMap attrs = new SimpleHashMap();
        
        // event types: 1 ends the document, 2 opens a tag, 3 closes a tag, 4 carries text
        while ( in.next() != 1 ) {
            
            attrs.clear();
            
            if ( (in.getEventType() == 2) || (in.getEventType() == 3) ) {
                // Only opening tags are handled; closing tags fall through every branch.
                boolean isTagOpen = false;
                if (in.getEventType() == 2) isTagOpen = true;
                
                String tagName = in.getName();
                
                if (tagName.equals("r") && (isTagOpen)) {
                    
                    String responseStatus = in.getAttributeValue("status");
                    
                    this.status = responseStatus;
                    
                } else if (tagName.equals("pos") && (isTagOpen)) {
                    
                    // Each coordinate is parsed on its own, so one missing or bad value does not
                    // discard the others.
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
                    
                    String messageText = in.getAttributeValue("text");
                    
                    this.messageText = messageText;
                    
                    // Steps to the event after the opening tag so its text becomes the message
                    // body.
                    in.next();
                    String messageContent = in.getText();
                    
                    this.messageBody = messageContent;
                }
                
            } else if (in.getEventType() == 4) {
                
                // Text outside a msg tag is read and discarded.
                in.getText();
            }
            
        }
        
        // Returns the parser itself; the results are in its fields.
        return this;
    }

}
