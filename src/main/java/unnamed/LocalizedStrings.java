/*
 * Loads a binary string table from a resource, lazily and once, and serves strings from it in
 * three ways: plain strings by index, strings wrapped in a prefix and suffix, and formatted
 * strings whose arguments can be reordered. All state is static, and readTable fills it.
 * loadLocale picks the resource, and loadFromResource can replace the tables from any path. Each
 * getter loads on first use and returns "" while loading fails. Because loaded stays false after a
 * failure, the next getter call tries the load again.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LocalizedStrings
{
    private static short[][] sectionMaps;
    private static String[][] sectionFormats;
    private static String[] strings;
    private static String[] prefixes;
    private static String[] suffixes;
    private static boolean loaded;
    private static boolean failed;
    public static char separator = '.';
    public static String language = "en";

    private static void loadLocale()
    {
        try
        {
            InputStream stream = null;
            String locale;
            String path;
            // The lookup tries "/<locale>.loc" first. For a locale such as "en-US" that is longer
            // than two characters, it then tries the two-letter form, "/en.loc".
            if ((locale = System.getProperty("microedition.locale")) != null
                    && (stream = (path = new StringBuffer().append("/").append(locale).append(".loc").toString()).getClass().getResourceAsStream(path)) == null
                    && locale.length() > 2)
            {
                // fall back to the language part of the locale
                String shortPath;
                stream = (shortPath = new StringBuffer().append("/").append(locale.substring(0, 2)).append(".loc").toString()).getClass().getResourceAsStream(shortPath);
            }

            if (stream == null)
            {
                // This last fallback is tried whenever both locale-based lookups fail or no locale
                // property is set.
                stream = "/en.loc".getClass().getResourceAsStream("/en.loc");
            }

            if (stream != null)
            {
                try
                {
                    readTable(new DataInputStream(stream));
                }
                finally
                {
                    stream.close();
                }
                loaded = true;
                failed = false;
            }
            else
            {
                failed = true;
            }
        }
        catch (Exception e)
        {
            // Any exception leaves loaded false, so the next getter call retries the whole lookup.
            failed = true;
        }
    }

    public static final String getString(int section)
    {
        if (!loaded)
        {
            loadLocale();
            if (failed)
            {
                return "";
            }
        }

        // Indexes are not checked, so a section outside the table throws
        // ArrayIndexOutOfBoundsException.
        return strings[section];
    }

    public static final String wrapString(int fmt, String text)
    {
        if (!loaded)
        {
            loadLocale();
            if (failed)
            {
                return "";
            }
        }

        StringBuffer buffer = new StringBuffer();
        // Example: with prefix "(" and suffix ")" for fmt, text "x" becomes "(x)".
        buffer.append(prefixes[fmt]);
        buffer.append(text);
        buffer.append(suffixes[fmt]);
        return buffer.toString();
    }

    public static final String formatString(int section, String[] tokens)
    {
        if (!loaded)
        {
            loadLocale();
            if (failed)
            {
                return "";
            }
        }

        String[] ordered = tokens;
        short[] map;
        // The map reorders the caller's tokens into placeholder order. Example: map {1,0} with
        // tokens {"A","B"} gives ordered {"B","A"}.
        if ((map = sectionMaps[section]) != null)
        {
            ordered = new String[map.length];

            for (int i = 0; i < ordered.length; ++i)
            {
                ordered[i] = tokens[map[i]];
            }
        }

        String[] parts = sectionFormats[section];
        StringBuffer buffer = new StringBuffer();
        int index;
        // Fixed parts and arguments alternate, and any parts left over are appended after the
        // loop. Example: parts {"Got ", " of ", "."} with ordered {"3","5"} gives "Got 3 of 5.".
        for (index = 0; index < ordered.length; ++index)
        {
            buffer.append(parts[index]).append(ordered[index]);
        }

        while (index < parts.length)
        {
            buffer.append(parts[index++]);
        }

        return buffer.toString();
    }

    /**
     * A missing resource throws IOException and leaves the current tables in place. Otherwise the
     * tables are replaced with the resource's contents.
     */
    public static void loadFromResource(String path) throws IOException
    {
        InputStream stream;
        if ((stream = path.getClass().getResourceAsStream(path)) == null)
        {
            throw new IOException();
        }
        else
        {
            try
            {
                readTable(new DataInputStream(stream));
            }
            finally
            {
                stream.close();
            }
        }
    }

    private static void readTable(DataInput in) throws IOException
    {
        try
        {
            // The stream starts with an int count followed by that many UTF strings, which are the
            // plain string table.
            String[] table = new String[in.readInt()];

            int count;
            for (count = 0; count < table.length; ++count)
            {
                table[count] = in.readUTF();
            }

            strings = table;
            // Next comes an int count of wrap formats, each stored as a prefix string followed by
            // its suffix string.
            String[] prefixTable = new String[count = in.readInt()];
            String[] suffixTable = new String[count];

            for (int i = 0; i < count; ++i)
            {
                prefixTable[i] = in.readUTF();
                suffixTable[i] = in.readUTF();
            }

            prefixes = prefixTable;
            suffixes = suffixTable;
            // Each format section has an unsigned-byte part count, that many UTF parts, and then
            // one unsigned-byte argument index per placeholder. A part count of zero makes a
            // negative array size, which is rethrown below as an IOException.
            String[][] formats = new String[count = in.readInt()][];
            short[][] maps = new short[count][];

            for (int section = 0; section < count; ++section)
            {
                int partCount;
                String[] parts = new String[partCount = in.readUnsignedByte()];

                int j;
                for (j = 0; j < partCount; ++j)
                {
                    parts[j] = in.readUTF();
                }

                // argument order for the partCount - 1 placeholders
                short[] map = new short[partCount - 1];

                for (j = 0; j < partCount - 1; ++j)
                {
                    map[j] = (short) in.readUnsignedByte();
                }

                maps[section] = map;
                formats[section] = parts;
            }

            // The strings and the prefix and suffix tables were assigned earlier, so a failure
            // after that point updates them but leaves these two tables with their old values.
            sectionMaps = maps;
            sectionFormats = formats;
            // After the language code, the trailer holds one string, four chars before the
            // separator char and four after it, and one more string. A non-empty final string is
            // followed by three more strings. The code reads all of these in order but keeps only
            // the separator.
            language = in.readUTF();
            in.readUTF();
            in.readChar();
            in.readChar();
            separator = in.readChar();
            in.readChar();
            in.readChar();
            in.readChar();
            in.readChar();
            in.readUTF();
            if (in.readUTF().length() > 0)
            {
                in.readUTF();
                in.readUTF();
                in.readUTF();
            }

            loaded = true;
            failed = false;
        }
        catch (IOException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Runtime errors such as NegativeArraySizeException reach callers as IOException, so
            // they handle a single exception type.
            throw new IOException(e.toString());
        }
    }
}
