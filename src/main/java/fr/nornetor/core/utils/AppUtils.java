package fr.nornetor.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app.
 */
public class AppUtils {

    public static String getPackage(Context context) {
        return context.getPackageName();
    }

    /** The version name from the package */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionsHandler.handle(e);
            return "";
        }
    }

    /** True unless the app is built debuggable */
    public static boolean isRelease(Context context) {
        boolean isRelease = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
        Logs.setReleaseBuild(isRelease);
        return isRelease;
    }
}
