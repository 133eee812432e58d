package navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.velnorel.android.utils.i18n.LanguageManager;

/**
 * Hands a destination to the map apps on the device: a geo: link to the point, labelled with its
 * address, opened through the chooser of the apps that can show it; with none, a toast says so.
 */
public class MapNavigator {

	public static void navigate(Activity activity, double latitude, double longitude, String address) {
		String label = address == null ? "" : address;
		Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude
				+ "(" + Uri.encode(label) + ")");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (intent.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(Intent.createChooser(intent, LanguageManager.translate("selectAnOpenMode")));
		} else {
			Toast.makeText(activity, LanguageManager.translate("openFail"), Toast.LENGTH_SHORT).show();
		}
	}
}
