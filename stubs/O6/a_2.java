package O6;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.net.URI;
import java.net.URISyntaxException;

/** Stand-in for the update service's browser helper. */
public final class a_2 {
    /** The install address (setting "blbl.installUrl") with the update-setup query. */
    public static String b() throws URISyntaxException {
        URI base = new URI(System.getProperty("blbl.installUrl", "https://install.appcenter.ms"));
        return new URI(base.getScheme(), base.getAuthority(), base.getPath(), "update_setup=true", null).toString();
    }

    /** Opens the address in a browser activity. */
    public static void s(String url, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        activity.startActivity(intent);
    }
}
