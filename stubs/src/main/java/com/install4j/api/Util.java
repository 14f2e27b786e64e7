// Stand-in for install4j's Util (install4j is not served): the platform queries the scripts make.
package com.install4j.api;

public class Util {

    public static boolean isWindows() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }
}
