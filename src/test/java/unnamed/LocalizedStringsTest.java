/*
 * Writes a small binary string table into the test classes' root, loads it through
 * LocalizedStrings, and checks its plain string, wrapper, format argument order, language and
 * separator; writeTable must run before loadFromResource reads the file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(MeRunner.class)
public class LocalizedStringsTest {

    /** Writes a string table in the layout LocalizedStrings.readTable reads. */
    private static void writeTable(String name) throws Exception {
        // Resolving "/" puts the file where the resource path "/test-xx.loc" finds it.
        File root = new File(LocalizedStringsTest.class.getResource("/").toURI());
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(root, name)));
        // Two plain strings; index 0 is "Exit".
        out.writeInt(2);
        out.writeUTF("Exit");
        out.writeUTF("Loading...");
        // One wrapper: prefix and suffix, so wrapString(0, "Ann") gives "[Ann]".
        out.writeInt(1);
        out.writeUTF("[");
        out.writeUTF("]");
        out.writeInt(1);
        // One format of three parts.
        out.writeByte(3);
        out.writeUTF("Hi ");
        out.writeUTF(", you have ");
        out.writeUTF(" new");
        // The gaps take arguments 1 then 0: "Hi " + "3" + ", you have " + "Ann" + " new".
        out.writeByte(1);
        out.writeByte(0);
        out.writeUTF("xx");
        out.writeUTF("");
        out.writeChar(' ');
        out.writeChar(' ');
        // This third char is the separator the test expects.
        out.writeChar(',');
        for (int i = 0; i < 4; i++) out.writeChar(' ');
        out.writeUTF("");
        out.writeUTF("");
        out.close();
    }

    @Test
    public void readsTheTableAndOrdersFormatArguments() throws Exception {
        writeTable("test-xx.loc");
        LocalizedStrings.loadFromResource("/test-xx.loc");
        assertEquals("Exit", LocalizedStrings.getString(0));
        assertEquals("[Ann]", LocalizedStrings.wrapString(0, "Ann"));
        assertEquals("Hi 3, you have Ann new", LocalizedStrings.formatString(0, new String[] {"Ann", "3"}));
        assertEquals("xx", LocalizedStrings.language);
        assertEquals(',', LocalizedStrings.separator);
    }
}
