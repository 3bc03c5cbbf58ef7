/*
 * Stand-in for the a_vcard library's PropertyNode (the library is not served here): one vCard
 * property (name, TYPE parameters, value, and the value's ';'-separated parts). encode() writes it
 * as a vCard 3.0 content line and decode() reads such a line back.
 */
package a_vcard.android.syncml.pim;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PropertyNode {

    public String propName;
    public String propValue;
    public List<String> propValue_vector;
    public Set<String> paramMap_TYPE;

    /** The bytes, other parameters and groups are not kept: the app passes none. */
    public PropertyNode(String propName, String propValue, List<String> propValue_vector,
            byte[] propValue_bytes, ContentValues paramMap, Set<String> paramMap_TYPE,
            Set<String> propGroupSet) {
        this.propName = propName;
        this.propValue = propValue;
        this.propValue_vector = propValue_vector == null ? new ArrayList<String>() : propValue_vector;
        this.paramMap_TYPE = paramMap_TYPE == null ? new LinkedHashSet<String>() : paramMap_TYPE;
    }

    /** The content line: NAME[;TYPE=A,B]:value, where the value is the parts when there are any. */
    public String encode() {
        StringBuilder line = new StringBuilder(propName);
        if (!paramMap_TYPE.isEmpty()) {
            line.append(";TYPE=");
            String sep = "";
            for (String type : paramMap_TYPE) {
                line.append(sep).append(type);
                sep = ",";
            }
        }
        line.append(':');
        if (propValue_vector.isEmpty()) {
            line.append(escape(propValue));
        } else {
            String sep = "";
            for (String part : propValue_vector) {
                line.append(sep).append(escape(part));
                sep = ";";
            }
        }
        return line.toString();
    }

    /** Reads one content line; null when it has no ':'. */
    public static PropertyNode decode(String encodedString) {
        int colon = encodedString.indexOf(':');
        if (colon < 0) {
            return null;
        }
        String[] head = encodedString.substring(0, colon).split(";");
        Set<String> types = new LinkedHashSet<String>();
        for (int i = 1; i < head.length; i++) {
            String param = head[i].trim().toUpperCase();
            if (param.startsWith("TYPE=")) {
                param = param.substring(5);
            } else if (param.contains("=")) {
                continue;
            }
            for (String type : param.split(",")) {
                types.add(type);
            }
        }
        List<String> parts = new ArrayList<String>();
        StringBuilder part = new StringBuilder();
        String value = encodedString.substring(colon + 1);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                part.append(next == 'n' || next == 'N' ? '\n' : next);
            } else if (c == ';') {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        parts.add(part.toString());
        return new PropertyNode(head[0].trim().toUpperCase(), TextUtils.join(";", parts), parts,
                null, null, types, null);
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,")
                .replace("\r\n", "\\n").replace("\n", "\\n");
    }
}
