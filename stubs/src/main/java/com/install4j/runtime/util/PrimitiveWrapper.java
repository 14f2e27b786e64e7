// Stand-in for install4j's PrimitiveWrapper (install4j is not served): boxes a script's result.
package com.install4j.runtime.util;

public class PrimitiveWrapper {

    public static Object wrap(Object value) {
        return value;
    }
}
