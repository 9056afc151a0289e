/*
 * Holds the version name and number, plus three integer codes for list update modes.
 */
package com.garlenia.dev.SkeletonKey.Common;

public class ProjectConstants {
    public static String VERSION = "0.9.1";

    public static float VERSION_NUMBER = 0.91f;

    public static final int LIST_NO_UPDATE = 0;
    public static final int LIST_AUTO_UPDATE = 1;
    public static final int LIST_FORCE_UPDATE = 2;
}
