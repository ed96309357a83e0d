package Y6;

import android.content.pm.PackageInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Stand-in for the update service's release hash: SHA-256 of package name and version. */
public final class b_2 {
    public static String d(PackageInfo info) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(
                    (info.packageName + ":" + info.versionName + ":" + info.getLongVersionCode()).getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte b : hash) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
