/*
 * Returns this app's versionCode from the PackageManager, or 1 if its own package cannot be found.
 * GCM registration compares this value with a stored one to detect app updates.
 */
package stuffs.gcmutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class AppVersions {

    public static int getVersionCode(Context context) {
        PackageManager pkgMan = context.getPackageManager();
        int version = 1;
        try {
            PackageInfo pkgInfo = pkgMan.getPackageInfo(context.getPackageName(), 0);
            version = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

}
