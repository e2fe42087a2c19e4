/*
 * The three states a loaded resource can be in: succeeded, failed, or loading.
 */
package com.valsarex.limeiptw.archComponents;

public enum Status {
    SUCCESS,
    ERROR,
    LOADING
}
