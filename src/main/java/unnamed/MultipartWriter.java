/*
 * Writes a multipart/form-data body with the fixed boundary AaB03x: an opening boundary, then one
 * part per field value, then one binary part per file entry that has data, then the closing
 * suffix. Each part begins with CRLF and its headers and ends with a fresh boundary, so parts
 * chain directly onto one another. Field parts are built in a buffer and written by the loop's
 * update clause, while file parts are written piece by piece so raw bytes need no string
 * conversion.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class MultipartWriter {
  private Hashtable fields = null;
  private Hashtable files = null;
  
  public MultipartWriter(Hashtable fields, Hashtable files) {
    this.fields = fields;
    this.files = files;
  }
  
  public final void writeBody(OutputStream stream) throws IOException {
    String s;
    // s first holds the opening boundary and is then reused for each field's finished text.
    stream.write((s = new StringBuffer().append("--").append("AaB03x").toString()).getBytes()); // opening boundary
    
    Enumeration e;
    String key;
    if(fields != null) {
      // The update clause writes s only after the body has rebuilt it, so each field's text goes
      // out whole; part order follows Hashtable key enumeration, which is unspecified.
      for(e = fields.keys(); e.hasMoreElements(); stream.write(s.getBytes())) {
        StringBuffer builder = new StringBuffer();
        
        key = (String)e.nextElement();
        Object data;
        // A value that is neither String nor Vector leaves the buffer empty, so an empty string is
        // written and the key yields no part.
        if((data = fields.get(key)) instanceof String) {
          builder.append("\r\nContent-Disposition: form-data; name=\"").append(key).append("\"\r\n\r\n").append((String)data).append("\r\n").append("--AaB03x");
        } 
        else if(data instanceof Vector) {
          // Each element is cast to String and becomes its own part under the same name, so a
          // Vector of two values gives two parts named key; an empty Vector gives none.
          Vector vector = (Vector)data;
          for(int i1 = 0; i1 < vector.size(); i1++) {
            builder.append("\r\nContent-Disposition: form-data; name=\"").append(key).append("\"\r\n\r\n").append((String)vector.elementAt(i1)).append("\r\n").append("--AaB03x");
          } 
        }
        s = builder.toString();
      } 
    }
    
    if(files != null) {
      for (e = files.keys(); e.hasMoreElements();) {
        RemoteResource fileInfo;
        // Each value must be a RemoteResource or the cast throws, and entries whose getData()
        // returns null are skipped entirely.
        if((fileInfo = (RemoteResource)files.get(e.nextElement())).getData() != null) {
          StringBuffer builder;
          (builder = new StringBuffer()).append("\r\nContent-Disposition: form-data; name=\"").append(fileInfo.getLabel()).append("\"; filename=\"").append(fileInfo.getFileName()).append("\"\r\n").append("Content-Type: ").append(fileInfo.getContentType()).append("\r\n").append("Content-Transfer-Encoding: binary\r\n\r\n");
          stream.write(builder.toString().getBytes());
          stream.write(fileInfo.getData());
          stream.write(new StringBuffer().append("\r\n").append("--AaB03x").toString().getBytes());
        } 
      } 
    }
    
    // Written right after the last boundary, this forms the closing delimiter --AaB03x--.
    stream.write("--\r\n".getBytes());
  }
}
