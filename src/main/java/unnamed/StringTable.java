/*
 * Loads a table of strings from a stream and fills numbered placeholders in them. A placeholder is
 * the bare decimal index i, and every occurrence of it is replaced by args[i], in order from index
 * 0.
 */
package unnamed;

import java.io.DataInputStream;

public final class StringTable {
    public static String[] strings = null;


    /**
     * Reads an int count and then that many UTF strings, replacing any earlier table.
     */
    public final static void loadStrings(DataInputStream in) throws Exception {
        strings = new String[in.readInt()];
        for (int i = 0; i < strings.length; i++) strings[i] = in.readUTF();
    }


    public final static String getString(int index) {
        // A null entry comes back as an empty string, while an index out of range throws.
        if (strings[index] == null) return "";
        return strings[index];
    }


    public final static String getFormattedString(int index, String[] args) {
        return formatString(getString(index), args);
    }


    /**
     * Replacement runs in index order, so placeholders can interfere. With args for 0 and 1, "10"
     * first becomes "1" plus args[0], and then its "1" becomes args[1]. Null args are skipped.
     */
    public final static String formatString(String str, String[] args) {
        if (args != null && str != null && !str.equals("")) {
            for (int i = 0; i < args.length; i++) {
                if (args[i] != null) str = replaceAll(str, new StringBuffer().append("").append(i).toString(), args[i]);
            }
        }
        return str;
    }


    public static final String replaceAll(String str, String target, String replacement) {
        int index = 0;
        String temp = str;
        while ((index = temp.indexOf(target, index)) != -1) {
            temp = new StringBuffer().append(temp.substring(0, index)).append(replacement).append(temp.substring(index + target.length())).toString();
            // Scanning resumes after the inserted text, so the replacement itself is never matched
            // again.
            index += replacement.length();
        }
        return temp;
    }


}
