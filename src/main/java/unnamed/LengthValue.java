/*
 * Stores a length either as a fixed pixel count or as a percentage of a measure; a text form is
 * parsed lazily on first use. resolve, isPercent and write each run parseText while text is still
 * set, which fills value, percent and scale and clears text. read restores the fields in the order
 * write emits them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A length given either in pixels or as a percentage */
public final class LengthValue
implements Persistable
{
   private int value;

   private boolean percent;

   /** Divisor for the decimal places of a percentage */
   private int scale;

   public String text;

   public LengthValue(int value) {
      this(value, false);
   }

   public LengthValue(int value, boolean percent) {
      this.value = value;
      this.percent = percent;
      this.scale = 1;
   }

   public LengthValue(String text) {
      this.text = text;
   }

   public final int resolve(int measure) {
      if (this.text != null) {
         parseText();
      }

      if (percent) {
         // The percentage is scaled by its decimal places: "12.5%" gives value 125 and scale 10,
         // so a measure of 200 resolves to 200*125/(10*100) = 25.
         return (measure * value)/(scale * 100);
      } else {
         return value;
      }
   }

   public final boolean isPercent() {
      if (this.text != null) {
         parseText();
      }
      return this.percent;
   }

   public final void read(DataInputStream in) throws IOException {
      int version = in.readInt();
      value = in.readInt();
      scale = in.readInt();
      percent = in.readBoolean();
   }

   public final void write(DataOutputStream out) throws IOException {

      if (this.text != null) {
         parseText();
      }

      // The version is written first, and read consumes it before value, scale and percent in the
      // same order.
      int version = 100;
      out.writeInt(version);
      out.writeInt(value);
      out.writeInt(scale);
      out.writeBoolean(percent);
   }


   /**
    * For a trailing '%', the digits are gathered with the dot dropped, and parsing stops at a
    * second dot or any other character. Otherwise an optional "px" suffix is cut off and the rest
    * is read as a plain integer.
    */
   private void parseText() {
      String val = this.text;
      int len = val.length();
      char at = val.charAt(len-1);
      if (at == '%') {
         int scale = 1;
         boolean decimal = false;
         StringBuffer buf = new StringBuffer(len);

         for (int i=0; i<len-1; i++) {
            char v = val.charAt(i);

            if (v == '.') {

               if (decimal) {
                  break;
               }
               decimal = true;
               // Only the digits after the dot add decimal places.
               continue;
            } else if (Character.isDigit(v)) {
               buf.append(v);
            } else {
               break;
            }

            if (decimal) {
               // Each digit after the dot multiplies scale by 10, so "12.5" yields buffer "125"
               // and scale 10.
               scale = scale * 10;
            }
         }

         this.percent = true;
         this.scale = scale;
         this.value = Integer.parseInt(buf.toString());
         this.text = null;
         return;
      } else if (val.endsWith("em")) {
         // font-relative sizes are left unresolved
         return;
      } else if (val.endsWith("px")) {
         val = val.substring(0, len-2).trim();
      }

      try {
         this.value = Integer.parseInt(val);
      } catch (NumberFormatException nfe) {
         // try reading only the leading digits
         StringBuffer buf = new StringBuffer(len);

         // Only the leading digits are used, so "10pt" gives 10.
         for (int i=0; i<len-1; i++) {
            char v = val.charAt(i);

            if (Character.isDigit(v)) {
               buf.append(v);
            } else {
               break;
            }
         }

         this.value = Integer.parseInt(buf.toString());
      }

      this.percent = false;
      this.scale = 1;
      this.text = null;
   }
}
