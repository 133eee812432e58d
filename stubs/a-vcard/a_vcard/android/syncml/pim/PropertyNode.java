/*
 * Stand-in for the android-vcard library (a_vcard.android.syncml.pim), which no registry serves:
 * one property line of a vCard, its name, value and parameters.
 */
package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

public class PropertyNode {

    public String propName;

    public String propValue = "";

    /** The parameters of the line, each as written (for example "TYPE=CELL" or "WORK"). */
    public List<String> paramList = new ArrayList<String>();
}
