/*
 * Stand-in for the a_vcard library's VNode: one parsed vCard, its properties in file order.
 */
package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

public class VNode {

    public List<PropertyNode> propList = new ArrayList<PropertyNode>();
}
