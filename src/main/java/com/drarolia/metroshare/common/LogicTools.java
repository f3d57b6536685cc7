/*
 * Declares an empty public class that has no fields or methods.
 */
package com.drarolia.metroshare.common;

public class LogicTools {
}
