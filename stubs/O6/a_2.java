package O6;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.xx.blbl.AppController;

import java.net.URI;
import java.net.URISyntaxException;

/** Stand-in for the update service's browser helper. */
public final class a_2 {
    /** The install address with the update-setup query for this app's package. */
    public static String b() throws URISyntaxException {
        String query = "update_setup=true&package=" + AppController.Companion.getContext().getPackageName();
        return new URI("https", "install.appcenter.ms", "/", query, null).toString();
    }

    /** Opens the address in a browser activity. */
    public static void s(String url, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        activity.startActivity(intent);
    }
}
