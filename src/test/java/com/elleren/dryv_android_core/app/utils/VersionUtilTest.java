/*
 * Pins versionCompare to -1, 0 or 1: a dash suffix does not change the result, parts compare as
 * numbers, and an extra trailing part makes a version greater.
 */
package com.elleren.dryv_android_core.app.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class VersionUtilTest {

    @Test
    public void comparesSuffixesNumericPartsAndLengths() {
        assertEquals(0, VersionUtil.versionCompare("2.1-Staging", "2.1"));
        assertEquals(0, VersionUtil.versionCompare("3.2.23-Debug", "3.2.23"));
        // The numeric comparison puts 10 above 9, while a text comparison would put "10" first.
        assertEquals(1, VersionUtil.versionCompare("1.10", "1.9"));
        assertEquals(-1, VersionUtil.versionCompare("3.2.23", "3.10.0"));
        assertEquals(-1, VersionUtil.versionCompare("1.2.3", "1.2.3.4"));
        assertEquals(1, VersionUtil.versionCompare("1.2.3.4", "1.2.3"));
    }
}
