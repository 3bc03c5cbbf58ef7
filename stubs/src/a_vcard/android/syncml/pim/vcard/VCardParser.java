/*
 * Stand-in for the a_vcard library's VCardParser: reads vCard text (folded lines joined) into one
 * VNode per BEGIN:VCARD ... END:VCARD.
 */
package a_vcard.android.syncml.pim.vcard;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;

public class VCardParser {

    /** False when the text is not well formed vCards; the data is already text, so charset is unused. */
    public boolean parse(String data, String charset, VDataBuilder builder) {
        VNode card = null;
        for (String line : data.replace("\r\n", "\n").replaceAll("\n[ \t]", "").split("\n")) {
            if (line.trim().length() == 0) {
                continue;
            }
            if (line.equalsIgnoreCase("BEGIN:VCARD")) {
                if (card != null) {
                    return false;
                }
                card = new VNode();
            } else if (card == null) {
                return false;
            } else if (line.equalsIgnoreCase("END:VCARD")) {
                builder.vNodeList.add(card);
                card = null;
            } else {
                PropertyNode property = PropertyNode.decode(line);
                if (property == null) {
                    return false;
                }
                card.propList.add(property);
            }
        }
        return card == null;
    }
}
