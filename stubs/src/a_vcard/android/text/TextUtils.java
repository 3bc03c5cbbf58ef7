/*
 * Stand-in for the a_vcard library's copy of TextUtils (the library is not served here): the one
 * member the app calls.
 */
package a_vcard.android.text;

public class TextUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
