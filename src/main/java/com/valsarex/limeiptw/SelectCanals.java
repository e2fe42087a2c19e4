/*
 * Declares an empty public class with no fields or methods.
 */
package com.valsarex.limeiptw;

public class SelectCanals {
}
