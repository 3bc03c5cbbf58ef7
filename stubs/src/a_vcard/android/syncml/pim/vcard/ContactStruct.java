/*
 * Stand-in for the a_vcard library's ContactStruct: a contact's name, phones, contact methods
 * (e-mails) and extension properties, as composed into a vCard or read from one.
 */
package a_vcard.android.syncml.pim.vcard;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VNode;

import android.provider.Contacts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactStruct {

    /** vCard TYPE values of the phone types 1-7 (home, mobile, work, work fax, home fax, pager, other). */
    static final String[] PHONE_TYPES = { "", "HOME", "CELL", "WORK", "WORK,FAX", "HOME,FAX", "PAGER", "VOICE" };
    /** vCard TYPE values of the e-mail types 1-4 (home, work, other, mobile). */
    static final String[] EMAIL_TYPES = { "", "HOME", "WORK", "INTERNET", "CELL" };

    public String name;
    public List<PhoneData> phoneList;
    public List<ContactMethod> contactmethodList;
    public Map<String, List<String>> extensionMap;

    public static class PhoneData {
        public int type;
        public String data;
    }

    public static class ContactMethod {
        public int kind;
        public int type;
        public String data;
    }

    /** The label and the primary flag are not kept: the app gives no label. */
    public void addPhone(int type, String data, String label, boolean isPrimary) {
        if (phoneList == null) {
            phoneList = new ArrayList<PhoneData>();
        }
        PhoneData phone = new PhoneData();
        phone.type = type;
        phone.data = data;
        phoneList.add(phone);
    }

    public void addContactmethod(int kind, int type, String data, String label, boolean isPrimary) {
        if (contactmethodList == null) {
            contactmethodList = new ArrayList<ContactMethod>();
        }
        ContactMethod method = new ContactMethod();
        method.kind = kind;
        method.type = type;
        method.data = data;
        contactmethodList.add(method);
    }

    /** Keeps the property, encoded, under its name; PropertyNode.decode gives it back. */
    public void addExtension(PropertyNode propertyNode) {
        if (extensionMap == null) {
            extensionMap = new HashMap<String, List<String>>();
        }
        List<String> list = extensionMap.get(propertyNode.propName);
        if (list == null) {
            list = new ArrayList<String>();
            extensionMap.put(propertyNode.propName, list);
        }
        list.add(propertyNode.encode());
    }

    /** FN gives the name, TEL the phones, EMAIL the e-mails; other properties become extensions. */
    public static ContactStruct constructContactFromVNode(VNode node, int nameOrderType) {
        ContactStruct contact = new ContactStruct();
        for (PropertyNode property : node.propList) {
            if ("FN".equals(property.propName)) {
                contact.name = property.propValue;
            } else if ("TEL".equals(property.propName)) {
                contact.addPhone(typeOf(PHONE_TYPES, property.paramMap_TYPE, 7), property.propValue, null, false);
            } else if ("EMAIL".equals(property.propName)) {
                contact.addContactmethod(Contacts.KIND_EMAIL,
                        typeOf(EMAIL_TYPES, property.paramMap_TYPE, 3), property.propValue, null, false);
            } else if (!"N".equals(property.propName) && !"VERSION".equals(property.propName)) {
                contact.addExtension(property);
            }
        }
        return contact;
    }

    /** The TYPE values of a type; a type not in the table is written as other. */
    static Set<String> typeSet(String[] table, int type, int other) {
        String types = table[type > 0 && type < table.length ? type : other];
        return new LinkedHashSet<String>(Arrays.asList(types.split(",")));
    }

    private static int typeOf(String[] table, Set<String> types, int other) {
        for (int i = 1; i < table.length; i++) {
            if (new HashSet<String>(Arrays.asList(table[i].split(","))).equals(types)) {
                return i;
            }
        }
        return other;
    }
}
