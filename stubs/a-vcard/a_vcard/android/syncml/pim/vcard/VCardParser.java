/*
 * Stand-in for the android-vcard library (a_vcard.android.syncml.pim.vcard), which no registry
 * serves: reads vCard text (2.1/3.0 lines "NAME;PARAM;PARAM:value", folded lines joined) into the
 * builder, one VNode per BEGIN:VCARD ... END:VCARD block.
 */
package a_vcard.android.syncml.pim.vcard;

import a_vcard.android.syncml.pim.PropertyNode;
import a_vcard.android.syncml.pim.VDataBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VCardParser {

    /**
     * Returns false when the text holds no complete BEGIN:VCARD ... END:VCARD block.
     */
    public boolean parse(String text, String charset, VDataBuilder builder) throws VCardException {
        if (text == null) {
            return false;
        }
        List<String> lines = new ArrayList<String>();
        for (String raw : text.split("\r\n|\n|\r")) {
            if ((raw.startsWith(" ") || raw.startsWith("\t")) && !lines.isEmpty()) {
                lines.set(lines.size() - 1, lines.get(lines.size() - 1) + raw.substring(1));
            } else if (raw.length() > 0) {
                lines.add(raw);
            }
        }
        boolean inCard = false;
        boolean complete = false;
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String head = line.substring(0, colon);
            String value = line.substring(colon + 1);
            String[] parts = head.split(";");
            String name = parts[0].toUpperCase();
            if ("BEGIN".equals(name)) {
                builder.startRecord(value.trim().toUpperCase());
                inCard = true;
            } else if ("END".equals(name)) {
                if (inCard) {
                    builder.endRecord();
                    complete = true;
                }
                inCard = false;
            } else if (inCard) {
                PropertyNode node = new PropertyNode();
                node.propName = name;
                node.propValue = value;
                node.paramList.addAll(Arrays.asList(parts).subList(1, parts.length));
                builder.addProperty(node);
            }
        }
        return complete;
    }
}
