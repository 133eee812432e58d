/*
 * Stand-in for the android-vcard library (a_vcard.android.syncml.pim), which no registry serves:
 * one BEGIN ... END block of a vCard with its property lines in order.
 */
package a_vcard.android.syncml.pim;

import java.util.ArrayList;

public class VNode {

    public String VName;

    public ArrayList<PropertyNode> propList = new ArrayList<PropertyNode>();
}
