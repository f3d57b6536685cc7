/*
 * Accepts a log message and discards it, producing no output.
 */
package com.drarolia.metroshare.fingerprintlib;

public class FPLog {

    public static void log(String msg){
    }

}
