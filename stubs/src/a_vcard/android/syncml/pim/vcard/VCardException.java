/*
 * Stand-in for the a_vcard library's VCardException: a vCard that can't be composed or read.
 */
package a_vcard.android.syncml.pim.vcard;

public class VCardException extends Exception {

    public VCardException(String message) {
        super(message);
    }
}
