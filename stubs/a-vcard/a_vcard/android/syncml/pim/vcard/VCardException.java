/*
 * Stand-in for the android-vcard library (a_vcard.android.syncml.pim.vcard), which no registry
 * serves: a vCard that can't be read.
 */
package a_vcard.android.syncml.pim.vcard;

public class VCardException extends Exception {

    public VCardException(String message) {
        super(message);
    }
}
