/*
 * Stand-in for the android-vcard library (a_vcard.android.syncml.pim), which no registry serves:
 * collects the blocks a parser reads into vNodeList.
 */
package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

public class VDataBuilder {

    public List<VNode> vNodeList = new ArrayList<VNode>();

    private VNode current;

    public void startRecord(String type) {
        current = new VNode();
        current.VName = type;
        vNodeList.add(current);
    }

    public void endRecord() {
        current = null;
    }

    public void addProperty(PropertyNode node) {
        if (current != null) {
            current.propList.add(node);
        }
    }
}
