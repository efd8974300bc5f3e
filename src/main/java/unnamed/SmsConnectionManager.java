/*
 * Keeps one lazily created shared instance that tracks SMS server connections opened on local
 * ports, keyed by the port number as a string, each with its message listener attached. closePort
 * and closeAll close connections and ignore any error from closing. sendText does not use the
 * table: it opens a client connection to a number, with an optional port, sends one text message,
 * and closes the connection even when sending fails.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsConnectionManager {

   private Hashtable connections;
	
	private static SmsConnectionManager instance=null;
	

	private SmsConnectionManager() {
		connections = new Hashtable();
   }
   
   /**
    * Synchronized so concurrent first calls create only one instance.
    */
   public static synchronized SmsConnectionManager getInstance() {
	   
      if( instance == null )
      {
         instance = new SmsConnectionManager();
      }
   
      return instance;
   }
   
   public final void open(int port, MessageListener listener) throws IOException {
      MessageConnection connection = (MessageConnection)Connector.open("sms://:" + port);
      connection.setMessageListener( listener ); 
      
      // Opening the same port again replaces the table entry, so closePort and closeAll then reach
      // only the newest connection for that port.
      this.connections.put( String.valueOf( port ), connection ); 
	   
   }
   
   public final void closePort( int port )
   {
      MessageConnection connection;
      if( ( connection = (MessageConnection)this.connections.get( String.valueOf( port ) ) ) != null )
      {
         try
         {
            connection.close();
         }
         catch( Exception closeFailed ) {}
      }
   }
   
   public final void closeAll()
	{
      Enumeration keys = this.connections.keys();
   
      while( keys.hasMoreElements() )
      {
         String id = (String)keys.nextElement();
         try
         {
            ( (MessageConnection)this.connections.get( id ) ).close();
         }
         catch( Exception closeFailed ) {}
      }
	   
	}
   
   
   public static void sendText(String number,int port,String msg) throws IOException {
      MessageConnection conn=null;

      
      try {
         conn=(MessageConnection)Connector.open("sms://" + number +((port!=-1)?(":" + port):""));
         final TextMessage message= (TextMessage)conn.newMessage("text");
         message.setPayloadText(msg);
         conn.send( message);
         
      }finally {
         if (conn!=null) {
            try {
               conn.close();
            } catch(IOException ioe) {
               
            }
         }
      }
      
   }
}
