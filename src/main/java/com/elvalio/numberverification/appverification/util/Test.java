/*
 * Returns System.currentTimeMillis as a decimal string, e.g. 1000 ms becomes "1000".
 */
package com.elvalio.numberverification.appverification.util;

public class Test {
    public static String getTimestamp()
    {
        return String.valueOf(System.currentTimeMillis());
    }
}
