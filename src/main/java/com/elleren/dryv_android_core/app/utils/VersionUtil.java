package com.elleren.dryv_android_core.app.utils;

public class VersionUtil {

    /**
     * Returns -1, 0 or 1. Suffixes are stripped first, so "2.1-Staging" equals "2.1". Parts
     * compare as numbers: "1.10" is greater than "1.9".
     */
    public static int versionCompare(String v1, String v2) {
        v1 = removeSuffix(v1);
        v2 = removeSuffix(v2);

        String[] vals1 = v1.split("\\.");
        String[] vals2 = v2.split("\\.");
        int i = 0;
        // set index to first non-equal ordinal or length of shortest version string
        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }
        // compare first non-equal ordinal number
        if (i < vals1.length && i < vals2.length) {
            // Both parts must be plain integers, or NumberFormatException is thrown.
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff);
        } else {
            // the strings are equal or one string is a substring of the other
            // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
            return Integer.signum(vals1.length - vals2.length);
        }
    }

    private static String removeSuffix(String version) {
        return version.replace("-Staging", "").replace("-Debug", "");
    }
}
