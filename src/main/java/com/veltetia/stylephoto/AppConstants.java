/*
 * Public static, non-final strings shared app-wide; any code may reassign them.
 */
package com.veltetia.stylephoto;

public class AppConstants {
    public static String prefixValue = "";
    public static String suffixValue = "";
    public static String packageName = "com.veltetia.stylephoto";
}
