/*
 * Stand-in for the a_vcard library's VCardComposer: writes a ContactStruct as vCard 3.0 text
 * (FN, N, TEL, EMAIL and the extension properties).
 */
package a_vcard.android.syncml.pim.vcard;

import a_vcard.android.syncml.pim.PropertyNode;

import android.provider.Contacts;

import java.util.Arrays;
import java.util.List;

public class VCardComposer {

    public static final int VERSION_VCARD30_INT = 2;

    public String createVCard(ContactStruct struct, int vcardversion) throws VCardException {
        if (vcardversion != VERSION_VCARD30_INT) {
            throw new VCardException("vCard version not composed here: " + vcardversion);
        }
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        String name = struct.name == null ? "" : struct.name;
        line(card, new PropertyNode("FN", name, null, null, null, null, null));
        line(card, new PropertyNode("N", name, Arrays.asList(name, "", "", "", ""), null, null, null, null));
        if (struct.phoneList != null) {
            for (ContactStruct.PhoneData phone : struct.phoneList) {
                line(card, new PropertyNode("TEL", phone.data, null, null, null,
                        ContactStruct.typeSet(ContactStruct.PHONE_TYPES, phone.type, 7), null));
            }
        }
        if (struct.contactmethodList != null) {
            for (ContactStruct.ContactMethod method : struct.contactmethodList) {
                if (method.kind == Contacts.KIND_EMAIL) {
                    line(card, new PropertyNode("EMAIL", method.data, null, null, null,
                            ContactStruct.typeSet(ContactStruct.EMAIL_TYPES, method.type, 3), null));
                }
            }
        }
        if (struct.extensionMap != null) {
            for (List<String> encoded : struct.extensionMap.values()) {
                for (String property : encoded) {
                    card.append(property).append("\r\n");
                }
            }
        }
        return card.append("END:VCARD\r\n").toString();
    }

    private static void line(StringBuilder card, PropertyNode property) {
        card.append(property.encode()).append("\r\n");
    }
}
