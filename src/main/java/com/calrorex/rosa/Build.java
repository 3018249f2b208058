/*
 * Version string for this package, declared without final, so it is read at run time.
 */
package com.calrorex.rosa;

public class Build {
    public static String VERSION = "2.8.0";
}
