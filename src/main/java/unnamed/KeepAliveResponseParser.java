package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a logon response into the inherited status, uid, account, auth mode and message fields,
 * plus address.
 */
public final class KeepAliveResponseParser extends ActivationResponseParser {

  String address;

     /** 
      * Parses a logon response passed as a Reader.
      *
      * @param reader the reader from which to read
      *
      * @return the parsed Logon response
      *
      * @throws IOException if and input error occurs
      */
	public final Object parse(final Reader reader) throws IOException {

    XmlReader parser = new XmlReader(reader);
    String text = null;

    boolean isStartTag = false;

    while (parser.next() != XmlPullParser.END_DOCUMENT) {

      switch(parser.getEventType()) {
           case XmlPullParser.START_TAG:
           case XmlPullParser.END_TAG: 

           // text holds only the latest text event; each matching end tag consumes it and resets
           // it to null.
           isStartTag = parser.getEventType() == XmlPullParser.START_TAG;
           String name = parser.getName();
            
           if (name.equals("r") && isStartTag) {
             // the root tag

             this.status = parser.getAttributeValue("status");
           } 
           else if (name.equals("uid") && !isStartTag && (text!=null)) {
             this.uid = text.trim();
             text = null;
           }
           else if (name.equals("ac") && !isStartTag && (text!=null)) {
             this.account = text.trim();
             // Finding an account sets auth mode 0; a status of "NR" overrides it with 2 after
             // parsing.
             this.authMode = 0;
             text = null;
           }
           else if (name.equals("address") && !isStartTag && (text!=null)) {
           	 this.address = text.trim();
           	 text = null;
           }
           else if (name.equals("msg") && isStartTag) {
             this.messageText = parser.getAttributeValue("text");
             // Advances one event and takes its text as the message body, so the body must
             // directly follow the msg start tag.
             parser.next();
             this.messageBody = parser.getText();
           }
           break;

           case XmlPullParser.TEXT: text = parser.getText(); break;

           } // switch

         } // loop until end document

  // Comparing from the constant keeps a missing status from throwing.
  if ("NR".equals(this.status)) {
    this.authMode = 2;
  }
  
  
  // Parsing the logon response is now complete.
         return this;     
  }
}
