package android.support.mutidex;

import android.content.Context;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Multidex for the app's minSdkVersion 21 and up, where the VM (version 2.1 or later) loads every
 * dex file itself: install checks that support and has nothing else to load.
 */
public class BetterMultiDex {

    private static final String TAG = "BetterMultiDex";

    public static void install(Context context) {
        String vmVersion = System.getProperty("java.vm.version");
        if (isVMMultidexCapable(vmVersion)) {
            Log.i(TAG, "VM " + vmVersion + " has multidex support: nothing to install");
        } else {
            Log.e(TAG, "VM " + vmVersion + " has no multidex support: secondary dex files are not loaded");
        }
    }

    static boolean isVMMultidexCapable(String vmVersion) {
        Matcher matcher = vmVersion == null ? null : Pattern.compile("^(\\d+)\\.(\\d+)").matcher(vmVersion);
        if (matcher == null || !matcher.find()) {
            return false;
        }
        int major = Integer.parseInt(matcher.group(1));
        return major > 2 || (major == 2 && Integer.parseInt(matcher.group(2)) >= 1);
    }
}
